package com.lanrivia.assist.eclipse.core.model.propertyfile;

/**
 * Every element of a property file keeps its position in the source and its length there.
 */
public abstract class PropertyFileElement {

	protected int sourcePosition;
	protected int sourceLength;

	public PropertyFileElement(int sourcePosition, int sourceLength) {
		this.sourcePosition = sourcePosition;
		this.sourceLength = sourceLength;
	}

	public int getSourcePosition() {
		return this.sourcePosition;
	}

	public int getSourceLength() {
		return this.sourceLength;
	}

	public abstract void accept(PropertyFileVisitor visitor);

	/**
	 * Answers the text with the escapes of a property file replaced: \t, \n, \r, \f, \\uXXXX and a
	 * backslash before any other character, which stands for that character. A \\u without four hex
	 * digits is kept as written.
	 */
	protected static String decode(String text) {
		if (text.indexOf('\\') < 0) {
			return text;
		}
		int length = text.length();
		StringBuffer buffer = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch != '\\' || i + 1 >= length) {
				buffer.append(ch);
				continue;
			}
			ch = text.charAt(++i);
			switch (ch) {
			case 't':
				buffer.append('\t');
				break;
			case 'n':
				buffer.append('\n');
				break;
			case 'r':
				buffer.append('\r');
				break;
			case 'f':
				buffer.append('\f');
				break;
			case 'u':
				int value = i + 4 < length ? parseHex(text.substring(i + 1, i + 5)) : -1;
				if (value < 0) {
					buffer.append('\\').append(ch);
				} else {
					buffer.append((char) value);
					i += 4;
				}
				break;
			default:
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	private static int parseHex(String digits) {
		int value = 0;
		for (int i = 0; i < digits.length(); i++) {
			int digit = Character.digit(digits.charAt(i), 16);
			if (digit < 0) {
				return -1;
			}
			value = value * 16 + digit;
		}
		return value;
	}
}
