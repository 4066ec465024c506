/*
 * Button handler that redraws the graph, but only when no job is running and the graph has a
 * simulation.
 */
package com.lanmelio.devs.simviewer.ui.actions;

import com.lanmelio.devs.simviewer.ui.views.SimViewerView;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class RefreshGraph extends SelectionAdapter{
	
	private SimViewerView simViewerView;
	
	public RefreshGraph(SimViewerView simViewerView){
		this.simViewerView = simViewerView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only a job in the RUNNING state blocks the refresh, so the graph is not redrawn while a
		// job is stepping the simulation.
		if (simViewerView.getCurrentJob() != null && simViewerView.getCurrentJob().getState() == Job.RUNNING) {
			return;
		}
		if (simViewerView.getGraph() == null)
			return;
		if(simViewerView.getGraph().getSimulation() == null)
			return;
		simViewerView.getGraph().refreshGraph();
	}
}
