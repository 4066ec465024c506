/*
 * Contract for objects that name their phases, report the current one, and test a given phase.
 */
package com.lanmelio.devs.extensions;

public interface PhaseBased {
	String[] getPhaseNames();
	String getPhase();
	boolean phaseIs(String phase);
}
