/*
 * Loads an Excel birth-weight workbook of service-code rows and a demographics workbook into two
 * static fields, and builds patient-level statistics from them. Patient ids come from column 0 of
 * a sheet; each id's codes and dates come from columns 2 and 3, and prefix filtering keeps the
 * "preg" codes. Patients are grouped by pregnancy outcome code, by age band and race, and by
 * insurance plan. Those groups become PMF or PDF distributions that are printed or charted.
 * Methods that read BirthWeight or Demograph directly, or through
 * getServiceHistoryForPatid(double), need the two loader methods called first, as main does.
 */
package com.lanmelio.devs.analytics;

import com.lanmelio.devs.core.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Every member is static, so the two workbook fields act as process-wide state shared by all
 * report methods.
 */
public class PathwayTools {

	/**
	 * Null until getHSSFWorkbookInstanceForBirthWeight runs; read by the single-argument
	 * getServiceHistoryForPatid and, through it, by the pregnancy-type and pregnancy-date methods
	 * whatever workbook they are given.
	 */
	public static HSSFWorkbook BirthWeight;
	/**
	 * Null until getHSSFWorkbookInstanceForDemograph runs; read by jointRaceAgeIDs, insuranceIDs
	 * and printStatsOfAttention.
	 */
	public static HSSFWorkbook Demograph;

	/**
	 * Replaces the shared BirthWeight workbook, so later calls of the static-workbook methods see
	 * the new file.
	 */
	public static void getHSSFWorkbookInstanceForBirthWeight(String birthFileNm) {
		BirthWeight = GetData.getHSSFWorkbook(birthFileNm);
	}
	
	public static void getHSSFWorkbookInstanceForDemograph(String demographFileNm) {
		Demograph = GetData.getHSSFWorkbook(demographFileNm);
	}

	/**
	 * Returns a fresh workbook without touching either static field.
	 */
	public static HSSFWorkbook makeWorkBook(String fileName) {
		return GetData.getHSSFWorkbook(fileName);
	}


	/**
	 * Bands a day count with upper bounds excluded: 89 gives 1, 90 and 119 give 2, 120 or more
	 * gives 3, and zero or negative input gives 1.
	 */
	public static int trimester( int days ) {
		if( days < 90 ) return 1;
		if( days < 120 ) return 2;
		return 3;
	}

	/**
	 * The returned labels must match the age keys built in jointRaceAgeIDs and ageIDs. Examples:
	 * 15 gives LessThan16, 18 gives SixteenToEighteen, 24 gives TwentyFive, 29 gives Twenties, and
	 * 30 or over gives Thirties.
	 */
	public static String ageCategory( int age ) {
		if( age < 16 ) return "LessThan16";
		if( age < 19 ) return "SixteenToEighteen";
		if( age < 25 ) return "TwentyFive";
		if( age < 30 ) return "Twenties";
		return "Thirties";
	}


	/**
	 * Reads the distinct column-0 values, drops the header text "patid" and turns the rest into
	 * Doubles, so callers can test membership with a double id. A non-numeric value left in the
	 * column throws NumberFormatException.
	 */
	public static HashSet getAllClients( HSSFWorkbook birthWeight ) {
		TreeSet ts = MySpreadSheet.getValuesAt( birthWeight, 0 );
		ts.remove("patid");
		HashSet hs = new HashSet( ts );
		HashSet hr = new HashSet();

		Iterator it = hs.iterator();
		while( it.hasNext() ) {
			Object o = it.next();
			// Parsing through toString accepts both "1024" and "1024.0" and maps both to 1024.0,
			// so the two forms merge in the result set.
			Double i = new Double( Double.parseDouble( o.toString() ));
			hr.add( i );
		}
		return hr;
	}

	/**
	 * Scans every sheet and skips each sheet's row 0 as a header. The match compares the cell text
	 * with the double's string form, so patid 1024 is compared with "1024.0". A matching row
	 * contributes its column-2 code as key and its column-3 cell read as a date as value; rows
	 * with an empty code or no date cell add nothing.
	 */
	public static Relation getServiceHistoryForPatid( HSSFWorkbook wb, double patid ) {
		int colNumKey = 2;
		int colNumVal = 3;
		Iterator it;
		Relation f = new Relation();
		// go to each page in the spreadsheet
		for( int i = 0; i < wb.getNumberOfSheets(); i++ ) {
			HSSFSheet sheet = wb.getSheetAt( i );
			it = sheet.rowIterator();
			// go through each row on the sheet
			while( it.hasNext() ) {
				HSSFRow r = (HSSFRow) it.next();
				if( r.getRowNum() == 0 ) {

				} else {
					// get the cell with the key value
					HSSFCell c = r.getCell( (short) 0 );
					// check if the cell value is our patid
					if( MySpreadSheet.getCellValue(c).equals( patid + "" ) ) {
						// POI's getLastCellNum is one past the last cell index, so this bound can
						// pass for a row without a column-2 cell; the null check below covers that
						// case.
						if( colNumKey <= r.getLastCellNum() ) {
							// get the cell with the value (that thing after the key that we care about)
							c = r.getCell( (short) colNumKey );
							if( c != null ) {
								String cv = MySpreadSheet.getCellValue(c);
								if( !(cv.equals("") ) && ( colNumVal <= r.getLastCellNum() )) {
									// get the cell with the date
									HSSFCell c1 = r.getCell( (short) colNumVal );
									if( c1 != null ) {
										// A code seen on several rows keeps each date, and later
										// methods read them all back through getSet.
										f.put( cv, c1.getDateCellValue() );
									}
								}
							}
						}
					}
				}
			}
		}
		return f;
	}

	/**
	 * Uses the static BirthWeight, so it needs getHSSFWorkbookInstanceForBirthWeight to have run.
	 */
	public static Relation getServiceHistoryForPatid( double patid ) {
		return getServiceHistoryForPatid( BirthWeight, patid );
	}

	/**
	 * Pairs column 0 with column 2 over the workbook and keeps pairs whose id, parsed to a Double,
	 * is in ids. The header pair is skipped by its key text. Keys are stored as the original cell
	 * values, not as the parsed Doubles.
	 */
	public static Relation clientsPairedWithServiceCode( HSSFWorkbook birthWeight, HashSet ids ) {
		Relation rd = MySpreadSheet.getValuePairsAt( birthWeight, 0, 2 );
		Relation r = new Relation();

		Iterator it = rd.iterator();
		while( it.hasNext() ) {
			Pair p = (Pair) it.next();
			Object k = p.getKey();
			if( k.toString().equals("patid") ) {

			} else {
				Double id = new Double( Double.parseDouble( k.toString() ));
				if( ids.contains( id ) ) {
					r.put( k, p.getValue() );
				}
			}
		}
		return r;
	}


	/**
	 * Returns the ids, in their original key form, whose code set contains servicecode exactly.
	 * The printed percent uses integer division over all clients in the workbook, so 7 of 30
	 * prints 23. An empty workbook makes that division throw ArithmeticException.
	 */
	public static HashSet clientsWithServiceCode( String servicecode, HSSFWorkbook birthWeight, HashSet ids ) {
		HashSet ts = new HashSet();
		Relation rd = clientsPairedWithServiceCode( birthWeight, ids );
		Set patids = rd.keySet();
		Iterator it = patids.iterator();
		while( it.hasNext() ) {
			Object id = it.next();
			Set vals = rd.getSet( id );
			if( vals.contains( servicecode ) ) {
				ts.add( id );
			}
		}
		System.out.println( "Num clients with " + servicecode + " =" + ts.size() );
		System.out.println(" Percent clients with " + servicecode + " =" + 100*ts.size()/getAllClients( birthWeight ).size() );
		return ts;
	}

	/**
	 * Counts distinct codes per selected patient, then records for each integer from 0 to the
	 * highest count how many patients had it. For patients with 2, 2 and 5 codes the entries run
	 * 0:0, 1:0, 2:2, 3:0, 4:0, 5:1. With no matching patients the PMF returns empty.
	 */
	public static PMF getDistributionOfServiceCodes( HSSFWorkbook birthWeight, HashSet ids ) {
		Relation rd = clientsPairedWithServiceCode( birthWeight, ids );
		Set patids = rd.keySet();
		Iterator it = patids.iterator();
		Bag b = new Bag();
		while( it.hasNext() ) {
			Object o = it.next();
			Set vals = rd.getSet( o );
			b.add( new Integer( vals.size() ) );
		}

		Set counts = b.keySet();
		PMF pmf = new PMF();
		// Sorting the counts gives the largest one as the upper bound of the loop below.
		TreeSet tcounts = new TreeSet( counts );
		if( tcounts.isEmpty() ) {
			return pmf;
		}
		Integer last = (Integer) tcounts.last();
		for( int i = 0; i <= last.intValue(); i++ ) {
			int j = b.numberOf( new Integer( i ));
			pmf.put( (double) i, j );
		}
		return pmf;
	}

	/**
	 * Builds one service-code PMF per group key; each value in ht must be a HashSet of ids or the
	 * cast fails.
	 */
	public static Hashtable getDistributionsOfServiceCodes( HSSFWorkbook birthWeight, Hashtable ht ) {
		Hashtable pmfht = new Hashtable();
		Set keys = ht.keySet();
		Iterator ks = keys.iterator();
		while( ks.hasNext() ) {
			Object k = ks.next();
			HashSet hs = (HashSet) ht.get( k );
			PMF pmf = getDistributionOfServiceCodes( birthWeight, hs );
			pmfht.put( k, pmf );
		}
		return pmfht;
	}

	/**
	 * Prints the frequency-weighted sum as the total number of codes, plus the mean, the lowest
	 * and highest non-zero counts, and the standard deviation for the group.
	 */
	public static void statsOfAttention( HSSFWorkbook birthWeight, HashSet ids ) {
		PMF pmf = getDistributionOfServiceCodes( birthWeight, ids );
		double num = pmf.getTotalOfFreqs();
		double sum = pmf.getFreqWeightedSum();
		double mean = pmf.getMean();
		double std = pmf.getStd();
		System.out.println( " Total Num service codes " + sum + " Mean " + mean + " Min " +
				pmf.getLowestNonZero() + " Max " + pmf.getHighestNonZero() + " std " + std );
	}



	// The history is a relation
	// The object key for that 'relation' is a string(servicetype) and the value is a Relation(key:service code, dates)
	public static Relation historyForServiceTypeForId( double id, String servicetype ) {
		// Reads the static BirthWeight through getServiceHistoryForPatid. The filter is a plain
		// prefix test, so "preg" keeps "preg1" and "preg4" and any other code that begins with
		// those letters.
		Relation res = new Relation();
		Relation rd = getServiceHistoryForPatid( id );
		Iterator it = rd.iterator();
		while( it.hasNext() ) {
			Pair p = (Pair) it.next();
			String srv = p.getKey().toString();
			if( srv.startsWith( servicetype) ) { // keep only services whose code starts with the service type
				res.put( p.getKey(), p.getValue() );
			}
		}
		return res;
	}

	/**
	 * Nests one filtered history per requested type under that type's name, so a type with no
	 * matching codes still gets an entry holding an empty relation.
	 */
	public static Relation historyForServiceTypesForId( double id, String[] servicetypes ) {
		Relation hist = new Relation();
		for( String srv: servicetypes ){
			Relation res = historyForServiceTypeForId( id, srv );
			hist.put( srv, res );
		}
		return hist;
	}

	// We get back those ids who had that type of pregnancy (normal, low birth weight, other)
	//  preg is one of these: "Preg4", "Preg5", "Preg6"
	public static HashSet getPregTypeSet( String preg, HashSet ids ) {
		HashSet pregSet = new HashSet();
		TreeSet ts = new TreeSet( ids );
		String[] servicetypes = {"preg"};
		Iterator its = ts.iterator();
		while( its.hasNext() ) {
			Bag b = new Bag();
			// Going through toString lets the set hold Double, Integer or numeric String ids; the
			// id is added back as a Double.
			double id = Double.parseDouble( its.next().toString() );
			Relation hist = historyForServiceTypesForId( id, servicetypes );
			Iterator it = hist.iterator();
			while( it.hasNext() ) {
				Pair p = (Pair) it.next();
				String srv = p.getKey().toString(); // Should be "preg"
				Relation res = (Relation) p.getValue();
				if( res == null ) {
					continue;
				}
				Set ks = res.keySet();
				TreeSet keys = new TreeSet( ks );
				Iterator ky = keys.iterator();
				while( ky.hasNext() ) {
					Object k = ky.next();
					String pregtype = "unknown";
					String srvi = k.toString();
					if( srvi.equals("preg4") ) {
						pregtype = "Preg4";
					}
					if( srvi.equals("preg5") ) {
						pregtype = "Preg5";
					}
					if( srvi.equals("preg6") ) {
						pregtype = "Preg6";
					}
					if( !pregtype.equals("unknown")) {
						if( pregtype.equals( preg )) {
							pregSet.add(id);
						}
					}
				}
			}
		}
		return pregSet;
	}

	/**
	 * Builds a new one-sheet workbook with one row per patient in column 0 of birthWeight. It
	 * writes the id in column 0 and dates for preg1, preg4, preg5 and preg6 in columns 1 to 4. The
	 * dates come from historyForServiceTypesForId, which reads the static BirthWeight rather than
	 * the argument.
	 */
	public static HSSFWorkbook getPregnancyDates( HSSFWorkbook birthWeight ) {
		String[] servicetypes = {"preg"};
		HSSFWorkbook nwb = new HSSFWorkbook();
		HSSFSheet sheet = nwb.createSheet();

		Relation r = MySpreadSheet.getValuePairsAt( birthWeight, 0, 2 );
		Set patids = r.keySet();
		// Removes the header key from the key set; the remaining keys are sorted so rows are made
		// in ascending id order.
		patids.remove( "patid" );
		TreeSet ts = new TreeSet( patids );

		Iterator its = ts.iterator();
		while( its.hasNext() ) {
			double id = Double.parseDouble( its.next().toString() );
			// The row index is the patient id, so ids are whole numbers up to 65535, the last row
			// of a sheet.
			HSSFRow nr = sheet.createRow((int)id);
			HSSFCell rc = nr.createCell((short) 0);
			rc.setCellValue( id );
			// These writes go through rc, which still points at column 0, so columns 1 to 10 are
			// created empty and column 0 is recreated and set to the id just after the loop.
			for( short m = 1; m <= 10; m++ ) {
				nr.createCell(m);
				rc.setCellValue( 0 );
			}

			rc = nr.createCell((short) 0);
			rc.setCellValue( id );
			Relation rd = getServiceHistoryForPatid( birthWeight, id );
			Relation hist = historyForServiceTypesForId( id, servicetypes );
			Iterator it = hist.iterator();
			while( it.hasNext() ) {
				Pair p = (Pair) it.next();
				String srv = p.getKey().toString(); // Should be "preg"
				Relation res = (Relation) p.getValue();
				if( res == null ) {
					continue;
				}
				Set keys = res.keySet();
				Iterator its1 = keys.iterator();
				while( its1.hasNext() ) {
					Object k = its1.next();
					String srvi = k.toString();
					// Each date recreates the same cell, so when a code has several dates the last
					// one iterated from the set remains.
					if( srvi.equals("preg1") ) {
						Set vals = res.getSet( k );
						Iterator itv = vals.iterator();
						while( itv.hasNext() ) {
							Date dtt = (Date) itv.next();
							rc = nr.createCell((short) 1);
							rc.setCellValue( dtt );
						}
					}
					if( srvi.equals("preg4") ) {
						Set vals = res.getSet( k );
						Iterator itv = vals.iterator();
						while( itv.hasNext() ) {
							Date dtt = (Date) itv.next();
							rc = nr.createCell((short) 2);
							rc.setCellValue( dtt );
						}
					}
					if( srvi.equals("preg5") ) {
						Set vals = res.getSet( k );
						Iterator itv = vals.iterator();
						while( itv.hasNext() ) {
							Date dtt = (Date) itv.next();
							rc = nr.createCell((short) 3);
							rc.setCellValue( dtt );
						}
					}
					if( srvi.equals("preg6") ) {
						Set vals = res.getSet( k );
						Iterator itv = vals.iterator();
						while( itv.hasNext() ) {
							Date dtt = (Date) itv.next();
							rc = nr.createCell((short) 4);
							rc.setCellValue( dtt );
						}
					}
				}      			
			}
		}
		return nwb;
	}

	/**
	 * Loads its own workbook from fileNm through CHAPTools, so it does not depend on the static
	 * fields. Codes are visited in sorted string order, "preg1" before "preg2" before "preg4" to
	 * "preg6". The start is a preg1 date, replaced by a preg2 date when dayDifferenceCheck returns
	 * a negative value for it. The end is taken from the last of preg4, preg5 or preg6 present.
	 * Each history entry appends the day difference between start and end as an Integer.
	 */
	public static ArrayList getPregnancyLengthsUsingMin( HashSet<Double> ids, String fileNm )  {
		// One length per patient, so two patients with the same day count add two entries.
		ArrayList length = new ArrayList();
		String[] servicetypes = {"preg"};
		HSSFWorkbook wd = CHAPTools.getHSSFWorkbook( fileNm );
		Relation r = CHAPTools.getValuePairsAt( wd, 0, 2 ); 
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);

		Iterator its = ts.iterator();
		while( its.hasNext() ) {
			double id = Double.parseDouble( its.next().toString() );
			if( ids.contains(id)) {

				Relation rd = getServiceHistoryForPatid( wd, id );
				Relation hist = CHAPTools.HistoryForServiceTypes( rd, servicetypes );
				Iterator it = hist.iterator();
				while( it.hasNext() ) {
					Pair p = (Pair) it.next();
					String srv = p.getKey().toString(); // Should be "preg"
					Relation res = (Relation) p.getValue();
					if( res == null ) {
						continue;
					}
					Set ks = res.keySet();
					// The sorted key order is what lets preg1 set start before the preg2
					// comparison uses it, and makes a preg6 end override preg5 and preg4.
					TreeSet keys = new TreeSet( ks );
					Iterator ky = keys.iterator();
					Date start = null;
					Date end   = null;
					while( ky.hasNext() ) {
						Object k = ky.next();
						String srvi = k.toString();
						if( srvi.equals("preg1") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								start = dtt;
							}
						}
						if( srvi.equals("preg2") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								int days = MySpreadSheet.dayDifferenceCheck( start, dtt );
								if( (days < 0) ) {
									start = dtt;
								}
							}
						}
						if( srvi.equals("preg4") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								end = dtt;
							}
						}
						if( srvi.equals("preg5") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								end = dtt;
							}
						}
						if( srvi.equals("preg6") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								end = dtt;
							}
						}
					} 
					// start and end are reset for each history entry, so a patient without preg1
					// or without an end code reaches this call with a null date.
					int days = MySpreadSheet.dayDifferenceCheck( start, end );
					length.add(days);
				}
			}
		}
		return length;
	}

	/**
	 * Same scan and output as getPregnancyLengthsUsingMin except that preg2 dates are ignored, so
	 * the start is the preg1 date alone.
	 */
	public static ArrayList getPregnancyLengths( HashSet<Double> ids, String fileNm )  {
		ArrayList length = new ArrayList();
		String[] servicetypes = {"preg"};
		HSSFWorkbook wd = CHAPTools.getHSSFWorkbook( fileNm );
		Relation r = CHAPTools.getValuePairsAt( wd, 0, 2 ); 
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);

		Iterator its = ts.iterator();
		while( its.hasNext() ) {
			double id = Double.parseDouble( its.next().toString() );
			if( ids.contains(id)) {

				Relation rd = getServiceHistoryForPatid( wd, id );
				Relation hist = CHAPTools.HistoryForServiceTypes( rd, servicetypes );
				Iterator it = hist.iterator();
				while( it.hasNext() ) {
					Pair p = (Pair) it.next();
					String srv = p.getKey().toString(); // Should be "preg"
					Relation res = (Relation) p.getValue();
					if( res == null ) {
						continue;
					}
					Set ks = res.keySet();
					TreeSet keys = new TreeSet( ks );
					Iterator ky = keys.iterator();
					Date start = null;
					Date end   = null;
					while( ky.hasNext() ) {
						Object k = ky.next();
						String srvi = k.toString();
						if( srvi.equals("preg1") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								start = dtt;
							}
						}
						if( srvi.equals("preg4") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								end = dtt;
							}
						}
						if( srvi.equals("preg5") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								end = dtt;
							}
						}
						if( srvi.equals("preg6") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								end = dtt;
							}
						}
					} 
					int days = MySpreadSheet.dayDifferenceCheck( start, end );
					length.add(days);
				}
			}
		}
		return length;
	}
	
	/**
	 * Recomputes the lengths from the file on each call and keeps those at or below day as
	 * Doubles; a length equal to day is kept by both this and getPregnancyLengthsOver.
	 */
	public static ArrayList getPregnancyLengthsUnder( String fileNm, HashSet<Double> ids, int day ) {
		ArrayList res = new ArrayList();
		ArrayList ts = getPregnancyLengthsUsingMin( ids, fileNm );
		Iterator it = ts.iterator();
		while( it.hasNext() ) {
			double dayleave = Double.parseDouble( it.next().toString() );
			if( dayleave <= day ) {
				res.add(dayleave);
			}
		}
		return res;
	}

	
	/**
	 * Keeps lengths at or above day, so with day 280 a 280-day length is included.
	 */
	public static ArrayList getPregnancyLengthsOver( String fileNm, HashSet<Double> ids, int day ) {
		ArrayList res = new ArrayList();
		ArrayList ts = getPregnancyLengthsUsingMin( ids, fileNm );
		Iterator it = ts.iterator();
		while( it.hasNext() ) {
			double dayleave = Double.parseDouble( it.next().toString() );
			if( dayleave >= day ) {
				res.add(dayleave);
			}
		}
		return res;
	}

	public static void  getPercentPregnancyLengthsUnder( String fileNm, HashSet<Double> ids, int day ) {
		System.out.println( getPregnancyLengthsUnder( fileNm, ids, day) );
		// The ratio divides the number of qualifying lengths by the number of ids, and it
		// recomputes the lengths from the file.
		System.out.println( ( (double) getPregnancyLengthsUnder( fileNm, ids, day).size()) / (double) ids.size());
	}
	
	/**
	 * Prints the matching lengths, then their count divided by the number of ids. An empty ids set
	 * gives NaN from the double division instead of an exception.
	 */
	public static void  getPercentPregnancyLengthsOver( String fileNm, HashSet<Double> ids, int day ) {
		System.out.println( getPregnancyLengthsOver( fileNm, ids, day) );
		System.out.println( ( (double) getPregnancyLengthsOver( fileNm, ids, day).size()) / (double) ids.size());
	}
	
	/**
	 * Measures the days from the preg1 date to a preg2 date, taking the last date iterated for
	 * each code, using the same file-loading and id filtering as the other length methods.
	 */
	public static ArrayList getPregnancyReportingLengths( HashSet<Double> ids, String fileNm )  {
		ArrayList length = new ArrayList();
		String[] servicetypes = {"preg"};
		HSSFWorkbook wd = CHAPTools.getHSSFWorkbook( fileNm );
		Relation r = CHAPTools.getValuePairsAt( wd, 0, 2 ); 
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);

		Iterator its = ts.iterator();
		while( its.hasNext() ) {
			double id = Double.parseDouble( its.next().toString() );
			if( ids.contains(id)) {

				Relation rd = getServiceHistoryForPatid( wd, id );
				Relation hist = CHAPTools.HistoryForServiceTypes( rd, servicetypes );
				Iterator it = hist.iterator();
				while( it.hasNext() ) {
					Pair p = (Pair) it.next();
					String srv = p.getKey().toString(); // Should be "preg"
					Relation res = (Relation) p.getValue();
					if( res == null ) {
						continue;
					}
					Set ks = res.keySet();
					TreeSet keys = new TreeSet( ks );
					Iterator ky = keys.iterator();
					Date start = null;
					Date end   = null;
					while( ky.hasNext() ) {
						Object k = ky.next();
						String srvi = k.toString();
						if( srvi.equals("preg1") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								start = dtt;
							}
						}
						if( srvi.equals("preg2") ) {
							Set vals = res.getSet( k );
							Iterator itv = vals.iterator();
							while( itv.hasNext() ) {
								Date dtt = (Date) itv.next();
								end = dtt;
							}
						}
					} 
					int days = MySpreadSheet.dayDifferenceCheck( start, end );
					length.add(days);
				}
			}
		}
		return length;
	}

	/**
	 * Groups lengths into bins of cellSize days with integer division: with 30, a length of 95
	 * goes to 90. Java division truncates toward zero, so -10 lands in bin 0 with the small
	 * positive lengths. A cellSize of 0 throws ArithmeticException.
	 */
	public static PMF getPregLengthDistribution( String fileNm, HashSet<Double> ids, int cellSize ) {
		ArrayList ts = getPregnancyLengthsUsingMin( ids, fileNm );
		Iterator it = ts.iterator();
		Bag b = new Bag();
		while( it.hasNext() ) {
			// The cast holds because the length lists are filled with autoboxed ints.
			Integer leng = (Integer) it.next();
			int len = cellSize * ( leng.intValue()/cellSize);
			b.add( new Integer( len ));
		}
		PMF pmf = b.getProbMassDistribution();
		return pmf;
	}

	// we use getPregnancyReportingLengths
	public static PMF getPregReportingLengthDistribution( HashSet<Double> ids, int cellSize, String fileNm ) {
		ArrayList ts = getPregnancyReportingLengths( ids, fileNm );
		Iterator it = ts.iterator();
		Bag b = new Bag();
		while( it.hasNext() ) {
			Integer leng = (Integer) it.next();
			// Shifting a negative length down by one bin before truncation sends it below zero:
			// with cellSize 90, -10 becomes -100 and lands in bin -90 instead of bin 0.
			if( leng.intValue() < 0 )
				leng = leng.intValue() - cellSize;
			int len = cellSize * ( leng.intValue()/cellSize);
			b.add( new Integer( len ));
		}
		PMF pmf = b.getProbMassDistribution();
		return pmf;
	}

	/**
	 * Patients whose history holds the preg4 code.
	 */
	public static HashSet getNormals(  HashSet ids ) {
		return getPregTypeSet( "Preg4", ids );
	}

	/**
	 * Patients whose history holds the preg5 code.
	 */
	public static HashSet getLBWs( HashSet ids ) {
		return getPregTypeSet( "Preg5", ids );
	}

	/**
	 * Works on a copy, so ids is left unchanged. Removal needs equal objects: getPregTypeSet
	 * returns Doubles, so ids must hold Doubles for them to be taken out.
	 */
	public static HashSet getRemaining( HashSet ids ) {
		HashSet idss = new HashSet( ids );
		idss.removeAll( getNormals( ids ) );
		idss.removeAll( getLBWs( ids ) );
		return idss;
	}

	public static void printPMFHashtable( Hashtable ht ) {
		for( Object k1: ht.keySet() ) {
			PMF pmf = (PMF) ht.get( k1 );
			System.out.println( k1 + " " + pmf );
		}
	}

	/**
	 * Prints every key with its set size on one line, separated by spaces.
	 */
	public static void printSetHashtable( Hashtable ht ) {
		String s = "";
		for( Object k1: ht.keySet() ) {
			HashSet hs = (HashSet) ht.get( k1 );
			s += k1 + " " + hs.size() + " ";
		}
		System.out.println( s );
	}

	/**
	 * Weights each key by the size of its id set before normalize is applied; a key with an empty
	 * set still gets an entry.
	 */
	public static PDF getSizeDistribution( Hashtable ht ) {
		PDF pdf = new PDF();
		for( Object k: ht.keySet() ) {
			HashSet hs = (HashSet) ht.get( k );
			pdf.put( k.toString(), hs.size() );
		}
		pdf.normalize();
		return pdf;
	}

	/**
	 * Pre-creates ten empty age_race sets, so every key is present even with no patients.
	 * Demographics are cut to four columns, and the code reads race at cell 2 and age at cell 3,
	 * matching the order given in ar. Only patients present in both the demographics and the
	 * pregnancy-dates workbook and in ids are placed. For example, age 22 and "African-American"
	 * go under "TwentyFive_African-American".
	 */
	public static Hashtable jointRaceAgeIDs( HashSet ids) {
		String[] ages = {"LessThan16", "SixteenToEighteen", "TwentyFive", "Twenties", "Thirties"};
		String[] races = {"White/Non-Hispanic", "African-American"};

		Hashtable jointAgeRace = new Hashtable();

		for( String age: ages ) {
			for( String r: races ) {
				HashSet hs = new HashSet();
				jointAgeRace.put( (age + "_" + r).trim(), hs );
			}
		}

		ArrayList ar = new ArrayList();
		ar.add("patid");
		ar.add("c_ethnicity_value");
		ar.add("c_race_value");
		ar.add("c_age");
		HSSFWorkbook wc = GetData.filterBasedOnHeaders( Demograph, ar );
		Relation f1 = GetData.cellToRowRelation( wc, 0 );
		HSSFWorkbook nwb = getPregnancyDates( BirthWeight );
		Relation f2 = GetData.cellToRowRelation( nwb, 0 );
		Set f1keys = f1.keySet();
		Set f2keys = f2.keySet();
		// Restricts the loop to ids that also have a row in the pregnancy-dates workbook built
		// from BirthWeight.
		f2keys.retainAll( f1keys );
		for( Object patid: f2keys ) {
			double i = Double.parseDouble( patid.toString() );
			if( !(ids.contains( i ))) {
				continue;
			}
			Set rows2 = f2.getSet( patid );
			Set rows1 = f1.getSet( patid );
			for( Object r1: rows1 ) {
				HSSFRow row1 = (HSSFRow) r1;
				HSSFCell race = row1.getCell( (short) 2);
				String rv = race.getStringCellValue();
				HSSFCell age = row1.getCell( (short) 3);
				// The numeric age is truncated, so 18.9 counts as 18 and falls in
				// SixteenToEighteen.
				int av = (int) age.getNumericCellValue();
				HashSet hs = (HashSet) jointAgeRace.get( ( ageCategory( av ) + "_" + rv ).trim() );
				// A race string outside the two listed gives no key, and the patient is left out
				// of every group.
				if( hs != null ) {
					hs.add( Double.parseDouble( patid.toString() ));
				}
			}
		}
		return jointAgeRace;

	}

	/**
	 * Merges the joint table by substring: "White/Non-Hispanic" gathers the five age sets whose
	 * keys contain it. Each call rebuilds the joint table and the pregnancy-dates workbook.
	 */
	public static Hashtable raceIDs( HashSet ids ) {
		System.out.println( "Race" );
		Hashtable htres = new Hashtable();
		Hashtable ht = jointRaceAgeIDs( ids );
		Set keys = ht.keySet();
		String[] races = {"White/Non-Hispanic", "African-American"};
		Hashtable hres = new Hashtable();
		for( String r: races ) {
			HashSet hr = new HashSet();
			for( Object o: keys ) {
				if( (o.toString()).contains(r) ) {
					HashSet hs = (HashSet) ht.get( o );
					hr.addAll( hs );
				}
			}
			htres.put( r, hr );
		}
		return htres;
	}
	
	/**
	 * Merges the two race sets for each age label by substring match. No label is contained in
	 * another, so "TwentyFive" and "Twenties" stay separate.
	 */
	public static Hashtable ageIDs( HashSet ids ) {
		System.out.println( "Age" );
		Hashtable htres = new Hashtable();
		Hashtable ht = jointRaceAgeIDs( ids );
		Set keys = ht.keySet();
		String[] ages = {"LessThan16", "SixteenToEighteen", "TwentyFive", "Twenties", "Thirties"};
		Hashtable hres = new Hashtable();
		for( String r: ages ) {
			HashSet hr = new HashSet();
			for( Object o: keys ) {
				if( (o.toString()).contains(r) ) {
					HashSet hs = (HashSet) ht.get( o );
					hr.addAll( hs );
				}
			}
			htres.put( r, hr );
		}
		return htres;
	}
	
	
	/**
	 * Creates three plan sets and fills them from the column-1 program code of the filtered
	 * demographics. Codes are compared after trimming, so " SourceA " still matches, while other
	 * codes are skipped. As in jointRaceAgeIDs, only patients also present in the pregnancy-dates
	 * workbook are counted.
	 */
	public static Hashtable insuranceIDs( HashSet ids) {
		Hashtable plan = new Hashtable();
		String[] planStatus = {"SourceB", "SourceA", "SourceC"};
		for( String e: planStatus ) {
			HashSet hs = new HashSet();
			plan.put( e.trim(), hs );
		}
		ArrayList ar = new ArrayList();
		ar.add("patid");
		ar.add("program_code");
		HSSFWorkbook wc = GetData.filterBasedOnHeaders( Demograph, ar );
		Relation f1 = GetData.cellToRowRelation( wc, 0 );
		HSSFWorkbook nwb = getPregnancyDates( BirthWeight );
		Relation f2 = GetData.cellToRowRelation( nwb, 0 );
		Set f1keys = f1.keySet();
		Set f2keys = f2.keySet();
		f2keys.retainAll( f1keys );
		for( Object patid: f2keys ) {
			if( !(ids.contains( Double.parseDouble( patid.toString() )))) {
				continue;
			}
			Set rows2 = f2.getSet( patid );
			Set rows1 = f1.getSet( patid );
			for( Object r1: rows1 ) {
				HSSFRow row1 = (HSSFRow) r1;
				HSSFCell planc = row1.getCell( (short) 1);
				String rv = planc.getStringCellValue();
				HashSet hs = (HashSet) plan.get( rv.trim() );
				if( hs != null ) {
					hs.add( Double.parseDouble( patid.toString() ));
				}
			}
		}
		return plan;
	}
	
	/**
	 * Prints the plan label, then rebuilds the full insurance table and returns its SourceC set.
	 */
	public static HashSet insuranceSourceCIDs( HashSet ids ) {
		System.out.println( "SourceC" );
		HashSet r = new HashSet();
		Hashtable ht = insuranceIDs( ids );
		return (HashSet) ht.get( "SourceC" );
	}
	
	public static HashSet insuranceSourceBIDs( HashSet ids ) {
		System.out.println( "SourceB" );
		Hashtable ht = insuranceIDs( ids );
		return (HashSet) ht.get( "SourceB" );
	}
	
	public static HashSet insuranceSourceAIDs( HashSet ids ) {
		System.out.println( "SourceA" );
		Hashtable ht = insuranceIDs( ids );
		return (HashSet) ht.get( "SourceA" );
	}
	
	/**
	 * Like the other wrappers, prints its label and then rebuilds the race table for one lookup.
	 */
	public static HashSet raceWhiteIDs( HashSet ids ) {
		System.out.println( "White/Non-Hispanic" );
		Hashtable ht = raceIDs( ids );
		return (HashSet) ht.get( "White/Non-Hispanic" );
	}
	
	public static HashSet raceBlackIDs( HashSet ids ) {
		System.out.println( "African-American" );
		Hashtable ht = raceIDs( ids );
		return (HashSet) ht.get( "African-American" );
	}
	
	public static HashSet ageTwentyFiveIDs( HashSet ids ) {
		System.out.println( "TwentyFive" );
		Hashtable ht = ageIDs( ids );
		return (HashSet) ht.get( "TwentyFive" );
	}
	
	public static HashSet ageTwentiesIDs( HashSet ids ) {
		System.out.println( "Twenties" );
		Hashtable ht = ageIDs( ids );
		return (HashSet) ht.get( "Twenties" );
	}
	
	public static HashSet ageThirtiesIDs( HashSet ids ) {
		System.out.println( "Thirties" );
		Hashtable ht = ageIDs( ids );
		return (HashSet) ht.get( "Thirties" );
	}
	
	public static HashSet ageLessThan16IDs( HashSet ids ) {
		System.out.println( "LessThan16" );
		Hashtable ht = ageIDs( ids );
		return (HashSet) ht.get( "LessThan16" );
	}

	/**
	 * Builds every pairing of keys from the two tables as "k1_k2", each holding a copy of h1's set
	 * intersected with h2's, so neither input set is changed. Pairs whose h2 value is null are
	 * skipped.
	 */
	public static Hashtable intersections( Hashtable h1, Hashtable h2 ) {
		Hashtable ht = new Hashtable();
		for( Object k1: h1.keySet() ) {
			for( Object k2: h2.keySet() ) {
				HashSet hs1 = (HashSet) h1.get( k1 );
				HashSet cop1 = new HashSet( hs1 );
				if( hs1 == null ) {
					continue;
				}
				HashSet hs2 = (HashSet) h2.get( k2 );
				if( hs2 == null ) {
					continue;
				}
				cop1.retainAll( hs2 );
				ht.put( k1.toString() + "_" + k2.toString(), cop1 );
			}
		}
		return ht;
	}

	/**
	 * Prints the share of ids with a preg5 code; an empty set prints NaN.
	 */
	public static void printLBWRate( HashSet ids ) {
		System.out.println( ((double) getLBWs( ids).size() / (double) ids.size() ));
	}

	/**
	 * Takes the client ids from column 0 of Demograph, then prints attention statistics for the
	 * low-birth-weight patients overall and within each insurance plan.
	 */
	public static void printStatsOfAttention(  ) {
		HashSet allids = getAllClients( Demograph );
		statsOfAttention( BirthWeight, getLBWs( allids ) );
		statsOfAttention( BirthWeight, getLBWs( insuranceSourceAIDs( allids ) ) );
		statsOfAttention( BirthWeight, getLBWs(  insuranceSourceBIDs( allids ) ));
		statsOfAttention( BirthWeight, getLBWs(  insuranceSourceCIDs( allids ) ));
	}
	
	/**
	 * Counts the three outcome groups and normalizes the counts. A patient with both preg4 and
	 * preg5 is counted in both groups, so the counts can add up to more than ids.size().
	 */
	public static PDF percentagesOfOutcomes( HashSet ids ) {
		HashSet allids = getAllClients( BirthWeight );
		PDF pdf = new PDF();
		pdf.put( "Normals", getNormals( ids ).size() );
		pdf.put( "LBWs", getLBWs( ids ).size() );
		pdf.put( "Remaining", getRemaining( ids ).size() );
		pdf.normalize();
		return pdf;
	}
	
	/**
	 * Prints outcome shares for all clients, then for each insurance plan.
	 */
	public static void percentagesOfInsuranceOutcomes(  ) {
		HashSet allids = getAllClients( BirthWeight );
		PDF all = percentagesOfOutcomes( allids );
		PDF sourceA = percentagesOfOutcomes( insuranceSourceAIDs( allids ) );
		PDF sourceB = percentagesOfOutcomes( insuranceSourceBIDs( allids ) );
		PDF sourceC = percentagesOfOutcomes( insuranceSourceCIDs( allids ) );
		all.setName( "Overall" );
		sourceA.setName( "SourceA" );
		sourceB.setName( "SourceB" );
		sourceC.setName( "SourceC" );

		all.print();
		sourceA.print();
		sourceB.print();
		sourceC.print();
	}
	
	/**
	 * The "Overall" line is the race mix of all clients, while the Black and White lines are
	 * outcome shares within each race.
	 */
	public static void percentagesOfOutomesRace(  ) {
		HashSet allids = getAllClients( BirthWeight );
		PDF all = getSizeDistribution( raceIDs( allids ) );
		PDF black = percentagesOfOutcomes( raceBlackIDs( allids ) );
		PDF white = percentagesOfOutcomes( raceWhiteIDs( allids ) );

		all.setName( "Overall" );
		black.setName( "Black" );
		white.setName( "White" );

		all.print();
		black.print();
		white.print();
	}
	
	public static void percentagesOfOutomesAge(  ) {
		HashSet allids = getAllClients( BirthWeight );
		PDF all = getSizeDistribution( ageIDs( allids ) );
		all.setName( "Overall" );
		all.print();
		PDF lessThan16IDs = percentagesOfOutcomes( ageLessThan16IDs( allids ) );
		lessThan16IDs.setName( "LessThan16IDs" );
		lessThan16IDs.print();
		// The SixteenToEighteen group is read directly from the ageIDs table, which is rebuilt for
		// this one lookup.
		PDF ageSixteenToEighteenIDs = percentagesOfOutcomes( (HashSet) ageIDs( allids ).get( "SixteenToEighteen" ) );
		ageSixteenToEighteenIDs.setName( "ageSixteenToEighteenIDs" );
		ageSixteenToEighteenIDs.print();
		PDF ageTwentyFiveIDs = percentagesOfOutcomes( ageTwentyFiveIDs( allids ) );
		ageTwentyFiveIDs.setName( "ageTwentyFiveIDs" );
		ageTwentyFiveIDs.print();
		PDF ageTwentiesIDs = percentagesOfOutcomes( ageTwentiesIDs( allids ) );
		ageTwentiesIDs.setName( "ageTwentiesIDs" );
		ageTwentiesIDs.print();
		PDF ageThirtiesIDs = percentagesOfOutcomes( ageThirtiesIDs( allids ) );
		ageThirtiesIDs.setName( "ageThirtiesIDs" );
		ageThirtiesIDs.print();
	}
	
	/**
	 * Prints the race mix overall and per plan, first labelled and then unlabelled, and finally
	 * draws the four distributions as bar charts under the title "Plan Race".
	 */
	public static void percentagesOfPlanRace(  ) {
		HashSet allids = getAllClients( BirthWeight );

		PDF all = getSizeDistribution( raceIDs( allids ) );
		PDF sourceA = getSizeDistribution( raceIDs( insuranceSourceAIDs( allids ) ));
		PDF sourceB = getSizeDistribution( raceIDs( insuranceSourceBIDs( allids ) ));
		PDF sourceC = getSizeDistribution( raceIDs( insuranceSourceCIDs( allids ) ));

		all.setName( "Overall" );
		sourceA.setName( "SourceA" );
		sourceB.setName( "SourceB" );
		sourceC.setName( "SourceC" );

		all.print();
		sourceA.print();
		sourceB.print();
		sourceC.print();

		all.printNoLabel();
		sourceA.printNoLabel();
		sourceB.printNoLabel();
		sourceC.printNoLabel();

		List<PDF> pdfList = new ArrayList<PDF>();
		pdfList.add( all );
		pdfList.add( sourceA );
		pdfList.add( sourceB );
		pdfList.add( sourceC );

		PDF.drawBarCharts( "Plan Race", pdfList );
	}

	/**
	 * Prints the age mix overall and per plan, labelled and unlabelled, without a chart.
	 */
	public static void percentagesOfPlanAge(  ) {
		HashSet allids = getAllClients( BirthWeight );
		PDF all = getSizeDistribution( ageIDs( allids ) );
		PDF sourceA = getSizeDistribution( ageIDs( insuranceSourceAIDs( allids ) ));
		PDF sourceB = getSizeDistribution( ageIDs( insuranceSourceBIDs( allids ) ));
		PDF sourceC = getSizeDistribution( ageIDs( insuranceSourceCIDs( allids ) ));

		all.setName( "Overall" );
		sourceA.setName( "SourceA" );
		sourceB.setName( "SourceB" );
		sourceC.setName( "SourceC" );

		all.print();
		sourceA.print();
		sourceB.print();
		sourceC.print();

		all.printNoLabel();
		sourceA.printNoLabel();
		sourceB.printNoLabel();
		sourceC.printNoLabel();
	}

	/**
	 * Prints the group size, then passes the joint age-race distribution to measureOfIndependence
	 * with the age labels and race labels that make up its "age_race" keys.
	 */
	public static double testOfAgeRaceIndependence( HashSet ids ) {
		System.out.println( ids.size() );
		PDF joint = getSizeDistribution( jointRaceAgeIDs( ids ) );
		return joint.measureOfIndependence( new String[] {"LessThan16", "SixteenToEighteen", "TwentyFive", "Twenties", "Thirties"},
				new String[] {"White/Non-Hispanic", "African-American" } );
	}

	/**
	 * Runs the independence measure for low-birth-weight patients overall and per plan; the
	 * returned values are discarded.
	 */
	public static void testOfAgeRaceIndependence(  ) {
		HashSet allids = getAllClients( BirthWeight );
		testOfAgeRaceIndependence( getLBWs( allids ) );
		testOfAgeRaceIndependence( getLBWs( insuranceSourceAIDs( allids ) ));
		testOfAgeRaceIndependence( getLBWs(  insuranceSourceBIDs( allids ) ));
		testOfAgeRaceIndependence( getLBWs(  insuranceSourceCIDs( allids ) ));
	}

	/**
	 * Measures the difference for the SourceC group, then has the all-client joint distribution
	 * judge it, with the SourceC group size as the sample size.
	 */
	public static void confidenceInTest(  ) {
		HashSet allids = getAllClients( BirthWeight );
		HashSet hs = insuranceSourceCIDs( allids );
		double dif = testOfAgeRaceIndependence( hs );
		Hashtable ht = jointRaceAgeIDs( allids );
		PDF joint = getSizeDistribution( ht );
		joint.confidenceOfIndependence( new String[] {"LessThan16", "SixteenToEighteen", "TwentyFive", "Twenties", "Thirties"},
				new String[] {"White/Non-Hispanic", "African-American" }, dif, hs.size() );
	}

	/**
	 * Both workbooks must be loaded before getAllClients and the insurance lookup read them. The
	 * length distribution reloads the birth-weight file through CHAPTools and bins reporting
	 * lengths in 90-day cells.
	 */
	public static void main( String[] args) {
		String fileNm = "C:\\SCM\\MS4MeProject\\Project1\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		getHSSFWorkbookInstanceForBirthWeight( fileNm );
		getHSSFWorkbookInstanceForDemograph( "C:\\SCM\\MS4MeProject\\Project1\\CHAPNetSmartData\\Copy of view episode summary admit.xls" );
		HashSet allids = getAllClients( BirthWeight );
		PMF b = getPregReportingLengthDistribution( insuranceSourceBIDs( allids ), 90, fileNm );
		b.print();
	}


}
