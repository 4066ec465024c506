/*
 * Handles a stop button press. It warns if the simulation is not running; otherwise it cancels a
 * running step job, waits for that job to end, then stops the simulation and sets the status
 * label.
 */
package com.lanmelio.devs.simviewer.ui.actions;

import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.simviewer.ui.views.SimViewerView;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class Stop extends SelectionAdapter {
	private SimViewerView simViewerView;
	
	public Stop(SimViewerView simViewerView) {
		this.simViewerView = simViewerView;
	}
	
	public void widgetSelected(SelectionEvent e) {
		if (simViewerView.getGraph() == null) {
			return;
		}
		
		Simulation simulation = simViewerView.getGraph().getSimulation();
		
		if (simViewerView.getGraph().getSimulation() == null) {
			return;
		}
		
		if (!simulation.isRunning()) {
			MessageBox err = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING);
			err.setText("Simulation Not Running");
			err.setMessage("This simulation is not running");
			err.open();
			return;
		}
				
		// Only a job in the RUNNING state is cancelled and awaited; in any other case the
		// simulation is stopped directly below.
		if (simViewerView.getCurrentJob() != null && simViewerView.getCurrentJob().getState() == Job.RUNNING) {
			simViewerView.getCurrentJob().cancel();
			
			try {// Block until the job is killed
				// When no UI event is pending, join waits at most 10 ms before the state is
				// checked again. An interruption is printed, and the simulation is still stopped.
				while (simViewerView.getCurrentJob().getState() == Job.RUNNING) {
					// The job waits on this UI thread for its label updates, so they are run here.
					if (!Display.getCurrent().readAndDispatch())
						simViewerView.getCurrentJob().join(10, null);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			simulation.stopSimulation();
			simViewerView.getLblSimulationstatus().setText("Simulation Stopped");
			return;
		}
		
		simulation.stopSimulation();
		simViewerView.getLblSimulationstatus().setText("Simulation Stopped");
	}
}
