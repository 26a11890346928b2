package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A JSP comment, &lt;%-- ... --%&gt;; its range and text are the comment's body.
 */
public class Comment extends Node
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
