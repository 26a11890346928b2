package com.lanrivia.eclipse.model.jsp.ast;

/**
 * An attribute directive of a tag file, &lt;%@ attribute ... %&gt;.
 */
public class AttributeDirective extends Node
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
