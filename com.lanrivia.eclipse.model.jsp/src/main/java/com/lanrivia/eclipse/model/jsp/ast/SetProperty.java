/*
 * Routes visit and endVisit to the SetProperty overloads; a JasperException from visit propagates
 * out of accept.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:setProperty&gt; action.
 */
public class SetProperty extends Node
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
