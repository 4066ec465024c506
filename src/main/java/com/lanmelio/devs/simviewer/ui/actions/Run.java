/*
 * Button handler that runs the current simulation to completion in a background job, with graph
 * animation off. The job starts the simulation if needed, steps it one iteration at a time, and
 * sends status-label updates to the UI thread through syncExec. Pause ends the loop by cancelling
 * the job's monitor. The job is stored as the view's current job, and the other actions check that
 * job before doing anything.
 */
package com.lanmelio.devs.simviewer.ui.actions;

import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.simviewer.ui.Log;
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

public class Run extends SelectionAdapter{
	
	private SimViewerView simViewerView;
	
	public Run(SimViewerView simViewerView){
		this.simViewerView = simViewerView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		Log.debug("Starting Run Action");
		
		// Only one simulation job runs at a time. A click while one is running or waiting does nothing.
		if (simViewerView.getCurrentJob() != null && simViewerView.getCurrentJob().getState() != Job.NONE) {
			return;
		}
		if (simViewerView.getGraph() == null)
			return;
		final Simulation simulation = simViewerView.getGraph().getSimulation();
		if (simulation == null)
			return;
		
		// A finished simulation gets a warning and no job.
		if (simulation.isFinished()) {
			final MessageBox err = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING);
			err.setText("Simulation completed");
			err.setMessage("This simulation has already completed");
			err.open();
			return;
		}
		
		// SimulationActionJob calls simulationRun and turns any Throwable it throws into an error
		// status.
		final Job job = new SimulationActionJob("Simulation " + simulation.getName() + " running") {
			@Override
			protected IStatus simulationRun(IProgressMonitor monitor) {
				// The total number of iterations is not known in advance, so the task reports
				// unknown work.
				monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
				// If the simulation still reports running, for example after a Pause,
				// startSimulation is not called again.
				if (!simulation.isRunning())
					simulation.startSimulation(0);
				// Widgets may only be touched on the UI thread. syncExec also blocks the job until
				// the label has been set.
				Display.getDefault().syncExec(new Runnable() {

					public void run() {
						simViewerView.getLblSimulationstatus().setText("Simulation Running");
					}
				});
				simViewerView.getGraph().setAnimating(false);

				int iterRan = 0;
				while (!simulation.isFinished() && !monitor.isCanceled()) {
					// The count is copied into a final local for the Runnable, and it is taken
					// before the step, so the first label reads 0.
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

				// A cancelled run returns without setting a label, which leaves the text that
				// Pause set.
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
		// The job is stored before it is scheduled. Its state is then WAITING or RUNNING rather
		// than NONE, so repeated clicks are ignored until it ends.
		simViewerView.setCurrentJob(job);
		job.schedule();
	}
}
