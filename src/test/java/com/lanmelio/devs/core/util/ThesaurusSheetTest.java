/*
 * Tests that spreadsheet sheets and plain-text tables become SES and PES XML files through
 * thesaurus, and that PES rows can be traced back to their IDs. writeSheet builds a one-sheet .xls
 * in the temporary folder and returns that folder as a path prefix. Each test passes the prefix to
 * a thesaurus call and then reads or lists the files the call left in the same folder, so every
 * path is the prefix plus a bare file name.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThesaurusSheetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rows may be ragged, since each row makes only as many cells as it has entries. Double values
	 * become numeric cells and anything else is cast to String, so any other type throws
	 * ClassCastException.
	 */
	String writeSheet(String name, Object[][] rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.createSheet("S");
		for (int i = 0; i < rows.length; i++) {
			HSSFRow r = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++)
				if (rows[i][j] instanceof Double)
					r.createCell(j).setCellValue((Double) rows[i][j]);
				else
					r.createCell(j).setCellValue((String) rows[i][j]);
		}
		try (FileOutputStream out = new FileOutputStream(tmp.getRoot() + "/" + name + ".xls")) {
			wb.write(out);
		}
		// The trailing slash matters because callers join file names straight onto it, as in
		// folder + pes below.
		return tmp.getRoot() + "/";
	}

	@Test
	public void sheetToSesPesAndBack() throws Exception {
		// The second data row has a fourth cell past the three header columns, so the conversion
		// sees a row longer than its header.
		String folder = writeSheet("Reqs", new Object[][] {
				{ "ID", "SES Micro Representation", "FDDEVS Representation" },
				{ "R1", "Sys is made of Gen, Proc and Sink in parts;", "Gen sends job to Proc" },
				{ "R2", "Proc has variables load; in parts, Gen sends Job to Proc;", "Proc receives job", "note beyond the header" } });
		thesaurus.makeSesNPeSFromSheet(folder, "Reqs");
		String pes = thesaurus.getPeSNameFromSheet(folder, "Reqs");
		String xml = fileHandler.readFromFile(folder + pes);
		// Splitting on the tag and subtracting one counts its occurrences, here 2, one per data
		// row with the header row left out.
		assertEquals(2, xml.split("<ReqsRowDescription>").length - 1);
		assertTrue(xml.contains("numContainedInSReqsRows=\"2\""));
		// the cells lose their commas on the way (removeInvalidXML), sesParse does without them
		assertEquals(new HashSet<Object>(Arrays.asList("Sys", "Gen", "Proc", "Sink")),
				thesaurus.gatherMicroSeSNGenDEVS(folder, "SReqsRow"));
		String ses = fileHandler.readFromFile(folder + "SReqsRowSES.xml");
		assertTrue(ses, ses.contains("name=\"load\"") && ses.contains("outport=outJob, source=Gen, inport=inJob"));
		// The result lists the IDs of the matching rows, each after a comma: Proc is found in both
		// rows, Gen only in R1.
		assertEquals(",R1,R2", thesaurus.doTraceBackToPES(folder, "Reqs", pes, "Proc"));
		assertEquals(",R1", thesaurus.doTraceBackToPES(folder, "Reqs", pes, "Gen"));
	}

	@Test
	public void tableToSesAndPes() throws Exception {
		String folder = tmp.getRoot() + "/";
		// The first entry, ID=Text, names the columns and the next two become rows, as the two
		// ReqDescription elements and the Text value "second" checked below show.
		fileHandler.writeToFile(folder + "reqs.txt", "ID=Text!R1=first!R2=second!");
		thesaurus.makeSeSFromTable("Req", folder, "reqs.txt", new String[] {});
		thesaurus.makePeSFromTable("Req", folder, "reqs.txt");
		String xml = fileHandler.readFromFile(folder + "ReqsInstance.xml");
		assertEquals(2, xml.split("<ReqDescription>").length - 1);
		assertTrue(xml, xml.contains("numContainedInsetOfReqs=\"2\"") && xml.contains("<Text text=\"second\"/>"));
	}

	@Test
	public void extraEntitiesJoinTheRowDescription() throws Exception {
		String folder = writeSheet("T", new Object[][] { { "Name", "Size" }, { "a", 3.0 } });
		// The array in the last argument holds extra entity names, and the assertion expects Note
		// inside the RowDescriptionStructDec aspect.
		sesRelation ses = thesaurus.makeSeSFromSheet(0, "Row", folder, "T.xls", new String[] { "Note" });
		assertTrue(ses.aspectHasEntity().get("RowDescriptionStructDec").contains("Note"));
		// Only one SeSFor file may exist, and its name is built from the "Row" argument.
		assertArrayEquals(new String[] { "SeSForSRows.xml" }, tmp.getRoot().list((d, n) -> n.startsWith("SeSFor")));
		// The numeric cell written as 3.0 reads back as the string "3.0" from row 1, column 1 of
		// sheet 0.
		assertEquals("3.0", spreadSheet.getRowColumnValueForSheet(spreadSheet.getWorkbook(folder + "T.xls"), 1, 1, 0));
	}
}
