package com.lanrivia.eclipse.model.jsp.ast;

/**
 * Template text: the characters from one '&lt;' or the end of a JSP element up to the next '&lt;', EL expression or JSP element.
 */
public class TemplateText extends Node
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
