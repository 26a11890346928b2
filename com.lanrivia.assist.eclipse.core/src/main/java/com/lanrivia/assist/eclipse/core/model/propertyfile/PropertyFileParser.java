/*
 * Reads a properties resource as ISO 8859-1 characters and builds a PropertyFile tree in one
 * forward pass. currentChar holds one character of lookahead and currentIndex holds its offset;
 * parseFile primes both, and after that only readNextChar moves them. Each parse method starts on
 * the current character and stops on the first character it did not consume. parseElement sorts
 * each line into a comment, a definition or a blank line, and adds nodes to the shared contents
 * list, which the returned PropertyFile takes over.
 */
package com.lanrivia.assist.eclipse.core.model.propertyfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class PropertyFileParser {

	protected Reader reader;
	/**
	 * Offset of currentChar from the start of input; every node position and length is a
	 * difference of this value.
	 */
	protected int currentIndex;
	/**
	 * Holds -1 at end of input, as returned by Reader.read.
	 */
	protected int currentChar;
	protected ArrayList contents = new ArrayList();

	private static final String KEY_VALUE_SEPARATORS = "=:";
	private static final String WHITE_SPACE = " \t\f";

	private PropertyFileParser(Reader reader) {
		super();
		this.reader = reader;
	}

	/**
	 * The reader is closed in finally, so the stream is released even when parsing throws.
	 */
	public static PropertyFile parse(IFile propertyFile) throws CoreException, IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(propertyFile.getContents(),
				"8859_1")); //$NON-NLS-1$
		try {
			PropertyFileParser parser = new PropertyFileParser(reader);
			return parser.parseFile();
		} finally {
			reader.close();
		}
	}

	protected PropertyFile parseFile() throws IOException {
		this.currentChar = this.reader.read();
		this.currentIndex = 0;
		while (this.currentChar >= 0) {
			this.parseElement();
		}
		// At end of input currentIndex equals the number of characters read, so the file node
		// spans all of the input.
		return new PropertyFile(0, this.currentIndex, this.contents);
	}

	protected void parseElement() throws IOException {
		// Leading blanks are skipped first, so each node starts at its first non-blank character.
		this.skipWhitespace();
		if (this.currentChar < 0) {
			return; // end of file
		}
		if (this.currentChar == '\r' || this.currentChar == '\n') {
			this.skipEndOfLine();
			return;
		}
		// # and ! mark a comment only as the first non-blank character of a line.
		if (this.currentChar == '#' || this.currentChar == '!') {
			this.parseComment();
		} else {
			this.parseDefinition();
		}
	}

	protected void parseComment() throws IOException {
		int commentStart = this.currentIndex;
		StringBuffer buffer = new StringBuffer();
		// A comment ends at the line break; a backslash at its end does not continue it.
		while (this.currentChar >= 0 && this.currentChar != '\r' && this.currentChar != '\n') {
			buffer.append((char) this.currentChar);
			this.readNextChar();
		}
		// The comment's length includes the line terminator consumed here.
		this.skipEndOfLine();
		this.contents.add(new PropertyFileComment(commentStart, this.currentIndex - commentStart,
				buffer.toString()));
	}

	protected void parseDefinition() throws IOException {
		int definitionStart = this.currentIndex;
		PropertyName name = this.parseName();
		// Consumes blanks, at most one = or :, then blanks again, so "a = b", "a:b" and "a b" all
		// give key a and value b.
		this.skipNameValueSeparator();
		PropertyValue value = this.parseValue();
		this.contents.add(new PropertyDefinition(definitionStart, this.currentIndex - definitionStart, name,
				value));
	}

	/**
	 * Collects the key up to an unescaped =, :, blank or line break. An escaped character keeps
	 * its backslash, so a\=b=c gives key text a\=b. A backslash before a line break continues the
	 * key on the next line, dropping the break and the leading blanks.
	 */
	protected PropertyName parseName() throws IOException {
		int nameStart = this.currentIndex;
		boolean escaped = false;
		StringBuffer buffer = new StringBuffer();
		while (true) {
			if (this.currentChar < 0) {
				break;
			}
			if (escaped) {
				if (this.currentChar == '\r' || this.currentChar == '\n') {
					this.skipEndOfLine();
					this.skipWhitespace();
				} else {
					buffer.append('\\');
					buffer.append((char) this.currentChar);
					this.readNextChar();
				}
				escaped = false;
				continue;
			}
			if (this.currentChar == '\\') {
				escaped = true;
				this.readNextChar();
				continue;
			}
			if (this.currentChar == '=' || this.currentChar == ':' || this.currentChar == '\r'
					|| this.currentChar == '\n' || WHITE_SPACE.indexOf(this.currentChar) >= 0) {
				break;
			}
			buffer.append((char) this.currentChar);
			this.readNextChar();
		}
		// A backslash as the last input character is kept on its own.
		if (escaped) {
			buffer.append('\\');
		}
		return new PropertyName(nameStart, this.currentIndex - nameStart, buffer.toString());
	}

	/**
	 * Reads to the end of the logical line. Both buffers keep escapes with their backslash. On a
	 * continuation, encodedBuffer keeps the line break and following blanks and trimmedBuffer
	 * drops them. For x, backslash, newline, two spaces, y, the encoded text is x, newline, two
	 * spaces, y, and the trimmed text is xy.
	 */
	protected PropertyValue parseValue() throws IOException {
		int valueStart = this.currentIndex;
		boolean escaped = false;
		StringBuffer encodedBuffer = new StringBuffer();
		StringBuffer trimmedBuffer = new StringBuffer();
		while (true) {
			if (this.currentChar < 0) {
				break;
			}
			if (escaped) {
				if (this.currentChar == '\r' || this.currentChar == '\n') {
					this.skipEndOfLine(encodedBuffer);
					this.skipWhitespace(encodedBuffer);
				} else {
					encodedBuffer.append('\\');
					trimmedBuffer.append('\\');
					encodedBuffer.append((char) this.currentChar);
					trimmedBuffer.append((char) this.currentChar);
					this.readNextChar();
				}
				escaped = false;
				continue;
			}
			if (this.currentChar == '\\') {
				escaped = true;
				this.readNextChar();
				continue;
			}
			if (this.currentChar == '\r' || this.currentChar == '\n') {
				// The length is taken before the terminator is skipped, so a value's span excludes
				// it, while a comment's span includes it.
				int valueEnd = this.currentIndex - valueStart;
				this.skipEndOfLine();
				return new PropertyValue(valueStart, valueEnd, encodedBuffer.toString(), trimmedBuffer
						.toString());
			}
			// Trailing blanks stay in both texts.
			encodedBuffer.append((char) this.currentChar);
			trimmedBuffer.append((char) this.currentChar);
			this.readNextChar();
		}
		if (escaped) {
			encodedBuffer.append('\\');
			trimmedBuffer.append('\\');
		}
		// Reached only at end of input, so a last line with no terminator still yields a value.
		return new PropertyValue(valueStart, this.currentIndex - valueStart, encodedBuffer.toString(),
				trimmedBuffer.toString());
	}

	protected void skipWhitespace() throws IOException {
		// indexOf(-1) returns -1, so end of input never counts as whitespace and these loops stop
		// there.
		while (WHITE_SPACE.indexOf(this.currentChar) >= 0) {
			this.readNextChar();
		}
	}

	protected void skipWhitespace(StringBuffer buffer) throws IOException {
		while (WHITE_SPACE.indexOf(this.currentChar) >= 0) {
			buffer.append((char) this.currentChar);
			this.readNextChar();
		}
	}

	protected void skipEndOfLine() throws IOException {
		// Consumes exactly one terminator: \r\n, a lone \r or a lone \n. Any further terminator is
		// left for parseElement, which treats it as a blank line.
		if (this.currentChar == '\r') {
			this.readNextChar();
			if (this.currentChar == '\n') {
				this.readNextChar();
			}
		} else if (this.currentChar == '\n') {
			this.readNextChar();
		}
	}

	protected void skipEndOfLine(StringBuffer buffer) throws IOException {
		if (this.currentChar == '\r') {
			buffer.append((char) this.currentChar);
			this.readNextChar();
			if (this.currentChar == '\n') {
				buffer.append((char) this.currentChar);
				this.readNextChar();
			}
		} else if (this.currentChar == '\n') {
			buffer.append((char) this.currentChar);
			this.readNextChar();
		}
	}

	protected void skipNameValueSeparator() throws IOException {
		this.skipWhitespace();
		if (this.currentChar == '=' || this.currentChar == ':') {
			this.readNextChar();
		}
		this.skipWhitespace();
	}

	protected void readNextChar() throws IOException {
		this.currentChar = this.reader.read();
		this.currentIndex++;
	}
}
