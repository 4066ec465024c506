/*
 * Exception carrying only a message, passed unchanged to DEVSRuntimeException.
 */
package com.lanmelio.devs.exception;

public class LegacyException extends DEVSRuntimeException {
	private static final long serialVersionUID = 1l;

	public LegacyException(String message) {
		super(message);
	}
}
