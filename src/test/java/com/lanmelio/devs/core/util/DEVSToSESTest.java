package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;

public class DEVSToSESTest {

	@Test
	public void atomicModelBecomesABareRootEntity() {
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
}
