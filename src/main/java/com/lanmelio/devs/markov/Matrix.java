package com.lanmelio.devs.markov;

/**
 * An n x n transition matrix stored by columns: column k holds the probabilities of the transitions
 * out of state k, row r those into state r.
 */
public class Matrix {

	private final double[][] columns;

	public Matrix(int n) {
		columns = new double[n][n];
	}

	public int getSize() {
		return columns.length;
	}

	public double[] getColumn(int k) {
		return columns[k].clone();
	}

	public void setColumn(int k, double[] column) {
		columns[k] = column.clone();
	}

	/** Prints the matrix row by row, columns separated by tabs. */
	public void print() {
		for (int r = 0; r < getSize(); r++) {
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < getSize(); c++) {
				line.append(c == 0 ? "" : "\t").append(columns[c][r]);
			}
			System.out.println(line);
		}
	}

	/** Prints the matrix as XML, one column element per state with its probabilities separated by spaces. */
	public void writeXML() {
		System.out.println("<matrix size=\"" + getSize() + "\">");
		for (int c = 0; c < getSize(); c++) {
			StringBuilder column = new StringBuilder();
			for (int r = 0; r < getSize(); r++) {
				column.append(r == 0 ? "" : " ").append(columns[c][r]);
			}
			System.out.println("  <column index=\"" + c + "\">" + column + "</column>");
		}
		System.out.println("</matrix>");
	}
}
