package com.lanrivia.eclipse.model.jsp.ast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of a JSP page. Its range is in characters of the page as read one byte to a character, and its
 * text is the page's text in that range: the whole element for directives, actions and tags, and only
 * the body for scripting elements, comments and EL, so that Java code re-parsed from the text of a
 * scripting element keeps its place in the page.
 */
public abstract class Node
{
    private int startPosition = -1;
    private int length;
    private String text;
    private Map<String, String> attributes;
    private final Nodes body = new Nodes();

    public int getStartPosition()
    {
        return startPosition;
    }

    public int getLength()
    {
        return length;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Answers the value of the named attribute, or <code>null</code> when the node has no such attribute.
     */
    public String getAttributeValue(String name)
    {
        return attributes == null ? null : attributes.get(name);
    }

    /**
     * Lets the visitor visit this node and, where its <code>visit</code> answers true, the children.
     */
    public void accept(JspVisitor visitor) throws JasperException
    {
        visitor.preVisit(this);
        if (visit(visitor))
        {
            for (int i = 0; i < body.size(); i++)
                body.getNode(i).accept(visitor);
        }
        endVisit(visitor);
        visitor.postVisit(this);
    }

    /**
     * Sets the range and text; used by the parser.
     */
    public void setRange(int startPosition, int length, String text)
    {
        this.startPosition = startPosition;
        this.length = length;
        this.text = text;
    }

    /**
     * Sets an attribute; a name given twice keeps its first value. Used by the parser.
     */
    public void setAttribute(String name, String value)
    {
        if (attributes == null)
            attributes = new LinkedHashMap<String, String>();
        attributes.putIfAbsent(name, value);
    }

    /**
     * Appends a child; used by the parser.
     */
    public void add(Node child)
    {
        body.add(child);
    }

    abstract boolean visit(JspVisitor visitor) throws JasperException;

    abstract void endVisit(JspVisitor visitor);
}
