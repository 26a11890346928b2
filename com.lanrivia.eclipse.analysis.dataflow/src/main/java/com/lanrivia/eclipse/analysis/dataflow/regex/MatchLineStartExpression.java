/*
 * Represents the ^ line-start anchor and writes the text that places, or keeps, the current
 * position at a line start.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class MatchLineStartExpression extends RegularExpression {
	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append('^');
	}

	/**
	 * An empty buffer is already at the start of input, so nothing is added; otherwise "\r\n" ends
	 * the line written so far.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (buffer.length() == 0) {
			return;
		}

		buffer.append("\r\n");
	}

	/**
	 * Appends 'w' only when the buffer is empty or ends in '\r' or '\n'; after any other char the
	 * buffer is left as is.
	 */
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		int bufferLength = buffer.length();
		if (bufferLength == 0) {
			buffer.append('w');
			return;
		}

		char lastCharInBuffer = buffer.charAt(bufferLength - 1);
		if (lastCharInBuffer == '\r' || lastCharInBuffer == '\n') {
			buffer.append('w');
		}
	}
}
