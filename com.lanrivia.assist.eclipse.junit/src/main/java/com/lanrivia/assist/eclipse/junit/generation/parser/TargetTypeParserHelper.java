/*
 * Base class for parser helpers: it stores the parser and descriptor it is attached to, reads its
 * identifier and name through the descriptor, and inherits the value conversion from
 * ParsingUtilities. By default process yields the shared NULL_ELEMENT, whatever it is given.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Root of all target type parser helper implementations.
  */
public abstract class TargetTypeParserHelper extends ParsingUtilities
{
	private TargetTypeParser               parser;
	private TargetTypeParserHelperDescriptor descriptor;
	
	public TargetTypeParser getParser()
	{
		return this.parser;
	}
	
	public void setParser( TargetTypeParser newParser )
	{
		this.parser = newParser;
	}
	
	public TargetTypeParserHelperDescriptor getDescriptor()
	{
		return this.descriptor;
	}
	
	public void setDescriptor( TargetTypeParserHelperDescriptor newDescriptor )
	{
		this.descriptor = newDescriptor;
	}
	
	/**
	 * Needs a descriptor to have been set, as createHelper does; without one this call throws a
	 * NullPointerException.
	 */
	public String getIdentifier()
	{
		return getDescriptor().getIdentifier();
	}
	
	public String getName()
	{
		return getDescriptor().getName();
	}
	
	public ExecutionStackElement process(
		MethodInvocation           methodInvocation,
		ExecutionStackElement      target,
		ExecutionStackElement[] arguments
	)
	{
		return ExecutionStackElement.NULL_ELEMENT;
	}
}
