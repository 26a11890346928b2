/*
 * Calls the JspBody overloads of the visitor; the answer from visit decides whether the body's
 * children are walked.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:body&gt; element.
 */
public class JspBody extends Node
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
