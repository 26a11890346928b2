package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:invoke&gt; action of a tag file.
 */
public class InvokeAction extends Node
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
