/*
 * Loads .xls workbooks from disk and builds new workbooks from them: full copies, copies that keep
 * chosen columns, and filters that collect rows by the text in their cells. A join keys every row
 * of each workbook by the text in one column index. It then writes one sheet where each left row
 * is followed by the cells of each right row with the same key, or by empty cells when nothing
 * matches; the array form chains this join from left to right. concordance reports, for each given
 * text, which loaded workbooks hold it as a string cell, naming them by the sheet-0 name that
 * getHSSFWorkbook sets. testCase chains these steps: load, join, filter, find the header row and
 * print the concordance.
 */
package com.lanmelio.devs.analytics;

import com.lanmelio.devs.core.util.Pair;
import com.lanmelio.devs.core.util.fileHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Static helpers over POI HSSF (.xls) workbooks that load, copy, filter, print and join sheets.
 * Numeric cell values are carried over as numbers and the others as their text; text values gain a
 * trailing space on every copy.
 */
public class GetData extends Spreadsheet {

	/**
	 * Shared static workbook; every method below works on its own parameter or local named wb,
	 * which shadows this field.
	 */
	public static HSSFWorkbook wb = new HSSFWorkbook();
	
	/**
	 * On a missing or unreadable file the error is printed and the empty, sheetless workbook
	 * created first is returned, so callers see zero sheets instead of an exception.
	 */
	public static HSSFWorkbook getHSSFWorkbook(String fileNm) {
		HSSFWorkbook wb = new HSSFWorkbook();
		try {
			POIFSFileSystem fs =
			new POIFSFileSystem(new FileInputStream(fileNm));
			wb = new HSSFWorkbook(fs);
			// Sheet 0 takes the file name, without its folders and made a valid sheet name (at most
			// 31 characters); valueFoundInWhichBooks reads the file name back from it.
			wb.setSheetName(0, org.apache.poi.ss.util.WorkbookUtil.createSafeSheetName(fileNm.substring(Math.max(fileNm.lastIndexOf('/'), fileNm.lastIndexOf('\\')) + 1)));
			
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return wb;
	}
	/**
	 * Every sheet is rebuilt under its own name, and every row keeps its row number and every cell
	 * its column index, so gaps stay where they were. Only values are carried over, as a number or
	 * as getValue text; styles and formulas are not copied.
	 */
	public static HSSFWorkbook copyWorkbook(HSSFWorkbook wb) {
		HSSFWorkbook nwb = new HSSFWorkbook();
		for(int i =0;i< wb.getNumberOfSheets();i++) {
			HSSFSheet sheet = wb.getSheetAt(i);
			HSSFSheet nsheet = nwb.createSheet(wb.getSheetName(i));
			Iterator it = sheet.rowIterator();
			while (it.hasNext()) {
				HSSFRow r = (HSSFRow) it.next();
				HSSFRow nr = nsheet.createRow(r.getRowNum());
				for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
					HSSFCell c = r.getCell(j);
					HSSFCell rc = nr.createCell(j);
					if (c != null) {
						if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {  
							rc.setCellValue(r.getCell(j).getNumericCellValue());
						} else {
							rc.setCellValue(getValue(r.getCell(j)) + " ");
						}
                    }
				}
			}
		}
		return nwb;
	}
	/**
	 * Kept columns are packed to the left in their source order: with columnNums {1, 3}, source
	 * column 1 lands in new column 0 and column 3 in new column 1. The set must hold Short values,
	 * because contains is called with the short j boxed to a Short, and an Integer 1 is not equal
	 * to a Short 1.
	 */
	public static HSSFWorkbook retainColumns(HSSFWorkbook wb, HashSet columnNums) {
		HSSFWorkbook nwb = new HSSFWorkbook();
		for(int i =0;i< wb.getNumberOfSheets();i++) {
			HSSFSheet sheet = wb.getSheetAt(i);
			HSSFSheet nsheet = nwb.createSheet(wb.getSheetName(i));
			Iterator it = sheet.rowIterator();
			while (it.hasNext()) {
				HSSFRow r = (HSSFRow) it.next();
				HSSFRow nr = nsheet.createRow(r.getRowNum());
				short cellNum =0;
				for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
					if (columnNums.contains(j)) {
						HSSFCell c = r.getCell(j);
						// cellNum advances for each kept column even when the source cell is null,
						// so a blank still takes up its slot and later columns stay aligned.
						HSSFCell rc = nr.createCell(cellNum);
						cellNum++;
						if (c != null) {
							if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {  
								rc.setCellValue(c.getNumericCellValue());
							} else {
								rc.setCellValue(getValue(c) + " ");
							}
	                    }
					}
				}
				if (nr == null) {
					nsheet.removeRow(nr);
				}					
			}
		}
		return nwb;
	}
	/**
	 * Each sheet's name is printed, then each row on a new line as "index= value" pairs; null
	 * cells are skipped, so gaps show only as missing indexes.
	 */
	public static void printWorkbook(HSSFWorkbook wb) { 
		for(int i =0;i< wb.getNumberOfSheets();i++) { 
	        HSSFSheet sheet = wb.getSheetAt(i); 
	        System.out.println("\nSHEET NAME =============== " + wb.getSheetName(i)); 
	        Iterator it = sheet.rowIterator(); 
	        while (it.hasNext()) { 
	                HSSFRow r = (HSSFRow) it.next(); 
	                System.out.println(""); 
	                for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
	                	HSSFCell c = r.getCell(j); 
	                	if (c != null) {
	                		if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {  
	                			System.out.print(j + "= " + r.getCell(j).getNumericCellValue() + " "); 
	                		} else {
	                			System.out.print(j + "= " +getValue(r.getCell(j)) + " "); 
	                		}
	                	}
	                }
	        } 
		} 
	} 
	
	/**
	 * Values are printed comma-separated with no sheet names or indexes, so missing cells shift
	 * later values left and column positions are lost.
	 */
	public static void printCSVWorkbook(HSSFWorkbook wb) {
		for(int i =0;i< wb.getNumberOfSheets();i++) { 
	        HSSFSheet sheet = wb.getSheetAt(i); 
	        Iterator it = sheet.rowIterator(); 
	        while (it.hasNext()) { 
	                HSSFRow r = (HSSFRow) it.next(); 
	                System.out.println(""); 
	                for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
	                	HSSFCell c = r.getCell(j); 
	                	if (c != null) {
	                		if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {  
	                			System.out.print(r.getCell(j).getNumericCellValue() + ", "); 
	                		} else {
	                			System.out.print(getValue(r.getCell(j)) + ", "); 
	                		}
	                	}
	                }
	        } 
		} 
	}
	/**
	 * One text is built per sheet and written to fileNm minus its last four characters, plus the
	 * sheet name and ".txt"; for example "out.xls" with a sheet "Data" gives "outData.txt".
	 */
	public static void printCSVWorkbook(HSSFWorkbook wb, String fileNm) {
		String s = "";
		for(int i =0;i< wb.getNumberOfSheets();i++) { 
	        HSSFSheet sheet = wb.getSheetAt(i); 
	        // Reset for each sheet, so each file holds only its own sheet's rows.
	        s = "";
	        String sheetNm = wb.getSheetName(i);
	        Iterator it = sheet.rowIterator(); 
	        while (it.hasNext()) { 
	                HSSFRow r = (HSSFRow) it.next(); 
	                s = s + "\n"; 
	                for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
	                	HSSFCell c = r.getCell(j); 
	                	if (c != null) {
	                		if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {  
	                			s = s + r.getCell(j).getNumericCellValue() + ", "; 
	                		} else {
	                			String val = getValue(r.getCell(j)); 
	                			s = s + val + ", ";
	                		}
	                	}
	                }
	        } 
	        // A sheet whose last row number is 0 (empty, or holding only row 0) gets no file.
	        if (sheet.getLastRowNum() == 0) {
	        	continue;
	        } else {
	        	String fn = fileNm.substring(0,fileNm.length() -4);
	        	fileHandler.writeToFile(fn + sheetNm +".txt", s);
	        }
		} 
	}
	/**
	 * Writes the workbook in binary .xls form; errors are printed, not thrown, and the finally
	 * block closes the stream whenever it was opened.
	 */
	public static void printWorkbook(HSSFWorkbook wb, String fileOutNm) { 
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(fileOutNm);
		} catch (FileNotFoundException ex) {
			ex.getMessage();
			ex.printStackTrace();
		}
		try {
			wb.write(fs);
		} catch (IOException ex) {
			ex.getMessage();
			ex.printStackTrace();
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
			} catch(Exception e) {
				e.getMessage();
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Every row of every sheet is stored under the text of its cell at columnNum; rows without
	 * that cell are left out.
	 */
	public static Relation cellToRowRelation(HSSFWorkbook wb, int columnNum) {
		Relation relation = new Relation();
		for(int i =0;i< wb.getNumberOfSheets();i++) {
			HSSFSheet sheet = wb.getSheetAt(i); 
	        Iterator it = sheet.rowIterator(); 
	        while (it.hasNext()) { 
	                HSSFRow r = (HSSFRow) it.next(); 
	                for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
	                	HSSFCell c = r.getCell(j); 
	                	if (c != null && j == columnNum) {
	                		if (c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {  
	                			// Numbers are cut to int before becoming text, so 42.0 and 42.7
	                			// both give the key "42", and 42.0 meets a text cell "42" on the
	                			// same key.
	                			relation.put(((int) c.getNumericCellValue()+"").trim(),r);
	                		} else {
	                			// Trimming also strips the trailing space that copies add to text,
	                			// so a workbook that came out of an earlier join is keyed the same
	                			// as its source.
	                			relation.put((getValue(c)).trim(),r);
	                		}
	                	}
	                }
	        }
		}
		return relation;
	}
	/**
	 * Writes one sheet "NewSheet" with one row per pair, in the relation's iteration order from
	 * row 0; keys are not written, and each cell keeps its column index.
	 */
	public static HSSFWorkbook RelationToWorkbook(Relation relation) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("NewSheet"); 
		Iterator it = relation.iterator();
		int i = 0;
		while (it.hasNext()) {
			Pair p = (Pair) it.next();
			String key = (String) p.getKey();
			HSSFRow r = (HSSFRow) p.getValue();
			HSSFRow nr = sheet.createRow(i);
			i++;
            for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
            	HSSFCell oc = r.getCell(j); 
            	HSSFCell nc = nr.createCell(j);
            	if (oc != null) {
            		if (oc.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
            			nc.setCellValue(r.getCell(j).getNumericCellValue());
            		} else {
            			nc.setCellValue(getValue(r.getCell(j)) + " ");
            		}
            	}
            }
            
		}
		return wb;
	}
	/**
	 * Returns the largest getLastCellNum over the relation's rows (the last cell index plus one,
	 * in POI), or 0 when the relation is empty; this sets the padding width for unmatched rows.
	 */
	public static int getMaxLength(Relation r) {
		int max = 0;
		for(Object o:r.valueSet()){
			HSSFRow nr = (HSSFRow) o;
			if (nr.getLastCellNum() > max) {
				max = nr.getLastCellNum();
			}
		}
		return max;
	}
	/**
	 * Left join: each pair of relation yields one output row for each row of otherRelation stored
	 * under the same key, or one padded row when there is none.
	 */
	public static HSSFWorkbook relationToWorkbook(Relation relation, Relation otherRelation) {
		//populate our workbook from a Relation object
		int max = getMaxLength(otherRelation);
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("NewSheet"); 
		Iterator it = relation.iterator();
		int i = 0;
		while (it.hasNext()) {
			Pair p = (Pair) it.next();
			HSSFRow r = (HSSFRow) p.getValue();
			String cval = (String) p.getKey();
			Set rows = otherRelation.getSet(cval);
			// No match: the left cells are copied, then max empty cells are added. A left row
			// ending at getLastCellNum 3 with max 4 gets cells 0 to 6, with cells 3 to 6 blank.
			if (rows.isEmpty()) {
				HSSFRow nr = sheet.createRow(i);
				i++;
				for (short j= r.getFirstCellNum(); j < r.getLastCellNum() + max;j++) {
	            	HSSFCell nc = nr.createCell(j);
	            	if ((r.getFirstCellNum() <= j)  && (j < r.getLastCellNum())) {
		            	HSSFCell oc = r.getCell(j); 
	            		if (oc != null) {
		            		if (oc.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
		            			nc.setCellValue(r.getCell(j).getNumericCellValue());
		            		} else {
		            			nc.setCellValue(getValue(r.getCell(j)) + " ");
		            		}
		            	}		            	
	            	}
				}
				
			} else {
				// Each matching right row gives its own output row: left cells keep their indexes,
				// and the right row's cells follow, shifted right by the left row's
				// getLastCellNum.
				for (Object o: rows) {
					HSSFRow ar = (HSSFRow) o;
					short jmax = r.getLastCellNum();
					if (ar != null) {
						jmax += ar.getLastCellNum();
					}
					HSSFRow nr = sheet.createRow(i);
					i++;
					for (short j= r.getFirstCellNum(); j < jmax;j++) {
						if ((r.getFirstCellNum() <= j)  && (j < r.getLastCellNum())) {
			            	HSSFCell oc = r.getCell(j); 
			            	HSSFCell nc = nr.createCell(j);
			            	if (oc != null) {
			            		if (oc.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			            			nc.setCellValue(r.getCell(j).getNumericCellValue());
			            		} else {
			            			nc.setCellValue(getValue(r.getCell(j)) + " ");
			            		}
			            	}
						} else {
							// Maps the output column back to the right row: with a left
							// getLastCellNum of 3, output column 3 reads right cell 0 and column 5
							// reads right cell 2.
							short jind = (short) (j - r.getLastCellNum());
							HSSFCell oc = ar.getCell(jind);
							HSSFCell nc = nr.createCell(j);
			            	if (oc != null) {
			            		if (oc.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			            			nc.setCellValue(ar.getCell(jind).getNumericCellValue());
			            		} else {
			            			nc.setCellValue(getValue(ar.getCell(jind)) + " ");
			            		}
			            	}							
						}
					}			
				}
			}			
		}
		return wb;
	}
	/**
	 * The same column index is the key in both workbooks; only the first workbook's unmatched rows
	 * appear in the result.
	 */
	public static HSSFWorkbook joinWorkbooksOnColumnNumberRelation(HSSFWorkbook wb1,HSSFWorkbook wb2,int columnNum) {
		Relation relation1 = cellToRowRelation(wb1,columnNum);
		Relation relation2 = cellToRowRelation(wb2,columnNum);
		return relationToWorkbook(relation1,relation2);
		
	}
	/**
	 * Folds from left to right: ((wbs[0] join wbs[1]) join wbs[2]) and so on. Left cells keep
	 * their indexes, so columnNum still points at the first book's key. With fewer than two books
	 * the loop never runs and a sheetless workbook is returned.
	 */
	public static HSSFWorkbook joinWorkbooksOnColumnNumberRelation(HSSFWorkbook[] wbs,int columnNum) {
		HSSFWorkbook wb = new HSSFWorkbook();
		for(int i =0; i < wbs.length-1;i++) {
			if (i == 0) {
				wb = joinWorkbooksOnColumnNumberRelation(wbs[i],wbs[i+1],columnNum);
			} else {
				wb = joinWorkbooksOnColumnNumberRelation(wb,wbs[i+1],columnNum);
			}	
		}		
		return wb;
	}
	/**
	 * A row is collected when any of its string cells contains any of the values, ignoring case;
	 * this is substring matching, so "CHAP" also hits "chapter". Numeric cells are never tested.
	 */
	public static HashSet filterBasedOnCellValues(HSSFWorkbook wb, HashSet cellvalues) {
		HashSet hs = new HashSet();
		for(int i =0;i< wb.getNumberOfSheets();i++) {
			HSSFSheet sheet = wb.getSheetAt(i); 
	        Iterator it = sheet.rowIterator(); 
	        while (it.hasNext()) {  
	                HSSFRow r = (HSSFRow) it.next(); 
	                for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
	                	HSSFCell c = r.getCell(j);
	                	if (c != null) {
		                	if (c.getCellType() == HSSFCell.CELL_TYPE_STRING) {
		                		String cellvalue = c.getStringCellValue();
		                		Iterator itt = cellvalues.iterator();
		                		while (itt.hasNext()) {
		                			Object s = itt.next();
			                		if (cellvalue.toLowerCase().contains((s.toString().toLowerCase()))) {
			                			hs.add(r);
			                		}
		                		}
		                			
		                	}
	                	}
	                }
	        }		
		}
		return hs;
	}
	/**
	 * Matching is substring in either direction, ignoring case: a header "client id" keeps a
	 * column titled "Client ID Number", and a header "ClientID" keeps one titled "ID". The column
	 * indexes found in the header row are kept for every row of every sheet, and each matched
	 * title is printed.
	 */
	public static HSSFWorkbook filterBasedOnHeaders(HSSFWorkbook wb, ArrayList headers) {
		HashSet cols = new HashSet();
		// The header row is found from the first header alone; an empty list throws, and with no
		// such row no column is kept.
		HSSFRow rh = getHeaderRow(wb,headers.get(0).toString());//header row containing the first header
		if (rh != null)
		for (short j= rh.getFirstCellNum(); j <= rh.getLastCellNum();j++) {
        	HSSFCell c = rh.getCell(j); 
    		for (Object o: headers) {
    			String head = o.toString();
	        	if (c != null) {
	        		if (c.getCellType() == HSSFCell.CELL_TYPE_STRING) { 
	        			String cval = c.getStringCellValue().trim(); 
	            		if (cval.toLowerCase().contains(head.trim().toLowerCase())||head.toLowerCase().contains(cval.toLowerCase())) {
	            			cols.add(j);
	            			System.out.println(cval);
	            		}
	        		}    			
	        	}
    		}
        }
		return retainColumns(wb, cols);
	}
	/**
	 * Rows go to new row numbers 0, 1, 2 and so on in HashSet iteration order, which the language
	 * leaves unspecified, so the source row order is not kept; column indexes are kept.
	 */
	public static HSSFWorkbook setToWorkbook(HashSet rows) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("NewSheet"); 
		Iterator it = rows.iterator();
		int i = 0;
		while (it.hasNext()) {
			HSSFRow r = (HSSFRow) it.next();
			HSSFRow nr = sheet.createRow(i);
			i++;
            for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
            	HSSFCell oc = r.getCell(j); 
            	HSSFCell nc = nr.createCell(j);
        		if (oc != null) {
		            		if (oc.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
		            			nc.setCellValue(r.getCell(j).getNumericCellValue());
		            		} else {
		            			nc.setCellValue(getValue(r.getCell(j)) + " ");
		            		}
        		}
            }
            
		}
		return wb;
	}
	/**
	 * Keeps only the matching rows, moved into a single sheet "NewSheet".
	 */
	public static HSSFWorkbook workbookFilteredFromCellValues(HSSFWorkbook wb, HashSet cellvalues) {
		HashSet rows = filterBasedOnCellValues(wb,cellvalues);
		return setToWorkbook(rows);
	}
	/**
	 * Only sheet 0 is searched, row by row, and the first row with a string cell containing the
	 * trimmed header (ignoring case) is returned; null when none matches.
	 */
	public static HSSFRow getHeaderRow(HSSFWorkbook wb, String someHeader) {
		HSSFSheet sheet = wb.getSheetAt(0); 
        Iterator it = sheet.rowIterator(); 
        while (it.hasNext()) {
        	HSSFRow r = (HSSFRow) it.next();
        	for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
	                	HSSFCell c = r.getCell(j);
	                	if (c != null) {
		                	if (c.getCellType() == HSSFCell.CELL_TYPE_STRING) {
		                		String cval = c.getStringCellValue().toLowerCase();                		
		                		if (cval.contains(someHeader.toLowerCase().trim())) {
		                			return r;
		                		}
		                	}
	                	}
	        }
        }
		return null;
	}
	/**
	 * Reads cells from the first index up to, but not including, getLastCellNum; every cell in
	 * that range must exist, because getCell's result is used without a null check.
	 */
	public static ArrayList getCellValues(HSSFRow r) {
		ArrayList hs = new ArrayList();
		for (short jj = r.getFirstCellNum(); jj < r.getLastCellNum();jj++) {		                	
			String head = "";
			int cellType = r.getCell(jj).getCellType();
			
			if (cellType == HSSFCell.CELL_TYPE_NUMERIC) {  
				// Numbers keep their double text, so 7 becomes "7.0"; such values can never match
				// a string cell later in valueIsInBook.
				head = r.getCell(jj).getNumericCellValue() + "";
			} else {
				head = getValue(r.getCell(jj)).trim();    			
			}
			if (!(head.equals(""))) {
				hs.add(head);
			}
		}
		return hs;
	}
	/**
	 * Returns the matching headers in lower case, whether the header contains the segment or the
	 * segment contains the header.
	 */
	public static ArrayList selectFromHeaders(ArrayList headers, String segment) {
		ArrayList hs = new ArrayList();
		for (Object o:headers) {				
			String head = o.toString().toLowerCase();
			if (head.contains(segment.trim().toLowerCase())||segment.toLowerCase().contains(head.trim())) {
				hs.add(head);
			}	
		}
		return hs;
	}
	/**
	 * Only string cells are compared, and a match needs equal text after trimming both sides, with
	 * case counted; the search stops at the first match.
	 */
	public static boolean valueIsInBook(String cellval,HSSFWorkbook wb) { 
		for(int i =0;i< wb.getNumberOfSheets();i++) {
			HSSFSheet sheet = wb.getSheetAt(i); 
	        Iterator it = sheet.rowIterator(); 
	        while (it.hasNext()) {  
	                HSSFRow r = (HSSFRow) it.next(); 
	                for (short j= r.getFirstCellNum(); j <= r.getLastCellNum();j++) {
	                	HSSFCell c = r.getCell(j);
	                	if (c != null) {
		                	if (c.getCellType() == HSSFCell.CELL_TYPE_STRING) {
		                		String cv = c.getStringCellValue().trim();
		                		
		                		if (cv.equals(cellval.trim())) {
		                			return true;
		                		}
		                	}
	                	}
	                }
	        }		
		}
		return false;
	}
	/**
	 * Returns the sheet-0 names of the workbooks that hold the value, in a set, so books with the
	 * same name are counted once.
	 */
	public static Set valueFoundInWhichBooks(String cellval,HSSFWorkbook[] ws) {
		HashSet hs = new HashSet();
		for(HSSFWorkbook wb:ws) {
			if (valueIsInBook(cellval,wb)) {
				// the first sheet is named after the file it was loaded from
				String nm = wb.getSheetName(0);
				int ind = nm.lastIndexOf("\\");
				nm = nm.substring(ind+1);
				hs.add(nm);
			}
		}
		return hs; 
	}
	/**
	 * Maps each header text to its set of workbook names; a header found nowhere maps to an empty
	 * set, and repeated headers land on the same key.
	 */
	public static Hashtable concordance(ArrayList headers, HSSFWorkbook[] ws) {
		Hashtable ht = new Hashtable();
		for(Object o:headers) {
			String head = o.toString();
			Set s = valueFoundInWhichBooks(head,ws);
			ht.put(head,s);
		}
		return ht; 
	}
	/**
	 * Loads two books, joins them on column index 2, keeps rows that mention either term, takes
	 * the first row of the result containing "ClientID" and prints, for each of its values, which
	 * input books hold it.
	 */
	public static void testCase() {
		 String fileNm = "C:\\Users\\user\\Desktop\\Downloads\\Book1.xls";
		 String fileNm2 = "C:\\Users\\user\\Desktop\\Downloads\\Book2.xls"; 
		 HSSFWorkbook[] wbs = new HSSFWorkbook[2];
		 wbs[0] = getHSSFWorkbook(fileNm);
		 wbs[1] = getHSSFWorkbook(fileNm2); 
		 HSSFWorkbook wbr = joinWorkbooksOnColumnNumberRelation(wbs,2);
		 HashSet terms = new HashSet();
		 terms.add("CHAP");
		 terms.add("ClientID");
		 // The joined text values carry trailing spaces, but getCellValues and valueIsInBook both
		 // trim, so they still match the inputs.
		 wbr = workbookFilteredFromCellValues(wbr,terms);	 
		 HSSFRow rh = getHeaderRow(wbr,"ClientID");
		 ArrayList al = getCellValues(rh);
		 System.out.println(concordance(al,wbs));
	}
	/**
	 * Runs testCase only; command-line arguments are ignored.
	 */
	public static void main(String[] args) {
		testCase();
	}
}
