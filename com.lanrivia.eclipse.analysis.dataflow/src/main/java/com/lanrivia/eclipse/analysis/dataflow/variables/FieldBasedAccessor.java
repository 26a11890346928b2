/*
 * Describes a variable reached through a named field: it stores the field's type binding and name,
 * reports that type as the variable type, and prints as ".name" so it can follow a holder's text.
 */
package com.lanrivia.eclipse.analysis.dataflow.variables;

import org.eclipse.jdt.core.dom.ITypeBinding;

public class FieldBasedAccessor implements VariableAccessor {

	private ITypeBinding fieldType;
	private String fieldName;


	public FieldBasedAccessor( ITypeBinding fieldType, String fieldName ) {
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
