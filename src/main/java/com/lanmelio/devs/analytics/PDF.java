package com.lanmelio.devs.analytics;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A named table from a label to a number: a probability once normalized, else a raw value such
 * as a group size or a coefficient.
 */
public class PDF {

	protected String name = "";
	protected Hashtable<String, Double> table = new Hashtable<String, Double>();

	public PDF() {
	}

	/** the values put in are kept as given (all callers pass raw true) **/
	public PDF(String name, boolean raw) {
		this.name = name;
	}

	/** copies each label of h with its number **/
	public PDF(Hashtable h) {
		for (Object k : h.keySet()) {
			put(k.toString(), ((Number) h.get(k)).doubleValue());
		}
	}

	public void put(String key, double value) {
		table.put(key, value);
	}

	/** the value of key; 0 when absent **/
	public double get(String key) {
		return valueAt(table, key);
	}

	private static double valueAt(Hashtable<String, Double> t, String key) {
		Double d = t.get(key);
		return d == null ? 0 : d.doubleValue();
	}

	public Hashtable getHashtable() {
		return table;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** divides every value by their total, so that they sum to 1 **/
	public void normalize() {
		double total = 0;
		for (double d : table.values()) {
			total += d;
		}
		for (String k : table.keySet()) {
			table.put(k, table.get(k) / total);
		}
	}

	/** prints the name, then each label and value in label order **/
	public void print() {
		System.out.println(name);
		for (Object k : new TreeSet<String>(table.keySet())) {
			System.out.println(k + " " + table.get(k));
		}
	}

	/** prints the values in label order on one line **/
	public void printNoLabel() {
		String s = "";
		for (Object k : new TreeSet<String>(table.keySet())) {
			s += table.get(k) + " ";
		}
		System.out.println(s);
	}

	/** one bar group per label, one series per PDF, in a window **/
	public static void drawBarCharts(String title, List<PDF> pdfs) {
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		for (PDF pdf : pdfs) {
			for (String k : new TreeSet<String>(pdf.table.keySet())) {
				data.addValue(pdf.table.get(k), pdf.getName(), k);
			}
		}
		JFreeChart chart = ChartFactory.createBarChart(title, "", "", data);
		ChartFrame frame = new ChartFrame(title, chart);
		frame.setDefaultCloseOperation(ChartFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * The joint is held under the labels row_col. Returns the summed absolute difference between
	 * the joint and the product of its row and column marginals: 0 when rows and columns are
	 * independent.
	 */
	public double measureOfIndependence(String[] rows, String[] cols) {
		double dif = distanceFromIndependence(table, rows, cols);
		System.out.println(name + " measure of independence " + dif);
		return dif;
	}

	private static double distanceFromIndependence(Hashtable<String, Double> joint, String[] rows, String[] cols) {
		double[] rowSums = new double[rows.length];
		double[] colSums = new double[cols.length];
		double total = marginals(joint, rows, cols, rowSums, colSums);
		double dif = 0;
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < cols.length; j++) {
				double v = valueAt(joint, rows[i] + "_" + cols[j]);
				dif += Math.abs(v / total - (rowSums[i] / total) * (colSums[j] / total));
			}
		}
		return dif;
	}

	/** Fills the row and column sums of the joint and returns its total. */
	private static double marginals(Hashtable<String, Double> joint, String[] rows, String[] cols, double[] rowSums,
			double[] colSums) {
		double total = 0;
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < cols.length; j++) {
				double v = valueAt(joint, rows[i] + "_" + cols[j]);
				rowSums[i] += v;
				colSums[j] += v;
				total += v;
			}
		}
		return total;
	}

	/**
	 * Draws n samples, many times over, from the product of this joint's marginals, and returns
	 * (and prints) the share of draws whose measure of independence reaches dif: the chance that
	 * independent rows and columns look at least that dependent in a sample of n.
	 */
	public double confidenceOfIndependence(String[] rows, String[] cols, double dif, int n) {
		int runs = 1000;
		double[] rowSums = new double[rows.length];
		double[] colSums = new double[cols.length];
		double total = marginals(table, rows, cols, rowSums, colSums);
		Random rand = new Random();
		int reached = 0;
		for (int run = 0; run < runs; run++) {
			Hashtable<String, Double> sample = new Hashtable<String, Double>();
			for (int s = 0; s < n; s++) {
				String key = pick(rows, rowSums, total, rand) + "_" + pick(cols, colSums, total, rand);
				Double c = sample.get(key);
				sample.put(key, c == null ? 1 : c + 1);
			}
			if (distanceFromIndependence(sample, rows, cols) >= dif) {
				reached++;
			}
		}
		double confidence = reached / (double) runs;
		System.out.println(name + " chance of a measure of at least " + dif + " in " + n + " samples " + confidence);
		return confidence;
	}

	private static String pick(String[] labels, double[] weights, double total, Random rand) {
		double u = rand.nextDouble() * total;
		for (int i = 0; i < labels.length; i++) {
			u -= weights[i];
			if (u < 0) {
				return labels[i];
			}
		}
		return labels[labels.length - 1];
	}

	public String toString() {
		return name + " " + table;
	}
}
