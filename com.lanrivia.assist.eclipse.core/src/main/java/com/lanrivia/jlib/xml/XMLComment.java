package com.lanrivia.jlib.xml;

import com.lanrivia.jlib.util.FormattingProperties;
import com.lanrivia.jlib.util.FormattingUtils;

import java.io.PrintWriter;

/**
 * Represents an XML comment.
 */
public class XMLComment extends XMLNode
{
    private static final String DEFAULT_LEADING = "<!--";
    /**
     * The default trailing ends in a newline, so a comment created in code is followed by a line
     * break in the source.
     */
    private static final String DEFAULT_TRAILING = "-->" + NEWLINE;

    /** The leading of this comment node, including any indentation and the opening "&lt;!--". */
    private String _leading;
    private String _body;
    /** The trailing of this comment node, including the closing "--&gt;" and any following text. */
    private String _trailing;

    /**
     * Create a new XMLComment with the specified body.  This
     * has standard XML markup.
     * @param body_
     */
    public XMLComment(String body_)
    {
        this(DEFAULT_LEADING, body_, DEFAULT_TRAILING);
    }

    /**
     * Create a new XMLComment that starts with the specified leading,
     * contains the specified body, and ends with the specified trailing.
     * @param leading_ the non-null leading which must contain "&lt;!--".
     * @param body_
     * @param trailing_ the non-null trailing which must contain "--&gt;".
     */
    XMLComment(String leading_, String body_, String trailing_)
    {
        // Only containment is checked, so indentation before "<!--" is allowed. setIndentation
        // relies on the first '<' here.
        checkParameter("leading", leading_ != null && leading_.indexOf("<!--") != -1);
        checkParameter("body", body_ != null);
        // Trailing may carry text after "-->", such as the newline in DEFAULT_TRAILING.
        checkParameter("trailing", trailing_ != null && trailing_.indexOf("-->") != -1);
        _leading = leading_;
        _body = body_;
        _trailing = trailing_;
    }


    /**
     * Create a new XMLComment that starts with the specified leading,
     * contains the specified body, and ends with the specified trailing
     * and starts at the specified position in the original source document.
     * @param leading_ the non-null leading which must contain "&lt;!--".
     * @param body_
     * @param trailing_ the non-null trailing which must contain "--&gt;".
     */
    XMLComment(String leading_, String body_, String trailing_, int sourcePosition_)
    {
        this(leading_, body_, trailing_);
        _sourcePosition = sourcePosition_;
    }

    /**
     * Return the body of this XML comment without leading or trailing delimiters.
     */
    public String getBody()
    {
        return _body;
    }

    /**
     * Set the body of this XML comment and return whether a change occurred.
     * The passed in body must not contain leading or trailing delimiter text
     * like &lt;!-- and --&gt;.
     * @see #setFormattedText(String)
     */
    public boolean setBody(String body_)
    {
        checkParameter("body", body_ != null);
        // Answering false for an identical body lets callers tell whether anything actually
        // changed.
        if (_body.equals(body_))
        {
            return false;
        }
        _body = body_;
        return true;
    }

    /**
     * Return the indentation of the lines of a multi-line formatted text body,
     * one tab deeper than the comment itself.
     * This is used by {@link #getFormattedText()} and {@link #setFormattedText(String)}.
     */
    private int getFormattedTextIndentation()
    {
        // Example: a comment indented 4 with 4 spaces per tab puts its body lines at 8.
        return getIndentation() + FormattingProperties.getInstance().getSpacesPerTab();
    }

    /**
     * Return the trimmed body with the formatted text indentation removed from its lines.
     */
    public String getFormattedText()
    {
        // Trimming first drops the leading newline and the closing indentation added by
        // setFormattedText, so reading back gives the text as set, minus indentation.
        return FormattingUtils.trimIndentation(getBody().trim(), getFormattedTextIndentation(), false);
    }

    /**
     * Return the body of this XMLComment trimmed to its first line.
     */
    public String getFormattedTextFirstLine()
    {
        return FormattingUtils.trimToFirstLine(getBody());
    }

    /**
     * Set the body of this XMLComment to the specified text after it adjusted it to fall inside newlines and indentation.
     * @return <code>true</code> if the body was actually modified.
     * @throws IllegalArgumentException (RuntimeException) is the specified text is null.
     * @see #setBody(String)
     * @see #getFormattedText()
     */
    public boolean setFormattedText(String text_)
    {
        checkParameter("text", text_ != null);

        // Trimming makes the result independent of white space around the argument.
        String formattedText = text_.trim();

        // Either line separator character counts, so a lone '\r' also selects the multi-line
        // layout.
        if (formattedText.indexOf('\r') != -1 || formattedText.indexOf('\n') != -1)
        {
            // Multi-line text starts on its own line with every line one tab deeper. A final line
            // at the comment's own indentation puts "-->" under "<!--".
            formattedText = NEWLINE +
                FormattingUtils.addIndentation(formattedText, getFormattedTextIndentation(), true) +
                NEWLINE +
                FormattingUtils.getIndentationString(getIndentation());
        }
        else
        {
            // For one line comments, spaces surround the text inside the comment delimiters.
            if (formattedText.length() > 0)
            {
                // for example: <!-- text -->
                formattedText = " " + formattedText + " ";
            }
            else
            {
                // for example: <!-- -->
                formattedText = " ";
            }
        }

        // Routing through setBody keeps the changed/unchanged report in one place.
        return setBody(formattedText);
    }

    /**
     * Implement {@link XMLNode#getChildren()} to answer an array of zero size
     * because a comment cannot contain any sub-elements.
     */
    public XMLNode[] getChildren()
    {
        return NO_ELEMENTS;
    }
    
    
    /**
     * Implement {@link XMLNode#isEquivlent(XMLNode)} to verify that node_
     * is an XMLComment instance with the same body.
     * The leading and trailing text is not compared.
     */
    public boolean isEquivlent(XMLNode node_)
    {
        if (node_ instanceof XMLComment)
        {
            // Delimiters and indentation are ignored, so a re-indented comment still compares
            // equal.
            if (_body.equals(((XMLComment) node_).getBody())) return true;
        }
        
        return false;
    }
    

    /**
     * Implement {@link XMLNode#getIndentation() } to return the indentation
     * at the end of the leading text.
     */
    int getIndentation()
    {
        return FormattingUtils.getIndentationAt(_leading, _leading.length());
    }
    
    /**
     * Implement {@link XMLNode#setIndentation(int) } to replace the indentation
     * before the opening delimiter.
     */
    void setIndentation(int position_)
    {
        // Everything before the first '<' is replaced. The constructor guarantees "<!--" is
        // present, so indexOf never answers -1 here.
        _leading = FormattingUtils.getIndentationString(position_) + _leading.substring(_leading.indexOf('<'));
    }
    
    /**
     * Append the source of this XMLComment to the specified StringBuffer.
     */
    public void appendSource(StringBuffer sourceBuffer_)
    {
        sourceBuffer_.append(_leading);
        sourceBuffer_.append(_body);
        sourceBuffer_.append(_trailing);
    }
    

    /**
     * Append a debug string for this XMLComment instance
     * to the specified writer with the specified indentation.
     */
    void appendDebugString(PrintWriter writer_, String indent_)
    {
        writer_.print(indent_);
        writer_.println("XMLComment");
        writer_.print(indent_);
        writer_.print(" leading = '");
        writer_.print(_leading);
        writer_.println('\'');
        writer_.print(indent_);
        writer_.print(" body = '");
        writer_.print(_body);
        writer_.println('\'');
        writer_.print(indent_);
        writer_.print(" trailing = '");
        writer_.print(_trailing);
        writer_.println('\'');
    }



    /**
     * Accept the specified visitor.  It first visits this node and if the visitor's
     * {@link XMLVisitor#visit(XMLComment) } method returns <code>true</code>,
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
