/*
 * Reads cells, rows, dates and key-value columns from HSSF workbooks as strings, turning missing
 * rows and cells into null or "" instead of failing. Lookups pass cells to getValue or
 * getCellValue, which format numbers as Java doubles and hand other cell types to
 * Spreadsheet.getValue. Date helpers reduce dates to year and day-of-year pairs through one shared
 * static calendar. Column scans build sets or relations that relationHasMultipleValues can check
 * and makeHSSFWorkbook can write out.
 */
package com.lanmelio.devs.analytics;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class MySpreadSheet extends GetData {


	/**
	 * Returns null when the row lies past the last row, the row is absent, or col exceeds the
	 * row's last cell number, so no lookup goes outside the sheet.
	 */
	public static HSSFCell getRowColumnForSheet(HSSFWorkbook wb, int row, int col, int sheetIndex) {
		HSSFSheet sheet = wb.getSheetAt(sheetIndex); 
		int lastRow = sheet.getLastRowNum();
		if (row <=lastRow) {
			HSSFRow r = 	sheet.getRow(row); 
			if (r==null) return null;
			int lastCol = r.getLastCellNum();
			if (col <=lastCol) {
				return r.getCell((short) col);
			}
			else
				return null;
		}
		else
			return null;

	}

	public static String getValue(HSSFCell c) {
		if (c==null) return "";
		// Numbers come back in Java's double form, so a cell holding 3 gives "3.0"; a null cell
		// gives "".
		if (c.getCellType()==HSSFCell.CELL_TYPE_NUMERIC)
		{
			return "" + c.getNumericCellValue();
		}
		else
			return Spreadsheet.getValue(c);
	}

	public static String getRowColumnValueForSheet(HSSFWorkbook wb, int row, int col, int sheetIndex) {
		HSSFCell c = getRowColumnForSheet( wb, row, col, sheetIndex) ;
		return getValue(c);
	}

	/**
	 * The array is sized from getLastCellNum; slots before the first cell stay null, while absent
	 * cells inside the loop's range become "" through getValue. A missing row gives null.
	 */
	public static String[] getRowValuesForSheet(HSSFWorkbook wb, int row, int sheetIndex) {
		HSSFSheet sheet = wb.getSheetAt(sheetIndex);
		HSSFRow r = sheet.getRow(row);
		if (r==null) return null;
		int lastCol = r.getLastCellNum();
		String [] rowarray = new String [ lastCol + 1];
		for(short j = r.getFirstCellNum(); j < r.getLastCellNum(); j++)  {
			HSSFCell c = r.getCell(j); 
			rowarray[j] = getValue(c);
		}
		return rowarray;
	}

	/**
	 * Unlike getValue, text from non-numeric cells is trimmed and lowercased, so " Yes " reads as
	 * "yes"; the scans and cellEquals below compare in this form.
	 */
	public static String getCellValue(HSSFCell c) {
		String cval = "";
		if (c==null) return "";
		if (c.getCellType()==HSSFCell.CELL_TYPE_NUMERIC)
		{
			cval = "" + c.getNumericCellValue()+"".trim().toLowerCase();
		}
		else
			cval = Spreadsheet.getValue(c).trim().toLowerCase();
		return cval;

	}

	/**
	 * Shared by getDateValue and getCellDateValue; each call resets it with setTime before reading
	 * fields.
	 */
	static Calendar cal = new GregorianCalendar();

	public static int[] getDateValue(Date d)
	{
		cal.setTime(d);
		int yr = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_YEAR);
		return new int[] {yr, day};
	}
	/**
	 * Gives {0, 0} for a null or non-numeric cell in place of a year and day.
	 */
	public static int[] getCellDateValue(HSSFCell c) {

		if (c==null) return new int[2];
		if (c.getCellType()==HSSFCell.CELL_TYPE_NUMERIC)
		{
			Date d = c.getDateCellValue();  // gives a date in an invariant format
			// get year and day from the date
			cal.setTime(d);
			int yr= cal.get(Calendar.YEAR);
			int day = cal.get(Calendar.DAY_OF_YEAR);
			return new int[] {yr, day};
		}
		return new int[2];
	}
	/**
	 * Counts every year as 365 days: from 2019-12-31 (day 365) to 2020-01-01 (day 1) gives 1*365 +
	 * 1 - 365 = 1. A null date gives 0, and a date2 earlier than date1 gives a negative count.
	 */
	public static int dayDifference(Date date1, Date date2) {
		if (date1==null || date2==null) return 0;
		int [] d1 = getDateValue(date1);
		int [] d2 = getDateValue(date2);
		// assume no difference d2[0] - d1[0] is > 0 and not dependent on leap year
		if (d2[0]==d1[0]) return d2[1] -d1[1]; 
		else return (d2[0] - d1[0]) * 365 + d2[1] - d1[1]; 

	}
	// check whether cell contest are valid data - 0 year means no valid date
	public static int dayDifferenceCheck(Date date1, Date date2) {
		// Same count as dayDifference, except that a year of 0 in either date gives 0.
		if (date1==null || date2==null) return 0;
		int [] d1 = getDateValue(date1);
		int [] d2 = getDateValue(date2);
		if (d2[0]==0 || d1[0]==0) return 0; 
		// assume no difference d2[0] - d1[0] is > 0 and not dependent on leap year
		if (d2[0]==d1[0]) return d2[1] -d1[1]; 
		else return (d2[0] - d1[0]) * 365 + d2[1] - d1[1]; 

	}
	/**
	 * Same 365-day count over the pairs from getCellDateValue; a null cell argument gives 0.
	 */
	public static int dayDifference(HSSFCell c1, HSSFCell c2) {
		if (c1==null || c2==null) return 0;
		int [] d1 = getCellDateValue(c1);
		int [] d2 = getCellDateValue(c2);
		// assume no difference d2[0] - d1[0] is > 0 and not dependent on leap year
		if (d2[0]==d1[0]) return d2[1] -d1[1]; 
		else return (d2[0] - d1[0]) * 365 + d2[1] - d1[1]; 
	} 
	// check whether cell contest are valid data - 0 year means no valid date
	public static int dayDifferenceCheck(HSSFCell c1, HSSFCell c2) {
		if (c1==null || c2==null) return 0;
		// a cell that holds no number, such as text, gives no date, and so 0
		Date d1 = c1.getCellType()==HSSFCell.CELL_TYPE_NUMERIC ? c1.getDateCellValue() : null;  // gives a date in an invariant format
		Date d2 = c2.getCellType()==HSSFCell.CELL_TYPE_NUMERIC ? c2.getDateCellValue() : null;
		return dayDifferenceCheck( d1,  d2);
	} 
	/**
	 * Same bounds checks as getRowColumnForSheet, fixed to sheet index 0.
	 */
	public static HSSFCell getCellAtRowColumn(HSSFWorkbook wb, int row, int col)
	{
		HSSFSheet sheet = wb.getSheetAt(0); // assume first sheet
		int lastRow = sheet.getLastRowNum();
		if (row <=lastRow) {
			HSSFRow r = 	sheet.getRow(row); 
			if (r==null) return null;
			int lastCol = r.getLastCellNum();
			if (col <=lastCol) {
				return r.getCell((short) col);
			}
			else
				return null;
		}
		else
			return null;
	}

	public static String getCellValueAtRowColumn(HSSFWorkbook wb, int row, int col)
	{
		HSSFCell c = getCellAtRowColumn(wb, row, col);
		return getCellValue(c);
	}

	/**
	 * Scans every row of the named sheet and skips any row whose key or value cell is absent, lies
	 * past the row's last cell number, or is empty after trimming. Keys are stored in normalized
	 * text, so "A" and "a" share one key.
	 */
	public static Relation getValuePairsAt(HSSFWorkbook wb, String sheetNm, int colNumKey, int colNumVal) {
		Relation f = new Relation();
		HSSFSheet sheet = wb.getSheet(sheetNm);
		for(Iterator it = sheet.rowIterator(); it.hasNext();){
			HSSFRow r = (HSSFRow) it.next();
			if (colNumKey <= r.getLastCellNum() ) {
				HSSFCell c = r.getCell((short) colNumKey);
				if (c != null ) {
					String cv = getCellValue(c);
					if (cv.equals(""))
						continue;
					// here cv is not empty
					if (colNumVal <= r.getLastCellNum() ) {
						HSSFCell c1 = r.getCell((short) colNumVal);
						if (c1 != null ) {
							String c1v = getCellValue(c1);
							if (c1v.equals(""))
								continue;
							else
								f.put(cv, c1v);
						}
					}

				}
			}
		}
		return f;
	}
	/**
	 * Collects the distinct non-empty normalized values of one column of the first sheet in string
	 * order, so "10.0" sorts before "9.0".
	 */
	public static TreeSet getValuesAt(HSSFWorkbook wb, int colNum) {
		TreeSet hs = new TreeSet();
		HSSFSheet sheet = wb.getSheetAt(0); // assume first sheet
		for(Iterator it = sheet.rowIterator(); it.hasNext();){
			HSSFRow r = (HSSFRow) it.next();
			if (colNum <= r.getLastCellNum() ) {
				HSSFCell c = r.getCell((short) colNum);
				if (c != null ) {
					String cv = getCellValue(c);
					if (cv.equals(""))
						continue;
					// here cv is not empty
					else
						hs.add(cv);
				}
			}
		}
		return hs;
	}
	/**
	 * Same per-row rules as the sheet-named version, but covers every sheet in order and pools all
	 * pairs into one relation.
	 */
	public static Relation getValuePairsAt(HSSFWorkbook wb, int colNumKey, int colNumVal) {
		Relation f = new Relation();

		for (int i=0; i < wb.getNumberOfSheets(); i++) {
			HSSFSheet sheet = wb.getSheetAt(i);
			for(Iterator it = sheet.rowIterator(); it.hasNext();){
				HSSFRow r = (HSSFRow) it.next();
				if (colNumKey <= r.getLastCellNum() ) {
					HSSFCell c = r.getCell((short) colNumKey);
					if (c != null ) {
						String cv = getCellValue(c);
						if (cv.equals(""))
							continue;
						// here cv is not empty
						if (colNumVal <= r.getLastCellNum() ) {
							HSSFCell c1 = r.getCell((short) colNumVal);
							if (c1 != null ) {
								String c1v = getCellValue(c1);
								if (c1v.equals(""))
									continue;
								else
									f.put(cv, c1v);
							}
						}

					}
				}
			}
		}
		return f;
	}
	/**
	 * An empty relation yields a set holding only the string "No keys found"; otherwise the set
	 * holds each key that has two or more values, and is empty when no key does.
	 */
	public static HashSet relationHasMultipleValues(Relation r) {
		HashSet keysWithMult = new HashSet();
		Set keys = r.keySet();
		if  (keys.isEmpty()) {
			keysWithMult.add("No keys found");
			return keysWithMult;
		}
		for(Object o: keys) {
			Set vals = r.getSet(o);
			if (vals.size() > 1)
				keysWithMult.add(o);
		}
		return keysWithMult;
	}

	/**
	 * Compares normalized text, so a numeric 3 matches a text cell "3.0", and a null cell matches
	 * a cell whose text is empty.
	 */
	public static boolean cellEquals(HSSFCell c, HSSFCell c1)
	{
		return getCellValue(c).equals(getCellValue(c1));
	}
	/** writes a relation r to a two-column sheet,
	 * one row per pair of a key and one of its values **/
	public static HSSFWorkbook makeHSSFWorkbook(Relation r)
	{
		HSSFWorkbook nwb = new HSSFWorkbook();
		HSSFSheet sheet = nwb.createSheet();
		// i counts rows across all keys, so a key with two values takes two consecutive rows, each
		// repeating the key in column 0.
		int i=0;
		for (Object k : r.keySet()) {
			for (Object v: r.getSet(k)) {
				HSSFRow nr = sheet.createRow(i);
				for (short j=0; j<=1; j++) {
					HSSFCell rc = nr.createCell(j);
					if (j==0)
						rc.setCellValue(k.toString());
					else
						rc.setCellValue(v.toString());
				}
				i++;
			}
		}
		return nwb;
	}
}
