package org.eclipse.jdt.core.dom;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks if two trees, one possible containing wildcard expression, match and records
 * any equivlent expressions found.
 */
public class CPReplacementMatcher extends ASTMatcher {
	/**
	 * Stores all wildcards found in the pattern mapped to their equivlents in the code.
	 */
	protected final Map wildcards = new HashMap();

	/**
	 * Return the map of wildcards found while matching.
	 * @return the map of wildcards found while matching
	 */
	public Map getWildcards() {
		// This returns the live map, so entries from earlier matches stay unless the caller clears
		// it.
		return this.wildcards;
	}

	/**
	 * Match a number equivalent to a number literal
	 * @param node the number equivalent node to match
	 * @param other a number literal
	 * @return <code>true</code> if the other is a decimal, octal or hexadecimal number literal with the node's value
	 */
	public boolean match(CPNumberEquivlent node, Object other) {
		if (other instanceof NumberLiteral) {
			String otherVal = ((NumberLiteral) other).getToken();
			// The long suffix is dropped, so the token 5L matches the value 5.
			if (otherVal.endsWith("L") || otherVal.endsWith("l"))
				otherVal = otherVal.substring(0, otherVal.length() - 1);
			if (otherVal.startsWith("0x") || otherVal.startsWith("0X")){
				try {
					// Digits after the prefix are read as hex, and a token too big for a signed
					// int, such as 0x80000000, fails to parse and gives false.
					int otherVal2 =  Integer.parseInt(otherVal.substring(2), 16);
					if (otherVal2 == node.getValue())
						return true;
				} catch (NumberFormatException nfe) {
					return false;
				}
			} else
				try {
					// Tokens with a fraction or exponent, such as 1.5, fail to parse and give no
					// match.
					int otherVal2 = (otherVal.length() > 1 && otherVal.startsWith("0"))
							? Integer.parseInt(otherVal.substring(1), 8)
							: Integer.parseInt(otherVal);
					if (otherVal2 == node.getValue())
						return true;
				} catch (NumberFormatException nfe) {
					return false;
				}
		}
		return false;
	}
	
	/**
	 * Match a wildcard to any expression
	 * @param node the wildcard node to match
	 * @param other and expression
	 * @return <code>true</code> if the other is an expression
	 */
	public boolean match(CPExpressionWildcard node, Object other) {
		if (!(other instanceof Expression))
			return false;
		// A repeated identifier overwrites the earlier entry, so the last matched expression wins.
		wildcards.put(node.getIdentifier(), other);
		return true;
	}
}
