/*
 * Checked exception thrown by realization methods, with or without a message.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.core;

public class RealizationException extends Exception {

	public RealizationException() {
		super();
	}
	
	public RealizationException(String message) {
		super(message);
	}
	
}
