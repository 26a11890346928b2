package com.lanrivia.eclipse.model.jsp.ast;

/**
 * An expression, &lt;%= ... %&gt; or &lt;jsp:expression&gt;; its range and text are the Java expression.
 */
public class Expression extends Node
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
