/*
 * Lets parts of a generated method add themselves to its exception and parameter lists.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;

import java.util.ArrayList;

public interface MethodElementDescriptor {
	
	public void addExceptionsTo(ArrayList exceptionTypeNames, RealizationContext context) throws RealizationException;
	
	/**
	 * ParameterDescriptor adds a copy whose templates are already evaluated against the context.
	 */
	public void addParametersTo(ArrayList parameters, RealizationContext context) throws RealizationException;
	
}
