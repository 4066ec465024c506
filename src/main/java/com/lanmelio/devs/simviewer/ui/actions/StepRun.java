/*
 * Handles a step button press by running one simulation iteration in a background Eclipse job. It
 * does nothing while the view's current job is still pending or running, or when no simulation is
 * loaded. It shows a warning instead of stepping a finished simulation. The job starts the
 * simulation at time 0 if needed, steps once, and posts status label updates to the UI thread
 * around the step.
 */
package com.lanmelio.devs.simviewer.ui.actions;

import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.simviewer.ui.views.SimViewerView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class StepRun extends SelectionAdapter {
	private SimViewerView simViewerView;
	
	public StepRun(SimViewerView simViewerView) {
		this.simViewerView = simViewerView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any state other than NONE means the previous job is waiting, sleeping or running, so
		// this press is ignored.
		if (simViewerView.getCurrentJob() != null && simViewerView.getCurrentJob().getState() != Job.NONE) {
			return;
		}
		if (simViewerView.getGraph() == null) {
			return;
		}
		final Simulation simulation = simViewerView.getGraph().getSimulation();
		
		if (simulation == null) {
			return;
		}
		
		if (simulation.isFinished()) {
			MessageBox err = new MessageBox(Display.getDefault()
					.getActiveShell(), SWT.ICON_WARNING);
			err.setText("Simulation completed");
			err.setMessage("This simulation has already completed");
			err.open();
			return;
		}
		
		simViewerView.getGraph().setAnimating(true);
		
		Job job = new SimulationActionJob("Simulation " + simulation.getName() + " stepping") {
			protected IStatus simulationRun(IProgressMonitor monitor) {
				monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
				
				if (!simulation.isRunning()) {
					simulation.startSimulation(0);
				}
				
				// syncExec blocks this job until the UI thread has set the label.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						simViewerView.getLblSimulationstatus().setText("Simulation Stepping");
					}
				});
				
				simulation.simulateIterations(1);
				
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						simViewerView.getLblSimulationstatus().setText("Step Complete");
						
						if (simulation.isFinished()) {
							simViewerView.getLblSimulationstatus().setText("Simulation Completed");
						}
					}
				});
				
				monitor.done();
				
				return Status.OK_STATUS;
			}
		};
		
		// The job is stored before it is scheduled so Stop can find and cancel it.
		simViewerView.setCurrentJob(job);
		job.schedule();
	}
}
