/*
 * Lets a visitor reach ParamAction nodes through its own visit and endVisit overloads.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:param&gt; action.
 */
public class ParamAction extends Node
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
