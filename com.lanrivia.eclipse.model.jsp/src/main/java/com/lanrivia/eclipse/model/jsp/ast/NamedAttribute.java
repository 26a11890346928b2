/*
 * Sends the callbacks of Node.accept to the NamedAttribute overloads, so visitors can treat
 * attribute elements separately.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A &lt;jsp:attribute&gt; element.
 */
public class NamedAttribute extends Node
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
