package com.lanrivia.eclipse.model.jsp.ast;

/**
 * An include directive, &lt;%@ include file="..." %&gt;; the included file is not parsed.
 */
public class IncludeDirective extends Node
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
