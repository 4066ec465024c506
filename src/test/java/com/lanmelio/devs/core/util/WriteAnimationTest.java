/*
 * Checks that a model shaped like WriteAnimation's generated classes keeps its pending output when
 * a second input comes while it is sending. Relay maps its single input to its single output in
 * initialize, and the test drives it through a SimulationImpl by injecting inputs at chosen times.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;

import org.junit.Test;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;

public class WriteAnimationTest {

	/** Shaped as the classes WriteAnimation writes. */
	public static class Relay extends WriteAnimation.GenericInputOutput {
		public final Port<Serializable> in = addInputPort("in", Serializable.class);
		public final Port<Serializable> out = addOutputPort("out", Serializable.class);

		public Relay() {
			super("Relay");
		}

		public void initialize() {
			super.initialize();
			addInPortToOutPort(getInputPort("in"), getOutputPort("out"));
		}
	}

	@Test
	public void inputWhileSendingKeepsThePendingOutput() {
		Relay relay = new Relay();
		SimulationImpl sim = new SimulationImpl("Relay", relay, null);
		sim.startSimulation(0);
		MessageBag input = new MessageBagImpl();
		// The message carries a null value, so the test depends only on the arrival and not on any
		// content.
		input.add(relay.in, null);
		sim.injectInput(0, input);
		assertEquals("SendOutput", relay.getPhase());
		// The second input comes at 0.5, before the output has been sent, and the output bag must
		// still hold exactly one message on out.
		sim.injectInput(0.5, input);
		assertEquals(1, relay.getOutput().getMessages(relay.out).size());
		// One iteration fires the pending internal event, which sends the output and returns the
		// model to waitForInput.
		sim.simulateIterations(1);
		assertEquals("waitForInput", relay.getPhase());
	}
}
