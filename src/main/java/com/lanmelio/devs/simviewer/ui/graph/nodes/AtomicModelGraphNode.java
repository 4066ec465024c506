/*
 * Draws a simulation atomic model as a Zest graph node whose figure uses a border layout, with
 * input port labels on the left, the model text in the centre and output port labels on the right.
 * The constructor builds the port labels and sizes the node around them. It then sets the tooltip
 * and registers the node figure and each port label in the graph's figure-to-simulation-object
 * map, and dispose removes those entries again. updateTooltip recolours the node and rewrites its
 * text and tooltip from the simulator and model state as they are at the moment of the call.
 * setDisplayingPortNames shows or hides the port columns; while they show, refreshLocation places
 * the columns beside the node and highlight changes re-add the connections so they are painted
 * last.
 */
package com.lanmelio.devs.simviewer.ui.graph.nodes;

import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.core.util.WriteAnimation;
import com.lanmelio.devs.extensions.PhaseBased;
import com.lanmelio.devs.extensions.ProvidesTooltip;
import com.lanmelio.devs.extensions.StateVariableBased;
import com.lanmelio.devs.simviewer.ui.Log;
import com.lanmelio.devs.simviewer.ui.graph.SimViewerGraph;
import com.lanmelio.devs.simviewer.ui.graph.util.GraphNodeResizer;
import com.lanmelio.devs.simviewer.ui.graph.util.InputToOuputPortsSettingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.BorderLayout;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.core.widgets.IContainer;
import org.eclipse.zest.core.widgets.internal.GraphLabel;

public class AtomicModelGraphNode extends GraphNode implements ModelGraphNode {

    private AtomicModel atomicModel;
    private GraphNodeResizer nodeResizer;
    private boolean displayingPortNames;
    private RoundedRectangle inputPortFigure;
    private RoundedRectangle outputPortFigure;
    /**
     * Maps each input and output port to the label created for it in addPortLabels; dispose walks
     * its values to unregister the labels from the graph map.
     */
    private HashMap<Port<?>, GraphLabel> portLabelMap = new HashMap<Port<?>, GraphLabel>();
    private boolean hidingConnections;
    private Label textLabel;
    private Menu popupMenu;

    public AtomicModelGraphNode(final AtomicModel atomicModel, final IContainer graphModel, final int style) {
        // Delegates with no text; the four-argument constructor in turn passes no image.
        this(atomicModel, graphModel, style, null);
    }

    public AtomicModelGraphNode(final AtomicModel atomicModel, final IContainer graphModel, final int style, final String text) {
        this(atomicModel, graphModel, style, text, null);
    }

    @SuppressWarnings("rawtypes")
    public AtomicModelGraphNode(final AtomicModel atomicModel, final IContainer graphModel, final int style, final String text, final Image image) {
        // The model is handed to the superclass as the node's data object.
        super(graphModel, style, text, image, atomicModel);
        // The model must be stored before createPopupMenu runs, because that method reads the
        // model name.
        setAtomicModel(atomicModel);

        nodeResizer = new GraphNodeResizer(this);

        popupMenu = createPopupMenu();

        // A border layout lets addPortLabels place its three children at LEFT, CENTER and RIGHT.
        getNodeFigure().setLayoutManager(new BorderLayout());

        ((GraphLabel) getNodeFigure()).setLabelAlignment(SWT.CENTER);
        
        
        this.getNodeFigure().addMouseListener(new MouseListener() {
			
			@Override
			public void mousePressed(MouseEvent me) {				
			}
			
			@Override
			public void mouseReleased(MouseEvent me) {				
			}
			
			@Override
			public void mouseDoubleClicked(MouseEvent me) {				
 
					// Only models of type WriteAnimation.GenericInputOutput react to a double
					// click, by opening the port settings dialog; for other models the double
					// click does nothing here.
					if(atomicModel instanceof WriteAnimation.GenericInputOutput){
						new InputToOuputPortsSettingDialog(new Shell(),SWT.NONE,atomicModel);  
						String modelName = atomicModel.getName();
						Log.debug(modelName+" : = mouse Double Clicked = ");				
					}
			}
		});

        // This must run before the sizing below, because it creates inputPortFigure and
        // outputPortFigure.
        addPortLabels(atomicModel);

        // Size the node so the port figures fit
        int prefH = Math.max(inputPortFigure.getPreferredSize().height, outputPortFigure.getPreferredSize().height);
        // Example: with an input column of 60x40, an output column of 50x70 and a node of 80x30,
        // prefH is 70 and prefW is 60*2+80=200; the next lines give a height of max(30,70)*1.5=105
        // and a width of max(80,200)=200.
        int prefW = Math.max(inputPortFigure.getPreferredSize().width, outputPortFigure.getPreferredSize().width) * 2 + getNodeFigure().getSize().width;

        prefH = (int) (Math.max(getNodeFigure().getSize().height, prefH) * 1.5);
        prefW = Math.max(getNodeFigure().getSize().width, prefW);
        setSize(prefW, prefH);

        // A Label tooltip is installed first because updateTooltip casts getTooltip() to Label.
        setTooltip(new Label(atomicModel.getName()));
        updateTooltip();

        ((SimViewerGraph) getGraphModel()).getFigureSimObjMap().put(getNodeFigure(), atomicModel);
    }

    @Override
    public void dispose() {
        ((SimViewerGraph) getGraphModel()).getFigureSimObjMap().remove(getNodeFigure());
        // Port labels were also registered by addPortLabels, so they are removed along with the
        // node figure.
        for (IFigure portLabel : portLabelMap.values()) {
            ((SimViewerGraph) getGraphModel()).getFigureSimObjMap().remove(portLabel);
        }
        popupMenu.dispose();
        super.dispose();
    }

    protected Menu createPopupMenu() {
        // The popup menu holds a single push item whose text is the model name.
        Menu menu = new Menu(getGraphModel().getShell(), SWT.POP_UP);
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(atomicModel.getName());
        return menu;
    }

    public void updateTooltip() {
        Simulator simulator = atomicModel.getSimulator();
        // Double.compare returns 0 only when the next event time is exactly positive infinity,
        // meaning no event is scheduled; such nodes turn light gray, and all others turn light
        // blue.
        if (Double.compare(Double.POSITIVE_INFINITY, simulator.getNextEventTime()) == 0) {
            setBackgroundColor(ColorConstants.lightGray);
        } else {
            setBackgroundColor(getGraphModel().LIGHT_BLUE);
        }
		if (atomicModel instanceof PhaseBased) {
			// Phase-based models show their current phase in parentheses on a second line of the
			// node text.
			setText(atomicModel.getName() + "\n(" + ((PhaseBased)atomicModel).getPhase()+ ")");
		}
        
        // A model-supplied tooltip takes precedence; if the model implements none of the three
        // interfaces, the tooltip keeps whatever text it already had, initially the model name.
        if (atomicModel instanceof ProvidesTooltip) {
            ((Label) getTooltip()).setText(((ProvidesTooltip) atomicModel).getTooltip());
        } else if (atomicModel instanceof PhaseBased || atomicModel instanceof StateVariableBased) {
            // TL and TN are the simulator's last and next event times.
            String txt = atomicModel.getName() + "\nTL: " + atomicModel.getSimulator().getLastEventTime() + "\nTN: " + atomicModel.getSimulator().getNextEventTime();
            if (atomicModel instanceof PhaseBased) {
                txt += "\nPhase: " + ((PhaseBased) atomicModel).getPhase();
            }

            if (atomicModel instanceof StateVariableBased) {
                String[] names = ((StateVariableBased) atomicModel).getStateVariableNames();
                Object[] values = ((StateVariableBased) atomicModel).getStateVariableValues();
                // Each state variable name is paired with the value at the same index, so the
                // values array must be at least as long as the names array.
                for (int i = 0; i < names.length; i++) {
                    if (values[i] == null) {
                        txt += "\n" + names[i] + ": " + "null";
                    } else {
                        String str = values[i].toString();
                        // Values longer than 75 characters keep their first and last 35
                        // characters, for example a 100-character value becomes 35 + 5 + 35 = 75
                        // characters.
                        if (str.length() > 75) {
                            str = str.substring(0, 35) + "[...]" + str.substring(str.length() - 35);
                        }
                        txt += "\n" + names[i] + ": " + str;

                    }
                }
            }
            ((Label) getTooltip()).setText(txt);
        }
    }

    protected void addPortLabels(final AtomicModel atomicModel) {
        Font labelFont = getFont();
        Color labelFGColor = getForegroundColor();

        inputPortFigure = new RoundedRectangle();
        // A FlowLayout built with false stacks its children vertically, and the centre major
        // alignment centres the column vertically; input labels align to the left edge, while
        // output labels below align to the right.
        FlowLayout layoutManager = new FlowLayout(false);
        layoutManager.setMajorAlignment(FlowLayout.ALIGN_CENTER);
        layoutManager.setMinorAlignment(FlowLayout.ALIGN_LEFTTOP);
        // Observing visibility makes the layout skip hidden children; both port columns start
        // hidden until displayPorts shows them.
        layoutManager.setObserveVisibility(true);
        layoutManager.setMinorSpacing(5);
        inputPortFigure.setLayoutManager(layoutManager);
        inputPortFigure.setFill(false);
        inputPortFigure.setOutline(false);
        inputPortFigure.setVisible(false);
        inputPortFigure.setOpaque(false);
        getNodeFigure().add(inputPortFigure, BorderLayout.LEFT);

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
        getNodeFigure().add(outputPortFigure, BorderLayout.RIGHT);
        
        // The centre label copies the node's current text and icon; updateFigureForModel keeps
        // moving later text here so it is not drawn twice.
        textLabel = new Label(((GraphLabel)getNodeFigure()).getText(),((GraphLabel)getNodeFigure()).getIcon());
        textLabel.setVisible(true);
        textLabel.setOpaque(false);
        getNodeFigure().add(textLabel, BorderLayout.CENTER);
        

        labelFGColor = ColorConstants.buttonDarkest;
        Color labelBGColor = ColorConstants.buttonLightest;
        // Sorting by name fixes the top-to-bottom order of the labels.
        ArrayList<Port<?>> portList = atomicModel.getInputPorts();
        Collections.sort(portList, new Comparator<Port<?>>() {
            @Override
            public int compare(final Port<?> o1, final Port<?> o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        // Add input port labels
        int height = 5;
        for (Port<?> port : portList) {
            GraphLabel portLabel = new GraphLabel(port.getName(), null, false);
            portLabel.setToolTip(new Label(port.toString()));
            portLabel.setText(port.getName());
            portLabel.setForegroundColor(labelFGColor);
            portLabel.setBackgroundColor(labelBGColor);
            portLabel.setFont(labelFont);
            inputPortFigure.add(portLabel);
            portLabelMap.put(port, portLabel);

            height += portLabel.getSize().height + 5;
            if (inputPortFigure.getSize().width < portLabel.getSize().width) {
                // Only the width matters here, growing the column to its widest label; the height
                // is set separately through the preferred size after the loop.
                inputPortFigure.setSize(portLabel.getSize().width, 0);
            }
            ((SimViewerGraph) getGraphModel()).getFigureSimObjMap().put(portLabel, port);
        }
        inputPortFigure.setPreferredSize(inputPortFigure.getSize().width, height);

        // Add output port labels
        portList = atomicModel.getOutputPorts();
        Collections.sort(portList, new Comparator<Port<?>>() {
            @Override
            public int compare(final Port<?> o1, final Port<?> o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        height = 5;

        for (Port<?> port : portList) {
            GraphLabel portLabel = new GraphLabel(port.getName(), null, false);
            portLabel.setText(port.getName());
            portLabel.setToolTip(new Label(port.toString()));
            portLabel.setForegroundColor(labelFGColor);
            portLabel.setBackgroundColor(labelBGColor);
            portLabel.setFont(labelFont);
            outputPortFigure.add(portLabel);
            portLabelMap.put(port, portLabel);

            height += portLabel.getSize().height + 5;
            if (outputPortFigure.getSize().width < portLabel.getSize().width) {
                outputPortFigure.setSize(portLabel.getSize().width, 0);
            }
            ((SimViewerGraph) getGraphModel()).getFigureSimObjMap().put(portLabel, port);
        }
        // The preferred width is 10 less than the widest label, which pairs with the +10 shift
        // that refreshLocation applies to the output column's x position.
        outputPortFigure.setPreferredSize(outputPortFigure.getSize().width - 10, height);
    }

    protected void setAtomicModel(final AtomicModel atomicModel) {
        this.atomicModel = atomicModel;
    }

    @Override
    public AtomicModel getAtomicModel() {
        return atomicModel;
    }

    public void setNodeResizer(final GraphNodeResizer nodeResizer) {
        this.nodeResizer = nodeResizer;
    }

    public GraphNodeResizer getNodeResizer() {
        return nodeResizer;
    }

    @Override
    public void setDisplayingPortNames(final boolean displayingPortNames) {
        // Only a real change of state acts, so setting the same value again shows or hides
        // nothing.
        if (!this.displayingPortNames && displayingPortNames) {
            hidingConnections = false;
            displayPorts();
        } else if (this.displayingPortNames && !displayingPortNames) {
            hidingConnections = false;
            hidePorts();
        }
        this.displayingPortNames = displayingPortNames;
    }

    private void hidePorts() {
        inputPortFigure.setVisible(false);
        outputPortFigure.setVisible(false);
    }

    private void displayPorts() {
    	Dimension myBounds = getNodeFigure().getSize();
        // The node grows only in height, to the taller of the two port columns, and keeps its
        // width.
        if (myBounds.height < Math.max(inputPortFigure.getPreferredSize().height, outputPortFigure.getPreferredSize().height)) {
            setSize(myBounds.width, Math.max(inputPortFigure.getPreferredSize().height, outputPortFigure.getPreferredSize().height));
        }

        inputPortFigure.setVisible(true);
        outputPortFigure.setVisible(true);

        // Invalidating before repainting makes the border layout recompute with the now visible
        // columns.
        getNodeFigure().invalidate();
        getNodeFigure().repaint();

    }

    @Override
    public boolean isDisplayingPortNames() {
        return displayingPortNames;
    }

    @Override
    public void highlight() {
        super.highlight();
        // Re-adding connections after the highlight state changes keeps them drawn over the nodes.
        refreshConnections();
    }

    @Override
    public void unhighlight() {
        super.unhighlight();
        refreshConnections();
    }

    @Override
    protected void refreshLocation() {
        super.refreshLocation();
        // Port columns are positioned only while port names are displayed.
        if (displayingPortNames) {
            Dimension size = getSize();
            if (inputPortFigure != null) {
                Dimension d = inputPortFigure.getPreferredSize();
                inputPortFigure.setLocation(getLocation());
                int width = inputPortFigure.getSize().width;
                // If a column is taller than the node, the node grows first, and the column then
                // takes the node's new height.
                if (d.height > size.height) {
                    setSize(size.width, d.height);
                    size = getSize();
                }
                inputPortFigure.setSize(width, size.height);
            }

            if (outputPortFigure != null) {
                Dimension d = outputPortFigure.getPreferredSize();
                outputPortFigure.setLocation(getLocation());
                int width = outputPortFigure.getSize().width;
                if (d.height > size.height) {
                    setSize(size.width, d.height);
                    size = getSize();
                }
                outputPortFigure.setSize(width, size.height);

                Point outLoc = new Point(getLocation());
                // Example: with the node at (100,50), a width of 200 and an output column 60 wide,
                // the column lands at x = 100 + 200 - 60 + 10 = 250.
                outLoc.translate(size.width - width + 10, 0);
                outputPortFigure.setLocation(outLoc);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void refreshConnections() {
        if (displayingPortNames) {
            // The parent's children are copied, because removing and re-adding figures while
            // iterating the live list would change it underneath the loop.
            List<Object> children = new ArrayList<Object>(getNodeFigure().getParent().getChildren());
            for (Object figure : children) {
                if (!(figure instanceof Connection)) {
                    continue;
                }
                Connection c = (Connection) figure;
                IFigure parent = c.getParent();
                // Removing and re-adding a connection moves it to the end of its parent's child
                // list, so draw2d paints it after, and therefore over, the node figures.
                parent.remove(c);
                parent.add(c);
            }
        }
    }

    public void setPortLabelMap(final HashMap<Port<?>, GraphLabel> portLabelMap) {
        // After replacing the map, dispose unregisters only the labels held in the new map.
        this.portLabelMap = portLabelMap;
    }

    @Override
    public HashMap<Port<?>, GraphLabel> getPortLabelMap() {
        return portLabelMap;
    }

    @Override
    public void setHidingConnections(final boolean hidingConnections) {
        this.hidingConnections = hidingConnections;
    }

    @Override
    protected void updateFigureForModel(final IFigure currentFigure) {
        super.updateFigureForModel(currentFigure);
        
        // textLabel is null until addPortLabels has run, so calls made before that point leave the
        // figure's own text and icon in place.
        if(textLabel == null)
        	return;
                
        GraphLabel figure = (GraphLabel) currentFigure;
        textLabel.setText(figure.getText());
    	textLabel.setIcon(figure.getIcon());
        // The GraphLabel's own text and icon are cleared so that only the centred textLabel shows
        // them.
        figure.setText("");
        figure.setIcon(null);
    }


}
