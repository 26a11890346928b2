/*
 * Dispatches to the ParamsAction overloads; answering true from visit lets accept walk this node's
 * children.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:params&gt; action inside &lt;jsp:plugin&gt;.
 */
public class ParamsAction extends Node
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
