package com.lanrivia.assist.eclipse.analysis.engine.core;

/**
 * An exception indicating that an analysis encountered
 * a fatal problem in which subsequent analysis against
 * other targets should be canceled.
 */
public class AnalysisCanceledException extends RuntimeException {
	
	/**
	 * Unchecked, so it can cross visitor and analyzer methods that declare no exceptions.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new AnalysisCanceledException.
	 */
	public AnalysisCanceledException() {
		super();
	}
	
	/**
	 * Create a new AnalysisCanceledException with this message.
	 */
	public AnalysisCanceledException(String message) {
		super(message);
	}
	
	/**
	 * Create a new AnalysisCanceledException with this nested exception.
	 */
	public AnalysisCanceledException(Exception nested) {
		// The nested exception becomes the cause.
		super(nested);
	}
	
	/**
	 * Create a new AnalysisCanceledException with this nested exception.
	 */
	public AnalysisCanceledException(String message, Exception nested) {
		super(message, nested);
	}
}
