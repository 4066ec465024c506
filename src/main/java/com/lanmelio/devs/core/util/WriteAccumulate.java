/*
 * Looks up default values in text made of "!"-separated sentences of the form name,value.
 */
package com.lanmelio.devs.core.util;

import com.lanmelio.devs.core.model.impl.CoupledModelImpl;

import java.util.regex.Pattern;

public class WriteAccumulate  {
	  public static String st = "\n";

	  public static void writeAccumulate(CoupledModelImpl m) {
	  }

	/**
	 * Returns the default value of varnm from the "!"-separated sentences in ss
	 */
	
	public static String getDefaultValue(String ss, String varnm) {
		
		// For "speedDefaultValue,5!x,1" with varnm "speed", the first sentence's prefix
		// "speedDefaultValue" starts with varnm and ends with "DefaultValue", so "5" is returned.
		// The prefix test means varnm "sp" would match it too, and "" is returned when nothing
		// matches.
		Pattern pat = Pattern.compile("!");
        String[] sentences = pat.split(ss);
        for(int i=0; i<sentences.length; i++){
            int ind = sentences[i].indexOf(",");     
            if(ind>-1) {
            	String varnmdef = sentences[i].substring(0, ind);
            	if(varnmdef.endsWith("DefaultValue") && varnmdef.startsWith(varnm) )
            		return sentences[i].substring(ind+1);
            }
        }		
		return "";
	}
}
