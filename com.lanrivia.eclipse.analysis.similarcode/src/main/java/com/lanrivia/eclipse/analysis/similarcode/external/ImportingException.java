package com.lanrivia.eclipse.analysis.similarcode.external;

/**
 * Exceptional conditions that can occur when importing results.
 */
public class ImportingException extends Exception {

	/**
	 * Constructs a new exception with <code>null</code> as its detail message.
	 */
	public ImportingException() {
		// Both the message and the cause stay null, so callers reading getMessage must allow for
		// null.
		super();
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * @param message the detail message
	 * @param cause the cause
	 */
	public ImportingException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new exception with the specified detail message.
	 * @param message the detail message
	 */
	public ImportingException(String message) {
		super(message);
	}

	/**
	 * Constructs a new exception with the specified cause and a detail message of
	 * <code>(cause==null ? null : cause.toString())</code> (which typically contains
	 * the class and detail message of cause).
	 * @param cause the throwable
	 */
	public ImportingException(Throwable cause) {
		// A null cause gives a null detail message, so getMessage returns null rather than an
		// empty string.
		super(cause);
	}
}
