/*
 * Draws a DEVS coupled model as an expandable Zest container. The container has a header label and
 * a scrollable child area with one node per child model. Side figures list the input and output
 * port labels, and each coupling gets two connections: a plain node-to-node one and a port-to-port
 * one. The constructor builds nested child nodes recursively and registers nodes, connections and
 * figures in the shared maps of the SimViewerGraph. It then opens, lays out and closes the node,
 * so it starts collapsed. Open/close, port-name display, highlighting and connection hiding all
 * call refreshConnections, which shows at most one connection set and recurses into child nodes.
 */
package com.lanmelio.devs.simviewer.ui.graph.nodes;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.simviewer.ui.graph.SimViewerGraph;
import com.lanmelio.devs.simviewer.ui.graph.connections.ModelConnection;
import com.lanmelio.devs.simviewer.ui.graph.connections.ModelPortConnection;
import com.lanmelio.devs.simviewer.ui.graph.util.GraphNodeResizer;
import com.lanmelio.devs.simviewer.ui.graph.util.SpringLayoutAlgorithm;
import com.lanmelio.devs.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.Animation;
import org.eclipse.draw2d.Clickable;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.zest.core.widgets.GraphContainer;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.core.widgets.IContainer;
import org.eclipse.zest.core.widgets.internal.AspectRatioFreeformLayer;
import org.eclipse.zest.core.widgets.internal.ContainerFigure;
import org.eclipse.zest.core.widgets.internal.ExpandGraphLabel;
import org.eclipse.zest.core.widgets.internal.GraphLabel;
import org.eclipse.zest.core.widgets.internal.ZestRootLayer;
import org.eclipse.zest.layouts.InvalidLayoutConfiguration;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;
import org.eclipse.zest.layouts.LayoutStyles;

/**
 * Graph container representing a {@link CoupledModel} in a {@link com.lanmelio.devs.simviewer.ui.graph.SimViewerGraph}.
 * It holds a child node for each of the model's children, connections for its couplings
 * and labels for its input and output ports.
 */
public class CoupledModelGraphNode extends GraphContainer implements ModelGraphNode {

    private CoupledModel coupledModel;
    /**
     * Maps each direct child model, and the coupled model itself, to its graph node. Couplings
     * look up their endpoints here, and the recursive methods walk the values while skipping the
     * self entry.
     */
    private HashMap<AtomicModel, ModelGraphNode> modelNodeMap;
    /**
     * True while collapsed. It starts false, which the constructor's open, layout and close
     * sequence depends on.
     */
    private boolean closed;
    /**
     * Nesting depth: 1 for a container placed directly in the graph, or the parent container's
     * level plus one.
     */
    private int level;
    /**
     * Set to -1 in the constructor; in this class it is only read back by getMessageLevel.
     */
    private int messageLevel;
    private GraphNodeResizer nodeResizer;
    private AspectRatioFreeformLayer scalledLayer;
    private ExpandGraphLabel expandGraphLabel;
    /**
     * Local copy of the child area height, recomputed as expandedHeight - labelHeight + 2. The
     * GraphContainer field of the same name is written separately through reflection.
     */
    private Integer childAreaHeight;
    /**
     * Full node height when open: header height plus child area height, less the 2-pixel overlap
     * between them.
     */
    private int expandedHeight;
    private ScrollPane scrollPane;
    private FreeformViewport viewport;
    /**
     * Header height, used as the whole node height while closed.
     */
    private int labelHeight;
    /**
     * Node width, used whether open or closed. It is recaptured from the current size on every
     * refreshLocation.
     */
    private int labelWidth;
    private boolean displayingPortNames;
    private ArrayList<ModelConnection> modelConnections = new ArrayList<ModelConnection>();
    private ArrayList<ModelPortConnection> modelPortConnections = new ArrayList<ModelPortConnection>();
    private RoundedRectangle inputPortFigure;
    private RoundedRectangle outputPortFigure;
    /**
     * One label per input and output port of this model, keyed by port, filled by addPortLabels.
     */
    private HashMap<Port<?>, GraphLabel> portLabelMap = new HashMap<Port<?>, GraphLabel>();
    private Label exLabel;
    private Clickable exExpander;
    /**
     * When true, refreshConnections hides both connection sets regardless of open state or port
     * display.
     */
    private boolean hidingConnections;
    /**
     * Set only when this node is nested in another CoupledModelGraphNode. open and close then
     * refresh connections from the parent, and that refresh also recurses back into this node.
     */
    private CoupledModelGraphNode coupledNodeParent;
    /**
     * Re-entrancy guard: refreshLocation calls setSize and forces validation, and must not run
     * again while it is already running.
     */
    private boolean currentlyRefreshing;

    public int getMessageLevel() {
        return messageLevel;
    }

    public CoupledModelGraphNode(CoupledModel coupledModel, IContainer graph, int style) {
        this(coupledModel, graph, style, "");
    }

    public CoupledModelGraphNode(CoupledModel coupledModel, IContainer graph, int style, String text) {
        this(coupledModel, graph, style, text, null);
    }

    public CoupledModelGraphNode(CoupledModel coupledModel, IContainer graph, int style, String text, Image image) {
        // The constructor ORs 0x10 into the style; applyLayout later tests bit value 16, which is
        // the same number.
        super(graph, style | 0x10, text, image);
        this.coupledModel = coupledModel;
        // This resizer becomes the parent of every direct child node's resizer, chaining resizers
        // along the model tree.
        this.nodeResizer = new GraphNodeResizer(this);

        setData(coupledModel);
        modelNodeMap = new HashMap<AtomicModel, ModelGraphNode>();
        // The self entry lets a coupling whose source or destination is the coupled model itself
        // connect to this container.
        modelNodeMap.put(coupledModel, this);

        // If the graph argument is another coupled node, this node is nested: it takes the
        // parent's level plus one and remembers the parent.
        if (graph instanceof CoupledModelGraphNode) {
            level = ((CoupledModelGraphNode) graph).getLevel() + 1;
            coupledNodeParent = ((CoupledModelGraphNode) graph);
        } else {
            level = 1;
        }

        addPortLabels(coupledModel);

        // Each child model is built with this node as its container, so a nested
        // CoupledModelGraphNode constructor recurses down the model tree.
        for (AtomicModel model : coupledModel.getChildren()) {
            GraphNode node;
            if (model instanceof CoupledModel) {
                node = new CoupledModelGraphNode((CoupledModel) model, this, SWT.NONE);
                ((CoupledModelGraphNode) node).getNodeResizer().setParent(nodeResizer);
            } else {
                node = new AtomicModelGraphNode(model, this, SWT.NONE, model.getName());
                ((AtomicModelGraphNode) node).getNodeResizer().setParent(nodeResizer);
            }
            // The child is registered both in the local map and in the graph-wide map, so lookups
            // by model work at any nesting level.
            modelNodeMap.put(model, (ModelGraphNode) node);
            ((SimViewerGraph)getGraph()).getModelNodeMap().put(model, ((ModelGraphNode) node));
        }

        // This is the same algorithm applyLayout installs if the layout algorithm field is ever
        // null.
        setLayoutAlgorithm(new SpringLayoutAlgorithm(LayoutStyles.NONE), false);
        setText(coupledModel.getName());

        // Each coupling creates two connections, both initially hidden. The graph-wide coupling
        // maps point to their message connections. refreshConnections later decides which set is
        // visible.
        for (Coupling coupling : coupledModel.getCouplings()) {
            ModelConnection connection = new ModelConnection(getGraph(), 2, modelNodeMap.get(coupling.getSource()), modelNodeMap.get(coupling.getDestination()));
            modelConnections.add(connection);
            ((SimViewerGraph)getGraph()).getCouplingConnectionMap().put(coupling, connection.getMessageConnection());
            connection.setVisible(false);

            ModelPortConnection pconn = new ModelPortConnection(getGraph(), 2, modelNodeMap.get(coupling.getSource()), modelNodeMap.get(coupling.getDestination()), coupling.getSourcePort(), coupling.getDestinationPort());
            modelPortConnections.add(pconn);
            ((SimViewerGraph)getGraph()).getCouplingPortConnectionMap().put(coupling, pconn.getMessageConnection());
            pconn.setVisible(false);
        }

        // Set here, after the children exist.
        messageLevel = -1;

        // At this point closed, hidingConnections and displayingPortNames are all false, so this
        // makes the plain coupling connections visible and hides the port connections.
        refreshConnections();

        ((SimViewerGraph)getGraphModel()).getFigureSimObjMap().put(getNodeFigure(), coupledModel);

        // Because closed is still false, open returns immediately. Layout then runs while the node
        // has its expanded size. close then collapses the node, sets closed and hides the
        // connections again.
        open(false);
        applyLayout(false);
        close(false);
    }

    /**
     * Removes this node's figure and each port label from the figure-to-model map, so those
     * figures no longer resolve to the model or its ports.
     */
    @Override
    public void dispose() {
        ((SimViewerGraph)getGraphModel()).getFigureSimObjMap().remove(getNodeFigure());
        for (IFigure portLabel : portLabelMap.values()) {
            ((SimViewerGraph)getGraphModel()).getFigureSimObjMap().remove(portLabel);
        }
        super.dispose();
    }

    /**
     * Builds two hidden column figures on the node figure, one for input port labels and one for
     * output port labels. FlowLayout(false) stacks the labels vertically with 5 pixels between
     * them. Input labels align left/top and output labels align right/bottom.
     */
    protected void addPortLabels(AtomicModel atomicModel) {
        Font labelFont = getFont();
        Color labelFGColor = getForegroundColor();
        Color labelBGColor;

        inputPortFigure = new RoundedRectangle();
        FlowLayout layoutManager = new FlowLayout(false);
        layoutManager.setMajorAlignment(FlowLayout.ALIGN_CENTER);
        layoutManager.setMinorAlignment(FlowLayout.ALIGN_LEFTTOP);
        layoutManager.setObserveVisibility(false);
        layoutManager.setMinorSpacing(5);
        inputPortFigure.setLayoutManager(layoutManager);
        inputPortFigure.setFill(false);
        inputPortFigure.setOutline(false);
        inputPortFigure.setVisible(false);
        inputPortFigure.setOpaque(false);
        inputPortFigure.setEnabled(false);

        getNodeFigure().add(inputPortFigure);

        outputPortFigure = new RoundedRectangle();
        layoutManager = new FlowLayout(false);
        layoutManager.setMajorAlignment(FlowLayout.ALIGN_CENTER);
        layoutManager.setMinorAlignment(FlowLayout.ALIGN_RIGHTBOTTOM);
        layoutManager.setObserveVisibility(true);
        layoutManager.setMinorSpacing(5);
        outputPortFigure.setLayoutManager(layoutManager);
        outputPortFigure.setFill(false);
        outputPortFigure.setOutline(false);
        outputPortFigure.setVisible(false);
        outputPortFigure.setOpaque(false);
        outputPortFigure.setEnabled(false);

        getNodeFigure().add(outputPortFigure);

        // Port labels use fixed button colours rather than the node's colours; only the font comes
        // from the node.
        labelFGColor = ColorConstants.buttonDarkest;
        labelBGColor =  ColorConstants.buttonLightest;

        // Sorting needs non-null port names. The list is sorted in place, so labels stack
        // alphabetically.
        ArrayList<Port<?>> portList = atomicModel.getInputPorts();
        Collections.sort(portList, new Comparator<Port<?>>() {
            @Override
            public int compare(Port<?> o1, Port<?> o2) {
                // String.compareTo is case-sensitive, so for example "Zeta" sorts before "alpha".
                return o1.getName().compareTo(o2.getName());
            }
        });
        for (Port<?> port : portList) {
            GraphLabel portLabel;
            portLabel = new GraphLabel(port.getName(), null, false);
            portLabel.setText(port.getName());

            portLabel.setToolTip(new Label(port.toString()));
            portLabel.setForegroundColor(labelFGColor);
            portLabel.setBackgroundColor(labelBGColor);
            portLabel.setFont(labelFont);

            inputPortFigure.add(portLabel);
            portLabelMap.put(port, portLabel);

            // The column widens to its widest label. The height is left at 0 because
            // refreshLocation stretches it to the node height.
            if (inputPortFigure.getSize().width < portLabel.getSize().width) {
                inputPortFigure.setSize(portLabel.getSize().width, 0);
            }

            ((SimViewerGraph)getGraphModel()).getFigureSimObjMap().put(portLabel, port);
        }

        // Output ports get the same sorting, labelling and registration as input ports, but go
        // into the right-hand column.
        portList = atomicModel.getOutputPorts();
        Collections.sort(portList, new Comparator<Port<?>>() {
            @Override
            public int compare(Port<?> o1, Port<?> o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        for (Port<?> port : portList) {
            GraphLabel portLabel;
            portLabel = new GraphLabel(port.getName(), null, false);
            portLabel.setText(port.getName());

            portLabel.setToolTip(new Label(port.toString()));
            portLabel.setForegroundColor(labelFGColor);
            portLabel.setBackgroundColor(labelBGColor);
            portLabel.setFont(labelFont);

            outputPortFigure.add(portLabel);
            portLabelMap.put(port, portLabel);

            if (outputPortFigure.getSize().width < portLabel.getSize().width) {
                outputPortFigure.setSize(portLabel.getSize().width, 0);
            }

            ((SimViewerGraph)getGraphModel()).getFigureSimObjMap().put(portLabel, port);
        }

    }

    /**
     * Recomputes the node's bounds from its current size and open state, places the child area and
     * header inside them, and positions the port columns. Example, while open: size.height 300
     * with labelHeight 50 gives expandedHeight 300. The child area is then 252 high and starts at
     * label y + 48. If the size were 40 high, expandedHeight would become 50, because an open node
     * is never shorter than its header.
     */
    @Override
    protected void refreshLocation() {
        if (currentlyRefreshing) {
            return;
        }
        currentlyRefreshing = true;
        try {
            if (nodeFigure == null || nodeFigure.getParent() == null) {
                return;
            }

            GraphNode node = this;

            // Refresh the position and size of the node, its child area and its port figures.

            // i) Figure out our location.
            Point loc = node.getLocation();

            // Remember the current width and, while open, the expanded height so they can be restored later.
            try {
                // size is the inherited current size here; the local Dimension below shadows it
                // only from its declaration onward.
                labelWidth = size.width;
                // While closed, the stored expanded height is kept, so reopening restores the
                // earlier height.
                if (!closed) {
                    Field field = GraphContainer.class.getDeclaredField("childAreaHeight");
                    expandedHeight = Math.max(size.height, labelHeight);
                    field.setAccessible(true);
                    field.set(this, expandedHeight - labelHeight  + 2);
                }
            } catch (Exception e) {
                // Failing to update the "childAreaHeight" field is ignored.
            }

            // ii) Figure out our size.
            Dimension size = new Dimension();
            childAreaHeight = expandedHeight - labelHeight + 2;

            // Open and closed nodes have the same width; only the height changes.
            if (!closed) { // If the node is open, use the width and expanded height.
                size.width = labelWidth;
                size.height = expandedHeight;
            } else { // Otherwise we only use the label height.
                size.width = labelWidth;
                size.height = labelHeight;
            }

            // iii) Now we set the location and size.
            Rectangle bounds = new Rectangle(loc, size);
            // Bounds are applied as a layout constraint in the parent figure, not set directly.
            nodeFigure.getParent().setConstraint(nodeFigure, bounds);
            // The child area overlaps the bottom 2 pixels of the header.
            scrollPane.setLocation(new Point(expandGraphLabel.getLocation().x, expandGraphLabel.getLocation().y + labelHeight - 2));
            Dimension childDim = new Dimension(size.width, expandedHeight - labelHeight + 2);
            scrollPane.setSize(childDim);
            expandGraphLabel.setSize(size.width, labelHeight);

            // iv) If we have any ports to fix up and get locations for, we do that.
            if (inputPortFigure != null) {
                Dimension d = inputPortFigure.getPreferredSize();

                inputPortFigure.setLocation(getLocation());
                int width = inputPortFigure.getSize().width;

                if (displayingPortNames && !closed) {
                    if (d.height + 30 > size.height) {
                        setSize(size.width, d.height + 30);
                    }
                }
                // The column height comes from the size computed in step ii, not from a height
                // changed by setSize just above.
                inputPortFigure.setSize(width, size.height);
            }

            if (outputPortFigure != null) {
                Dimension d = outputPortFigure.getPreferredSize();

                outputPortFigure.setLocation(getLocation());
                int width = outputPortFigure.getSize().width;

                if (displayingPortNames && !closed) {
                    if (d.height + 30 > size.height) {
                        setSize(size.width, d.height + 30);
                    }
                }
                outputPortFigure.setSize(width, size.height);

                // The output column is moved to the right edge. Example: in a 250-wide node, a
                // 60-wide column is offset by 250 - 60 + 10 = 200.
                Point outLoc = new Point(getLocation());
                outLoc.translate(size.width - width + 10, 0);
                outputPortFigure.setLocation(outLoc);
            }
            // Validation and repaint are forced at once, so the new bounds show without waiting
            // for the next update cycle.
            getGraph().getLightweightSystem().getUpdateManager().performValidation();
            getGraph().getLightweightSystem().getUpdateManager().performUpdate();
        } finally {
            // The guard is cleared even after the early return or an exception.
            currentlyRefreshing = false;
        }
    }

    /**
     * Copies text, image, font and colours to the header, using the highlight colour as background
     * while highlighted. It then resizes the node to its open or closed height and re-lays it out.
     */
    @Override
    protected void updateFigureForModel(IFigure currentFigure) {
        expandGraphLabel.setTextT(getText());
        expandGraphLabel.setImage(getImage());
        expandGraphLabel.setFont(getFont());
        if (highlighted == GraphNode.HIGHLIGHT_ON) {
            expandGraphLabel.setForegroundColor(getForegroundColor());
            expandGraphLabel.setBackgroundColor(getHighlightColor());
        } else {
            expandGraphLabel.setForegroundColor(getForegroundColor());
            expandGraphLabel.setBackgroundColor(getBackgroundColor());
        }

        if (!closed) {
            setSize(labelWidth, expandedHeight);
        } else {
            setSize(labelWidth, labelHeight);
        }
        refreshLocation();

        getNodeFigure().getUpdateManager().performValidation();
        getGraph().getLightweightSystem().getUpdateManager().performUpdate();
    }

    @Override
    public void open(boolean animate) {
        // Returns early if already open, so super.open and the parent refresh are not repeated.
        if (!closed) {
            return;
        }
        closed = false;
        super.open(animate);
        // Port columns become visible on open only if port names are being displayed.
        if (inputPortFigure != null)
            inputPortFigure.setVisible(displayingPortNames);
        if (outputPortFigure != null)
            outputPortFigure.setVisible(displayingPortNames);
        // A nested node refreshes from its parent, whose refreshConnections recurses down through
        // this node as well.
        if (coupledNodeParent != null) {
            coupledNodeParent.refreshConnections();
        } else {
            refreshConnections();
        }
    }

    @Override
    public void close(boolean animate) {
        // Unlike open, close has no early return, so calling it twice repeats the collapse and the
        // refresh.
        closed = true;

        if (inputPortFigure != null)
            inputPortFigure.setVisible(false);
        if (outputPortFigure != null)
            outputPortFigure.setVisible(false);
        super.close(animate);
        if (coupledNodeParent != null) {
            coupledNodeParent.refreshConnections();
        } else {
            refreshConnections();
        }
    }

    @Override
    public void setLocation(double x, double y) {
        // After a move, bounds and connections are recomputed so the port columns and couplings
        // follow the node.
        super.setLocation(x, y);

        refreshLocation();
        refreshConnections();
    }

    /**
     * Changes only the flag: figures, port columns and connections are not updated until the next
     * refresh.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }
    public boolean isClosed() {
        return closed;
    }

    protected void setCoupledModel(CoupledModel coupledModel) {
        this.coupledModel = coupledModel;
    }

    public CoupledModel getCoupledModel() {
        return this.coupledModel;
    }

    /**
     * Builds the figure tree. The container figure holds the child area scroll pane and the
     * header; the scroll pane's viewport holds the scaled layer, which holds the Zest layer. The
     * superclass keeps these pieces in private fields, so each one is stored there by reflection
     * and inherited methods work on these figures. On any exception, the stack trace is printed
     * and the superclass builds its default figure instead.
     */
    @Override
    protected void initFigure() {
        try {
            GraphContainer node = this;
            // The child area layers paint with zero alpha so the container stays see-through.
            IFigure containerFigure = new ContainerFigure () {
                @Override
                protected void paintFigure(Graphics graphics) {

                    Rectangle bounds = getBounds();
                    Rectangle exLb = exLabel.getBounds().getCopy();
                    Rectangle exE = exExpander.getBounds().getCopy();

                    // Center the expander and label together in the header.
                    int exLw = exE.width + 5 + exLb.width;
                    int exEx = bounds.getCenter().x - exLw / 2;
                    int exLx = exEx + exE.width + 5;

                    if (exLb.x != exLx) {
                        exLb.x = exLx;
                        exLabel.setLocation(exLb.getLocation());
                    }

                    if (exE.x != exEx) {
                        exE.x = exEx;
                        exExpander.setLocation(exE.getLocation());
                    }

                    // The container background is painted at alpha 100 of 255, so it is partly
                    // transparent.
                    graphics.setAlpha(100);

                    super.paintFigure(graphics);
                }

                @Override
                protected void paintBorder(Graphics graphics) {
                    super.paintBorder(graphics);
                }

                @Override
                public void setSize(int w, int h) {
                    super.setSize(w, h);
                }
            };
            containerFigure.setOpaque(true);
            containerFigure.addLayoutListener(LayoutAnimator.getDefault());
            containerFigure.setLayoutManager(new FreeformLayout());
            // The header is created here and written into the superclass's expandGraphLabel field.
            expandGraphLabel = new ExpandGraphLabel(this, node.getText(), node.getImage(), false);
            Field field = GraphContainer.class.getDeclaredField("expandGraphLabel");
            field.setAccessible(true);
            field.set(this, expandGraphLabel);
            expandGraphLabel.setText(getText());
            expandGraphLabel.setImage(getImage());

            // The header's inner label and expander are read out so paintFigure can reposition
            // them.
            field = ExpandGraphLabel.class.getDeclaredField("label");
            field.setAccessible(true);
            exLabel = (Label) field.get(expandGraphLabel);
            field = ExpandGraphLabel.class.getDeclaredField("expander");
            field.setAccessible(true);
            exExpander = (Clickable) field.get(expandGraphLabel);

            // Compute the label and expanded sizes, then build the child area.
            updateComputeContainerSize();
            // The child area sizes below depend on labelHeight, which updateComputeContainerSize
            // has just set from the header.
            scrollPane = new ScrollPane() {
                @Override
                protected void paintFigure(Graphics graphics) {
                    graphics.setAlpha(0);
                    super.paintFigure(graphics);
                }
            };
            field = GraphContainer.class.getDeclaredField("scrollPane");
            field.setAccessible(true);
            field.set(this, scrollPane);

            scrollPane.addLayoutListener(LayoutAnimator.getDefault());

            viewport = new FreeformViewport() {
                @Override
                protected void paintFigure(Graphics graphics) {
                    graphics.setAlpha(0);
                    super.paintFigure(graphics);
                }
            };
            scrollPane.setViewport(viewport);
            viewport.addLayoutListener(LayoutAnimator.getDefault());

            scrollPane.setScrollBarVisibility(ScrollPane.AUTOMATIC);
            scalledLayer = new AspectRatioFreeformLayer("debug label") {
                @Override
                protected void paintFigure(Graphics graphics) {
                    graphics.setAlpha(0);
                    super.paintFigure(graphics);
                }
            };

            field = GraphContainer.class.getDeclaredField("scalledLayer");
            field.setAccessible(true);
            field.set(this, scalledLayer);
            scalledLayer.addLayoutListener(LayoutAnimator.getDefault());

            // zestLayer is assigned directly, without reflection, unlike the other superclass
            // pieces.
            zestLayer = new ZestRootLayer() {
                @Override
                protected void paintFigure(Graphics graphics) {
                    graphics.setAlpha(0);
                    super.paintFigure(graphics);
                }
            };
            zestLayer.addLayoutListener(LayoutAnimator.getDefault());
            scalledLayer.add(zestLayer);

            zestLayer.setLayoutManager(new FreeformLayout());
            // The superclass's private computeChildArea supplies the initial child area size. The
            // pane is placed to overlap the header by 2 pixels.
            Method method = GraphContainer.class.getDeclaredMethod("computeChildArea");
            method.setAccessible(true);
            Dimension computeChildArea = (Dimension) method.invoke(this);
            scrollPane.setSize(computeChildArea);
            scrollPane.setLocation(new Point(0, labelHeight - 2));
            scrollPane.setForegroundColor(ColorConstants.gray);
            expandGraphLabel.setBackgroundColor(getBackgroundColor());
            expandGraphLabel.setForegroundColor(getForegroundColor());
            expandGraphLabel.setLocation(new Point(0,0));
            containerFigure.add(scrollPane);
            containerFigure.add(expandGraphLabel);

            // Initial placement: the label starts at the container's centre, with the expander 5
            // pixels to its left. paintFigure recentres the pair later.
            Rectangle bounds = containerFigure.getBounds();
            Rectangle exLb = exLabel.getBounds().getCopy();
            if (exLb.x != bounds.getCenter().x) {
                exLb.x = bounds.getCenter().x;
                exLabel.setLocation(exLb.getLocation());
            }
            Rectangle exE = exExpander.getBounds().getCopy();
            if (exE.x != (bounds.getCenter().x - exE.width - 5)) {
                exE.x = bounds.getCenter().x - exE.width - 5;
                exExpander.setLocation(exE.getLocation());
            }


            scrollPane.getViewport().setContents(scalledLayer);
            scrollPane.setBorder(new LineBorder());
            // nodeFigure must be assigned before refreshLocation, which returns early unless
            // nodeFigure exists and has a parent.
            nodeFigure = containerFigure;
            refreshLocation();
        } catch (Exception e) {
            e.printStackTrace();
            super.initFigure();
        }
    }

    /**
     * Sets the header and expanded sizes. The header is at least 250 wide, and a preferred height
     * under 30 is raised to 50. The child area is fixed at 250. Example: a 20x18 header becomes
     * 250x50, so expandedHeight is 50 + 250 - 2 = 298. The width also never drops below the node's
     * current width.
     */
    protected void updateComputeContainerSize() {
        try {
            labelHeight = expandGraphLabel.getPreferredSize().height;
            labelWidth = expandGraphLabel.getPreferredSize().width;

            if (labelWidth < 250) {
                labelWidth = 250;
                expandGraphLabel.setPreferredSize(labelWidth, labelHeight);
            }

            if (labelHeight < 30) {
                labelHeight = 50;
            }

            labelWidth = Math.max(labelWidth, size.width);
            Field field = GraphContainer.class.getDeclaredField("childAreaHeight");
            field.setAccessible(true);
            childAreaHeight = 250;
            expandedHeight = labelHeight + childAreaHeight - 2;

        } catch (Exception e) {
            // If the reflected field can't be found, the sizes are left as they are.
        }
    }

    public int getLevel() {
        return level;
    }

    public void setNodeResizer(GraphNodeResizer nodeResizer) {
        this.nodeResizer = nodeResizer;
    }

    public GraphNodeResizer getNodeResizer() {
        return nodeResizer;
    }

    public AspectRatioFreeformLayer getScalledLayer() {
        return scalledLayer;
    }

    @Override
    public boolean isDisplayingPortNames() {
        return displayingPortNames;
    }

    @Override
    public void setDisplayingPortNames(boolean displayingPortNames) {
        // Only an actual change triggers the propagation to child nodes. Setting the same value
        // just refreshes.
        if (!this.displayingPortNames && displayingPortNames) {
            displayPorts();

        } else if (this.displayingPortNames && !displayingPortNames) {
            hidePorts();
        }
        // The flag is set after displayPorts, which checks only isClosed before showing the
        // columns.
        this.displayingPortNames = displayingPortNames;

        // Reconciles the connections with the closed and hiding states, for example hiding the
        // port connections that displayPorts showed while this node is closed.
        refreshConnections();
        refreshLocation();
    }

    /**
     * Turns port names off in each child node, swaps to the plain coupling connections and hides
     * this node's port columns.
     */
    private void hidePorts() {
        for (ModelGraphNode node : modelNodeMap.values()) {
            if (node == this) {
                continue;
            }
            node.setDisplayingPortNames(false);
        }

        for (ModelConnection mc : modelConnections) {
            mc.setVisible(true);
        }

        for (ModelPortConnection pc : modelPortConnections) {
            pc.setVisible(false);
        }

        inputPortFigure.setVisible(false);
        outputPortFigure.setVisible(false);
    }

    /**
     * Turns port names on in each child node and swaps to the port connections. The port columns
     * are shown only if the node is open.
     */
    private void displayPorts() {
        for (ModelGraphNode node : modelNodeMap.values()) {
            if (node == this) {
                continue;
            }
            node.setDisplayingPortNames(true);
        }

        for (ModelConnection mc : modelConnections) {
            mc.setVisible(false);
        }

        for (ModelPortConnection pc : modelPortConnections) {
            pc.setVisible(true);
        }

        if (!isClosed()) {
            inputPortFigure.setVisible(true);
            outputPortFigure.setVisible(true);
        }

    }

    @Override
    public AtomicModel getAtomicModel() {
        return coupledModel;
    }

    @Override
    public void highlight() {
        super.highlight();
        // Connection visibility is reconciled again after the highlight state changes.
        refreshConnections();
    }

    @Override
    public void unhighlight() {
        super.unhighlight();
        refreshConnections();
    }

    /**
     * Shows the hidden, plain or port connection set depending on closed, hidingConnections and
     * displayingPortNames. It then recurses into every child node, so the whole subtree is
     * reconciled. Visibility is changed only when it differs, which avoids redundant updates.
     */
    protected void refreshConnections() {
        // Field initializers run only after the GraphContainer constructor returns. If this runs
        // from an override during that constructor, the lists are still null.
        if (modelConnections == null || modelPortConnections == null) {
            return;
        }

        if (closed || hidingConnections) {
            for (ModelConnection mc : modelConnections) {
                if (mc.isVisible()) {
                    mc.setVisible(false);
                }
            }

            for (ModelPortConnection pc : modelPortConnections) {
                if (pc.isVisible()) {
                    pc.setVisible(false);
                }
            }
        } else if (!displayingPortNames) {
            for (ModelConnection mc : modelConnections) {
                if (!mc.isVisible()) {
                    mc.setVisible(true);
                }
            }

            for (ModelPortConnection pc : modelPortConnections) {
                if (pc.isVisible()) {
                    pc.setVisible(false);
                }
            }
        } else {
            for (ModelConnection mc : modelConnections) {
                if (mc.isVisible()) {
                    mc.setVisible(false);
                }
            }

            for (ModelPortConnection pc : modelPortConnections) {
                if (!pc.isVisible()) {
                    pc.setVisible(true);
                }
            }
        }

        // Child nodes are refreshed after this node's own connections, depth-first down the model
        // tree.
        for (ModelGraphNode node : modelNodeMap.values()) {
            if (node == this) {
                continue;
            }
            if (node instanceof CoupledModelGraphNode) {
                ((CoupledModelGraphNode) node).refreshConnections();
            } else if (node instanceof AtomicModelGraphNode) {
                ((AtomicModelGraphNode) node).refreshConnections();
            }
        }
        getGraph().getLightweightSystem().getUpdateManager().performValidation();
        getGraph().getLightweightSystem().getUpdateManager().performUpdate();
    }

    public void setPortLabelMap(HashMap<Port<?>, GraphLabel> portLabelMap) {
        this.portLabelMap = portLabelMap;
    }

    @Override
    public HashMap<Port<?>, GraphLabel> getPortLabelMap() {
        return portLabelMap;
    }

    @Override
    public void applyLayout() {
        applyLayout(true);
    }

    /**
     * Runs the layout algorithm over the child nodes, inside this node's size converted to
     * unscaled coordinates. Example: a 300x298 node at scale 0.5 gives a 600x596 area, and the
     * layout uses a height of 596 - 50 = 546.
     */
    public void applyLayout(boolean animate) {
        // With no child nodes there is nothing to lay out.
        if (getNodes().size() == 0) {
            return;
        }

        int layoutStyle = 0;
        if (checkStyle(16)) {
            layoutStyle = 1;
        }

        // The algorithm is read from the superclass's private field; if none is set, the default
        // spring layout is installed.
        LayoutAlgorithm layoutAlgorithm = ReflectUtil.get(this, "layoutAlgorithm", LayoutAlgorithm.class);
        if (layoutAlgorithm == null) {
            layoutAlgorithm = new SpringLayoutAlgorithm(LayoutStyles.NONE);
            ReflectUtil.set(this, "layoutAlgorithm", layoutAlgorithm);
        }

        layoutAlgorithm.setStyle(layoutAlgorithm.getStyle() | layoutStyle);
        Dimension d = new Dimension();

        d.width = (int) (getSize().width / scalledLayer.getWidthScale());
        d.height = (int) (getSize().height / scalledLayer.getHeightScale());


        // A zero or negative width or height skips the layout.
        if (d.isEmpty()) {
            return;
        }

        // The graph's non-public helpers convert the child nodes and their connections into layout
        // entities.
        LayoutRelationship connectionsToLayout[] = ReflectUtil.invoke(getGraph(), "getConnectionsToLayout", new Object[]{getNodes()}, new Class[]{List.class}, LayoutRelationship[].class);
        LayoutEntity nodesToLayout[] = ReflectUtil.invoke(getGraph(), "getNodesToLayout", new Object[]{getNodes()}, new Class[]{List.class}, LayoutEntity[].class);
        try {
            // With animation, node moves are recorded and then played over 100 milliseconds.
            if (animate) {
                Animation.markBegin();
            }
            layoutAlgorithm.applyLayout(nodesToLayout, connectionsToLayout, 0, 0, d.width, d.height - 50, false, false);
            if (animate) {
                Animation.run(100);
            }
        } catch (InvalidLayoutConfiguration e) {
            e.printStackTrace();
        }
    }

    /**
     * @param hidingConnections whether to hide the coupling connections of this node and, recursively, of its child nodes
     */
    @Override
    public void setHidingConnections(boolean hidingConnections) {
        // Hiding always wins. Unhiding shows the set matching displayingPortNames, without
        // checking whether the node is closed. The flag is then passed to each child node.
        if (hidingConnections) {
            for (ModelConnection c : modelConnections) {
                c.setVisible(false);
            }

            for (ModelPortConnection pc : modelPortConnections) {
                pc.setVisible(false);
            }
        } else if (!hidingConnections) {
            for (ModelConnection c : modelConnections) {
                c.setVisible(!displayingPortNames);
            }

            for (ModelPortConnection pc : modelPortConnections) {
                pc.setVisible(displayingPortNames);
            }
        }
        this.hidingConnections = hidingConnections;
        for (ModelGraphNode node : modelNodeMap.values()) {
            if (node == this) {
                continue;
            }
            node.setHidingConnections(hidingConnections);
        }
    }
}
