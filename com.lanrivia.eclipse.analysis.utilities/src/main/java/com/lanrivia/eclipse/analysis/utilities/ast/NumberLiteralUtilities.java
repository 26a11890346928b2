package com.lanrivia.eclipse.analysis.utilities.ast;

import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * Utility class for handling {@link org.eclipse.jdt.core.dom.NumberLiteral}.
 */
public class NumberLiteralUtilities {

	private NumberLiteralUtilities() {
		// cannot instantiate utility class
	}

	/**
	 * Returns the number (one of four flavors: <code>Integer</code>, <code>Long</code>, <code>Float</code>, <code>Double</code>) value of this literal.
	 * @return the Number value, or <code>null</code> if the value of this literal cannot be calculated
	 */
	public static Number literalValue(NumberLiteral node) {
		return literalNumberValue(node.getToken());
	}

	/**
	 * Returns the Number object value of a numeric literal
	 * @param token a java numeric literal
	 * @return an Integer, Long, Float, or Double. Returns null if the token is invalid.
	 */
	public static Number literalNumberValue(String token) {
		if (token == null) throw new IllegalStateException();
		// Checking for '-' only from index 1 on lets a leading minus sign through while excluding
		// exponent signs such as the one in "1e-5".
		boolean isHex = token.startsWith("0x") || token.startsWith("0X");
		boolean couldBeInt = token.indexOf('.') < 0 && token.indexOf('-', 1) < 0 && (isHex || (token.indexOf('E') < 0 && token.indexOf('e') < 0));
		// work out the kind of literal
		boolean asLong = false;
		boolean asFloat = false;
		boolean asDouble = false;
		int radix = 10;
		// The hex prefix is tested before the F and D suffixes, so "0x1F" is read as the int 31
		// and not as a float.
		if (couldBeInt && (token.startsWith("0x") || token.startsWith("0X"))) {
			radix = 16;
			// strip the 0x prefix
			if (token.endsWith("L") || token.endsWith("l")) {
				asLong = true;
				token = token.substring(2, token.length() - 1);
			}
			else {
				token = token.substring(2);
			}
		}
		else if (couldBeInt && (token.endsWith("L") || token.endsWith("l"))) {
			asLong = true;
			token = token.substring(0, token.length() - 1);
			// a leading zero means octal
			if (token.charAt(0) == '0' && token.length() > 1) {
				radix = 8;
				token = token.substring(1);
			}
		}
		else if (token.endsWith("F") || token.endsWith("f")) {
			asFloat = true;
			token = token.substring(0, token.length() - 1);
		}
		else if (token.endsWith("D") || token.endsWith("d")) {
			asDouble = true;
			token = token.substring(0, token.length() - 1);
		}
		else {
			if (couldBeInt && token.charAt(0) == '0' && token.length() > 1) {
				radix = 8;
				token = token.substring(1);
			}
		}
		// literals with a fraction or exponent and no float suffix are doubles
		if (!couldBeInt && !asFloat) {
			asDouble = true;
		}
		try {
			if (asLong) {
				long l = radix == 10 ? Long.parseLong(token, radix) : Long.parseUnsignedLong(token, radix);
				return new Long(l);
			}
			else if (asDouble) {
				double d = Double.parseDouble(token);
				return new Double(d);
			}
			else if (asFloat) {
				float f = Float.parseFloat(token);
				return new Float(f);
			}
			else {
				int i;
				try {
					// A value too large for a signed int, such as "0xFFFFFFFF", is parsed as a
					// long and narrowed to its 32-bit pattern, which gives -1.
					i = Integer.parseInt(token, radix);
				}
				catch (NumberFormatException ex) {
					i = (int)Long.parseLong(token, radix);
				}
				return new Integer(i);
			}
		}
		catch (NumberFormatException ex) {
			// A token that cannot be parsed gives null rather than an exception; only a null token
			// throws.
			return null;
		}
	}

}
