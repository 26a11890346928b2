/*
 * Turns the value recorded for an execution stack element into a literal expression. The element's
 * own value is used first, and the value of its variable only when the element holds none. A JDT
 * null literal node maps to the shared null expression, a Boolean to the shared true or false
 * expression, and the other boxed primitives and strings to the matching forValue overload.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;

import org.eclipse.jdt.core.dom.NullLiteral;

public class ParsingUtilities
{
	public static ExecutableExpression getProposedValue( ExecutionStackElement valueInfo )
	{
		Object value = valueInfo.getValue();
		// A null on the element is not taken as a Java null literal; the variable's recorded value
		// is used instead, if there is a variable.
		if ( value == null )
		{
			VariableInformation variable = valueInfo.getVariable();
			if ( variable != null )
			{
				value = variable.getValue();
			}
		}
		
		if ( value instanceof NullLiteral )
		{
			return LiteralExpression.NULL_VALUE;
		}
		else if ( value instanceof Boolean )
		{
			return ( ((Boolean) value).booleanValue() ) ? LiteralExpression.TRUE_VALUE : LiteralExpression.FALSE_VALUE;
		}
		else if ( value instanceof Byte )
		{
			return ExecutableExpression.forValue( ((Byte) value).byteValue() );
		}
		else if ( value instanceof Character )
		{
			return ExecutableExpression.forValue( ((Character) value).charValue() );
		}
		else if ( value instanceof Short )
		{
			return ExecutableExpression.forValue( ((Short) value).shortValue() );
		}
		else if ( value instanceof Integer )
		{
			return ExecutableExpression.forValue( ((Integer) value).intValue() );
		}
		else if ( value instanceof Long )
		{
			return ExecutableExpression.forValue( ((Long) value).longValue() );
		}
		else if ( value instanceof Float )
		{
			return ExecutableExpression.forValue( ((Float) value).floatValue() );
		}
		else if ( value instanceof Double )
		{
			return ExecutableExpression.forValue( ((Double) value).doubleValue() );
		}
		else if ( value instanceof String )
		{
			return ExecutableExpression.forValue( (String) value );
		}
		else
		{
			// Any other type gives null, and so does a value that is still null after the
			// fallback, because instanceof is false for null.
			return null;
		}
	}

	public static ExecutableExpression getProposedValue( String string )
	{
		return ExecutableExpression.forValue( string );
	}
}
