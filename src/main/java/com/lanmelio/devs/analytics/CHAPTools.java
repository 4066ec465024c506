/*
 * Reads spreadsheet exports of patient service records with Apache POI HSSF, derives counts, date
 * spans and ratios from them, and prints the results to standard output or writes workbooks out as
 * CSV-style text files. Most methods reload the same joined workbook and build a Relation from its
 * columns 0 and 2. They drop the header key "patid" and then, for each id, call
 * getServiceHistoryForPatid and HistoryForServiceTypes to get that patient's dated codes grouped
 * by prefix. Results are gathered in Bag objects, used as multisets through add and numberOf, and
 * in TreeSets and Hashtables; several routines feed others, such as getPregSet into
 * getPregLengthDistribution and the frequency lists into the random-sampling checks. Shared state
 * is limited to the static wbr workbook and the PrenatalCareIndex set, which getPrenatalCareIndex
 * only finds rows in after makePrenatalCareIndex has filled it.
 */
package com.lanmelio.devs.analytics;

import com.lanmelio.devs.core.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CHAPTools extends MySpreadSheet{
	/**
	 * Base folder that the three checklist names below are joined onto; joinAll also writes its
	 * output file here.
	 */
	static String folder = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\";
	String fileNm = "JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
	static String fileNm1 = folder+"Postpartum checklistSansPHIWONotes.xls";
	static String fileNm2 = folder+"preginit checklistSansPHIWONotes.xls";
	static String fileNm3 = folder+"pregnancy checklistSansPHIWONotes.xls";
	/**
	 * Starts as an empty workbook, so it is not null before joinAll replaces it with the joined
	 * result.
	 */
	static HSSFWorkbook wbr = new HSSFWorkbook();
	
	/**
	 * Loads the postpartum, preginit and pregnancy checklists in that order and passes them, with
	 * column index 11, to joinWorkbooksOnColumnNumberRelation. The joined workbook is kept in wbr
	 * as well as written to CHAPJoinedViaPatID.txt in the same folder.
	 */
	public static void joinAll(){
		HSSFWorkbook[] wbs = {getHSSFWorkbook(fileNm1), getHSSFWorkbook(fileNm2),getHSSFWorkbook(fileNm3)};
		wbr = joinWorkbooksOnColumnNumberRelation(wbs, 11);
		MySpreadSheet.printCSVWorkbook(wbr, folder+"CHAPJoinedViaPatID.txt");
	}
	
	/**
	 * Collects, in sorted order, the ids whose code set holds servicecode exactly, so "preg" does
	 * not match a patient who only has "preg6". The header key is removed first so it counts
	 * neither as a patient nor toward the percentage.
	 */
	public static TreeSet patientsWithServiceCode(String servicecode){
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		TreeSet ts = new TreeSet();
		Relation rd = getValuePairsAt(wd, 0,2);
		Set patids = rd.keySet();
		patids.remove("patid");
		Iterator it = patids.iterator();
		while(it.hasNext()){
			Object id = it.next();
			Set vals = rd.getSet(id);
			if(vals.contains(servicecode))
				ts.add(id);
		}
		System.out.println("Num patients with "+servicecode+" ="+ts.size());
		// The percentage divides by all ids left after the header is removed: 40 matches out of
		// 200 ids prints 20.0. With no ids at all it prints NaN, since 0*100/0.0 is NaN.
		System.out.println(" Percent patients with "+servicecode+" ="+ts.size()*100/(double)patids.size());
		return ts;
	}

	/**
	 * Builds a histogram of how many distinct codes each patient has, prints the count, mean, min,
	 * max and sample standard deviation, and returns the histogram for confidenceLevel to sample
	 * from.
	 */
	public static ArrayList<Integer> getDistributionOfServiceCodes(){
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation rd = getValuePairsAt(wd, 0,2);
		Set patids = rd.keySet();
		patids.remove("patid");
		System.out.println("Number of patients "+patids.size());
		System.out.println("Number of rows "+rd.size());
		System.out.println("Average codes per patient "+(double)rd.size()/(double)patids.size());
		Iterator it = patids.iterator();
		// Each patient adds one entry equal to the size of its code set, so the Bag maps a code
		// count to the number of patients having it.
		Bag b = new Bag();
		while(it.hasNext()){
			Object id = it.next();
			Set vals = rd.getSet(id);
			b.add(new Integer(vals.size()));
		}
		Set counts = b.keySet();
		TreeSet tcounts = new TreeSet(counts);
		ArrayList<Integer> attention = new ArrayList<Integer>();
		// The largest code count sets the histogram length; with no patients the TreeSet is empty
		// and last() throws NoSuchElementException.
		int last = ((Integer)tcounts.last()).intValue();
		// attention.get(i) is the number of patients with exactly i distinct codes. Counts {2:5,
		// 4:1} give [0,0,5,0,1].
		for(int i=0; i<=last;i++){
			int j = b.numberOf(new Integer(i));
			attention.add(j);
		}
		// sum becomes the total number of codes, sumsq the sum of squared counts and num the
		// number of patients, all weighted by the histogram frequencies.
		double sum=0;
		double sumsq=0;
		int num = 0;
		double mean = 0;
		for(int i=0;i<=last;i++){
			sum+=i*attention.get(i);
			sumsq+=i*i*attention.get(i);
			num+=attention.get(i);
			System.out.println("Number of service codes "+i+" frequency "+attention.get(i));
		}
		int first = ((Integer)tcounts.first()).intValue();
		mean = sum/(double)num;
		System.out.println(" Total Num service codes "+sum);
		System.out.println(" Num clients "+num+",  Mean attention "+mean);
		System.out.println(" Min "+first+" Max "+last);
		// Sample standard deviation with n-1. For [0,0,5,0,1]: sum 14, sumsq 36, num 6, mean
		// 2.333, (36 - 6*2.333^2)/5 = 0.667, std 0.816. A single patient makes both parts zero, so
		// 0/0 gives NaN.
		double std = Math.sqrt((sumsq-num*mean*mean)/(double)(num-1));
		System.out.println(" std "+std);
		// Only buckets from 10 upward feed restrictedsum, so the printed ratio is the share of all
		// codes held by patients with 10 or more codes. Nine patients with 2 codes and one with 12
		// give 12/30 = 0.4.
		double restrictedsum=0;
		num=0;
		for(int i=0;i<=last;i++){
			if(i>=10){
				restrictedsum+=i*attention.get(i);
				sumsq+=i*attention.get(i)*i*attention.get(i);
				num+=attention.get(i);
			}
		}
		System.out.println("Probability of Attention > 10 "+(double)restrictedsum/sum);
		return attention;
	}
	
	/**
	 * Runs the same statistics as the no-argument version, but counts only patients whose code set
	 * contains servicecode, and prints the results without returning them. The header key is not
	 * removed here. If no patient matches, tcounts is empty and last() throws
	 * NoSuchElementException.
	 */
	public static void getDistributionOfServiceCodes(String servicecode){
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation rd = getValuePairsAt(wd, 0,2);
		Set patids = rd.keySet();
		
		Iterator it = patids.iterator();
		Bag b = new Bag();
		while(it.hasNext()){
			Object id = it.next();
			Set vals = rd.getSet(id);
			if(vals.contains(servicecode))
				b.add(new Integer(vals.size()));
		}
		Set counts = b.keySet();
		TreeSet tcounts = new TreeSet(counts);
		ArrayList<Integer> attention = new ArrayList<Integer>();
		int last = ((Integer)tcounts.last()).intValue();
		for(int i=0; i<=last;i++){
			int j = b.numberOf(new Integer(i));
			attention.add(j);
		}
		double sum=0;
		double sumsq=0;
		int num = 0;
		double mean = 0;
		for(int i=0;i<=last;i++){
			sum+=i*attention.get(i);
			sumsq+=i*i*attention.get(i);
			num+=attention.get(i);
			System.out.println("Number of service codes "+i+" frequency "+attention.get(i));
		}
		int first = ((Integer)tcounts.first()).intValue();
		mean = sum/(double)num;
		System.out.println(" Total Num service codes "+sum);
		System.out.println(" Num clients "+num+",  Mean attention "+mean);
		System.out.println(" Min "+first+" Max "+last);
		double std = Math.sqrt((sumsq-num*mean*mean)/(double)(num-1));
		System.out.println(" std "+std);
		double restrictedsum=0;
		num=0;
		for(int i=0;i<=last;i++){
			if(i>=10){
				restrictedsum+=i*attention.get(i);
				sumsq+=i*attention.get(i)*i*attention.get(i);
				num+=attention.get(i);
			}
		}
		System.out.println("Probability of Attention > 10 "+(double)restrictedsum/sum);
	}
	
	
	
	/**
	 * Estimates, by drawing numSamples values with replacement, the share of draws that are
	 * strictly above 10. A pool of [1,1,2] never exceeds 10 and returns 0.0, and numSamples of 0
	 * returns 0/0, which is NaN.
	 */
	public static double randomSelectProb(ArrayList<Integer> att, int numSamples){
		ArrayList<Integer> al = new ArrayList<Integer>();
		// Value i is added att.get(i) times, so draws follow the observed frequencies: [0,2,1]
		// gives the pool [1,1,2]. An all-zero att leaves it empty, and nextInt(0) then throws
		// IllegalArgumentException.
		for(int i=0;i<att.size();i++)
			for(int j=0;j<att.get(i);j++)
				al.add(new Integer(i));
		int numGr10=0;
		Random rand = new Random();
		for(int i=0;i<numSamples;i++){
			int sample = al.get(rand.nextInt(al.size())).intValue();
			if(sample>10)
				numGr10++;
		}
		return (double)numGr10/(double)numSamples;
	}
	
	
	/**
	 * Repeats a 19-draw sample one million times and prints the fraction of runs whose share above
	 * 10 is over 0.9. With 19 draws that means at least 18 of them, because 17/19 is 0.894 and
	 * 18/19 is 0.947.
	 */
	public static void confidenceLevel(){
		int numRuns = 1000000;
		int numGr90=0;
		double max = 0;
		ArrayList<Integer> att = CHAPTools.getDistributionOfServiceCodes();
		for(int i=0;i<numRuns;i++){
			double probGr10=CHAPTools.randomSelectProb(att, 19);
			if(probGr10>0.9)
				numGr90++;
			if(probGr10>max)
				max = probGr10;
		}
		System.out.println("Prob > 0.9 = "+(double)numGr90/(double)numRuns);
	}
	
	
	/**
	 * Adds every code of each patient that has servicecode into one Bag, so each printed count is
	 * the number of such patients having that code. servicecode itself shows up with the full
	 * count of matching patients.
	 */
	public static void getSubDistributionOfServiceCodes(String servicecode){
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation rd = getValuePairsAt(wd, 0,2);
		Set patids = rd.keySet();
		
		Iterator it = patids.iterator();
		Bag b = new Bag();
		while(it.hasNext()){
			Object id = it.next();
			Set vals = rd.getSet(id);
			if(vals.contains(servicecode)){
				Iterator itnn =vals.iterator();
				while(itnn.hasNext())
					b.add(itnn.next());
			}
		}
		System.out.println(b);
	}
	/**
	 * Pools the codes of patients who have none of servicecode and its suffixes 1, 2, 3, 5 and 6.
	 * For "preg", a patient whose only preg code is preg4 is still included, because suffix 4 is
	 * not in the test.
	 */
	public static void getSubDistributionOfServiceCodesComplement(String servicecode){
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation rd = getValuePairsAt(wd, 0,2);
		Set patids = rd.keySet();
		patids.remove("patid");
		Iterator it = patids.iterator();
		Bag b = new Bag();
		while(it.hasNext()){
			Object id = it.next();
			Set vals = rd.getSet(id);
			// Each code is matched exactly, so a prefix such as "preg" only excludes the literal
			// code "preg" and the five suffixed forms listed.
			if(!vals.contains(servicecode)&&!vals.contains(servicecode+"1")&&!vals.contains(servicecode+"2")&&!vals.contains(servicecode+"3")&&!vals.contains(servicecode+"5")&&!vals.contains(servicecode+"6")){
				Iterator itnn =vals.iterator();
				while(itnn.hasNext())
					b.add(itnn.next());
			}
		}
		System.out.println(b);
	}
	
	/**
	 * Gathers, from every sheet, the rows whose column 0 matches patid and maps the code text in
	 * column 2 to the date in column 3. The id is compared as the text of the double, for example
	 * "12.0" for 12, so it matches only when getCellValue renders the cell that way. Later code
	 * reads the dates back per code with getSet.
	 */
	public static Relation getServiceHistoryForPatid(HSSFWorkbook wb, double patid){
		int colNumKey = 2;
		int colNumVal = 3;
		HSSFSheet sheet;
		HSSFRow r;
		HSSFCell c;
		HSSFCell c1;
		Relation f = new Relation();
		for(int i=0;i<wb.getNumberOfSheets();i++){
			
			sheet = wb.getSheetAt(i);
			Iterator it=sheet.rowIterator();
			
			while(it.hasNext()){
				r =  (HSSFRow)it.next();
				// Row 0 of every sheet is skipped as a header, including on sheets after the
				// first.
				if(r.getRowNum()==0)
					continue;
				c = r.getCell((short)0);
				//first deal with key
				if(getCellValue(c).equals(""+patid) && colNumKey<=r.getLastCellNum()){
					
					c = r.getCell((short)colNumKey);
					
					if(c!=null){
						String cv = getCellValue(c); 
						if(!cv.equals("") && colNumVal<=r.getLastCellNum() ){
							c1 = r.getCell((short)colNumVal);
							if(c1!=null){
							
								 // The date is read with getDateCellValue, so column 3 must hold
								 // numeric Excel dates; a blank code text was already rejected
								 // above.
								 f.put(cv,c1.getDateCellValue());
						
							}
						}
					}
				}
			}
		}
		return f;
	}
	
	/**
	 * Keeps the pairs whose code starts with servicetype, so "preg" keeps preg1 through preg6 and
	 * drops postp2. Matching is case-sensitive, and any longer code sharing the prefix is also
	 * kept.
	 */
	public static Relation filterHistoryForServiceType(Relation al, String servicetype){
		Relation res = new Relation();
		Iterator it = al.iterator();
		while(it.hasNext()){
			Pair p = (Pair)it.next();
			String srv = p.getKey().toString();
			if(srv.startsWith(servicetype))
				res.put(p.getKey(), p.getValue());
		}
		return res;
	}
	
	/**
	 * Maps each prefix to its filtered Relation. A prefix with no matching codes is still stored,
	 * with an empty Relation.
	 */
	public static Relation HistoryForServiceTypes(Relation al, String[] servicetypes){
		Relation hist = new Relation();
		for(String srv: servicetypes){
			Relation res = filterHistoryForServiceType(al,srv);	
			hist.put(srv, res);
		}
		return hist;
	}
	
	public static void printHistories(){
		// Runs the full export with a cut-off of 0.
		printHistories(0);
	}
	/**
	 * Writes one sheet per patient listing each prefix, code and date in date order, and adds the
	 * day gap between consecutive rows of the same prefix. Patients with ids below minId get only
	 * an empty sheet. The workbook is written as CSV text to the Histories folder.
	 */
	public static void printHistories(double minId){
		String[] servicetypes = {"preg","postp","famp","ssref","smoke","medhome","medref","ins"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		HSSFWorkbook nwb = new HSSFWorkbook();
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			// One sheet per patient, named by id. The TreeSet keeps names unique, as POI rejects
			// duplicate sheet names. The sheet is created before the minId cut-off, so skipped
			// patients still get an empty sheet.
			HSSFSheet nsheet =  nwb.createSheet(o.toString());
			double id = Double.parseDouble(o.toString());
			if(id<minId)
				continue;
			// j is the next free row on this patient's sheet. It carries on across prefixes, so
			// each prefix's rows follow the previous prefix's rows.
			short j=0;
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Set dts = res.valueSet();
				// Sorting the distinct dates of a prefix lays its rows out in date order. For each
				// date, every code and every matching date is checked, so one code seen twice on
				// the same day yields two rows.
				TreeSet dates = new TreeSet(dts);
				Iterator d = dates.iterator();
				while(d.hasNext()){
					Date dt = (Date)d.next();
					Set keys = res.keySet();
					Iterator ik = keys.iterator();
					while(ik.hasNext()){
						HSSFRow nr = nsheet.createRow(j);
						Object k = ik.next();
						String srvi = k.toString();
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							// A row is filled only when the code's date equals the current date,
							// and j advances only then.
							if(dt.equals(dtt)){
								HSSFCell rc= nr.createCell((short)0);
								rc.setCellValue(srv);
								rc= nr.createCell((short)1);
								rc.setCellValue(srvi);
								rc= nr.createCell((short)2);
								rc.setCellValue(dt);
								j++;
							}
						}
					}
				}
				// After each prefix, every consecutive pair of rows written so far is compared.
				// Where both rows carry the same prefix in column 0, the dayDifference of their
				// column 2 dates goes in column 3 of the later row. Rows preg on the 1st and preg
				// on the 15th of a month give 14 on the second row, as long as dayDifference
				// returns the day count between them.
				for(short k=1;k<=j;k++){
					HSSFRow rkm1 = nsheet.getRow(k-1);
					if(rkm1!=null){
						HSSFCell rcm1 = rkm1.getCell((short)2);
						HSSFRow rk = nsheet.getRow(k);
						if(rk!=null){
							HSSFCell rc = rk.getCell((short)2);
							int day = dayDifference(rcm1,rc);
							HSSFCell rcm10 = rkm1.getCell((short)0);
							if(rcm10!=null){
								HSSFCell rc0 = rk.getCell((short)0);
								if(rc0!=null){
								    // Comparing column 0 keeps gaps from being computed across a
								    // change of prefix, such as from the last preg row to the
								    // first postp row.
								    if(rcm10.getStringCellValue().equals(rc0.getStringCellValue()))	{
							    		HSSFCell rcc= rk.createCell((short)3);
								    	rcc.setCellValue(day);
								    }
								}
							}
						}
					}
				}
			}
			
			
		}
		String fileOutNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\Histories\\CHAPPatientHistorys.txt";
		printCSVWorkbook(nwb, fileOutNm);
	}
	
	/**
	 * For each prefix, measures each patient's span from the first to the last date across all
	 * codes of that prefix. The span is put in a 10-day bucket, and the mean, min, max and
	 * standard deviation of the buckets are printed per prefix.
	 */
	public static void serviceDistributions(){
		Hashtable serviceDurations = new Hashtable();
		String[] servicetypes = {"preg","postp","famp","ssref","smoke","medhome","medref","ins"};
		for(String sv: servicetypes){
			serviceDurations.put(sv, new Bag());
		}
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		HSSFWorkbook nwb = new HSSFWorkbook();
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			HSSFSheet nsheet =  nwb.createSheet(o.toString());
			double id = Double.parseDouble(o.toString());
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				// Dates from all codes of the prefix are merged before sorting, so the span runs
				// from the earliest to the latest visit of any of them.
				HashSet allDates = new HashSet();
				Set keys = res.keySet();
				Iterator ik = keys.iterator();
				while(ik.hasNext()){
					Object k = ik.next();
					Set dts = res.getSet(k);
					allDates.addAll(dts);
				}
				TreeSet dates = new TreeSet(allDates);
				if(!dates.isEmpty()){
				Date first = (Date)dates.first();
				Date last = (Date)dates.last();
				int day = dayDifference(first,last);
				
				Bag b = (Bag)serviceDurations.get(srv);
				// day/10 is integer division, so a 37-day span gives 3 and the bucket 30.
				// Math.floor then has nothing further to round.
				day = (int) (Math.floor(day/10));
				b.add(10*day);
				}
			}
		}
		System.out.println(serviceDurations);
		for(String srv: servicetypes){
			Bag b = (Bag)serviceDurations.get(srv);
			Set counts = b.keySet();
			TreeSet tcounts = new TreeSet(counts);
			double mean,sum,num,sumsq;
			sum = num = sumsq= 0;
			// A service type with no bucketed span has nothing to report.
			if (tcounts.isEmpty()) continue;
			int last = ((Integer)tcounts.last()).intValue();
			// k steps through every integer up to the largest bucket, but only multiples of 10
			// have entries. numberOf(k) autoboxes k to the same Integer type that add(10*day)
			// stored. Buckets {0:2, 30:1} give sum 30, num 3, mean 10.
			for(int k=0; k<=last;k++){
				sum+=k*b.numberOf(k);
				sumsq+=k*k*b.numberOf(k);
				num+=b.numberOf(k);
				
			}
			mean = sum/num;
			int max = ((Integer)tcounts.last()).intValue();
			int first = ((Integer)tcounts.first()).intValue();
			System.out.println(" /////////////// Service type  "+srv);
			System.out.println(" Mean  "+mean);
			System.out.println(" Min "+first+" Max "+max);
			// Sample standard deviation with n-1; a prefix seen for only one patient gives 0/0,
			// which is NaN.
			double std = Math.sqrt((sumsq-num*mean*mean)/(double)(num-1));
			System.out.println(" std "+std);
		}
	}
	/**
	 * Under 90 days returns 1, 90 to 119 returns 2, and 120 or more returns 3. Negative day counts
	 * also return 1.
	 */
	public static int trimester(int days){
		if(days<90)
			return 1;
		else if(days<120)
			return 2;
		else
			return 3;
	}
	/**
	 * Bands are under 16, 16 to 18, 19 to 24, 25 to 29, and 30 and over. The strings are the same
	 * as the Ages entries, so they combine with race names to form the joint table keys.
	 */
	public static String ageCategory(int age){
		if(age<16)
			return "LessThan16";
		else if(age<19)
			return "SixteenToEighteen";
		else if(age<25)
			return "TwentyFive";
		else if(age<30)
			return "Twenties";
		else
			return "Thirties";
	}
	/**
	 * Builds one row per patient with id at least minId: id in column 0, the preg1, preg4, preg5
	 * and preg6 dates in columns 1 to 4, and the days from preg1 to preg4 and to preg5 in columns
	 * 5 and 6. It prints the trimester Bags, writes CHAPPregnancies.txt and returns the workbook.
	 * joinOfPregnancies, OverallJointRaceAge and OverallJointRaceAgeIDs read that workbook by
	 * column 0.
	 */
	public static HSSFWorkbook getPregnancyDates(double minId){
		String[] servicetypes = {"preg"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		HSSFWorkbook nwb = new HSSFWorkbook();
		HSSFSheet sheet =  nwb.createSheet();
		Bag complete = new Bag();
		Bag incomplete = new Bag();
		Bag completeTrimester = new Bag();
		Bag incompleteTrimester = new Bag();
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			
			double id = Double.parseDouble(o.toString());
			if(id<minId)
				continue;
			// The patient id is used as the row number. Ids must be whole numbers from 0 to 65535,
			// the last row of a sheet; a fraction is truncated.
			HSSFRow nr = sheet.createRow((int)id);
			HSSFCell rc = nr.createCell((short)0);
			rc.setCellValue(id);
			// Cells 1 to 10 are created blank so that rows without an outcome still have cells in
			// columns 2 and 3. A blank HSSF cell reads 0 in getNumericCellValue, which the
			// callers' d4>0 and d5>0 tests treat as absent.
			for(short m=1;m<=10;m++){
				nr.createCell(m);
				rc.setCellValue(0);
			}
			rc = nr.createCell((short)0);
			rc.setCellValue(id);
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Set keys = res.keySet();
				Iterator ik = keys.iterator();
				while(ik.hasNext()){
					Object k = ik.next();
					String srvi = k.toString();
					if(srvi.equals("preg1")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							// When a code has several dates, each createCell replaces the previous
							// cell, so the last date the iterator yields is the one kept.
							rc= nr.createCell((short)1);
							rc.setCellValue(dtt);
						}
					}
					if(srvi.equals("preg4")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							rc= nr.createCell((short)2);
							rc.setCellValue(dtt);
						}
					}
					if(srvi.equals("preg5")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							rc= nr.createCell((short)3);
							rc.setCellValue(dtt);
						}
					}
					if(srvi.equals("preg6")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							rc= nr.createCell((short)4);
							rc.setCellValue(dtt);
						}
					}
				}
				// Column 5 holds the preg1-to-preg4 day count and feeds the complete Bags; column
				// 6 holds the preg1-to-preg5 count and feeds the incomplete Bags.
				int days=dayDifferenceCheck(nr.getCell((short)1),nr.getCell((short)2));
				rc= nr.createCell((short)5);
				rc.setCellValue(days);
				completeTrimester.add(trimester(days));
				// Integer division places 95 days in the 90 bucket, before the trimester has
				// already been taken from the unrounded count.
				days=(int)Math.floor(days/10);
				complete.add(10*days);
				days=dayDifferenceCheck(nr.getCell((short)1),nr.getCell((short)3));
				rc= nr.createCell((short)6);
				rc.setCellValue(days);
				incompleteTrimester.add(trimester(days));
				days=(int)Math.floor(days/10);
				incomplete.add(10*days);
			}
		}
		System.out.println(completeTrimester);
		System.out.println(incompleteTrimester);
		String fileOutNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\CHAPPregnancies.txt";
		printCSVWorkbook(nwb, fileOutNm);
		return nwb;
	}
	/*
	 * Pregnancy lengths in days from the preg1 date to the preg4, preg5 or preg6 date;
	 * an earlier preg2 date replaces the preg1 start.
	 */
	public static ArrayList getPregnancyLengthsUsingMin(HashSet<Double> ids){
		ArrayList length = new ArrayList();
		String[] servicetypes = {"preg"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		HSSFWorkbook nwb = new HSSFWorkbook();
		HSSFSheet sheet =  nwb.createSheet();
		Bag complete = new Bag();
		Bag incomplete = new Bag();
		Bag completeTrimester = new Bag();
		Bag incompleteTrimester = new Bag();
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			
			double id = Double.parseDouble(o.toString());
			// id is autoboxed to Double, so ids must hold Doubles; an Integer 12 never equals
			// Double 12.0.
			if(!ids.contains(id))
				continue;
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Set ks = res.keySet();
				// Sorting the codes puts preg1 before preg2, preg4, preg5 and preg6. start is
				// therefore set before any preg2 date is compared with it, and end finally takes
				// the date of the last of preg4, preg5 and preg6 that is present.
				TreeSet keys = new TreeSet(ks);
				Iterator ik = keys.iterator();
				Date start = null;
				Date end = null;
				while(ik.hasNext()){
					Object k = ik.next();
					String srvi = k.toString();
					if(srvi.equals("preg1")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							start=dtt;
						}
					}
					if(srvi.equals("preg2")){//correct for preg2 preceding preg1
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							// days1 below zero is taken as the preg2 date falling before the
							// current start. Each earlier preg2 date moves start back in turn, so
							// the earliest one ends up as the start.
							int days1=dayDifferenceCheck(start,dtt);
							if(days1<0){
								start = dtt;
							}
						}
					}
					if(srvi.equals("preg4")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							end=dtt;
						}
					}
					if(srvi.equals("preg5")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							end=dtt;
						}
					}
					if(srvi.equals("preg6")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							end=dtt;
						}
						
					}
				}
				int days=dayDifferenceCheck(start,end);
				// One length per patient, so two patients with the same day count add two entries.
				length.add(days);
			}
		}
		return length;
	}
	
	/**
	 * Joins the preg5 and preg4 id sets, taking each id once even if a patient is in both, and
	 * counts their pregnancy lengths in whole-week buckets.
	 */
	public static Bag getPregLengthDistribution(){
				HashSet lbws = getLBWs();
				HashSet normals = getNormals();
				HashSet all = new HashSet();
				all.addAll(lbws);
				all.addAll(normals);
				ArrayList ts = getPregnancyLengthsUsingMin(all);	
				Bag b = new Bag();
				Iterator it = ts.iterator();
				while(it.hasNext()){
					Integer leng = (Integer)it.next();
					// Integer division truncates to the week below: 200 days gives 7*28 = 196, and
					// a negative length between -6 and -1 gives 0.
					int len = 7*(leng.intValue()/7 );
					b.add(new Integer(len));
				}
				return b;
	}
	
	/**
	 * Draws numSamples lengths with replacement and returns false at the first draw of 231 or
	 * more, so true means every draw was below 231. An empty list makes nextInt(0) throw
	 * IllegalArgumentException once a draw is attempted.
	 */
	public static boolean randomSelectProbForLength(ArrayList al, int numSamples){
		Random rand = new Random();
		for(int i=0;i<numSamples;i++){
			int sample = ((Integer) al.get(rand.nextInt(al.size()))).intValue();
			if(sample>=231){
					return false;
			}
		}
		return true;
	}
	/**
	 * Expands the week Bag back into a list, repeating each bucket as many times as it was
	 * counted, and then counts the runs of 18 draws that all fall below 231. If 10% of lengths are
	 * 231 or more, the expected result is 0.9^18, about 0.150.
	 */
	public static double confidenceLevelForLBWDLengthistribution(int numRuns){
		int numAllLT231=0;
		Bag att = getPregLengthDistribution();
		ArrayList<Integer> al = new ArrayList<Integer>();
		Set cells = att.keySet();
		Iterator it = cells.iterator();
		while(it.hasNext()){
			Object cell = it.next();
			// The Bag keys are Integer week buckets, so the cast holds for every key.
			for(int j=0;j<att.numberOf(cell);j++) {
				al.add((Integer) cell);
			}
		}
		for(int i=0;i<numRuns;i++){
			boolean success=CHAPTools.randomSelectProbForLength(al, 18);
			if(success){
				numAllLT231++;
	
			}
		}
		double prob = (double)numAllLT231/numRuns;
		System.out.println("Prob all less than 231 "+prob);
		return prob;
	}
	
	/**
	 * Repeats the 100,000,000-run estimate ten times and prints the smallest and largest results.
	 * The TreeSet can merge equal results, but only its ends are read.
	 */
	public static void confidenceLimitsForLBWDProbEstimate(){
		TreeSet ts = new TreeSet();
		for(int i=0;i<10;i++){
			double prob=CHAPTools.confidenceLevelForLBWDLengthistribution(100000000);
			ts.add(prob);
		}
		System.out.println("Confidence limits are "+ts.first()+" to "+ts.last());
	}
	/**
	 * Simulates numSamples trials at rate probSmall and counts a run as a success when the hits
	 * reach numSamples*probBig. For example, 20 samples with probBig 0.3 need 6 or more hits. This
	 * is repeated for ten batches of one million runs, and the batch average and a rough spread
	 * are printed.
	 */
	public static void compareRates(int numSamples, double probSmall, double probBig){
		double level = numSamples*probBig;
		int numRuns = 1000000;
		Random rand = new Random();
		int numReps = 10;
		Bag b = new Bag();
		double sum=0;
		for(int it=0;it<numReps;it++){
			double successfulRuns=0;
			for(int i=0;i<numRuns;i++){
				int num = 0;
				for(int j=0; j<numSamples;j++){
					boolean success = rand.nextDouble()<probSmall;
					if(success)
						num++;
				}
				if(num>=level)
					successfulRuns++;
			}
			double prob = successfulRuns/(double)numRuns;
			b.add(prob);
			sum+=prob;
		}
		double percentile25;
		percentile25 = 0;
		double percentile75;
		percentile75=0;
		// place counts the batch results before the current value. With ten distinct results, the
		// 25% point is the first value with more than 2.5 before it, the 4th smallest, and the 75%
		// point is the 9th smallest. A limit stays 0 if that position is never reached.
		int place = 0;
		boolean found = false;
		TreeSet ts = new TreeSet(b.keySet());
		Iterator it = ts.iterator();
		while(it.hasNext()){
			Object o = it.next();
			double val = ((Double)o).doubleValue();
			if(place>0.25*numReps&&!found){
				percentile25 = val;
				found = true;
			}
			if(place>0.75*numReps){
				percentile75 = val;
				break;
			}
			place+=b.numberOf(o);
		}
		System.out.println("Avg = "+sum/numReps+" Confidence limits are "+percentile25+" to "+percentile75);
	}
	/**
	 * Applies the same start and end rules as getPregnancyLengthsUsingMin, but returns a Relation
	 * from each selected Double id to its day count. getAdherenceOfEnrollees and
	 * getLengthWithRaceAge read it.
	 */
	public static Relation getPregnancyIDNLengthsUsingMin(HashSet<Double> ids){
		Relation length = new Relation();
		String[] servicetypes = {"preg"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		HSSFWorkbook nwb = new HSSFWorkbook();
		HSSFSheet sheet =  nwb.createSheet();
		Bag complete = new Bag();
		Bag incomplete = new Bag();
		Bag completeTrimester = new Bag();
		Bag incompleteTrimester = new Bag();
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			
			double id = Double.parseDouble(o.toString());
			if(!ids.contains(id))
				continue;
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Set ks = res.keySet();
				TreeSet keys = new TreeSet(ks);
				Iterator ik = keys.iterator();
				Date start = null;
				Date end = null;
				while(ik.hasNext()){
					Object k = ik.next();
					String srvi = k.toString();
					if(srvi.equals("preg1")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							start=dtt;
						}
					}
					if(srvi.equals("preg2")){//correct for preg2 preceding preg1
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							int days1=dayDifferenceCheck(start,dtt);
							if(days1<0){
								start = dtt;
							}
						}
					}
					if(srvi.equals("preg4")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							end=dtt;
						}
					}
					if(srvi.equals("preg5")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							end=dtt;
						}
					}
					if(srvi.equals("preg6")){
						Set vals = res.getSet(k);
						Iterator ii = vals.iterator();
						while(ii.hasNext()){
							Date dtt =(Date)ii.next();
							end=dtt;
						}
						
					}
				}
				int days=dayDifferenceCheck(start,end);
				// Keyed by id, so equal lengths of different patients are all kept, as in
				// getPregnancyLengthsUsingMin.
				length.put(id, days);
			}
		}
		return length;
	}
	
	/**
	 * Keeps the patid and three preginit columns of the preginit checklist and indexes them, and
	 * the rows from getPregnancyDates(1), by column 0. It combines the two with relationToWorkbook
	 * and writes the result to CHAPPregnanciesNew.txt.
	 */
	public static void joinOfPregnancies(){
		HSSFWorkbook wb = getWorkbook(fileNm2);
		//use id , init date, init edc, init ega
		ArrayList ar = new ArrayList();
		ar.add("patid");
		ar.add("preginit_date");
		ar.add("preginit_edc");
		ar.add("preginit_ega");
		wb = filterBasedOnHeaders(wb, ar);
		Relation f1 = cellToRowRelation(wb,0);
		//use id and other dates
		HSSFWorkbook nwb = getPregnancyDates(1);
		Relation f2 = cellToRowRelation(nwb,0);
		wb = relationToWorkbook(f2, f1);
		String fileOutNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\CHAPPregnanciesNew.txt";
		printCSVWorkbook(wb, fileOutNm);
	}
	
	/**
	 * Reads CHAPPregnanciesNew.xls and adds derived columns 10 to 13 to every data row, then
	 * writes the sheet as text to CHAPPregnancies.txt, the same file getPregnancyDates writes.
	 * Whichever of the two runs last leaves its output there.
	 */
	public static void addCoulumnsToPregHistory(){
		String fileNm5 = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\CHAPPregnanciesNew.xls";
		HSSFWorkbook wb = getWorkbook(fileNm5);
		HSSFSheet sheet = wb.getSheetAt(0);
		int lastRow = sheet.getLastRowNum();
		HashSet pregs = new HashSet();
		for(int i=1;i<=lastRow;i++){
			HSSFRow r = sheet.getRow(i);
			HSSFCell cega = getCellAtRowColumn(wb,i,9);
			String ega = getCellValue(cega);
			// A value such as "12 wks" becomes the text before "wks", trimmed and parsed, times 7,
			// which stores 84.0 in the same cell.
			if(ega.toLowerCase().contains("wks")){
				int ind = ega.indexOf("wks");
				ega = ega.substring(0,ind).trim();
				double egaDays = 7*Double.parseDouble(ega);
				cega.setCellValue(egaDays);
			}
			HSSFCell c1 = getCellAtRowColumn(wb,i,7);//date enrolled
			HSSFCell c2 =getCellAtRowColumn(wb,i,8);//edc
			int days = dayDifferenceCheck(c1,c2);//in days from enrolled to edc
			HSSFCell c = r.createCell((short)10);//days remaining to birth
			c.setCellValue(days);
			c = r.createCell((short)11);//est ga in days at birth
			// Taking the 273-day figure, 100 days remaining gives 173.
			c.setCellValue(273-days); 
			
			c1 = getCellAtRowColumn(wb,i,5);
			c2 = getCellAtRowColumn(wb,i,6);
			double cval1 = c1.getNumericCellValue();
			double cval2 = c2.getNumericCellValue();
			// Uses whichever of columns 5 and 6 is positive, the smaller one when both are (250
			// and 260 give 250), and 0 when neither is.
			double pregLength = 0;
			if(cval1>0 && !(cval2>0))
				pregLength = cval1;
			if(cval2>0 && !(cval1>0))
				pregLength = cval2;
			if(cval2>0 && cval1>0)
				pregLength = Math.min(cval1, cval2);
			c = r.createCell((short)12);//stores the preg length
			c.setCellValue(pregLength); 
			HSSFCell preg4 = getCellAtRowColumn(wb,i,2);
			HSSFCell preg5 = getCellAtRowColumn(wb,i,3);
			double d4 = preg4.getNumericCellValue();
			double d5 = preg5.getNumericCellValue();
			// Column 13 is created blank. It is set to preg4 when column 2 is positive, and to
			// preg5 when column 3 is positive, which overrides preg4 when both are.
			c = r.createCell((short)13);
			if(d4>0)
				c.setCellValue("preg4");
			if(d5>0)
				c.setCellValue("preg5");
		
		}
		String fileOutNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\CHAPPregnancies.txt";
		printCSVWorkbook(wb, fileOutNm);

	}
	/**
	 * Puts an empty Bag into hs for each age and race pair, keyed by the two names joined and
	 * trimmed, such as "LessThan16White/Non-Hispanic". It returns the same table it was given.
	 */
	public static Hashtable makeJointProbabilities(Hashtable hs,String[] age,String[] race){
		for(String ageName: age){//initialize
			for(String raceName: race){
					Bag b = new Bag(); 
	     			 hs.put((ageName+raceName).trim(), b);
			}
		}
		return hs;
	}
	/**
	 * The key has to match an initialised entry exactly. A race text not in Races finds no Bag and
	 * the value is dropped.
	 */
	public static void addJointVals(Hashtable hs,String preg4Or5, String av,String rv){
		Bag b = (Bag)hs.get((av+rv).trim());
		if(b!=null)
			b.add(preg4Or5);
	}
	
	/**
	 * Holds the same strings that ageCategory returns, in the same order, so every age band has
	 * joint-table entries.
	 */
	static String[] Ages = {
		
		"LessThan16",
		"SixteenToEighteen",
		"TwentyFive",
		"Twenties",
		"Thirties",
	};
	/**
	 * Joint-table keys are built from these exact texts, so race cells must match them character
	 * for character to be counted.
	 */
	static String[] Races = {
		"White/Non-Hispanic",
		"African-American"
	};
	
	/**
	 * Joins each patient's outcome from getPregnancyDates with the race and age rows of the
	 * admissions export. The outcome label is counted overall, by race, by age band and in the
	 * age-by-race table, and the joint table and age counts are printed.
	 */
	public static void OverallJointRaceAge(){
		
		Hashtable jointAgeRace = new Hashtable();
		makeJointProbabilities(jointAgeRace,Ages,Races);
		String fileNm5 = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\Copy of view episode summary admit.xls";
		HSSFWorkbook wb = getWorkbook(fileNm5);
		ArrayList ar = new ArrayList();
		ar.add("patid");
		ar.add("c_ethnicity_value");
		ar.add("c_race_value");
		ar.add("c_age");
		wb = filterBasedOnHeaders(wb, ar);
		// After filtering, the code reads column 2 as the race text and column 3 as the age,
		// matching the positions of those headers in ar.
		Relation f1 = cellToRowRelation(wb,0);
		HSSFWorkbook nwb = getPregnancyDates(1);
		Relation f2 = cellToRowRelation(nwb,0);
		
		Bag overallRisk = new Bag();
		Bag raceCount = new Bag();
		Bag raceCountWhiteForLBW = new Bag();
		Bag raceCountBlackForLBW = new Bag();
		Bag ageCount = new Bag();
		Bag ageCountTeensForLBW = new Bag();
		Bag ageCountEighteenForLBW = new Bag();
		Bag ageCountTwentyfiveForLBW = new Bag();
		Bag ageCountTwentiesForLBW = new Bag();
		Bag ageCountThirtiesForLBW = new Bag();
		Set f1keys = f1.keySet(); 
		Set f2keys = f2.keySet();
		// Only ids that appear in both the pregnancy rows and the admissions rows are visited.
		f2keys.retainAll(f1keys);
		Iterator itk = f2keys.iterator(); 
		while(itk.hasNext()){
			Object patid = itk.next();
			Set rows = f2.getSet(patid);
			Iterator it = rows.iterator();
			while(it.hasNext()){
				HSSFRow row = (HSSFRow)it.next();
				HSSFCell preg4 = row.getCell((short)2);
				HSSFCell preg5 = row.getCell((short)3);
				double d4 = preg4.getNumericCellValue();
				double d5 = preg5.getNumericCellValue();
				// preg5 overrides preg4 when both dates are set. Rows with neither outcome are
				// skipped before any count is made.
				String preg4Or5 = "";
				if(d4>0)
					preg4Or5 = "preg4";
				if(d5>0)
					preg4Or5 = "preg5";
				if(preg4Or5.equals(""))
					continue;
				Set rows1 = f1.getSet(patid);
				Iterator it1 = rows1.iterator();
				while(it1.hasNext()){
					HSSFRow row1 = (HSSFRow)it1.next();
					HSSFCell race = row1.getCell((short)2);
					String rv = race.getStringCellValue();
					HSSFCell age = row1.getCell((short)3);
					int av = (int)age.getNumericCellValue();
					// Counts are made once per admissions row, so a patient with two admission
					// rows adds the same outcome twice.
					overallRisk.add(preg4Or5);
					if(rv.contains("White")){
						raceCount.add(rv);
						raceCountWhiteForLBW.add(preg4Or5);
					}
					if(rv.contains("African")){
						raceCount.add(rv);
						raceCountBlackForLBW.add(preg4Or5);
					}
					
					ageCount.add(ageCategory(av));
					if(ageCategory(av).contains("LessThan"))
						ageCountTeensForLBW.add(preg4Or5);
					if(ageCategory(av).contains("Eighteen"))
						ageCountEighteenForLBW.add(preg4Or5);
					if(ageCategory(av).contains("TwentyFive"))
						ageCountTwentyfiveForLBW.add(preg4Or5);
					if(ageCategory(av).contains("Twenties"))
						ageCountTwentiesForLBW.add(preg4Or5);
					if(ageCategory(av).contains("Thirties"))
						ageCountThirtiesForLBW.add(preg4Or5);
					addJointVals(jointAgeRace,preg4Or5,ageCategory(av),rv);
				}
			}
		}
		
		System.out.println(jointAgeRace);
		
		System.out.println("AgeCount "+ageCount);
	}
	
	/**
	 * Groups the ids of patients found in both the pregnancy rows and the admissions rows into
	 * HashSets, one per age band and race key, with no outcome filter. Ids are stored as Doubles
	 * parsed from the key text, the same form the other id sets use. Race texts outside Races are
	 * dropped.
	 */
	public static Hashtable OverallJointRaceAgeIDs(){
		
		Hashtable jointAgeRace = new Hashtable();
		for(String ageName: Ages){//initialize
			for(String raceName: Races){
					HashSet b = new HashSet(); 
	     			 jointAgeRace.put((ageName+raceName).trim(), b);
			}
		}
		String fileNm5 = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\Copy of view episode summary admit.xls";
		HSSFWorkbook wb = getWorkbook(fileNm5);
		ArrayList ar = new ArrayList();
		ar.add("patid");
		ar.add("c_ethnicity_value");
		ar.add("c_race_value");
		ar.add("c_age");
		wb = filterBasedOnHeaders(wb, ar);
		Relation f1 = cellToRowRelation(wb,0);
		HSSFWorkbook nwb = getPregnancyDates(1);
		Relation f2 = cellToRowRelation(nwb,0);
		
		Set f1keys = f1.keySet(); 
		Set f2keys = f2.keySet();
		f2keys.retainAll(f1keys);
		Iterator itk = f2keys.iterator(); 
		while(itk.hasNext()){
			Object patid = itk.next();
			Set rows = f2.getSet(patid);
			
			Set rows1 = f1.getSet(patid);
			Iterator it1 = rows1.iterator();
			while(it1.hasNext()){
				HSSFRow row1 = (HSSFRow)it1.next();
				HSSFCell race = row1.getCell((short)2);
				String rv = race.getStringCellValue();
				HSSFCell age = row1.getCell((short)3);
				int av = (int)age.getNumericCellValue();
				
				HashSet b = (HashSet)jointAgeRace.get((ageCategory(av)+rv).trim());
				if(b!=null)
					b.add(Double.parseDouble(patid.toString()));
			}
		}
		
		
		return jointAgeRace;
	}
	
	/**
	 * Splits patients with a preg4 or preg5 code by the days from their preg1 date to that outcome
	 * date: under 145 goes to Left, 145 or more to Right. It prints the size of each of the four
	 * id sets and returns them.
	 */
	public static Hashtable getJointPregEnroll(){
	
		String[] servicetypes = {"preg"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Hashtable jointPregEnroll = new Hashtable();
		String[] pregStatus = {"Preg4","Preg5"};
		String[] enrollStatus = {"Right","Left"};
		for(String pa: pregStatus){//initialize
			for(String e: enrollStatus){
					TreeSet b = new TreeSet();
	     			 jointPregEnroll.put((pa+e).trim(), b);
			}
			// This patient scan sits inside the pregStatus loop, so it runs once per status. The
			// TreeSets absorb the repeated ids.
			Relation r = getValuePairsAt(wd, 0,2);
			Set patids = r.keySet();
			patids.remove("patid");
			TreeSet ts = new TreeSet(patids);
			Iterator oi = ts.iterator();
			while(oi.hasNext()){
				Object o = oi.next();
				
				double id = Double.parseDouble(o.toString());
				Relation rd = getServiceHistoryForPatid(wd,id);
				Relation hist = HistoryForServiceTypes(rd,servicetypes);
				Iterator it = hist.iterator();
				while(it.hasNext()){
					Pair p = (Pair)it.next();
					String srv = p.getKey().toString();
					Relation res = (Relation)p.getValue();
					if(res==null)
						continue;
					Set ks = res.keySet();
					Date start = null;
					// Sorted codes put preg1 first, so start is set before the preg4 and preg5
					// dates are measured against it.
					TreeSet keys = new TreeSet(ks);
					Iterator ik = keys.iterator();
					while(ik.hasNext()){
						Object k = ik.next();
						String srvi = k.toString();
						if(srvi.equals("preg1")){
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
								start=dtt;
							}
						}
						
						if(srvi.equals("preg4")){
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
								int days = dayDifferenceCheck(start,dtt);
								if(days<145){
									TreeSet b = (TreeSet)jointPregEnroll.get("Preg4Left".trim());
									if(b!=null)
										b.add(id);
								}
								else{
									TreeSet b = (TreeSet)jointPregEnroll.get("Preg4Right".trim());
									if(b!=null)
										b.add(id);
								}
							}
						}
						if(srvi.equals("preg5")){
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
								int days = dayDifferenceCheck(start,dtt);
								if(days<145){
									TreeSet b = (TreeSet)jointPregEnroll.get("Preg5Left".trim());
									if(b!=null)
										b.add(id);
								}
								else{
									TreeSet b = (TreeSet)jointPregEnroll.get("Preg5Right".trim());
									if(b!=null)
										b.add(id);
								}
							}
						}
						
					}
				}
			}
		}
		Set keys = jointPregEnroll.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()){
			Object o = it.next();
			TreeSet ts=(TreeSet)jointPregEnroll.get(o);
			System.out.println(o +" "+ts.size());
		}
		
		return jointPregEnroll;
	}
	
	/**
	 * Pools, in one Bag, every code of the patients in ids who have servicecode. ids must hold
	 * Doubles to match the parsed keys. The header and blank keys are skipped before parsing, so
	 * parseDouble never sees them.
	 */
	public static Bag getSubDistributionOfServiceCodes(String servicecode, TreeSet ids){
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation rd = getValuePairsAt(wd, 0,2);
		Set patids = rd.keySet();
		
		Iterator it = patids.iterator();
		Bag b = new Bag();
		while(it.hasNext()){
			Object id = it.next();
			Set vals = rd.getSet(id);
			if(id.equals("patid")||id.equals("")||!ids.contains(Double.parseDouble(id.toString())))
				continue;
			if(vals.contains(servicecode)){
				Iterator itnn =vals.iterator();
				while(itnn.hasNext())
					b.add(itnn.next());
			}
		}
		return b;
	}
	/**
	 * The reverse selection of the method above: it takes patients not in ids who have none of
	 * servicecode and its suffixes 1, 2, 3, 5 and 6, and pools all their codes.
	 */
	public static void getSubDistributionOfServiceCodesComplement(String servicecode, TreeSet ids){
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation rd = getValuePairsAt(wd, 0,2);
		Set patids = rd.keySet();
		
		Iterator it = patids.iterator();
		Bag b = new Bag();
		while(it.hasNext()){
			Object id = it.next();
			if(id.equals("patid")||id.equals(""))
				continue;
			if(!ids.contains(Double.parseDouble(id.toString()))){
				Set vals = rd.getSet(id);
				if(!vals.contains(servicecode)&&!vals.contains(servicecode+"1")&&!vals.contains(servicecode+"2")&&!vals.contains(servicecode+"3")&&!vals.contains(servicecode+"5")&&!vals.contains(servicecode+"6")){
					Iterator itnn =vals.iterator();
					while(itnn.hasNext())
						b.add(itnn.next());
				}
			}
			System.out.println(b);
		}
	}
	/**
	 * Maps each Double id to res.size() for the codes under the servicecode prefix, while
	 * getServiceCodeAttentionLevel stores the number of distinct codes instead.
	 * getJointPregServiceCodeAvg uses this table as its per-patient attention value.
	 */
	public static Hashtable getServiceCodeAttentionIncidents(String servicecode){
		Hashtable hs = new Hashtable();
		String[] servicetypes = {servicecode};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			
			double id = Double.parseDouble(o.toString());
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				hs.put(id,res.size());
			}
		}
		return hs;
	}
	public static Hashtable getServiceCodeAttentionLevel(String servicecode){
		Hashtable hs = new Hashtable();
		String[] servicetypes = {servicecode};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			
			double id = Double.parseDouble(o.toString());
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				hs.put(id,res.keySet().size());
			}
		}
		return hs;
	}
	
	public static void iterateOverDaysJointPregServiceCodeAvg(String normOrLBW,String serviceCode){
		// Tries single breakpoints of 0, 10 and so on up to 290 days, and each call prints the
		// mean attention of its Left group.
		for(int i=0;i<300;i+=10){
			Hashtable hs = getJointPregServiceCodeAvg(normOrLBW,serviceCode,i);
		}
	}
	/**
	 * With both breakpoints equal, each measured patient falls on exactly one side: under the
	 * breakpoint is Left, otherwise Right.
	 */
	public static Hashtable getJointPregServiceCodeAvg(String normOrLBW,String serviceCode, int leftBpt){
		return getJointPregServiceCodeAvg(normOrLBW,serviceCode,leftBpt,leftBpt);
	}
	/**
	 * Classifies preg4 and preg5 patients by the days from preg1 to the outcome date: under
	 * leftBpt is Left, at or above rightBpt is Right. Days in between go to neither group. For
	 * example, with 100 and 150, a 120-day patient goes to neither Bag but is still in the
	 * returned table, which maps each id to a Pair of days and attention value.
	 */
	public static Hashtable getJointPregServiceCodeAvg(String normOrLBW,String serviceCode, int leftBpt, int rightBpt){
		// Exactly "Normal" selects the preg4 groups; any other value selects preg5.
		String pregType = normOrLBW.equals("Normal")?"Preg4":"Preg5";
		
		Hashtable at = getServiceCodeAttentionIncidents(serviceCode);
		Hashtable jointSocialTimingDist = new Hashtable();
		String[] servicetypes = {"preg"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Hashtable jointPregEnroll = new Hashtable();
		String[] pregStatus = {"Preg4","Preg5"};
		String[] enrollStatus = {"Right","Left"};
		for(String pa: pregStatus){//initialize
			for(String e: enrollStatus){
					TreeSet b = new TreeSet();
	     			 jointPregEnroll.put((pa+e).trim(), b);
			}
		}
		Hashtable jointSocialEnroll = new Hashtable();
		for(String pas: pregStatus){//initialize
			for(String e: enrollStatus){
					Bag b = new Bag();
	     			 jointSocialEnroll.put((pas+e).trim(), b);
			}
		}
			Relation r = getValuePairsAt(wd, 0,2);
			Set patids = r.keySet();
			patids.remove("patid");
			TreeSet ts = new TreeSet(patids);
			Iterator oi = ts.iterator();
			while(oi.hasNext()){
				Object o = oi.next();
				
				double id = Double.parseDouble(o.toString());
				Relation rd = getServiceHistoryForPatid(wd,id);
				Relation hist = HistoryForServiceTypes(rd,servicetypes);
				Iterator it = hist.iterator();
				while(it.hasNext()){
					Pair p = (Pair)it.next();
					String srv = p.getKey().toString();
					Relation res = (Relation)p.getValue();
					if(res==null)
						continue;
					Set ks = res.keySet();
					Date start = null;
					TreeSet keys = new TreeSet(ks);
					Iterator ik = keys.iterator();
					while(ik.hasNext()){
						Object k = ik.next();
						String srvi = k.toString();
						if(srvi.equals("preg1")){
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
								start=dtt;
							}
						}
						
						if(srvi.equals("preg4")){
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
								int days = dayDifferenceCheck(start,dtt);
								if(days<leftBpt){
									TreeSet b = (TreeSet)jointPregEnroll.get("Preg4Left".trim());
									if(b!=null)
										b.add(id);
									Bag bb = (Bag)jointSocialEnroll.get("Preg4Left".trim());
									if(bb!=null)
				     					bb.add(at.get(id));
								}
								else if(days>=rightBpt){
									TreeSet b = (TreeSet)jointPregEnroll.get("Preg4Right".trim());
									if(b!=null)
										b.add(id);
									Bag bb = (Bag)jointSocialEnroll.get("Preg4Right".trim());
									if(bb!=null)
				     					bb.add(at.get(id));
								}
								// The sorted order reads preg5 after preg4, so a patient with both
								// ends up with the preg5 Pair.
								jointSocialTimingDist.put(id, new Pair(days,at.get(id)));
							}
						}
						if(srvi.equals("preg5")){
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
								int days = dayDifferenceCheck(start,dtt);
								if(days<leftBpt){
									TreeSet b = (TreeSet)jointPregEnroll.get("Preg5Left".trim());
									if(b!=null)
										b.add(id);
									Bag bb = (Bag)jointSocialEnroll.get("Preg5Left".trim());
									if(bb!=null)
				     					bb.add(at.get(id));
								}
								else if(days>=rightBpt){
									TreeSet b = (TreeSet)jointPregEnroll.get("Preg5Right".trim());
									if(b!=null)
										b.add(id);
									Bag bb = (Bag)jointSocialEnroll.get("Preg5Right".trim());
									if(bb!=null)
				     					bb.add(at.get(id));
								}
								jointSocialTimingDist.put(id, new Pair(days,at.get(id)));
							}
						}
						
					}
				}
			}
		
		Set keys = jointPregEnroll.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()){
			Object o = it.next();
			// Only the Left group of the chosen outcome is reported. Its mean weights each
			// attention value by its count: {3:2, 5:1} gives 11/3 = 3.67.
			if(!o.toString().equals(pregType+"Left"))
				continue;
			Bag b = (Bag)jointSocialEnroll.get(o);
			int num = 0;
			int sum = 0;
			Set sizes = b.keySet();
			Iterator iit = sizes.iterator();
			while(iit.hasNext()){
				Object size = iit.next();
				Integer si = (Integer)size;
				num+=b.numberOf(size);
				sum+=si*b.numberOf(size);
			}
			double mean = (double)sum/num;
			System.out.println(o +" "+mean);
			
		}
		return jointSocialTimingDist;
	}
	public static HashSet getNormals(){
		return getPregSet("Preg4");
	}
	public static HashSet getLBWs(){
		return getPregSet("Preg5");
	}
	/**
	 * Returns the Double ids of patients having the code preg4 when preg is "Preg4", or preg5 when
	 * it is "Preg5". Any other argument matches nothing and returns an empty set. A patient with
	 * both codes appears in both sets.
	 */
	public static HashSet getPregSet(String preg){
		HashSet pregSet = new HashSet();
		String[] servicetypes = {"preg"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			Bag b = new Bag();
			double id = Double.parseDouble(o.toString());
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Set ks = res.keySet();
				TreeSet keys = new TreeSet(ks);
				Iterator ik = keys.iterator();
				while(ik.hasNext()){
					String pregtype = "unknown";
					Object k = ik.next();
					String srvi = k.toString();
					if(srvi.equals("preg4"))
						pregtype="Preg4";
					if(srvi.equals("preg5"))
						pregtype="Preg5";
					if(pregtype.equals("unknown"))
						continue;
					if(!pregtype.equals(preg))
						continue;
					pregSet.add(id);
				}
			}
		}
		return pregSet;
	}
	/**
	 * For each patient, counts the rows of the servicecode prefix with suffixes 1 to 4. It prints
	 * the total of those counts across all patients and returns an empty table.
	 */
	public static Hashtable getServiceCodeAdherenceAll(String servicecode){
		Hashtable hs = new Hashtable();
		String[] servicetypes = {servicecode};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		double totalActivity = 0;
		while(oi.hasNext()){
			Object o = oi.next();
			Bag b = new Bag();
			double id = Double.parseDouble(o.toString());
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Iterator ita = res.iterator();
				while(ita.hasNext()){
					Pair pp = (Pair)ita.next();
					String srvi = pp.getKey().toString();
					// Adds one entry per pair the Relation's iterator yields, so a code recorded
					// on three dates counts three.
					b.add(srvi);
				}
				int ref1 = b.numberOf(servicecode+"1");
				int ref2 = b.numberOf(servicecode+"2");
				int ref3 = b.numberOf(servicecode+"3");
				int ref4 = b.numberOf(servicecode+"4");
				int consistent = (ref1>0 &&ref1>=ref3 )?1:0;
				int activity = ref1+ref2+ref3+ref4;
				totalActivity += activity;
				double adhere = 0;
				if(consistent==1)
					adhere = (double)ref3/(double)ref1;
			}
		}
		System.out.println(servicecode+" "+totalActivity);
		return hs;
	}
	/**
	 * For each patient in preg, stores a Pair of a consistency flag and a ratio. The flag is 1
	 * when the suffix-1 count is positive and not below the suffix-3 count, and the ratio is then
	 * suffix-3 over suffix-1. For example, 4 and 3 give (1, 0.75), while 2 and 3 give (0, 0.0).
	 */
	public static Hashtable getServiceCodeAdherence(String servicecode, HashSet preg){
		Hashtable hs = new Hashtable();
		String[] servicetypes = {servicecode};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			Bag b = new Bag();
			double id = Double.parseDouble(o.toString());
			if(!preg.contains(id))
				continue;
			 
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Iterator ita = res.iterator();
				while(ita.hasNext()){
					Pair pp = (Pair)ita.next();
					String srvi = pp.getKey().toString();
					b.add(srvi);
				}
				int ref1 = b.numberOf(servicecode+"1");
				int ref2 = b.numberOf(servicecode+"2");
				int ref3 = b.numberOf(servicecode+"3");
				int ref4 = b.numberOf(servicecode+"4");
				int consistent = (ref1>0 &&ref1>=ref3 )?1:0;
				double adhere = 0;
				if(consistent==1)
					adhere = (double)ref3/(double)ref1;
				hs.put(id,new Pair(consistent,adhere));
			}
		}
		return hs;
	}

	/**
	 * Groups preg4 and preg5 patients by their program_code from the admissions export, keyed as
	 * outcome plus plan. It then prints, per plan and for the plans starting with U combined, the
	 * share of preg5 patients and the patient count. A patient with both codes is added under both
	 * outcomes.
	 */
	public static Hashtable InsurancePlans() {
		Hashtable jointPregPlan = new Hashtable();
		String[] pregStatus = {"Preg4","Preg5"};
		String[] planStatus = {"CARE","OIMRI","UNIS","UHC","SU","UNIT"};
		for(String pa: pregStatus){//initialize
			for(String e: planStatus){
					Bag b = new Bag();
	     			 jointPregPlan.put((pa+e).trim(), b);
			}
		}
			
			String fileNm5 = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\Copy of view episode summary admit.xls";
			HSSFWorkbook wb = getWorkbook(fileNm5);
			ArrayList ar = new ArrayList();
			ar.add("patid");
			ar.add("program_code");
			wb = filterBasedOnHeaders(wb, ar);
			Relation f1 = cellToRowRelation(wb,0);
			String[] servicetypes = {"preg"};
			String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
			HSSFWorkbook wd = getHSSFWorkbook(fileNm);
			Relation r = getValuePairsAt(wd, 0,2);
			Set patids = r.keySet();
			patids.remove("patid");
			TreeSet ts = new TreeSet(patids);
			Iterator oi = ts.iterator();
			while(oi.hasNext()){
				Object o = oi.next();
				
				double id = Double.parseDouble(o.toString());
				Relation rd = getServiceHistoryForPatid(wd,id);
				Relation hist = HistoryForServiceTypes(rd,servicetypes);
				Iterator it = hist.iterator();
				while(it.hasNext()){
					Pair p = (Pair)it.next();
					String srv = p.getKey().toString();
					Relation res = (Relation)p.getValue();
					if(res==null)
						continue;
					Set ks = res.keySet();
					TreeSet keys = new TreeSet(ks);
					Iterator ik = keys.iterator();
					while(ik.hasNext()){
						String pregtype = "unknown";
						Object k = ik.next();
						String srvi = k.toString();
						if(srvi.equals("preg1")){
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
							}
						}
						
						if(srvi.equals("preg4")){
							pregtype = "Preg4";
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
							}
						}
						if(srvi.equals("preg5")){
							pregtype = "Preg5";
							Set vals = res.getSet(k);
							Iterator ii = vals.iterator();
							while(ii.hasNext()){
								Date dtt =(Date)ii.next();
							}
						}
						if(pregtype.equals("unknown"))
							continue;
						// Scans every admissions key to find the one whose parsed value equals the
						// id, skipping the upper-case "PATID" header key, and stops after the
						// first match.
						for(Object oo: f1.keySet()){
							if(oo.toString().equals("PATID"))
								continue;
							double idd = Double.parseDouble(oo.toString());
							if(idd!=id)
								continue;
							else{
								HSSFRow rr = (HSSFRow)f1.get(oo);
								if(rr==null)
									continue;
								HSSFCell c =rr.getCell((short)1);
								// The plan text is trimmed and appended to the outcome, so plans
								// outside planStatus find no Bag and are not counted.
								String plan = getValue(c);
								Bag bb = (Bag)jointPregPlan.get((pregtype+plan.trim()).trim());
								if(bb!=null)
				     					bb.add(id);
								break;
							}
						}
						
					}
				
			}
			}
			for(String e: planStatus){
			
				Bag b4 = (Bag)jointPregPlan.get(("Preg4"+e).trim());
				Bag b5 = (Bag)jointPregPlan.get(("Preg5"+e).trim());
				// Each Bag holds ids, so key counts are patients: 3 preg5 and 9 preg4 give 0.25. A
				// plan with neither gives 0/0, which prints NaN.
				double percent = (double)b5.keySet().size()/(b5.keySet().size()+b4.keySet().size());
				System.out.println(e+", "+percent+" ,"+(b5.keySet().size()+b4.keySet().size()));
			}
			double preg4 = 0;
			double preg5 = 0;
			// Only UNIS, UHC and UNIT start with U; the per-plan patient counts are added, so a
			// patient under two of them counts twice.
			for(String e: planStatus){
				if(!e.startsWith("U"))
					continue;
						Bag b4 = (Bag)jointPregPlan.get(("Preg4"+e).trim());
						Bag b5 = (Bag)jointPregPlan.get(("Preg5"+e).trim());
						preg4+=b4.keySet().size();
						preg5+=b5.keySet().size();
			}
			double percent = (double)preg5/(preg4+preg5);
			System.out.println("United, "+percent+" ,"+(preg4+preg5));
			
		return jointPregPlan;
		
	}
	
	/**
	 * Runs the adherence check over the combined preg5 and preg4 patients.
	 */
	public static void getAdherenceOfEnrollees(String serviceCode, int bkpt){
		HashSet lbws = getLBWs();
		lbws.addAll(getNormals());
		getAdherenceOfEnrollees(serviceCode,bkpt,lbws);
		
	}
	/**
	 * Selects the patients in ids whose pregnancy length is under bkpt and prints the mean
	 * adherence ratio. Dividing the sum of ratios by the sum of consistency flags averages over
	 * consistent patients only, since the others add 0 to both: 0.5 and 1.0 plus one inconsistent
	 * patient give 0.75. With none consistent it prints NaN.
	 */
	public static void getAdherenceOfEnrollees(String serviceCode, int bkpt, HashSet ids){
		HashSet enroll = new HashSet();
		
			Relation idLenths = getPregnancyIDNLengthsUsingMin(ids);
			
			Iterator it = idLenths.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				int days = ((Integer)p.getValue()).intValue();
				if(days<bkpt)
					enroll.add(p.getKey());
			}
			Hashtable adher = getServiceCodeAdherence(serviceCode,enroll);
			int num = 0;
			double sum = 0;
			for(Object o: adher.keySet()){
				Pair p = (Pair)adher.get(o);
				num+=((Integer)p.getKey()).intValue();
				sum+=((Double)p.getValue()).doubleValue();
			}
			System.out.println(bkpt+" ,"+sum/num);
	}
	/**
	 * For each race, pools the ids of all age bands and prints the mean adherence at breakpoints
	 * 0, 10 and so on up to 290 days.
	 */
	public static void getAdherenceWithRaceAge(String servicecode){
		Hashtable jointRaceAge= OverallJointRaceAgeIDs();
		for(String raceName: Races){
			HashSet ids = new HashSet();
				for(String ageName: Ages){
					ids.addAll((HashSet)jointRaceAge.get((ageName+raceName.trim())));
		
				}
				System.out.println("/////////////////////////////// "+raceName);
				for(int days = 0;days<30;days++)
					getAdherenceOfEnrollees(servicecode,10*days,ids);
	
			}
	}
	
	/**
	 * For each age band, pools the ids of both races and prints their id-to-length Relation.
	 */
	public static void getLengthWithRaceAge(String servicecode){
		Hashtable jointRaceAge= OverallJointRaceAgeIDs();
		for(String ageName: Ages){
			HashSet ids = new HashSet();
				for(String raceName: Races){
					ids.addAll((HashSet)jointRaceAge.get((ageName+raceName.trim())));
		
				}
				System.out.println("/////////////////////////////// "+ageName);
				Relation lengths = getPregnancyIDNLengthsUsingMin(ids);
				System.out.println(lengths);
	
			}
	}
	/**
	 * Prints one CSV line per patient with a preg history: the id, the counts of preg1 to preg6,
	 * their total, a flag set when preg1 and any of preg4 to preg6 are present, and a flag for
	 * preg4 or preg5. Counts 1,2,0,1,0,0 print activity 4 and flags 1, 1. The returned table is
	 * empty.
	 */
	public static Hashtable getPregPathwayCompleteness(){
		Hashtable hs = new Hashtable();
		String[] servicetypes = {"preg"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		while(oi.hasNext()){
			Object o = oi.next();
			Bag b = new Bag();
			double id = Double.parseDouble(o.toString());
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Iterator ita = res.iterator();
				while(ita.hasNext()){
					Pair pp = (Pair)ita.next();
					String srvi = pp.getKey().toString();
					b.add(srvi);
				}
				int ref1 = b.numberOf("preg1");
				int ref2 = b.numberOf("preg2");
				int ref3 = b.numberOf("preg3");
				int ref4 = b.numberOf("preg4");
				int ref5 = b.numberOf("preg5");
				int ref6 = b.numberOf("preg6");
				int closed = (ref4+ref5+ref6)>0?1:0;
				int openNclosed = (ref1>0 && closed==1 )?1:0;
				int complete = (ref4+ref5)>0?1:0;
				int activity = ref1+ref2+ref3+ref4+ref5+ref6;
				System.out.println(id+" ,"+b.numberOf("preg1")+" ,"+b.numberOf("preg2")+" ,"+b.numberOf("preg3")+" ,"+b.numberOf("preg4")+" ,"+b.numberOf("preg5")+" ,"+b.numberOf("preg6")
						+" ,"+activity+" ,"+openNclosed+" ,"+complete);
				
			}
		}
		return hs;
	}
	/**
	 * For the patients in ids, prints each total preg activity and then a histogram of those
	 * totals. Each total is placed at the smallest multiple of 4 that is not below it.
	 */
	public static Hashtable getPregPathwayCompleteness(HashSet ids){
		Hashtable hs = new Hashtable();
		String[] servicetypes = {"preg"};
		String fileNm = "C:\\Users\\user\\Documents\\CoordCare\\CHAPNetSmartData\\JoinOfServiceCodesWDescWDatesWBirthWeight.xls";
		HSSFWorkbook wd = getHSSFWorkbook(fileNm);
		Relation r = getValuePairsAt(wd, 0,2);
		Set patids = r.keySet();
		patids.remove("patid");
		TreeSet ts = new TreeSet(patids);
		Iterator oi = ts.iterator();
		int num = 0;
		double sum = 0;
		double sumsq = 0;
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		Bag dist = new Bag();
		while(oi.hasNext()){
			Object o = oi.next();
			Bag b = new Bag();
			double id = Double.parseDouble(o.toString());
			if(!ids.contains(id))
				continue;
			Relation rd = getServiceHistoryForPatid(wd,id);
			Relation hist = HistoryForServiceTypes(rd,servicetypes);
			Iterator it = hist.iterator();
			while(it.hasNext()){
				Pair p = (Pair)it.next();
				String srv = p.getKey().toString();
				Relation res = (Relation)p.getValue();
				if(res==null)
					continue;
				Iterator ita = res.iterator();
				while(ita.hasNext()){
					Pair pp = (Pair)ita.next();
					String srvi = pp.getKey().toString();
					b.add(srvi);
				}
				int ref1 = b.numberOf("preg1");
				int ref2 = b.numberOf("preg2");
				int ref3 = b.numberOf("preg3");
				int ref4 = b.numberOf("preg4");
				int ref5 = b.numberOf("preg5");
				int ref6 = b.numberOf("preg6");
				int closed = (ref4+ref5+ref6)==1?1:0;
				int activity = ref1+ref2+ref3+ref4+ref5+ref6;
				System.out.println(id+" ,"+activity+" ,");
				num++;
				sum+=activity;
				if(activity<min)
					min = activity;
				if(activity>max)
					max = activity;
				sumsq+=activity*activity;
				// Activity 0 falls in bucket 0, 5 in bucket 8, and 8 in bucket 8. The loop stops
				// at 196, so totals above 196 are not counted.
				for(int i=0;i<50;i++){
					if(activity<=i*4){
						dist.add(i*4);
						break;
					}
				}
			}
		}
		double mean = sum/(double)num;
		double std = Math.sqrt(sumsq/num-mean*mean);
		TreeSet tss= new TreeSet(dist.keySet());
		Iterator itt = tss.iterator();
		while(itt.hasNext()){
			Object o = itt.next();
			System.out.println(o+" ,"+dist.numberOf(o));
		}
		return hs;
	}
	/**
	 * Runs the all-patient activity total for each of the eight prefixes, and each call prints its
	 * own line.
	 */
	public static void getServiceCodeAdherenceAll(){
		String[] servicetypes = {"preg","postp","famp","ssref","smoke","medhome","medref","ins"};

		for(String sv: servicetypes){
			Hashtable hs= getServiceCodeAdherenceAll(sv);
		}
	}
	
	/**
	 * Intersects the white and African-American id sets with the patient sets of the CARE, OIMRI
	 * and U-plans and prints the sizes before and after. The united set takes any joint key
	 * containing U, which includes SU as well as UNIS, UHC and UNIT.
	 */
	public static void carePlansAnalysis(){
		Hashtable h = OverallJointRaceAgeIDs();
		HashSet white = new HashSet();
		HashSet black = new HashSet();
		Set keys = h.keySet();
		for(Object k:keys){
			System.out.println(k);
			Set hs = (Set)h.get(k);
			if(k.toString().contains("African"))
				black.addAll(hs);
			if(k.toString().contains("White"))
				white.addAll(hs);
		}
		System.out.println("////////////////////////");
		Hashtable jointPregPlan = CHAPTools.InsurancePlans();
		keys = jointPregPlan.keySet();
		HashSet care = new HashSet();
		HashSet oimri = new HashSet();
		HashSet united = new HashSet();
		for(Object k:keys){
			Bag b = (Bag)jointPregPlan.get(k);
			Set hs = b.keySet();
			if(hs==null)
				continue;
			if(k.toString().contains("CARE"))
				care.addAll(hs);
			if(k.toString().contains("OIMRI"))
				oimri.addAll(hs);
			if(k.toString().contains("U"))
				united.addAll(hs);
		}
		// retainAll shrinks sets in place, so copies are kept. white and black are restored from
		// them before the united step, while the OIMRI step uses the copies directly.
		HashSet whiteCopy = new HashSet(white);
		HashSet blackCopy = new HashSet(black);
		System.out.println("////////////////////////");
		System.out.println("white intersect care "+white.size()+" "+care.size());
		white.retainAll(care);
		System.out.println(white.size());
		System.out.println("////////////////////////");
		System.out.println("black intersect care "+black.size()+" "+care.size());
		black.retainAll(care);
		System.out.println(black.size());
		white = new HashSet(whiteCopy);
		black = new HashSet(blackCopy);
		System.out.println("////////////////////////");
		System.out.println("white intersect oimri "+whiteCopy.size()+" "+oimri.size());
		whiteCopy.retainAll(oimri);
		System.out.println(whiteCopy.size());
		System.out.println("////////////////////////");
		System.out.println("black intersect oimri "+blackCopy.size()+" "+oimri.size());
		blackCopy.retainAll(oimri);
		System.out.println(blackCopy.size());
		System.out.println("////////////////////////");
		System.out.println("white intersect united "+white.size()+" "+united.size());
		white.retainAll(united);
		System.out.println(white.size());
		System.out.println("////////////////////////");
		System.out.println("black intersect united "+black.size()+" "+united.size());
		black.retainAll(united);
		System.out.println(black.size());
	}
	
	
	/**
	 * Each Function holds a month band, a visit-percentage band and the resulting summary label.
	 * The set is empty until makePrenatalCareIndex adds its rows.
	 */
	public static HashSet<Function>PrenatalCareIndex = new HashSet<Function>();
	/**
	 * Returns the summary label of the first row matching both bands, or null when none match,
	 * which includes every lookup made before the table is filled.
	 */
	public static String getPrenatalCareIndex(String month,String percentVisits){
		for(Function f:PrenatalCareIndex)
			if(f.get("month")==month && f.get("services").equals(percentVisits) )
				return (String)f.get("summaryIndex");
		return null;
		
	}
	/**
	 * Compares the actual visits with the expected visits for the days remaining, in bands below
	 * 50%, below 80%, below 110% and above. For example, 100 days remaining expects 7+round(23/28)
	 * = 8 visits, so 5 visits is at or above 4 and under 6.4, giving "50-79".
	 */
	public static String getPercentVisits(int gestage, int visits){
		int expvisits = recommendedVisitsTillBirth(gestage);
		if(visits<0.5*expvisits)
			return "under50";
		else{
			if(visits<0.8*expvisits)
				return "50-79";
			else{
				if(visits<1.1*expvisits)
					return "80-109";
				else
					return ">=110";
			}
		}
	}
	/**
	 * Only a gestational age under 120 days is looked up, under the "oneToFour" band; anything
	 * later returns the fixed text "Inadequates".
	 */
	public static String getPrenatalCareIndex(int gestage,String percentVisits){
		if(gestage<120)
			return getPrenatalCareIndex("oneToFour",percentVisits);
		return "Inadequates";
		
	}
	
	/**
	 * For initiation under 120 days, the band comes from the ratio of visits to the visits
	 * expected from conception. An initiationAge below 120 leaves at least 161 days remaining, so
	 * expvisits is at least 10 and the division never sees zero. For example, 84 expects 11
	 * visits, so 9 visits is a ratio of 0.818, giving "80-109".
	 */
	public static String getPrenatalCareIndex(int initiationAge, int visits){
		if(initiationAge<120){
			int expvisits = recommendedVisitsFromConception(initiationAge);
			String percentVisits = "";
			if((double)visits/expvisits<0.5)
				percentVisits = "under50";
			else if((double)visits/expvisits<0.79)
				percentVisits = "50-79";
			else if((double)visits/expvisits<1.1)
				percentVisits = "80-109";
			else
				percentVisits = ">=110";
			return getPrenatalCareIndex("oneToFour",percentVisits);
		}
		return "Inadequates";
		
	}
	
	/**
	 * Expects one visit a week in the last 21 days, one every two weeks from 21 to 76 days, and
	 * one every four weeks before that. Halves round up: 49 days gives 3+2 = 5, and 105 gives 7+1
	 * = 8.
	 */
	public static int recommendedVisitsTillBirth(int daysRemaining){
		if(daysRemaining<21)
			return Math.round(daysRemaining/7f);
		else if(daysRemaining<77)
			return 3+Math.round((daysRemaining-21)/14f);
		return 7+Math.round((daysRemaining-77)/28f);
		
	}
	
	/**
	 * Takes 280 as the total number of days, so a gestational age of 84 leaves 196 days to count
	 * visits over.
	 */
	public static int recommendedVisitsFromConception(int gestage){
		return recommendedVisitsTillBirth(280-gestage);
	}
	
	/**
	 * Adds four rows, all for the "oneToFour" month band, which map the under50, 50-79, 80-109 and
	 * >=110 bands to Inadequate, Intermediate, Adequate and AdequatePlus. No other month band has
	 * rows.
	 */
	public static void makePrenatalCareIndex(){
		Function f = new Function();
		f.put("month","oneToFour");
		f.put("services","under50");
		f.put("summaryIndex","Inadequate");
		PrenatalCareIndex.add(f);
		f = new Function();
		f.put("month","oneToFour");
		f.put("services","50-79");
		f.put("summaryIndex","Intermediate");
		PrenatalCareIndex.add(f);
		f = new Function();
		f.put("month","oneToFour");
		f.put("services","80-109");
		f.put("summaryIndex","Adequate");
		PrenatalCareIndex.add(f);
		f = new Function();
		f.put("month","oneToFour");
		f.put("services",">=110");
		f.put("summaryIndex","AdequatePlus");
		PrenatalCareIndex.add(f);
	}
	/**
	 * The entry point only reports the patients with the preg6 code.
	 */
	public static void main(String[] args){
		CHAPTools.patientsWithServiceCode("preg6");
	}
}
