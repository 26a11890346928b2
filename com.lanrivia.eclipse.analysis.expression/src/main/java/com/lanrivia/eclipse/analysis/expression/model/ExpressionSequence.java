/*
 * Holds expressions written with ';' between them and run in order, where one chosen "primary"
 * element supplies the value and type of the whole. Every public constructor goes through
 * ExpressionSource, which splices the elements of any nested sequence into one array and works out
 * where the primary element lands. Execution runs each element in turn, stops at the first result
 * that carries an exception class name, and otherwise returns the primary element's result.
 * assignTo and copyReplacing build new sequences and leave this one unchanged.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of expressions where each expression is assumed to be separated by a ';'
 * in the target programming language.  The value of the primary expression (by default
 * the last one) is the value returned.
 */
public class ExpressionSequence extends ExecutableExpression
{

    /**
     * Position in expressions of the element whose result and type stand for the sequence. It is
     * set by ExpressionSource and stays 0 when the requested index matches no element.
     */
    private int primaryIndex;
    private ExecutableExpression[] expressions;

    public ExpressionSequence(ExecutableExpression[] expressions)
    {
        // The last element is the default primary. For example, three expressions give index 2. An
        // empty array gives -1, which matches no position, so the primary index stays 0.
        this( new ExpressionSource( expressions.length - 1, expressions ) );
    }

    public ExpressionSequence(int index, ExecutableExpression[] expressions)
    {
        this( new ExpressionSource( index, expressions ) );
    }

    public ExpressionSequence(List expressions)
    {
        // Same default as the array form: size minus one picks the last element of the list.
        this( new ExpressionSource( expressions.size() - 1, expressions ) );
    }

    public ExpressionSequence(int index, List expressions)
    {
        this( new ExpressionSource( index, expressions ) );
    }

    /**
     * Private constructor for shared resource
     */
    private ExpressionSequence(ExpressionSource source)
    {
        // Both values come from the spliced list, so the index counts positions after nested
        // sequences have been inlined, not positions in the caller's input.
        this.primaryIndex = source.getPrimaryIndex();
        this.expressions = source.getExpressions();
    }

    public TypeExpression getType()
    {
        // The type follows the primary element, which need not be the last one.
        return this.getPrimaryExpression().getType();
    }

    public int getPrimaryIndex()
    {
        return this.primaryIndex;
    }

    public ExecutableExpression getPrimaryExpression()
    {
        return this.expressions[this.primaryIndex];
    }

    /**
     * Return the variable identifier if the primary expression is assigning a
     * value explicitly to a target variable.
     */
    public VariableAccessExpression getPrimaryVariable()
    {
        // Narrows what getVariable would give. It returns null when the primary element is not an
        // assignment or assigns to something other than a variable access.
        ExecutableExpression expression = this.getPrimaryExpression();
        if (expression instanceof AssignmentExpression)
        {
            LeftHandSideExpression variable = ((AssignmentExpression) expression).getLeftHandSide();
            if (variable instanceof VariableAccessExpression)
            {
                return (VariableAccessExpression) variable;
            }
        }
        return null;
    }

    public ExecutableExpression[] getExpressions()
    {
        return this.expressions;
    }

    /**
     * Return the left hand side if the primary expression is an assignment.
     */
    public LeftHandSideExpression getVariable()
    {
        if (this.expressions[this.primaryIndex] instanceof AssignmentExpression)
        {
            return ((AssignmentExpression) this.expressions[this.primaryIndex]).getLeftHandSide();
        }
        return null;
    }

    public ExecutableExpression assignTo(LeftHandSideExpression leftHandSide)
    {
        int numberOfExpressions = this.expressions.length;
        ExecutableExpression[] resultExpressions;
        // When the primary element already assigns, a trailing assignment copies its left hand
        // side into the new target. For example, [a, x = b] assigned to y becomes [a, x = b, y =
        // x], with the primary index still 1. Otherwise the primary element is wrapped in place.
        if (this.expressions[this.primaryIndex] instanceof AssignmentExpression)
        {
            resultExpressions = new ExecutableExpression[numberOfExpressions + 1];
            System.arraycopy( this.expressions, 0, resultExpressions, 0, numberOfExpressions );
            resultExpressions[numberOfExpressions] = new AssignmentExpression(
                                                                               leftHandSide,
                                                                               ((AssignmentExpression) this.expressions[this.primaryIndex]).getLeftHandSide() );
        }
        else
        {
            resultExpressions = new ExecutableExpression[numberOfExpressions];
            System.arraycopy( this.expressions, 0, resultExpressions, 0, numberOfExpressions );
            resultExpressions[this.primaryIndex] = new AssignmentExpression( leftHandSide, this.expressions[this.primaryIndex] );
        }
        // The new array goes back through ExpressionSource, so the result uses the same splicing
        // and primary rules as any other sequence.
        return new ExpressionSequence( this.primaryIndex, resultExpressions );
    }

    public ExecutableExpression copyReplacing(ExecutableExpression target, ExecutableExpression replacement)
    {
        // This is an identity check, not equals, so only this exact instance is swapped out.
        if (this == target)
        {
            return replacement;
        }
        ExpressionArrayCopyResult expressionCopy = this.copyReplacing( this.expressions, target, replacement );
        // Assertion values are copied too, so a replacement also reaches them. A new sequence is
        // built only if either copy changed something; otherwise this instance is returned.
        ExpressionArrayCopyResult assertionCopy = this.copyReplacing( this.getAssertionValues(), target, replacement );
        if ((!expressionCopy.copyRequired()) && (!assertionCopy.copyRequired()))
        {
            return this;
        }

        // The constructor copies only the elements and primary index, so the symbolic name,
        // comment and assertions are carried over by hand.
        ExpressionSequence result = new ExpressionSequence( this.primaryIndex, expressionCopy.getResult() );
        result.setSymbolicName( this.getSymbolicName() );
        result.setComment( this.getComment() );
        result.addAssertionValues( assertionCopy.getResult() );
        return result;
    }

    public void writeOn(CodeWriter out, CompilationContext context)
    {
        // The separator is printed before every element except the first, so there is no trailing
        // ';'. Because println is used, two elements come out as "a;" and "b" on separate lines.
        for (int index = 0; index < this.expressions.length; index++)
        {
            if (index > 0)
            {
                out.println( ';' );
            }

            this.expressions[index].writeOn( out, context );
        }
    }

    public void accept(ExpressionVisitor visitor)
    {
        visitor.preVisit( this );
        // Order of calls: preVisit, visit, the children in array order only if visit returns true,
        // then endVisit and postVisit.
        boolean checkChildren = visitor.visit( this );
        if (checkChildren)
        {
            for (int i = 0; i < this.expressions.length; i++)
            {
                this.expressions[i].accept( visitor );
            }
        }
        visitor.endVisit( this );
        visitor.postVisit( this );
    }

    @Override
    public ExecutionResult execute(ExecutionContext context)
                                                            throws ExecutionException
    {
        try
        {
            ExecutionResult result = null;
            // Every element runs, including those after the primary one, so their side effects
            // still happen. Only the primary element's result is kept. With no elements the loop
            // does not run and null is returned.
            for (int index = 0; index < this.expressions.length; index++)
            {
                if (index == this.primaryIndex)
                {
                    result = this.expressions[index].execute( context );
                    // A result that names an exception class ends the sequence at once, and the
                    // remaining elements are not executed.
                    if (result.getExceptionClassName() != null)
                    {
                        return result;
                    }
                }
                else
                {
                    ExecutionResult sideResult = this.expressions[index].execute( context );
                    if (sideResult.getExceptionClassName() != null)
                    {
                        return sideResult;
                    }
                }
            }
            return result;
        }
        catch (ExecutionException ex)
        {
            // An ExecutionException is rethrown as it is so that the general catch below does not
            // wrap it again. Any other exception is wrapped.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new ExecutionException( false, ex );
        }
    }

    /**
     * Add all of the comments in this tree into the list provided.
     */
    protected void addAllCommentsTo(List result)
    {
        // This expression's own comment comes first, then each child's in array order, so the list
        // is collected in pre-order.
        super.addAllCommentsTo( result );
        for (int index = 0, max = this.expressions.length; index < max; index++)
        {
            this.expressions[index].addAllCommentsTo( result );
        }
    }

    protected void writeDebugString(StringBuffer out)
    {
        for (int index = 0; index < this.expressions.length; index++)
        {
            if (index > 0)
            {
                out.append( ';' );
            }

            if (index == this.primaryIndex)
            {
                out.append( "/**/" );
            }

            this.expressions[index].writeDebugString( out );
        }
    }

    /**
     * A convenience class for handling common parsing for expressions in a sequence.
     */
    private static class ExpressionSource
    {

        /**
         * Defaults to 0 when no element was flagged as primary.
         */
        private int primaryIndex;
        private ArrayList list;

        public ExpressionSource(int index, List expressions)
        {
            int maxIndex = expressions.size();
            this.list = new ArrayList( maxIndex );
            for (int i = 0; i < maxIndex; i++)
            {
                // Only the element at the requested position is flagged as primary.
                this.addExpression( (ExecutableExpression) expressions.get( i ), (i == index) );
            }
        }

        public ExpressionSource(int index, ExecutableExpression[] expressions)
        {
            int maxIndex = expressions.length;
            this.list = new ArrayList( maxIndex );
            for (int i = 0; i < maxIndex; i++)
            {
                this.addExpression( expressions[i], (i == index) );
            }
        }

        public int getPrimaryIndex()
        {
            return this.primaryIndex;
        }

        public ExecutableExpression[] getExpressions()
        {
            // Returns a new array built from the list, so the sequence does not share the
            // builder's list.
            return (ExecutableExpression[]) this.list.toArray( new ExecutableExpression[this.list.size()] );
        }

        /**
         * Handle nested ExpressionSequence instances so we don't end up with nesting.
         */
        private void addExpression(ExecutableExpression expression, boolean primary)
        {
            if (expression instanceof ExpressionSequence)
            {
                ExpressionSequence sequence = (ExpressionSequence) expression;

                // Copy in the nested expressions - noting the primary index along the way
                if (primary)
                {
                    // A nested primary element is offset by the number of elements already added.
                    // For example, with 2 elements in the list and a nested primary index of 1,
                    // the new index is 3. A nested sequence that is not itself primary loses its
                    // own primary marking.
                    this.primaryIndex = this.list.size() + sequence.getPrimaryIndex();
                }
                ExecutableExpression[] nestedExpressions = sequence.getExpressions();
                for (int i = 0; i < nestedExpressions.length; i++)
                {
                    this.list.add( nestedExpressions[i] );
                }
            }
            else
            {
                if (primary)
                {
                    this.primaryIndex = list.size();
                }
                this.list.add( expression );
            }
        }
    }
}
