/*
 * Passes natural-language text through files under ./temp/. Each call first writes the text to a
 * fixed file name and then hands that path to natLangToSes. getXML also has the parsed structure
 * write an XML file, then reads that file back into a string.
 */
package com.lanmelio.devs.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class NatToXml {
	
	/**
	 * The path is relative to the working directory. If the temp folder does not exist, FileWriter
	 * throws, and both methods return "" without calling natLangToSes.
	 */
	static final String path = "./temp/";
	
	public static String showParse(String natinput) {
		
		// The old input file is deleted before the write. The FileWriter also truncates it, so
		// this only removes a file that could not be reopened.
		new File(path+"userinput1.txt").delete();
		try (BufferedWriter outfile = new BufferedWriter(new FileWriter(path+"userinput1.txt"))) {
		    outfile.write(natinput);
		} catch (IOException e) {return "";}
		
		return natLangToSes.showParseString(path+"userinput1.txt");
	}
	
	public static String getXML(String natinput) {
		sesRelation ses;
		String xmlout = "";
		try (BufferedWriter outfile = new BufferedWriter(new FileWriter(path+"userinput.txt"))) {
		    outfile.write(natinput);
		} catch (IOException e) {return xmlout;}
		
		// The previous XML result is deleted, so a stale file is not read back if writeSesDoc does
		// not produce a new one.
		new File(path+"xmloutput.xml").delete();
		
		try {
		   ses = natLangToSes.transform2(path+"userinput.txt");
		   ses.writeSesDoc(path+"xmloutput.xml");
		   try (BufferedReader in = new BufferedReader(new FileReader(path+"xmloutput.xml"))) {
		   String line = "";
           while((line = in.readLine())!=null){
           	xmlout = xmlout+line+"\n";
           }
           }
           return xmlout;
	    } catch (IOException e) {}
	

		return xmlout;
	}
	
	public static String placeInNewBrowser(String input) {
		return input;
	}

	public static void main(String []argv) {
		new NatToXml();
	}
}
