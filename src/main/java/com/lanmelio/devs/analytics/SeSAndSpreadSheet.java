/*
 * Converts between a spec/entity tree and a one-sheet workbook layout. In that layout a row with a
 * cell in column 0 starts a spec block, and each following row carries one entity name in column
 * 1, with optional values from column 2 on. specsToRows writes this layout. getSpecRowNums finds
 * the block boundaries, which rowsToSpecsNEntities walks to rebuild a tree and rowsToPDF walks to
 * build PDFs from chosen value columns. All methods are static, and the workbook passed between
 * them is the only state.
 */
package com.lanmelio.devs.analytics;

import com.lanmelio.devs.core.util.sesRelationExtend;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 
 * Interchange data between SeS and Spreadsheet formats
 * 
 * The goal of this class is to manipulate xls files and to
 * translate to/from SeS format.
 * 
 *
 */
public class SeSAndSpreadSheet extends InternalUseSeS{
	
	public static void specsToRows (String sesfile, String xlsFolder) {

		sesRelationExtend ses = getSesFromFile (sesfile);
		
		Relation specHasEntity = new Relation(ses.specHasEntity()); 		
		Set specs = specHasEntity.keySet();

		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();

		int rowIndex = 0;
		// Specs and their entities are sorted by natural order, so the rows come out in the same
		// order whatever the relation's iteration order.
		TreeSet sortedSpecs = new TreeSet (specs);
		for (Object specObj : sortedSpecs) {
			String spec = specObj.toString();
			HSSFRow row = sheet.createRow((short)rowIndex);
			HSSFCell cell = row.createCell((short)0 );
			rowIndex++;
			cell.setCellValue(InternalUseSeS.extractSpec(spec));
			Set entities = specHasEntity.getSet(spec);
			TreeSet sortedEntities = new TreeSet (entities);
			for (Object entityObj : sortedEntities) {
				String entity = entityObj.toString();
				row = sheet.createRow((short)rowIndex);
				cell = row.createCell((short)1 );
				cell.setCellValue(entity);
				rowIndex++;
		}
	} 
	// The output file is named after the tree's root entity and placed inside xlsFolder.
	printWorkbook(wb, xlsFolder + "\\" + ses.getRootEntityName() + ".xls");
}
	
	/**
	 * Returns the iteration positions of rows that have a cell in column 0, then the total row
	 * count as a closing sentinel, so block i runs from entry i up to entry i+1. Example: a spec
	 * at 0, entities at 1 and 2, a spec at 3 and an entity at 4 give [0, 3, 5]; a sheet with no
	 * rows gives [0].
	 */
	public static ArrayList getSpecRowNums(HSSFWorkbook wb) {
		ArrayList rowNums = new ArrayList();
		HSSFSheet sheet = wb.getSheetAt(0);
		Iterator it = sheet.rowIterator();
		int i = 0;
		while (it.hasNext()) {
			HSSFRow row = (HSSFRow)it.next();
			HSSFCell cell = row.getCell((short)0 );
			if (cell != null) {
				rowNums.add(i);
			}
			i++;
		}
		rowNums.add(i);
		return rowNums;
	}

	public static sesRelationExtend rowsToSpecsNEntities(String xlsfile) {
		sesRelationExtend ses = new sesRelationExtend();
		// The root takes the path minus its last four characters, which drops the ".xls"
		// extension.
		ses.setRoot(xlsfile.substring(0,xlsfile.length()-4));
		HSSFWorkbook wb = getHSSFWorkbook(xlsfile);
		ArrayList specRowNums = getSpecRowNums(wb);
		HSSFSheet sheet = wb.getSheetAt(0);
		// Stopping one short of the list size leaves the sentinel as the end bound of the last
		// block.
		for (int i = 0; i < specRowNums.size()-1; i++) {
			short specRow = Short.valueOf(specRowNums.get(i).toString());
			HSSFRow row = sheet.getRow(specRow);
			if (row != null) {
				HSSFCell cell = row.getCell((short) 0);
				if (cell != null) {
					String spec = cell.getStringCellValue();
					ses.addSpecToEntity(spec, ses.getRootEntityName());
					short nextSpecRow = Short.valueOf(specRowNums.get(i+1).toString());
					for (int r = specRow + 1; r < nextSpecRow; r++) {
						HSSFRow entityRow = sheet.getRow(r);
						if (entityRow != null) {
							HSSFCell entityCell = entityRow.getCell((short)1);
							if (entityCell != null) {
								String entity = entityCell.getStringCellValue();
								ses.addEntityToSpec(entity, spec);
								// Columns 2 up to lastCellNum minus one each become a variable
								// named by its index, so a row whose lastCellNum is 4 adds Column2
								// and Column3; each present cell's numeric value becomes a range
								// of that variable.
								for (int k = 2; k < entityRow.getLastCellNum() ; k++) {
									ses.addVarToEntity("Column" + k, entity);
									entityCell = entityRow.getCell((short)k);
									if (entityCell != null) {
										Double val = entityCell.getNumericCellValue();
										ses.addRangeToVar("" + val, entity + "." + "Column" + k);
									}
								}						
							}
						}
					}
				}
			}
		}
		ses.printTree();
		return ses;
	}
	
	/**
	 * Loops columns outermost, so the list holds one PDF per spec for the first column, then one
	 * per spec for the next, each mapping the block's entities to their values in that column.
	 */
	public static ArrayList rowsToPDF(String xlsfile, int columns[]) {
		ArrayList al = new ArrayList();
		HSSFWorkbook wb = getHSSFWorkbook(xlsfile);
		ArrayList specRowNums = getSpecRowNums(wb);
		HSSFSheet sheet = wb.getSheetAt(0);
		
		for (int column : columns) {
			for (int i = 0; i < specRowNums.size()-1; i++) {
				short specRow = Short.valueOf(specRowNums.get(i).toString());
				HSSFRow row = sheet.getRow(specRow);
				if (row != null) {
					HSSFCell cell = row.getCell((short) 0);
					if (cell != null) {
						String spec = cell.getStringCellValue();
						spec = InternalUseSeS.extractSpec(spec);
						short nextSpecRow = Short.valueOf(specRowNums.get(i+1).toString());
						PDF pdf = new PDF (spec, true);
						for (int r = specRow + 1; r < nextSpecRow; r++) {
							HSSFRow entityRow = sheet.getRow(r);
							if (entityRow != null) {
								HSSFCell entityCell = entityRow.getCell((short)1);
								if (entityCell != null) {
									String entity = entityCell.getStringCellValue();
									entityCell = entityRow.getCell((short) column); 
									if (entityCell != null) {
										// A string cell is parsed with Double.valueOf, which
										// throws NumberFormatException on non-numeric text; an
										// empty string keeps 0.0 and prints a warning.
										Double val = 0.0;
										if (entityCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
											val = entityCell.getNumericCellValue();
										}
										else {
											String v = entityCell.getStringCellValue();
											if (v.equals(""))
												System.out.println("Warning: Empty Cell near row " + r);								
											else
												val = Double.valueOf(v);
										
										}
										if (entity != null && val != null) {
											pdf.put(entity,val);	
										}
									}
								}
							}
						}
						al.add(pdf);
					}
				}
			}

		}
		return al;
	}

	/**
	 * When two PDFs share a name, the later one in the list replaces the earlier, so with several
	 * columns the last column's PDF is kept.
	 */
	public static Hashtable getNamedPDFs(String xlsfile, int columns[]) {
		Hashtable ht = new Hashtable();
		ArrayList al = rowsToPDF(xlsfile, columns);
		for (Object o : al) {
			PDF pdf = (PDF) o;
			ht.put(pdf.getName(),pdf);
		}
		return ht;
	}

	public static Hashtable getNamedPDFs(String xlsfile, int columns[], HashSet includedSpecs ) {
		Hashtable ht = new Hashtable();
		ArrayList al = rowsToPDF(xlsfile, columns);
		for (Object o : al) {
			PDF pdf = (PDF) o;
			// Drops any PDF whose name is not in includedSpecs.
			if (includedSpecs.contains(pdf.getName())) {
				ht.put(pdf.getName(),pdf);
			}
		}
		return ht;
	}

	/**
	 * Every value in the relation must be an HSSFRow, or the cast throws ClassCastException; an
	 * empty relation gives 0.
	 */
	public static int getMaxLength(Relation r) {
		int max = 0;
		for (Object o : r.valueSet()) {
			HSSFRow nr = (HSSFRow) o;
			if (nr.getLastCellNum() > max)
				max = nr.getLastCellNum();
		}
		return max;
		
	}

    /**
     * If the file cannot be opened or parsed, the stack trace is printed and a new empty workbook
     * is returned instead of an exception.
     */
    public static HSSFWorkbook getHSSFWorkbook(String fileNm) {
    	HSSFWorkbook wb = new HSSFWorkbook();
    	try {
    		POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(fileNm));
    		wb = new HSSFWorkbook(fs);
    	}catch (FileNotFoundException ex) {
    		ex.printStackTrace();
    	} catch (IOException ex) {
    		ex.printStackTrace();
    	}
    	return wb;
    }

    /**
     * Failures while opening, writing or closing are printed, not thrown; the finally block closes
     * the stream even when the write fails.
     */
    public static void printWorkbook(HSSFWorkbook wb, String fileOutNm) {
    	FileOutputStream fs = null;
    	try {
    		fs = new FileOutputStream(fileOutNm);
    	} catch (FileNotFoundException ex) {
    		ex.getMessage();
    		ex.printStackTrace();
    	}
    	// nothing to write to if the output file could not be opened
    	if (fs == null) {
    		return;
    	}
    	try {
    		wb.write(fs);
    	} catch (IOException ex) {
    		ex.getMessage();
    		ex.printStackTrace();
    	}
    	finally {
    		try {
    			if(fs != null){
    				fs.close();
    			}
    		} catch (Exception ex) {
    			ex.getMessage();
    			ex.printStackTrace();
    		}
    	}	
	}
	

	/**
	 * Builds and prints the tree for a fixed workbook path, then prints the PDFs taken from column
	 * 2.
	 */
	public static void main(String[] args) throws InterruptedException {

		String xlsfile = "C:\\Users\\someuser\\Documents\\CoordCare\\Tools\\src\\Models\\txt\\Test.xls";
		rowsToSpecsNEntities(xlsfile);
		ArrayList pdfs = rowsToPDF(xlsfile, new int[] {2});
		System.out.println(pdfs);
	}
}
