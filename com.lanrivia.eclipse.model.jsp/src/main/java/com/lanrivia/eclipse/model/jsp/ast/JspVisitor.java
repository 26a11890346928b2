/*
 * Declares one visit and one endVisit for each node class, plus the type-neutral preVisit and
 * postVisit. Each node class calls the overload for its own type, so dispatch needs no casts.
 * Node.accept does not catch exceptions. A JasperException thrown by any visit therefore stops the
 * walk and leaves endVisit and postVisit unrun for that node and for every node above it.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * Visits the nodes of a JSP page. {@link Node#accept(JspVisitor)} calls {@link #preVisit(Node)}, then the
 * node's <code>visit</code>, which answers whether its children are visited, then its <code>endVisit</code>,
 * then {@link #postVisit(Node)}.
 */
public interface JspVisitor
{
    /**
     * Gets the node as its base type, so it can read range, text and attributes but cannot tell
     * the concrete class without instanceof.
     */
    void preVisit(Node node);

    /**
     * Called even for nodes whose visit answered false, since accept calls endVisit and postVisit
     * outside the child loop.
     */
    void postVisit(Node node);

    /**
     * Answering false skips the children only; the visitor still gets endVisit and postVisit for
     * this node.
     */
    boolean visit(AttributeDirective attributeDirective) throws JasperException;

    boolean visit(AttributeGenerator attributeGenerator) throws JasperException;

    boolean visit(AttributeWithELExpression attributeWithELExpression) throws JasperException;

    boolean visit(Comment comment) throws JasperException;

    boolean visit(CustomTag customTag) throws JasperException;

    boolean visit(Declaration declaration) throws JasperException;

    boolean visit(DoBodyAction doBodyAction) throws JasperException;

    boolean visit(ELExpression elExpression) throws JasperException;

    boolean visit(Expression expression) throws JasperException;

    boolean visit(FallBackAction fallBackAction) throws JasperException;

    boolean visit(ForwardAction forwardAction) throws JasperException;

    boolean visit(GetProperty getProperty) throws JasperException;

    boolean visit(IncludeAction includeAction) throws JasperException;

    boolean visit(IncludeDirective includeDirective) throws JasperException;

    boolean visit(InvokeAction invokeAction) throws JasperException;

    boolean visit(JspBody jspBody) throws JasperException;

    boolean visit(JspElement jspElement) throws JasperException;

    boolean visit(JspOutput jspOutput) throws JasperException;

    boolean visit(JspRoot jspRoot) throws JasperException;

    boolean visit(JspText jspText) throws JasperException;

    boolean visit(NamedAttribute namedAttribute) throws JasperException;

    boolean visit(PageDirective pageDirective) throws JasperException;

    boolean visit(ParamAction paramAction) throws JasperException;

    boolean visit(ParamsAction paramsAction) throws JasperException;

    boolean visit(PlugIn plugIn) throws JasperException;

    /**
     * Root and JspRoot are the top nodes of the two page syntaxes, so a visitor meant for both
     * kinds of page must handle both overloads.
     */
    boolean visit(Root root) throws JasperException;

    boolean visit(Scriptlet scriptlet) throws JasperException;

    boolean visit(SetProperty setProperty) throws JasperException;

    boolean visit(TagDirective tagDirective) throws JasperException;

    boolean visit(TaglibDirective taglibDirective) throws JasperException;

    boolean visit(TemplateText templateText) throws JasperException;

    boolean visit(UninterpretedTag uninterpretedTag) throws JasperException;

    boolean visit(UseBean useBean) throws JasperException;

    boolean visit(VariableDirective variableDirective) throws JasperException;

    /**
     * Unlike visit, the endVisit overloads declare no checked exception, so the walk cannot be
     * stopped from here with a JasperException.
     */
    void endVisit(AttributeDirective attributeDirective);

    void endVisit(AttributeGenerator attributeGenerator);

    void endVisit(AttributeWithELExpression attributeWithELExpression);

    void endVisit(Comment comment);

    void endVisit(CustomTag customTag);

    void endVisit(Declaration declaration);

    void endVisit(DoBodyAction doBodyAction);

    void endVisit(ELExpression elExpression);

    void endVisit(Expression expression);

    void endVisit(FallBackAction fallBackAction);

    void endVisit(ForwardAction forwardAction);

    void endVisit(GetProperty getProperty);

    void endVisit(IncludeAction includeAction);

    void endVisit(IncludeDirective includeDirective);

    void endVisit(InvokeAction invokeAction);

    void endVisit(JspBody jspBody);

    void endVisit(JspElement jspElement);

    void endVisit(JspOutput jspOutput);

    void endVisit(JspRoot jspRoot);

    void endVisit(JspText jspText);

    void endVisit(NamedAttribute namedAttribute);

    void endVisit(PageDirective pageDirective);

    void endVisit(ParamAction paramAction);

    void endVisit(ParamsAction paramsAction);

    void endVisit(PlugIn plugIn);

    void endVisit(Root root);

    void endVisit(Scriptlet scriptlet);

    void endVisit(SetProperty setProperty);

    void endVisit(TagDirective tagDirective);

    void endVisit(TaglibDirective taglibDirective);

    void endVisit(TemplateText templateText);

    void endVisit(UninterpretedTag uninterpretedTag);

    void endVisit(UseBean useBean);

    /**
     * A new Node subclass needs its own visit and endVisit pair here and in AbstractJspVisitor,
     * since there is no Node overload for the subclass's dispatch to resolve to.
     */
    void endVisit(VariableDirective variableDirective);
}
