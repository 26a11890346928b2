package com.lanrivia.jlib.xml;

import com.lanrivia.jlib.util.JLibException;

/**
 * Signals XML that cannot be read or a value within it that cannot be converted.
 */
public class XMLException extends JLibException {

	public XMLException(String message) {
		super(message);
	}

	public XMLException(String message, Exception subException) {
		super(message, subException);
	}
}
