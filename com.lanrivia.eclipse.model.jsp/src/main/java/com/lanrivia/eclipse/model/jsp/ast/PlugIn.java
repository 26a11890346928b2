/*
 * Forwards the callbacks of accept to the PlugIn overloads, whose visit answer governs descent
 * into children.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:plugin&gt; action.
 */
public class PlugIn extends Node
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
