/*
 * Names the XML tags and attributes of the exported result-set format and the version number it
 * supports. The same strings serve both export and import, so a change here changes the file
 * format.
 */
package com.lanrivia.eclipse.analysis.similarcode.external.internal;

import java.text.DateFormat;

public class DTD {

	public static final String RESULT_SET_TAG = "similar-code-result-set";
	public static final String RESULT_SET_VERSION_ATTR = "version";
	/**
	 * Lowest format version a reader must support to read the file; the importer rejects a file
	 * when this is above RESULT_SET_VERSION_1.
	 */
	public static final String RESULT_SET_MIN_VERSION_ATTR = "min-version";
	public static final String RESULT_SET_DESCRIPTION_ATTR = "description";
	public static final String RESULT_SET_ANALYSIS_DURATION_ATTR = "duration";
	public static final String RESULT_SET_MATCH_COUNT_STRING_ATTR = "match-count-string";
	/**
	 * The only format version defined here; the importer also falls back to it when a file has no
	 * version attribute.
	 */
	public static final int RESULT_SET_VERSION_1 = 1;
	
	public static final String DATE_TAG = "date";
	public static final String DATE_TYPE_ATTR = "of";
	/**
	 * Values of the "of" attribute, telling which moment a date element records.
	 */
	public static final String DATE_TYPE_EXECUTION_START = "execution-start";
	public static final String DATE_TYPE_EXPORT = "export";
	public static final String DATE_VALUE_ATTR = "value";
	
	public static final String REQUEST_TAG = "request";
	/**
	 * Shares the tag name "item" with SEQUENCE_ITEM_SET_ITEM_TAG, so the parent element decides
	 * which one is meant.
	 */
	public static final String REQUEST_ITEM_TAG = "item";
	public static final String REQUEST_ITEM_TYPE_ATTR = "type";
	public static final String REQUEST_ITEM_NAME_ATTR = "name";
	
	public static final String MATCH_TAG = "match";
	public static final String SEQUENCE_TAG = "sequence";
	public static final String SEQUENCE_FILE_ATTR = "file";
	/**
	 * Index of the group a sequence belongs to within its match.
	 */
	public static final String SEQUENCE_GROUP_INDEX_ATTR = "group";
	
	public static final String SEQUENCE_ITEM_SET_TAG = "item-set";
	public static final String SEQUENCE_ITEM_SET_INDEX_ATTR = "index";
	public static final String SEQUENCE_ITEM_SET_DEPTH_ATTR = "depth";
	/**
	 * Per-item attributes: hash, token count, and the start and length within the file.
	 */
	public static final String SEQUENCE_ITEM_SET_ITEM_HASH_ATTR = "hash";
	public static final String SEQUENCE_ITEM_SET_ITEM_TOKEN_COUNT_ATTR = "tokens";
	public static final String SEQUENCE_ITEM_SET_ITEM_START_ATTR = "start";
	public static final String SEQUENCE_ITEM_SET_ITEM_LENGTH_ATTR = "length";
	public static final String SEQUENCE_ITEM_SET_ITEM_IDENTIFIER_TAG = "identifier";
	public static final String SEQUENCE_ITEM_SET_ITEM_IDENTIFIER_NAME_ATTR = "name";
	public static final String SEQUENCE_ITEM_SET_ITEM_TAG = "item";
	
	public static final String RENAMING_WARNING_TAG = "renaming-warning";
	public static final String RENAMING_WARNING_IDENTIFIER_ATTR = "identifier";
	public static final String RENAMING_WARNING_ITEM_ATTR = "item";
	public static final String RENAMING_WARNING_ALTERNATE_ATTR = "alternate";
	
	public static final String PARAMETERS_TAG = "parameters";
	public static final String SEARCH_MODE_TAG = "search-mode";
	public static final String LONGER_SEARCH_TAG = "longer-search";
	public static final String PARAMETER_VALUE_ATTR = "value";
	
	/**
	 * Uses the default locale's short date and time style, so both export and import must call
	 * this method for dates to read back.
	 */
	public static DateFormat createDateFormat() {
		return DateFormat.getInstance();
	}
}
