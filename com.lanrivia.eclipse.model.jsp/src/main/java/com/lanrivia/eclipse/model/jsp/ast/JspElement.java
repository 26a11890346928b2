/*
 * Passes itself to the JspElement callbacks; endVisit always follows, whether or not the children
 * were visited.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:element&gt; action.
 */
public class JspElement extends Node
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
