package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:output&gt; element of an XML-syntax page.
 */
public class JspOutput extends Node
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
