/*
 * Exception carrying only a message, passed unchanged to DEVSRuntimeException.
 */
package com.lanmelio.devs.exception;

public class AccessException extends DEVSRuntimeException {
	private static final long serialVersionUID = 1l;

	public AccessException(String message) {
		super(message);
	}

}
