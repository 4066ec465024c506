package com.lanmelio.devs.exception;

/**
 * Base of the unchecked exceptions the kernel throws on misuse, wrong-time input, port type
 * mismatches and time synchronization errors.
 */
public class DEVSRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1l;

	public DEVSRuntimeException(String message) {
		super(message);
	}
}
