/*
 * Static helpers load a workbook and turn its cells into strings. getRowColumnForSheet locates a
 * cell with range checks, and getValue renders it. getRowColumnValueForSheet and
 * getRowValuesForSheet combine the two for a single cell or a whole row.
 */
package com.lanmelio.devs.analytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class Spreadsheet {

	/**
	 * On a missing or unreadable file the stack trace is printed and an empty new workbook is
	 * returned.
	 */
	public static HSSFWorkbook getWorkbook(String xlsfile) {
		HSSFWorkbook wb = new HSSFWorkbook();
		try {
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(
					xlsfile));
			wb = new HSSFWorkbook(fs);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return wb;
	}

	/**
	 * Returns null when the row index is past the sheet's last row, when that row was never
	 * created, or when the column index exceeds the row's lastCellNum.
	 */
	public static HSSFCell getRowColumnForSheet(HSSFWorkbook wb, int rowIndex,
			int colIndex, int sheetIndex) {

		HSSFSheet sheet = wb.getSheetAt(sheetIndex);
		int lastRow = sheet.getLastRowNum();
		if (rowIndex <= lastRow) {
			HSSFRow row = sheet.getRow(rowIndex);
			if (row == null)
				return null;
			int lastCol = row.getLastCellNum();
			if (colIndex <= lastCol) {
				return row.getCell((short) colIndex);
			}
		}
		return null;
	}

	public static String getValue(HSSFCell c) {
		String val = "";
		if (c == null) {
			return val;
		} else if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC || c.getCellType() == HSSFCell.CELL_TYPE_FORMULA && c.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_NUMERIC) {
			// Numbers, a formula's numeric result too, are rendered as doubles, so 3 becomes "3.0".
			val = "" + c.getNumericCellValue();
		} else if (c.getCellType() == HSSFCell.CELL_TYPE_STRING || c.getCellType() == HSSFCell.CELL_TYPE_FORMULA && c.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_STRING) {
			val = c.getStringCellValue();
		} else
		{
			// a blank cell gives "", a boolean TRUE or FALSE, an error its text such as #DIV/0!,
			// and any other formula its text
			val = c.toString();
		}
		return val;
	}

	public static String getRowColumnValueForSheet(HSSFWorkbook wb,
			int rowIndex, int colIndex, int sheetIndex) {
		// A null lookup result becomes an empty string, so an out-of-range position and a blank
		// cell both read as "".
		HSSFCell c = getRowColumnForSheet(wb, rowIndex, colIndex, sheetIndex);
		return getValue(c);
	}

	/**
	 * Returns null for a missing row. Otherwise the array has length lastCellNum + 1 and is filled
	 * from the first cell index to lastCellNum - 1. Example: cells in columns 2 to 4 give
	 * lastCellNum 5 and an array of 6, with entries 2 to 4 filled and 0, 1 and 5 left null; a
	 * missing cell inside the range reads as "".
	 */
	public static String[] getRowValuesForSheet(HSSFWorkbook wb, int rowIndex,
			int sheetIndex) {
		HSSFSheet sheet = wb.getSheetAt(sheetIndex);
		HSSFRow row = sheet.getRow(rowIndex);
		if (row == null)
			return null;

		int lastCol = row.getLastCellNum();
		String rowarray[] = new String[lastCol + 1];
		for (short j = row.getFirstCellNum(); j < row.getLastCellNum(); j++) {
			HSSFCell c = row.getCell(j);
			rowarray[j] = getValue(c);
		}
		return rowarray;
	}

	/*
	 * Prints every cell of every sheet of a sample workbook.
	 */
	public static void main(String[] args) {

		// If loading fails, the workbook stays empty and the loop below prints nothing.
		HSSFWorkbook wb = new HSSFWorkbook();
		try {
			POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(
					"C:\\Users\\someuser\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls"));
			wb = new HSSFWorkbook(fs);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			HSSFSheet sheet = wb.getSheetAt(i);

			System.out.println("\nSHEET NAME =============== " + wb.getSheetName(i));
			for (Iterator it = sheet.rowIterator(); it.hasNext();) {
				HSSFRow row = (HSSFRow) it.next();
				System.out.println("");

				// Only non-null cells print, each as its column index, "= " and its value; numeric
				// cells print their double directly, and all others go through getValue.
				for (short j = row.getFirstCellNum(); j < row.getLastCellNum(); j++) {
					HSSFCell c = row.getCell(j);
					if (c != null) {
						if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
							System.out.print(j + "= " + row.getCell(j).getNumericCellValue() + " ");
						} else {
							System.out.print(j + "= " + getValue(row.getCell(j)) + " ");
						}
					}
				}
			}
		}

	}
}
