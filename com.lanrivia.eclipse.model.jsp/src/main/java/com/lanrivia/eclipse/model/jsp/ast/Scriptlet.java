package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A scriptlet, &lt;% ... %&gt; or &lt;jsp:scriptlet&gt;; its range and text are the Java statements.
 */
public class Scriptlet extends Node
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
