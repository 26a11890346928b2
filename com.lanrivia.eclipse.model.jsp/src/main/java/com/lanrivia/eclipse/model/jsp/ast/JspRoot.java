package com.lanrivia.eclipse.model.jsp.ast;

/**
 * The top node of a page in XML syntax, the &lt;jsp:root&gt; element.
 */
public class JspRoot extends Node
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
