package com.lanrivia.jlib.javadoc;

import com.lanrivia.jlib.util.JLibUtils;

/**
 * Provides access to the information in a Javadoc tag (i.e. the getSource() text
 * starting with an @-sign).
 */
public class JavadocTag extends JLibUtils {

	/** Complete tag source, starting with the @-sign (after optional whitespace). */
	private String _source;

	/** The tag's name portion of the text between @ and first whitespace. */
	private final String _name;

	/** Index to where the tag's text starts (just past the name and whitespace). */
	private int
		_textStart;

	/**
	 * Constructs an instance of this class with the specified <tt>source</tt>
	 * text.
	 */
	JavadocTag(String source) {

		// A null source is rejected before any scanning, because scanSource reads _source
		// directly.
		checkParameter("source", source != null);
		_source = source;

		/*
		 * _source rules:
		 * > after any leading whitespace, starts with an @-sign
		 * > tag name starts after that char
		 */
		int index = scanSource(0, false);
		// An empty or all-whitespace source leaves index at the length, so the bounds test runs
		// first and fails before charAt could throw.
		checkParameter(
			"cannot find @", index < _source.length() && _source.charAt(index) == '@');
		// The name runs from here up to the first whitespace, so a source like "@ x" gives an
		// empty name.
		index++;// skip @

		// tag name stops at first whitespace
		_name = _source.substring(index, scanSource(index, true));

		// get past white space
		_textStart = scanSource(index + _name.length(), false);

	} // JavadocTag(String)


	/**
	 * Constructs an instance of this class with the specified <tt>name</tt>
	 * and <tt>text</tt>.
	 */
	JavadocTag(String name, String text) {

		_name = name;
		_source = new StringBuffer("@").append(name).append(" ").append(text).toString();
		// For example, name "param" and text "x y" give the source "@param x y" and a _textStart
		// of 7, so getText() answers "x y".
		_textStart = name.length() + 2;// to skip @ and space

	} // JavadocTag(String, String)


	/** Answers the tag's name (excluding @-sign and leading and trailing whitespace). */
	public String getName() {
		return _name;
	} // getName()


	/** Answers the tag's complete source text. */
	public String getSource() {
		return _source;
	} // getSource()


	/** Answers the tag's full text, excluding the @ sign and the tag's name. */
	public String getText() {
		// _textStart equals the length when nothing follows the name, and then this answers "".
		return _source.substring(_textStart, _source.length());
	} // getText()


	/** Changes the tag's full text to the specified value. */
	public void setText(String text) {

		checkParameter("text", text != null);
		// The kept prefix holds the @, the name and the separating whitespace. When no whitespace
		// follows the name, a space is added and _textStart moves past it.
		String prefix = _source.substring(0, _textStart);
		if (!Character.isWhitespace(_source.charAt(_textStart - 1))) {
			prefix = prefix + " ";
			_textStart++;
		}
		_source = new StringBuffer(prefix).append(text).toString();

	} // setText(String)


	/** Would answer the list of links contained in the tag's text; not supported. */
	public JavadocLink[] getLinksInText() {
		throw new UnsupportedOperationException();
	} // getLinksInText()


	/**
	 * Would answer the first word of the tag's text; not supported.
	 */
	public String getFirstWord() {
		throw new UnsupportedOperationException();
	} // getFirstWord()


	/**
	 * Would change the first word in the tag's text to the specified value;
	 * not supported.
	 */
	public void setFirstWord(String word) {
		checkParameter("word", word != null);
		throw new UnsupportedOperationException();
	} // setFirstWord(String)


	/**
	 * Would answer the tag's text following the first word; not supported.
	 */
	public String getTextExcludingFirstWord() {
		throw new UnsupportedOperationException();
	} // getTextExcludingFirstWord()


	/**
	 * Would set the tag's text following this tag's first word to the
	 * specified text; not supported.
	 */
	public void setTextExcludingFirstWord(String text) {
		checkParameter("text", text != null);
		throw new UnsupportedOperationException();
	} // setTextExcludingFirstWord(String)


	/**
	 * Searches from the specified <tt>startIndex</tt> for the first character
	 * matching the specified <tt>findWhitespace</tt> flag, returning the index
	 * of that character.
	 */
	private int scanSource(int startIndex, boolean findWhitespace) {

		int i = startIndex;
		// If nothing matches, the scan stops at _source.length(), which callers take as the end of
		// the text.
		while (i < _source.length() && Character.isWhitespace(_source.charAt(i)) != findWhitespace) {
			i++;
		}
		return i;

	} // scanSource(int, boolean)

} // JavadocTag
