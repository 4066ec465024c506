package com.lanmelio.devs.core.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class spreadSheet {
	
        /**
         * Spreadsheets for main are looked up under the project path.
         */
        static String thisFolder = fileHandler.projectPath+"testSynthesis/SIAPReqCapture/";
	
	// Returns the workbook read from the given file, or an empty workbook if it cannot be read.
		public static HSSFWorkbook getWorkbook(String xlsfile)
		{
			// Errors are only printed, so a missing or unreadable file looks the same to callers
			// as an empty workbook.
			HSSFWorkbook wb = new HSSFWorkbook();
			try
			{
			POIFSFileSystem fs = new POIFSFileSystem( new FileInputStream(xlsfile));
			wb = new HSSFWorkbook(fs);
			}
			catch(FileNotFoundException ex)
			{ex.printStackTrace();}
			catch(IOException ex)
			{ex.printStackTrace();}
			return wb;
		}
	
	// Returns the cell at [row, column] of the given sheet, or null if there is none.
	public static HSSFCell getRowColumnForSheet(HSSFWorkbook wb,int row, int column, int sheetIndex)
	{
			HSSFSheet sheet = wb.getSheetAt(sheetIndex);
			int lastRow=sheet.getLastRowNum();
			if(row<=lastRow) 
				{
				HSSFRow r=sheet.getRow(row);
				if (r == null) return null;
				int lastCol=r.getLastCellNum();
				 if(column<=lastCol)
				{
				return r.getCell((short)column);
				}
	}
	return null;
	}
		
		// value in a cell can be a string or a double. You can get data stored in cell 
		// using getStringCellValue or getNumericCellValue
	
		public static String getValue(HSSFCell cell)
		{
			if (cell==null) return "";
			// Numbers come back in double form, so a cell holding 3 gives "3.0".
			if(cell.getCellType()==HSSFCell.CELL_TYPE_NUMERIC)
			{return cell.getNumericCellValue()+"";}
			else
			{ return cell.getStringCellValue();}
		}
			
		
		// we may want to extract only a specific cell
		// in which we are interested, so I will take row and column and return the string
		// inside of tht
		public static String getRowColumnValueForSheet(HSSFWorkbook wb,int row,int column, int sheetIndex)
		{ 
			return getValue(getRowColumnForSheet(wb,row,column,sheetIndex));
		} 
	
		public static String[] getRowValuesForSheet(HSSFWorkbook wb,int row,int sheetIndex)
		{ 
			HSSFSheet sheet = wb.getSheetAt(sheetIndex);
			HSSFRow r=sheet.getRow(row);
			// A row with no cells gives null rather than an empty array.
			if (r== null) return null;
			int lastCol=r.getLastCellNum();
			// Slots are indexed by column number, so columns with no cell and those before the
			// first cell stay null.
			String[] rowarray=new String[lastCol+1] ;
			for(short col=r.getFirstCellNum();col<r.getLastCellNum();col++)
			{
				HSSFCell c=r.getCell(col);
				rowarray[col]=getValue(c);
			}
			    return rowarray;
		} 
	
		public static void main(String[] args)
		{ 
			// Demo only: builds a few equivalences, prints the class of "time", then matches a
			// phrase in one sheet.
			thesaurus.addEquivalence("peer-to-peer","P2P");
			thesaurus.addEquivalence("networking","P2P");
			thesaurus.addEquivalence("network","P2P");
			thesaurus.addEquivalence("control","manage");
			thesaurus.addEquivalence("time","timesync");
			thesaurus.addEquivalence("link","Link");
			thesaurus.addEquivalence("reporting responsibility","RR");
			HashSet<Object> es = thesaurus.findEquivClass("time");
			System.out.println(es);
			Hashtable<Object,Object> ftab = thesaurus.makeTableFromSpreadSheet(thisFolder,"(U)(Dist-D)_DSRL_mod3_P2P_3.6_070720.xls");
			System.out.println(thesaurus.matchInTable((LinkedList) ftab.get("DSRL-Unclassified_3.6_070720"),"reporting responsibility","(U) Requirement Description (UNCLASSIFIED)","(U) DSRL ID (UNCLASSIFIED)"));
		} 
		}
