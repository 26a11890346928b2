package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A taglib directive, &lt;%@ taglib prefix="..." uri|tagdir="..." %&gt;.
 */
public class TaglibDirective extends Node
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
