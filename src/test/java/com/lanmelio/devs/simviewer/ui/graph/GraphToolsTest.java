/*
 * Tests two draw2d figure tools inside a real SWT shell: a connection clipping strategy built
 * around an expandable container label, and a resizer that drags a figure's border. Each test gets
 * a fresh Shell on the default Display, and the shell is disposed afterwards. The resizer test
 * sends synthetic mouse events to a FigureCanvas. It then checks both the box's new bounds and
 * which presses still reach the root figure.
 */
package com.lanmelio.devs.simviewer.ui.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanmelio.devs.simviewer.ui.graph.connections.GraphConnectionClippingStrategy;
import com.lanmelio.devs.simviewer.ui.graph.util.FigureResizer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphContainer;
import org.eclipse.zest.core.widgets.internal.ExpandGraphLabel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The graph's figure tools: the connection clipping strategy and the border-drag resizer.
 */
public class GraphToolsTest {

	private Display display;
	private Shell shell;

	@Before
	public void openShell() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(400, 300);
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void connectionAwayFromTheLabelKeepsItsWholeBounds() {
		Graph graph = new Graph(shell, SWT.NONE);
		ExpandGraphLabel label = new ExpandGraphLabel(new GraphContainer(graph, SWT.NONE, "Tank", null), "Tank", null, false);
		// The label covers 0..100 by 0..30, and the connection runs from (200,200) to (300,260),
		// well clear of it. So the expected clip is one rectangle: the connection's own bounds.
		label.setBounds(new Rectangle(0, 0, 100, 30));
		PolylineConnection connection = new PolylineConnection();
		connection.setEndpoints(new Point(200, 200), new Point(300, 260));

		Rectangle[] clip = new GraphConnectionClippingStrategy(null, label).getClip(connection);

		assertArrayEquals(new Rectangle[] { connection.getBounds() }, clip);
	}

	@Test
	public void figureResizerMovesTheDraggedTopEdgeAndPassesOtherPressesToALaterRoot() {
		FigureCanvas canvas = new FigureCanvas(shell);
		IFigure root = new Figure();
		root.setLayoutManager(new XYLayout());
		IFigure box = new Figure();
		root.add(box, new Rectangle(50, 50, 100, 80));
		canvas.setContents(root);
		// Opening the shell and draining the event queue lets the canvas lay out, so the XYLayout
		// constraint becomes the box's bounds before any event is sent.
		shell.open();
		while (display.readAndDispatch()) {
		}
		FigureResizer resizer = new FigureResizer(box);
		resizer.setRootFigure(root);
		List<Point> rootPresses = new ArrayList<>();
		// The root's listener records each press that reaches the root, so the test can tell which
		// presses the resizer let through.
		root.addMouseListener(new MouseListener.Stub() {
			@Override
			public void mousePressed(MouseEvent me) {
				rootPresses.add(me.getLocation());
			}
		});

		// The top edge, 10 px up
		mouse(canvas, SWT.MouseMove, 100, 51, 0);
		mouse(canvas, SWT.MouseDown, 100, 51, 0);
		mouse(canvas, SWT.MouseMove, 100, 41, SWT.BUTTON1);
		mouse(canvas, SWT.MouseUp, 100, 41, SWT.BUTTON1);
		// A press inside the box
		mouse(canvas, SWT.MouseMove, 100, 90, 0);
		mouse(canvas, SWT.MouseDown, 100, 90, 0);
		mouse(canvas, SWT.MouseUp, 100, 90, SWT.BUTTON1);

		// The top edge moved from 50 to 40 and the bottom stayed at 130, so the height grows from
		// 80 to 90. x and width don't change.
		assertEquals(new Rectangle(50, 40, 100, 90), box.getBounds());
		// Only the press inside the box reaches the root; the press on the edge doesn't.
		assertEquals(List.of(new Point(100, 90)), rootPresses);
	}

	private static void mouse(FigureCanvas canvas, int type, int x, int y, int stateMask) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		// Moves carry button 0 and presses or releases carry button 1. stateMask gives the buttons
		// held during the event. notifyListeners delivers the event straight to the canvas's
		// listeners, without the operating system.
		event.button = type == SWT.MouseMove ? 0 : 1;
		event.stateMask = stateMask;
		canvas.notifyListeners(type, event);
	}
}
