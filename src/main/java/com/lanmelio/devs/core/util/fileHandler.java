package com.lanmelio.devs.core.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes whole text files.
 */
public class fileHandler {

	/** Folder of the project's sources; paths under it end with a separator. */
	public static String projectPath = System.getProperty("user.dir") + "/src/";

	public static void writeToFile(String file, String text) {
		try {
			Files.write(Paths.get(file), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.out.println("Cannot write " + file + ": " + e);
		}
	}

	/** The file's text, or "" when it cannot be read. */
	public static String readFromFile(String file) {
		String s = getContentsAsString(file);
		if (s == null) {
			System.out.println("Cannot read " + file);
			return "";
		}
		return s;
	}

	/** The file's text, or null when it cannot be read. */
	public static String getContentsAsString(String file) {
		try {
			return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
