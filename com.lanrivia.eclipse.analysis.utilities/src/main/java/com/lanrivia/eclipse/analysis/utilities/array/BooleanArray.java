package com.lanrivia.eclipse.analysis.utilities.array;

/**
 * The <code>BooleanArray</code> is a class that provides a bit-field of boolean values.
 * 
 */
public class BooleanArray {

	private int length;
	private int words[];
	

	/**
	 * Construct a <code>BooleanArray</code> object with the specified length.
	 * 
	 * @param length a length to set this BooleanArray to 
	 */
	public BooleanArray(int length) {
		this.length = length;
		// Rounds up to whole 32-bit words: length 33 needs 2 words, and length 0 needs none.
		this.words = new int[(length + 31) >> 5];
	}	

	/**
	 * Construct a <code>BooleanArray</code> object by decoding the specified string.
	 * 
	 * @param string an encoded representation of a set of booleans
	 */
	public BooleanArray(String string) {
		/* Original length (8 chars) */
		int offset = 0;
		// The layout is 8 hex characters for the length, then 8 per word, so length 40 (2 words)
		// encodes to 24 characters.
		this.length = decodeWord(string, offset);
		this.words = new int[(length + 31) >> 5];
		/* Individual words (incremental 8 chars) */
		for (int i = 0; i < this.words.length; i++) {
			offset = offset + 8;
			this.words[i] = decodeWord(string, offset);
		}
	}
	
	/**
	 * Get the length of this <code>BooleanArray</code>.
	 * 
	 * @return the length of this BooleanArray
	 */
	public int getLength() {
	    return this.length;
	}
	
	/**
	 * Get the boolean value at the specified index.
	 * 
	 * @return the boolean value at the specified index
	 */
	public boolean get(int index) {
	    // Bits past length in the last word exist but are unreachable because of this check.
	    validateIndex(index);
	    if ((this.words[getWordIndex(index)] & getWordMask(index)) != 0) {
	    	return true;
	    }
	    else {
	    	return false;
	    }
	}
	
	/**
	 * Set the boolean value at the specified index.
	 * 
	 * @param index an integer index to set with the boolean value
	 * @param value the value to set
	 */
	public void set(int index, boolean value) {
	    validateIndex(index);
	    if (value) {
	    	this.words[getWordIndex(index)] |= getWordMask(index);
	    }
	    else {
	    	this.words[getWordIndex(index)] &= ~getWordMask(index);
	    }
	}
	
	/**
	 * Encode this <code>BooleanArray</code> and return the string.
	 * @return the encoded string
	 */
	public String getEncodedString() {
		StringBuffer buffer = new StringBuffer();
		/* Original length (8 chars) */
		append(buffer, length);
		/* Individual words (incremental 8 chars) */
		for (int i = 0; i < this.words.length; i++) {
			int word = this.words[i];
			append(buffer, word);
		}
		return buffer.toString();
	}
	
	/**
	 * Validate if the specified index value is valid.
	 * @param index an integer index to validate
	 */
	private void validateIndex(int index) {
	    if (index < 0 || index >= this.length) {
	    	throw new IndexOutOfBoundsException("Invalid index: " + index + " (should be between 0 and " + (this.length - 1) + ")");
	    }
	}

	private int getWordIndex(int index) {
	    return (index >> 5);
	}

	/**
	 * Index 0 maps to the most significant bit of its word, so the hex encoding lists each word's
	 * bits in index order from left to right.
	 */
	private static final int BIT_MASKS[] = {
		0x80000000, 0x40000000, 0x20000000, 0x10000000,
		0x08000000, 0x04000000, 0x02000000, 0x01000000,
		0x00800000, 0x00400000, 0x00200000, 0x00100000,
		0x00080000, 0x00040000, 0x00020000, 0x00010000,
		0x00008000, 0x00004000, 0x00002000, 0x00001000,
		0x00000800, 0x00000400, 0x00000200, 0x00000100,
		0x00000080, 0x00000040, 0x00000020, 0x00000010,
		0x00000008, 0x00000004, 0x00000002, 0x00000001
	};

	private int getWordMask(int index) {
	    // For the non-negative indexes that validateIndex allows, index & 0x1F is index mod 32:
	    // index 37 selects mask 0x04000000 in word 1.
	    return BIT_MASKS[index & 0x1F];
	}
	
	private void append(StringBuffer buffer, int word) {
		/* Convert int to 8 hex characters */
		char board[] = new char[8];
		// Fills from the right, so board[0] gets the most significant digit and every word is
		// padded to 8 digits: 5 becomes "00000005".
		for (int cell = 7; cell >= 0; cell--) {
			/* Extract LSB digit (0..15) from word and convert to single hex char */
			board[cell] = Character.forDigit(word & 0x0F, 16);
			/* Shift word right by 4 bits (to expose next LSB digit) */
			word = word >>> 4;
		}
		/* Append word to buffer left to right */
		for (int cell = 0; cell < 8; cell++) {
			buffer.append(board[cell]);
		}
	}

	private int decodeWord(String string, int offset) {
		int word = 0;
		/* Decode word from the 8 hex characters ending at offset + 8; earlier digits are shifted out */
		for (int i = 0; i < offset + 8; i++) {
			word = (word << 4) + Character.digit(string.charAt(i), 16);
		}
		return word;
	}
}
