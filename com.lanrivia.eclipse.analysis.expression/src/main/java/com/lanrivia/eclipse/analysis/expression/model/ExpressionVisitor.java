/*
 * Callback interface for walking expression trees. preVisit and postVisit receive every node
 * through its common base type, while the visit and endVisit overloads are chosen by concrete node
 * type. As ExpressionSequence.accept shows, the order is preVisit, visit, the children only when
 * visit returns true, endVisit, then postVisit. clearAllAssertionValues uses this through an
 * AbstractExpressionVisitor that overrides only preVisit.
 */
package com.lanrivia.eclipse.analysis.expression.model;

public interface ExpressionVisitor
{

    /**
     * Runs before the type-specific visit. clearAllAssertionValues relies on it to reach every
     * node that the walk descends into.
     */
    public void preVisit(ExecutableExpression node);

    public void postVisit(ExecutableExpression node);

    /**
     * The returned flag decides whether the walk descends into this node's children. When it is
     * false, endVisit and postVisit still run for the node itself.
     */
    public boolean visit(ArrayAccessExpression node);

    public boolean visit(ArrayCreationExpression node);

    public boolean visit(ArrayInitializationExpression node);

    public boolean visit(ArrayTypeExpression node);

    public boolean visit(AssignmentExpression node);

    public boolean visit(EmptyExpression node);

    public boolean visit(ExpressionSequence node);

    public boolean visit(FieldAccessExpression node);

    public boolean visit(InstanceCreationExpression node);

    public boolean visit(LiteralExpression node);

    public boolean visit(MethodInvocationExpression node);

    public boolean visit(MockObjectExpression node);

    public boolean visit(ParameterizedTypeExpression node);

    public boolean visit(PrimitiveTypeExpression node);

    public boolean visit(SimpleTypeExpression node);

    public boolean visit(ThisKeywordExpression node);

    public boolean visit(TypeCastExpression node);

    public boolean visit(TypeLiteralExpression node);

    public boolean visit(VariableAccessExpression node);

    public boolean visit(WildcardTypeExpression node);

    /**
     * Runs after the node's children have been walked and before postVisit.
     */
    public void endVisit(ArrayAccessExpression node);

    public void endVisit(ArrayCreationExpression node);

    public void endVisit(ArrayInitializationExpression node);

    public void endVisit(ArrayTypeExpression node);

    public void endVisit(AssignmentExpression node);

    public void endVisit(EmptyExpression node);

    public void endVisit(ExpressionSequence node);

    public void endVisit(FieldAccessExpression node);

    public void endVisit(InstanceCreationExpression node);

    public void endVisit(LiteralExpression node);

    public void endVisit(MethodInvocationExpression node);

    public void endVisit(MockObjectExpression node);

    public void endVisit(ParameterizedTypeExpression node);

    public void endVisit(PrimitiveTypeExpression node);

    public void endVisit(SimpleTypeExpression node);

    public void endVisit(ThisKeywordExpression node);

    public void endVisit(TypeCastExpression node);

    public void endVisit(TypeLiteralExpression node);

    public void endVisit(VariableAccessExpression node);

    public void endVisit(WildcardTypeExpression node);

}
