package com.lanrivia.jlib.xml;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.FormattingProperties;
import com.lanrivia.jlib.util.FormattingUtils;

import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Date;

/**
 * <code>XMLElement</code> represents an element within XML document that
 * contains either other child XML elements or character data.
 */
public class XMLElement extends XMLParentNode implements XMLConstants {

	// --------------------------------------------------------------------------
	// XMLElement creation state:
	// <|tagName attrName="attrValue">
	// 	contents
	// </|tagName>
	// trailing
	// ----------
	//
	// <|tagName attrName="attrValue"/>
	// |trailing
	// ----------

	private static final String DEFAULT_LEADING = "<"; //$NON-NLS-1$
	/**
	 * A new element is written self-closing and ends its own line; addChild rewrites it into a
	 * start and end tag pair once it gets its first child.
	 */
	private static final String DEFAULT_CLOSING = new StringBuffer("/>").append(NEWLINE).toString(); //$NON-NLS-1$
	private static final String DEFAULT_TRAILING = ""; //$NON-NLS-1$

	/**
	 * The leading whitespace, doc type, XML comment, and '&lt;' prior to the tag name.
	 */
	private String _leading;

	/**
	 * The tagName of the element
	 */
	private final String _tagName;

	/**
	 * The attributes defined for this element
	 */
	private XMLAttribute[] _attributes;

	/**
	 * The data between the tag and contents, including any attributes and '/' or '&gt;'.
	 */
	private String _closing;

	/**
	 * The data between the end of the element's contents and the start of the next element,
	 * CDATA, comment, or inter-element white spaces such as newlines.
	 */
	private String _trailing;

	/**
	 * Construct a new instance representing an XML element.
	 * @param tagName the name of the tag (not <code>null</code>, :.length() > 0)
	 */
	public XMLElement(String tagName) {
		// Produces "<" + tagName + "/>" plus NEWLINE, with no attributes, no children and empty
		// trailing text.
		this(DEFAULT_LEADING, tagName, XMLAttribute.NO_ATTRIBUTES, DEFAULT_CLOSING, NO_ELEMENTS, DEFAULT_TRAILING);
	}

	/**
	 * Construct a new instance representing an XML element.
	 * @param leading the leading whitespace, doc type, XML comment, and '&lt;' prior to the tag name
	 *                (not <code>null</code> and must contain an '&lt;').
	 * @param tagName the name of the tag (not <code>null</code>, :.length() > 0)
	 * @param attributes the attributes defined for this element (not <code>null</code> nor does it contain nulls)
	 * @param closing the data between the tag and its contents, including any attributes and '/' or '&gt;'
	 *                (not <code>null</code> and must contain a '&gt;' character).
	 * @param children the nested XML elements or character data contained within this element (not <code>null</code>)
	 * @param trailing the whitespace and inter-element comments (not <code>null</code>).
	 */
	XMLElement(String leading, String tagName, XMLAttribute[] attributes, String closing, XMLNode[] children, String trailing) {
		// Children are validated and take this element as their parent before the remaining
		// arguments are checked.
		super(children);
		// setIndentation cuts the leading text at its first '<' and addChild searches the closing
		// text for '>', so both characters are required here.
		checkParameter("leading", leading != null && leading.indexOf('<') != -1); //$NON-NLS-1$
		checkParameter("tagName", tagName != null && tagName.length() > 0); //$NON-NLS-1$
		checkParameterArrayNoNulls("attributes", attributes); //$NON-NLS-1$
		checkParameter("closing", closing != null && closing.indexOf('>') != -1); //$NON-NLS-1$
		checkParameter("trailing", trailing != null); //$NON-NLS-1$

		_leading = leading;
		_tagName = tagName;
		_attributes = attributes;
		_closing = closing;
		_trailing = trailing;
	}

	/**
	 * @see #XMLElement(String, String, XMLAttribute[], String, XMLNode[], String)
	 */
	XMLElement(String leading, String tagName, XMLAttribute[] attributes, String closing, XMLNode[] children, String trailing, int sourcePosition) {
		this(leading, tagName, attributes, closing, children, trailing);
		// Runs after the delegated constructor, so elements built without a position keep -1.
		_sourcePosition = sourcePosition;
	}

	/**
	 * Answer the name of the tag.
	 */
	public String getTagName() {

		return _tagName;
	}

	/**
	 * @see XMLNode#isEquivlent(XMLNode)
	 */
	public boolean isEquivlent(XMLNode node) {

		// Equivalence ignores the leading, closing and trailing text and the order of attributes.
		// Tag name, attribute count, attribute values and children must match.
		if (!(node instanceof XMLElement))
			return false;
		XMLElement elem = (XMLElement) node;
		if (!_tagName.equals(elem.getTagName()))
			return false;
		String[] names = elem.getAttributeNames();
		if (_attributes.length != names.length)
			return false;
		for (int i = 0; i < names.length; i++) {
			String eachName = names[i];
			// The other element's value is never null here, since the name comes from its own
			// attributes. A name missing on this side gives null and fails the comparison. With
			// duplicate names, only the first value of each name is compared.
			if (!elem.getValue(eachName).equals(getValue(eachName)))
				return false;
		}
		return super.isEquivlent(node);
	}

	/**
	 * Answer the indentation of this element.
	 */
	int getIndentation() {

		// The indentation is measured over the whole leading text, which ends just before the tag
		// name.
		return FormattingUtils.getIndentationAt(_leading, _leading.length());
	}

	/**
	 * Answer the suggested indentation for a child element.
	 * This provides a default implementation. Subclasses may override.
	 */
	int getSuggestedChildIndentation() {

		// An element at indentation 4 with 4 spaces per tab suggests 8 for its children.
		return getIndentation() + FormattingProperties.getInstance().getSpacesPerTab();
	}

	/**
	 * @see XMLNode#setIndentation(int)
	 */
	void setIndentation(int indent) {

		// Whatever precedes the first '<' in the leading text is replaced by the indent string, so
		// leading "\n  <" becomes "    <" for indent 4.
		String indentString = FormattingUtils.getIndentationString(indent);

		// Adjust the indentation for this node
		_leading = new StringBuffer(indentString).append(_leading.substring(_leading.indexOf('<'))).toString();

		// Adjust the indentation following the end '>'
		if (!isFirstChildCharData())
			_closing = appendNewlineIfNecessary(_closing);
		// When the last child is character data, the end tag follows the text directly and is left
		// alone so the text does not change. Otherwise the whitespace before the end tag's '<' is
		// replaced.
		if (!isLastChildCharData()) {
			int i = _trailing.indexOf('<');
			if (i != -1)
				_trailing = new StringBuffer(indentString).append(_trailing.substring(i)).toString();
		}
		// Only trailing text holding a '<' is forced to end with a newline; trailing text without
		// markup stays as it is.
		if (_trailing.indexOf('<') != -1)
			_trailing = appendNewlineIfNecessary(_trailing);

		// Adjust the indentation for the child nodes
		super.setIndentation(indent);
	}

	/**
	 * Ensure that the specified string ends with a newline
	 */
	public static String appendNewlineIfNecessary(String string) {

		// Null passes through and an empty string becomes just NEWLINE. A string ending in either
		// '\n' or '\r' is returned unchanged.
		if (string == null)
			return null;
		if (string.length() > 0) {
			char lastCh = string.charAt(string.length() - 1);
			if ((lastCh == '\n') || (lastCh == '\r'))
				return string;
		}
		return new StringBuffer(string).append(NEWLINE).toString();
	}

	/**
	 * Answer all the attributes defined for this element.
	 */
	public XMLAttribute[] getAttributes() {

		// The field itself is returned, not a copy, so writing into the array changes this
		// element.
		return _attributes;
	}

	/**
	 * Answer the number of attributes.
	 */
	public int getAttributeCount() {

		return _attributes.length;
	}

	/**
	 * Answer all of the attribute names for this element.
	 */
	public String[] getAttributeNames() {

		String[] names = new String[_attributes.length];
		for (int i = 0; i < _attributes.length; i++)
			names[i] = _attributes[i].getKey();
		return names;
	}

	/**
	 * Answer the value of the specified attribute if defined or <code>null</code>
	 * if the specified attribute is not defined.
	 */
	public String getValue(String name) {

		// Matching is case sensitive and stops at the first attribute with the name, so duplicates
		// after the first are never read.
		checkParameter("name", name != null && name.length() > 0); //$NON-NLS-1$
		for (int i = 0; i < _attributes.length; i++) {
			XMLAttribute each = _attributes[i];
			if (each.getKey().equals(name))
				return each.getValue();
		}

		return null;
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public String getValue(String name, String defaultValue) {

		String value = getValue(name);
		return value != null ? value : defaultValue;
	}

	/**
	 * Get the value of the specified attribute if it is non-empty.
	 * @return the value or the defaultValue if the attribute was not defined or if it was empty
	 */
	public String getNonEmptyValue(String name, String defaultValue) {

		String value = getValue(name);
		// An attribute present with an empty value also falls back to the default.
		return value != null && value.length() > 0 ? value : defaultValue;
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public int getIntValue(String name, int defaultValue) throws XMLException {

		String value = getValue(name);
		// A missing or empty attribute yields the default rather than an error; only present,
		// malformed text throws.
		if (value == null || value.length() == 0)
			return defaultValue;
		try {
			// Values outside the int range, such as "3000000000", or with surrounding spaces, fail
			// here and are reported as XMLException.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// The cause is not attached; the message carries the attribute name and the raw value.
			throw new XMLException("invalid " + name + " value: " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public int getIntValueEnsured(String name, int defaultValue) {

		try {
			// Malformed values are logged and replaced by the default, so this never throws for
			// bad attribute text.
			return getIntValue(name, defaultValue);
		} catch (XMLException ex) {
			// log the problem rather than propagating it
			Logger.log(ex.getMessage(), ex);
			return defaultValue;
		}
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public long getLongValue(String name, long defaultValue) throws XMLException {

		String value = getValue(name);
		if (value == null || value.length() == 0)
			return defaultValue;
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new XMLException("invalid " + name + " value: " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public long getLongValueEnsured(String name, long defaultValue) {

		try {
			return getLongValue(name, defaultValue);
		} catch (XMLException exception) {
			// log the problem rather than propagating it
			Logger.log(exception.getMessage(), exception);
			return defaultValue;
		}
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public boolean getBooleanValue(String name, boolean defaultValue) throws XMLException {

		String value = getValue(name);
		if (value == null || value.length() == 0)
			return defaultValue;
		// Only the exact lowercase words are accepted. "TRUE", "yes" or "1" throw instead of
		// reading as false.
		if (value.equals("true")) //$NON-NLS-1$
			return true;
		if (value.equals("false")) //$NON-NLS-1$
			return false;
		throw new XMLException("invalid " + name + " value: " + value); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public boolean getBooleanValueEnsured(String name, boolean defaultValue) {

		try {
			return getBooleanValue(name, defaultValue);
		} catch (XMLException ex) {
			// log the problem rather than propagating it
			Logger.log(ex.getMessage(), ex);
			return defaultValue;
		}
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public double getDoubleValue(String name, double defaultValue) throws XMLException {

		String value = getValue(name);
		if (value == null || value.length() == 0)
			return defaultValue;
		try {
			// Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity".
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new XMLException("invalid " + name + " value: " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public double getDoubleValueEnsured(String name, double defaultValue) {

		try {
			return getDoubleValue(name, defaultValue);
		} catch (XMLException exception) {
			// log the problem rather than propagating it
			Logger.log(exception.getMessage(), exception);
			return defaultValue;
		}
	}

	/**
	 * Get the value of the specified attribute.
	 * @return the value or the defaultValue if the attribute was not defined
	 */
	public Date getDateValue(String name, Date defaultValue) throws XMLException {

		String value = getValue(name);
		if (value == null || value.length() == 0)
			return defaultValue;
		try {
			// DATE_FORMAT is the same format setValue(String, Date) writes with, so stored dates
			// read back. There is no logging variant, so callers must handle the exception.
			return DATE_FORMAT.parse(value);
		} catch (ParseException e) {
			throw new XMLException("invalid " + name + " value: " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Set the value for the specified attribute.
	 */
	public void setValue(String name, String value) {

		// A null value removes the attribute. A non-null value either updates the first attribute
		// with that name in place, keeping its position, or appends a new attribute at the end.
		checkParameter("attribute name", name != null && name.length() > 0); //$NON-NLS-1$
		if (value != null) {
			XMLAttribute attribute = null;
			for (int i = 0; i < _attributes.length; i++) {
				if (_attributes[i].getKey().equals(name)) {
					attribute = _attributes[i];
					break;
				}
			}
			if (attribute != null) {
				attribute.setValue(value);
			} else {
				attribute = new XMLAttribute(name, value);
				_attributes = (XMLAttribute[]) createArrayAppending(_attributes, attribute);
			}
		} else {
			for (int i = 0; i < _attributes.length; i++) {
				if (_attributes[i].getKey().equals(name)) {
					// Only the first attribute with the name is removed.
					_attributes = (XMLAttribute[]) createArrayRemoving(_attributes, i);
					break;
				}
			}
		}
	}

	/**
	 * Set the value for the specified attribute but only if different from the default value.
	 */
	public void setValue(String name, String value, String defaultValue) {

		// A value equal to the default removes the attribute, so defaults are not written out. For
		// example, setValue(name, 4, 4) drops the attribute.
		setValue(name, value == null || value.equals(defaultValue) ? null : value);
	}

	/**
	 * Set the value for the specified attribute.
	 */
	public void setValue(String name, int value) {

		setValue(name, Integer.toString(value));
	}

	/**
	 * Set the value for the specified attribute but only if different from the default value.
	 */
	public void setValue(String name, int value, int defaultValue) {

		setValue(name, value == defaultValue ? null : Integer.toString(value));
	}

	/**
	 * Set the value for the specified attribute.
	 */
	public void setValue(String name, long value) {

		setValue(name, Long.toString(value));
	}

	/**
	 * Set the value for the specified attribute but only if different from the default value.
	 */
	public void setValue(String name, long value, long defaultValue) {

		setValue(name, value == defaultValue ? null : Long.toString(value));
	}

	/**
	 * Set the value for the specified attribute.
	 */
	public void setValue(String name, boolean value) {

		// Writes exactly the two words getBooleanValue accepts.
		setValue(name, value ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Set the value for the specified attribute but only if different from the default value.
	 */
	public void setValue(String name, boolean value, boolean defaultValue) {

		setValue(name, value == defaultValue ? null : (value ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Set the value for the specified attribute.
	 */
	public void setValue(String name, Date value) {

		// A null date removes the attribute.
		setValue(name, value != null ? DATE_FORMAT.format(value) : null);
	}

	/**
	 * @see XMLNode#appendSource(StringBuffer)
	 */
	public void appendSource(StringBuffer buf) {

		// Emits the parts in source order: leading, tag name, attributes, closing, children,
		// trailing. No separator is added before the attributes here, unlike toString.
		buf.append(_leading);
		buf.append(_tagName);
		for (int i = 0; i < _attributes.length; i++)
			_attributes[i].appendSource(buf);
		buf.append(_closing);
		XMLNode[] children = getChildren();
		for (int i = 0; i < children.length; i++)
			children[i].appendSource(buf);
		buf.append(_trailing);
	}
	/**
	 * @see XMLNode#accept(XMLVisitor)
	 */
	public void accept(XMLVisitor visitor) {

		// A visitor returning false skips the children, but endVisit is still called.
		boolean visitChildren = visitor.visit(this);
		if (visitChildren)
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {

		// Children are left out; only the element's own tag text and its trailing text appear.
		StringBuffer buffer = new StringBuffer();
		buffer.append(_leading);
		buffer.append(_tagName);
		for (int i = 0; i < _attributes.length; i++) {
			buffer.append(' ');
			buffer.append(_attributes[i]);
		}
		buffer.append(_closing);
		buffer.append(_trailing);

		return buffer.toString();
	}

	/**
	 * @see XMLNode#appendDebugString(PrintWriter, String)
	 */
	void appendDebugString(PrintWriter writer, String indent) {

		writer.print(indent);
		writer.println("XMLElement"); //$NON-NLS-1$
		writer.print(indent);
		writer.print(" leading = '"); //$NON-NLS-1$
		writer.print(_leading);
		writer.println('\'');
		writer.print(indent);
		writer.print(" tagName = '"); //$NON-NLS-1$
		writer.print(_tagName);
		writer.println('\'');
		for (int i = 0; i < _attributes.length; i++)
			_attributes[i].appendDebugString(writer, indent + "\t"); //$NON-NLS-1$
		writer.print(indent);
		writer.print(" closing = '"); //$NON-NLS-1$
		writer.print(_closing);
		writer.println('\'');
		XMLNode[] children = getChildren();
		for (int i = 0; i < children.length; i++)
			children[i].appendDebugString(writer, indent + "\t"); //$NON-NLS-1$
		writer.print(indent);
		writer.print(" trailing = '"); //$NON-NLS-1$
		writer.print(_trailing);
		writer.println('\'');
	}

	/**
	 * @see XMLParentNode#addChild(int, XMLNode)
	 */
	public boolean addChild(int index, XMLNode child) {

		// The parent class rejects a node already held here, then sets the parent, inserts the
		// node and indents it, all before the conversion below.
		if (!super.addChild(index, child))
			return false;

		// Conversion happens only when the first child arrives. With the default closing "/>" plus
		// NEWLINE and tag "a", trailing becomes "</a>" plus NEWLINE and closing becomes ">".
		if (getChildren().length == 1) {
			// When adding the first child, convert the element to a "begin/end" element
			int i = _closing.indexOf('>');
			checkState("closing", i != -1); //$NON-NLS-1$
			// The i > 0 test guards charAt. A closing without '/' before '>' is already a start
			// tag and is left as is.
			if (i > 0 && _closing.charAt(i - 1) == '/') {
				// The end tag is put in front of the trailing text, so that text must not already
				// hold markup.
				checkState("trailing", _trailing.indexOf('<') == -1); //$NON-NLS-1$
				_trailing = new StringBuffer("</").append(_tagName).append(">").append(_closing.substring(i + 1)).append(_trailing).toString(); //$NON-NLS-1$ //$NON-NLS-2$

				_closing = new StringBuffer(_closing.substring(0, i - 1)).append(">").toString(); //$NON-NLS-1$
				// Unless the new child is character data, the start tag gets its own line and the
				// end tag is indented to match this element.
				if (!isLastChildCharData()) {
					_closing = _closing + NEWLINE;
					_trailing = new StringBuffer(FormattingUtils.getIndentationString(getIndentation())).append(_trailing).toString();
				}
			}
		}
		return true;
	}

	/**
	 * Answer the concatenated character data of the direct children.
	 * @return the text, empty if there is no character data
	 */
	public String getTextFromChildren() {

		// Only direct character-data children count; text inside nested elements is not included.
		StringBuffer buffer = new StringBuffer();
		XMLNode[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			XMLNode child = children[i];
			if (child instanceof XMLCharData)
				buffer.append(((XMLCharData) child).getData());
		}
		return buffer.toString();
	}
}
