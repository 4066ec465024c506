/*
 * Builds the starting workbench layout for the simulation viewer perspective. The editor area is
 * hidden and a fast progress view, view shortcuts and perspective shortcuts are registered.
 * SimViewerView is then placed as a standalone view, with a console folder beneath it. The
 * workbench calls createInitialLayout, and the three private helpers each add entries to that same
 * layout.
 */
package com.lanmelio.devs.simviewer.ui.perspectives;

import com.lanmelio.devs.simviewer.ui.views.SimViewerView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * A perspective configuration for core sim viewer related functionality.
 */
public class SimViewerPerspective implements IPerspectiveFactory {
	/**
	 * The value is the fully qualified class name, and addPerspectiveShortcuts also registers it
	 * as a shortcut to this perspective.
	 */
	public static final String ID = "com.lanmelio.devs.simviewer.ui.perspectives.SimViewerPerspective";

	 public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		
	    addFastViews(layout);
	    addViewShortcuts(layout);
	    addPerspectiveShortcuts(layout);
		
	    // The hidden editor area still acts as the reference part that positions the standalone
	    // view, which shows its title.
	    layout.addStandaloneView(SimViewerView.ID, true, IPageLayout.TOP, 0.5f, IPageLayout.ID_EDITOR_AREA);
		
		// With BOTTOM and 0.75, the sim viewer above keeps three quarters of its space and the
		// console folder takes the bottom quarter.
		IFolderLayout folder = layout.createFolder("folder", IPageLayout.BOTTOM, 0.75f,
				SimViewerView.ID);
		folder.addView(IConsoleConstants.ID_CONSOLE_VIEW);
	}
	 
	private void addFastViews(IPageLayout layout) {
	    layout.addFastView(IPageLayout.ID_PROGRESS_VIEW);
	  }

	  private void addViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut("com.lanmelio.devs.ses.ui.views.SESTreeView");
		layout.addShowViewShortcut(SimViewerView.ID);
	  }

	  private void addPerspectiveShortcuts(IPageLayout layout) {
		layout.addPerspectiveShortcut("com.lanmelio.devs.rcp.perspectives.ModelingPerspective");
		layout.addPerspectiveShortcut("com.lanmelio.devs.rcp.perspectives.PruningPerspective");
		layout.addPerspectiveShortcut(ID);
	    layout.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective");
	  }
}
