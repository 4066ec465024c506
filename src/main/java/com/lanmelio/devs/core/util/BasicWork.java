package com.lanmelio.devs.core.util;

/**
 * Folders of a modelling project, set by the subclass constructors: the workspace, the project
 * name and the folders of its natural-language texts, Java models, SES files and .dnl files.
 */
public class BasicWork {

	protected String workspace;
	protected String projectNm;
	protected String folderTxt;
	protected String folderJava;
	protected String folderSes;
	protected String folderDnl;

	public BasicWork() {
	}
}
