/*
 * Listens to simulation events and mirrors them in the SimViewer graph and its statistics labels.
 * Transition events increase the graph's counters, message events are gathered into the graph's
 * shared messagesToAnimate list under its lock, and structure changes only set needsRefresh.
 * Widget work is posted with asyncExec to the UI thread. A step start resets node highlights and
 * frees message labels. A step finish updates labels and tooltips, plays the collected messages
 * and rebuilds the graph if the structure changed.
 */
package com.lanmelio.devs.simviewer.ui.graph;

import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.events.SimulationEvent;
import com.lanmelio.devs.events.SimulationEventListener;
import com.lanmelio.devs.events.SimulationEventType;
import com.lanmelio.devs.simviewer.ui.Log;
import com.lanmelio.devs.simviewer.ui.graph.nodes.AtomicModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.nodes.ModelGraphNode;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.zest.core.widgets.GraphNode;

class GraphEventHandler extends SimulationEventListener {
	private final SimViewerGraph simViewerGraph;
	private static final long serialVersionUID = 1L;
	/**
	 * Set by structure events and cleared by the UI runnable at step finish, so several structure
	 * changes within one step lead to a single refreshGraph call.
	 */
	public boolean needsRefresh;

	public GraphEventHandler(SimViewerGraph simViewerGraph) {
		this.simViewerGraph = simViewerGraph;
		// Every type registered here has its own case in the switch in eventOccurred.
		addEventType(SimulationEventType.SIMULATION_STEP_STARTED);
		addEventType(SimulationEventType.SIMULATION_STEP_FINISHED);
		addEventType(SimulationEventType.MESSAGE_RECEIVED);
		addEventType(SimulationEventType.MESSAGE_SENT);
		addEventType(SimulationEventType.TRANSITION_CONFLUENT);
		addEventType(SimulationEventType.TRANSITION_EXTERNAL);
		addEventType(SimulationEventType.TRANSITION_INTERNAL);
		addEventType(SimulationEventType.SIMULATION_STARTED);
		
		addEventType(SimulationEventType.STRUCTURE_COUPLING_ADDED);
		addEventType(SimulationEventType.STRUCTURE_COUPLING_REMOVED);
		addEventType(SimulationEventType.STRUCTURE_MODEL_ADDED);
		addEventType(SimulationEventType.STRUCTURE_MODEL_REMOVED);
	}

	@Override
	public void eventOccurred(SimulationEvent event) {
		switch (event.getEventType()) {
		case SIMULATION_STEP_STARTED:
			// Read now: the runnable runs once the UI thread gets to it, after the step.
			final double lastEventTime = simViewerGraph.simulation.getLastEventTime();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					simViewerGraph.viewer
							.setLastEventValue(lastEventTime);
					
					if (simViewerGraph.messageNodes != null) {
						for (GraphNode messageNode : simViewerGraph.messageNodes) { // Free all message
																	// labels
							messageNode.dispose();
						}
					}

					// Highlight nodes with an imminent event, reset the others
					if (simViewerGraph.animating) {
						for (ModelGraphNode n : simViewerGraph.modelNodeMap
								.values()) {
							if (n instanceof AtomicModelGraphNode) {
								AtomicModelGraphNode atomicModelGraphNode = ((AtomicModelGraphNode) n);
								Simulator simulator = n.getAtomicModel()
										.getSimulator();
			
								// Double.compare needs exact equality: a next event at 5.0 with
								// current time 5.0 turns green, while 5.0001 stays gray. Nodes
								// that are not atomic are left untouched.
								if (Double.compare(simulator.getNextEventTime(),
										simulator.getSimulation()
												.getCurrentSimulationTime()) == 0) {
									atomicModelGraphNode
											.setBorderColor(ColorConstants.green);
									atomicModelGraphNode.setBorderWidth(2);
								} else {
									atomicModelGraphNode
											.setBorderColor(ColorConstants.lightGray);
									atomicModelGraphNode.setBorderWidth(1);
								}
							}
						}
					}
				}
			});
			
			// The list is cleared at once on the thread that fired the event, before the queued
			// runnable runs, so it gathers only the messages of the step now starting.
			synchronized (simViewerGraph.messagesToAnimate) {
				simViewerGraph.messagesToAnimate.clear();
			}

			break;
		case SIMULATION_STEP_FINISHED:
			Display display = simViewerGraph.getDisplay();
			
			display.asyncExec(new Runnable() {
						public void run() {
							// These values are read when the runnable runs on the UI thread, not
							// when the step finished, so they may already reflect later progress.
							simViewerGraph.viewer.setSimulationTimeValue(simViewerGraph.simulation.getCurrentSimulationTime());
							simViewerGraph.viewer.setNextEventValue(simViewerGraph.simulation.getNextEventTime());
							simViewerGraph.viewer.getLblIterationsValue().setText(Long.toString(simViewerGraph.simulation.getCurrentIterationCount()));

							simViewerGraph.viewer.getLblInternalvalue().setText(Integer.toString(simViewerGraph.internalCount));
							simViewerGraph.viewer.getLblExternalValue().setText(Integer.toString(simViewerGraph.externalCount));
							simViewerGraph.viewer.getLblConfluentvalue().setText(Integer.toString(simViewerGraph.confluentCount));
							// The total is the sum of the three counters: 3 internal, 2 external
							// and 1 confluent transitions show 6.
							simViewerGraph.viewer.getLblTransitionsValue().setText(Integer.toString(simViewerGraph.internalCount + simViewerGraph.externalCount + simViewerGraph.confluentCount));
							// Setting the same input again makes the property viewer re-read the
							// model's values after the step.
							simViewerGraph.viewer.getModelPropViewer().setInput(simViewerGraph.viewer.getModelPropViewer().getInput());
							
							for (ModelGraphNode n : simViewerGraph.modelNodeMap.values()) {
								if (n instanceof AtomicModelGraphNode) {
									((AtomicModelGraphNode)n).updateTooltip();
								}
							}

							if (simViewerGraph.animating
									&& !simViewerGraph.messagesToAnimate.isEmpty()) {
								simViewerGraph.doMessageAnimation();
							}

							if (needsRefresh) {
								needsRefresh = false;
								simViewerGraph.refreshGraph();
							}
						}
					});

					break;
		case MESSAGE_SENT:
			// Sent messages are animated only for direct children of the root model, while
			// received messages below are taken from any model. Empty messages add nothing.
			if (!event.getMessage().isEmpty()
					&& simViewerGraph.rootModel.getChildren().contains(event.getModel())) {
				synchronized (simViewerGraph.messagesToAnimate) {
					simViewerGraph.messagesToAnimate.addAll(event.getMessage());
				}
			}

			break;
		case TRANSITION_CONFLUENT:
			simViewerGraph.confluentCount++;
			break;

		case TRANSITION_EXTERNAL:
			simViewerGraph.externalCount++;
			break;

		case TRANSITION_INTERNAL:
			simViewerGraph.internalCount++;
			break;

		case MESSAGE_RECEIVED:
			if (!event.getMessage().isEmpty()) {
				synchronized (simViewerGraph.messagesToAnimate) {
					simViewerGraph.messagesToAnimate.addAll(event.getMessage());
				}
			}
			break;
		case SIMULATION_STARTED:
			// The counters restart at zero for each started simulation, and the labels are reset
			// to match on the UI thread.
			simViewerGraph.internalCount = 0;
			simViewerGraph.externalCount = 0;
			simViewerGraph.confluentCount = 0;
			
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					/* TODO: Move to a more appropriate place. */
					simViewerGraph.viewer.getLblInternalvalue().setText(Integer.toString(simViewerGraph.internalCount));
					simViewerGraph.viewer.getLblExternalValue().setText(Integer.toString(simViewerGraph.externalCount));
					simViewerGraph.viewer.getLblConfluentvalue().setText(Integer.toString(simViewerGraph.confluentCount));
					simViewerGraph.viewer.getLblTransitionsValue().setText(Integer.toString(simViewerGraph.internalCount + simViewerGraph.externalCount + simViewerGraph.confluentCount));
				}
			});

			break;
		case STRUCTURE_COUPLING_ADDED:
		case STRUCTURE_COUPLING_REMOVED:
		case STRUCTURE_MODEL_ADDED:
		case STRUCTURE_MODEL_REMOVED:
			Log.debug("Needs refresh! Event: " + event.toString());
			needsRefresh = true;
			break;
		default:
			System.err.println("Received msg: " + event.toString()
					+ " that wasn't handled!");
			break;
		}
	}
}
