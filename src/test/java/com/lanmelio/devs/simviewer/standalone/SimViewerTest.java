/*
 * Drives the standalone SimViewer window as a user would, by firing SWT events on its tool items,
 * trees, dialogs and graph, and then checks the labels, the model state and the saved files.
 * openWindow points user.home at a temporary folder, builds and opens the window, and creates a
 * fresh Oxygen model. closeWindow cancels any running job, drops pending dialog pollers, drains
 * queued updates, disposes every shell and restores user.home. A dialog runs its own event loop
 * and blocks the code that opened it, so whenShellOpens schedules a timer poller before the click,
 * and the poller handles the dialog from inside that loop. waitFor and dispatch pump the event
 * loop while they wait, so updates posted to the display can run.
 */
package com.lanmelio.devs.simviewer.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;
import com.lanmelio.devs.core.util.WriteAnimation;
import com.lanmelio.devs.examples.efp.Oxygen;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;
import com.lanmelio.devs.simviewer.ui.graph.nodes.CoupledModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.nodes.ModelGraphNode;

import Models.java.Generate_jobs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer window's jobs, driven through its own widgets as a user's clicks would.
 */
public class SimViewerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Saved so closeWindow can restore the real user.home for later tests.
	 */
	private String userHome;
	private Display display;
	private SimViewer viewer;
	private Oxygen oxygen;
	/**
	 * The pollers still waiting. A poller no longer in this list stops at its next timer tick, so
	 * clearing it ends pollers whose dialog never opened.
	 */
	private final List<Runnable> pollers = new ArrayList<>();

	@Before
	public void openWindow() {
		// Layout files go below user.home.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		display = Display.getDefault();
		viewer = new SimViewer();
		viewer.createContents();
		viewer.shell.open();
		viewer.shell.layout();
		// Lets the first layout and paint events run before a test starts.
		dispatch(200);
		oxygen = new Oxygen("Oxy");
	}

	@After
	public void closeWindow() {
		Job job = viewer.getCurrentJob();
		if (job != null) {
			// The job is cancelled and awaited before the shells are disposed.
			job.cancel();
			waitFor("the job to end", () -> job.getState() == Job.NONE);
		}
		pollers.clear();
		// Updates the simulation posted for the window run while it is still there.
		settle();
		// This also closes any dialog a failed test left open.
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		// The second drain takes the events raised by disposal itself.
		settle();
		System.setProperty("user.home", userHome);
	}

	/**
	 * Pumps events for 300 ms whatever happens, swallowing the SWTException thrown by updates
	 * aimed at disposed widgets.
	 */
	private void settle() {
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			try {
				if (!display.readAndDispatch()) {
					sleep();
				}
			} catch (SWTException e) {
				// an update still queued for a closed window
			}
		}
	}

	@Test
	public void mainsOpenTheirModelInTheWindow() {
		List<String> shown = new ArrayList<>();
		// Each main opens its own SimViewer window and runs its loop until that window closes, so
		// the action records the first tree item, runs the queued updates, and disposes the shell
		// to let main return.
		Consumer<Shell> record = shell -> {
			shown.add(find(shell, TreeItem.class, item -> true).getText());
			while (display.readAndDispatch()) {
				// the load's queued updates run while the window is still there
			}
			shell.dispose();
		};
		// The window counts as ready only once its first tree has items, so the poller does not
		// act before the model is loaded.
		Predicate<Shell> loaded = shell -> findAll(shell, Tree.class).get(0).getItemCount() > 0;
		whenShellOpens("SimViewer", loaded, record);
		// The poller is registered before each main call because main blocks until its window is
		// disposed.
		SimViewer.main(new String[0]);
		whenShellOpens("SimViewer", loaded, record);
		Generate_jobs.main(new String[0]);

		assertEquals(List.of("Oxy", "Generate_jobs"), shown);
	}

	@Test
	public void loadShowsStatusAndModelCounts() {
		viewer.viewModel(oxygen, null);

		assertEquals("Loaded, not running", viewer.getLblSimulationstatus().getText());
		// A single atomic model counts as one model, one atomic and no coupled ones.
		assertEquals("1", viewer.getLblModelsvalue().getText());
		assertEquals("1", viewer.getLblAtomicvalue().getText());
		assertEquals("0", viewer.getLblCoupledvalue().getText());
		assertEquals("Oxy", find(viewer.shell, TreeItem.class, item -> true).getText());
	}

	@Test
	public void stepRunsOneIterationAndAnimatesTheMessage() {
		viewer.viewModel(oxygen, null);

		click("Step");
		// Step runs as a job, so the wait pumps events until the posted status text arrives.
		waitFor("the step", () -> viewer.getLblSimulationstatus().getText().equals("Step Complete"));
		// The animated message appears in the graph as a label showing 10.0.
		waitFor("the message figure", () -> figureWithText(viewer.getGraph().getZestRootLayer(), "10.0") != null);

		assertEquals("1", viewer.getLblIterationsValue().getText());
		// After one internal event the clock stands at 10.0, and one internal transition is
		// counted.
		assertEquals("10.0", valueBeside("Time"));
		assertEquals("1", viewer.getLblInternalvalue().getText());
	}

	@Test
	public void runGoesToTheEnd() {
		viewer.viewModel(oxygen, null);

		click("Run");
		waitFor("the run", () -> viewer.getLblSimulationstatus().getText().equals("Simulation Completed"));

		// The full run takes 10 iterations and leaves no next event, shown as Infinity.
		assertEquals("10", viewer.getLblIterationsValue().getText());
		assertEquals("Infinity", valueBeside("Next Event"));
		assertEquals("depleted", oxygen.getPhase());
	}

	@Test
	public void viewAnimatesTheRun() {
		viewer.viewModel(oxygen, null);

		click("View");
		// Run draws no messages; View shows each step's, with the last event before its time.
		waitFor("a message", () -> figureWithText(viewer.getGraph().getZestRootLayer(), "10.0") != null);
		// While the message is shown, the last event is still the one at time 0.0.
		assertEquals("0.0", valueBeside("Last Event"));
		waitFor("the run", () -> viewer.getLblSimulationstatus().getText().equals("Simulation Completed"));

		assertEquals("10", viewer.getLblIterationsValue().getText());
	}

	@Test
	public void runToStopsAfterTheIterations() {
		viewer.viewModel(oxygen, null);

		// Only the iteration field is filled, so the run stops after 3 iterations.
		runTo("3", "");

		assertEquals("Ran (3/3) iterations", viewer.getLblSimulationstatus().getText());
		assertEquals("3", viewer.getLblIterationsValue().getText());
	}

	@Test
	public void runToStopsAtTheTime() {
		viewer.viewModel(oxygen, null);

		// 70 falls exactly on an event time, and the status reads Time Reached.
		runTo("", "70");

		assertEquals("Time Reached", viewer.getLblSimulationstatus().getText());
		assertEquals("70.0", valueBeside("Time"));
	}

	@Test
	public void runToRunsNoEventAfterTheTime() {
		viewer.viewModel(oxygen, null);

		// 75 lies between the events at 70 and 80, so the event at 70 runs and the one at 80 stays
		// pending.
		runTo("", "75");

		assertEquals("70.0", valueBeside("Time"));
		assertEquals("80.0", valueBeside("Next Event"));
	}

	@Test
	public void runToDialogRejectsBadEntries() {
		viewer.viewModel(oxygen, null);
		List<String> errors = new ArrayList<>();

		whenShellOpens("Specify Run Settings", shell -> {
			List<Text> fields = findAll(shell, Text.class);
			// "abc" gives the integer error first; then filling the time field as well gives the
			// one-field error, which is checked before the integer text is parsed.
			fields.get(0).setText("abc");
			press(shell, "&OK");
			errors.add(visibleErrorText(shell));
			fields.get(1).setText("20");
			press(shell, "&OK");
			errors.add(visibleErrorText(shell));
			// Cancel closes the dialog without running, so the status stays Loaded, not running.
			press(shell, "&Cancel");
		});
		click("Run to...");

		assertEquals(List.of("Enter a valid integer for iteration count", "Only enter a value for one field"), errors);
		assertEquals("Loaded, not running", viewer.getLblSimulationstatus().getText());
	}

	@Test
	public void pauseAndStopEndARunningSimulation() {
		// The model is built with options made from "-L".
		viewer.viewModel(new Generate_jobs(), new SimulationOptionsImpl(new String[] { "-L" }));

		click("Run");
		waitFor("iterations", () -> iterations() > 0);
		click("Pause");
		// Pause ends the job, and the paused status is posted after the job ends, which the
		// dispatch below lets through.
		waitFor("the job to end", () -> viewer.getCurrentJob().getState() == Job.NONE);
		dispatch(100);
		assertEquals("Simulation Paused", viewer.getLblSimulationstatus().getText());
		long paused = iterations();
		// Another 300 ms with no change in the count shows the simulation stays paused.
		dispatch(300);
		assertEquals(paused, iterations());

		click("Run");
		waitFor("more iterations", () -> iterations() > paused);
		// Stop sets its status at once, with no wait, and the simulation reports it is not
		// running.
		click("Stop");

		assertEquals("Simulation Stopped", viewer.getLblSimulationstatus().getText());
		assertFalse(viewer.getGraph().getSimulation().isRunning());
	}

	@Test
	public void restartShowsAFreshCopy() {
		viewer.viewModel(oxygen, null);
		click("Step");
		waitFor("the step", () -> viewer.getLblSimulationstatus().getText().equals("Step Complete"));
		click("Stop");

		// Restart shows a fresh copy: an Oxygen again, but not the same instance, with the
		// iterations reset to 0.
		click("Restart");

		assertEquals("Simulation Restarted", viewer.getLblSimulationstatus().getText());
		assertEquals("0", viewer.getLblIterationsValue().getText());
		// A lone atomic model is the first child of the root model, while the Tank below becomes
		// the root itself.
		Object shown = viewer.getRootModel().getChildren().get(0);
		assertTrue(shown instanceof Oxygen);
		assertNotSame(oxygen, shown);

		// A coupled model assembled from outside, even with a single atomic child, restarts whole.
		CoupledModelImpl tank = new CoupledModelImpl("Tank");
		tank.addChildModel(new Oxygen("A"));
		viewer.viewModel(tank, null);
		click("Stop");
		click("Restart");
		// The restarted root keeps the Tank name and its single child.
		assertEquals("Tank", viewer.getRootModel().getName());
		assertEquals(1, viewer.getRootModel().getChildren().size());
	}

	@Test
	public void restartLeavesNoDiscardedModelInThePropertySheet() {
		viewer.viewModel(oxygen, null);
		// The model tree has no header, and the property tree has a visible header; that is the
		// only way these lookups tell them apart.
		Tree modelTree = find(viewer.shell, Tree.class, tree -> !tree.getHeaderVisible());
		modelTree.setSelection(modelTree.getItem(0));
		// setSelection sends no Selection event, so the event is fired by hand to make the viewer
		// show the variables.
		modelTree.notifyListeners(SWT.Selection, new Event());
		Tree properties = find(viewer.shell, Tree.class, Tree::getHeaderVisible);
		waitFor("the variables", () -> properties.getItemCount() > 0);

		click("Stop");
		click("Restart");
		click("Step");
		waitFor("the step", () -> viewer.getLblSimulationstatus().getText().equals("Step Complete"));

		// After Restart and Step the property sheet is empty instead of showing the old copy's
		// variables.
		assertEquals(0, properties.getItemCount());
	}

	@Test
	public void refreshViewAndClosingSaveTheLayout() throws IOException {
		viewer.viewModel(oxygen, null);
		((org.eclipse.zest.core.widgets.GraphNode) viewer.getGraph().getModelNodeMap().get(oxygen)).setLocation(40, 120);

		// The node was moved to (40, 120) just above, and Refresh View saves that layout and
		// rebuilds the graph from it.
		click("Refresh View");

		// Layouts are saved per root model name under user.home, which points at the temporary
		// folder here.
		File layout = new File(home.getRoot(), ".metadata/SimulationLayouts/simLayout_Oxy.ini");
		assertTrue(layout.exists());
		ModelGraphNode rebuilt = viewer.getGraph().getModelNodeMap().get(oxygen);
		// The rebuilt node is placed from the saved file, so it keeps the moved position.
		assertEquals(new Point(40, 120), ((org.eclipse.zest.core.widgets.GraphNode) rebuilt).getLocation());

		((org.eclipse.zest.core.widgets.GraphNode) rebuilt).setLocation(60, 90);
		// Disposing the window saves the layout again, now with the later x of 60.
		viewer.shell.dispose();
		assertTrue(Files.readString(layout.toPath()).contains("/Oxy/Oxy/Oxy/position/x=60"));
	}

	@Test
	public void displayTogglesShowPortsAndConnections() {
		viewer.viewModel(oxygen, null);
		// Port labels such as inRefill are not shown until ports are displayed.
		assertTrue(figureWithText(viewer.getGraph().getZestRootLayer(), "inRefill") == null);

		click("Display Ports");
		click("Display Connections");
		dispatch(200);

		assertTrue(viewer.getGraph().isDisplayingNodePorts());
		assertFalse(viewer.getGraph().isHidingConnections());
		assertTrue(figureWithText(viewer.getGraph().getZestRootLayer(), "inRefill") != null);

		// The saved layout brings both back, buttons checked, when the model is loaded again.
		viewer.viewModel(new Oxygen("Oxy"), null);
		// Loading an Oxygen with the same name reads the same layout file, so both buttons come
		// back checked.
		assertTrue(viewer.getTltmDisplayPorts().getSelection());
		assertTrue(viewer.getTltmDisplayConnections().getSelection());
	}

	@Test
	public void zoomScalesTheGraph() {
		viewer.viewModel(oxygen, null);
		Combo zoom = find(viewer.shell, Combo.class, combo -> true);

		zoom.select(zoom.indexOf("200%"));
		// select sends no Selection event, so the viewer applies the zoom only when the event is
		// fired here.
		zoom.notifyListeners(SWT.Selection, new Event());

		// The 200% entry sets the root layer's scale to 2.0.
		assertEquals(2.0, ((ScalableFigure) viewer.getGraph().getRootLayer()).getScale(), 1e-9);
	}

	@Test
	public void selectedModelShowsAndEditsItsStateVariables() {
		viewer.viewModel(oxygen, null);
		Tree modelTree = find(viewer.shell, Tree.class, tree -> !tree.getHeaderVisible());
		modelTree.setSelection(modelTree.getItem(0));
		modelTree.notifyListeners(SWT.Selection, new Event());
		dispatch(200);
		Tree properties = find(viewer.shell, Tree.class, Tree::getHeaderVisible);
		// Row 1 of the property tree is rate, which is the model's state variable at index 1,
		// starting at 10.0.
		assertEquals("rate", properties.getItem(1).getText(0));
		assertEquals("10.0", properties.getItem(1).getText(1));

		Event down = new Event();
		// A left mouse-down 5 pixels inside the value cell opens a Text editor in the tree, and
		// DefaultSelection, as from Enter, commits the edit.
		down.x = properties.getItem(1).getBounds(1).x + 5;
		down.y = properties.getItem(1).getBounds(1).y + 5;
		down.button = 1;
		properties.notifyListeners(SWT.MouseDown, down);
		Text editor = find(properties, Text.class, text -> true);
		editor.setText("25");
		editor.notifyListeners(SWT.DefaultSelection, new Event());

		// The edit reaches both the model's value and the cell text.
		assertEquals(25.0, oxygen.getStateVariableValues()[1]);
		assertEquals("25.0", properties.getItem(1).getText(1));
	}

	@Test
	public void contextMenuInjectsAnInput() {
		viewer.viewModel(oxygen, null);
		// The run ends first, so the injected input arrives in an idle simulation.
		click("Run");
		waitFor("the run", () -> viewer.getLblSimulationstatus().getText().equals("Simulation Completed"));
		IFigure node = viewer.getGraph().getModelNodeMap().get(oxygen).getNodeFigure();
		// The context menu is built for the figure under the cursor, so the cursor is moved to the
		// node's center in display coordinates, and the Show event builds the items.
		display.setCursorLocation(viewer.getGraph().toDisplay(absoluteCenter(node)));
		dispatch(100);
		Menu menu = viewer.getGraph().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem inject = null;
		for (MenuItem item : menu.getItems()) {
			// The item text names the input port it injects into.
			if (item.getText().equals("Inject input into inRefill")) {
				inject = item;
			}
		}

		whenShellOpens("Input Value", shell -> {
			// The value 50 typed in the dialog becomes Oxygen's state variable at index 0.
			find(shell, Text.class, text -> true).setText("50");
			press(shell, "OK");
		});
		inject.notifyListeners(SWT.Selection, new Event());
		dispatch(200);

		assertEquals(50.0, oxygen.getStateVariableValues()[0]);
		assertEquals("1", viewer.getLblExternalValue().getText());
		// The injection counts as one external event and leaves the status at Simulation Paused.
		assertEquals("Simulation Paused", viewer.getLblSimulationstatus().getText());
	}

	@Test
	public void portMappingDialogEditsTheModel() {
		// Relay maps in to out1 and out2, so the first dialog lists two rows.
		Relay relay = new Relay("Relay");
		viewer.viewModel(relay, null);
		org.eclipse.swt.graphics.Point at = absoluteCenter(viewer.getGraph().getModelNodeMap().get(relay).getNodeFigure());
		Event doubleClick = new Event();
		doubleClick.x = at.x;
		doubleClick.y = at.y;
		doubleClick.button = 1;
		// A double click on the node center opens the port dialog, and MouseDown is sent first, as
		// a real double click would send it.
		doubleClick.count = 2;
		List<Integer> rows = new ArrayList<>();
		Consumer<Shell> deleteFirstRow = shell -> {
			Table table = find(shell, Table.class, t -> true);
			rows.add(table.getItemCount());
			table.select(0);
			table.notifyListeners(SWT.Selection, new Event());
			press(shell, "Delete");
			press(shell, "OK");
		};

		whenShellOpens("Input To Output Port Setting Dialog", deleteFirstRow);
		viewer.getGraph().notifyListeners(SWT.MouseDown, doubleClick);
		viewer.getGraph().notifyListeners(SWT.MouseDoubleClick, doubleClick);
		// After the first row is deleted, in maps to one output only.
		assertEquals(1, relay.getInputToOutputPorts().get("in").size());

		whenShellOpens("Input To Output Port Setting Dialog", deleteFirstRow);
		viewer.getGraph().notifyListeners(SWT.MouseDown, doubleClick);
		viewer.getGraph().notifyListeners(SWT.MouseDoubleClick, doubleClick);

		assertEquals(List.of(2, 1), rows);
		// Deleting the last row removes the in entry itself, so the map ends empty.
		assertTrue(relay.getInputToOutputPorts().isEmpty());
	}

	@Test
	public void failingModelShowsAndHidesTheStackTrace() {
		// Faulty fails on its first internal event, at time 1.
		viewer.viewModel(new Faulty("Faulty"), null);
		List<String> details = new ArrayList<>();
		List<Boolean> hiddenAgain = new ArrayList<>();

		whenShellOpens("Simulation Error", shell -> {
			// Details >> adds a list of stack-trace lines, and << Details removes that list widget
			// again.
			press(shell, "&Details >>");
			for (String line : find(shell, org.eclipse.swt.widgets.List.class, list -> true).getItems()) {
				details.add(line);
			}
			press(shell, "<< &Details");
			hiddenAgain.add(findAll(shell, org.eclipse.swt.widgets.List.class).isEmpty());
			press(shell, "OK");
		});
		click("Run");
		// The wait ends once the dialog action has copied the trace lines.
		waitFor("the error dialog", () -> !details.isEmpty());

		// The trace starts with the exception's text and includes the frame of the throwing
		// method.
		assertTrue(details.contains("java.lang.IllegalStateException: broken valve"));
		assertTrue(details.stream().anyMatch(line -> line.contains("at " + Faulty.class.getName() + ".internalTransition")));
		assertEquals(List.of(true), hiddenAgain);
	}

	@Test
	public void displayPortsKeepsHiddenConnectionsHidden() {
		// A model inside a plant is shown beside its siblings, coupled to them at the top.
		CoupledModelImpl plant = new CoupledModelImpl("Plant");
		CoupledModelImpl supply = new CoupledModelImpl("Supply");
		supply.addChildModel(oxygen);
		Port<Double> out = supply.addOutputPort("outOxygen", Double.class);
		supply.addCoupling(oxygen.outOxygen, out);
		Oxygen tank = new Oxygen("Tank");
		plant.addChildModel(supply);
		plant.addChildModel(tank);
		plant.addCoupling(out, tank.inRefill);
		// Supply is the model shown, and the plant coupling from its outOxygen to Tank.inRefill is
		// drawn as a port connection.
		viewer.viewModel(supply, null);
		IFigure link = viewer.getGraph().getCouplingPortConnectionMap().get(plant.getCouplings().get(0));

		click("Display Ports");

		// Displaying ports leaves connections hidden, so the link stays invisible until Display
		// Connections is clicked.
		assertTrue(viewer.getGraph().isHidingConnections());
		assertFalse(link.isVisible());
		click("Display Connections");
		assertTrue(link.isVisible());
	}

	@Test
	public void viewAnimatesOverACouplingAddedDuringTheRun() {
		// Src, inside Hub, couples Hub to Tank after its first release; the second one goes over it.
		CoupledModelImpl plant = new CoupledModelImpl("Plant");
		CoupledModelImpl hub = new CoupledModelImpl("Hub");
		Oxygen tank = new Oxygen("Tank");
		Port<Double> out = hub.addOutputPort("out", Double.class);
		Oxygen src = new Oxygen("Src") {
			private static final long serialVersionUID = 1L;

			@Override
			public void internalTransition() {
				super.internalTransition();
				// The plant has no couplings at first, so the coupling is added once, on Src's
				// first internal transition.
				if (plant.getCouplings().isEmpty()) {
					plant.addCoupling(out, tank.inRefill);
				}
			}
		};
		hub.addChildModel(src);
		hub.addCoupling(src.outOxygen, out);
		plant.addChildModel(hub);
		plant.addChildModel(tank);
		viewer.viewModel(plant, null);
		((CoupledModelGraphNode) viewer.getGraph().getModelNodeMap().get(hub)).open(false);

		// View has to animate over a connection that did not exist when the graph was drawn.
		click("View");
		waitFor("the run", () -> viewer.getLblSimulationstatus().getText().equals("Simulation Completed"));

		// Src's releases keep Tank at 90 until Src runs dry at 100; Tank follows at 190.
		assertEquals("19", viewer.getLblIterationsValue().getText());
	}

	/** A generated animation model in miniature: input "in" is passed on to both outputs. */
	public static class Relay extends WriteAnimation.GenericInputOutput {
		private static final long serialVersionUID = 1L;
		public final Port<Serializable> in = addInputPort("in", Serializable.class);
		public final Port<Serializable> out1 = addOutputPort("out1", Serializable.class);
		public final Port<Serializable> out2 = addOutputPort("out2", Serializable.class);

		public Relay(String name) {
			super(name);
		}

		@Override
		public void initialize() {
			super.initialize();
			// One input feeding two outputs gives two rows in the port dialog.
			addInPortToOutPort(in, out1);
			addInPortToOutPort(in, out2);
		}
	}

	/** A model whose first internal event fails. */
	public static class Faulty extends AtomicModelImpl {
		private static final long serialVersionUID = 1L;

		public Faulty(String name) {
			super(name);
		}

		@Override
		public Double getTimeAdvance() {
			// A constant time advance of 1.0 schedules the failing internal event at time 1.
			return 1.0;
		}

		@Override
		public void internalTransition() {
			throw new IllegalStateException("broken valve");
		}

		@Override
		public void externalTransition(double timeElapsed, MessageBag input) {
		}
	}

	/**
	 * Fills both fields as given, an empty string leaving a field blank, and presses OK from
	 * inside the dialog's loop.
	 */
	private void runTo(String iterations, String time) {
		whenShellOpens("Specify Run Settings", shell -> {
			List<Text> fields = findAll(shell, Text.class);
			fields.get(0).setText(iterations);
			fields.get(1).setText(time);
			press(shell, "&OK");
		});
		click("Run to...");
		// The null check covers the moment before the run job exists, and the dispatch after it
		// lets the status posted at job end arrive.
		waitFor("the run", () -> viewer.getCurrentJob() != null && viewer.getCurrentJob().getState() == Job.NONE);
		dispatch(100);
	}

	/** The text of the status value shown right of the given caption. */
	private String valueBeside(String caption) {
		Label captionLabel = find(viewer.shell, Label.class, label -> caption.equals(label.getText()));
		Control[] row = captionLabel.getParent().getChildren();
		// The value label is the sibling right after its caption in the parent's child order.
		return ((Label) row[java.util.Arrays.asList(row).indexOf(captionLabel) + 1]).getText();
	}

	private long iterations() {
		String text = viewer.getLblIterationsValue().getText();
		// The label is empty before any run, and that counts as 0 iterations.
		return text.isEmpty() ? 0 : Long.parseLong(text);
	}

	private void click(String text) {
		// Searches every tool bar in the window and fires Selection on the first item whose text
		// matches exactly; the test fails when there is none.
		for (ToolBar bar : findAll(viewer.shell, ToolBar.class)) {
			for (ToolItem item : bar.getItems()) {
				if (text.equals(item.getText())) {
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		}
		fail("no tool item " + text);
	}

	private static void press(Shell shell, String text) {
		// The text must match exactly, including the & mnemonic, as in "&OK".
		find(shell, Button.class, button -> button.getText().equals(text)).notifyListeners(SWT.Selection, new Event());
	}

	private static String visibleErrorText(Shell shell) {
		// The error label is the visible one drawn in pure red: red 255, green 0.
		return find(shell, Label.class, label -> label.getVisible() && label.getForeground().getRGB().red == 255
				&& label.getForeground().getRGB().green == 0).getText();
	}

	/** Runs the action on the first new visible shell with this title, from inside its event loop. */
	private void whenShellOpens(String title, Consumer<Shell> action) {
		whenShellOpens(title, shell -> true, action);
	}

	/**
	 * Registers a timer poller that looks for the dialog every 50 ms until it acts or is dropped
	 * from pollers.
	 */
	private void whenShellOpens(String title, Predicate<Shell> ready, Consumer<Shell> action) {
		Runnable poller = new Runnable() {
			// Shell.open runs the event loop while it waits for the window, so the shell is taken
			// only once it has been seen on a few polls.
			private int sightings;

			@Override
			public void run() {
				// A poller dropped from the list, because it acted or closeWindow cleared it,
				// stops here without rescheduling.
				if (!pollers.contains(this)) {
					return;
				}
				for (Shell shell : display.getShells()) {
					// The main window is excluded because its own title can match, as with
					// SimViewer, and sightings only count once every other check holds, so the
					// fourth match, about 200 ms in, acts.
					if (shell != viewer.shell && title.equals(shell.getText()) && shell.isVisible() && ready.test(shell)
							&& ++sightings > 3) {
						// Removing the poller before the action keeps the action's own event loop
						// from running this poller again.
						pollers.remove(this);
						action.accept(shell);
						return;
					}
				}
				// Schedules the next poll, since timerExec fires only once.
				display.timerExec(50, this);
			}
		};
		pollers.add(poller);
		display.timerExec(50, poller);
	}

	private void waitFor(String what, BooleanSupplier condition) {
		// Fails the test after 30 seconds, and otherwise pumps events until the condition holds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// readAndDispatch returns false when the queue is empty, and the short sleep keeps the
			// loop from spinning.
			if (!display.readAndDispatch()) {
				sleep();
			}
		}
	}

	/**
	 * Pumps events for a fixed time, for updates that have no condition to wait on.
	 */
	private void dispatch(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				sleep();
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

	private static org.eclipse.swt.graphics.Point absoluteCenter(IFigure figure) {
		Point center = figure.getBounds().getCenter();
		// Figure bounds are relative to their parent, so the center is converted to absolute
		// coordinates of the graph control.
		figure.translateToAbsolute(center);
		return new org.eclipse.swt.graphics.Point(center.x, center.y);
	}

	/**
	 * Searches depth first for a shown draw2d Label with exactly this text, returning the first
	 * one found or null.
	 */
	private static IFigure figureWithText(IFigure figure, String text) {
		if (figure.isShowing() && figure instanceof org.eclipse.draw2d.Label
				&& text.equals(((org.eclipse.draw2d.Label) figure).getText())) {
			return figure;
		}
		for (Object child : figure.getChildren()) {
			IFigure found = figureWithText((IFigure) child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Returns the first match in the widget tree, and a failed search throws AssertionError, which
	 * fails the test.
	 */
	private static <T> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (T candidate : findAll(parent, type)) {
			if (test.test(candidate)) {
				return candidate;
			}
		}
		// TreeItems are not Controls, so findAll never returns them, and this fallback checks only
		// each tree's top-level items.
		if (type == TreeItem.class) {
			for (Tree tree : findAll(parent, Tree.class)) {
				for (TreeItem item : tree.getItems()) {
					if (test.test(type.cast(item))) {
						return type.cast(item);
					}
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " found");
	}

	/**
	 * Collects matching controls from all nested composites, with each parent added before its
	 * descendants.
	 */
	private static <T> List<T> findAll(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(findAll((Composite) child, type));
			}
		}
		return found;
	}
}
