/*
 * Template node holding literal text, printed unchanged whatever the evaluation context.
 */
package com.lanrivia.assist.eclipse.pattern.template;

import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;

import java.io.PrintWriter;

public class SourceNode
	implements TemplateNode
{
	protected String sourceCode;

	public SourceNode( String sourceCode )
	{
		super();
		this.sourceCode = sourceCode;
	}

	public void generateSource( PrintWriter writer, EvaluationContext context )
	{
		writer.print( sourceCode );
	}
}
