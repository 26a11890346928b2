/*
 * Dispatches to the visitor's FallBackAction overloads; the overload is fixed at compile time by
 * this class, hence its own copies of both methods.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:fallback&gt; action inside &lt;jsp:plugin&gt;.
 */
public class FallBackAction extends Node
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
