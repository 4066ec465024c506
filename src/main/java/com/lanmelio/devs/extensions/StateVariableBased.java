package com.lanmelio.devs.extensions;

/**
 * A model whose state variables can be listed and edited. The three arrays are parallel: the
 * value and type at index i belong to the name at index i.
 */
public interface StateVariableBased {
	String[] getStateVariableNames();
	Object[] getStateVariableValues();
	Class<?>[] getStateVariableTypes();
	void setStateVariableValue(int index, Object value);
}
