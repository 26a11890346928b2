package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Represents an expression that constructs an array.
 * The following are some valid construction expressions:
 *
 * <pre>
 *   new int[][] { {1, 2}, {3, 4} }
 *   new int[4][3]
 *   new char[] { 'b', 'a', 'r' }
 *   new String[0]
 * </pre>
 *
 * <code>ArrayCreationExpression</code> also provides a
 * method to access its <code>ArrayInitializationExpression</code>.
 *
 */
public class ArrayCreationExpression extends ExecutableExpression
{
    /**
     * Exactly one of sizes and initializer is set: the first constructor fills sizes and the
     * second the initializer. Methods test sizes for null to tell the two forms apart.
     */
    private TypeExpression elementType;
    private int            dimensions;
    private int[]          sizes;
    private ArrayInitializationExpression initializer;

    /**
     * Constructor for creating an <code>ArrayCreationExpression</code>
     * with the given element type and sizes.
     *
     * @param     elementType The type of the array being created
     * @param     sizes The number of elements in each of the
     *            array's dimensions
     */
    public ArrayCreationExpression(TypeExpression elementType, int[] sizes)
    {
        if(elementType == null)
        {
            throw new IllegalArgumentException("elementType cannot be null");
        }

        // At least one dimension is required. The dimension count is taken from the length, so {4,
        // 3} means two dimensions.
        if((sizes == null) || (sizes.length == 0))
        {
            throw new IllegalArgumentException(
                "sizes must be a non-empty array");
        }

        this.elementType  = elementType;
        this.dimensions   = sizes.length;
        // The array is stored as given, and copies made by copyReplacing share it.
        this.sizes        = sizes;
    }
    
    /**
     * Constructor for creating an <code>ArrayCreationExpression</code>
     * with the given element type, dimensions and initializer.
     *
     * @param     elementType The type of the array being created
     * @param     dimensions The number of dimensions that will
     * 			be indicated in the array creation expression
     * @param     initializer The initializer of the array
     */
    public ArrayCreationExpression(TypeExpression elementType,
    	int dimensions, ArrayInitializationExpression initializer)
    {
        if(elementType == null)
        {
            throw new IllegalArgumentException("elementType cannot be null");
        }

        // The initializer form carries no sizes, so the dimension count is given explicitly and
        // must be at least 1.
        if(dimensions <= 0)
        {
            throw new IllegalArgumentException("dimensions must be > 0");
        }
        
        if(initializer == null)
        {
        	throw new IllegalArgumentException("initializer cannot be null");
        }

        this.elementType  = elementType;
        this.dimensions   = dimensions;
        this.initializer = initializer;
        
        // Must run after elementType and dimensions are assigned, since getType builds the array
        // type from them. The cast relies on getType yielding an ArrayTypeExpression.
        initializer.setType((ArrayTypeExpression)getType());
    }
    
    public boolean isPrimary() { return true; }
    /**
     * A new type expression is built on every call from the element type and dimension count.
     */
    public TypeExpression getType()
    {
        return TypeExpression.forArrayType(getElementType(), getDimensions());
    }

    public TypeExpression getElementType() { return elementType; }
    public int getDimensions() { return dimensions; }
    public int[] getSizes() { return sizes; }
    public ArrayInitializationExpression getInitializer() { return initializer; }

    /**
     * Makes a copy of this <code>ArrayCreationExpression</code> instance
     * with toReplace replaced by newBy.  If toReplace is the same
     * as this <code>ArrayCreationExpression</code>, then newBy is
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
        ArrayCreationExpression copy;
        TypeExpression newElementType;

        if(this == toReplace)
        {
            return newBy;
        }

        newElementType = ((TypeExpression)elementType.copyReplacing(toReplace, newBy));
        assertionCopy = copyReplacing(getAssertionValues(), toReplace, newBy);

		// A null sizes array means the initializer form, where the initializer must be copied as
		// well.
		if(sizes == null)
		{
			ArrayInitializationExpression newInitializer =
				(ArrayInitializationExpression)initializer.copyReplacing(
					toReplace, newBy);

	        if((newElementType == elementType) &&
	            (newInitializer == initializer) &&
	            !assertionCopy.copyRequired())
	        {
	            return this;
	        }

	        copy = new ArrayCreationExpression(newElementType, dimensions, newInitializer);	        
		}
		else
		{
	        if((newElementType == elementType) &&
	            !assertionCopy.copyRequired())
	        {
	            return this;
	        }

	        copy = new ArrayCreationExpression(newElementType, sizes);
		}
		
        copy.setSymbolicName(getSymbolicName());
        copy.setComment(getComment());
        copy.addAssertionValues(assertionCopy.getResult());

        return copy;
    }

    public void writeOn(CodeWriter writer, CompilationContext context)
    {
        writer.print("new ");
        elementType.writeRawOn(writer, context);

        if(sizes != null)
        {
	        // Sizes {4, 3} print as [4][3], and no initializer follows.
	        for(int i = 0; i < dimensions; ++i)
	        {
	            writer.print('[');
	            writer.print(sizes[i]);
	            writer.print(']');
	        }

	        return;
        }

        // The initializer form prints one empty pair of brackets per dimension, then the
        // initializer, e.g. new char[] { 'b', 'a', 'r' }.
        for(int i = 0; i < dimensions; ++i)
        {
            writer.print("[]");
        }

        writer.print(' ');
        initializer.writeOn(writer, context);
    }

    public void accept(ExpressionVisitor visitor)
    {
        visitor.preVisit(this);

        if(visitor.visit(this))
        {
            elementType.accept(visitor);
            if(initializer != null) initializer.accept(visitor);
        }

        visitor.endVisit(this);
        visitor.postVisit(this);
    }

    public ExecutionResult execute(ExecutionContext context)
            throws ExecutionException
    {
        ExecutionResult result = elementType.execute(context);
        // The element type's result value is expected to be its Class object.
        Class elementClass = (Class)result.getResultValue();

		if(sizes != null)
		{
	        try
	        {
	            // Array.newInstance builds every dimension at once, so an int element class with
	            // sizes {4, 3} gives an int[4][3]. A negative size throws, and that is wrapped
	            // with internal set to false.
	            Object array = Array.newInstance(elementClass, sizes);
	            return ExecutionResult.normalCompletion(array.getClass(), array);
	        }
	        catch(Exception e)
	        {
	            throw new ExecutionException(false, e);
	        }
		}

        try
        {
            // The initializer builds the array itself from the element class.
            return initializer.execute(context, elementClass);
        }
        catch(ExecutionException e)
        {
            // Rethrown unchanged to keep its internal flag.
            throw e;
        }
        catch(Exception e)
        {
            // Other failures are wrapped as non-internal, unlike in ArrayAccessExpression.
            throw new ExecutionException(false, e);
        }
    }

    protected void addAllCommentsTo(List commentList)
    {
        super.addAllCommentsTo(commentList);
        elementType.addAllCommentsTo(commentList);
        if(initializer != null) initializer.addAllCommentsTo(commentList);
    }

    protected void writeDebugString(StringBuffer buffer)
    {
        buffer.append("new ");
        elementType.writeDebugString(buffer);

	    if(sizes != null)
	    {
	        for(int i = 0; i < dimensions; ++i)
	        {
	            buffer.append('[');
	            buffer.append(sizes[i]);
	            buffer.append(']');
	        }

	        return;
        }

        for(int i = 0; i < dimensions; ++i)
        {
            buffer.append("[]");
        }
        
        buffer.append(' ');
        initializer.writeDebugString(buffer);
    }
}
