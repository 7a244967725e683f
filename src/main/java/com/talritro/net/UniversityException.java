/*
 * A request to the app's server that did not complete: no connection, a broken reply or an HTTP
 * error status.
 */
package com.talritro.net;

public class UniversityException extends Exception {
	private static final long serialVersionUID = 1L;

	public UniversityException(String message) {
		super(message);
	}

	public UniversityException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
