package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.compiler.IProblem;

/**
 * Holds a source and the problems that were found in it.
 */
public class ASTParsingException extends Exception {
	private static final long serialVersionUID = 1L;
	private String source;
	private IProblem[] problems;
	
	
	/**
	 * The problems array is kept as passed, not copied.
	 */
	public ASTParsingException(String source, IProblem[] problems) {
		this.source = source;
		this.problems = problems;
	}
	
	public String getSource() {
		return source;
	}
	
	public IProblem[] getProblems() {
		return problems;
	}
}
