package com.lanrivia.assist.eclipse.analysis.dependency.external;

/**
 * Thrown when a dependency analysis cannot be read back from its file.
 */
public class ImportingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImportingException(String message) {
		super(message);
	}

	public ImportingException(String message, Throwable cause) {
		super(message, cause);
	}
}
