package com.lanrivia.assist.eclipse.junit.model.blank;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;

/**
 * Container to store rows for each method Template. 
 */
public class BlankRow 
{  
	// Attributes.
	private String 		methodName ;				// The method Template name. 
	private String 		fixture ;					// Stores the fixture if any.
	private String[] 	parameterList ;				// Will store the parameter list.
	
	/**
	 * Constructor. 
	 * @param methodName
	 */
	public BlankRow(String methodName, int numberOfParameters)
	{
		this.methodName 	= methodName ;
		
		// A negative count is only logged, and the allocation that follows then throws
		// NegativeArraySizeException, so no row is built.
		if (numberOfParameters < 0)
		{
			CodeProTestsEditorPlugin.log( new IllegalStateException("The number of parameters must be greater than 0") ) ;
		}
			
		// Allocate the parameter array.
		this.parameterList = new String[numberOfParameters] ;
		
		// Null the parameter values.
		for (int i =0; i< parameterList.length; i++) 
		{
			this.parameterList[i] = null;
		}
		
		// Set the fixture to null.
		this.fixture = null ;
	}

	// Getters and setters
	public String getMethodName() { return methodName ; }
	
	public void setMethodName(String methodName) { this.methodName = methodName ; }
	
	public boolean hasFixture () { if(fixture != null) { return true ; } else return false ; }			
	public String getFixture() { return fixture ; }
	public void setFixture( String fixture ) { this.fixture = fixture ; } 

	public void setParameter(int index, String value)
	{ 
		// The index must be in 0..numberOfParameters-1, or ArrayIndexOutOfBoundsException is
		// thrown. Writing null marks the slot unset again.
		parameterList[index] = value ;
	}
		
	/**
	 * Returns the row's own array, so writes to it change this row.
	 */
	public String[] getParameters() { return parameterList ; }
	public int getParametersSize() { return  parameterList.length ; }
	
	/**
	 * Counts the slots set so far. For example, three parameters with only the first set gives 1,
	 * while getParametersSize still gives 3.
	 */
	public int getNonNullNumberOfParameters()
	{
		int numberOfNonNullParameters = 0 ;
		for (int i =0; i< parameterList.length ; i++) 
		{
			if(parameterList[i] != null)
				numberOfNonNullParameters++ ;
		}
		return numberOfNonNullParameters  ;
	}
}
