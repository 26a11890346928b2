package com.lanrivia.jlib.util;

/**
 * Implement this interface in JLib-using classes so that they can access
 * JLib constants without having to qualify them.
 */
public interface JLibConstants
{	
	/**
	 * Read once when the interface initializes, so strings built from NEWLINE depend on the
	 * platform.
	 */
	String NEWLINE = System.getProperty("line.separator");	
	String NO_SPACE = "";	
	String ONE_SPACE = " ";	
	String ONE_TAB = "\t";	
	String NEWLINE_TAB = NEWLINE + "\t";	
	String TWO_NEWLINE = NEWLINE + NEWLINE;
	String TWO_NEWLINE_TAB = TWO_NEWLINE + "\t";	
														
}
