package com.lanmelio.devs.markovmodel;

import com.lanmelio.devs.markov.Matrix;

/**
 * A discrete-time Markov chain: the probability of each state (state vector), the previous state
 * vector, the state names and the column-stochastic transition matrix.
 */
public class MarkovMat {

	private double[] stateVector;
	private double[] lastStateVector;
	private String[] stateNames;
	private Matrix transitionMatrix;

	public MarkovMat() {
	}

	/** A chain of n states with an all-zero n x n transition matrix and n unset names. */
	public MarkovMat(int n) {
		stateNames = new String[n];
		transitionMatrix = new Matrix(n);
	}

	public void setStateVector(double[] stateVector) {
		this.stateVector = stateVector;
	}

	public double[] getStateVector() {
		return stateVector;
	}

	public void setLastStateVector(double[] lastStateVector) {
		this.lastStateVector = lastStateVector;
	}

	public void setStateNames(String[] stateNames) {
		this.stateNames = stateNames;
	}

	public String[] getStateNames() {
		return stateNames;
	}

	public void setStateName(int k, String name) {
		stateNames[k] = name;
	}

	public void setTransitionMatrix(Matrix transitionMatrix) {
		this.transitionMatrix = transitionMatrix;
	}

	public Matrix getTransitionMatrix() {
		return transitionMatrix;
	}
}
