package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A tag of a tag library whose tags the parser knows without a descriptor (a tag-file directory).
 */
public class CustomTag extends Node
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
