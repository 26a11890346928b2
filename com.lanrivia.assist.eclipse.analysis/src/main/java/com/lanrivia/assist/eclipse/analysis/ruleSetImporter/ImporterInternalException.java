package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

/**
 * Exception class used by the importer. This indicates
 * that a file could be imported, but an error ocurred
 * during the importing process.
 */
public class ImporterInternalException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Default message for when no detail is available.
	 */
	public ImporterInternalException(){
		super("An internal error ocurred in the importer.");
	}
	
	public ImporterInternalException(String message){
		super(message);
	}
	
	/**
	 * Keeps the underlying I/O or XML failure as the cause.
	 */
	public ImporterInternalException(String message, Throwable cause){
		super(message,cause);
	}

}
