package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.assist.eclipse.core.util.DoubleUtilities;
import com.lanrivia.assist.eclipse.core.util.FloatUtilities;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Represents an executable expression - i.e. one that can be executed.
 */
public abstract class ExecutableExpression
{

    /**
     * An empty array of ExecutableExpression
     */
    public static final ExecutableExpression[] EMPTY_ARRAY = new ExecutableExpression[0];

    /**
     * Shared context that getSource() uses when it builds and caches the text; it never changes
     * per instance.
     */
    private static final CompilationContext DEFAULT_COMPILATION_CONTEXT = new CompilationContext(null);
    /**
     * Zero-length, so handing the same instance to every caller cannot expose shared state.
     */
    private static final ExecutableExpression[] EMPTY_ASSERTION_VALUES = new ExecutableExpression[0];

    /**
     * Orders expressions by their source.
     */
    public static final Comparator SORT_BY_SOURCE = new Comparator() {
        // Compares the cached getSource() text, which includes any trailing comment, so two nodes
        // that differ only in comment sort apart.
        public int compare( Object firstValue, Object secondValue )
        {
            ExecutableExpression firstExpression = (ExecutableExpression) firstValue;
            ExecutableExpression secondExpression = (ExecutableExpression) secondValue;
            return firstExpression.getSource().compareTo( secondExpression.getSource() );
        }
    };

    /**
     * The symbolic name assigned to this expression, or null if none.
     */
    private String symbolicName;

    private String comment;
    /**
     * Null means none were added, or they were cleared; it is distinct from an empty list, which
     * addAssertionValues creates even for a zero-length array.
     */
    private ArrayList assertionValues;

    /**
     * The source for this expression
     */
    private String source;

    /**
     * Return true if this expression represents a <code>null</code> literal value.
     */
    public boolean isNull()
    {
        return false;
    }

    /**
     * Return true if this expression is a primary expression.
     */
    public boolean isPrimary()
    {
        return false;
    }

    /**
     * Return the symbolic name assigned to this expression, or null if none.
     */
    public String getSymbolicName()
    {
        return this.symbolicName;
    }

    /**
     * Set the symbolic name assigned to this expression.
     */
    public void setSymbolicName( String name )
    {
        this.symbolicName = name;

    }

    /**
     * The comment provided for this expression or null if none.
     */
    public String getComment()
    {
        return this.comment;
    }

    /**
     * A convenience method for accumulating all of the comments in this tree
     * into a list.
     */
    public List getAllComments()
    {
        ArrayList result = new ArrayList();
        this.addAllCommentsTo( result );
        return result;
    }

    /**
     * Set the comment provided for this expression.
     */
    public void setComment( String newComment )
    {
        this.comment = newComment;

    }

    // Expected methods
    /**
     * The expected type of this expression in the target programming language.
     */
    public abstract TypeExpression getType();

    /**
     * Return true if assertion values have been added to this expression and not cleared since.
     */
    public boolean hasAssertionValues()
    {
        return (this.assertionValues != null);
    }

    /**
     * Clear all assertion values that are currently assigned for this expression.
     */
    public void clearAssertionValues()
    {
        this.assertionValues = null;
    }

    /**
     * Clear all assertion values that are currently assigned for this expression including
     * all of its children.
     */
    public void clearAllAssertionValues()
    {
        this.accept(new AbstractExpressionVisitor() {
            public void preVisit( ExecutableExpression expression )
            {
                expression.clearAssertionValues();
            }
        });
    }

    /**
     * Return the assertion values assigned to this expression, or an empty array if none.
     */
    public ExecutableExpression[] getAssertionValues()
    {
        if (this.assertionValues == null)
        {
            return ExecutableExpression.EMPTY_ASSERTION_VALUES;
        }

        // A fresh array on each call, so callers may change it without touching the stored list.
        return (ExecutableExpression[]) this.assertionValues.toArray( new ExecutableExpression[this.assertionValues.size()] );
    }

    /**
     * Convenience method for adding an expression to the value stored using getAssertionValues().
     */
    public void addAssertionValue( ExecutableExpression expression )
    {
        if (this.assertionValues == null)
        {
            this.assertionValues = new ArrayList();
        }

        this.assertionValues.add( expression );
    }

    /**
     * Convenience method for adding expressions to the values stored using getAssertionValues().
     */
    public void addAssertionValues( ExecutableExpression[] expressions )
    {
        // The list is created before the loop, so passing an empty array still makes
        // hasAssertionValues() return true.
        if (this.assertionValues == null)
        {
            this.assertionValues = new ArrayList();
        }

        for (int index = 0; index < expressions.length; index++)
        {
            this.assertionValues.add( expressions[index] );
        }
    }

    /**
     * Assign this expression to the left hand side expression provided.
     */
    public ExecutableExpression assignTo( LeftHandSideExpression leftHandSide )
    {
        return new AssignmentExpression( leftHandSide, this );
    }

    /**
     * Return a copy of this expression replacing the target expression provided with the
     * replacement provided where encountered within this tree.  If no changes are made,
     * this instance should be returned.
     */
    public abstract ExecutableExpression copyReplacing( ExecutableExpression target,
                                                        ExecutableExpression replacement );

    // infrastructure methods
    /**
     * Return the source for this expression.
     */
    public String getSource()
    {
        // The text is computed once and kept; later calls to setComment or other changes do not
        // reset it, and equals, hashCode, toString and SORT_BY_SOURCE all read this cached value.
        if (this.source == null)
        {
            this.source = this.getSource( ExecutableExpression.DEFAULT_COMPILATION_CONTEXT );
        }

        return this.source;
    }

    /**
     * Return the source expression for this entry.
     */
    public String getSource( CompilationContext context )
    {
        CodeWriter writer = new CodeWriter( null );
        this.writeOn( writer, context );
        if (this.getComment() != null)
        {
            writer.print( " /* " );
            writer.print( this.getComment() );
            writer.print( " */" );
        }
        return writer.getString();
    }

    /**
     * Write the source expression onto the code writer provided
     */
    public abstract void writeOn( CodeWriter out, CompilationContext context );

    /**
     * Equality rests only on the cached source text, so structurally different trees that print
     * the same text are equal.
     */
    public boolean equals( Object object )
    {
        // isInstance accepts an object of this class or any subclass of it.
        if (!this.getClass().isInstance( object ))
        {
            return false;
        }

        String thisSource = this.getSource();
        String thatSource = ((ExecutableExpression) object).getSource();
        // Two null sources count as equal; one null and one non-null do not.
        if (thisSource == null)
        {
            if (thatSource == null)
            {
                return true;
            }
            return false;
        }

        return thisSource.equals( thatSource );
    }

    /**
     * Hashes the same cached text that equals compares, which keeps the two consistent.
     */
    public int hashCode()
    {
        return this.getSource().hashCode();
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // Wraps the source in #"..." so the output reads, for example, #"x + 1".
        buffer.append( "#\"" );
        buffer.append( this.getSource() );
        buffer.append( "\"" );
        return buffer.toString();
    }

    /**
     * Accept the visitor presented
     */
    public abstract void accept( ExpressionVisitor visitor );

    /**
     * Execute this expression in the context provided.
     */
    public abstract ExecutionResult execute( ExecutionContext context )
                                                                       throws ExecutionException;

    /**
     * Add all of the comments in this tree into the list provided.
     */
    protected void addAllCommentsTo( List result )
    {
        // Adds only this node's own comment; subclasses with children override this to add theirs.
        String currentComment = this.getComment();
        if (currentComment != null)
        {
            result.add( currentComment );
        }
    }

    /**
     * Used by subclasses for creating the debug string for this expression.
     */
    protected String getDebugString()
    {
        StringBuffer buffer = new StringBuffer();
        this.writeDebugString( buffer );
        return buffer.toString();
    }

    /**
     * The debug string representation of this expression.
     */
    protected abstract void writeDebugString( StringBuffer out );

    /**
     * Get the primitive hash code for this object.
     */
    protected int primitiveHashCode()
    {
        // Identity-based hash from Object, available because hashCode is overridden to use the
        // source text.
        return super.hashCode();
    }

    /**
     * Write the typeName provided on the output stream provided. This method will converted
     * any occurrences of the '$' character into the '.' character.
     */
    protected void writeTypeName( CodeWriter out, String typeName )
    {
        // May have to convert '$' to '.' in the typeName
        for (int index = 0, max = typeName.length(); index < max; index++)
        {
            // Every '$' becomes '.', so "java.util.Map$Entry" is written as "java.util.Map.Entry".
            char nextCharacter = typeName.charAt( index );
            if (nextCharacter == '$')
            {
                out.print( '.' );
            }
            else
            {
                out.print( nextCharacter );
            }
        }
    }

    /**
     * Copy the expressions provided - replacing any occurrence of the expression target with the
     * replacement provided. Return a result indicating whether an actual replacement was
     * encountered.
     */
    protected ExpressionArrayCopyResult copyReplacing( ExecutableExpression[] expressions,
                                                       ExecutableExpression target,
                                                       ExecutableExpression replacement )
    {
        int numberOfExpressions = expressions.length;
        boolean copyRequired = false;
        // A new array is always allocated, even when nothing changes; an empty input gives an
        // empty result with copyRequired false.
        ExecutableExpression[] resultExpressions = new ExecutableExpression[numberOfExpressions];
        for (int index = 0; index < numberOfExpressions; index++)
        {
            resultExpressions[index] = expressions[index].copyReplacing( target, replacement );
            // Identity comparison depends on copyReplacing returning the same instance when it
            // changes nothing; returning an equal copy would force a needless copy.
            if (resultExpressions[index] != expressions[index])
            {
                copyRequired = true;
            }
        }
        return new ExpressionArrayCopyResult( copyRequired, resultExpressions );
    }

    /**
     * Copy the expressions provided - replacing any occurrence of the expression target with the
     * replacement provided. Return a result indicating whether an actual replacement was
     * encountered.
     */
    protected TypeArrayCopyResult copyReplacing( TypeExpression[] expressions,
                                                 ExecutableExpression target, ExecutableExpression replacement )
    {
        int numberOfExpressions = expressions.length;
        boolean copyRequired = false;
        TypeExpression[] resultExpressions = new TypeExpression[numberOfExpressions];
        for (int index = 0; index < numberOfExpressions; index++)
        {
            // The cast assumes copyReplacing on a TypeExpression yields a TypeExpression; any
            // other result throws ClassCastException.
            resultExpressions[index] = (TypeExpression) expressions[index].copyReplacing( target, replacement );
            if (resultExpressions[index] != expressions[index])
            {
                copyRequired = true;
            }
        }
        return new TypeArrayCopyResult( copyRequired, resultExpressions );
    }

    // ==============================================================
    // Convenience and utility classes
    // ==============================================================

    /**
     * A class for holding a result from an array copy for an array of executable expressions.
     */
    public static class ExpressionArrayCopyResult
    {
        private boolean copyRequired;
        private ExecutableExpression[] result;

        public ExpressionArrayCopyResult(boolean copyRequired, ExecutableExpression[] result)
        {
            this.copyRequired = copyRequired;
            this.result = result;
        }

        /**
         * Return true if target replacements resulted in the need for a copy.
         */
        public boolean copyRequired()
        {
            return this.copyRequired;
        }

        /**
         * Return the array result of the copy replacing operation.
         */
        public ExecutableExpression[] getResult()
        {
            return this.result;
        }
    }

    /**
     * A class for holding a result from an array copy for an array of type expressions.
     */
    public static class TypeArrayCopyResult
    {
        private boolean copyRequired;
        private TypeExpression[] result;

        public TypeArrayCopyResult(boolean copyRequired, TypeExpression[] result)
        {
            this.copyRequired = copyRequired;
            this.result = result;
        }

        /**
         * Return true if target replacements resulted in the need for a copy.
         */
        public boolean copyRequired()
        {
            return this.copyRequired;
        }

        /**
         * Return the array result of the copy replacing operation.
         */
        public TypeExpression[] getResult()
        {
            return this.result;
        }
    }

    // ==============================================================
    // Expression factory methods
    // ==============================================================

    /**
     * Return an expression for the value provided.
     */
    public static ExecutableExpression forValue( byte value )
    {
        // The two extremes become references to the named constants, such as Byte.MIN_VALUE,
        // instead of numeric literals.
        if (value == Byte.MIN_VALUE)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Byte", TypeExpression.forPrimitiveType( "byte" ),
                                                         "MIN_VALUE" );
        }
        if (value == Byte.MAX_VALUE)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Byte", TypeExpression.forPrimitiveType( "byte" ),
                                                         "MAX_VALUE" );
        }
        return new LiteralExpression( "byte", Byte.toString( value ) );
    }

    /**
     * Return an expression for the value provided.
     */
    public static ExecutableExpression forValue( char value )
    {
        // The raw character is stored with no quotes or escaping added here; 'a' becomes "a".
        StringBuffer charBuffer = new StringBuffer( 1 );
        charBuffer.append( value );
        return new LiteralExpression( "char", charBuffer.toString() );
    }

    /**
     * Return an expression for the value provided.
     */
    public static ExecutableExpression forValue( short value )
    {
        if (value == Short.MIN_VALUE)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Short", TypeExpression.forPrimitiveType( "short" ),
                                                         "MIN_VALUE" );
        }
        if (value == Short.MAX_VALUE)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Short", TypeExpression.forPrimitiveType( "short" ),
                                                         "MAX_VALUE" );
        }
        return new LiteralExpression( "short", Short.toString( value ) );
    }

    /**
     * Return an expression for the value provided.
     */
    public static ExecutableExpression forValue( int value )
    {
        if (value == Integer.MIN_VALUE)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Integer", TypeExpression.forPrimitiveType( "int" ),
                                                         "MIN_VALUE" );
        }
        if (value == Integer.MAX_VALUE)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Integer", TypeExpression.forPrimitiveType( "int" ),
                                                         "MAX_VALUE" );
        }
        return new LiteralExpression( "int", Integer.toString( value ) );
    }

    /**
     * Return an expression for the value provided.
     */
    public static ExecutableExpression forValue( long value )
    {
        if (value == Long.MIN_VALUE)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Long", TypeExpression.forPrimitiveType( "long" ),
                                                         "MIN_VALUE" );
        }
        if (value == Long.MAX_VALUE)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Long", TypeExpression.forPrimitiveType( "long" ),
                                                         "MAX_VALUE" );
        }
        return new LiteralExpression( "long", Long.toString( value ) );
    }

    /**
     * Return an expression for the value provided.
     */
    public static ExecutableExpression forValue( float value )
    {
        // Float.MIN_VALUE is the smallest positive float (1.4E-45), not the most negative, so
        // -Float.MAX_VALUE falls through to a literal.
        if (FloatUtilities.compare( value, Float.MIN_VALUE ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Float", TypeExpression.forPrimitiveType( "float" ),
                                                         "MIN_VALUE" );
        }
        if (FloatUtilities.compare( value, Float.MAX_VALUE ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Float", TypeExpression.forPrimitiveType( "float" ),
                                                         "MAX_VALUE" );
        }
        if (FloatUtilities.compare( value, Float.POSITIVE_INFINITY ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Float", TypeExpression.forPrimitiveType( "float" ),
                                                         "POSITIVE_INFINITY" );
        }
        if (FloatUtilities.compare( value, Float.NEGATIVE_INFINITY ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Float", TypeExpression.forPrimitiveType( "float" ),
                                                         "NEGATIVE_INFINITY" );
        }
        if (FloatUtilities.compare( value, Float.NaN ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Float", TypeExpression.forPrimitiveType( "float" ),
                                                         "NaN" );
        }
        // Reached only by values that matched none of the named constants above.
        return new LiteralExpression( "float", Float.toString( value ) );
    }

    /**
     * Return an expression for the value provided.
     */
    public static ExecutableExpression forValue( double value )
    {
        // Double.MIN_VALUE is the smallest positive double (4.9E-324), not the most negative one.
        if (DoubleUtilities.compare( value, Double.MIN_VALUE ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Double",
                                                         TypeExpression.forPrimitiveType( "double" ), "MIN_VALUE" );
        }
        if (DoubleUtilities.compare( value, Double.MAX_VALUE ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Double",
                                                         TypeExpression.forPrimitiveType( "double" ), "MAX_VALUE" );
        }
        if (DoubleUtilities.compare( value, Double.POSITIVE_INFINITY ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Double",
                                                         TypeExpression.forPrimitiveType( "double" ),
                                                         "POSITIVE_INFINITY" );
        }
        if (DoubleUtilities.compare( value, Double.NEGATIVE_INFINITY ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Double",
                                                         TypeExpression.forPrimitiveType( "double" ),
                                                         "NEGATIVE_INFINITY" );
        }
        if (DoubleUtilities.compare( value, Double.NaN ) == 0)
        {
            return FieldAccessExpression.forStaticField( "java.lang", "Double",
                                                         TypeExpression.forPrimitiveType( "double" ), "NaN" );
        }
        return new LiteralExpression( "double", Double.toString( value ) );
    }

    /**
     * Return an expression for the string literal provided.
     */
    public static ExecutableExpression forValue( String value )
    {
        // The type is given as "java.lang.String" and the value is passed exactly as received.
        return new LiteralExpression( String.class.getName(), value );
    }

}
