package com.lanmelio.devs.simviewer.ui.actions;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.simviewer.ui.views.SimViewerView;
import com.lanmelio.devs.util.DevsUtil;

import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class Restart extends SelectionAdapter{
	
	private SimViewerView simViewerView;
	
	public Restart(SimViewerView simViewerView){
		this.simViewerView = simViewerView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Restart is ignored while a job is running, so the simulation has to be paused first.
		if (simViewerView.getCurrentJob() != null && simViewerView.getCurrentJob().getState() == Job.RUNNING) {
			return;
		}
		if (simViewerView.getGraph() == null)
			return;
		if(simViewerView.getGraph().getSimulation() == null)
			return;
		
		// Only a running simulation asks for confirmation. Any answer other than Yes, including
		// closing the box, keeps the current run.
		if (simViewerView.getGraph().getSimulation().isRunning()) {
			final MessageBox confirmation = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_WARNING | SWT.YES
					| SWT.NO);
			confirmation.setText("Are You Sure?");
			confirmation.setMessage("Restart Simulation?");
			final int resp = confirmation.open();
			if (resp != SWT.YES) return;
		}
		
		final ArrayList<AtomicModel> children = simViewerView.getRootModel().getChildren();
		// This requires the root model to have at least one child, because get(0) throws on an
		// empty list.
		final AtomicModel model = children.get(0);
		
		AtomicModel freshModel;
		// A single atomic child in the viewer's own wrapper, which carries the child's name, is
		// copied on its own. Any other root model is copied whole.
		if (!(model instanceof CoupledModel) && SimViewerView.isWrapper(simViewerView.getRootModel())) {
			freshModel = DevsUtil.getFreshCopy(model, model.getName());
		} else {
			freshModel = DevsUtil.getFreshCopy(simViewerView.getRootModel(), simViewerView.getRootModel().getName());
			// A coupled model assembled from outside, such as a plain CoupledModelImpl, copies to an
			// empty model, which is no copy of it.
			if (freshModel != null && ((CoupledModel) freshModel).getChildren().isEmpty())
				freshModel = null;
		}
		if (freshModel != null) {
			simViewerView.viewModel(freshModel);
		} else {
			// When no fresh copy could be made, the current root model is shown again.
			simViewerView.viewModel(simViewerView.getRootModel());
		}
		simViewerView.getLblSimulationstatus().setText("Simulation Restarted");
	}
}
