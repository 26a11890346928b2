package com.lanrivia.eclipse.model.jsp.ast;

/**
 * An attribute of an action or custom tag whose value holds EL; its range and text are the value between the quotes, and its children are the EL expressions in it.
 */
public class AttributeWithELExpression extends Node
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
