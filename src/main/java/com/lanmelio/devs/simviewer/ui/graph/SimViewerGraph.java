/*
 * Shows a DEVS coupled-model hierarchy as a Zest graph, runs a Simulation over it, and animates
 * the messages it exchanges. loadModel wraps or lifts the given model into rootModel and builds
 * the Simulation. It then creates nodes and connections for the root's children, fills the status
 * labels, starts the simulation at time 0, and lays the graph out. Layouts persist as properties
 * files keyed by each simulator's URI path. saveLayout writes a simulation-hash file and a
 * model-name file, and applyLayout reads the model-name file back through layoutConstraintMap and
 * SavedLayoutConstraintAdapter. doMessageAnimation moves one MessageAnimationItem per queued
 * message hop by hop along the connection figures found through the coupling maps, honouring the
 * shared displayingNodePorts and hidingConnections flags.
 */
package com.lanmelio.devs.simviewer.ui.graph;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.CouplingImpl;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.message.impl.MessageImpl;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;
import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;
import com.lanmelio.devs.helpers.SimulationOptions;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;
import com.lanmelio.devs.log.SimulationLogFormatter;
import com.lanmelio.devs.simviewer.ui.Log;
import com.lanmelio.devs.simviewer.ui.graph.connections.ModelConnection;
import com.lanmelio.devs.simviewer.ui.graph.connections.ModelPortConnection;
import com.lanmelio.devs.simviewer.ui.graph.nodes.AtomicModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.nodes.CoupledModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.nodes.MessageGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.nodes.ModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.util.SimulationLogPrintStream;
import com.lanmelio.devs.simviewer.ui.prefs.Preferences;
import com.lanmelio.devs.simviewer.ui.views.SimViewerView;
import com.lanmelio.devs.util.DevsUtil;
import com.lanmelio.devs.util.SimulationClassLoader;
import com.lanmelio.devs.visitor.ModelVisitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;
import java.util.TreeSet;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Animation;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.zest.core.widgets.ConstraintAdapter;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphItem;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.core.widgets.internal.ContainerFigure;
import org.eclipse.zest.core.widgets.internal.ZestRootLayer;
import org.eclipse.zest.layouts.constraints.BasicEntityConstraint;
import org.eclipse.zest.layouts.constraints.LayoutConstraint;

/**
 * Reusable across models: each loadModel call saves the previous layout and clears it first, and
 * clear() and refreshGraph() reset the maps below together, so they always describe the same set
 * of nodes.
 */
public class SimViewerGraph extends Graph {
    /**
     * Lookup from model to its graph node, used by selection, layout save and load, and animation.
     * A model with no entry counts as not shown: saveProps skips it, getProps marks the layout
     * incomplete, and isValidAnimation rejects any hop touching it.
     */
    final HashMap<AtomicModel, ModelGraphNode> modelNodeMap = new HashMap<AtomicModel, ModelGraphNode>();

    /**
     * Model-level connection figure for each coupling that had nodes at both ends; the port-level
     * figure for the same coupling lives in couplingPortConnectionMap, and findConnection picks
     * between the two maps by displayingNodePorts.
     */
    private final HashMap<Coupling, Connection> couplingConnectionMap = new HashMap<Coupling, Connection>();
    private final HashMap<Coupling, Connection> couplingPortConnectionMap = new HashMap<Coupling, Connection>();

    /**
     * The shown wrapper model; non-null means a model is loaded. Layout, outline and animation
     * code treat its first child as the top node of the graph.
     */
    CoupledModel rootModel = null;

    /**
     * Null after clear() or dispose(); applyLayout, getLayoutDefaultFile and getLayoutFile return
     * early while it is null.
     */
    Simulation simulation;

    private ZestRootLayer zestRootLayer;

    SimViewerView viewer;

    /**
     * Recounted by the visitor in loadModel each time a model is loaded and shown in the viewer's
     * Atomic, Coupled and Models labels.
     */
    private int atomicCount = 0;

    private int coupledCount = 0;

    int internalCount = 0;

    int externalCount = 0;

    int confluentCount;

    /**
     * Read through isAnimating; switching it back on with setAnimating(true) also rebuilds the
     * graph when the event handler has flagged needsRefresh.
     */
    boolean animating = true;

    /**
     * Registered as a listener on each new simulation in addGraphContents, so it must exist before
     * the first model is loaded.
     */
    private final GraphEventHandler eventHandler = new GraphEventHandler(this);

    /**
     * Highest CoupledModelGraphNode level seen in the last reorderCoupledModels pass; it sizes
     * messageIndices.
     */
    private int maxLevel;

    /**
     * Per level, the index in zestRootLayer's children recorded by reorderCoupledModels; every
     * slot starts at -1 and only levels matched during the backward scan get a real index.
     */
    private ArrayList<Integer> messageIndices;

    /**
     * Set to -1 by loadModel; prepStep uses it as the insertion index on zestRootLayer, and an
     * index of -1 makes draw2d append the message figure so it paints above its siblings.
     */
    private int messageLevel;

    /**
     * The graph itself only reads this map (getSimObjectAtLocation) and clears it; entries come
     * through this getter.
     */
    public HashMap<IFigure, Object> getFigureSimObjMap() {
        return figureSimObjMap;
    }

    /**
     * The MessageConsole attached to log each output message (Serializable) for
     * models contained within this {@link SimViewerGraph}
     */
    private MessageConsole messageConsole = null;

    /**
     * Null until the first applyLayout, which replaces it with an empty map each time;
     * applyLayoutFromFile fills it and SavedLayoutConstraintAdapter reads it, checking for null.
     */
    private HashMap<GraphNode, BasicEntityConstraint> layoutConstraintMap;

    /**
     * Collection of connections for resetting invisible/visible status
     */
    private ArrayList<ModelConnection> modelConnections = new ArrayList<ModelConnection>();
    /**
     * Parallel to modelConnections: addGraphContents adds one entry to each list per drawable
     * coupling, and the toggles show at most one of the two lists at a time.
     */
    private ArrayList<ModelPortConnection> modelPortConnections = new ArrayList<ModelPortConnection>();

    /**
     * Returns -1 after every loadModel, which places message figures at the end of the root layer.
     */
    public int getMessageLevel() {
        return messageLevel;
    }

    /**
     * Setup order matters: the constraint adapter is registered before any layout runs, and the
     * root layer is searched before message figures are added to it.
     */
    public SimViewerGraph(Composite parent, int style, SimViewerView viewer) {
        super(parent, style);

        this.addConstraintAdapter(new SavedLayoutConstraintAdapter());

        // Zest holds its node figures on a ZestRootLayer inside the root layer; message figures,
        // reordering and coordinate translation all work against that layer.
        for (Object figure : this.getRootLayer().getChildren()) {
            if (figure instanceof ZestRootLayer) {
                zestRootLayer = (ZestRootLayer) figure;
                break;
            }
        }

        this.viewer = viewer;

        // Graph keeps its figure-to-item map in a private field, so it is read by reflection; if
        // the lookup fails the stack trace is printed and figure2ItemMap stays null.
        HashMap itemMap = null;
        try {
            Field figure2ItemField = Graph.class
            .getDeclaredField("figure2ItemMap");
            figure2ItemField.setAccessible(true);
            itemMap = (HashMap) figure2ItemField.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        figure2ItemMap = itemMap;

        createPopupMenu();
        // A closed window releases its children without calling their dispose().
        addDisposeListener(e -> saveLayout());
    }

    /**
     * Besides the normal selection, walks each selected model node's ancestors and opens every
     * closed coupled container so the selected node becomes visible. Example: selecting atomic A
     * inside closed B inside closed C opens B and then C. Ancestors without a node, such as the
     * wrapper root, give null and are skipped by the instanceof test.
     */
    @Override
    public void setSelection(GraphItem[] nodes) {
        super.setSelection(nodes);

        for (GraphItem node : nodes) {
            if (node instanceof ModelGraphNode) {
                AtomicModel mdl = ((ModelGraphNode) node).getAtomicModel();
                mdl = mdl.getParent();
                for (; mdl != null; mdl = mdl.getParent()) {
                    ModelGraphNode parentNode = modelNodeMap.get(mdl);
                    if (parentNode instanceof CoupledModelGraphNode
                            && ((CoupledModelGraphNode) parentNode).isClosed()) {
                        ((CoupledModelGraphNode) parentNode).open(false);
                    }
                }
            }
        }
    }

    final private HashMap<IFigure, Object> figureSimObjMap = new HashMap<IFigure, Object>();
    private final HashMap figure2ItemMap;
    private SimulationOptions options;

    /**
     * One Menu serves the whole graph; SimViewerMenuListener empties and refills it each time it
     * is shown, so its items always match the object under the cursor.
     */
    private void createPopupMenu() {
        Menu popupMenu = new Menu(this);
        popupMenu.addMenuListener(new SimViewerMenuListener(popupMenu));

        this.setMenu(popupMenu);
    }

    /**
     * Builds the popup contents at show time from whatever simulation object lies under the mouse.
     */
    private final class SimViewerMenuListener implements MenuListener {
        private final Menu popupMenu;

        private SimViewerMenuListener(Menu popupMenu) {
            this.popupMenu = popupMenu;
        }

        @Override
        public void menuHidden(MenuEvent e) {
        }

        /**
         * Old items are disposed first because the same Menu is reused for every right-click.
         */
        @Override
        public void menuShown(MenuEvent e) {
            for (MenuItem item : popupMenu.getItems()) {
                item.dispose();
            }

            // The cursor's display coordinates are converted to this control's coordinates and
            // into a draw2d Point, which is what findFigureAt expects.
            org.eclipse.swt.graphics.Point rawLocation = getGraph().toControl(
                    e.display.getCursorLocation());
            final Point location = new Point(rawLocation.x, rawLocation.y);

            final Object simObj = getSimObjectAtLocation(location);

            Log.debug(location.toString() + ": " + simObj);

            // An input port gets one inject item. Any model, coupled ones included since they take
            // this branch too, gets one item per input port. Anything else, such as an output
            // port, a connection or empty canvas, hides the menu.
            if ((simObj instanceof Port<?>)
                    && ((Port<?>) simObj).getDirection() == Port.Direction.INPUT) {
                addPortInjectItem((Port<?>) simObj);
            } else if (simObj instanceof AtomicModel) {
                AtomicModel mdl = (AtomicModel) simObj;
                for (Port<?> port : mdl.getInputPorts()) {
                    addPortInjectItem(port);
                }
            } else {
                popupMenu.setVisible(false);
            }

            // Coupled models also get Apply layout, which re-lays out only that container's
            // children; the node is looked up again at click time and nothing happens if it is
            // gone.
            if (simObj instanceof CoupledModel) {
                MenuItem item = new MenuItem(popupMenu, SWT.PUSH);
                item.setText("Apply layout");
                item.addSelectionListener(new SelectionListener() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        if (modelNodeMap.get(simObj) != null) {
                            ((CoupledModelGraphNode) modelNodeMap
                                    .get(simObj)).applyLayout();
                        }
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }
                });
            }
        }

        /**
         * Chooses the payload by port type. A port typed exactly Serializable sends an empty
         * string. String and Number subtypes are asked for at click time. Any other type is built
         * now with its no-argument constructor, and if that construction throws
         * InstantiationException or IllegalAccessException no menu item is added at all.
         */
        protected void addPortInjectItem(final Port<?> port) {
            final Object data;

            if (port.getType().equals(Serializable.class)) {
                data = new String("");
            } else if (String.class.isAssignableFrom(port.getType())
                    || Number.class.isAssignableFrom(port.getType())) {
                // Handled on click
                data = null;
            } else {
                try {
                    data = port.getType().newInstance();
                } catch (InstantiationException e1) {
                    return;
                } catch (IllegalAccessException e1) {
                    return;
                }
            }

            MenuItem item = new MenuItem(popupMenu, SWT.PUSH);
            item.setText("Inject input into " + port.getName());
            item.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Object msgData;

                    // Numeric and string ports open a blocking dialog on each click; cancelling
                    // returns null and sends nothing.
                    if (Number.class.isAssignableFrom(port.getType())) {
                        msgData = getNumericValueForPort(port);
                        if (msgData == null)
                            return;
                    } else if (String.class.isAssignableFrom(port.getType())) {
                        msgData = getStringValueForPort(port);
                        if (msgData == null)
                            return;
                    } else {
                        msgData = data;
                    }

                    // The message goes in a one-element bag stamped with the current simulation
                    // time and is injected at that same time, so it takes effect at the present
                    // instant rather than at a future event.
                    Message<Serializable> msg = new MessageImpl<Serializable>();
                    msg.setData((Serializable) msgData);
                    msg.setPort(port);
                    MessageBag bag = new MessageBagImpl();
                    bag.setMessageTime(simulation.getCurrentSimulationTime());
                    bag.add(msg);

                    boolean wasFinished = simulation.isFinished();
                    simulation.injectInput(
                            simulation.getCurrentSimulationTime(), bag);
                    // Input that wakes a completed simulation leaves it waiting for Run or Step.
                    if (wasFinished && !simulation.isFinished())
                        viewer.getLblSimulationstatus().setText("Simulation Paused");
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            });
        }

        /**
         * Returns null on cancel. If the user accepts the untouched placeholder text, an empty
         * string is sent instead of the placeholder.
         */
        protected Object getStringValueForPort(final Port<?> port) {
            InputDialog dialog = new InputDialog(getShell(), "Input Value",
                    "What value should " + port.getName() + " receive?",
                    "[enter string value]", null);
            dialog.setBlockOnOpen(true);
            if (dialog.open() != Window.OK) {
                return null;
            }
            String msgData = dialog.getValue();
            if ("[enter string value]".equals(msgData)) {
                msgData = "";
            }
            return msgData;
        }

        /**
         * The validator builds a value from each edit, and JFace disables OK while it returns a
         * message, so OK only returns text that parses. The accepted text is parsed once more for
         * the return value; null means cancelled.
         */
        protected Object getNumericValueForPort(final Port<?> port) {
            InputDialog dialog = new InputDialog(getShell(), "Input Value",
                    "What value should " + port.getName() + " receive?", "0",
                    new IInputValidator() {
                @Override
                public String isValid(String newText) {
                    Object testData = parseValueFromNumber(port,
                            newText);
                    if (testData == null) {
                        return "Cannot create "
                            + port.getType().getName() + " from '"
                            + newText + "'";
                    }

                    return null;
                }

            });
            dialog.setBlockOnOpen(true);
            if (dialog.open() != Window.OK) {
                return null;
            }
            return parseValueFromNumber(port,
                    dialog.getValue());
        }

        /**
         * Uses the port type's public String constructor, for example Integer with "42" gives 42.
         * Any failure gives null: no such constructor, an abstract type such as Number, or a
         * constructor that throws, like Integer with "4.2".
         */
        protected Object parseValueFromNumber(final Port<?> port,
                String newText) {
            Object testData;
            try {
                testData = port.getType().getConstructor(String.class)
                .newInstance(newText);
            } catch (Exception e) {
                testData = null;
            }
            return testData;
        }
    }

    /**
     * Starts at the deepest figure under the point and climbs its parents until one is registered
     * in figureSimObjMap. Returns null if none is, including when no figure lies at the point.
     */
    public Object getSimObjectAtLocation(Point location) {
        Object obj;
        IFigure fig = getContents().findFigureAt(location);
        while ((obj = figureSimObjMap.get(fig)) == null && fig != null) {
            fig = fig.getParent();
        }

        return obj;
    }

    public Object getAtomicModelAtLocation(Point location) {
        return null;
    }

    public Object getCoupledModelAtLocation(Point location) {
        return null;
    }

    public Object getPortAtLocation(Point location) {
        return null;
    }

    /**
     * Call order inside is significant. The simulation must exist before addGraphContents
     * registers the event handler on it. It must also be started before the next-event label and
     * tooltips are read. The layout is applied last so the saved display flags can override the
     * defaults set here.
     */
    public void loadModel(CoupledModel rootModel, SimulationOptions options) {
        // A previously loaded model has its layout saved while its nodes and simulation still
        // exist, then everything is disposed.
        if (this.rootModel != null) {
            saveLayout();
            this.clear();
        }

        if (options == null) {
            options = new SimulationOptionsImpl();
        }

        this.options = options;

        // A top-level model is wrapped in a new coupled model with the same name, so it becomes
        // child 0 and gets a node of its own. A model that already has a parent is shown through
        // that parent instead.
        if (rootModel.getParent() == null) {
            CoupledModel coupledModel = new CoupledModelImpl(rootModel
                    .getName());
            coupledModel.addChildModel(rootModel);
            rootModel = coupledModel;
        } else {
            rootModel = rootModel.getParent();
        }

        // Defaults for a fresh load are port names off and connections hidden; applyLayout may
        // replace both with values from a saved layout.
        displayingNodePorts = false;
        hidingConnections = true;

        this.rootModel = rootModel;
        this.simulation = new SimulationImpl("SimViewer_" + rootModel.getName(),
                rootModel, options);

        // Construct the message console (if allowed)
        if (!viewer.isStandalone()) {
            // The console and the print-stream redirection exist only when the viewer runs inside
            // the workbench, not standalone.
            SimulationLogFormatter.setSuppressTime(true);
            messageConsole = new MessageConsole("SimViewer_"
                    + rootModel.getName(), "SimViewer", null, true);
            ConsolePlugin.getDefault().getConsoleManager()
            .addConsoles(new IConsole[] { messageConsole });

            // When the models were loaded by a SimulationClassLoader, their standard output and
            // error are routed through SimulationLogPrintStream to the new console.
            ClassLoader classLoader = DevsUtil.findContextClassLoader(rootModel);
            if (classLoader instanceof SimulationClassLoader) {
                SimulationClassLoader cl = (SimulationClassLoader) classLoader;
                cl.setOut(new SimulationLogPrintStream(simulation,
                        messageConsole, SimulationLogPrintStream.SystemStreamType.OUT));
                cl.setErr(new SimulationLogPrintStream(simulation,
                        messageConsole, SimulationLogPrintStream.SystemStreamType.ERR));
            }
        }

        addGraphContents(rootModel);

        // Reset before any message animation so that message figures go to the end of the root
        // layer.
        messageLevel = -1;

        atomicCount = 0;
        coupledCount = 0;

        ModelVisitor visitor = new ModelVisitor() {
            private static final long serialVersionUID = 1L;

            @Override
            public void visit(AtomicModel atomicModel) {
                atomicCount++;
            }

            @Override
            public void visit(CoupledModel coupledModel) {
                // The viewer's own wrappers are not counted.
                if (SimViewerView.isWrapper(coupledModel)) {
                    return;
                }
                coupledCount++;
            }
        };

        this.rootModel.accept(visitor);

        viewer.getLblSimulationstatus().setText("Loaded, not running");
        viewer.getLblInternalvalue().setText("0");
        viewer.getLblExternalValue().setText("0");
        viewer.getLblConfluentvalue().setText("0");
        viewer.getLblTransitionsValue().setText("0");
        viewer.getLblIterationsValue().setText("0");

        // NaN blanks the time readouts until the simulation reports real values.
        viewer.setLastEventValue(Double.NaN);
        viewer.setSimulationTimeValue(Double.NaN);

        viewer.getLblModelsvalue().setText(
                Integer.toString(atomicCount + coupledCount));
        viewer.getLblAtomicvalue().setText(Integer.toString(atomicCount));
        viewer.getLblCoupledvalue().setText(Integer.toString(coupledCount));

        // Moves connections above the node figures again after every node exists.
        refreshConnectionPlacement();

        // Toolbar buttons mirror the default flags for now; applyLayout updates them again after
        // reading a saved layout.
        viewer.getTltmDisplayPorts().setSelection(displayingNodePorts);
        viewer.getTltmDisplayPorts().setImage(
                displayingNodePorts ? viewer.getPluginIcon("icons/checked.png")
                        : viewer.getPluginIcon("icons/unchecked.png"));
        viewer.getTltmDisplayConnections().setSelection(!hidingConnections);
        viewer.getTltmDisplayConnections().setImage(
                !hidingConnections ? viewer
                        .getPluginIcon("icons/checked.png") : viewer
                        .getPluginIcon("icons/unchecked.png"));

        // Starting at time 0 lets the next-event label and the atomic tooltips show the
        // simulation's initial state.
        this.simulation.startSimulation(0.0);
        viewer.setNextEventValue(this.simulation.getNextEventTime());
        for (ModelGraphNode n : modelNodeMap.values()) {
            if (n instanceof AtomicModelGraphNode) {
                ((AtomicModelGraphNode) n).updateTooltip();
            }
        }

        this.applyLayout();
    }

    /**
     * Draw2d paints children in list order, so removing each connection and re-adding it at index
     * -1, the end of its parent, draws it above figures that were added after it.
     */
    protected void refreshConnectionPlacement() {
        for (Connection c : couplingConnectionMap.values()) {
            IFigure parent = c.getParent();
            parent.remove(c);
            parent.add(c, -1);
        }
    }

    /**
     * The layout goes to the simulation-hash file, and saveLayoutToFile also writes the model-name
     * file; nothing is written while the save-layout preference is off or no simulation exists.
     */
    protected void saveLayout() {
        if (!Preferences.isSaveLayout())
            return;

        File layoutFile = this.getLayoutFile();
        if (layoutFile != null) {
            saveLayoutToFile(layoutFile);
        }
    }

    /**
     * Only the root's direct children get nodes here. A coupling is drawn only when both its
     * source and destination have nodes; otherwise it is skipped with no connection in either map.
     */
    protected void addGraphContents(CoupledModel rootModel) {
        for (AtomicModel model : rootModel.getChildren()) {
            if (model instanceof CoupledModel) {
                CoupledModelGraphNode modelContainer = new CoupledModelGraphNode(
                        (CoupledModel) model, this, SWT.NONE);
                modelNodeMap.put(model, modelContainer);
            } else {
                AtomicModelGraphNode modelNode = new AtomicModelGraphNode(
                        model, this, SWT.NONE, model.getName());
                modelNodeMap.put(model, modelNode);
            }
        }

        for (Coupling coupling : rootModel.getCouplings()) {
            if (modelNodeMap.get(coupling.getSource()) == null
                    || modelNodeMap.get(coupling.getDestination()) == null) {
                continue;
            }

            // Style 2: directed connection
            ModelConnection conn = new ModelConnection(this, 2,
                    modelNodeMap.get(coupling.getSource()), modelNodeMap.get(coupling
                            .getDestination()));
            Log.debug("Added coupling: " + coupling.toString());

            couplingConnectionMap.put(coupling, conn.getMessageConnection());
            modelConnections.add(conn);

            // Every drawable coupling gets a port-level connection as well; it starts hidden
            // because a fresh graph shows model-level connections until ports are toggled on.
            ModelPortConnection pconn = new ModelPortConnection(this,
                    2, modelNodeMap.get(coupling
                            .getSource()), modelNodeMap.get(coupling
                                    .getDestination()), coupling.getSourcePort(), coupling
                                    .getDestinationPort());

            couplingPortConnectionMap.put(coupling, pconn.getMessageConnection());
            modelPortConnections.add(pconn);
            pconn.setVisible(false);
        }

        // The simulation's events drive the graph, so the handler is attached as soon as the nodes
        // exist.
        simulation.addEventListener(eventHandler, true);

        refreshConnectionPlacement();
    }

    /**
     * Rebuilds every node and connection for the current model without restarting the simulation.
     * The root layer is hidden during the rebuild so half-built states are not painted. The layout
     * is saved first so that applyLayout(false) can restore the same positions from the model-name
     * file.
     */
    public void refreshGraph() {
        if (this.rootModel == null) {
            return;
        }
        this.zestRootLayer.setVisible(false);
        this.saveLayout();

        // Passing false keeps the message nodes, whose figures are put back on the fresh root
        // layer below.
        clearGraph(this, false);
        modelNodeMap.clear();
        couplingConnectionMap.clear();
        couplingPortConnectionMap.clear();
        modelConnections.clear();
        modelPortConnections.clear();
        figureSimObjMap.clear();

        addGraphContents(rootModel);

        if (this.messageNodes != null) {
            for (GraphNode m : this.messageNodes) {
                zestRootLayer.add(m.getNodeFigure());
            }
        }

        applyLayout(false);

        // The outline starts at the user's top model when child 0 is coupled; otherwise the whole
        // wrapper root is passed.
        AtomicModel rootChild = this.rootModel.getChildren().get(0);
        if (rootChild instanceof CoupledModel) {
            viewer.refreshOutline((CoupledModel) rootChild);
        } else {
            viewer.refreshOutline(rootModel);
        }
        this.zestRootLayer.setVisible(true);
    }

    public SimulationOptions getOptions() {
        return options;
    }

    @Override
    public void applyLayout() {
        applyLayout(true);
    }

    /**
     * Returns early when no model is loaded. Otherwise it resets all saved constraints, opens the
     * top node, and loads constraints from the model-name file when it exists. If that leaves the
     * layout incomplete, the top node is fitted to the canvas or simply laid out inside. The
     * display flags are then reapplied so node and connection visibility match them.
     */
    public void applyLayout(boolean animate) {
        if (this.simulation == null || this.rootModel == null) {
            return;
        }

        if (animate) {
            Animation.markBegin();
        }

        // Clear layout constraints
        setLayoutConstraintMap(new HashMap<GraphNode, BasicEntityConstraint>());

        CoupledModelGraphNode node = (CoupledModelGraphNode) modelNodeMap
        .get(rootModel.getChildren().get(0));
        node.open(false);
        Dimension d = getViewport().getSize();

        // Stays true unless applyLayoutFromFile actually reads the file, so a missing file or the
        // load-layout preference being off falls through to the fitted layout below.
        incompleteLayout = true;
        File layoutFile = getLayoutDefaultFile();
        if (layoutFile != null && layoutFile.exists()) {
            applyLayoutFromFile(layoutFile, false);
        }

        // No saved constraint for the top node: it is fitted to the visible canvas with fixed margins.
        // Example: a 1000x700 canvas gives 850x640 at (10,10).
        if (incompleteLayout
                && (node.getLayoutEntity() == null || layoutConstraintMap
                        .get(node.getLayoutEntity().getGraphData()) == null)) {
            final double xOffset = 10;
            final double yOffset = 10;
            final double height = d.height - 60;
            final double width = d.width - 150;

            node.setSize(width, height);
            node.setLocation(xOffset, yOffset);
            node.applyLayout(false);
        } else if (incompleteLayout) {
            node.applyLayout(false);
        }

        // toggleDisplayNodePorts flips the flag, so it is cleared first; the toggle then sets it
        // back to true and applies port labels and connection visibility.
        if (displayingNodePorts) {
            displayingNodePorts = false;
            toggleDisplayNodePorts();
        }

        // Connections are toggled either way, so a saved layout that shows them also checks their
        // toolbar button.
        hidingConnections = !hidingConnections;
        toggleHideConnections();

        if (animate) {
            Animation.run(100);
        }

        // Forces an immediate repaint instead of waiting for the next paint event.
        getLightweightSystem().getUpdateManager().performUpdate();
    }

    /**
     * The path is keyed by root model name under the workspace instance location, or under the
     * user's home directory when standalone. Example: a root named Net maps to
     * .../.metadata/SimulationLayouts/simLayout_Net.ini. Returns null when no model or simulation
     * is loaded.
     */
    protected File getLayoutDefaultFile() {
        if (this.simulation == null || this.rootModel == null) {
            return null;
        }
        URL simulationLayoutDir;
        if (!viewer.isStandalone()) {
            simulationLayoutDir = Platform.getInstanceLocation().getURL();
        } else {
            try {
                simulationLayoutDir = new URL("file:///"
                        + System.getProperty("user.home"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }

        String layoutFileStr = simulationLayoutDir.getPath()
        + "/.metadata/SimulationLayouts/" + "simLayout_"
        + rootModel.getName() + ".ini";

        return new File(layoutFileStr);
    }

    @Override
    public void dispose() {
        // The layout is saved before the simulation is nulled, because getLayoutFile returns null
        // once there is no simulation.
        this.saveLayout();

        simulation = null;
        super.dispose();
    }

    /**
     * Like getLayoutDefaultFile, but the file name carries the simulation's hash, giving each
     * simulation its own file in the same directory.
     */
    protected File getLayoutFile() {
        if (this.simulation == null) {
            return null;
        }
        int simHash = this.simulation.getSimulationHash();
        URL simulationLayoutDir;
        if (!viewer.isStandalone()) {
            simulationLayoutDir = Platform.getInstanceLocation().getURL();
        } else {
            try {
                simulationLayoutDir = new URL("file:///"
                        + System.getProperty("user.home"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (simulationLayoutDir != null) {
            String layoutFileStr = simulationLayoutDir.getPath()
            + "/.metadata/SimulationLayouts/" + "simLayout_" + simHash
            + ".ini";

            return new File(layoutFileStr);
        } else
            return null;
    }

    /**
     * Shares the directory of the other layout files and creates it when missing, so the returned
     * file can be written at once.
     */
    protected File getLayoutTrackingFile() {
        URL simulationLayoutDir;
        if (!viewer.isStandalone()) {
            simulationLayoutDir = Platform.getInstanceLocation().getURL();
        } else {
            try {
                simulationLayoutDir = new URL("file:///"
                        + System.getProperty("user.home"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        }

        String layoutTrackingFileStr = simulationLayoutDir.getPath()
        + "/.metadata/SimulationLayouts/" + "simLayout_rootModels.ini";

        File layoutTrackingFile = new File(layoutTrackingFileStr);
        if (!layoutTrackingFile.getParentFile().exists()) {
            layoutTrackingFile.getParentFile().mkdirs();
        }

        return layoutTrackingFile;
    }

    /**
     * Existing keys are loaded first, so entries for models not shown now survive the rewrite.
     * Shown nodes then overwrite their own keys and the result goes to the hash file. Keys from
     * the model-name file that are still absent are merged in, and the combined set is written to
     * the model-name file. Read errors only print a trace, and the save continues with what was
     * loaded.
     */
    private void saveLayoutToFile(File layoutFile) {
        Log.debug("Simulation " + this.simulation.getName()
                + ", Trying to save layout to file: " + layoutFile.toString());

        FileReader reader = null;

        final Properties layoutProperties = new Properties();

        if (!layoutFile.exists()) {
            layoutFile.getParentFile().mkdirs();
        } else {
            try {
                reader = new FileReader(layoutFile);
                layoutProperties.load(reader);
                reader.close();
            } catch (Exception e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
        }

        ModelVisitor visitor = new ModelVisitor() {
            private static final long serialVersionUID = 1L;

            @Override
            public void visit(AtomicModel atomicModel) {
                saveProps(atomicModel);
            }

            @Override
            public void visit(CoupledModel coupledModel) {
                saveProps(coupledModel);
            }

            // Keys are the simulator URI path plus a suffix. Example: a model whose path is /top/a
            // with its node at (120,40) and size 80x30 stores /top/a/position/x=120,
            // /top/a/position/y=40, /top/a/size/width=80 and /top/a/size/height=30.
            private void saveProps(AtomicModel atomicModel) {
                GraphNode graphNode = (GraphNode) modelNodeMap.get(atomicModel);
                if (graphNode == null) {
                    return;
                }
                Point loc = graphNode.getLocation();
                Dimension size = graphNode.getSize();

                layoutProperties.put(atomicModel.getSimulator().getURI()
                        .getPath()
                        + "/position/x", Integer.toString(loc.x));
                layoutProperties.put(atomicModel.getSimulator().getURI()
                        .getPath()
                        + "/position/y", Integer.toString(loc.y));
                layoutProperties.put(atomicModel.getSimulator().getURI()
                        .getPath()
                        + "/size/width", Integer.toString(size.width));
                layoutProperties.put(atomicModel.getSimulator().getURI()
                        .getPath()
                        + "/size/height", Integer.toString(size.height));
                // Only coupled nodes get a closed entry, saved as true or false so reopening
                // restores the same expanded state.
                if (graphNode instanceof CoupledModelGraphNode) {
                    if (((CoupledModelGraphNode) graphNode).isClosed()) {
                        layoutProperties.put(atomicModel.getSimulator()
                                .getURI().getPath()
                                + "/closed", Boolean.toString(true));
                    } else {
                        layoutProperties.put(atomicModel.getSimulator()
                                .getURI().getPath()
                                + "/closed", Boolean.toString(false));
                    }
                }
            }
        };

        rootModel.accept(visitor);

        // The display flags are saved with the positions so applyLayoutFromFile can restore the
        // port and connection toggles.
        layoutProperties.setProperty("displayingNodePorts", Boolean.toString(displayingNodePorts));
        layoutProperties.setProperty("hidingConnections", Boolean.toString(hidingConnections));

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(layoutFile);
            layoutProperties.store(out, "");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        layoutFile = getLayoutDefaultFile();
        if (layoutFile.exists()) {
            try {
                reader = new FileReader(layoutFile);
                final Properties defaultProperties = new Properties();
                defaultProperties.load(reader);
                reader.close();

                // Keys already present, such as those just written for shown nodes, win over the
                // older model-name file's values.
                for (Object key : defaultProperties.keySet()) {
                    if (layoutProperties.containsKey(key)) {
                        continue;
                    }
                    layoutProperties.put(key, defaultProperties.get(key));
                }
            } catch (Exception e) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
        }

        // Now export new positions to default file
        rootModel.accept(visitor);
        try {
            out = new FileOutputStream(layoutFile);
            layoutProperties.store(out, "");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the saved layout did not cover every shown model, or was not read at all;
     * applyLayout then falls back to an automatic layout.
     */
    protected boolean incompleteLayout;

    /**
     * Applies saved bounds and open or closed state to every shown model found in the file and
     * records them as constraints. With the load-layout preference off it returns at once, leaving
     * incompleteLayout as the caller set it.
     */
    private void applyLayoutFromFile(File layoutFile, boolean animate) {
        if (!Preferences.isLoadLayout())
            return;

        incompleteLayout = false;
        // Without a file the same node style bits are cleared or set depending on animate, and
        // Zest's own layout runs instead.
        if (layoutFile == null || !layoutFile.exists()) {
            if (animate) {
                this.setNodeStyle(this.getNodeStyle() & ~0x10100);
            } else {
                this.setNodeStyle(this.getNodeStyle() | 0x10100);
            }

            super.applyLayout();
            return;
        }

        Log.debug("Simulation " + this.simulation.getName()
                + ", Trying to load layout from file: " + layoutFile.toString());

        final Properties layoutProperties = new Properties();

        // If the file cannot be read the default layout runs and incompleteLayout stays false, so
        // applyLayout does not also fit the top node.
        try {
            FileReader reader = new FileReader(layoutFile);
            layoutProperties.load(reader);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();

            super.applyLayout();
            return;
        }

        if (animate) {
            Animation.markBegin();
        }

        ModelVisitor visitor = new ModelVisitor() {
            private static final long serialVersionUID = 1L;

            @Override
            public void visit(AtomicModel atomicModel) {
                getProps(atomicModel);
            }

            @Override
            public void visit(CoupledModel coupledModel) {
                getProps(coupledModel);
            }

            // The wrapper root has no saved position and is skipped. A model without a node, or
            // without a saved x position, marks the layout incomplete and keeps its current
            // bounds.
            private void getProps(AtomicModel atomicModel) {
                if (atomicModel == rootModel) {
                    return;
                }
                GraphNode graphNode = (GraphNode) modelNodeMap.get(atomicModel);
                if (graphNode == null) {
                    incompleteLayout = true;
                    return;
                }

                // The first constraint recorded for a node in this pass wins, so a later visit to
                // the same node changes nothing.
                if (layoutConstraintMap.containsKey(graphNode)) {
                    return;
                }

                Point loc = new Point();
                Dimension size = new Dimension();

                String pathPrefix = atomicModel.getSimulator().getURI()
                .getPath();

                if (!layoutProperties.containsKey(pathPrefix + "/position/x")) {
                    incompleteLayout = true;
                    return;
                }

                loc.x = Integer.valueOf(layoutProperties
                        .getProperty(pathPrefix + "/position/x"));
                loc.y = Integer.valueOf(layoutProperties
                        .getProperty(pathPrefix + "/position/y"));
                size.width = Integer.valueOf(layoutProperties.getProperty(pathPrefix
                        + "/size/width"));
                size.height = Integer.valueOf(layoutProperties.getProperty(pathPrefix
                        + "/size/height"));

                // The open or closed state is restored before the bounds are set. A missing closed
                // key reads as false, so such a container is opened.
                if (graphNode instanceof CoupledModelGraphNode) {
                    boolean closed = Boolean.valueOf(layoutProperties
                            .getProperty(pathPrefix + "/closed"));

                    if (closed) {
                        ((CoupledModelGraphNode) graphNode).close(false);
                    } else {
                        ((CoupledModelGraphNode) graphNode).open(false);
                    }
                }

                // The constraint is what SavedLayoutConstraintAdapter later hands to Zest, so
                // later layout runs keep these bounds; the node is also moved right away.
                BasicEntityConstraint constraint = new BasicEntityConstraint();
                constraint.hasPreferredLocation = true;
                constraint.hasPreferredSize = true;
                constraint.preferredHeight = size.height;
                constraint.preferredWidth = size.width;
                constraint.preferredX = loc.x;
                constraint.preferredY = loc.y;
                layoutConstraintMap.put(graphNode, constraint);

                graphNode.setLocation(loc.x, loc.y);
                graphNode.setSize(size.width, size.height);
            }
        };
        rootModel.accept(visitor);

        // Missing keys read as false, so a file without them shows no port names and, after
        // applyLayout's double flip, shows connections.
        displayingNodePorts = Boolean.valueOf(layoutProperties.getProperty("displayingNodePorts", Boolean.toString(false)));
        hidingConnections = Boolean.valueOf(layoutProperties.getProperty("hidingConnections", Boolean.toString(false)));

        // Only an animated, complete load runs the animation; applyLayout calls this with animate
        // false.
        if (animate && !incompleteLayout) {
            Animation.run(500);
        }
    }

    /**
     * Re-adds every coupled node figure in ascending level order so deeper containers end up later
     * among their siblings and paint on top. It then records, per level, where message figures may
     * be placed in zestRootLayer.
     */
    protected void reorderCoupledModels() {
        TreeSet<CoupledModelGraphNode> coupledNodes = new TreeSet<CoupledModelGraphNode>(
                new Comparator<CoupledModelGraphNode>() {
                    @Override
                    public int compare(CoupledModelGraphNode first,
                            CoupledModelGraphNode second) {
                        Log.debug("Compared: " + first + " to " + second
                                + " = " + (first.getLevel() - second.getLevel()));
                        // Returning 1 for equal levels makes the TreeSet keep every node of the
                        // same level instead of dropping all but one as duplicates.
                        int comp = first.getLevel() - second.getLevel();
                        if (comp == 0) {
                            return 1;
                        } else {
                            return first.getLevel() - second.getLevel();
                        }
                    }
                });

        for (ModelGraphNode node : modelNodeMap.values()) {
            if (!(node instanceof CoupledModelGraphNode)) {
                continue;
            }
            coupledNodes.add((CoupledModelGraphNode) node);
        }

        maxLevel = 0;
        for (CoupledModelGraphNode node : coupledNodes) {
            maxLevel = Math.max(maxLevel, node.getLevel());
            IFigure nodeParent = node.getNodeFigure().getParent();
            nodeParent.remove(node.getNodeFigure());
            nodeParent.add(node.getNodeFigure());
        }
        zestRootLayer.invalidate();
        zestRootLayer.repaint();

        // Every level starts at -1, meaning no index was found for it.
        messageIndices = new ArrayList<Integer>(maxLevel + 1);
        for (int i = 0; i < maxLevel + 1; i++) {
            messageIndices.add(-1);
        }
        // Scans the root layer's children from last to first, pairing each container figure with
        // the next node from the highest level down. When that node is at currentLevel, the level
        // below records this index. Example: with maxLevel 2, the last container holding a level-2
        // node stores its index in messageIndices[1].
        int currentLevel = maxLevel;
        Iterator<CoupledModelGraphNode> nodeIter = coupledNodes
        .descendingIterator();
        for (int i = zestRootLayer.getChildren().size() - 1; i >= 0; i--) {
            Object child = zestRootLayer.getChildren().get(i);
            if (child instanceof ContainerFigure) {
                CoupledModelGraphNode node = nodeIter.next();
                if (node.getLevel() == currentLevel) {
                    currentLevel--;
                    messageIndices.set(currentLevel, i);
                }
            }
        }
    }

    /**
     * Unlike refreshGraph this drops message nodes and nulls rootModel and simulation, after which
     * applyLayout, getLayoutFile and refreshGraph do nothing until the next loadModel.
     */
    public void clear() {
        this.clearGraph(this);
        synchronized (messagesToAnimate) {
            messagesToAnimate.clear();
        }

        modelNodeMap.clear();
        couplingConnectionMap.clear();
        couplingPortConnectionMap.clear();
        modelConnections.clear();
        modelPortConnections.clear();
        figureSimObjMap.clear();

        rootModel = null;
        simulation = null;
    }

    private void clearGraph(Graph g) {
        clearGraph(g, true);
    }

    /**
     * Connections are disposed before nodes. When clearMessageNodes is false, message nodes and
     * the pending message bag are left alone so an animation can continue over rebuilt nodes.
     */
    @SuppressWarnings("unchecked")
    private void clearGraph(Graph g, boolean clearMessageNodes) {
        // Objects of the following type *MUST* be converted to Objects. If you
        // use the
        // actual collection itself, you will have
        // synchronization/ConcurrentModificationExceptions.

        // Dispose of all the elements
        Object[] objects = g.getConnections().toArray();
        for (int x = 0; x < objects.length; x++) {
            ((GraphConnection) objects[x]).dispose();
        }
        objects = g.getNodes().toArray();
        for (int x = 0; x < objects.length; x++) {
            ((GraphNode) objects[x]).dispose();
        }

        if (clearMessageNodes) {
            if (messageNodes != null && !messageNodes.isEmpty()) {
                for (GraphNode messageNode : messageNodes) {
                    messageNode.dispose();
                }
                messageNodes.clear();
            }

            synchronized (messagesToAnimate) {
                messagesToAnimate.clear();
            }
        }
    }

    public CoupledModel getRootModel() {
        return rootModel;
    }

    public Simulation getSimulation() {
        return simulation;
    }

    public HashMap<AtomicModel, ModelGraphNode> getModelNodeMap() {
        return modelNodeMap;
    }

    /**
     * Shared across threads; every access in this class holds the bag's own lock.
     */
    final MessageBag messagesToAnimate = new MessageBagImpl();

    /**
     * Replaced by a new list at the start of each doMessageAnimation and null before the first
     * one; refreshGraph re-adds these figures after a rebuild.
     */
    ArrayList<GraphNode> messageNodes;

    /**
     * Snapshots the queued messages under the lock, then runs rounds until no item has another
     * hop. Each round prepares every item's current hop and splits 750 ms over the longest
     * remaining path. Example: a 5-point connection gives 4 steps of 187 ms each. A round in which
     * no item has any step left ends the animation.
     */
    public void doMessageAnimation() {
        getLightweightSystem().getUpdateManager().performUpdate();

        messageNodes = new ArrayList<GraphNode>();
        ArrayList<MessageAnimationItem> animationItems = new ArrayList<MessageAnimationItem>();

        boolean moreSteps;

        synchronized (messagesToAnimate) {
            for (Message<?> message : messagesToAnimate) {
                MessageAnimationItem item = new MessageAnimationItem(message);
                animationItems.add(item);
            }

            moreSteps = true;
        }

        while (moreSteps) {
            moreSteps = false;

            int numSteps = -1;

            for (MessageAnimationItem item : animationItems) {

                item.prepStep();
                numSteps = Math.max(numSteps, item.numSteps());
            }

            if (numSteps <= 0) {
                return;
            }

            getLightweightSystem().getUpdateManager().performUpdate();

            int stepTime = 750 / numSteps;

            // Every item advances one point per step, and items with shorter paths stay put once
            // their points run out, so all items in a round arrive together.
            for (int i = 0; i < numSteps; i++) {
                Animation.markBegin();

                for (MessageAnimationItem item : animationItems) {
                    item.runStep();
                }

                Animation.run(stepTime);
            }

            for (MessageAnimationItem item : animationItems) {

                if (item.nextStep()) {
                    moreSteps = true;
                }
            }
        }

    }

    /**
     * Follows one message back along its trace and moves a label node along the connection figures
     * of each hop that can be shown. An item with a null currentNode is inert and takes no steps.
     */
    private class MessageAnimationItem {

        /**
         * Holds the trace with the end of the getMessageTrace chain on top, so popping walks the
         * hops in the order the chain was pushed in reverse.
         */
        private Stack<Message<?>> messageStack = new Stack<Message<?>>();

        private GraphNode messageNode;

        private GraphNode currentNode;
        private Message<?> currentMessage;
        private PointList pointList;
        private IFigure graphConnection;

        private int currentStep = 0;

        public MessageAnimationItem(Message<?> message) {
            Message<?> origMessage = message;
            while (message != null) {

                messageStack.push(message);
                message = message.getMessageTrace();
            }

            // A message with no trace is pushed twice so source and destination are the same
            // message, which selects the short local slide below.
            if (messageStack.size() == 1) {
                messageStack.push(origMessage);
            }

            Message<?> sourceMessage = messageStack.pop();
            Message<?> destMessage = messageStack.peek();

            AtomicModel sourceModel = sourceMessage.getModel();
            AtomicModel destModel = destMessage.getModel();

            // Leading hops that cannot be shown, because a model has no node or sits in a closed
            // container, are dropped. If only one message is left, the item stays inert without
            // creating a node.
            while (!isValidAnimation(sourceModel = sourceMessage.getModel(),
                    destModel = destMessage.getModel())) {
                sourceMessage = messageStack.pop();

                if (messageStack.isEmpty()) {
                    return;
                }

                destMessage = messageStack.peek();
            }

            if (messageStack.empty()) {
                return;
            }

            String messageStr = sourceMessage.toString();
            messageNode = new MessageGraphNode(origMessage, SimViewerGraph.this, SWT.NONE, messageStr);
            messageNode.setBackgroundColor(ColorConstants.lightGreen);
            messageNode.setVisible(false);
            zestRootLayer.add(messageNode.getNodeFigure());

            messageNodes.add(messageNode);

            GraphNode sourceNode = (GraphNode) modelNodeMap.get(sourceModel);
            // For a real hop the message follows the coupling's connection figure, and a hop with
            // no drawn connection leaves the item inert. For a single message it slides a
            // node-width into the left edge of its model, or of the port label when ports are
            // shown, 60 px below that edge's midpoint. Example: bounds at x=100, y=20, height 40
            // with a 50-wide label run from (50,100) to (100,100).
            if (sourceMessage != destMessage) {
                graphConnection = findConnection(sourceMessage, destMessage);
                if (graphConnection == null) {
                    return;
                }
                pointList = ((Connection) graphConnection).getPoints();
            } else {
                if (isDisplayingNodePorts()) {
                    graphConnection = ((ModelGraphNode) sourceNode).getPortLabelMap().get(sourceMessage.getPort());
                } else {
                    graphConnection = sourceNode.getNodeFigure();
                }

                pointList = new PointList(2);
                Point p = graphConnection.getBounds().getLeft().getCopy();
                p.translate(-messageNode.getSize().width, 60);
                pointList.addPoint(p);
                p = graphConnection.getBounds().getLeft().getCopy();
                p.translate(0, 60);
                pointList.addPoint(p);
            }

            currentNode = sourceNode;
            currentMessage = sourceMessage;

            // Point 0 is where prepStep places the node, so the first step moves to point 1.
            currentStep = 1;
        }

        /**
         * A hop is drawable only when both models have nodes. It is accepted when both are the
         * same model or both are direct children of the root. With one end at root level, the
         * other end's container must be open. With both ends nested, it is rejected if either
         * container is closed. Models that are not root children are expected to have a
         * CoupledModelGraphNode as parent.
         */
        private boolean isValidAnimation(AtomicModel sourceModel,
                AtomicModel destModel) {
            if (sourceModel == null || destModel == null) {
                return false;
            }

            if (!modelNodeMap.containsKey(sourceModel)
                    || !modelNodeMap.containsKey(destModel)) {
                return false;
            }

            if (sourceModel == destModel) {
                return true;
            } else if (sourceModel.getParent() == rootModel
                    && destModel.getParent() == rootModel) {
                return true;
            } else if (sourceModel.getParent() == rootModel
                    || destModel.getParent() == rootModel) {
                if (sourceModel.getParent() != rootModel
                        && !((CoupledModelGraphNode) modelNodeMap
                                .get(sourceModel.getParent())).isClosed()) {
                    return true;
                } else if (destModel.getParent() != rootModel
                        && !((CoupledModelGraphNode) modelNodeMap
                                .get(destModel.getParent())).isClosed()) {
                    return true;
                } else {
                    return false;
                }
            } else if (((CoupledModelGraphNode) modelNodeMap
                    .get(sourceModel.getParent())).isClosed()
                    || ((CoupledModelGraphNode) modelNodeMap.get(destModel
                            .getParent())).isClosed()) {
                return false;
            }

            return true;
        }

        /**
         * Places the hidden message node at the start of the current hop. The first point is
         * converted into root-layer coordinates, and the figure is moved into the right container.
         * An atomic source uses its parent's node. A coupled source uses itself when the
         * destination is its own child and its parent otherwise. Without such a container, or when
         * the destination is the top node, the figure goes on the root layer.
         */
        void prepStep() {
            if (currentNode == null) {
                return;
            }
            currentStep = 1;

            Point firstPoint = pointList.getFirstPoint();

            translate(firstPoint, graphConnection);

            messageNode.getNodeFigure().getParent()
            .remove(messageNode.getNodeFigure());

            GraphNode parentContainer = null;
            Message<?> destMessage = messageStack.peek();

            if (currentNode instanceof AtomicModelGraphNode) {

                parentContainer = (GraphNode) modelNodeMap
                .get(((AtomicModelGraphNode) currentNode)
                        .getAtomicModel().getParent());
            } else if (currentNode instanceof CoupledModelGraphNode) {
                CoupledModel coupledModel = ((CoupledModelGraphNode) currentNode)
                .getCoupledModel();
                if (coupledModel.getChildren().contains(
                        destMessage.getModel())) {
                    parentContainer = (GraphNode) modelNodeMap.get(coupledModel);
                } else {
                    parentContainer = (GraphNode) modelNodeMap.get(coupledModel
                            .getParent());
                }
            }

            if (parentContainer instanceof CoupledModelGraphNode
                    && destMessage.getModel() != rootModel.getChildren()
                    .get(0)) {
                int level = ((CoupledModelGraphNode) parentContainer)
                .getMessageLevel();
                parentContainer.getNodeFigure().add(
                        messageNode.getNodeFigure(), level);
            } else {
                // Put at bottom
                zestRootLayer.add(messageNode.getNodeFigure(),
                        getMessageLevel());
            }

            messageNode.setLocation(firstPoint.x, firstPoint.y);

            messageNode.setVisible(false);
        }

        /**
         * Converts a point from a figure's local coordinates by walking up its ancestors and stops
         * at the ZestRootLayer, so the result is in root-layer coordinates.
         */
        void translate(Point p, IFigure parent) {
            if (parent == null || parent instanceof ZestRootLayer) {
                return;
            }

            parent.translateToParent(p);
            translate(p, parent.getParent());
        }

        /**
         * Moves to the next point on each call, offset left by the node's width so the node's
         * right edge meets the point; calls past the last point only keep the node visible.
         */
        void runStep() {
            if (currentNode == null) {
                return;
            }
            messageNode.setVisible(true);
            if (currentStep < pointList.size()) {

                Log.debug("Current location: " + messageNode.getLocation());

                Point point = pointList.getPoint(currentStep);

                Log.debug("Point " + point);

                translate(point, graphConnection);

                Log.debug("Point trans " + point);

                messageNode.setLocation(point.x - messageNode.getSize().width,
                        point.y);

                currentStep++;
            }
        }

        /**
         * Pops the hop just reached and makes it current, then looks ahead. Hops that cannot be
         * shown are passed over by making their model current. Returns true with a new path only
         * when a visible hop remains and has a drawn connection. Otherwise the item turns inert by
         * nulling currentNode.
         */
        boolean nextStep() {
            if (messageStack.isEmpty()) {

                return false;
            }

            // The hop just completed becomes current before any later hop is considered.
            Message<?> destinationMessage = messageStack.pop();

            GraphNode destinationNode = (GraphNode) modelNodeMap.get(destinationMessage
                    .getModel());

            currentNode = destinationNode;
            currentMessage = destinationMessage;

            while (!messageStack.isEmpty()) {
                destinationMessage = messageStack.peek();
                destinationNode = (GraphNode) modelNodeMap.get(destinationMessage
                        .getModel());

                if (isValidAnimation(currentMessage.getModel(),
                        destinationMessage.getModel())) {

                    graphConnection = findConnection(currentMessage,
                            destinationMessage);
                    if (graphConnection == null) {
                        break;
                    }
                    pointList = ((Connection) graphConnection).getPoints();

                    Log.debug("Animating message: " + messageNode.getText()
                            + " from " + currentNode.getText() + " to "
                            + destinationMessage.getModel());

                    return true;
                }

                // A hop that cannot be shown is passed over by making its destination current, so
                // the next check starts from there.
                currentMessage = messageStack.pop();
                currentNode = (GraphNode) modelNodeMap.get(currentMessage.getModel());
            }

            currentNode = null;
            currentMessage = null;

            return false;
        }

        /**
         * The lookup key is a new CouplingImpl built from the two messages' ports, so a hit
         * depends on its equals and hashCode matching the couplings stored by addGraphContents.
         */
        Connection findConnection(Message<?> sourceMessage, Message<?> destinationMessage) {
            Coupling coupling = new CouplingImpl(sourceMessage.getPort(), destinationMessage.getPort());
            if (displayingNodePorts) {
                return couplingPortConnectionMap.get(coupling);
            }
            return couplingConnectionMap.get(coupling);
        }

        /**
         * Remaining points on the current path. Example: right after prepStep, a 4-point
         * connection reports 3; an inert item reports 0.
         */
        int numSteps() {
            if (currentNode == null) {
                return 0;
            }

            return pointList.size() - currentStep;
        }
    }

    /**
     * Zest asks this adapter to fill each entity's constraint before a layout runs. Values are
     * copied only for objects that applyLayoutFromFile recorded, and everything else keeps Zest's
     * defaults.
     */
    private class SavedLayoutConstraintAdapter implements ConstraintAdapter {

        @Override
        public void populateConstraint(Object object,
                LayoutConstraint constraint) {
            if (layoutConstraintMap != null
                    && layoutConstraintMap.containsKey(object)) {

                BasicEntityConstraint bec = (BasicEntityConstraint) constraint;
                BasicEntityConstraint myBec = layoutConstraintMap.get(object);
                bec.hasPreferredLocation = myBec.hasPreferredLocation;
                bec.hasPreferredSize = myBec.hasPreferredSize;
                bec.preferredHeight = myBec.preferredHeight;
                bec.preferredWidth = myBec.preferredWidth;
                bec.preferredX = myBec.preferredX;
                bec.preferredY = myBec.preferredY;
            }
        }

    }

    /**
     * Chooses between model-level and port-level connections and labels. Change it through
     * toggleDisplayNodePorts when visibility must follow.
     */
    private boolean displayingNodePorts = false;

    /**
     * @return the zestRootLayer
     */
    public ZestRootLayer getZestRootLayer() {
        return zestRootLayer;
    }

    /**
     * @return the couplingConnectionMap
     */
    public HashMap<Coupling, Connection> getCouplingConnectionMap() {
        return couplingConnectionMap;
    }

    public HashMap<Coupling, Connection> getCouplingPortConnectionMap() {
        return couplingPortConnectionMap;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        // The rebuild is skipped unless the event handler flagged one, and the flag is cleared
        // only after refreshGraph has run on the UI thread.
        if (animating && eventHandler.needsRefresh) {
            // The run jobs call this off the UI thread, where the graph cannot be rebuilt.
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    refreshGraph();
                }
            });
            eventHandler.needsRefresh = false;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    protected void setLayoutConstraintMap(
            HashMap<GraphNode, BasicEntityConstraint> constraintMap) {
        layoutConstraintMap = constraintMap;
    }

    public HashMap<GraphNode, BasicEntityConstraint> getLayoutConstraintMap() {
        return layoutConstraintMap;
    }

    /**
     * Null when the reflective lookup in the constructor failed.
     */
    public HashMap getFigure2ItemMap() {
        return figure2ItemMap;
    }

    public boolean isDisplayingNodePorts() {
        return displayingNodePorts;
    }

    /**
     * @param displayingNodePorts the displayingNodePorts to set
     */
    public void setDisplayingNodePorts(boolean displayingNodePorts) {
        // Only sets the flag; node labels and connection visibility change only through
        // toggleDisplayNodePorts.
        this.displayingNodePorts = displayingNodePorts;
    }


    /**
     * Set true by loadModel and possibly replaced from a saved layout; it is always applied
     * through toggleHideConnections.
     */
    private boolean hidingConnections;

    public boolean isHidingConnections() {
        return hidingConnections;
    }

    /**
     * Showing connections makes only the set matching displayingNodePorts visible; hiding makes
     * both sets invisible. Node-level hiding is switched to match either way, and the toolbar
     * button is updated at the end.
     */
    public void toggleHideConnections() {
        if (hidingConnections) {
            hidingConnections = !hidingConnections;
            for (Object nodeObj : getNodes()) {
                if (!(nodeObj instanceof ModelGraphNode))
                    continue;
                ModelGraphNode node = (ModelGraphNode) nodeObj;
                node.setHidingConnections(false);
            }
            for (ModelConnection c : modelConnections) {
                c.setVisible(!displayingNodePorts);
            }

            for (ModelPortConnection pc : modelPortConnections) {
                pc.setVisible(displayingNodePorts);
            }
        } else {
            hidingConnections = !hidingConnections;
            for (Object nodeObj : getNodes()) {
                if (!(nodeObj instanceof ModelGraphNode))
                    continue;
                ModelGraphNode node = (ModelGraphNode) nodeObj;
                node.setHidingConnections(true);
            }
            for (ModelConnection c : modelConnections) {
                c.setVisible(false);
            }
            for (ModelPortConnection pc : modelPortConnections) {
                pc.setVisible(false);
            }
        }

        viewer.getTltmDisplayConnections().setSelection(
                !hidingConnections);
        viewer.getTltmDisplayConnections().setImage(
                !hidingConnections ? viewer
                        .getPluginIcon("icons/checked.png") : viewer
                        .getPluginIcon("icons/unchecked.png"));
    }

    /**
     * Swaps between the model-level and port-level connection sets, both hidden while connections
     * are hidden, updates the toolbar button, and repaints right away.
     */
    public void toggleDisplayNodePorts() {
        if (displayingNodePorts) {
            displayingNodePorts = !displayingNodePorts;
            for (Object nodeObj : getNodes()) {
                if (!(nodeObj instanceof ModelGraphNode))
                    continue;
                ModelGraphNode node = (ModelGraphNode) nodeObj;
                node.setDisplayingPortNames(false);
            }
            for (ModelConnection c : modelConnections) {
                c.setVisible(!hidingConnections);
            }

            for (ModelPortConnection pc : modelPortConnections) {
                pc.setVisible(false);
            }
        } else {
            displayingNodePorts = !displayingNodePorts;
            for (Object nodeObj : getNodes()) {
                if (!(nodeObj instanceof ModelGraphNode))
                    continue;
                ModelGraphNode node = (ModelGraphNode) nodeObj;
                node.setDisplayingPortNames(true);
            }
            for (ModelConnection c : modelConnections) {
                c.setVisible(false);
            }
            for (ModelPortConnection pc : modelPortConnections) {
                pc.setVisible(!hidingConnections);
            }
        }

        viewer.getTltmDisplayPorts().setSelection(displayingNodePorts);
        viewer.getTltmDisplayPorts().setImage(
                displayingNodePorts ? viewer.getPluginIcon("icons/checked.png")
                        : viewer.getPluginIcon("icons/unchecked.png"));

        getLightweightSystem().getUpdateManager().performUpdate();
    }

}
