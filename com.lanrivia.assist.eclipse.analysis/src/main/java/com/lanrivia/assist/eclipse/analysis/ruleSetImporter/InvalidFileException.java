/*
 * Thrown by a reader for a file it cannot import; Importer logs it as a FileProblem.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

public class InvalidFileException extends Exception{

	public InvalidFileException(){
		super("A file could not be imported properly.");
	}
	
	public InvalidFileException(String message){
		super(message);
	}
}
