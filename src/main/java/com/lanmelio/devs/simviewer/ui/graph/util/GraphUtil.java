package com.lanmelio.devs.simviewer.ui.graph.util;

import com.lanmelio.devs.simviewer.ui.Log;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.zest.core.widgets.internal.ContainerFigure;
import org.eclipse.zest.core.widgets.internal.GraphLabel;

public class GraphUtil {
	/**
	 * Raises all ContainerFigures in the container figure to the top, then finds the message level:
	 * the child index just above the uppermost GraphLabel.
	 * 
	 * @param containerFigure
	 * @return the index above the uppermost GraphLabel, or -1 if there is none
	 */
	public static int findMessageLevel(IFigure containerFigure) {
		// The loop iterates over a copy because it removes and re-adds children of the live list.
		List<?> children = new ArrayList<Object>(containerFigure.getChildren());
		for (Object o: children) {
			if (o instanceof ContainerFigure) {
				// Re-adding moves each ContainerFigure to the end of the child list, where it
				// paints on top.
				containerFigure.remove((IFigure)o);
				containerFigure.add((IFigure)o);
			}
		}
		
		// groups are always supposed to be raised up above the edges and stuff
		
		// if we hit a GraphLabel then that needs to be above the others
		
		for (int i = containerFigure.getChildren().size() - 1; i >= 0 ; i--) {
			Object o = containerFigure.getChildren().get(i);
			if (o instanceof GraphLabel) {
				// found it!
				return i + 1;
			}
			
		}
		// no GraphLabels found
		Log.debug("No valid message level?  No nodes?");
		return -1;
	}
}
