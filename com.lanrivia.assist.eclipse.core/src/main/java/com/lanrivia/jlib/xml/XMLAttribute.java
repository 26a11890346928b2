package com.lanrivia.jlib.xml;

import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;
import com.lanrivia.jlib.util.JLibUtils;

import java.io.PrintWriter;

/**
 * Represents an attribute of an XML Element.
 */
public class XMLAttribute extends JLibUtils {
	
	// These are the constituent parts of this XML attribute.
	// _leading is the white space preceding the key.
	private String _leading;
	/**
	 * The key is fixed at construction; only the value can change later, through setValue.
	 */
	private final String _key;
    private String _assignment;
    private String _value;
    
    /** 0-based index of key attribute in the original source document, or -1 if unused. */
    private int _keySourcePosition = -1;
    
    /** 0-based index of value attribute in the original source document, or -1 if unused. */
    private int _valueSourcePosition = -1;


    /**
     * Constant for use when a node has no attributes.
     */
    public static final XMLAttribute[] NO_ATTRIBUTES = new XMLAttribute[0];
    
    
    /**
     * Create a new attribute with a single leading space and a plain "=" assignment.
     * @param key_ the non-null, non-empty attribute name.
     * @param value_ the non-null unescaped attribute value without delimiting quote marks.
     */
    public XMLAttribute(String key_, String value_) {
        // The defaults produce source like ` key="value"`, which can follow an element name
        // directly.
        this(" ", key_, "=", value_);
    }

    /**
     * Create a new attribute with the specified text around it.
     * @param leading_ the non-null text preceding the key; either empty or starting with white space.
     * @param key_ the non-null, non-empty attribute name.
     * @param assignment_ the non-null text that surrounds the equal sign like " = " and like "=".
     * @param value_ the non-null unescaped attribute value without delimiting quote marks.
     */
    public XMLAttribute(String leading_, String key_, String assignment_, String value_) {
        super();
        
        // Leading text must be empty or start with white space, so appended source never fuses the
        // key onto the previous token. The key is put in the message to show which attribute
        // failed.
        checkParameter(
            "leading (for " + key_ + ")",
            leading_ != null && (leading_.length() == 0 || Character.isWhitespace(leading_.charAt(0))));
            
        checkParameter("key", key_ != null && key_.length() > 0);
        // The assignment only has to contain '='. Surrounding spaces such as " = " are kept and
        // reproduced verbatim in the source.
        checkParameter(
            "assignment (for " + key_ + ")",
            assignment_ != null && assignment_.length() > 0 && assignment_.indexOf('=') != -1);
        // An empty value is allowed; only null is rejected.
        checkParameter("value (for " + key_ + ")", value_ != null);
        _leading = leading_;
        _key = key_;
        _assignment = assignment_;
        _value = value_;
    }

    /**
     * Create a new attribute whose key and value begin at the specified positions in the original source.
     */
    public XMLAttribute(String leading_, String key_, String assignment_, String value_, int sourceKeyPosition_, int sourceValuePosition_) {
        this(leading_, key_, assignment_, value_);
        // Assigned after delegating, so attributes made by the other constructors keep both
        // positions at -1.
        _keySourcePosition = sourceKeyPosition_;
        _valueSourcePosition = sourceValuePosition_;
    }

    /**
     * Return the non-null key of this attribute.
     */
    public String getKey() {
        return _key;
    }

    /**
     * Return the non-null unescaped value of this attribute, without delimiting quote marks.
     */
    public String getValue() {
        return _value;
    }

	/**
	 * Set the value of this attribute.  It is quoted and encoded when the source is appended.
	 * @param newValue_ the non-null unescaped value without delimiting quote marks.
	 * @see #getValue
	 */
	public void setValue(String newValue_)
	{
		checkParameter("value", newValue_ != null);
		_value = newValue_;
	}

    /**
     * Append the XML source string for this attribute to the end of the specified buffer.
     */
    public void appendSource(StringBuffer sourceBuffer_) {
        sourceBuffer_.append(_leading);
        sourceBuffer_.append(_key);
		sourceBuffer_.append(_assignment);
        // The value is always written between double quotes, whatever quote mark the parsed source
        // used.
        sourceBuffer_.append('"');
        sourceBuffer_.append(XMLUtilities.encodeData(_value));
        sourceBuffer_.append('"');
    }

    /**
     * Answer a string for this attribute with the value neither quoted nor encoded.
     */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(_leading);
		buffer.append(_key);
		buffer.append(_assignment);
		// Unlike appendSource, the raw value is used without quotes or encoding, so the result is
		// not XML source, e.g. ` key=a<b`.
		buffer.append(_value);
		return buffer.toString();
	}

    /**
     * Append a debug string for this object to the specified writer with the specified indentation.
     * This can be used for both debugging and testing.
     */
    void appendDebugString(PrintWriter writer_, String indent_) {
        writer_.print(indent_);
        writer_.println("XMLAttribute");
        writer_.print(indent_);
        writer_.print(" leading = '");
        writer_.print(_leading);
        writer_.println('\'');
        writer_.print(indent_);
        writer_.print(" key = '");
        writer_.print(_key);
        writer_.println('\'');
        writer_.print(indent_);
        writer_.print(" assignment = '");
        writer_.print(_assignment);
        writer_.println('\'');
        writer_.print(indent_);
        writer_.print(" value = '");
        writer_.print(_value);
        writer_.println('\'');
    }
    
    
	/**
	 * Return the index of this attribute's leading white space in the original source document.
	 * @return the 0-based index or a negative value if this attribute was not parsed from an existing document.
	 */
	public int getLeadingPosition() {
		// Example: a key at 10 with leading "  " gives 8. With an unset key position of -1 the
		// result is below -1, e.g. -2 for a one-space leading, so test for negative rather than
		// -1.
		return _keySourcePosition - _leading.length();
	}

	/**
	 * Return the index in the original source document for this value's key.
	 * @return the 0-based index or -1 if this attribute was not parsed from an existing document.
	 */
	public int getKeySourcePosition() {
		return _keySourcePosition;
	}

	/**
	 * Return the index in the original source document for the value.
	 * @return the 0-based index or -1 if this attribute was not parsed from an existing document.
	 */
	public int getValueSourcePosition() {
		return _valueSourcePosition;
	}
	
}
