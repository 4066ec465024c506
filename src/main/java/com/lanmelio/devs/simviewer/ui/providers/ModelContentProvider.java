package com.lanmelio.devs.simviewer.ui.providers;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content of the model outline. The input is the top coupled model, which is shown as the
 * single root item; coupled models have their child models below them.
 */
public class ModelContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof CoupledModel) {
			return new Object[] { inputElement };
		}
		return new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof CoupledModel) {
			return ((CoupledModel) parentElement).getChildren().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		// Lets a selection made in the graph expand the tree down to the model.
		if (element instanceof AtomicModel) {
			return ((AtomicModel) element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof CoupledModel && !((CoupledModel) element).getChildren().isEmpty();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
