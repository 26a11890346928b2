package com.lanrivia.jlib.javadoc;

import com.lanrivia.jlib.util.FormattingProperties;
import com.lanrivia.jlib.util.FormattingUtils;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 *	A Javadoc comment that can be parsed from source, modified and rebuilt as source.
 */
public class JavadocComment
		extends JLibUtils {

////////////////////////////////////////////////////////////////////////////////////////////
////////////////////// Class Declarations //////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////

private static final String	JAVADOC_START = "/**";
private static final String	JAVADOC_END = "*/";
private static final String	JAVADOC_LINE_LEADING = " * ";

private static final String	JAVADOC_LEADING = new StringBuffer(JAVADOC_START).append(NEWLINE).append(JAVADOC_LINE_LEADING).toString();
private static final String	JAVADOC_TRAILING = new StringBuffer(NEWLINE).append(" ").append(JAVADOC_END).append(NEWLINE).toString();

// Tag names
public static final String	AUTHOR = "author";
public static final String	DEPRECATED = "deprecated";
public static final String	EXCEPTION = "exception";
public static final String	LINK = "link";
public static final String	PARAM = "param";
public static final String	RETURN = "return";
public static final String	SEE = "see";
public static final String	SINCE = "since";

////////////////////////////////////////////////////////////////////////////////////////////
////////////////////// Instance Declarations ///////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////

// Set by constructors, used during parsing
private String		_source;				// The source of this Javadoc comment
/**
 * State rule: a null _javadocLeading means the source has not been scanned yet, and a null _source
 * means it must be rebuilt from the parsed parts.
 */
private boolean		_indentFirstLine;

// Computed in scanSource(), used during construction
private int			_indentation;			// The indentation level of the source
private String		_javadocLeading;
private String		_javadocLineLeading;
private String		_javadocTrailing;

// Parsed out of source during parsing, set by constructors, used during construction
private String		_description;			// Description, if any
/**
 * Final and edited in place; setElements clears and refills it rather than replacing it.
 */
private final List	_elements;			// Remaining elements in order

////////////////////////////////////////////////////////////////////////////////////////////
////////////////////// Constructors ////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////

/**
 *	Constructs a new Javadoc comment with the specified description.
 *
 *	@param		description
 *					The description of the Javadoc comment
 */
public JavadocComment(String description) {
	checkParameter("description", description != null);

	// All formatting parts are set here, so scanSource returns at once and getSource builds text
	// from the description.
	_source = null;
	_indentFirstLine = true;

	_indentation = 0;
	_javadocLeading = JAVADOC_LEADING;
	_javadocLineLeading = JAVADOC_LINE_LEADING;
	_javadocTrailing = JAVADOC_TRAILING;

	_description = description;
	_elements = new ArrayList();
}
//****************************************************************************************

/**
 *	Constructs a new Javadoc comment with the specified source to parse.
 *
 *	@param		source
 *					The source to parse
 */
public JavadocComment(String source, boolean indentFirstLine) {
	checkParameter("source", source != null);

	_source = source;
	_indentFirstLine = indentFirstLine;

	_indentation = 0;
	// A null leading marks the source as not yet scanned; the first getter call parses it lazily.
	_javadocLeading = null;
	_javadocLineLeading = null;
	_javadocTrailing = null;

	_description = null;
	_elements = new ArrayList();
}

////////////////////////////////////////////////////////////////////////////////////////////
////////////////////// Public Methods //////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////

/**
 *	Returns the character index of the start of the Javadoc comment in the specified source
 *		or -1 if the Javadoc comment is not found.  "/ * *" without the spaces indicates the
 *		start of a Javadoc comment.  Only whitespace may precede the Javadoc comment.
 */
public static int skipWhitespaceToJavadocStart(String source, int startIndex) {
	int	lastIndex = source.length() - 5;	// Must leave room for "/ * */"
	for (int i = startIndex; i <= lastIndex; i++) {
		char	ch = source.charAt(i);

		if (ch == '/') {
			i++;
			if (source.charAt(i) != '*')
				return -1;

			i++;
			if (source.charAt(i) != '*')
				return -1;

			// There are at least three characters ("/ * *") in a Javadoc comment.
			// We're done if the next character is not "/".
			i++;
			if (source.charAt(i) == '/')
				return -1;

			// i-3 is the index of the starting "/"
			return i - 3;
		}

		if (!Character.isWhitespace(ch))
			// Bail if this is not whitespace
			return -1;
		}

	return -1;
}
//****************************************************************************************

/**
 *	Returns the index of the first character that is not whitespace or a javadoc leading.
 */
public static int skipJavadocWhitespace(String source, int startIndex, boolean multiline) {
	int	lastIndex = source.length() - 1;
	for (int i = startIndex; i <= lastIndex; i++) {
		char	ch = source.charAt(i);

		if (!Character.isWhitespace(ch) && (ch != '*' || (i < lastIndex && source.charAt(i+1) == '/')))
			return i;

		// In single-line mode the scan stops at the line break, so callers can handle the next
		// line's leading themselves.
		if (!multiline && (ch == '\r' || ch == '\n'))
			return i;
	}

	return source.length();
}
//****************************************************************************************

/**
 *	Returns the the position of the first character beyond the end of the last character
 *		before this new line or Javadoc leading.  Whitespace include spaces and tabs for
 *		the purposes of this method.
 */
public static int backupOverJavadocWhitespace(String source, int startIndex) {
	for (int i = startIndex - 1; i >= 0; i--) {
		char	ch = source.charAt(i);

		// Example: in "text\n * " backing up from the end returns 4, just after "text". Returns 0
		// if only whitespace and '*' precede startIndex.
		if (!Character.isWhitespace(ch) && ch != '*')
			return i + 1;
	}

	return 0;
}
//****************************************************************************************

/**
 *	Returns the index of the character following the closing Javadoc.  Returns -1 if the
 *		ending Javadoc is not found.
 */
public static int indexOfJavadocEnd(String source, int startIndex) {
	// Stopping at length - 2 keeps charAt(i + 1) in bounds.
	int	lastIndex = source.length() - 2;	// At least two, not a legal Javadoc otherwise
	for (int i = startIndex; i <= lastIndex; i++) {
		if (source.charAt(i) == '*' && source.charAt(i+1) == '/')
			return i + 2;
	}

	return -1;
}
//****************************************************************************************

/**
 *	Returns the index of the start of the element following the trailing blank lines of
 *		the Javadoc comment.
 */
public static int skipTrailingWhitespaceAndBlankLines(String source, int startIndex) {
	int	lineStart = startIndex;
	int	lastIndex = source.length();
	for (int i = startIndex; i < lastIndex; i++) {
		char	ch = source.charAt(i);

		// If a line break was crossed, this returns the start of that line so its indentation
		// stays with the following element; otherwise it returns the character itself.
		if (!Character.isWhitespace(ch))
			return lineStart > startIndex ? lineStart : i;

		if (ch == '\r' || ch == '\n')
			lineStart = i + 1;
	}

	return lastIndex;
}
//****************************************************************************************

/**
 *	Returns the indentation, or in other words the minimum indentation level of any line.
 *
 *	@return		the indentation, or in other words the minimum indentation level of any line
 */
public int getIndentation() {
	scanSource();

	return _indentation;
}
//****************************************************************************************

/**
 *	Sets the indentation level to indent before each line.  The default is 0.
 *
 *	@param		indentation
 *					The indentation level to indent before each line
 */
public void setIndentation(int indentation) {
	checkParameter("indentation", indentation >= 0);

	// clearSource must run before the assignment, because its scan sets _indentation and would
	// overwrite the new value.
	clearSource();
	_indentation = indentation;
}
//****************************************************************************************

/**
 *	Returns the description of the Javadoc.
 *
 *	@return		the description of the Javadoc
 */
public String getDescription() {
	scanSource();

	return _description;
}
//****************************************************************************************

/**
 *	Sets the description of the Javadoc.
 *
 *	@param		description
 *					The new description of the Javadoc
 */
public void setDescription(String description) {
	checkParameter("description", description != null);

	clearSource();
	_description = description;
}
//****************************************************************************************

/**
 *	Returns all the links in the Javadoc description, in the order they present.
 */
public JavadocLink[] getLinksInDescription() {
	throw new UnsupportedOperationException();
}
//****************************************************************************************

/**
 *	Returns the source of this Javadoc.
 *
 *	@return		the source of this Javadoc
 */
public String getSource() {
	buildSource();

	return _source;
}
//****************************************************************************************

/**
 *	Returns each of the Javadoc tags in this comment, in the order they present.
 *
 */
public JavadocTag[] getElements() {
	scanSource();

	// A new array holding the same JavadocTag objects; changing the array does not change this
	// comment.
	return (JavadocTag[])_elements.toArray(new JavadocTag[_elements.size()]);
}
//****************************************************************************************

/**
 *	Returns all the Javadoc tags with the specified name, in the order they present.
 *
 *	@param		tag
 *					The name of the Javadoc tag to retrieve
 */
public JavadocTag[] getElements(String tag) {
	checkParameter("tag", tag != null && tag.length() > 0);

	scanSource();

	List			result = new ArrayList();
	Iterator		iter = _elements.iterator();
	while (iter.hasNext()) {
		JavadocTag	element = (JavadocTag)iter.next();
		if (element.getName().equals(tag))
			result.add(element);
	}

	return (JavadocTag[])result.toArray(new JavadocTag[result.size()]);
}
//****************************************************************************************

/**
 *	Sets the Javadoc tags in this comment.
 *
 *	@param		elements
 *					The Javadoc tags to be set in this comment
 */
public void setElements(JavadocTag[] elements) {
	checkParameterArrayNoNulls("elements", elements);

	clearSource();
	_elements.clear();
	_elements.addAll(Arrays.asList(elements));
}
//****************************************************************************************

/**
 *	Adds a new Javadoc tag to the end of the sequence of tags with the same name.
 *
 *	@param		tag
 *					The Javadoc element tag
 *	@param		text
 *					The Javadoc element text
 */
public void addElement(String tag, String text) {
	checkParameter("tag", tag != null && tag.length() > 0);
	checkParameter("text", text != null);

	clearSource();
	// Searches backward for the last tag with the same name and inserts just after it, or appends
	// at the end if there is none. Example: for [param a, param b, return], adding param gives
	// index 2.
	int				index = _elements.size();
	ListIterator	iter = _elements.listIterator(index);
	while (iter.hasPrevious()) {
		JavadocTag	element = (JavadocTag)iter.previous();
		if (element.getName().equals(tag)) {
			// After previous(), nextIndex() is the index of the matching element, so adding 1
			// points just past it.
			index = iter.nextIndex() + 1;
			break;
		}
	}

	insertElement(index, new JavadocTag(tag, text));
}
//****************************************************************************************

/**
 *	Inserts a new Javadoc element at the specified index within the sequence of elements
 *		with the same name.
 *
 *	@param		tag
 *					The Javadoc element tag
 *	@param		text
 *					The Javadoc element text
 *	@param		relativeIndex
 *					The index within the sequence of the given tag name
 */
public void addElement(String tag, String text, int relativeIndex) {
	checkParameter("tag", tag != null && tag.length() > 0);
	checkParameter("text", text != null);
	checkParameter("relativeIndex", relativeIndex >= 0);

	clearSource();
	// The new tag goes before the relativeIndex-th tag of that name. A relativeIndex equal to the
	// count goes after the last one, and a larger value throws. Example: for [param a, return],
	// relativeIndex 1 inserts at 1, before return.
	int				count = 0;
	int				index = _elements.size();
	ListIterator	iter = _elements.listIterator();
	while (iter.hasNext()) {
		JavadocTag	element = (JavadocTag)iter.next();
		if (!element.getName().equals(tag))
			continue;

		if (count == relativeIndex) {
			index = iter.previousIndex();
			break;
		}

		count++;
		index = iter.nextIndex();
	}
	if (count != relativeIndex)
		throwElementNotFound(tag, relativeIndex);

	insertElement(index, new JavadocTag(tag, text));
}
//****************************************************************************************

private void insertElement(int index, JavadocTag element) {
	// For the first tag after a non-empty description, when the option is on, a trailing line
	// break on the description makes buildSource write a line containing only the line leading
	// before the tag. Callers run clearSource first, so _description is not null here.
	if (_elements.size() == 0 && _description.length() > 0 && FormattingProperties.getInstance().getJavadocBlankLineAfterDescription()) {
		// Make sure the description ends with a newline
		char	ch = _description.charAt(_description.length() - 1);
		if (ch != '\r' && ch != '\n')
			_description = new StringBuffer(_description).append(NEWLINE).toString();
	}

	_elements.add(index, element);
}
//****************************************************************************************

/**
 *	Removes the specified index of the Javadoc element with the specified tag name.
 *
 *	@param		tag
 *					The Javadoc element tag
 *	@param		relativeIndex
 *					The relative index within the sequence of elements with the specifed tag name
 */
public void removeElement(String tag, int relativeIndex) {
	checkParameter("tag", tag != null);
	checkParameter("relativeIndex", relativeIndex >= 0);

	clearSource();
	// Counts down to the wanted occurrence of the name, and Iterator.remove deletes it in place.
	int			count = relativeIndex;
	Iterator	iter = _elements.iterator();
	while (iter.hasNext()) {
		JavadocTag	element = (JavadocTag)iter.next();

		if (element.getName().equals(tag)) {
			if (count == 0) {
				iter.remove();
				return;
			}
			count--;
		}
	}

	throwElementNotFound(tag, relativeIndex);
}
//****************************************************************************************

private void throwElementNotFound(String tag, int relativeIndex) {
	throw new IllegalArgumentException(new StringBuffer("Element not found: ").append(tag).append(", ").append(relativeIndex).toString());
}

////////////////////////////////////////////////////////////////////////////////////////////
////////////////////// Private Methods /////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////

private void scanSource() {
	// Scanning happens at most once. A comment built from a description is already considered
	// scanned.
	if (_javadocLeading != null)
		return;

	if (_source == null)
		throw new IllegalStateException();

	// Compute the indentation level
	_indentation = FormattingUtils.getMinimumIndentation(_source, _indentFirstLine);

	int	start = skipWhitespaceToJavadocStart(_source, 0);
	if (start >= 0) {
		int	end;

		start = skipJavadocWhitespace(_source, start + 3, true);	// 3 to skip past "/**"
		end = indexOfJavadocEnd(_source, start) - 2;	// -2 back up over "*/"
		if (end >= 0) {
			if (end > start)
				// Trim any whitespace or comment up to the last linefeed
				end = backupOverJavadocWhitespace(_source, end);

			// The opening and closing text is kept as written, apart from its indentation, so a
			// rebuild reproduces the original style.
			_javadocLeading = FormattingUtils.trimIndentation(_source.substring(0, start), _indentation, _indentFirstLine);
			_javadocTrailing = FormattingUtils.trimIndentation(_source.substring(end), _indentation, false);

			String	body = _source.substring(start, end);

			// The description comes first, then one element for each section that begins with '@'
			// until the body is used up.
			start = scanSourceForDescription(body);
			while (start < body.length())
				start = scanSourceForElement(body, start);
		}
	}

	if (_javadocLeading == null)
		_javadocLeading = JAVADOC_LEADING;

	if (_javadocLineLeading == null)
		_javadocLineLeading = JAVADOC_LINE_LEADING;

	if (_javadocTrailing == null)
		_javadocTrailing = JAVADOC_TRAILING;

	// Defaults fill only what the scan did not set; an unparsable source gives an empty
	// description and no elements.
	if (_description == null)
		_description = "";
}
//****************************************************************************************

private int scanSourceForDescription(String body) {
	StringBuffer	buf = new StringBuffer(80);

	int				index = 0;
	while (true) {
		int	nextIndex = skipJavadocWhitespace(body, index, false);
		if (nextIndex >= body.length()) {
			index = nextIndex;
			break;
		}

		// The first line whose content starts with '@' ends the description.
		if (body.charAt(nextIndex) == '@')
			break;

		// Copying starts at index, not nextIndex, so spaces after the line leading stay part of
		// the text.
		index = FormattingUtils.appendUpToNextLine(body, index, buf);
		if (index < body.length()) {
			// Must be pointing at a linefeed/carriage return
			index = FormattingUtils.skipIndentation(body, index, _indentation, buf);
			index = scanSourceForLineLeading(body, index);
		}
	}

	// The final line break is dropped from the stored text; buildSource adds its own separators.
	removeTrailingNewline(buf);
	_description = buf.toString();

	return index;
}
//****************************************************************************************

private int scanSourceForElement(String body, int startIndex) {
	StringBuffer	buf = new StringBuffer(80);

	int				index = startIndex;
	while (true) {
		index = FormattingUtils.appendUpToNextLine(body, index, buf);
		if (index < body.length()) {
			// Must be pointing at a linefeed or carriage return
			index = FormattingUtils.skipIndentation(body, index, _indentation, buf);
			index = scanSourceForLineLeading(body, index);
		}

		// The element ends when the next line's content starts with '@' or the body ends; any
		// other line continues the same element.
		int	nextIndex = skipJavadocWhitespace(body, index, false);
		if (nextIndex >= body.length()) {
			index = nextIndex;
			break;
		}

		if (body.charAt(nextIndex) == '@')
			break;
	}

	removeTrailingNewline(buf);
	_elements.add(new JavadocTag(buf.toString()));

	return index;
}
//****************************************************************************************

private void removeTrailingNewline(StringBuffer buf) {
	// Removes one line break only. For example "a\r\n" becomes "a", and "a\n\n" becomes "a\n".
	int	index = buf.length() - 1;
	if (index >= 0) {
		char	ch = buf.charAt(index);
		if (ch == '\r') {
			buf.deleteCharAt(index--);
			if (index >= 0 && buf.charAt(index) == '\n')
				buf.deleteCharAt(index);
		}
		else if (ch == '\n') {
			buf.deleteCharAt(index--);
			if (index >= 0 && buf.charAt(index) == '\r')
				buf.deleteCharAt(index);
		}
	}
}
//****************************************************************************************

private int scanSourceForLineLeading(String body, int startIndex) {
	int	index = startIndex;

	// The first line leading seen becomes the pattern: an optional space, an optional '*' and an
	// optional space, such as " * ".
	if (_javadocLineLeading == null) {
		if (index < body.length() && body.charAt(index) == ' ')
			// Skip leading space, if any
			index++;
		if (index < body.length() && body.charAt(index) == '*')
			index++;
		if (index < body.length() && body.charAt(index) == ' ')
			// Skip trailing space, if any
			index++;
		_javadocLineLeading = body.substring(startIndex, index);
	}
	else {
		// Later lines skip only the characters that match the pattern in order. With " * " as the
		// pattern, " *text" loses only " *".
		int	i = 0;
		while (index < body.length() && i < _javadocLineLeading.length() && body.charAt(index) == _javadocLineLeading.charAt(i)) {
			index++;
			i++;
		}
	}

	return index;
}
//****************************************************************************************

private void clearSource() {
	// The scan must run before _source is dropped, because it cannot be scanned afterwards and the
	// parsed parts would be lost.
	scanSource();
	_source = null;
}
//****************************************************************************************

private void buildSource() {
	// A non-null _source is either the untouched parsed text or an earlier build; every setter
	// clears it first.
	if (_source != null)
		return;

	if (_javadocLeading == null)
		throw new IllegalStateException();

	if (_description.length() == 0 && _elements.size() == 0) {
		_source = "";
		return;
	}

	StringBuffer		buf = new StringBuffer(250);

	String				indentString = FormattingUtils.getIndentationString(_indentation);
	String				lineIndentString = new StringBuffer(indentString).append(_javadocLineLeading).toString();

	// The iterator is shared with the description step. With no description, the first tag takes
	// the description's place, so no empty line comes before it.
	Iterator			iter = _elements.iterator();

	// Leading
	if (_indentFirstLine)
		// Indent the first line only if requested
		buf.append(indentString);
	FormattingUtils.appendLines(_javadocLeading, indentString, buf);

	// Description
	if (_description.length() > 0)
		FormattingUtils.appendLines(_description, lineIndentString, buf);
	else if (iter.hasNext())
		FormattingUtils.appendLines(((JavadocTag)iter.next()).getSource(), lineIndentString, buf);

	// Elements
	while (iter.hasNext()) {
		// If the previous text ended with a line break, the empty line gets the line leading
		// before the next break. This produces the separator line that insertElement asks for.
		char	ch = buf.charAt(buf.length()-1);
		if (ch == '\r' || ch == '\n')
			buf.append(lineIndentString);
		buf.append(NEWLINE);

		// Each following tag starts on its own line with indentation and the line leading.
		buf.append(lineIndentString);
		FormattingUtils.appendLines(((JavadocTag)iter.next()).getSource(), lineIndentString, buf);
	}

	// Trailing
	FormattingUtils.appendLines(_javadocTrailing, indentString, buf);

	_source = buf.toString();
}
//****************************************************************************************
}
