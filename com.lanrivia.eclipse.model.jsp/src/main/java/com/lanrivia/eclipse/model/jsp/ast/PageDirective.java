package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A page directive, &lt;%@ page ... %&gt; or &lt;jsp:directive.page/&gt;; its range starts at the '&lt;'.
 */
public class PageDirective extends Node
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
