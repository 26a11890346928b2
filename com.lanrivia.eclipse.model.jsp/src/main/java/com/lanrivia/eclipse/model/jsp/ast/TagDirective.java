package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A tag directive of a tag file, &lt;%@ tag ... %&gt;.
 */
public class TagDirective extends Node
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
