/*
 * Groups the separator strings and attribute names that ClearCase code shares by constant name.
 */
package com.lanrivia.eclipse.analysis.team.cc;

/**
 * Various string constants needed to support ClearCase operations and parse
 * the results
 */
public interface ClearCaseSupport {

	/**
	 * Each constant is built with new String, so it is a separate object from the literal, and
	 * comparisons must use equals rather than ==.
	 */
	public final static String ATTRIBUTE_CONTENT_SEPARATOR = new String("&,_");

	public final static String ATTRIBUTE_FIELDS_SEPARATOR = new String(";,_");

	public final static String FILESYSTEM_DEVICE_SEPARATOR = new String(":");

	public final static String R4E_POSTPONED_ATTR = new String("r4e_postponed");

	public final static String R4E_REVIEWED_ATTR = new String("r4e_reviewed");

	public final static String R4E_SUGGESTED_ATTR = new String("r4e_suggested");

	
	public final static String METADATA_DESCRIPTION_LINERANGE_SEPARATOR = new String(
			"-");

	
}
