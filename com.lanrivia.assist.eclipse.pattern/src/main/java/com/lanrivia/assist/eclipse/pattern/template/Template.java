/*
 * Composite template node. Generating source runs each child in order against one writer and
 * context, so literal and script output interleave as they appeared in the template text.
 */
package com.lanrivia.assist.eclipse.pattern.template;

import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Template
	implements TemplateNode
{
	protected TemplateNode[] children;

	public Template( TemplateNode[] children )
	{
		super();
		this.children = children;
	}

	/**
	 * Convenience form that renders the whole template into a new string.
	 */
	public String generateSource( EvaluationContext context )
	{
		StringWriter buffer = new StringWriter();
		PrintWriter writer = new PrintWriter( buffer );
		generateSource( writer, context );
		return buffer.toString();
	}

	public void generateSource( PrintWriter writer, EvaluationContext context )
	{
		for ( int i=0; i < children.length; i++ )
		{
			children[ i ].generateSource( writer, context );
		}
	}



	/**
	 * Wraps text as one literal node without scanning for '$' markers; null input gives null.
	 */
	static public Template forSource( String source )
	{
        Template template;

        if ( source == null )
		{
			template = null;
		}
		else
		{
			template = new Template( new TemplateNode[]{ new SourceNode( source ) });
		}

		return template;
	}
}
