/*
 * Scans a character array by hand into a tree of XMLDocument, XMLElement, XMLComment, XMLCharData
 * and XMLAttribute nodes, keeping the raw text around each piece so the source can be rebuilt. Two
 * cursors are shared by every method: _position moves as characters are skipped, and _lastPosition
 * marks where the last readSource stopped. Text is captured by skipping over it and then calling
 * readSource before the next piece, so the order of skip and read calls decides which string each
 * fragment lands in. Syntax errors raise XMLException carrying the position, line number and a
 * caret under the column.
 */
package com.lanrivia.jlib.xml;

import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.Collection;

class XMLScanner extends JLibUtils {

	private final char[] _source;
	/**
	 * Only the first _length characters are scanned, even if the array is longer.
	 */
	private final int _length;
	private int _position;
	private int _lastPosition;

	XMLScanner(char[] documentChars) {
		this(documentChars, documentChars.length);
	}

	XMLScanner(char[] documentChars, int length) {
		_source = documentChars;
		_length = length;
	}

	/**
	 * Both cursors are reset, so one scanner can parse its array again.
	 */
	XMLDocument parseDocument()
		throws XMLException
	{
		_position = 0;
		_lastPosition = 0;

		skipHeader();

		String header = readSource();

		XMLNode[] children = parseNodes();

		// Top-level parseNodes also stops at a stray "</", leaving unread characters behind.
		if (_position < _length)
			expectedException("new node or end of file");

		// Holds whatever was skipped after the last captured piece, such as final whitespace.
		String trailing = readSource();

		return new XMLDocument(header, children, trailing);
	}

	/**
	 * Ends when parseNode returns null, meaning either end of input or a consumed "</" that the
	 * calling parseElement then checks.
	 */
	private XMLNode[] parseNodes()
		throws XMLException
	{
		XMLNode elem = parseNode();
		if (elem == null)
			return XMLNode.NO_ELEMENTS;

		Collection list = new ArrayList();
		do {
			list.add(elem);
			elem = parseNode();
		}
		while (elem != null);

		return (XMLNode[])list.toArray(new XMLNode[list.size()]);
	}

	private XMLNode parseNode()
		throws XMLException
	{
		// Whitespace skipped here is not captured yet; the next readSource folds it into that
		// node's leading text.
		skipWhitespace();

		if (_position == _length)
			return null;

		if (!skipOver('<'))
			return parseCharData();

		if (skipOver('!')) {

			// Note: CDATA is kept as its own node rather than joined with surrounding CharData
			if (skipOver("[CDATA["))
				return parseCData();

			return parseComment();
		}

		// The "</" is already consumed, so parseElement resumes at the closing tag name.
		if (skipOver('/'))
			return null;

		return parseElement();
	}

	private XMLCharData parseCharData()
		throws XMLException
	{
		// Starts at _lastPosition, not _position, so leading whitespace skipped in parseNode stays
		// inside the decoded text.
		int sourcePosition = _lastPosition;

		skipOverCharData();

		String encodedData = readSource();
		String decodedData = XMLUtilities.decodeData(encodedData);

		return new XMLCharData(decodedData, sourcePosition);
	}

	private XMLCharData parseCData()
		throws XMLException
	{
		// Drops "<![CDATA[" and any whitespace before it, so the data starts right after the
		// opener.
		_lastPosition = _position;
		int sourcePosition = _position;

		skipOverCData();

		String data = readSource();

		skipOver("]]>");

		// Keeps "]]>" out of the next node's leading text.
		_lastPosition = _position;

		return new XMLCharData(data, sourcePosition);
	}

	private XMLComment parseComment()
		throws XMLException
	{
		if (!skipOver('-') ||
			!skipOver('-'))
		{
			expectedException("open comment chars '<!--'");
		}

		// Holds any whitespace before the comment plus "<!--".
		String leading = readSource();
		int sourcePosition = _lastPosition;

		if (!skipPast("-->"))
			expectedException("close comment chars '-->'");

		String src = readSource();
		String body = src.substring(0, src.length() - 3);

		skipWhitespaceToEndOfLine();

		// Example: for "<!-- hi -->\r\n" the body is " hi " and trailing is "-->\r\n".
		String trailing =
			src.substring(src.length() - 3) + readSource();

		return new XMLComment(leading, body, trailing, sourcePosition);
	}

	private XMLElement parseElement()
		throws XMLException
	{
		skipWhitespace();
		String leading = readSource();
		// The leading text just read includes the '<' consumed by parseNode.
		int sourcePosition = _lastPosition;

		if (!skipNameToken())
			expectedException("element identifier");

		String tagName = readSource();

		XMLAttribute[] attribs = parseAttributes();

		// A '/' before '>' marks a self-closing tag with no children and no close tag.
		boolean mayHaveChildren = !skipOver('/');
		if (!skipOver('>'))
			expectedException("'>'");

		// When text follows, its whitespace is left for parseCharData; otherwise whitespace
		// through one line break goes into closing.
		if (!isCharDataNext())
			skipWhitespaceToEndOfLine();

		String closing = readSource();

		XMLNode[] children = mayHaveChildren
			? parseNodes()
			: XMLNode.NO_ELEMENTS;

		if (mayHaveChildren) {
			skipWhitespace();
			// Example: "<a></a >" passes, since whitespace before '>' is skipped.
			if (!skipOver(tagName))
				expectedException("'" + tagName + "' in </" + tagName + ">");

			skipWhitespace();
			if (!skipOver('>'))
				expectedException("'>' in </" + tagName + ">");

			skipWhitespaceToEndOfLine();
		}

		String trailing = readSource();

		return new XMLElement(leading, tagName, attribs, closing, children, trailing, sourcePosition);
	}

	private XMLAttribute[] parseAttributes()
		throws XMLException
	{
		XMLAttribute attrib = parseAttribute();
		if (attrib == null)
			return XMLAttribute.NO_ATTRIBUTES;

		Collection list = new ArrayList();
		do {
			list.add(attrib);
			attrib = parseAttribute();
		}
		while (attrib != null);

		return (XMLAttribute[])list.toArray(new XMLAttribute[list.size()]);
	}

	private XMLAttribute parseAttribute()
		throws XMLException
	{
		skipWhitespace();

		// Returns null at '/', '>' or end, which ends the attribute list.
		if (!isNameTokenChar())
			return null;

		String leading = readSource();
		int keySourcePosition = _lastPosition;

		skipNameToken();

		String key = readSource();

		skipWhitespace();
		if (!skipOver('='))
			expectedException("'='");

		skipWhitespace();

		// Example: for " x = 'v'" leading is " ", key "x", assignment " = " and the value text
		// "'v'".
		String assignment = readSource();
		int valueSourcePosition = _lastPosition;

		if (!skipOver('"'))
		{
			if (!skipOver('\''))
				expectedException("open quote");
			if (!skipPast('\''))
				expectedException("close quote");
		}
		else if (!skipPast('"'))
			expectedException("close quote");

		String valueWithQuotes = readSource();
		// Removes just the first and last characters, the matching quotes.
		String encodedValue = valueWithQuotes.substring(1, valueWithQuotes.length() - 1);
		String decodedValue = XMLUtilities.decodeData(encodedValue);

		return new XMLAttribute(leading, key, assignment, decodedValue, keySourcePosition, valueSourcePosition);
	}

	/**
	 * Any character not listed, quotes included, counts as part of a name; end of input returns
	 * false.
	 */
	private boolean isNameTokenChar() {
		if (_position >= _length)
			return false;

		char ch = _source[_position];

		switch (ch) {
			case ' ' :
			case '\t' :
			case '\r' :
			case '\n' :
			case '!' :
			case '<' :
			case '>' :
			case '/' :
			case '\\' :
			case '=' :
			case '?' :
				return false;

			default :
				return true;
		}
	}

	private boolean skipNameToken() {
		int start = _position;
		while (_position < _length && isNameTokenChar())
			_position++;

		if (start < _position)
			return true;

		return false;
	}

	/**
	 *  skips whitespaces
	 */
	private void skipWhitespace() {
		while (_position < _length) {
			char ch = _source[_position];
			if (!Character.isWhitespace(ch))
				break;

			_position++;
		}
	}

	/**
	 * Consumes at most one line break, treating "\r\n" or "\n\r" as one; example: "  \r\n  <a>"
	 * consumes "  \r\n" and leaves "  <a>".
	 */
	private void skipWhitespaceToEndOfLine() {
		while (_position < _length) {
			char ch = _source[_position];
			if (!Character.isWhitespace(ch))
				break;

			_position++;
			if (ch == '\r') {
				if (_position < _length && _source[_position] == '\n')
					_position++;
				break;
			}
			if (ch == '\n') {
				if (_position < _length && _source[_position] == '\r')
					_position++;
				break;
			}
		}
	}

	/**
	 * Look-ahead only: _position is put back, so nothing is consumed.
	 */
	private boolean isCharDataNext() {
		int start = _position;
		skipWhitespace();
		boolean isCharData = _position < _length && _source[_position] != '<';
		_position = start;
		return isCharData;
	}

	/**
	 *  Skips over the leading processing instructions and declarations of
	 *  the document; comments in the header are left to be parsed.
	 */
	private void skipHeader()
		throws XMLException
	{
		// mark only moves past declarations, so resetting to it leaves a comment after the last
		// declaration unread for parseNodes; a comment before a later declaration is swept into
		// the header.
		int mark = _position;
		skipWhitespace();
		while (skipOver("<?") || skipOver("<!")) {
			boolean isComment = skipOver("--");
			// Count 1 stands for the '<' already consumed; example: "<!DOCTYPE x [<!ENTITY e
			// 'v'>]>" goes 1, 2 at the inner '<', 1, then 0 at the last '>'.
			if (!skipOverPairs('<', '>', 1))
				expectedException("end of header");

			skipWhitespaceToEndOfLine();
			if (!isComment)
				mark = _position;

			skipWhitespace();
		}
		_position = mark;
	}

	/**
	 * Keeps skipping until totalOpen is matched by enough numbers of closings;
	 * consumes open and close chars.
	 * In other words, skips over nested brackets
	 * @param openCh char denoting open bracket
	 * @param closeCh char denoting close bracket
	 * @param startCount int Number of bracket pairs that are already open
	 * @return boolean
	 */
	private boolean skipOverPairs(
		char openCh,
		char closeCh,
		int startCount)
	{
		int count = startCount;
		while (count > 0) {
			if (_position >= _length)
				return false;

			char ch = _source[_position++];

			if (ch == openCh)
				count++;

			if (ch == closeCh)
				count--;
		}
		return true;
	}

	/**
	 * Skips over all the characters until a markup is encountered.
	 */
	private void skipOverCharData() {
		while (_position < _length && _source[_position] != '<')
			_position++;
	}

	private void skipOverCData() {
		while (_position < _length && !atEndOfCData())
			_position++;
	}

	private boolean atEndOfCData() {
		// Needs three characters left; example: with _length 10, position 7 still checks 7, 8 and
		// 9.
		return _position < _length-2 &&
		       _source[_position] == ']' &&
		       _source[_position+1] == ']' &&
		       _source[_position+2] == '>';
	}

	/**
	 * Consumes the given character from the document.
	 * @param ch the character to consume.
	 * @return boolean true if the character got skipped.
	 */
	private boolean skipOver(char ch) {
		if (_position < _length && _source[_position] == ch) {
			_position++;
			return true;
		}
		return false;
	}

	/**
	 * Consumes the given string from the document if all of its characters
	 * match; otherwise nothing is consumed.
	 * @param str String to look for
	 * @return boolean true if the string got skipped.
	 */
	private boolean skipOver(String str) {
		// All or nothing: a partial match restores _position.
		int start = _position;
		for (int i = 0; i < str.length(); i++)
			if (!skipOver(str.charAt(i))) {
				_position = start;
				return false;
			}

		return true;
	}

	/**
	 * Leaves _position on the matching char rather than past it.
	 */
	private boolean skipUpTo(char ch) {
		while (_position < _length) {
			if (_source[_position] == ch)
				return true;

			_position++;
		}

		return false;
	}

	/**
	 * Skips up to and including the next occurrence of the given char.
	 * @param ch char to skip past
	 * @return boolean true if the char is found
	 */
	private boolean skipPast(char ch) {
		if (skipUpTo(ch)) {
			_position++;
			return true;
		}

		return false;
	}

	private boolean skipPast(String str) {
		char firstChar = str.charAt(0);
		while (skipPast(firstChar)) {
			int i = 1;
			while (i < str.length() && skipOver(str.charAt(i)))
				i++;
			if (i == str.length())
				return true;

			// resume searching just after the first char of this partial match
			_position -= i;
			_position++;
		}
		return false;
	}

	/**
	 * Every leading, closing and trailing string comes from here, so a skipped readSource merges
	 * two pieces.
	 */
	private String readSource() {
		String str = new String(_source, _lastPosition, _position - _lastPosition);
		_lastPosition = _position;
		return str;
	}

	private void expectedException(String message)
		throws XMLException
	{
		throw new XMLException("Expecting " + message + getExceptionInfo());
	}

	/**
	 * The caret line has one dot per character from line start to _position; example: position 3
	 * in "<a =>" gives "...^".
	 */
	private String getExceptionInfo() {
		String message = "";
		message += NEWLINE +"  position = " + _position;
		message += NEWLINE +"  line = " + getLineNumber();
		try {
			int start = _position-1;
			while (start >= 0) {
				char ch = _source[start];
				if (ch == '\r' || ch == '\n')
					break;
				start--;
			}
			start++;

			int end = _position;
			while (end < _length) {
				char ch = _source[end];
				if (ch == '\r' || ch == '\n')
					break;
				end++;
			}

			message += NEWLINE + new String(_source, start, end-start);

			StringBuffer buf = new StringBuffer();
			for (int i=start; i<_position; i++)
				buf.append('.');
			buf.append('^');

			message += NEWLINE + buf.toString();
		}
		catch (Exception ex) {
			// A failure while building the snippet is logged, and position and line are still
			// reported.
			Logger.log(ex);
		}

		return message;
	}

	protected int getLineNumber() {
		int lineIndex = 1;
		// Capped at the array's last index so the loop cannot overrun when _position reaches the
		// end; a '\n' at _position itself is counted.
		int maxPosition = Math.min(_position, _source.length - 1);
		for (int i = 0; i <= maxPosition; i++)
			if (_source[i] == '\n')
				lineIndex++;
		return lineIndex;
	}

}
