/*
 * Button handler that runs the current simulation to completion in a background job with graph
 * animation turned on. It keeps the same guards and loop as Run: it starts the simulation if
 * needed, steps one iteration at a time, and updates the status label on the UI thread through
 * syncExec. A Pause cancels the job's monitor, which ends the loop.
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

public class RunView extends SelectionAdapter{
	
	private SimViewerView simViewerView;
	
	public RunView(SimViewerView simViewerView){
		this.simViewerView = simViewerView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The action is ignored while another simulation job is running or waiting to run.
		if (simViewerView.getCurrentJob() != null && simViewerView.getCurrentJob().getState() != Job.NONE) {
			return;
		}
		if (simViewerView.getGraph() == null)
			return;
		final Simulation simulation = simViewerView.getGraph().getSimulation();
		if (simViewerView.getGraph().getSimulation() == null)
			return;
		
		// A finished simulation only gets a warning.
		if (simulation.isFinished()) {
			final MessageBox err = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING);
			err.setText("Simulation completed");
			err.setMessage("This simulation has already completed");
			err.open();
			return;
		}
		
		// Errors thrown inside simulationRun are caught by SimulationActionJob and returned as an
		// error status.
		final Job job = new SimulationActionJob("Viewing simulation " + simulation.getName()) {
			@Override
			protected IStatus simulationRun(IProgressMonitor monitor) {
				// startSimulation(0) is skipped when the simulation still reports running, so a
				// run after Pause continues stepping.
				if (!simulation.isRunning())
					simulation.startSimulation(0);
				Display.getDefault().syncExec(new Runnable() {

					public void run() {
						simViewerView.getLblSimulationstatus().setText("Viewing Simulation");
					}
				});
				// Turning animation on is what sets this action apart from Run. No beginTask is
				// called here, so the monitor has no task total.
				simViewerView.getGraph().setAnimating(true);

				int iterRan = 0;
				while (!simulation.isFinished() && !monitor.isCanceled()) {
					// The count is captured before the step, so the first label shows 0.
					final int iterRanNow = iterRan;
					simulation.simulateIterations(1);
					Display.getDefault().syncExec(new Runnable() {

						public void run() {
							// A Pause set while this waited keeps its label.
							if (!monitor.isCanceled())
								simViewerView.getLblSimulationstatus().setText("Simulation Running (" + iterRanNow + ")");
						}
					});
					++iterRan;
				}

				// On cancel no label is set, so the text written by Pause stays.
				if (monitor.isCanceled()) {
					monitor.done();
					return Status.CANCEL_STATUS;
				}

				Display.getDefault().syncExec(new Runnable() {

					public void run() {
						simViewerView.getLblSimulationstatus().setText("Simulation Completed");
					}
				});

				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// The job is stored before it is scheduled. Its state then blocks Run, RunTo and this
		// action until it finishes.
		simViewerView.setCurrentJob(job);
		job.schedule();
	}
}
