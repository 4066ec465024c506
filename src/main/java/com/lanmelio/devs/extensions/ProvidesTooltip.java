/*
 * Contract for objects that supply a tooltip string through one getter.
 */
package com.lanmelio.devs.extensions;

public interface ProvidesTooltip {
	String getTooltip();
}
