/*
 * Checks, without files, the small rules the spreadsheet jobs count with: PMF statistics and
 * survival binning, attention sampling, reading cells of each type as text, recommended visit
 * counts, and PDF normalization and its distance from independence.
 */
package com.lanmelio.devs.analytics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FormulaError;
import org.junit.Test;

/**
 * The distribution and visit rules that the spreadsheet jobs count with.
 */
public class AnalyticsRulesTest {

	@Test
	public void pmfStatisticsWeighValuesByFrequencyAndSkipZeroFrequencies() {
		PMF pmf = new PMF();
		pmf.put(0, 0);
		pmf.put(1, 1);
		pmf.put(3, 2);
		pmf.put(4, 1);
		pmf.put(5, 0);
		// Values 0 and 5 have zero frequency and add nothing: the total is 1 + 2 + 1 = 4 and the
		// weighted sum is 1 + 6 + 4 = 11, so the mean is 11 / 4 = 2.75.
		assertEquals(4, pmf.getTotalOfFreqs(), 0);
		assertEquals(11, pmf.getFreqWeightedSum(), 0);
		assertEquals(2.75, pmf.getMean(), 1e-12);
		// The deviations from 2.75 are squared, weighted by frequency and divided by the total of
		// 4, not by 3.
		assertEquals(Math.sqrt((1.75 * 1.75 + 2 * 0.25 * 0.25 + 1.25 * 1.25) / 4), pmf.getStd(), 1e-12);
		// The lowest and highest values skip the zero-frequency 0 and 5.
		assertEquals(1, pmf.getLowestNonZero(), 0);
		assertEquals(4, pmf.getHighestNonZero(), 0);
	}

	@Test
	public void survivalPmfCountsSamplesAtTheLowerEdgeOfTheirBin() {
		PMFForSurvival pmf = new PMFForSurvival();
		pmf.setBinsize(0.01);
		pmf.putBinSample(0.437);
		pmf.putBinSample(0.43);
		pmf.putBinSample(0.29);
		pmf.putBinSample(0.57);
		// 0.437 falls to the lower edge of its 0.01 bin, 0.43, and joins the sample already at
		// 0.43.
		assertEquals("{0.29=1.0, 0.43=2.0, 0.57=1.0}", pmf.toString());
	}

	@Test
	public void attentionSamplesFollowTheObservedFrequencies() {
		// all 3 patients hold 11 codes
		ArrayList<Integer> att = new ArrayList<Integer>(Collections.nCopies(11, 0));
		att.add(3);
		assertEquals(1.0, CHAPTools.randomSelectProb(att, 100), 0);
	}

	@Test
	public void cellsOfEveryTypeReadAsTextAndTextHoldsNoDate() {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow r = wb.createSheet().createRow(0);
		r.createCell(0).setCellValue(true);
		r.createCell(1).setCellErrorValue(FormulaError.DIV0.getCode());
		r.createCell(2).setCellFormula("2+2");
		r.createCell(3).setCellValue(" Text ");
		r.createCell(4).setCellValue(new GregorianCalendar(2009, 0, 5).getTime());
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		// Spreadsheet.getValue writes booleans in capitals, errors as their display text and
		// formulas as their cached result.
		assertEquals("TRUE", Spreadsheet.getValue(r.getCell(0)));
		assertEquals("#DIV/0!", Spreadsheet.getValue(r.getCell(1)));
		assertEquals("4.0", Spreadsheet.getValue(r.getCell(2)));
		assertEquals("4.0", MySpreadSheet.getValue(r.getCell(2)));
		// MySpreadSheet.getCellValue lower-cases booleans, and trims and lower-cases text, so "
		// Text " becomes "text".
		assertEquals("true", MySpreadSheet.getCellValue(r.getCell(0)));
		assertEquals("text", MySpreadSheet.getCellValue(r.getCell(3)));
		// The first cell holds text rather than a date, so the day difference comes out as 0.
		assertEquals(0, MySpreadSheet.dayDifferenceCheck(r.getCell(3), r.getCell(4)));
	}

	@Test
	public void recommendedVisitsRoundTheWeeksBetweenVisits() {
		assertEquals(3, CHAPTools.recommendedVisitsTillBirth(20));
		assertEquals(5, CHAPTools.recommendedVisitsTillBirth(48));
		assertEquals(8, CHAPTools.recommendedVisitsTillBirth(97));
	}

	@Test
	public void pdfNormalizesAndMeasuresDistanceFromIndependence() {
		PDF sizes = new PDF();
		sizes.put("White", 30);
		sizes.put("Black", 10);
		// 30 and 10 over a total of 40 give 0.75 and 0.25.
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
		// The marginals are Teen 0.2, Adult 0.8, A 0.4 and B 0.6, and every cell equals the
		// product of its marginals (0.2 × 0.4 = 0.08, and so on), so the measure is 0.
		assertEquals(0, product.measureOfIndependence(rows, cols), 1e-12);
		PDF diagonal = new PDF();
		diagonal.put("Teen_A", 0.5);
		diagonal.put("Adult_B", 0.5);
		// marginals 1/2 each: four cells each 1/4 away from the product
		assertEquals(1.0, diagonal.measureOfIndependence(rows, cols), 1e-12);
	}
}
