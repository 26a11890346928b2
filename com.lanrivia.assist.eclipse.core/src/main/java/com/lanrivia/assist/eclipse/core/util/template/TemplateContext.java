package com.lanrivia.assist.eclipse.core.util.template;

import java.util.HashMap;

/**
 *	TemplateContext contains the substitution variables for evaluating a template.
 */
public class TemplateContext {

//****************************************************************************************
//********** Instance Declarations
//****************************************************************************************

protected HashMap		variables;

//****************************************************************************************
//********** Constructors
//****************************************************************************************

/**
 *	Constructs an empty template context.
 */
public TemplateContext() {
	// Each name holds one value; setting a name again replaces its old value.
	variables = new HashMap();
}

//****************************************************************************************
//********** Public Methods
//****************************************************************************************

/**
 *	Returns the value of the specified substitution variable in this context.
 *
 *	@param		variableName
 *					The name of the variable to retrieve
 *
 *	@return		the value of the specified substitution variable in this context
 */
public String getVariable(String variableName) {
	// Returns null for a name that was never set. setVariable only stores Strings, so the cast
	// holds.
	return (String)variables.get(variableName);
}
//****************************************************************************************

/**
 *	Associates the specified value with the specified variable in this template context.
 *
 *	@param		variableName
 *					The name of the variable
 *	@param		value
 *					The associated value
 */
public void setVariable(String variableName, String value) {
	// A null value is stored as given and reads back the same as an unset name.
	variables.put(variableName, value);
}

}
