/*
 * Opens the simulation viewer for the atomic model carried by the triggering SWT event. It
 * switches the active window to the SimViewer perspective, shows the SimViewer view there and
 * passes it the model. Workbench failures are rethrown as ExecutionException.
 */
package com.lanmelio.devs.simviewer.ui.commands;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.simviewer.ui.perspectives.SimViewerPerspective;
import com.lanmelio.devs.simviewer.ui.views.SimViewerView;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class ViewSimulationHandler extends AbstractHandler {
	private static Logger log = Logger.getLogger(ViewSimulationHandler.class);

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The command must be triggered by an SWT Event whose data is an AtomicModel; anything
		// else fails these casts.
		AtomicModel model = (AtomicModel) ((Event) event.getTrigger()).data;
		
		try {
			PlatformUI.getWorkbench().showPerspective(SimViewerPerspective.ID, 
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());

			/* Grab a reference to the SimViewer. */
			SimViewerView viewer = (SimViewerView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(SimViewerView.ID);

			viewer.viewModel(model);
		} catch (PartInitException e) {
			// PartInitException is a subclass of WorkbenchException, so it has to be caught first
			// to keep the view-specific message.
			throw new ExecutionException("The simulation view could not be opened", e);
		} catch (WorkbenchException e) {
			throw new ExecutionException("The simulation perspective could not be opened", e);
		}

		return null;
	}

}
