/*
 * Describes access to an array element as a variable accessor: it keeps the element's type binding
 * and the literal index expression, and prints itself as a bracketed index suffix.
 */
package com.lanrivia.eclipse.analysis.dataflow.variables;

import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;

import org.eclipse.jdt.core.dom.ITypeBinding;

public class ArrayElementAccessor implements VariableAccessor {

	private ITypeBinding variableType;
	private LiteralExpression indexExpression;


	public ArrayElementAccessor( ITypeBinding variableType, LiteralExpression indexExpression ) {
		this.variableType = variableType;
		this.indexExpression = indexExpression;
	}


	public ITypeBinding getVariableType() {
		return variableType;
	}


	public LiteralExpression getIndexExpression() {
		return indexExpression;
	}


	public String toString() {
		StringBuffer result = new StringBuffer();
		// A null index expression prints as "[null]", since StringBuffer.append(Object) writes
		// null that way.
		result.append( "[" ).append( indexExpression ).append( "]" );
		return result.toString();
	}

}
