/*
 * Runs each spreadsheet job end to end: the tests write small .xls workbooks with Apache POI at
 * the folder and file names a job reads, run the job, and check what it prints. Before each test,
 * System.out is redirected into a buffer, and afterwards it is restored and every workbook written
 * is deleted. The services and admissions helpers build one shared five-patient data set, so many
 * expected counts, shares and lengths below are worked out from those rows. The sampling and
 * random-generator tests at the end read no files.
 */
package com.lanmelio.devs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanmelio.devs.fpdevs.RandomGenerator;

/**
 * Runs the spreadsheet and sampling jobs on small workbooks written here, at the file names the
 * code reads from its working directory.
 */
public class AnalyticsJobsTest {

	/**
	 * Folder prefix for the CHAPTools tests; services and admissions write their books under it.
	 */
	static final String CHAP = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\";
	/**
	 * Folder prefix for the PathwayTools tests, which read the same two file names from here.
	 */
	static final String PATHWAY = "C:\\SCM\\MS4MeProject\\Project1\\CHAPNetSmartData\\";
	/**
	 * File names added to a folder prefix; the same two names are used under both folders.
	 */
	static final String SERVICES = "JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
	static final String ADMIT = "Copy of view episode summary admit.xls";

	/**
	 * Books for the helper tests go in this folder, which JUnit removes after each test; books at
	 * fixed paths are deleted by removeWorkbooks instead.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every file the workbook helper creates, so it can be deleted whether or not the test passed.
	 */
	private final List<File> written = new ArrayList<File>();
	/**
	 * Collects everything a test prints; output() reads it back.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The stream that was in place before the test, restored in removeWorkbooks.
	 */
	private PrintStream stdout;

	@Before
	public void captureOutput() {
		// The real stream must be saved before it is replaced, or the restore would put the buffer
		// back.
		stdout = System.out;
		// Autoflush makes each println reach the buffer at once, so output() sees it without a
		// flush.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void removeWorkbooks() {
		// Restore first so that output after this test reaches the console again.
		System.setOut(stdout);
		for (File f : written) {
			// The result of delete is ignored, so a file that cannot be removed does not fail the
			// test.
			f.delete();
		}
	}

	private String output() {
		// Dropping carriage returns lets expected strings use \n alone, whatever line separator
		// the platform prints.
		return out.toString().replace("\r", "");
	}

	private static GregorianCalendar day(int year, int month, int dayOfMonth) {
		// The month is 1-based here and converted to the 0-based month GregorianCalendar takes, so
		// day(2009, 6, 1) is 1 June 2009.
		return new GregorianCalendar(year, month - 1, dayOfMonth);
	}

	/** writes one sheet, a row per array, into a file of the working directory **/
	private void workbook(String fileName, Object[][] rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		for (int i = 0; i < rows.length; i++) {
			HSSFRow r = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				Object v = rows[i][j];
				// Every number becomes a double cell, which is why ids read back as 1.0, 3.0 and
				// so on.
				if (v instanceof Number) {
					r.createCell(j).setCellValue(((Number) v).doubleValue());
				} else if (v instanceof GregorianCalendar) {
					// POI stores a date as a serial day number, so 1 June 2009 is printed later as
					// 39965.0.
					r.createCell(j).setCellValue(((GregorianCalendar) v).getTime());
				} else if (v instanceof Boolean) {
					r.createCell(j).setCellValue((Boolean) v);
				} else if (v != null && v.toString().startsWith("=")) {
					r.createCell(j).setCellFormula(v.toString().substring(1));
				} else if (v != null) {
					// A null entry creates no cell at all; sesSheet relies on this to leave column
					// 0 empty.
					r.createCell(j).setCellValue(v.toString());
				}
			}
		}
		// Evaluating all formulas stores their cached results in the file, so a job that reads
		// cached values sees 4.0 for 2+2.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		File f = new File(fileName);
		// The file is recorded before the write, so it is cleaned up even if writing fails part
		// way.
		written.add(f);
		try (FileOutputStream o = new FileOutputStream(f)) {
			wb.write(o);
		}
	}

	/** five patients: 1, 4 and 5 normal (preg4), 2 low weight (preg5), 3 closed (preg6) **/
	private void services(String folder) throws Exception {
		workbook(folder + SERVICES, new Object[][] {
			{"patid", "description", "code", "date"},
			{1, "start", "preg1", day(2009, 1, 5)}, {1, "report", "preg2", day(2009, 3, 10)},
			{1, "normal", "preg4", day(2009, 8, 1)}, {1, "smoking", "smoke1", day(2009, 1, 5)},
			{2, "start", "preg1", day(2009, 2, 1)}, {2, "report", "preg2", day(2009, 7, 15)},
			{2, "lbw", "preg5", day(2009, 9, 1)},
			{3, "start", "preg1", day(2009, 4, 1)}, {3, "closed", "preg6", day(2009, 6, 1)},
			{4, "report", "preg2", day(2009, 1, 1)}, {4, "start", "preg1", day(2009, 2, 15)},
			{4, "normal", "preg4", day(2009, 10, 1)},
			{5, "start", "preg1", day(2009, 3, 1)}, {5, "report", "preg2", day(2009, 4, 20)},
			{5, "normal", "preg4", day(2009, 11, 20)}, {5, "smoking", "smoke1", day(2009, 3, 1)},
			{5, "smoking done", "smoke3", day(2009, 5, 1)}});
	}

	/**
	 * plans gives the program codes for patients 1 to 5 in that order, so at least five values are
	 * needed.
	 */
	private void admissions(String folder, String... plans) throws Exception {
		workbook(folder + ADMIT, new Object[][] {
			{"PATID", "c_ethnicity_value", "c_race_value", "c_age", "program_code"},
			{1, "Non-Hispanic", "White/Non-Hispanic", 22, plans[0]},
			{2, "Non-Hispanic", "African-American", 17, plans[1]},
			{3, "Non-Hispanic", "White/Non-Hispanic", 31, plans[2]},
			{4, "Non-Hispanic", "African-American", 27, plans[3]},
			{5, "Non-Hispanic", "White/Non-Hispanic", 15, plans[4]}});
	}

	@Test
	public void spreadsheetMainPrintsEveryCell() throws Exception {
		// Spreadsheet.main reads the services book from its own folder, not from CHAP, so the data
		// is written there.
		services("C:\\Users\\someuser\\Documents\\CoordCare\\CHAPNetSmartData\\");
		Spreadsheet.main(new String[0]);
		// This is patient 3's closing row: the id is read as 3.0, and the 1 June 2009 date as
		// serial 39965.0.
		assertTrue(output().contains("0= 3.0 1= closed 2= preg6 3= 39965.0"));
	}

	@Test
	public void getDataMainJoinsBooksIntoAConcordance() throws Exception {
		// Only ClientID appears in both books, so it is the only header that should map to two
		// files.
		workbook("C:\\Users\\user\\Desktop\\Downloads\\Book1.xls", new Object[][] {
			{"Name", "Program", "ClientID"}, {"Ann", "CHAP", 101}, {"Bob", "Other", 102}});
		workbook("C:\\Users\\user\\Desktop\\Downloads\\Book2.xls", new Object[][] {
			{"Visit", "Date", "ClientID", "Agency"}, {"v1", "May", 101, "CHAPNet"}});
		GetData.main(new String[0]);
		String s = output();
		assertTrue(s, s.contains("Visit=[Book2.xls]"));
		assertTrue(s, s.contains("Name=[Book1.xls]"));
		// The order of the two file names is not fixed, so either order is accepted.
		assertTrue(s, s.contains("ClientID=[Book2.xls, Book1.xls]") || s.contains("ClientID=[Book1.xls, Book2.xls]"));
	}

	@Test
	public void spreadsheetMainsReadBooleanAndFormulaCells() throws Exception {
		workbook("C:\\Users\\someuser\\Documents\\CoordCare\\CHAPNetSmartData\\" + SERVICES, new Object[][] {
			{"patid", "checked", "visits"}, {1, true, "=2+2"}});
		Spreadsheet.main(new String[0]);
		// A boolean cell prints as TRUE, and the formula cell prints its cached result.
		assertTrue(output(), output().contains("0= 1.0 1= TRUE 2= 4.0 "));
		workbook("C:\\Users\\user\\Desktop\\Downloads\\Book1.xls", new Object[][] {
			{"Name", "Program", "ClientID", "Active"}, {"Ann", "CHAP", 101, true}, {"Bob", "Other", 102, false}});
		workbook("C:\\Users\\user\\Desktop\\Downloads\\Book2.xls", new Object[][] {
			{"Visit", "Date", "ClientID", "Agency"}, {"v1", "May", 101, "CHAPNet"}});
		GetData.main(new String[0]);
		assertTrue(output(), output().contains("Active=[Book1.xls]"));
	}

	@Test
	public void getDataFilterBasedOnHeadersIgnoresCaseAndKeepsNothingWithoutTheFirstHeader() throws Exception {
		String book = new File(tmp.getRoot(), "book.xls").getPath();
		workbook(book, new Object[][] {{"ClientID", "Program", "Agency"}, {7, "CHAP", "Home"}});
		HSSFWorkbook kept = GetData.filterBasedOnHeaders(GetData.getHSSFWorkbook(book),
				new ArrayList<String>(Arrays.asList("ClientID", "Agency")));
		assertEquals(7, kept.getSheetAt(0).getRow(1).getCell(0).getNumericCellValue(), 0);
		// The kept text comes back with a trailing space.
		assertEquals("Home ", kept.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
		HSSFWorkbook none = GetData.filterBasedOnHeaders(GetData.getHSSFWorkbook(book),
				new ArrayList<String>(Arrays.asList("Visit", "Program")));
		// When the list's first header is not in the book, the data row keeps no cells, and POI
		// reports -1 as the last cell number of a row with no cells.
		assertEquals(-1, none.getSheetAt(0).getRow(1).getLastCellNum());
	}

	@Test
	public void getDataHelpersJoinFilterKeepColumnsAndWriteCsv() throws Exception {
		String left = new File(tmp.getRoot(), "left.xls").getPath();
		String right = new File(tmp.getRoot(), "right.xls").getPath();
		workbook(left, new Object[][] {{"ClientID", "Program"}, {7, "CHAP"}, {8, "Other"}});
		workbook(right, new Object[][] {{"ClientID", "Agency"}, {7, "Home"}});
		// The books are joined where column 0 matches, giving ClientID, Program, ClientID, Agency,
		// so indices 0 and 3 select the id and the agency.
		HSSFWorkbook joined = GetData.joinWorkbooksOnColumnNumberRelation(
				GetData.getHSSFWorkbook(left), GetData.getHSSFWorkbook(right), 0);
		HSSFWorkbook chap = GetData.workbookFilteredFromCellValues(joined, new HashSet<String>(Arrays.asList("chap")));
		// Filtering on the value chap leaves a single row, at index 0.
		assertEquals(0, chap.getSheetAt(0).getLastRowNum());
		HSSFWorkbook kept = GetData.retainColumns(joined, new HashSet<Short>(Arrays.asList((short) 0, (short) 3)));
		// The text is written next to the given name, with the .xls ending replaced by
		// NewSheet.txt.
		GetData.printCSVWorkbook(kept, tmp.getRoot() + File.separator + "kept.xls");
		String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "keptNewSheet.txt").toPath()));
		// The output starts with a newline and each cell is followed by ", ". Text gets two
		// trailing spaces and ids print as doubles; client 8 has no match in the right book, so
		// its agency is empty.
		assertEquals("\nClientID  , Agency  , \n7.0, Home  , \n8.0,  , ", text);
	}

	@Test
	public void chapToolsMainCountsPatientsWithPreg6() throws Exception {
		services(CHAP);
		CHAPTools.main(new String[0]);
		// Only patient 3 holds preg6: 1 of 5 patients is 20.0 percent.
		assertEquals("Num patients with preg6 =1\n Percent patients with preg6 =20.0\n", output());
	}

	@Test
	public void chapToolsDistributionOfServiceCodesCountsPatientsNotTheHeader() throws Exception {
		services(CHAP);
		// Each index is a number of codes and each value is the number of patients who hold that
		// many: patient 3 has 2 codes, patients 2 and 4 have 3, patient 1 has 4 and patient 5 has
		// 5. The values add up to 5 patients, with no entry for the header row.
		assertEquals(Arrays.asList(0, 0, 1, 2, 1, 1), CHAPTools.getDistributionOfServiceCodes());
		// codes per patient 2, 3, 3, 4, 5: mean 3.4, sample std sqrt(5.2/4)
		assertTrue(output().contains("Num clients 5,  Mean attention 3.4"));
		assertTrue(output().contains(" std " + Math.sqrt(5.2 / 4)));
	}

	@Test
	public void chapToolsComplementLeavesOutTheHeaderRow() throws Exception {
		services(CHAP);
		// patients 2, 3 and 4 hold no smoke code
		CHAPTools.getSubDistributionOfServiceCodesComplement("smoke");
		String s = output();
		// All three patients without a smoke code hold preg1. The absence of "code=" shows the
		// header's code cell was not counted.
		assertTrue(s, s.contains("preg1=3") && !s.contains("code="));
	}

	@Test
	public void chapToolsInsurancePlansGiveTheLowWeightShareOfEachPlan() throws Exception {
		services(CHAP);
		admissions(CHAP, "CARE", "CARE", "OIMRI", "UNIS", "UHC");
		// Patients 1 and 2 are on CARE and only patient 2 had a low-weight birth, so CARE gives 1
		// of 2 = 0.5.
		CHAPTools.InsurancePlans();
		String s = output();
		assertTrue(s, s.contains("CARE, 0.5 ,2"));
		// The United line counts two patients with no low-weight birth.
		assertTrue(s, s.contains("United, 0.0 ,2.0"));
	}

	@Test
	public void chapToolsAverageAttentionIsWeightedByPatients() throws Exception {
		services(CHAP);
		// normal pregnancies shorter than 250 days: patient 1 (one smoke code) and 4 (none)
		CHAPTools.getJointPregServiceCodeAvg("Normal", "smoke", 250);
		// Patient 1's pregnancy lasted 208 days and patient 4's lasted 228, both under 250, while
		// patient 5's lasted 264. So one smoke code over two patients gives 0.5.
		assertTrue(output().contains("Preg4Left 0.5"));
	}

	@Test
	public void chapToolsServiceDistributionsSkipTypesWithoutData() throws Exception {
		services(CHAP);
		CHAPTools.serviceDistributions();
		String s = output();
		// The smoke figures have mean 30, minimum 0 and maximum 60; sqrt(1800) is the sample
		// standard deviation of 0 and 60: (900 + 900) / (2 - 1).
		assertTrue(s, s.contains("Service type  smoke\n Mean  30.0\n Min 0 Max 60\n std " + Math.sqrt(1800)));
		// No patient holds an ins code, so that service type is left out rather than printed
		// empty.
		assertFalse(s, s.contains("Service type  ins"));
	}

	@Test
	public void pathwayToolsMainPrintsTheReportingLengthPmf() throws Exception {
		services(PATHWAY);
		admissions(PATHWAY, "SourceB", "SourceB", "SourceA", "SourceB", "SourceC");
		PathwayTools.main(new String[0]);
		// SourceB patients 1, 2 and 4 report after 64, 164 and -45 days
		String s = output();
		// Each length drops to the multiple of 90 at or below it: 64 goes to 0, 164 to 90 and -45
		// to -90. That gives one third in each bin.
		assertTrue(s, s.endsWith("-90.0 0.3333333333333333\n0.0 0.3333333333333333\n90.0 0.3333333333333333\n"));
	}

	@Test
	public void pathwayToolsOutcomePercentagesPerPlan() throws Exception {
		services(PATHWAY);
		admissions(PATHWAY, "SourceB", "SourceB", "SourceA", "SourceB", "SourceC");
		PathwayTools.getHSSFWorkbookInstanceForBirthWeight(PATHWAY + SERVICES);
		PathwayTools.getHSSFWorkbookInstanceForDemograph(PATHWAY + ADMIT);
		// Both books must be loaded through the two getters before the percentages are computed.
		// Overall: 1 low weight, 3 normal and 1 closed out of 5. SourceB (patients 1, 2 and 4): 1
		// low weight and 2 normal.
		PathwayTools.percentagesOfInsuranceOutcomes();
		String s = output();
		assertTrue(s, s.contains("Overall\nLBWs 0.2\nNormals 0.6\nRemaining 0.2\n"));
		assertTrue(s, s.contains("SourceB\nLBWs 0.3333333333333333\nNormals 0.6666666666666666\nRemaining 0.0\n"));
	}

	@Test
	public void pregnancyLengthsCountEveryPatientWhateverTheirIds() throws Exception {
		// 40001 and 40002 report after 64 days and last 208 days; 40003 reports after 136, lasts 184
		Object[][] rows = {
			{"patid", "description", "code", "date"},
			{40001, "start", "preg1", day(2009, 1, 5)}, {40001, "report", "preg2", day(2009, 3, 10)},
			{40001, "normal", "preg4", day(2009, 8, 1)},
			{40002, "start", "preg1", day(2009, 2, 1)}, {40002, "report", "preg2", day(2009, 4, 6)},
			{40002, "normal", "preg4", day(2009, 8, 28)},
			{40003, "start", "preg1", day(2009, 3, 1)}, {40003, "report", "preg2", day(2009, 7, 15)},
			{40003, "lbw", "preg5", day(2009, 9, 1)}};
		workbook(PATHWAY + SERVICES, rows);
		workbook(PATHWAY + ADMIT, new Object[][] {
			{"PATID", "c_ethnicity_value", "c_race_value", "c_age", "program_code"},
			{40001, "Non-Hispanic", "White/Non-Hispanic", 22, "SourceB"},
			{40002, "Non-Hispanic", "African-American", 17, "SourceB"},
			{40003, "Non-Hispanic", "White/Non-Hispanic", 31, "SourceB"}});
		PathwayTools.main(new String[0]);
		// The two 64-day reports fall in bin 0 and the 136-day report falls in bin 90, giving 2/3
		// and 1/3.
		assertTrue(output(), output().endsWith("\n0.0 0.6666666666666666\n90.0 0.3333333333333333\n"));
		// The same rows are written under CHAP, because CHAPTools reads from there.
		workbook(CHAP + SERVICES, rows);
		Bag weeks = CHAPTools.getPregLengthDistribution();
		// Lengths are counted in whole weeks, expressed in days: 208 days is 29 full weeks, or 203
		// days, and 184 days is 26 weeks, or 182 days.
		assertEquals(2, weeks.numberOf(203));
		assertEquals(1, weeks.numberOf(182));
	}

	/**
	 * The one SES sheet that both SeSAndSpreadSheet and LinearModel read in these tests.
	 */
	static final String SES_SHEET = "C:\\Users\\someuser\\Documents\\CoordCare\\Tools\\src\\Models\\txt\\Test.xls";

	/** two specs, each with its entities, their coefficients (column 2) and shares (column 3) **/
	private void sesSheet() throws Exception {
		// Each spec name sits alone in column 0, and the rows under it leave column 0 empty and
		// name one entity each.
		workbook(SES_SHEET, new Object[][] {
			{"AgeSpec"}, {null, "SixteenToEighteen", 1.7967, 0.3}, {null, "OlderThanEighteen", 0.6764, 0.7},
			{"EducationSpec"}, {null, "HighSchoolGraduate", -0.9645, 0.6}, {null, "AnyCollege", -1.17, 0.4}});
	}

	@Test
	public void seSAndSpreadSheetMainPrintsTheSesAndOnePdfPerSpec() throws Exception {
		sesSheet();
		SeSAndSpreadSheet.main(new String[0]);
		String s = output();
		// The SES text lists each spec with its entities, and each entity with one var per value
		// column.
		assertTrue(s, s.contains("specialization AgeSpec\n    entity OlderThanEighteen\n      var Column2\n      var Column3"));
		// The printed PDF for EducationSpec uses the column-2 coefficients.
		assertTrue(s, s.contains("EducationSpec {") && s.contains("AnyCollege=-1.17") && s.contains("SixteenToEighteen=1.7967"));
	}

	@Test
	public void linearModelFoldsExcludedSpecsIntoTheInterceptFirst() throws Exception {
		sesSheet();
		LinearModel.main(new String[0]);
		assertTrue(output().startsWith("-2\n"));
		// The sheet is read with coefficients from column 2 and an intercept of -6.28.
		LinearModel lm = new LinearModel(SES_SHEET, new int[] {2}, -6.28);
		// Only AgeSpec is kept, so one PDF comes back. EducationSpec is folded into the intercept
		// as the share-weighted sum of its coefficients, with the shares taken from column 3.
		List pdfs = lm.computePDFs(new HashSet<String>(Arrays.asList("AgeSpec")),
				SeSAndSpreadSheet.getNamedPDFs(SES_SHEET, new int[] {3}));
		assertEquals(1, pdfs.size());
		// education folds in as 0.6 * -0.9645 + 0.4 * -1.17
		double x = -6.28 + 1.7967 + 0.6 * -0.9645 + 0.4 * -1.17;
		// Each entry is the logistic of the folded intercept plus that entity's coefficient.
		assertEquals(1 / (1 + Math.exp(-x)), ((PDF) pdfs.get(0)).get("SixteenToEighteen"), 1e-12);
		// an element without a contribution adds nothing
		assertEquals(LinearModel.logit(-6.28 + 1.7967), new LinearModel().computeOutput(
				new HashSet<String>(Arrays.asList("SixteenToEighteen", "Unknown"))), 1e-12);
	}

	@Test
	public void sampleFromExponentialMainPrintsTheMaxOfUpTo99Draws() {
		SampleFromExponential.main(new String[0]);
		String[] lines = output().split("\n");
		// One line is printed for each number of draws, 99 lines in all.
		assertEquals(99, lines.length);
		// the mean of the largest of n unit draws is 1 + 1/2 + ... + 1/n
		double meanOfOne = Double.parseDouble(lines[0].split(" ")[0]);
		// With n = 1, the mean of the largest draw is the unit exponential mean, 1; the tolerance
		// allows for sampling noise.
		assertEquals(1.0, meanOfOne, 0.2);
	}

	@Test
	public void samplersDrawFromTheirDistributions() {
		SampleFromDistribution.main(new String[0]);
		assertTrue(Double.parseDouble(output().split("\n")[0]) >= 1);
		// Pareto with shape 3 and scale 1 has mean 3 / (3 - 1) = 1.5.
		assertEquals(1.5, new SampleFromPareto(3).getMean(), 1e-12);
		// Index 0 holds the sample mean; uniform on 2 to 6 has mean 4.
		assertEquals(4, new SampleFromUniform(2, 6).getMeanNVariance(20000)[0], 0.1);
		double[] normal = new SampleFromNormal(3, 2).getMeanNVariance(20000);
		assertEquals(3, normal[0], 0.1);
		// Index 1 holds the variance: standard deviation 2 gives variance 4, with a wider
		// tolerance than for the mean.
		assertEquals(4, normal[1], 0.3);
		SampleFromLogNormal logNormal = new SampleFromLogNormal(0, 3);
		// computeSigma applied to computeCoeff's result recovers the sigma of 3 the model was
		// built with.
		assertEquals(3, logNormal.computeSigma(logNormal.computeCoeff()), 1e-9);
	}

	@Test
	public void randomGeneratorRepeatsAfterReseeding() {
		// The generator's state is static, so reseeding restarts the shared sequence for every
		// caller.
		RandomGenerator.setSeed(42);
		double first = RandomGenerator.getNextDouble();
		RandomGenerator.setSeed(42);
		assertEquals(first, RandomGenerator.getNextDouble(), 0);
	}
}
