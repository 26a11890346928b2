/*
 * Routes Node.accept to the GetProperty overloads, returning whatever the visitor's visit answers
 * about descending.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:getProperty&gt; action.
 */
public class GetProperty extends Node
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
