/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core.viewers), which no
 * reachable registry serves. Only the members the viewer calls, written on draw2d 3.2 and JFace.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A tool bar combo that sets the zoom of a part's viewer.
 */
public class ZoomContributionViewItem extends ContributionItem {

	private static final double[] ZOOM_LEVELS = { .25, .5, .75, 1.0, 1.5, 2.0, 2.5, 3, 4 };

	private final IZoomableWorkbenchPart part;

	public ZoomContributionViewItem(IZoomableWorkbenchPart part) {
		this.part = part;
	}

	public void fill(ToolBar parent, int index) {
		ToolItem item = index < 0 ? new ToolItem(parent, SWT.SEPARATOR) : new ToolItem(parent, SWT.SEPARATOR, index);
		final Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		int selected = 0;
		for (int i = 0; i < ZOOM_LEVELS.length; i++) {
			combo.add((int) (ZOOM_LEVELS[i] * 100) + "%");
			if (ZOOM_LEVELS[i] == 1.0) {
				selected = i;
			}
		}
		AbstractZoomableViewer viewer = part.getZoomableViewer();
		if (viewer != null) {
			for (int i = 0; i < ZOOM_LEVELS.length; i++) {
				if (ZOOM_LEVELS[i] == viewer.getZoom()) {
					selected = i;
				}
			}
		}
		combo.select(selected);
		combo.addListener(SWT.Selection, event -> {
			AbstractZoomableViewer zoomable = part.getZoomableViewer();
			if (zoomable != null && combo.getSelectionIndex() >= 0) {
				zoomable.setZoom(ZOOM_LEVELS[combo.getSelectionIndex()]);
			}
		});
		combo.pack();
		item.setWidth(combo.getSize().x);
		item.setControl(combo);
	}
}
