/*
 * Each test gets a fresh model tree, built and started at time 0 in build, with a recorder that
 * logs every message sent and received. The tests follow the generator's values as they are sent
 * out of gen, then out of mid and then out of top before the sink receives them. They check the
 * trace chain each routed message keeps back to the ports it passed through, the elapsed times the
 * sink sees, and how input injected at the root is routed down to the sink.
 */
package com.lanmelio.devs.core.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;
import com.lanmelio.devs.events.SimulationEvent;
import com.lanmelio.devs.events.SimulationEventListener;
import com.lanmelio.devs.events.SimulationEventType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Top holds Mid and a sink; Mid holds a generator. The generator's output leaves Mid, reaches
 * the sink and leaves Top; Top's input reaches the sink.
 */
public class CoupledSimulationTest {

	/** Emits 1, 2, 3 ... every 3 time units. */
	static class Generator extends AtomicModelImpl {
		private static final long serialVersionUID = 1L;
		final Port<Integer> out = addOutputPort("out", Integer.class);
		/**
		 * The next value to emit; output is read before internalTransition raises it, so the first
		 * value sent is 1.
		 */
		int next;

		Generator() {
			super("gen");
		}

		public void initialize() {
			super.initialize();
			next = 1;
		}

		public Double getTimeAdvance() {
			return 3.0;
		}

		public void internalTransition() {
			next++;
		}

		public void externalTransition(double timeElapsed, MessageBag input) {
		}

		public MessageBag getOutput() {
			MessageBag output = new MessageBagImpl();
			output.add(out, next);
			return output;
		}
	}

	/** Passive; keeps what it receives and when. */
	static class Sink extends AtomicModelImpl {
		private static final long serialVersionUID = 1L;
		final Port<Integer> in = addInputPort("in", Integer.class);
		final List<String> received = new ArrayList<String>();
		/**
		 * Kept so the tests can follow the trace of the last received message.
		 */
		MessageBag lastInput;

		Sink() {
			super("sink");
		}

		public Double getTimeAdvance() {
			return Double.POSITIVE_INFINITY;
		}

		public void internalTransition() {
		}

		public void externalTransition(double timeElapsed, MessageBag input) {
			// The elapsed time is measured from the sink's own last event, so inputs at 3 and 6
			// both show 3.0.
			received.add(timeElapsed + " " + in.getData(input));
			lastInput = input;
		}
	}

	static class Recorder extends SimulationEventListener {
		private static final long serialVersionUID = 1L;
		final List<String> events = new ArrayList<String>();

		Recorder() {
			addEventType(SimulationEventType.MESSAGE_SENT);
			addEventType(SimulationEventType.MESSAGE_RECEIVED);
		}

		public void eventOccurred(SimulationEvent event) {
			// Each entry reads as type, model name, then message.
			events.add(event.getEventType() + " " + event.getModel().getName() + " " + event.getMessage());
		}
	}

	Generator gen;
	Sink sink;
	CoupledModelImpl mid;
	CoupledModelImpl top;
	Port<Integer> midOut;
	Port<Integer> topIn;
	Port<Integer> topOut;
	Simulation sim;
	Recorder recorder = new Recorder();

	@Before
	public void build() {
		gen = new Generator();
		sink = new Sink();
		mid = new CoupledModelImpl("mid");
		top = new CoupledModelImpl("top");
		midOut = mid.addOutputPort("out", Integer.class);
		topIn = top.addInputPort("in", Integer.class);
		topOut = top.addOutputPort("out", Integer.class);
		mid.addChildModel(gen);
		// Connects the generator's output to mid's output port.
		mid.addCoupling(gen.out, midOut);
		top.addChildModel(mid);
		top.addChildModel(sink);
		// mid's output fans out to the sink and to the root's output.
		top.addCoupling(midOut, sink.in);
		top.addCoupling(midOut, topOut);
		// Input arriving at the root is passed down to the sink.
		top.addCoupling(topIn, sink.in);
		sim = new SimulationImpl("top", top);
		// The recorder is attached before the start so that no event is missed.
		sim.addEventListener(recorder, true);
		sim.startSimulation(0.0);
	}

	@Test
	public void outputIsRoutedToTheSiblingAndOutOfTheRootWithItsTrace() {
		// Before any iteration, the pending output already shows 1 at the root's port.
		assertEquals("[1]", topOut.getData(sim.getNextOutput()).toString());

		// Two iterations are two generator events, at times 3 and 6.
		sim.simulateIterations(2);

		assertEquals("[3.0 [1], 3.0 [2]]", sink.received.toString());
		Message<?> atSink = sink.lastInput.iterator().next();
		assertSame(sink, atSink.getModel());
		assertSame(midOut, atSink.getMessageTrace().getPort());
		assertSame(gen.out, atSink.getMessageTrace().getMessageTrace().getPort());
		// The trace goes from sink.in back through mid's output to gen.out, where it ends in null.
		assertNull(atSink.getMessageTrace().getMessageTrace().getMessageTrace());

		Message<?> atTop = sim.getLastOutput().iterator().next();
		assertSame(topOut, atTop.getPort());
		assertEquals(2, atTop.getData());
		assertSame(midOut, atTop.getMessageTrace().getPort());
		assertEquals(6.0, sim.getLastEventTime(), 0);
		assertEquals(9.0, sim.getNextEventTime(), 0);
		assertEquals("[MESSAGE_SENT gen [2], MESSAGE_SENT mid [2], MESSAGE_SENT top [2], MESSAGE_RECEIVED sink [2]]",
				recorder.events.subList(4, 8).toString());
	}

	@Test
	public void inputInjectedIntoTheRootReachesTheChild() {
		MessageBag input = new MessageBagImpl();
		input.add(topIn, 7);

		// 1.0 is before the generator's event at 3.0, so the sink receives the input at once with
		// 1.0 elapsed, and the next event stays at 3.0.
		sim.injectInput(1.0, input);

		assertEquals("[1.0 [7]]", sink.received.toString());
		assertSame(topIn, sink.lastInput.iterator().next().getMessageTrace().getPort());
		assertEquals(1.0, sim.getLastEventTime(), 0);
		assertEquals(3.0, sim.getNextEventTime(), 0);
	}
}
