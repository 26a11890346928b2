package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A declaration, &lt;%! ... %&gt; or &lt;jsp:declaration&gt;; its range and text are the Java declarations.
 */
public class Declaration extends Node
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
