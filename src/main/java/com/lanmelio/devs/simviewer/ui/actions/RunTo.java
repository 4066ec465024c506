/*
 * Button handler that asks a RunToDialog for either an iteration count or a target simulation
 * time, then runs the simulation in a background job up to that limit. A positive count selects a
 * job that steps exactly that many iterations, unless the simulation finishes first. Otherwise a
 * job steps through events until the next event would fall after the target time. Each job starts
 * the simulation if needed, reports progress on the monitor and the status label, and stops early
 * when cancelled. The job is stored as the view's current job, so other actions stay idle while it
 * waits or runs.
 */
package com.lanmelio.devs.simviewer.ui.actions;

import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.simviewer.ui.views.RunToDialog;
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

public class RunTo extends SelectionAdapter{
	
	private SimViewerView simViewerView;
	
	public RunTo(SimViewerView simViewerView){
		this.simViewerView = simViewerView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any job that is waiting or running blocks a new run.
		if (simViewerView.getCurrentJob() != null && simViewerView.getCurrentJob().getState() != Job.NONE) {
			return;
		}
		if (simViewerView.getGraph() == null)
			return;
		final Simulation simulation = simViewerView.getGraph().getSimulation();
		if (simulation == null)
			return;
		
		if (simulation.isFinished()) {
			final MessageBox err = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING);
			err.setText("Simulation completed");
			err.setMessage("This simulation has already completed");
			err.open();
			return;
		}
		
		// open blocks until the dialog closes; a null result means the user cancelled it.
		final RunToDialog rtd = new RunToDialog(Display.getDefault().getActiveShell(), 4);
		final RunToDialog.DialogResults result = rtd.open();

		if (result == null) {
			return;
		}

		// Nothing is run when no positive count was given and the target time is not after the
		// current time. For example, a count of 0 and a target of 5.0 at time 5.0 returns here.
		if (result.iterations <= 0 && result.simulationTime <= simulation.getCurrentSimulationTime()) {
			return;
		}

		// A positive count selects iteration mode. Otherwise the time mode is used.
		if (result.iterations > 0) {
			final Job job = new SimulationActionJob("Simulation " + simulation.getName() + " running for "
					+ result.iterations + " iterations") {
				@Override
				protected IStatus simulationRun(IProgressMonitor monitor) {
					// One unit of work per iteration, so the bar fills when the count is used up.
					monitor.beginTask(getName(), result.iterations);
					int iterRan = 0;
					// totalIter keeps the requested count because result.iterations is decremented
					// inside the loop. With 10 iterations the labels read 0/10 through 9/10.
					int totalIter = result.iterations;

					if (!simulation.isRunning())
						simulation.startSimulation(0);
					simViewerView.getGraph().setAnimating(false);

					// The loop ends when the simulation finishes, the job is cancelled, or the
					// remaining count reaches 0.
					while (!simulation.isFinished() && !monitor.isCanceled() && result.iterations > 0) {
						final int iterRanNow = iterRan;
						final int totalIterNow = totalIter;
						// Here the label is set before each step, whereas Run sets it after the
						// step.
						Display.getDefault().syncExec(new Runnable() {

							public void run() {
								simViewerView.getLblSimulationstatus().setText(
										"Simulation Running (" + iterRanNow + "/" + totalIterNow + ")");
							}
						});
						simulation.simulateIterations(1);
						// result.iterations counts down to 0 and serves as the loop's remaining
						// count.
						--result.iterations;
						++iterRan;
						monitor.worked(1);
					}

					// A cancelled run, for example from Pause, replaces the label with "Run
					// Canceled".
					if (monitor.isCanceled()) {
						monitor.done();
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								simViewerView.getLblSimulationstatus().setText("Run Canceled");
							}
						});
						return Status.CANCEL_STATUS;
					}

					// If the simulation ends before the count is used up, the label shows how far
					// it got, for example "Simulation Completed (7/10)".
					if (simulation.isFinished()) {
						final int iterRanNow = iterRan;
						final int totalIterNow = totalIter;
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								simViewerView.getLblSimulationstatus().setText(
										"Simulation Completed (" + iterRanNow + "/" + totalIterNow + ")");
							}
						});
					} else {
						// Otherwise the full count has run, for example "Ran (10/10) iterations".
						final int iterRanNow = iterRan;
						final int totalIterNow = totalIter;
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								simViewerView.getLblSimulationstatus().setText(
										"Ran (" + iterRanNow + "/" + totalIterNow + ")" + " iterations");
							}
						});
					}

					monitor.done();
					return Status.OK_STATUS;
				}
			};
			simViewerView.setCurrentJob(job);
			job.schedule();
			return;
		} else if (result.simulationTime > simulation.getCurrentSimulationTime()){
			final Job job = new SimulationActionJob("Simulation " + simulation.getName() + " running until "
					+ result.simulationTime) {
				@Override
				protected IStatus simulationRun(IProgressMonitor monitor) {
					// Progress is counted in whole simulation time units, so
					// non integral times are rounded
					monitor.beginTask(getName(), (int) Math.round(result.simulationTime
							- simulation.getCurrentSimulationTime()));
					int iterRan = 0;

					if (!simulation.isRunning())
						simulation.startSimulation(0);
					// Animation stays off during the run and is turned back on after the loop.
					simViewerView.getGraph().setAnimating(false);

					// Progress per step is the rounded time advance. A step from 2.4 to 3.1
					// reports 1, and steps shorter than half a unit report 0, so the bar can lag
					// the actual time. No event after the target time runs; with no event left
					// the step finishes the simulation.
					double simTime = simulation.getCurrentSimulationTime();
					// Example with a target of 10 and events at 4, 9 and 12: the steps at 4 and 9
					// run, the loop stops while the next event is at 12, and the label reads "Time
					// Reached".
					while (!simulation.isFinished()
							&& !monitor.isCanceled()
							&& (result.simulationTime >= simulation.getNextEventTime()
									|| simulation.getNextEventTime() == Double.POSITIVE_INFINITY)) {
						final int iterRanNow = iterRan;
						Display.getDefault().syncExec(new Runnable() {

							public void run() {
								simViewerView.getLblSimulationstatus().setText(
										"Simulation Running (" + iterRanNow + ")");
							}
						});
						simulation.simulateIterations(1);
						++iterRan;
						monitor.worked((int) Math.round(simulation.getCurrentSimulationTime() - simTime));
						simTime = simulation.getCurrentSimulationTime();
					}
					// This runs whether the loop ended by cancel, by finishing, or by reaching the
					// target time.
					simViewerView.getGraph().setAnimating(true);

					if (monitor.isCanceled()) {
						monitor.done();
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								simViewerView.getLblSimulationstatus().setText("Run Canceled");
							}
						});
						return Status.CANCEL_STATUS;
					}

					// Finishing takes priority over reaching the time in the final label.
					if (simulation.isFinished()) {
						final int iterRanNow = iterRan;
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								simViewerView.getLblSimulationstatus().setText(
										"Simulation Completed (" + iterRanNow + ")");
							}
						});
					} else {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								simViewerView.getLblSimulationstatus().setText("Time Reached");
							}
						});
					}

					monitor.done();
					return Status.OK_STATUS;
				}
			};
			// The job is stored before it is scheduled, so the guard at the top rejects new runs
			// until this job ends.
			simViewerView.setCurrentJob(job);
			job.schedule();
			return;
		}
	}
}
