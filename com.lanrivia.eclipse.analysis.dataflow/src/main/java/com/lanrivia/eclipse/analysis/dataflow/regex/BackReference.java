/*
 * Represents a reference back to a capture group by number. It prints as a backslash followed by
 * that number, and it synthesizes from the string the group recorded.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

/**
 * Models a reference to a previously captured group.
 */
public class BackReference extends RegularExpression {
	private int groupNumber;
	private CaptureGroup group;

	public BackReference(int groupNumber, CaptureGroup group) {
		this.groupNumber = groupNumber;
		this.group = group;
	}
	
	public CaptureGroup getCaptureGroup() {
		return group;
	}
	
	public void accept(RegularExpressionProcessor processor) { processor.process(this); }

	protected void printOn(StringBuffer buffer) {
		buffer.append('\\');
		buffer.append(groupNumber);
	}

	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		buffer.append(group.getSynthesizedString());
	}
	
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		// Reads the group's recorded string, so the group must have been synthesized earlier in
		// the same pass. An empty record yields '#'; otherwise the result is charOtherThan applied
		// to its first char.
		String stringToNotMatch = group.getSynthesizedString();
		if (stringToNotMatch.length() == 0)
			buffer.append('#');
		else
			buffer.append(charOtherThan(stringToNotMatch.charAt(0)));
	}
}
