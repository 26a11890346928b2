/*
 * Holds a tag and a map of string names to string values, and converts it to and from a
 * one-element text form such as <Run a="1"/>. encode writes the tag and each pair; decode reads
 * the same form back through small helpers that each consume one piece (tag, name, value) and
 * leave the reader just past it. Any malformed input ends in an IOException thrown by expected.
 */
package com.lanrivia.assist.eclipse.comm;

import com.lanrivia.jlib.util.JLibUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is used to communicate data between CodePro and the VA components.
 */
public class CommData extends JLibUtils {
    private final String _tag;
    /**
     * A HashMap, so encode writes the attributes in no fixed order.
     */
    private final Map _nameValuePairs;

    public CommData(String tag) {
        _nameValuePairs = new HashMap();
        checkParameter("invalid tag", tag != null && tag.length() > 0);
        _tag = tag;
    }

    /**
     * Every pair of data is copied into the new object; null data leaves it empty.
     */
    public CommData(String tag, CommData data) {
        this(tag);
        if (data != null)
            data.copyInto(this);
    }

    public void copyInto(CommData data) {
        Iterator iter = getNames().iterator();

        while (iter.hasNext()) {
            String name = (String) iter.next();
            data.setValue(name, getValue(name));
        }
    }

    public String getTag() {
        return _tag;
    }

    public Collection getNames() {
        return Collections.unmodifiableCollection(_nameValuePairs.keySet());
    }

    public String getValue(String name) {
        checkParameter("invalid name", name != null && name.length() > 0); //$NON-NLS-1$
        return (String) _nameValuePairs.get(name);
    }

    /**
     * Only the exact lowercase strings "true" and "false" count; a missing name or a value such as
     * "TRUE" returns defaultValue.
     */
    public boolean getBooleanValue(String name, boolean defaultValue) {
    	String value = getValue(name);
        
        if ("true".equals(value)) //$NON-NLS-1$
            return true;
        if ("false".equals(value)) //$NON-NLS-1$
            return false;
        
        return defaultValue;
    }

    /**
     * A null value deletes the name, so the map never holds null and getValue returns null for any
     * name not set.
     */
    public void setValue(String name, String value) {
        checkParameter("invalid name", name != null && name.length() > 0); //$NON-NLS-1$
        if (value != null)
            _nameValuePairs.put(name, value);
        else
            _nameValuePairs.remove(name);
    }

    public String encode() {
        StringBuffer buf = new StringBuffer(250);
        Iterator iter;

        buf.append("<");
        buf.append(getTag());

        iter = getNames().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();

            buf.append(" ");
            buf.append(name);
            buf.append("=\"");
            // Values are written as they are, with no escaping; decodeValue ends a value at the
            // next double quote, so a value holding one will not read back the same.
            buf.append(getValue(name));
            buf.append("\"");
        }
        buf.append("/>");

        return buf.toString();
    }

    /**
     * Returns null when the reader holds nothing but whitespace. Trace for <Run a="1"/>: decodeTag
     * gives "Run", decodeName gives "a", decodeValue gives "1", then decodeName meets "/>" and
     * returns null, ending the loop.
     */
    public static CommData decode(Reader reader) throws IOException {
        CommData data;
        String tag, name;

        tag = decodeTag(reader);
        if (tag == null)
            return null;
        data = new CommData(tag);

        while (true) {
            name = decodeName(reader);
            if (name == null)
                return data;
            data.setValue(name, decodeValue(reader));
        }
    }

    private static String decodeTag(Reader reader) throws IOException {
        int ch;

        ch = skipWhitespace(reader);
        if (ch == -1)
            return null;

        if (ch != '<')
            expected("'<'", ch); //$NON-NLS-1$

        ch = skipWhitespace(reader);
        return decodeToken(reader, ch, "tag"); //$NON-NLS-1$
    }

    private static String decodeName(Reader reader) throws IOException {
        int ch;

        ch = skipWhitespace(reader);
        // A '/' must be followed directly by '>', with no whitespace between them.
        if (ch == '/') {
            ch = reader.read();
            if (ch == '>')
                return null;
            expected("'>'", ch); //$NON-NLS-1$
        }

        return decodeToken(reader, ch, "name"); //$NON-NLS-1$
    }

    private static String decodeToken(Reader reader, int firstCh, String description) throws IOException {
        StringBuffer buf;
        int ch;

        // A token starts with a letter and continues with letters or digits only.
        if (firstCh == -1 || !Character.isLetter((char) firstCh))
            expected(new StringBuffer(String.valueOf(description)).append(" start").toString(), firstCh); //$NON-NLS-1$

        buf = new StringBuffer(20);
        ch = firstCh;
        do {
            buf.append((char) ch);

            // mark before each read and reset after the loop push back the first character that is
            // not part of the token, so the next helper reads it; the reader must support mark, as
            // StringReader does.
            reader.mark(1);
            ch = reader.read();
        } while (ch != -1 && Character.isLetterOrDigit((char) ch));
        reader.reset();

        return buf.toString();
    }

    private static String decodeValue(Reader reader) throws IOException {
        int ch;
        StringBuffer buf;

        ch = skipWhitespace(reader);
        if (ch != '=')
            expected("'='", ch); //$NON-NLS-1$

        ch = skipWhitespace(reader);
        if (ch != '"')
            expected("'\"'", ch); //$NON-NLS-1$

        buf = new StringBuffer(20);
        // Everything up to the closing quote is kept, whitespace included; reaching end of input
        // first throws.
        for (ch = reader.read(); ch != '"'; ch = reader.read()) {
            if (ch == -1)
                expected("'\"'", ch); //$NON-NLS-1$
            buf.append((char) ch);
        }

        return buf.toString();
    }

    private static int skipWhitespace(Reader reader) throws IOException {
        int ch;

        do {
            ch = reader.read();
        } while (ch != -1 && Character.isWhitespace((char) ch));

        return ch;
    }

    /**
     * Always throws; a found character is shown as its int code, so an unexpected 'x' reads "but
     * found 120".
     */
    private static void expected(String name, int ch) throws IOException {
        throw new IOException(new StringBuffer("expected ") //$NON-NLS-1$
                .append(name)
                .append(
                        ch == -1 ? ", but no more characters" //$NON-NLS-1$
                                : new StringBuffer(", but found ").append(ch).toString()) //$NON-NLS-1$
                .toString());
    }
}
