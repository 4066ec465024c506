package com.lanmelio.devs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.lanmelio.devs.core.util.Pair;

/**
 * The relation, bag and distribution rules that the spreadsheet jobs count with.
 */
public class AnalyticsRulesTest {

	@Test
	public void relationHoldsEachKeyValuePairOnceInPutOrder() {
		Relation r = new Relation();
		r.put("12.0", "preg1");
		r.put("12.0", "preg2");
		r.put("12.0", "preg1");
		r.put("3.0", "preg6");
		assertEquals(3, r.size());
		assertEquals(2, r.getSet("12.0").size());
		assertTrue(r.getSet("absent").isEmpty());
		assertNull(r.get("absent"));
		List<String> pairs = new ArrayList<String>();
		for (Iterator it = r.iterator(); it.hasNext();) {
			Pair p = (Pair) it.next();
			pairs.add(p.getKey() + ":" + p.getValue());
		}
		assertEquals(Arrays.asList("12.0:preg1", "12.0:preg2", "3.0:preg6"), pairs);
		r.keySet().remove("12.0");
		assertEquals(1, r.size());
		assertEquals(1, r.valueSet().size());
	}

	@Test
	public void bagGivesTheShareOfEachElement() {
		Bag b = new Bag();
		b.add(90);
		b.add(0);
		b.add(0);
		assertEquals(2, b.numberOf(0));
		assertEquals(0, b.numberOf(180));
		PMF pmf = b.getProbMassDistribution();
		assertEquals(1.0, pmf.getTotalOfFreqs(), 1e-12);
		assertEquals(30.0, pmf.getMean(), 1e-12);
		assertEquals("{0.0=0.6666666666666666, 90.0=0.3333333333333333}", pmf.toString());
	}

	@Test
	public void pmfStatisticsWeighValuesByFrequencyAndSkipZeroFrequencies() {
		PMF pmf = new PMF();
		pmf.put(0, 0);
		pmf.put(1, 1);
		pmf.put(3, 2);
		pmf.put(4, 1);
		pmf.put(5, 0);
		assertEquals(4, pmf.getTotalOfFreqs(), 0);
		assertEquals(11, pmf.getFreqWeightedSum(), 0);
		assertEquals(2.75, pmf.getMean(), 1e-12);
		assertEquals(Math.sqrt((1.75 * 1.75 + 2 * 0.25 * 0.25 + 1.25 * 1.25) / 4), pmf.getStd(), 1e-12);
		assertEquals(1, pmf.getLowestNonZero(), 0);
		assertEquals(4, pmf.getHighestNonZero(), 0);
	}

	@Test
	public void survivalPmfCountsSamplesAtTheLowerEdgeOfTheirBin() {
		PMFForSurvival pmf = new PMFForSurvival();
		pmf.setBinsize(0.5);
		pmf.putBinSample(0.2);
		pmf.putBinSample(0.4);
		pmf.putBinSample(1.3);
		assertEquals("{0.0=2.0, 1.0=1.0}", pmf.toString());
		assertEquals(1.0 / 3, pmf.getMean(), 1e-12);
	}

	@Test
	public void pdfNormalizesAndMeasuresDistanceFromIndependence() {
		PDF sizes = new PDF();
		sizes.put("White", 30);
		sizes.put("Black", 10);
		sizes.normalize();
		assertEquals(0.75, sizes.get("White"), 1e-12);
		assertEquals(0.25, sizes.get("Black"), 1e-12);
		String[] rows = {"Teen", "Adult"};
		String[] cols = {"A", "B"};
		PDF product = new PDF();
		product.put("Teen_A", 0.08);
		product.put("Teen_B", 0.12);
		product.put("Adult_A", 0.32);
		product.put("Adult_B", 0.48);
		assertEquals(0, product.measureOfIndependence(rows, cols), 1e-12);
		PDF diagonal = new PDF();
		diagonal.put("Teen_A", 0.5);
		diagonal.put("Adult_B", 0.5);
		// marginals 1/2 each: four cells each 1/4 away from the product
		assertEquals(1.0, diagonal.measureOfIndependence(rows, cols), 1e-12);
	}

	@Test
	public void specLabelDropsTheEntityPrefixOnce() {
		assertEquals("AgeSpec", InternalUseSeS.extractSpec("Person-AgeSpec"));
		assertEquals("AgeSpec", InternalUseSeS.extractSpec("AgeSpec"));
	}
}
