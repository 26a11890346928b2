package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:text&gt; element; its child is the template text it holds.
 */
public class JspText extends Node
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
