/*
 * Carries a failed server request either as a text message, such as an HTTP status, or as the
 * exception that caused it.
 */
package com.quabenor.android;

/**
 * A request to the server that failed: no connection, an HTTP error or an unreadable reply.
 */
public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}
}
