package com.lanmelio.devs.markov;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A continuous-time Markov chain given state by state: the probabilities of the transitions out of
 * each state and the time spent in it. fillTransitionInfoList reads it from an XML file such as
 *
 * <pre>
 * &lt;chain&gt;
 *   &lt;state name="up" timeInState="10.0"&gt;
 *     &lt;transition to="down" prob="1.0"/&gt;
 *   &lt;/state&gt;
 *   &lt;state name="down" timeInState="2.0"&gt;
 *     &lt;transition to="up" prob="1.0"/&gt;
 *   &lt;/state&gt;
 * &lt;/chain&gt;
 * </pre>
 */
public class ContinuousTimeMarkov {

	/** The transitions out of one state: probs[i] is the probability of going to states[i]. */
	public static class TransitionInfo {
		private final String state;
		private final String[] states;
		private final double[] probs;

		public TransitionInfo(String state, String[] states, double[] probs) {
			this.state = state;
			this.states = states;
			this.probs = probs;
		}
	}

	private ArrayList<TransitionInfo> transitionInfoList = new ArrayList<>();
	/** Time in state, one entry per state in the order of the file. */
	private ArrayList<Double> timeInStateList = new ArrayList<>();

	public ContinuousTimeMarkov() {
	}

	public void setTransitionInfoList(ArrayList<TransitionInfo> transitionInfoList) {
		this.transitionInfoList = transitionInfoList;
	}

	public void setTimeInStateList(ArrayList<Double> timeInStateList) {
		this.timeInStateList = timeInStateList;
	}

	public void addTransitionInfo(String state, String[] allStates, double[] probs) {
		transitionInfoList.add(new TransitionInfo(state, allStates, probs));
	}

	/** Adds every state element of the XML file at xmlPath. */
	public void fillTransitionInfoList(String xmlPath) throws Exception {
		Element chain = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath)).getDocumentElement();
		NodeList stateNodes = chain.getElementsByTagName("state");
		for (int i = 0; i < stateNodes.getLength(); i++) {
			Element state = (Element) stateNodes.item(i);
			NodeList transitions = state.getElementsByTagName("transition");
			String[] states = new String[transitions.getLength()];
			double[] probs = new double[transitions.getLength()];
			for (int j = 0; j < transitions.getLength(); j++) {
				Element transition = (Element) transitions.item(j);
				states[j] = transition.getAttribute("to");
				probs[j] = Double.parseDouble(transition.getAttribute("prob"));
			}
			addTransitionInfo(state.getAttribute("name"), states, probs);
			timeInStateList.add(Double.parseDouble(state.getAttribute("timeInState")));
		}
	}

	/** All states: those with transition info in their order, then states only reached by a transition. */
	public ArrayList<String> indexStates() {
		ArrayList<String> states = new ArrayList<>();
		for (TransitionInfo info : transitionInfoList) {
			if (!states.contains(info.state)) {
				states.add(info.state);
			}
		}
		for (TransitionInfo info : transitionInfoList) {
			for (String to : info.states) {
				if (!states.contains(to)) {
					states.add(to);
				}
			}
		}
		return states;
	}

	/** The probabilities of the transitions out of state, indexed like indexStates(); all 0 for an unknown state. */
	public double[] getProbs(String state) {
		ArrayList<String> states = indexStates();
		double[] probs = new double[states.size()];
		for (TransitionInfo info : transitionInfoList) {
			if (info.state.equals(state)) {
				for (int i = 0; i < info.states.length; i++) {
					probs[states.indexOf(info.states[i])] += info.probs[i];
				}
			}
		}
		return probs;
	}
}
