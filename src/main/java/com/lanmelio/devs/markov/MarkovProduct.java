/*
 * Builds the product of two Markov chains taken from a coupled model's first two children, either
 * as a matrix model or as a new chain of per-state transition info. Each child's chain is loaded
 * from an XML file named after the atomic model. Its state list and per-state probability vectors
 * are then fetched through reflection. A combined state (i, j) is named "first_second" and always
 * sits at index secondCount*i + j, which is the same flattened layout combineProbs produces.
 */
package com.lanmelio.devs.markov;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.markovmodel.MarkovMat;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MarkovProduct {

	/**
	 * Flattened outer product, row by row: entry i*p2.length + j is p1[i]*p2[j]. For example {0.2,
	 * 0.8} and {0.5, 0.5} give {0.1, 0.1, 0.4, 0.4}. An empty input gives an empty result.
	 */
	public static double[] combineProbs(double[] p1, double[] p2){
		double[] p = new double[p1.length * p2.length];
		
		for(int i = 0; i < p1.length; i++){
			for(int j = 0; j < p2.length; j++){
				p[i*p2.length + j] = p1[i]*p2[j];
			}
		}
		
		return p;
	}
	
	/**
	 * Only the text after the first underscore names the file, so "m_pump" loads path/pump.xml and
	 * "a_b_c" loads b_c.xml. A load failure is only printed, and the chain is still returned.
	 */
	public static ContinuousTimeMarkov getCTM(AtomicModel am, String path){
		String nm = am.getName();
		
		//strip off the prefix up to the first _
		if(nm.contains("_")){
			int ind = nm.indexOf("_"); 
			nm = nm.substring((ind + 1));
		}
		String xmlfile =  nm + ".xml";
		ContinuousTimeMarkov ctm = new ContinuousTimeMarkov();
		try {
			ctm.fillTransitionInfoList(path + File.separator + xmlfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ctm;
	}
	
	/**
	 * Only the first two children are used. The combined state for (i, j) sits at index
	 * secondStates.size()*i + j, the same layout combineProbs uses. This way column k holds the
	 * probabilities out of combined state k, indexed like the state names.
	 */
	public static MarkovMat pairOfCTMsToMarkovMat(CoupledModel pairOfCTM, String path){
		MarkovMat product = new MarkovMat();
		ArrayList<AtomicModel> children = pairOfCTM.getChildren();
		AtomicModel m1 = children.get(0);
		AtomicModel m2 = children.get(1);
		ContinuousTimeMarkov ctm1 = getCTM(m1, path);
		ContinuousTimeMarkov ctm2 = getCTM(m2, path);
		Class c1 = ctm1.getClass();
		Class c2 = ctm2.getClass();
		
		Method indexStates1 = null;
		Method indexStates2 = null;
		Method getProbs1 = null;
		Method getProbs2 = null;

		try {
			indexStates1 = c1.getMethod("indexStates");
			indexStates2 = c2.getMethod("indexStates");
			getProbs1 = c1.getMethod("getProbs", String.class);
			getProbs2 = c2.getMethod("getProbs", String.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		String s1;
		String s2;
		
		ArrayList<String> firstStates = null;
		ArrayList<String> secondStates = null;
		try {
			firstStates = (ArrayList<String>)indexStates1.invoke(ctm1);
			secondStates = (ArrayList<String>)indexStates2.invoke(ctm2);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		
		
		// The size is the product of the two state counts. The starting vector puts all
		// probability on combined state 0, which is the first state of each child. If the
		// reflective lookups above failed, these lists are still null and this line throws
		// NullPointerException.
		double[] v = new double[firstStates.size() * secondStates.size()];
		v[0] = 1;
		product.setStateVector(v);
		product.setStateNames(new String[product.getStateVector().length]);
		// The last state vector starts out equal to the initial state vector.
		product.setLastStateVector(product.getStateVector());
		product.setTransitionMatrix(new Matrix(firstStates.size() * secondStates.size()));
		for(int i = 0; i < firstStates.size(); i++){
			s1 = firstStates.get(i);
			for(int j = 0; j < secondStates.size(); j++){
				s2 = secondStates.get(j);
				String nm = s1 + "_" + s2;
				double[] p1 = null;
				double[] p2 = null;
				try {
					p1 = (double[])getProbs1.invoke(ctm1, s1);
					p2 = (double[])getProbs2.invoke(ctm2, s2);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
				// The name and the column share one index. With 2 and 3 states, the pair i=1, j=2
				// lands at 3*1+2 = 5.
				product.setStateName((secondStates.size() * i) + j, nm);
				product.getTransitionMatrix().setColumn((secondStates.size() * i) + j, combineProbs(p1, p2));
			}
		}
		// Both calls happen on every conversion, before the result is returned.
		product.getTransitionMatrix().print();
		product.getTransitionMatrix().writeXML();
		return product;
	}
	
	public static ContinuousTimeMarkov pairOfCTMsToCTM(CoupledModel pairOfCTM, String path){
		ContinuousTimeMarkov product = new ContinuousTimeMarkov();
		// Both lists start empty so that the addTransitionInfo calls below can append to them.
		product.setTransitionInfoList(new ArrayList<>());
		product.setTimeInStateList(new ArrayList<>());
		ArrayList<AtomicModel> children = pairOfCTM.getChildren();
		AtomicModel m1 = children.get(0);
		AtomicModel m2 = children.get(1);
		ContinuousTimeMarkov ctm1 = getCTM(m1, path);
		ContinuousTimeMarkov ctm2 = getCTM(m2, path);
		Class c1 = ctm1.getClass();
		Class c2 = ctm2.getClass();
		
		Method indexStates1 = null;
		Method indexStates2 = null;
		Method getProbs1 = null;
		Method getProbs2 = null;

		try {
			indexStates1 = c1.getMethod("indexStates");
			indexStates2 = c2.getMethod("indexStates");
			getProbs1 = c1.getMethod("getProbs", String.class);
			getProbs2 = c2.getMethod("getProbs", String.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		String s1;
		String s2;
		
		ArrayList<String> firstStates = null;
		ArrayList<String> secondStates = null;
		try {
			firstStates = (ArrayList<String>)indexStates1.invoke(ctm1);
			secondStates = (ArrayList<String>)indexStates2.invoke(ctm2);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		
		String[] states = new String[firstStates.size() * secondStates.size()];

		
		int k = 0;

		//set the states array
		for(int i = 0; i < firstStates.size(); i++){
			s1 = firstStates.get(i);
			for(int j = 0; j < secondStates.size(); j++){
				k = secondStates.size() * i + j;
				s2 = secondStates.get(j);
				String state = s1 + "_" + s2;
				//states is a 1-D array and makes it simple to get the transition probabilities
				//from the combined states according to the formula prob1i * prob2j
				states[k] = state;
			}
		}
		
		k = 0;
		double[] probs = new double[firstStates.size() * secondStates.size()];
		for(int i = 0; i < firstStates.size(); i++){
			s1 = firstStates.get(i);
			for(int j = 0; j < secondStates.size(); j++){
				s2 = secondStates.get(j);
				k = secondStates.size() * i + j;
				String state = s1 + "_" + s2;
				double[] p1 = null;
				double[] p2 = null;
				try {
					p1 = (double[])getProbs1.invoke(ctm1, s1);
					p2 = (double[])getProbs2.invoke(ctm2, s2);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
				// Each combined state gets a fresh array, so zeroing one entry below does not
				// affect the other states.
				probs = combineProbs(p1, p2);
				//set the self-loop probability to zero
				probs[k] = 0;
				product.addTransitionInfo(state, states, probs);
			}
		}		

		return product;
	}
	
	/**
	 * Works on two matrix models that are already built, using their columns as the per-state
	 * probability vectors. The counter k advances in step with secondSize*i + j, so the layout
	 * matches the other builders.
	 */
	public static MarkovMat crossproduct(MarkovMat mm1, MarkovMat mm2){
		MarkovMat res = new MarkovMat(mm1.getTransitionMatrix().getSize() * mm2.getTransitionMatrix().getSize());
		int k = 0;
		for(int i = 0; i < mm1.getTransitionMatrix().getSize(); i++){
		    for(int j = 0; j < mm2.getTransitionMatrix().getSize(); j++){
		    	double[] p1 = mm1.getTransitionMatrix().getColumn(i);
		    	String name1 = mm1.getStateNames()[i];
		    	double[] p2 = mm2.getTransitionMatrix().getColumn(j);
		    	String name2 = mm2.getStateNames()[j];
				
		    	res.getTransitionMatrix().setColumn(k, combineProbs(p1, p2));
		    	// Names are joined with no separator, so "A" and "x" become "Ax", not "A_x" as in
		    	// the methods above.
		    	res.setStateName(k, name1 + name2);
		    	k++;
		    }
		}
		return res;
	}
	
	
	
	public static void main (String[] args){
		
	}
	
}
