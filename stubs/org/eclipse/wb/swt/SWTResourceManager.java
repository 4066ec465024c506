/*
 * Stand-in for the WindowBuilder utility class org.eclipse.wb.swt.SWTResourceManager, which no
 * reachable registry serves. Only the members the viewer calls.
 */
package org.eclipse.wb.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Shared SWT resources.
 */
public class SWTResourceManager {

	/** A system colour; the display owns it. */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}
}
