/*
 * Tests MarkovProduct, which reads one chain XML file per child model and combines two chains into
 * a product chain, either as a MarkovMat or as a ContinuousTimeMarkov. writeChains runs before
 * each test: it writes light.xml and pump.xml in the temporary folder and builds the coupled model
 * "pair" whose two children name those chains. Product states join component names with "_", and
 * the first chain's state changes slowest, so the four states run on_run, on_stop, off_run,
 * off_stop. Transition matrices hold the probabilities out of a state in that state's column.
 */
package com.lanmelio.devs.markov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmelio.devs.core.model.impl.CoupledModelImpl;
import com.lanmelio.devs.markovmodel.MarkovMat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MarkovProductTest {

	/**
	 * Tolerance for floating-point products such as 0.2 * 0.5.
	 */
	private static final double EPS = 1e-9;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CoupledModelImpl pair;

	@Before
	public void writeChains() throws IOException {
		write("light.xml", "<chain>"
				+ "<state name=\"on\" timeInState=\"5.0\"><transition to=\"on\" prob=\"0.2\"/><transition to=\"off\" prob=\"0.8\"/></state>"
				+ "<state name=\"off\" timeInState=\"1.0\"><transition to=\"on\" prob=\"1.0\"/></state>"
				+ "</chain>");
		// "stop" has no state element of its own: it is only reached by a transition.
		write("pump.xml", "<chain>"
				+ "<state name=\"run\" timeInState=\"3.0\"><transition to=\"stop\" prob=\"0.5\"/><transition to=\"run\" prob=\"0.5\"/></state>"
				+ "</chain>");
		pair = new CoupledModelImpl("pair");
		// the prefix up to the first underscore is dropped: "room_light" reads light.xml
		pair.addChildModel(new CoupledModelImpl("room_light"));
		pair.addChildModel(new CoupledModelImpl("pump"));
	}

	private void write(String name, String xml) throws IOException {
		Files.write(new File(folder.getRoot(), name).toPath(), xml.getBytes("UTF-8"));
	}

	private String path() {
		return folder.getRoot().getPath();
	}

	@Test
	public void combineProbsIsTheRowMajorOuterProduct() {
		// Entry i*3+j is a[i]*b[j], so p[1*3+2] is 0.5 * 0.7 = 0.35, and an empty first array
		// gives an empty result.
		double[] p = MarkovProduct.combineProbs(new double[] {0.5, 0.5}, new double[] {0.1, 0.2, 0.7});
		assertEquals(6, p.length);
		assertEquals(0.35, p[1 * 3 + 2], EPS);
		assertEquals(0, MarkovProduct.combineProbs(new double[0], new double[] {1.0}).length);
	}

	@Test
	public void getCTMReadsTheChainOfTheModelName() {
		ContinuousTimeMarkov ctm = MarkovProduct.getCTM(new CoupledModelImpl("pump"), path());
		// stop is indexed after run although it only appears as a transition target, and its
		// probability row is all zero because it has no transitions of its own.
		assertEquals(Arrays.asList("run", "stop"), ctm.indexStates());
		assertArrayEquals(new double[] {0.5, 0.5}, ctm.getProbs("run"), EPS);
		assertArrayEquals(new double[] {0.0, 0.0}, ctm.getProbs("stop"), EPS);
	}

	@Test
	public void getCTMOfAMissingFileGivesAnUnfilledChain() {
		// The "x_" prefix is dropped, absent.xml does not exist, and the result is an empty chain
		// rather than an exception.
		ContinuousTimeMarkov ctm = MarkovProduct.getCTM(new CoupledModelImpl("x_absent"), path());
		assertTrue(ctm.indexStates().isEmpty());
	}

	@Test
	public void pairOfCTMsToMarkovMatBuildsTheProductChain() {
		MarkovMat mm = MarkovProduct.pairOfCTMsToMarkovMat(pair, path());
		assertArrayEquals(new String[] {"on_run", "on_stop", "off_run", "off_stop"}, mm.getStateNames());
		// All of the starting probability sits on the first product state, on_run.
		assertArrayEquals(new double[] {1, 0, 0, 0}, mm.getStateVector(), EPS);
		// Out of on_run: on stays on with 0.2 and run goes to run or stop with 0.5 each, giving
		// 0.1 and 0.1, while on goes to off with 0.8, giving 0.4 and 0.4.
		assertArrayEquals(new double[] {0.1, 0.1, 0.4, 0.4}, mm.getTransitionMatrix().getColumn(0), EPS);
		// Out of off_run: off always goes to on, so the result is 1.0 * 0.5 for on_run and for
		// on_stop.
		assertArrayEquals(new double[] {0.5, 0.5, 0, 0}, mm.getTransitionMatrix().getColumn(2), EPS);
		// stop has no transitions, so no probability leaves off_stop.
		assertArrayEquals(new double[] {0, 0, 0, 0}, mm.getTransitionMatrix().getColumn(3), EPS);
	}

	@Test
	public void pairOfCTMsToCTMDropsTheSelfLoops() {
		ContinuousTimeMarkov ctm = MarkovProduct.pairOfCTMsToCTM(pair, path());
		assertEquals(Arrays.asList("on_run", "on_stop", "off_run", "off_stop"), ctm.indexStates());
		// Only the self-loop of on_run, 0.1, becomes 0, and the rest are not rescaled, so this row
		// sums to 0.9.
		assertArrayEquals(new double[] {0, 0.1, 0.4, 0.4}, ctm.getProbs("on_run"), EPS);
		// off_run has no self-loop, so its row matches the MarkovMat column.
		assertArrayEquals(new double[] {0.5, 0.5, 0, 0}, ctm.getProbs("off_run"), EPS);
	}

	@Test
	public void crossproductCombinesTwoMarkovMats() {
		MarkovMat light = MarkovProduct.pairOfCTMsToMarkovMat(pair, path());
		// Out of H the coin goes to H or T with 0.5 each, and out of T it always goes to H.
		MarkovMat coin = new MarkovMat(2);
		coin.setStateName(0, "H");
		coin.setStateName(1, "T");
		coin.getTransitionMatrix().setColumn(0, new double[] {0.5, 0.5});
		coin.getTransitionMatrix().setColumn(1, new double[] {1.0, 0.0});

		MarkovMat both = MarkovProduct.crossproduct(light, coin);
		// Four light states times two coin states give 8 states, whose names are joined without a
		// separator.
		assertEquals(8, both.getTransitionMatrix().getSize());
		assertEquals("on_runH", both.getStateNames()[0]);
		// The coin index changes fastest: off_stop (3) with T (1) gives 3*2+1 = 7, and off_run (2)
		// with T gives column 5 below.
		assertEquals("off_stopT", both.getStateNames()[7]);
		// out of (off_run, T): off_run goes to on_run or on_stop (0.5 each), T goes to H
		assertArrayEquals(new double[] {0.5, 0, 0.5, 0, 0, 0, 0, 0}, both.getTransitionMatrix().getColumn(5), EPS);
	}
}
