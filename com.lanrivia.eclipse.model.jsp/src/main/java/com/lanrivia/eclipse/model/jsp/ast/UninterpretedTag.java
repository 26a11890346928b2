package com.lanrivia.eclipse.model.jsp.ast;

/**
 * An element of an XML-syntax page that is neither a standard action nor a custom tag.
 */
public class UninterpretedTag extends Node
{
    boolean visit(JspVisitor visitor) throws JasperException
    {
        return visitor.visit(this);
    }

    void endVisit(JspVisitor visitor)
    {
        visitor.endVisit(this);
    }
}
