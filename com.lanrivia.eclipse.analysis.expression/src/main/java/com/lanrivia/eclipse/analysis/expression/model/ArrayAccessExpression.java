/*
 * Models an element access such as data[i]. It can be printed as source, walked by visitors,
 * copied with a sub-expression swapped, read through reflection, or assigned through reflection.
 * Reading and assigning first evaluate the array expression, then the index expression, against
 * the same ExecutionContext. A result that already carries an exception class name is returned as
 * is. A null or non-array target, or a null or non-integral index, raises an ExecutionException
 * flagged as not internal. Any other exception, such as an index out of range in Array.get, is
 * wrapped as an internal ExecutionException.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Represents an array access, i.e., an expression that
 * accesses the element of an array indicated by some
 * expression.  The following are some examples:
 *
 * <pre>
 *   values[0]         // values is an array of primitive types
 *   intVals[2 * i]    // intVals is an array of ints
 *   data[i]           // data is an array of Objects
 * </pre>
 *
 */
public class ArrayAccessExpression extends LeftHandSideExpression
{
    /**
     * Declared element type, reported by getType and carried into copies and visits. execute and
     * assign never read it, since they use the runtime array instead.
     */
    private TypeExpression elementType;
    private ExecutableExpression arrayExpression;
    private ExecutableExpression indexExpression;

    /**
     * Constructor for <code>ArrayAccessExpression</code>.
     */
    public ArrayAccessExpression(TypeExpression elementType, ExecutableExpression arrayExpression,
            ExecutableExpression indexExpression)
    {
        if(elementType == null)
        {
            throw new IllegalArgumentException("elementType cannot be null");
        }

        if(arrayExpression == null)
        {
            throw new IllegalArgumentException("arrayExpression cannot be null");
        }

        if(indexExpression == null)
        {
            throw new IllegalArgumentException("indexExpression cannot be null");
        }

        // Components whose isNull() reports true are refused, because their value could never be
        // indexed or used as an index.
        if(arrayExpression.isNull())
        {
            throw new IllegalArgumentException("arrayExpression cannot have a value of null");
        }

        if(indexExpression.isNull())
        {
            throw new IllegalArgumentException("indexExpression cannot have a value of null");
        }

        this.elementType     = elementType;
        this.arrayExpression = arrayExpression;
        this.indexExpression = indexExpression;
    }

    public boolean isPrimary() { return true; }
    /**
     * The value of a[i] has the array's element type, so the expression's type is the element
     * type.
     */
    public TypeExpression getType() { return elementType; }
    public TypeExpression getElementType() { return elementType; }
    public ExecutableExpression getArrayExpression() { return arrayExpression; }
    public ExecutableExpression getIndexExpression() { return indexExpression; }

    /**
     * Makes a copy of this <code>ArrayAccessExpression</code> instance
     * with toReplace replaced by newBy.  If toReplace is the same
     * as this <code>ArrayAccessExpression</code>, then newBy is
     * returned.  If toReplace does not refer to any of the
     * components of this instance, then the return value is
     * this instance.
     *
     * @param     toReplace The <code>ExecutableExpression</code>
     *            to be replaced
     * @param     newBy The new value
     * @return    The copy, or this instance if no copy is necessary
     */
    public ExecutableExpression copyReplacing(ExecutableExpression toReplace,
        ExecutableExpression newBy)
    {
        ExecutableExpression.ExpressionArrayCopyResult assertionCopy;
        ArrayAccessExpression copy;
        ExecutableExpression newArrayExpression;
        ExecutableExpression newIndexExpression;
        TypeExpression newElementType;

        if(this == toReplace)
        {
            return newBy;
        }
        
        // The identity tests below rely on copyReplacing handing back the same instance when
        // nothing inside a component matched toReplace.
        newElementType = ((TypeExpression)elementType.copyReplacing(toReplace, newBy));
        newArrayExpression = arrayExpression.copyReplacing(toReplace, newBy);
        newIndexExpression = indexExpression.copyReplacing(toReplace, newBy);

        assertionCopy = copyReplacing(getAssertionValues(), toReplace, newBy);

        if((newElementType == elementType) &&
            (newArrayExpression == arrayExpression) &&
            (newIndexExpression == indexExpression) &&
            !assertionCopy.copyRequired())
        {
            return this;
        }

        // The copy goes through the constructor, so its null checks run again on the new
        // components. The symbolic name, comment and copied assertion values are then carried
        // over.
        copy = new ArrayAccessExpression(newElementType, newArrayExpression, newIndexExpression);
        copy.setSymbolicName(getSymbolicName());
        copy.setComment(getComment());
        copy.addAssertionValues(assertionCopy.getResult());

        return copy;
    }

    public void writeOn(CodeWriter writer, CompilationContext context)
    {
        // The array expression is printed with no added parentheses, followed by the bracketed
        // index, for example intVals[2 * i].
        arrayExpression.writeOn(writer, context);
        writer.print('[');
        indexExpression.writeOn(writer, context);
        writer.print(']');
    }

    public void accept(ExpressionVisitor visitor)
    {
        visitor.preVisit(this);

        if(visitor.visit(this))
        {
            // Children are visited in the order element type, array, index, and only when visit
            // returned true.
            elementType.accept(visitor);
            arrayExpression.accept(visitor);
            indexExpression.accept(visitor);
        }

        visitor.endVisit(this);
        visitor.postVisit(this);
    }

    public ExecutionResult execute(ExecutionContext context)
            throws ExecutionException
    {
        try
        {
            // The array is evaluated before the index, so its side effects come first, as in Java.
            ExecutionResult arrayResult = arrayExpression.execute(context);
            // An exception recorded by the array expression ends evaluation here, so the index
            // expression is never run.
            if(arrayResult.getExceptionClassName() != null) return arrayResult;
            

	        Object array = arrayResult.getResultValue();
	        
	        if(array == null)
	        {
	            // The false flag marks this as a failure of the evaluated code, not an internal
	            // error.
	            throw new ExecutionException(false, new NullPointerException());
	        }
	
	        if(!isArray(array))
	        {
	            throw new ExecutionException(false, new IllegalStateException());
	        }
	
	        
            ExecutionResult indexResult = indexExpression.execute(context);
            if(indexResult.getExceptionClassName() != null) return indexResult;
            
	        Object index = indexResult.getResultValue();
	        
	        if(index == null)
	        {
	            throw new ExecutionException(false, new NullPointerException());
	        }
	
	        // Only Byte, Character, Short and Integer pass, so a Long index is rejected as in
	        // Java.
	        if(!isIntegral(index))
	        {
	            throw new ExecutionException(false, new IllegalStateException());
	        }
	        
	        // Array.get boxes primitive elements. For an int[] {5, 7} at index 1 the value is
	        // Integer 7, so the result class is Integer.class. For a null element of a String[],
	        // the result class falls back to the component type, String.class.
	        Object resultValue = Array.get(array, indexValue(index));
	        return ExecutionResult.normalCompletion(
	                (resultValue == null) ? array.getClass().getComponentType() : resultValue.getClass(),
	                resultValue);
        }
        catch(ExecutionException e)
        {
            // ExecutionExceptions are rethrown unchanged so their internal flag is kept.
            throw e;
        }
        catch(Exception e)
        {
            // Anything else, such as ArrayIndexOutOfBoundsException from Array.get, is wrapped
            // with the one-argument constructor and so flagged internal.
            throw new ExecutionException(e);
        }
    }

    /**
     * Runs the same array and index checks as execute, then evaluates theExpression last. This
     * matches Java's order of left-hand operands before the assigned value.
     */
    public ExecutionResult assign(ExecutableExpression theExpression, ExecutionContext context)
            throws ExecutionException
    {
        try
        {
            ExecutionResult  arrayResult = arrayExpression.execute(context);
            if(arrayResult.getExceptionClassName() != null) return arrayResult;
            Object array = arrayResult.getResultValue();
        
            if(array == null)
            {
                throw new ExecutionException(false, new NullPointerException());
            }
    
            if(!isArray(array))
            {
                throw new ExecutionException(false, new IllegalStateException());
            }
    
            ExecutionResult indexResult = indexExpression.execute(context);
            if(indexResult.getExceptionClassName() != null) return indexResult;
            Object index = indexResult.getResultValue();
            
            if(index == null)
            {
                throw new ExecutionException(false, new NullPointerException());
            }
    
            if(!isIntegral(index))
            {
                throw new ExecutionException(false, new IllegalStateException());
            }
            
            ExecutionResult valueResult = theExpression.execute(context);
            if(valueResult.getExceptionClassName() != null) return valueResult;
            
            // Array.set unboxes the value for primitive arrays. A value of the wrong type makes it
            // throw, and that exception ends up wrapped as internal below.
            Array.set(array, indexValue(index), valueResult.getResultValue());
            // The value result is returned, since an assignment evaluates to the assigned value.
            return valueResult;
        }
        catch(ExecutionException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new ExecutionException(e);
        }
    }

    protected void addAllCommentsTo(List commentList)
    {
        // Comments are collected in the order this node, element type, array, index.
        super.addAllCommentsTo(commentList);
        elementType.addAllCommentsTo(commentList);
        arrayExpression.addAllCommentsTo(commentList);
        indexExpression.addAllCommentsTo(commentList);
    }

    protected void writeDebugString(StringBuffer buffer)
    {
        // The debug form has the same array[index] shape as writeOn.
        arrayExpression.writeDebugString(buffer);
        buffer.append('[');
        indexExpression.writeDebugString(buffer);
        buffer.append(']');
    }

    /**
     * Determines whether theObject is an array.
     *
     * @param     theObject An <code>Object</code> reference
     * @return    True if theObject is an array
     */
    private boolean isArray(Object theObject)
    {
        // The Object[] test covers every reference array, including multidimensional ones: int[][]
        // is an Object[] whose elements are int[].
        if((theObject instanceof boolean[]) ||
            (theObject instanceof byte[]) ||
            (theObject instanceof char[]) ||
            (theObject instanceof short[]) ||
            (theObject instanceof int[]) ||
            (theObject instanceof long[]) ||
            (theObject instanceof float[]) ||
            (theObject instanceof double[]) ||
            (theObject instanceof Object[]))
        {
            return true;
        }

        return false;
    }

    /**
     * Determines whether theObject is an integral value.
     *
     * @param     theObject An <code>Object</code> reference
     * @return    True if theObject is an integral value
     */
    private boolean isIntegral(Object theObject)
    {
        if((theObject instanceof Byte) ||
            (theObject instanceof Character) ||
            (theObject instanceof Short) ||
            (theObject instanceof Integer))
        {
            return true;
        }

        return false;
    }

    /**
     * Converts an integral index value to an int.
     *
     * @param     theIndex An integral value accepted by isIntegral
     * @return    The corresponding int value
     */
    private int indexValue(Object theIndex)
    {
        // Character is not a Number, so its char code is used directly. For example, 'A' gives
        // index 65.
        if(theIndex instanceof Character)
        {
            return ((Character)theIndex).charValue();
        }

        // Byte, Short and Integer all reach here, and intValue returns their value unchanged.
        return ((Number)theIndex).intValue();
    }
}
