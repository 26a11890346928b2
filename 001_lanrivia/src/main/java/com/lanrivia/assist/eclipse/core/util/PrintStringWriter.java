package com.lanrivia.assist.eclipse.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter that writes into a string; {@link #toString()} answers the text written so far.
 */
public class PrintStringWriter extends PrintWriter {

	private final StringWriter stringWriter;

	public PrintStringWriter() {
		this(new StringWriter());
	}

	private PrintStringWriter(StringWriter stringWriter) {
		super(stringWriter);
		this.stringWriter = stringWriter;
	}

	public String toString() {
		flush();
		return stringWriter.toString();
	}
}
