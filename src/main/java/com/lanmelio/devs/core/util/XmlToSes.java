package com.lanmelio.devs.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Given some of xml.
 * this method will call the method to get the Doc type for
 * the DTD of the string of xml.
 *
 */
public class XmlToSes {

    /**
     * Every method reads and writes fixed file names in this directory, relative to the working
     * directory, so calls must not overlap or they overwrite each other's files.
     */
    public static final String path = "./Repository/";

    /**
     * Given a string of xml, it will return the DTD derived from it.
     * @param xmlinput is a string of xml with a unique root node.
     * @return the string of the DTD that corresponds to string.
     */
    public static String getDTD(String xmlinput) {
        // A failed write or read yields "" rather than an error.
        String dtd = "";
        try (BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "xmlin.xml"))) {
            outfile.write(xmlinput);
        } catch (IOException exw) {
            return dtd;
        }
        SESOps.restoreSesDoc(path + "xmlin.xml");
        File dtdFile = new File(path + "xmlinDTD.dtd");
        // The old DTD is removed first so that, if writeDTDToXML produces no file, the read below
        // fails instead of returning a DTD left by an earlier call.
        dtdFile.delete(); //for good measure
        SESOps.writeDTDToXML(path + "xmlinDTD");
        try {
            BufferedReader in = new BufferedReader(new FileReader(path + "xmlinDTD.dtd"));
            String line = "";
            while ((line = in.readLine()) != null) {
                // Every line gets a "\n", so line endings become "\n" and the result always ends
                // with one. For example, "a\r\nb" yields "a\nb\n".
                dtd += line + "\n";
            }
            in.close();
        } catch (IOException exer) {
            dtd = "";
        }
        return dtd;
    }

    /**
     * Given a string of xml, it will return the XML schema derived from it.
     * @param xmlinput is a string of xml with a unique root node.
     * @return the string of the XML schema that corresponds to string.
     */
    public static String getSchema(String xmlinput) {
        String sch = "";
        // Both the schema output and the input copy are deleted so nothing from a previous call
        // can be read back.
        File xsdFile = new File(path + "xmlinSch.xsd");
        xsdFile.delete(); //for good measure    xmlinSch.xsd
        File inputFile = new File(path + "xmlinSch.xml");
        inputFile.delete(); //for good measure    xmlinSch.xml
        try {
            BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "xmlinSch.xml"));
            outfile.write(xmlinput);
            outfile.close();
        } catch (IOException exw) {
        }
        SESOps.restoreSesDoc(path + "xmlinSch.xml");
        sesToGenericSchema.writeSimpleSchemaToXML(path + "xmlinSch");
        try {
            BufferedReader in = new BufferedReader(new FileReader(path + "xmlinSch.xsd"));
            String line = "";
            while ((line = in.readLine()) != null) {
                sch += line + "\n";
            }
            in.close();
        } catch (IOException exer) {
            // On a read failure the result is "hello" followed by the exception text, not an empty
            // string.
            return "hello" + exer.toString();
        }
        return sch;
    }

    /**
     * Given an SES in xml, of type string, it will return the generic PES of the SES.
     * @param sesinxml is a string of SES xml
     * @return the string of the PES that corresponds to string.
     */
    public static String getGPES(String sesinxml) {
        String sestree = "";
        File gpesFile = new File(path + "gpes.xml");
        // Only the output is deleted. sesin.xml is overwritten because FileWriter truncates it.
        gpesFile.delete(); //for good measure
        try {
            BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "sesin.xml"));
            outfile.write(sesinxml);
            outfile.close();
        } catch (IOException exw) {
        }
        SESOps.restoreSesDoc(path + "sesin.xml");
        // The DTD name matches the file getDTD writes into this directory.
        generatePrunings.writeGenericPES(path + "gpes.xml", "xmlinDTD.dtd");
        try {
            BufferedReader in = new BufferedReader(new FileReader(path + "gpes.xml"));
            String line = "";
            while ((line = in.readLine()) != null) {
                sestree += line + "\n";
            }
            in.close();
        } catch (IOException exer) {
        }
        return sestree;
    }

    /**
     * Given an SES in xml, of type string, it will return the generic PES of the SES, referring
     * to the schema xmlinSch.xsd.
     * @param schIn is a string of SES xml
     * @return the string of the PES that corresponds to schIn.
     */
    public static String getGPES_SCHEMA(String schIn) {
    	String sestree = "";
        File gpesFile = new File(path + "gpes_sch.xml");
        gpesFile.delete(); //for good measure                          gpes_sch.xml
        try {
            // This writes the same input file as validateSES and getGPES_SCHEMAWInher.
            BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "xmlinval.xml"));
            outfile.write(schIn);
            outfile.close();
        } catch (IOException exw) {
        }
        SESOps.restoreSesDoc(path + "xmlinval.xml");
        generatePrunings.writeGenericPESForSchema(path + "gpes_sch.xml", "xmlinSch.xsd");

        try {
            BufferedReader in = new BufferedReader(new FileReader(path + "gpes_sch.xml"));
            String line = "";
            while ((line = in.readLine()) != null) {
                sestree += line + "\n";
            }
            in.close();
        } catch (IOException exer) {
        }
        return sestree;
    }


    /*
     *   Same as getGPES_SCHEMA, but generates the PES with inheritance.
     */
    public static String getGPES_SCHEMAWInher(String schIn) {
        String sestree = "";
        File gpesFile = new File(path + "gpes_sch.xml");
        gpesFile.delete(); //for good measure                          gpes_sch.xml
        try {
            BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "xmlinval.xml"));
            outfile.write(schIn);
            outfile.close();
        } catch (IOException exw) {
        }
        SESOps.restoreSesDoc(path + "xmlinval.xml");
        generatePruningsWInher.writeGenericPESForSchema(path + "gpes_sch.xml", "xmlinSch.xsd");
        try {
            BufferedReader in = new BufferedReader(new FileReader(path + "gpes_sch.xml"));
            String line = "";
            while ((line = in.readLine()) != null) {
                sestree += line + "\n";
            }
            in.close();
        } catch (IOException exer) {
        }
        return sestree;
    }


    /**
     * Given a PES and a SES both of type string, it will return a string indicative
     * of whether or not the PES validates the SES.
     * @param sesinput this is a string of SES
     * @param pesinput this is a string of PES
     * @return the string that reports whether or not pesinput validates sesinput.
     */
    public static String validatePruning(String sesinput, String pesinput) {

        File sesFile = new File(path + "sesin.xml");
        sesFile.delete(); //for good measure
        File pesFile = new File(path + "pesin.xml");
        pesFile.delete(); //for good measure
        try {
            BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "sesin.xml"));
            outfile.write(sesinput);
            outfile.close();
            // Both files are written in one try, so if the first write fails the PES file is not
            // written at all.
            BufferedWriter outfile1 = new BufferedWriter(new FileWriter(path + "pesin.xml"));
            outfile1.write(pesinput);
            outfile1.close();
        } catch (IOException exw) {
        }
        SESOps.restoreSesDoc(path + "sesin.xml");
        // Both documents are loaded before validate runs, and they stay in place until another
        // call replaces them.
        pruneOps.restorePruneDoc(path + "pesin.xml");

        boolean valid = validatePruning.validate();

        String pruneStr = "";
        // The result is always exactly one of these two sentences.
        if (valid) {
            pruneStr += "This PES is valid";
        } else {
            pruneStr += "This PES is invalid";
        }

        return pruneStr;
    }


    /**
     * Will print as its output whether or not the PES and SES
     *  comply.
     * @param sesinput is a string of the SES
     * @param pesinput is a string of the PES(aka generic SES)
     * @return an empty string; the answer is printed on the screen.
     */
    public static String validatePruningConform(String sesinput, String pesinput) {
        File sesFile = new File(path + "sesin.xml");
        sesFile.delete(); //for good measure
        File pesFile = new File(path + "pesin.xml");
        pesFile.delete(); //for good measure
        try {
            BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "sesin.xml"));
            outfile.write(sesinput);
            outfile.close();
            BufferedWriter outfile1 = new BufferedWriter(new FileWriter(path + "pesin.xml"));
            outfile1.write(pesinput);
            outfile1.close();
        } catch (IOException exw) {
        }
        SESOps.restoreSesDoc(path + "sesin.xml");
        pruneOps.restorePruneDoc(path + "pesin.xml");

        // The verdict is printed by conformsTo, and this method always returns "".
        validatePruning.conformsTo();
        return "";
    }

    /**
    * Given an XML string, this method will return as output (to the screen
    * as a system print) whether or not that string is a SES.
    * @param  xmlinput String of xml that is a SES.
    */

    public static String validateSES(String xmlinput) {

        File inputFile = new File(path + "xmlinval.xml");
        inputFile.delete(); //for good measure
        try {
            BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "xmlinval.xml"));
            outfile.write(xmlinput);
            outfile.close();
        } catch (IOException exw) {
        }
        validateSes.restoreSesDoc(path + "xmlinval.xml");
        // The verdict is printed, and the returned string is always "".
        validateSes.validate();
        return "";
    }

    /*
     * Merges 2 SES xml strings with sesRelation and returns the merged SES
     * as a string.
     */
    public static String mergeSES(String s1, String s2) {
        //saving strings
        File ses1File = new File(path + "ses1.xml");        //ses1.xml
        ses1File.delete(); //for good measure
        File ses2File = new File(path + "ses2.xml");        //ses2.xml
        ses2File.delete(); //for good measure
        // The old merge output is removed so a failed write is not masked by an earlier result.
        File mergedFile = new File(path + "ses1_merge.xml");
        mergedFile.delete(); //for good measure
        try {
            BufferedWriter outfile = new BufferedWriter(new FileWriter(path + "ses1.xml"));
            outfile.write(s1);
            outfile.close();
            BufferedWriter outfile1 = new BufferedWriter(new FileWriter(path + "ses2.xml"));
            outfile1.write(s2);
            outfile1.close();
        } catch (IOException exw) {
        }
        sesRelation se1 = new sesRelation(path + "ses1.xml");
        sesRelation se2 = new sesRelation(path + "ses2.xml");
        // Only se1 is written afterward, so the merged result must end up in se1.
        sesRelation.merge(se1, se2);
        se1.toDOM();
        se1.writeSesDoc(path + "ses1_merge.xml");
        //reading the result into a string
        String ses_merged = "";
        try {
            BufferedReader in = new BufferedReader(new FileReader(path + "ses1_merge.xml"));
            String line = "";
            while ((line = in.readLine()) != null) {
                ses_merged += line + "\n";
            }
            in.close();
        } catch (IOException exer) {
        }
        return ses_merged;
    }

    public static void main(String[] argv) {
        String strtest = "";
        try {
            BufferedReader in = new BufferedReader(new FileReader(path + "xmlin.xml"));
            String line = "";
            while ((line = in.readLine()) != null) {
                strtest += line + "\n";
            }
            in.close();
        } catch (IOException exer) {
        }

        // Both documents are empty strings here, and strtest read above is not used.
        System.out.println(validatePruningConform("", ""));
    }


}
