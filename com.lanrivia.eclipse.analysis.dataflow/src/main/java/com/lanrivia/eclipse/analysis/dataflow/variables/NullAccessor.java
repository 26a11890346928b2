/*
 * Holds a field type binding and a field name, reports the type as the variable type, and prints
 * as ".name"; its code matches FieldBasedAccessor member for member.
 */
package com.lanrivia.eclipse.analysis.dataflow.variables;

import org.eclipse.jdt.core.dom.ITypeBinding;

public class NullAccessor implements VariableAccessor {

	private ITypeBinding fieldType;
	private String fieldName;


	public NullAccessor( ITypeBinding fieldType, String fieldName ) {
		this.fieldType = fieldType;
		this.fieldName = fieldName;
	}


	public ITypeBinding getVariableType() {
		return fieldType;
	}


	public String getFieldName() {
		return fieldName;
	}


	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append( '.' ).append( fieldName );
		return result.toString();
	}

}
