/*
 * Pairs a variable with a value and compares pairs by content; an element whose variable and value
 * are both null counts as the null element, and intersection keeps only the parts two elements
 * share.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

public class ExecutionStackElement
{
	private VariableInformation variable;

	private Object value;
	
	public static final ExecutionStackElement NULL_ELEMENT = new ExecutionStackElement(null, null);
	
	
	public ExecutionStackElement(VariableInformation variable, Object value)
	{
		this.variable = variable;
		this.value = value;
	}
	
	
	/**
	 * Checks contents rather than identity, so a newly built element holding two nulls also
	 * reports true.
	 */
	public boolean isNull()
	{
		if (variable == null && value == null)
		{
			return true;
		}
		return false;
	}
	
	
	public VariableInformation getVariable()
	{
		return variable;
	}
	
	
	public Object getValue()
	{
		return value;
	}
	
	public boolean equals(Object object)
	{
		if (object instanceof ExecutionStackElement)
		{
			ExecutionStackElement element = (ExecutionStackElement)object;
			if (equals(variable, element.variable) && equals(value, element.value))
			{
				return true;
			}
		}
		return false;
	}
	
	
	public int hashCode()
	{
		// A null part adds zero, so elements that equals accepts, which match part by part, always
		// get equal hashes.
		return (variable == null ? 0 : (variable.hashCode() << 5)) +
		       (value == null ? 0 : value.hashCode());	
	}
	
	public String toString()
	{
		return new StringBuffer("(").append(variable).append(", ").append(value).append(")").toString();
	}

	
	/**
	 * Returns an element keeping only the parts that are equal in both elements,
	 * or NULL_ELEMENT if nothing is shared.
	 */
	public ExecutionStackElement intersection(ExecutionStackElement element)
	{
		// Example: (v, 1) with (v, 2) gives (v, null), while (v, 1) with (w, 2) shares nothing and
		// gives NULL_ELEMENT.
		VariableInformation newVariable = equals(this.variable, element.variable) ? this.variable : null;
		Object newValue = equals(this.value, element.value) ? this.value : null;
		if (newVariable == null && newValue == null)
		{
			return NULL_ELEMENT;
		}
		else
		{
			return new ExecutionStackElement(newVariable, newValue);
		}
	}
	
	
	/**
	 * Null-safe equality check.
	 */
	private boolean equals(Object object1, Object object2)
	{
		if (object1 == null)
		{
			return (object2 == null);
		}
		else
		{
			if (object2 == null)
			{
				return false;
			}
			else
			{
				return object1.equals(object2);
			}
		}
	}
}
