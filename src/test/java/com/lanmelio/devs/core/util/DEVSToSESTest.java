/*
 * Tests for DEVSToSES.mapDEVSToPlainSES, which turns a DEVS model tree into an sesRelation. An
 * atomic model becomes a bare leaf root entity. A coupled model becomes an entity with an aspect
 * named after it plus "Dec", which holds its child models and its couplings.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;

import Models.java.Generate_jobs;
import Models.java.StopGen;

public class DEVSToSESTest {

	@Test
	public void atomicModelBecomesABareRootEntity() {
		// The model never schedules an event and ignores its input; only its name matters to the
		// mapping.
		AtomicModelImpl pump = new AtomicModelImpl("Pump") {
			public Double getTimeAdvance() {
				return Double.POSITIVE_INFINITY;
			}

			public void internalTransition() {
			}

			public void externalTransition(double timeElapsed, MessageBag input) {
			}

			public MessageBag getOutput() {
				return null;
			}
		};
		sesRelation ses = DEVSToSES.mapDEVSToPlainSES(pump);
		assertEquals("Pump", ses.getRootEntityName());
		assertTrue(ses.isLeaf("Pump"));
	}

	@Test
	public void coupledModelBecomesAnEntityWithADecomposition() {
		CoupledModelImpl plant = new CoupledModelImpl("Plant");
		CoupledModelImpl line = new CoupledModelImpl("Line");
		Generate_jobs jobs = new Generate_jobs("Jobs");
		plant.addChildModel(line);
		line.addChildModel(jobs);
		// The new input port on Line is coupled straight to the child's inStop, a parent-to-child
		// coupling.
		line.addCoupling(line.addInputPort("inStop", StopGen.class), jobs.inStop);
		plant.addCoupling(plant.addInputPort("stop", StopGen.class), line.getInputPort("inStop"));
		sesRelation ses = DEVSToSES.mapDEVSToPlainSES(plant);
		assertEquals("[Line]", ses.aspectHasEntity().get("PlantDec").toString());
		assertEquals("[Jobs]", ses.aspectHasEntity().get("LineDec").toString());
		// Each coupling is stored on the aspect of the model that declares it, with the source
		// port listed as outport and the target port as inport.
		assertEquals("[{destination=Line, outport=stop, source=Plant, inport=inStop}]", ses.aspectHasCoupling.get("PlantDec").toString());
		assertEquals("[{destination=Jobs, outport=inStop, source=Line, inport=inStop}]", ses.aspectHasCoupling.get("LineDec").toString());
	}
}
