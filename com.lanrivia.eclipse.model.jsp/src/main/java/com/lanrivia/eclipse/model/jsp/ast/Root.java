package com.lanrivia.eclipse.model.jsp.ast;

/**
 * The top node of a page in standard syntax; it covers the whole page.
 */
public class Root extends Node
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
