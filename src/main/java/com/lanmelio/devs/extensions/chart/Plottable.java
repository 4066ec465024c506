/*
 * Contract for objects that expose a list of JFreeChart Dataset objects for plotting.
 */
package com.lanmelio.devs.extensions.chart;

import java.util.List;

import org.jfree.data.general.Dataset;

public interface Plottable {

	public List<Dataset> getPlotDatasets();

}
