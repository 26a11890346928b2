/*
 * Hands itself to the ForwardAction visit and endVisit overloads so Node.accept reaches
 * type-specific visitor code.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:forward&gt; action.
 */
public class ForwardAction extends Node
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
