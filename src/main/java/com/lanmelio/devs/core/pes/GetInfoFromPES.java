package com.lanmelio.devs.core.pes;

import com.lanmelio.devs.core.util.fileHandler;
import com.lanmelio.devs.core.util.restructureInfo;

/**
 * This file contains several function related to parsing
 * the pes file and extract any kind of information/modification of the data
 * from the pes script given as input.
 */
public class GetInfoFromPES {

	/**
	 * Function written to get name of corresponding SES file name
	 * 
	 * @param pesNLFilePath
	 *            : the path of the NL PES file
	 * @return : name of SES file from the NL PES file
	 */
	public static String getSESFileNameFromNL(String pesNLFilePath, String folderNLPES) {
		// An empty path returns "", but an unreadable file returns null, so callers must handle
		// both.
		if (pesNLFilePath.equals("")) {
			return "";
		}
		// The folder and path are joined directly, so folderNLPES must end with a separator.
		String pesNldata = fileHandler.getContentsAsString(folderNLPES + pesNLFilePath);
		if (pesNldata == null) {
			System.out.println("wrong file path");
			return null;
		} else {
			return restructureInfo.parseSESFileNameReturn(pesNldata);

		}
	}

}
