package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.eclipse.analysis.expression.model.AbstractExpressionVisitor;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.InvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;

import java.util.HashSet;

/**
 * Collects exception type names from every method and constructor invocation it visits. The set
 * drops duplicates, so each name appears once, and the order of the returned array is not defined.
 */
public class ExceptionTypeGatherer extends AbstractExpressionVisitor
{
    /**
     * Raw set of String fully qualified names.
     */
    private HashSet referencedTypeNames = new HashSet();
    
    /**
     * Gather the fully qualified names of the exception types declared by the
     * method and constructor invocations within this expression.
     * 
     * @param expression the expression to examine
     * @return The fully qualified names of all exception types referenced in the expression.
     */
    public static String[] getExceptionTypeNames(ExecutableExpression expression)
    {
        // A fresh gatherer per call keeps names from earlier expressions out of this result.
        ExceptionTypeGatherer gatherer = new ExceptionTypeGatherer();
        expression.accept(gatherer);
        return gatherer.getReferencedTypeNames();
    }
    
    /**
     * @return The fully qualified names of the exception types gathered so far.
     */
    public String[] getReferencedTypeNames()
    {
        // Each call returns a new array. It is empty when no visited invocation declares an
        // exception.
        return (String[]) this.referencedTypeNames.toArray(new String[this.referencedTypeNames.size()]);
    }
    
    /* (non-Javadoc)
     * @see com.lanrivia.eclipse.analysis.expression.model.AbstractExpressionVisitor#visit(com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression)
     */
    public boolean visit(InstanceCreationExpression expression)
    {
        this.processInvocation(expression);
        return true;
    }

    /* (non-Javadoc)
     * @see com.lanrivia.eclipse.analysis.expression.model.AbstractExpressionVisitor#visit(com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression)
     */
    public boolean visit(MethodInvocationExpression expression)
    {
        this.processInvocation(expression);
        return true;
    }
    
    /**
     * process a method or constructor invocation.
     * 
     * @param expression the invocation expression
     */
    private void processInvocation(InvocationExpression expression)
    {
        TypeExpression[] exceptionTypes = expression.getExceptionTypes();
        for (int i = 0; i < exceptionTypes.length; i++)
        {
            // A method named in several throws clauses adds its name only once, because the set
            // ignores repeats.
            this.referencedTypeNames.add(exceptionTypes[i].getFullyQualifiedName());
        }
    }
}
