/*
 * Button handler that pauses the current simulation by cancelling the view's running job. It does
 * nothing if there is no graph or no simulation, and it warns if the simulation is not running.
 * Otherwise it sets the status label to paused.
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

public class Pause extends SelectionAdapter{
	
	private SimViewerView simViewerView;
	
	public Pause(SimViewerView simViewerView){
		this.simViewerView = simViewerView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (simViewerView.getGraph() == null)
			return;
		Simulation simulation = simViewerView.getGraph().getSimulation();
		if (simulation == null)
			return;
		
		// This covers a simulation that was never started, as well as one that has finished.
		if (!simulation.isRunning()) {
			final MessageBox err = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING);
			err.setText("Simulation Not Running");
			err.setMessage("This simulation is not running");
			err.open();
			return;
		}
		
		// cancel only sets the monitor's flag. The job loops check the flag between steps, so the
		// step in progress completes first.
		if (simViewerView.getCurrentJob() != null && simViewerView.getCurrentJob().getState() == Job.RUNNING) {
			simViewerView.getCurrentJob().cancel();
			simViewerView.getLblSimulationstatus().setText("Simulation Paused");
		}
		else {
			// The label is set even with no running job, for example when an earlier job was
			// already cancelled.
			simViewerView.getLblSimulationstatus().setText("Simulation Paused");
		}
	}
}
