/*
 * Accumulates a running hash one character at a time until it is reset.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

public class PJWHashBuilder implements HashBuilder
{
	private int hashValue = 0;

	public void append(char source) {

		// Shift four bits and add the character; any top-nibble bits are XORed into bits four to
		// seven and then cleared, keeping the value non-negative, e.g. "ab" gives 97, then 1650.
		this.hashValue = (this.hashValue << 4) + source;
		int temp = this.hashValue & 0xf0000000;
		if (temp != 0) {
			this.hashValue ^= temp >>> 24;
			this.hashValue ^= temp;
		}
	}

	public void append(String source) {

		// Same step for each character, so appending a string equals appending its characters one
		// by one.
		for (int i = 0, length = source.length(); i < length; i++) {
			this.hashValue = (this.hashValue << 4) + source.charAt(i);
			int temp = this.hashValue & 0xf0000000;
			if (temp != 0) {
				this.hashValue ^= temp >>> 24;
				this.hashValue ^= temp;
			}
		}
	}

	public int getHashValue() {

		return this.hashValue;
	}

	public void reset() {

		this.hashValue = 0;
	}
}
