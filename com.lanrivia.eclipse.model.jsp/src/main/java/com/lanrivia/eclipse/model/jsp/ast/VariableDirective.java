package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A variable directive of a tag file, &lt;%@ variable ... %&gt;.
 */
public class VariableDirective extends Node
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
