package com.lanrivia.jlib.xml;

import com.lanrivia.jlib.util.FormattingProperties;
import com.lanrivia.jlib.util.FormattingUtils;

import java.io.PrintWriter;

/**
 * Represents the text between XML tags.
 */
public class XMLCharData extends XMLNode
{
    /** The non-null unescaped data. */
    private String _data;

    /** True if the data may be re-indented when the indentation is set. */
    private boolean _mayIndent;

    /**
     * Create new character data with the specified unescaped data.
     * @param data_
     */
    public XMLCharData(String data_)
    {
        // Data built without the indentation flag is never changed by setIndentation.
        this(data_, false);
    }

    /**
     * Create new character data with the specified unescaped data and
     * the position the data begins in the original source.
     */
    public XMLCharData(String data_, int posn_)
    {
        this(data_, false);
        // Set after delegation because the delegated constructor takes no position.
        _sourcePosition = posn_;
    }

    /**
     * Create new character data with the specified unescaped data.
     * @param data_
     * @param indentation_ true if the data may be re-indented when the indentation is set.
     * @see #encodeData(String)
     */
    public XMLCharData(String data_, boolean indentation_)
    {
        super();
        // Going through setData applies its null check to the constructor argument too.
        setData(data_);
        _mayIndent = indentation_;
    }
    
    /**
     * Return the unescaped data.
     */
    public String getData()
    {
        return _data;
    }

    /**
     * Set the unescaped data.  It is escaped when the source is appended.
     */
    public void setData(String data_)
    {
        checkParameter("data", data_ != null);
        _data = data_;
    }

    /**
     * Implement {@link XMLNode#getChildren()} to answer an array of zero size
     * because a character data cannot contain any sub-elements.
     */
    public XMLNode[] getChildren()
    {
        return NO_ELEMENTS;
    }
    
    
    /**
     * Implement {@link XMLNode#isEquivlent(XMLNode)} to verify that node_
     * is an XMLCharData instance with equivalent data.
     */
    public boolean isEquivlent(XMLNode node_)
    {
        if (node_ instanceof XMLCharData)
        {
            // Only the unescaped data is compared; the indentation flag and source position are
            // ignored.
            if (isEquivlent(_data, ((XMLCharData) node_).getData())) return true;
        }
    
        return false;
    }


    /**
     * Implement {@link XMLNode#getIndentation() } to return zero.
     */
    int getIndentation()
    {
        return 0;
    }
    
    
    /**
     * Implement {@link XMLNode#setIndentation(int) } to re-indent the data
     * if it may be indented.
     */
    void setIndentation(int indent_)
    {
        if (_mayIndent)
        {
            // This replaces the stored text. Calling again with the same indent leaves it
            // unchanged, because the data is then already indented that much.
            _data = indentData(_data, indent_);
        }
    }

    /**
     * Append the encoded XML source for this character data.
     */
    public void appendSource(StringBuffer sourceBuffer_)
    {
        // Escaping happens only on output; _data always stays unescaped.
        sourceBuffer_.append(encodeData(_data));
    }
    
    /**
     * Append a debug string for this XMLCharData instance
     * to the specified writer with the specified indentation.
     */
    void appendDebugString(PrintWriter writer_, String indent_)
    {
        writer_.print(indent_);
        writer_.println("XMLCharData");
        writer_.print(indent_);
        writer_.print(" data = '");
        writer_.print(_data);
        writer_.println('\'');
    }
    
    /**
     * Escape '&amp;' as '&amp;amp;', '&gt;' as '&amp;gt;' and '&lt;' as '&amp;lt;' and answer the result.
     */
    public static String encodeData(String data_)
    {
        // Ten spare characters leave room for a few entity expansions before the buffer grows;
        // each '<' adds three characters.
        StringBuffer replaceBuf = new StringBuffer(data_.length() + 10);
        for (int loop = 0;loop < data_.length();loop++)
        {
            char anen = data_.charAt(loop);
            // Only these three characters are escaped; quote marks pass through unchanged.
            switch (anen)
            {
                case '<':
                    replaceBuf.append("&lt;");
                    break;
                case '>':
                    replaceBuf.append("&gt;");
                    break;
                case '&':
                    replaceBuf.append("&amp;");
                    break;
                default:
                    replaceBuf.append(anen);
                    break;
            }
        }
        return replaceBuf.toString();
    }

    /**
     * Answer the specified data indented to the specified amount.
     * If the data is already indented at least that much, or has no
     * non-blank lines, it is returned unchanged.  Otherwise the result
     * starts on a new line, has its trailing white space removed, and ends
     * with a newline followed by the indentation of the parent.
     */
    public static String indentData(String data_, int indent_)
    {
        int currentIndent = FormattingUtils.getMinimumIndentation(data_, false);
        // Integer.MAX_VALUE from getMinimumIndentation marks data with no non-blank lines, which
        // is returned unchanged.
        if (currentIndent < indent_ && currentIndent != Integer.MAX_VALUE)
        {
            // Only the shortfall is added, e.g. data at 2 spaces re-indented to 8 gets 6 more
            // spaces on each line.
            String indentStr = FormattingUtils.getIndentationString(indent_ - currentIndent);
            StringBuffer buf = new StringBuffer(data_.length() + 40);
            // Start a new line unless the first line is blank
            if (FormattingUtils.getLineIndentation(data_) != Integer.MAX_VALUE)
            {
                buf.append(NEWLINE);
            }
            buf.append(indentStr);
            FormattingUtils.appendLines(data_, indentStr, buf);

            // Remove trailing white space
            int index = buf.length() - 1;
            // This walks back over all trailing white space, including newlines, so exactly one
            // closing newline is appended. The index reaches -1 when the buffer is all white
            // space.
            while (index >= 0 && Character.isWhitespace(buf.charAt(index)))
            {
                --index;
            }
            buf.setLength(index + 1);
            // End on a new line indented to the parent level
            buf.append(NEWLINE);
            // The closing line aligns with the parent, one tab width less. With 4 spaces per tab,
            // indent 8 ends with 4 spaces, and at indent 4 or less no indentation follows the
            // newline.
            int parentIndent = indent_ - FormattingProperties.getInstance().getSpacesPerTab();
            if (parentIndent > 0)
            {
                buf.append(FormattingUtils.getIndentationString(parentIndent));
            }
            return buf.toString();
        }
        return data_;
    }

    /**
     * Accept the specified visitor.  It first visits this node and if the visitor's
     * {@link XMLVisitor#visit(XMLCharData) } method returns <code>true</code>,
     * it then visits this node's children, and finally ends the visit of this node.
     */
    public void accept(XMLVisitor xmlvisitor_)
    {
        // endVisit always follows, whatever visit returns.
        boolean visitChildren = xmlvisitor_.visit(this);
        if (visitChildren)
        {
            visitChildren(xmlvisitor_);
        }

        xmlvisitor_.endVisit(this);
    }

}
