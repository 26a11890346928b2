package com.lanrivia.eclipse.model.jsp.ast;

/**
 * An EL expression, ${...} or #{...}; its range and text are the expression between the braces.
 */
public class ELExpression extends Node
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
