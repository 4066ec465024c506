package com.lanmelio.devs.analytics;

import com.lanmelio.devs.core.util.sesRelationExtend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

/** linear model */
public class LinearModel {

	/**
	 * Added to the summed contributions before logit. The computePDFs overloads that take
	 * includedSpecs change it in place.
	 */
	protected double intercept;
	/**
	 * Maps an entity name to its additive contribution. Values are read back by casting to Double.
	 */
	protected Hashtable f;
	protected sesRelationExtend ses;
	
	public LinearModel() {
		intercept= -6.28;
		f= new Hashtable();
		f.put("SixteenToEighteen", 1.7967);
		f.put("OlderThanEighteen", 0.6764);
		f.put("HighSchoolGraduate", -0.9645);
		f.put("AnyCollege", -1.17);
		f.put("NotMarried", 0.5055);
		f.put("AfricanAmerican", 1.72);
		f.put("CensusTract10", 1.7967);
		
		ses = new sesRelationExtend();
		
	}
	public LinearModel(String xlsfile, int[] columns, double intercept) {
		ses = SeSAndSpreadSheet.rowsToSpecsNEntities(xlsfile);
		ArrayList pdfs = SeSAndSpreadSheet.rowsToPDF(xlsfile, columns);
		this.intercept= intercept;
		f= new Hashtable();
		for (Object o : pdfs) {
			PDF pdf = (PDF) o;
			// If two PDFs hold the same key, the later one in the list wins.
			f.putAll(pdf.getHashtable());
		}
		
	}
	
	/** compute logit of sum of intercept and contributions of the set of predicates **/
	public double computeOutput(HashSet elements) {
		double res = 0;
		for (Object el : elements) {
			Object o = f.get(el);
			// An element absent from f contributes 0, as in computeOutput(String).
			if (o != null)
				res += ((Double) o).doubleValue();
		}
		return logit(intercept+res);
	}
	
	/** logit form **/
	public double computeOutput(String elem) {
		double res = 0;
		Object o = f.get(elem);
		// An element absent from f contributes 0, which gives logit(intercept).
		if (o != null)
			res = ((Double) o).doubleValue();
		return logit(intercept+res);
	}
	
	/** logit function. returns num between 0.0 and 1.0 inclusive */
	public static double logit(double x) {
			// expm1(-x) is e^-x - 1, so this is 1/(1+e^-x). For example, x=0 gives 1/2 = 0.5.
			return  1.0/(2.0+Math.expm1(-x));
	}
	
	/** name is the name of the PDF **/
	public PDF makePDF(String nameOfPDF, LinearModel lm, String[] elements) {
		PDF pdf = new PDF(nameOfPDF, true);
		for (int i=0; i<elements.length; i++) {
			pdf.put(elements[i],lm.computeOutput(elements[i]));
		}
		return pdf;
	}
	
	/** create a pdf for each specialization **/
	public ArrayList computePDFs() {
		Relation specHasEntity = new Relation(ses.specHasEntity());
		Set specs =  specHasEntity.keySet();
		TreeSet specsort = new TreeSet(specs);
		ArrayList pdfs = new ArrayList();
		// Specs are visited in sorted name order. Each entity's value is logit(intercept + its
		// contribution).
		for (Object o : specsort) {
			String spec = o.toString();
			Hashtable h = new Hashtable();
			Set ents =  specHasEntity.getSet(spec);
			for (Object en : ents) {
				h.put(en.toString(), new Double(computeOutput(en.toString())));
				}
			PDF pdf = new PDF(h);
			pdf.setName(spec);
			pdfs.add(pdf);
		}
		return pdfs;
	}
	
	/** create a pdf for each specialization obtaining pdf input for a pdf when not included in includedSpecs **/
	/** also adjust intercept **/
	public ArrayList computePDFs(HashSet includedSpecs) {
		Relation specHasEntity = new Relation(ses.specHasEntity());
		Set specs =  specHasEntity.keySet();
		ArrayList specsort = new ArrayList(new TreeSet(specs));
		specsort.sort(java.util.Comparator.comparing(sp -> includedSpecs.contains(sp)));
		ArrayList pdfs = new ArrayList();
		// Excluded specs come first, so every included spec sees their whole adjustment of
		// intercept. Calling again adds the adjustment again.
		for (Object o : specsort) {
			String spec = o.toString();
			if (includedSpecs.contains(spec)) {
				Hashtable h = new Hashtable();
				Set ents =  specHasEntity.getSet(spec);
				for (Object en : ents) {
					h.put(en.toString(), new Double(computeOutput(en.toString())));
					}
				PDF pdf = new PDF(h);
				pdf.setName(spec);
				pdfs.add(pdf);
			}
			else {
				// An excluded spec yields no PDF. Entities absent from f add 0 but still count in
				// the divisor. For example, contributions 0.5 and 1.5 plus one absent entity raise
				// intercept by 2.0/3.
				double sum=0;
				Set ents =  specHasEntity.getSet(spec);
				for (Object en : ents) {
						Object oo = f.get(en);
						if (oo != null) {
							double res = ((Double) oo).doubleValue();
							sum += res;
						}
				}
			intercept += (sum/ents.size());  // adjust intercept by the average contribution
			}
		}
		return pdfs;
	}
	
	/** create a pdf for each specialization obtaining pdf input for a pdf when not included in includedSpecs **/
	/** also adjust intercept **/
	public ArrayList computePDFs(HashSet includedSpecs, Hashtable demoPDFs) {
		Relation specHasEntity = new Relation(ses.specHasEntity());
		Set specs =  specHasEntity.keySet();
		ArrayList specsort = new ArrayList(new TreeSet(specs));
		// excluded specs first, so every included spec sees their whole adjustment of intercept
		specsort.sort(java.util.Comparator.comparing(sp -> includedSpecs.contains(sp)));
		ArrayList pdfs = new ArrayList();
		for (Object o : specsort) {
			String spec = o.toString();
			if (includedSpecs.contains(spec)) {
				Hashtable h = new Hashtable();
				Set ents =  specHasEntity.getSet(spec);
				for (Object en : ents) {
					h.put(en.toString(), new Double(computeOutput(en.toString())));
					}
				PDF pdf = new PDF(h);
				pdf.setName(spec);
				pdfs.add(pdf);
			}
			else {
				// demoPDFs must hold a PDF under each excluded spec name whose entities appear in
				// f. Each contribution is weighted by that PDF's probability for the entity.
				PDF demopdf = (PDF) demoPDFs.get(spec);
				double sum=0;
				Set ents =  specHasEntity.getSet(spec);
				for (Object en : ents) {
						Object oo = f.get(en);
						if (oo != null) {
							double res = ((Double) oo).doubleValue();
							double prob = demopdf.get(en.toString());
							sum += res*prob;
						}
				}
		intercept += sum;  // adjust intercept by the probability-weighted contribution
			}
		}
		return pdfs;
	}
	
	/** returns a hashtable of pdfs keyed by their names **/
	public Hashtable getNamedPDFs() {
		Hashtable ht = new Hashtable();
		ArrayList al = computePDFs();
		for (Object o : al) {
			PDF pdf = (PDF) o;
			ht.put(pdf.getName(), pdf);
		}
		return ht;
	}
/**
 * Keyed by spec name, so there is one entry per included spec. The intercept side effect of
 * computePDFs carries over.
 */
public Hashtable getNamedPDFs(HashSet includedSpecs) {
	Hashtable ht = new Hashtable();
	ArrayList al = computePDFs(includedSpecs);
	for (Object o : al) {
		PDF pdf = (PDF) o;
		ht.put(pdf.getName(), pdf);
	}
	return ht;
}
public Hashtable getNamedPDFs(HashSet includedSpecs, Hashtable demoPDFs) {
	Hashtable ht = new Hashtable();
	ArrayList al = computePDFs(includedSpecs, demoPDFs);
	for (Object o : al) {
		PDF pdf = (PDF) o;
		ht.put(pdf.getName(), pdf);
	}
	return ht;
}
	
public static void main(String args[]) {
	Hashtable h = new Hashtable();
	String s= "a";
	 // -2 autoboxes to Integer, not Double.
	 Object a = -2;
	h.put(s, a);
	System.out.println(h.get(s));
}
}
