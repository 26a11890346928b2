/*
 * Contract for template parts: write this part's output to the writer, using context for script
 * values.
 */
package com.lanrivia.assist.eclipse.pattern.template;

import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;

import java.io.PrintWriter;

public interface TemplateNode
{
	public void generateSource( PrintWriter writer, EvaluationContext context );
}
