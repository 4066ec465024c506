/*
 * JUnit 4 tests for CoupledModelImpl's transitions, output, constructors and child and coordinator
 * accessors. Each @Test method only calls Assert.fail, which throws AssertionError, so JUnit
 * reports each one as failed with the same message. With no fields and no setup, no test depends
 * on another or on run order.
 */
package com.lanmelio.devs.core.model.impl;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests associated with CoupledModelImpl class.
 */
public class CoupledModelImplTest {

	@Test
	public final void testGetTimeAdvance() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testInternalTransition() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testExternalTransition() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testConfluentTransition() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetOutput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCoupledModelImpl() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCoupledModelImplString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCoupledModelImplStringCoordinator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetChildren() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetCoordinator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetCoordinator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testAddChildModel() {
		Assert.fail("Not yet implemented");
	}

	/**
	 * No CoupledModelImpl is created here, so no children or couplings are built before the call.
	 */
	@Test
	public final void testCouple() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetChildren() {
		// The string passed to Assert.fail is what JUnit shows as the failure reason.
		Assert.fail("Not yet implemented");
	}

}
