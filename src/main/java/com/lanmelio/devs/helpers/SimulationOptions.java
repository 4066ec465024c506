package com.lanmelio.devs.helpers;

import java.io.Serializable;

/**
 * Interface for passing in simulation options.
 *
 */
public interface SimulationOptions extends Serializable {
	/**
	 * Flag to disable plotting if desired.
	 */
	public boolean isDisablePlotting();

	/**
	 * Flag to disable viewer if desired.
	 */
	public boolean isDisableViewer();

	/**
	 * Flag to disable sim logging if desired.
	 */
	public boolean isDisableLogging();
}
