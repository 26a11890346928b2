/*
 * Gives every visitor hook an empty body, so a subclass overrides only the hooks it needs. Each
 * visit method returns true, which in accept methods such as ArrayAccessExpression.accept lets
 * traversal go on into the node's child expressions. The preVisit, endVisit and postVisit hooks do
 * nothing by default.
 */
package com.lanrivia.eclipse.analysis.expression.model;

/**
 * Provides default implementations of all <code>ExpressionVisitor</code>
 * methods.  Subclasses may override individual methods as needed.
 *
 */
public abstract class AbstractExpressionVisitor
        implements ExpressionVisitor
{
    /**
     * Accept methods such as ArrayAccessExpression.accept call preVisit first and postVisit last,
     * around the typed visit and endVisit calls. That makes these two hooks the place for work
     * that does not depend on the node's concrete type.
     */
    public void preVisit(ExecutableExpression element) {}
    public void postVisit(ExecutableExpression element) {}

    /**
     * An override that returns false skips that node's children. endVisit and postVisit are still
     * called for the node itself.
     */
    public boolean visit(ArrayAccessExpression expression) { return true; }
    public boolean visit(ArrayCreationExpression expression) { return true; }
    public boolean visit(ArrayInitializationExpression expression) { return true; }
    public boolean visit(ArrayTypeExpression expression) { return true; }
    public boolean visit(AssignmentExpression expression) { return true; }
    public boolean visit(EmptyExpression expression) { return true; }
    public boolean visit(ExpressionSequence expression) { return true; }
    public boolean visit(FieldAccessExpression expression) { return true; }
    public boolean visit(InstanceCreationExpression expression) { return true; }
    public boolean visit(LiteralExpression expression) { return true; }
    public boolean visit(MethodInvocationExpression expression) { return true; }
    public boolean visit(MockObjectExpression expression) { return true; }
    public boolean visit(ParameterizedTypeExpression expression) { return true; }
    public boolean visit(PrimitiveTypeExpression expression) { return true; }
    public boolean visit(SimpleTypeExpression expression) { return true; }
    public boolean visit(ThisKeywordExpression expression) { return true; }
    public boolean visit(TypeCastExpression expression) { return true; }
    public boolean visit(TypeLiteralExpression expression) { return true; }
    public boolean visit(VariableAccessExpression expression) { return true; }
    public boolean visit(WildcardTypeExpression expression) { return true; }

    /**
     * endVisit runs after the children have been visited or skipped, and before postVisit.
     */
    public void endVisit(ArrayAccessExpression expression) {}
    public void endVisit(ArrayCreationExpression expression) {}
    public void endVisit(ArrayInitializationExpression expression) {}
    public void endVisit(ArrayTypeExpression expression) {}
    public void endVisit(AssignmentExpression expression) {}
    public void endVisit(EmptyExpression expression) {}
    public void endVisit(ExpressionSequence expression) {}
    public void endVisit(FieldAccessExpression expression) {}
    public void endVisit(InstanceCreationExpression expression) {}
    public void endVisit(LiteralExpression expression) {}
    public void endVisit(MethodInvocationExpression expression) {}
    public void endVisit(MockObjectExpression expression) {}
    public void endVisit(ParameterizedTypeExpression expression) {}
    public void endVisit(PrimitiveTypeExpression expression) {}
    public void endVisit(SimpleTypeExpression expression) {}
    public void endVisit(ThisKeywordExpression expression) {}
    public void endVisit(TypeCastExpression expression) {}
    public void endVisit(TypeLiteralExpression expression) {}
    public void endVisit(VariableAccessExpression expression) {}
    public void endVisit(WildcardTypeExpression expression) {}
}
