/*
 * Drives SimulationImpl over a single atomic model. Ticker has a fixed time advance of 1; Counter
 * emits, logs its transitions and goes passive after two internal events. The tests check the
 * clocks and iteration counts after start, the finish, stop and restart states, and how injected
 * input is timed against the next internal event: before it as an external transition, at it as a
 * confluent one. They also check that listeners receive only their own event types in step order,
 * and that model messages are printed unless the -L option is given.
 */
package com.lanmelio.devs.core.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;
import com.lanmelio.devs.events.SimulationEvent;
import com.lanmelio.devs.events.SimulationEventListener;
import com.lanmelio.devs.events.SimulationEventType;
import com.lanmelio.devs.exception.InputSynchronizationException;
import com.lanmelio.devs.exception.InvalidUsageException;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AtomicSimulationTest {

	/** Time advance 1.0 for ever. */
	static class Ticker extends AtomicModelImpl {
		private static final long serialVersionUID = 1L;

		Ticker() {
			super("Ticker");
		}

		public Double getTimeAdvance() {
			return 1.0;
		}

		public void internalTransition() {
		}

		public void externalTransition(double timeElapsed, MessageBag input) {
		}
	}

	/**
	 * Emits its count every 2 time units and counts up, passive after two internal events; logs
	 * its transitions and keeps its deadline on input.
	 */
	static class Counter extends AtomicModelImpl {
		private static final long serialVersionUID = 1L;
		/**
		 * Both ports are created in field initializers, so they exist before the simulation starts
		 * and tests can address them.
		 */
		final Port<String> in = addInputPort("in", String.class);
		final Port<Integer> out = addOutputPort("out", Integer.class);
		/**
		 * The transitions in the order they ran, which the tests compare as strings.
		 */
		final List<String> log = new ArrayList<String>();
		/**
		 * Time left until the next internal event; it becomes infinite once the model is passive.
		 */
		double sigma;
		int count;

		Counter() {
			super("Counter");
		}

		public void initialize() {
			// Everything is reset here, so restartSimulation brings count back to 0 and the next
			// event back to 2.
			super.initialize();
			sigma = 2.0;
			count = 0;
		}

		public Double getTimeAdvance() {
			return sigma;
		}

		public void internalTransition() {
			count++;
			log.add("int");
			getSimulator().modelMessage("count " + count);
			// The second internal event, at time 4, leaves the model passive, so the simulation
			// finishes after two iterations.
			sigma = count >= 2 ? Double.POSITIVE_INFINITY : 2.0;
		}

		public void externalTransition(double timeElapsed, MessageBag input) {
			log.add("ext " + timeElapsed + " " + in.getData(input));
			// Subtracting the elapsed time keeps the original deadline: input at 0.5 leaves 1.5,
			// and the next event stays at 2.0.
			sigma -= timeElapsed;
		}

		public MessageBag getOutput() {
			MessageBag output = new MessageBagImpl();
			// Output is taken before the internal transition raises count, so the first output
			// carries 0.
			output.add(out, count);
			return output;
		}
	}

	static class Recorder extends SimulationEventListener {
		private static final long serialVersionUID = 1L;
		final List<SimulationEventType> types = new ArrayList<SimulationEventType>();

		Recorder(SimulationEventType... listenTo) {
			for (SimulationEventType type : listenTo) {
				// Only the registered types reach eventOccurred.
				addEventType(type);
			}
		}

		public void eventOccurred(SimulationEvent event) {
			types.add(event.getEventType());
		}
	}

	private static SimulationImpl start(AtomicModelImpl model) {
		SimulationImpl sim = new SimulationImpl(model.getName(), model);
		// Every test run starts at time 0.
		sim.startSimulation(0.0);
		return sim;
	}

	private static MessageBag input(Counter model, String data) {
		MessageBag bag = new MessageBagImpl();
		bag.add(model.in, data);
		return bag;
	}

	@Test
	public void startLeavesCountersAtZeroAndTheRunLive() {
		Simulation sim = start(new Ticker());

		assertEquals(0, sim.getCurrentElapsedTime(), 0);
		assertEquals(0, sim.getCurrentSimulationTime(), 0);
		assertEquals(0, sim.getCurrentIterationCount());
		assertEquals(0, sim.getLastEventTime(), 0);
		// Ticker's first event is one time advance after the start.
		assertEquals(1, sim.getNextEventTime(), 0);
		assertTrue(sim.isRunning());
		assertFalse(sim.isFinished());
		assertTrue(sim.getRootSimulator().isInitialized());
	}

	@Test
	public void iterationsAddUpAndMoveTheEventTimes() {
		Simulation sim = start(new Ticker());

		sim.simulateIterations(3);
		assertEquals(3, sim.getCurrentIterationCount());
		assertEquals(3, sim.getLastEventTime(), 0);
		assertEquals(4, sim.getNextEventTime(), 0);

		sim.simulateIterations(1);
		// Zero iterations change nothing, so the figures follow only the four real steps, one time
		// unit each.
		sim.simulateIterations(0);
		assertEquals(4, sim.getCurrentIterationCount());
		assertEquals(4, sim.getLastEventTime(), 0);
		assertEquals(5, sim.getNextEventTime(), 0);
		assertEquals(4, sim.getCurrentSimulationTime(), 0);
	}

	@Test
	public void finishesOnceNothingIsScheduledAndRestartsTheSameModel() {
		Counter model = new Counter();
		Simulation sim = start(model);

		// Counter turns passive after two events, so the run stops at 2 even though 10 iterations
		// were requested.
		sim.simulateIterations(10);
		assertEquals(2, sim.getCurrentIterationCount());
		assertTrue(sim.isFinished());
		assertFalse(sim.isRunning());
		assertEquals(Double.POSITIVE_INFINITY, sim.getNextEventTime(), 0);

		// The restart runs initialize again on the same model object, which the checks on count
		// and the next event time show.
		sim.restartSimulation();
		assertEquals(0, sim.getCurrentIterationCount());
		assertEquals(0, model.count);
		assertEquals(2, sim.getNextEventTime(), 0);
		assertTrue(sim.isRunning());
	}

	@Test
	public void stoppedSimulationMakesNoMoreEvents() {
		Simulation sim = start(new Ticker());
		sim.simulateIterations(2);

		sim.stopSimulation();
		// After a stop, further iterations produce no events.
		sim.simulateIterations(5);

		assertEquals(2, sim.getCurrentIterationCount());
		assertTrue(sim.isFinished());
		assertFalse(sim.isRunning());
	}

	@Test
	public void inputBeforeTheNextEventIsAppliedAtOnce() {
		Counter model = new Counter();
		Recorder listener = new Recorder(SimulationEventType.TRANSITION_EXTERNAL, SimulationEventType.MESSAGE_RECEIVED);
		Simulation sim = start(model);
		sim.addEventListener(listener, true);

		// 0.5 is before the next event at 2.0, so the input is applied at once as an external
		// transition and is not counted as an iteration.
		sim.injectInput(0.5, input(model, "a"));

		assertEquals("[ext 0.5 [a]]", model.log.toString());
		assertEquals(0.5, sim.getLastEventTime(), 0);
		assertEquals(2.0, sim.getNextEventTime(), 0);
		assertEquals(0.5, sim.getCurrentSimulationTime(), 0);
		assertEquals(0, sim.getCurrentIterationCount());
		// The message is received before the transition that handles it.
		assertEquals("[MESSAGE_RECEIVED, TRANSITION_EXTERNAL]", listener.types.toString());
	}

	@Test
	public void inputAtTheNextEventIsConfluentAfterTheOutput() {
		Counter model = new Counter();
		Recorder listener = new Recorder(SimulationEventType.TRANSITION_CONFLUENT, SimulationEventType.TRANSITION_INTERNAL);
		Simulation sim = start(model);
		sim.addEventListener(listener, true);

		sim.injectInput(2.0, input(model, "b"));
		// Input at exactly the next event time is held until that event runs.
		assertTrue(model.log.isEmpty());
		sim.simulateIterations(1);

		// The default confluent transition: internal, then external with no elapsed time.
		assertEquals("[int, ext 0.0 [b]]", model.log.toString());
		assertEquals("[TRANSITION_CONFLUENT]", listener.types.toString());
		// The output is computed before the transitions, so it still carries count 0.
		assertEquals("[0]", model.out.getData(sim.getLastOutput()).toString());
		// The internal transition sets sigma to 2, and the external transition with 0 elapsed
		// keeps it, so the next event is at 2 + 2 = 4.
		assertEquals(4.0, sim.getNextEventTime(), 0);
	}

	@Test
	public void inputRevivesAPassiveModelButMustFitTheEventWindowAndAnInputPort() {
		Counter model = new Counter();
		Simulation sim = start(model);
		sim.simulateIterations(3);
		assertTrue(sim.isFinished());

		// The last event was at 4, so input at 5 reaches the passive model with 1.0 elapsed; its
		// log line comes after the two "int" entries.
		sim.injectInput(5.0, input(model, "c"));
		assertTrue(sim.isRunning());
		assertFalse(sim.isFinished());
		assertEquals("ext 1.0 [c]", model.log.get(2));

		// 4.0 is earlier than the last event at 5.0, so the input is out of sync.
		assertThrows(InputSynchronizationException.class, () -> sim.injectInput(4.0, input(model, "d")));
		MessageBag onOutput = new MessageBagImpl();
		onOutput.add(model.out, 1);
		// A bag addressed to an output port is not accepted as input.
		assertThrows(InvalidUsageException.class, () -> sim.injectInput(6.0, onOutput));
	}

	@Test
	public void listenerReceivesOnlyItsEventTypesInStepOrder() {
		Recorder listener = new Recorder(SimulationEventType.SIMULATION_STEP_STARTED, SimulationEventType.MESSAGE_SENT,
				SimulationEventType.TRANSITION_INTERNAL, SimulationEventType.SIMULATION_STEP_FINISHED);
		Simulation sim = new SimulationImpl("Counter", new Counter());
		// The listener is added before the start so that it hears the first step.
		sim.addEventListener(listener, true);
		sim.startSimulation(0.0);

		sim.simulateIterations(1);

		assertArrayEquals(new SimulationEventType[] { SimulationEventType.SIMULATION_STEP_STARTED,
				SimulationEventType.MESSAGE_SENT, SimulationEventType.TRANSITION_INTERNAL,
				SimulationEventType.SIMULATION_STEP_FINISHED }, listener.types.toArray());
	}

	@Test
	public void modelMessagesGoToTheConsoleUnlessLoggingIsDisabled() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Simulation logged = new SimulationImpl("logged", new Counter(), new SimulationOptionsImpl());
			logged.startSimulation(0.0);
			logged.simulateIterations(1);
			Simulation silent = new SimulationImpl("silent", new Counter(), new SimulationOptionsImpl(new String[] { "-L" }));
			silent.startSimulation(0.0);
			silent.simulateIterations(1);
		} finally {
			System.setOut(console);
		}
		// Only the logged run prints, as "[time] model: text", at the first event time of 2.0.
		assertEquals("[2.0] Counter: count 1" + System.lineSeparator(), printed.toString());
	}
}
