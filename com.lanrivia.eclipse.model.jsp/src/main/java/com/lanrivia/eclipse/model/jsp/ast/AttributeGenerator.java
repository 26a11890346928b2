package com.lanrivia.eclipse.model.jsp.ast;

/**
 * The evaluation of a custom tag's attribute in generated code; the parser of page text makes none.
 */
public class AttributeGenerator extends Node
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
