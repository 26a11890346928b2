/*
 * Gives every JspVisitor callback an empty body: each visit answers true, and each preVisit,
 * postVisit and endVisit does nothing. A walk started with Node.accept and this visitor therefore
 * reaches every node of the tree, children in the order they were added, and changes nothing. A
 * subclass overrides only the node types it cares about. If an overridden visit answers false,
 * that node's children are skipped, but the node's own endVisit and postVisit still run.
 */
package com.lanrivia.eclipse.model.jsp.ast;

/**
 * A visitor that visits every node and does nothing; subclasses override the callbacks they need.
 */
public abstract class AbstractJspVisitor implements JspVisitor
{
    /**
     * Runs before the type-specific visit of every node, whatever its type, so a subclass that
     * needs one hook for all nodes can override this alone.
     */
    public void preVisit(Node node)
    {
    }

    /**
     * Runs last for each node, after its endVisit. It is not reached for a node whose visit, or
     * whose descendant's visit, threw, because accept does not catch JasperException.
     */
    public void postVisit(Node node)
    {
    }

    /**
     * Answering true here and in every visit below lets accept descend into each child; a subclass
     * that answers false for a node type skips that node's whole subtree.
     */
    public boolean visit(AttributeDirective attributeDirective) throws JasperException
    {
        return true;
    }

    public boolean visit(AttributeGenerator attributeGenerator) throws JasperException
    {
        return true;
    }

    /**
     * Because this answers true, the EL expressions held as children of the attribute are visited
     * as ELExpression nodes too.
     */
    public boolean visit(AttributeWithELExpression attributeWithELExpression) throws JasperException
    {
        return true;
    }

    public boolean visit(Comment comment) throws JasperException
    {
        return true;
    }

    public boolean visit(CustomTag customTag) throws JasperException
    {
        return true;
    }

    public boolean visit(Declaration declaration) throws JasperException
    {
        return true;
    }

    public boolean visit(DoBodyAction doBodyAction) throws JasperException
    {
        return true;
    }

    public boolean visit(ELExpression elExpression) throws JasperException
    {
        return true;
    }

    public boolean visit(Expression expression) throws JasperException
    {
        return true;
    }

    public boolean visit(FallBackAction fallBackAction) throws JasperException
    {
        return true;
    }

    public boolean visit(ForwardAction forwardAction) throws JasperException
    {
        return true;
    }

    public boolean visit(GetProperty getProperty) throws JasperException
    {
        return true;
    }

    public boolean visit(IncludeAction includeAction) throws JasperException
    {
        return true;
    }

    public boolean visit(IncludeDirective includeDirective) throws JasperException
    {
        return true;
    }

    public boolean visit(InvokeAction invokeAction) throws JasperException
    {
        return true;
    }

    public boolean visit(JspBody jspBody) throws JasperException
    {
        return true;
    }

    public boolean visit(JspElement jspElement) throws JasperException
    {
        return true;
    }

    public boolean visit(JspOutput jspOutput) throws JasperException
    {
        return true;
    }

    public boolean visit(JspRoot jspRoot) throws JasperException
    {
        return true;
    }

    /**
     * Answering true lets the template text child of the element be visited as well.
     */
    public boolean visit(JspText jspText) throws JasperException
    {
        return true;
    }

    public boolean visit(NamedAttribute namedAttribute) throws JasperException
    {
        return true;
    }

    public boolean visit(PageDirective pageDirective) throws JasperException
    {
        return true;
    }

    public boolean visit(ParamAction paramAction) throws JasperException
    {
        return true;
    }

    public boolean visit(ParamsAction paramsAction) throws JasperException
    {
        return true;
    }

    public boolean visit(PlugIn plugIn) throws JasperException
    {
        return true;
    }

    /**
     * When accept is called on the Root, answering false here skips every other node of the page
     * while still giving the Root its endVisit.
     */
    public boolean visit(Root root) throws JasperException
    {
        return true;
    }

    public boolean visit(Scriptlet scriptlet) throws JasperException
    {
        return true;
    }

    public boolean visit(SetProperty setProperty) throws JasperException
    {
        return true;
    }

    public boolean visit(TagDirective tagDirective) throws JasperException
    {
        return true;
    }

    public boolean visit(TaglibDirective taglibDirective) throws JasperException
    {
        return true;
    }

    public boolean visit(TemplateText templateText) throws JasperException
    {
        return true;
    }

    public boolean visit(UninterpretedTag uninterpretedTag) throws JasperException
    {
        return true;
    }

    public boolean visit(UseBean useBean) throws JasperException
    {
        return true;
    }

    public boolean visit(VariableDirective variableDirective) throws JasperException
    {
        return true;
    }

    /**
     * Each endVisit runs after the node's children, or right after visit when visit answered
     * false, so a subclass can undo here any state it pushed in the matching visit.
     */
    public void endVisit(AttributeDirective attributeDirective)
    {
    }

    public void endVisit(AttributeGenerator attributeGenerator)
    {
    }

    public void endVisit(AttributeWithELExpression attributeWithELExpression)
    {
    }

    public void endVisit(Comment comment)
    {
    }

    public void endVisit(CustomTag customTag)
    {
    }

    public void endVisit(Declaration declaration)
    {
    }

    public void endVisit(DoBodyAction doBodyAction)
    {
    }

    public void endVisit(ELExpression elExpression)
    {
    }

    public void endVisit(Expression expression)
    {
    }

    public void endVisit(FallBackAction fallBackAction)
    {
    }

    public void endVisit(ForwardAction forwardAction)
    {
    }

    public void endVisit(GetProperty getProperty)
    {
    }

    public void endVisit(IncludeAction includeAction)
    {
    }

    public void endVisit(IncludeDirective includeDirective)
    {
    }

    public void endVisit(InvokeAction invokeAction)
    {
    }

    public void endVisit(JspBody jspBody)
    {
    }

    public void endVisit(JspElement jspElement)
    {
    }

    public void endVisit(JspOutput jspOutput)
    {
    }

    public void endVisit(JspRoot jspRoot)
    {
    }

    public void endVisit(JspText jspText)
    {
    }

    public void endVisit(NamedAttribute namedAttribute)
    {
    }

    public void endVisit(PageDirective pageDirective)
    {
    }

    public void endVisit(ParamAction paramAction)
    {
    }

    public void endVisit(ParamsAction paramsAction)
    {
    }

    public void endVisit(PlugIn plugIn)
    {
    }

    /**
     * Runs after every node below the Root has been walked, so a subclass can finish a whole-page
     * result here.
     */
    public void endVisit(Root root)
    {
    }

    public void endVisit(Scriptlet scriptlet)
    {
    }

    public void endVisit(SetProperty setProperty)
    {
    }

    public void endVisit(TagDirective tagDirective)
    {
    }

    public void endVisit(TaglibDirective taglibDirective)
    {
    }

    public void endVisit(TemplateText templateText)
    {
    }

    public void endVisit(UninterpretedTag uninterpretedTag)
    {
    }

    public void endVisit(UseBean useBean)
    {
    }

    /**
     * Like the other endVisit callbacks, this one declares no JasperException, so an override that
     * must report a failure has to keep it in state or throw an unchecked exception.
     */
    public void endVisit(VariableDirective variableDirective)
    {
    }
}
