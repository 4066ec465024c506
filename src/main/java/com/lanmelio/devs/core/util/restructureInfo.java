package com.lanmelio.devs.core.util;

/**
 * Reads information out of natural-language pruning scripts.
 */
public class restructureInfo {

	/** X from the script line "pruned from X !", or "" when there is none. */
	public static String parseSESFileNameReturn(String pesScriptText) {
		for (String sentence : pesScriptText.split("!")) {
			String s = sentence.trim();
			if (s.startsWith("pruned from ")) {
				return s.substring("pruned from ".length()).trim();
			}
		}
		return "";
	}
}
