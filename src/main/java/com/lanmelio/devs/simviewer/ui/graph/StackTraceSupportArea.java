package com.lanmelio.devs.simviewer.ui.graph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Details area of the simulation error dialog: a list with the status message followed by the full
 * stack trace of the status exception, causes included.
 */
public class StackTraceSupportArea {

	private static final int LIST_HEIGHT = 200;

	public List createStackTraceList(Composite parent, IStatus status) {
		List list = new List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		data.heightHint = LIST_HEIGHT;
		data.horizontalSpan = 2;
		list.setLayoutData(data);
		list.setFont(parent.getFont());
		populateList(list, status);
		return list;
	}

	private void populateList(List list, IStatus status) {
		addLines(list, status.getMessage());
		Throwable t = status.getException();
		if (t != null) {
			StringWriter sw = new StringWriter();
			// printStackTrace also writes the "Caused by" sections of the causes.
			t.printStackTrace(new PrintWriter(sw));
			addLines(list, sw.toString());
		}
	}

	private void addLines(List list, String text) {
		if (text == null) {
			return;
		}
		BufferedReader br = new BufferedReader(new StringReader(text));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				// Tabs show as boxes in a list item.
				list.add(line.replace("\t", "    "));
			}
		} catch (IOException e) {
			// Reading from a string does not fail
		}
	}
}
