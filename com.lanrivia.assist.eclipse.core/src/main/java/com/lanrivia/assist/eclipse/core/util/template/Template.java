package com.lanrivia.assist.eclipse.core.util.template;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

/**
 *	Template provides simple variable substitution.  The syntax for variable references
 *		is ${<i>variable identifier</i>}.  For example, the following declares a template
 *		and then substitutes the value of the variable <code>name</code>:
 *		<blockquote><pre>
 *		Template		template = new Template("class = ${name}");
 *		TemplateContext	context = new TemplateContext();
 *		context.setVariable("name", "String");
 *		String			result = template.evaluate(context); // result contains "class = String"
 *		</pre></blockquote>
 *		A template can be evaluated in any number of template contexts. <p>
 */
public class Template {

//****************************************************************************************
//********** Instance Declarations
//****************************************************************************************

protected TemplatePart[]	templateParts;

//****************************************************************************************
//********** Constructors
//****************************************************************************************

/**
 *	Constructs a template for the specified template string.
 *
 *	@param	template
 *				The complete template string
 */
public Template(String template) {
	// The template is parsed once here; evaluate only walks the parts, so one Template can be
	// evaluated in many contexts.
	templateParts = parseTemplate(template);
}

//****************************************************************************************
//********** Public Methods
//****************************************************************************************

/**
 *	Returns the result of evaluating this template in the specified context.
 *
 *	@param		context
 *					The template context in which to evaluate this template
 *
 *	@return		the result of evaluating this template in the specified context
 */
public String evaluate(TemplateContext context) {
	StringBuffer	buffer = new StringBuffer();

	for (int i = 0; i < templateParts.length; i++)
		templateParts[i].append(buffer, context);

	return buffer.toString();
}
//****************************************************************************************

/**
 *	Returns a string representation of this object for debugging purposes.
 *
 *	@return		a string representation of this object for debugging purposes
 */
public String toString() {
	StringBuffer	buffer = new StringBuffer();

	for (int i = 0; i < templateParts.length; i++)
		buffer.append(templateParts[i]);

	return buffer.toString();
}

//****************************************************************************************
//********** Protected Methods
//****************************************************************************************

/**
 *	Parses a template string into a list of template parts.
 */
protected TemplatePart[] parseTemplate(String template) {
	int				lastStart = 0;
	// Parsing splits the text at each "${" into literal parts and variable parts.
	int				start = template.indexOf("${");
	ArrayList		parts = new ArrayList(5);

	while (start >= 0) {
		// Append literal text before this part of the template.
		if (start > lastStart)
			parts.add(new Literal(template.substring(lastStart, start)));

		// Append variable substitution.
		int	end = template.indexOf("}", start);
		if (end >= 0) {
			// The name is the raw text between "${" and the next "}", without trimming. "${}"
			// gives an empty name, and "${a${b}" gives the name "a${b".
			parts.add(new Variable(template.substring(start+2, end)));
			// Searching resumes after the closing brace, so a "}" inside a later literal is left
			// alone.
			lastStart = end+1;
		}
		else {
			// Unterminated variable reference: keep the rest as literal text
			Logger.log(new StringBuffer("Malformed template: \"").append(template).append("\"").toString(), new Throwable());
			// The logged Throwable only supplies a stack trace. The literal starts at "${", so the
			// unterminated reference is output unchanged.
			parts.add(new Literal(template.substring(start)));
			// Returns here so the trailing-literal step below does not append the same text a
			// second time.
			return (TemplatePart[])parts.toArray(new TemplatePart[parts.size()]);
		}

		start = template.indexOf("${", lastStart);
	}

	// Example: "a ${x} b" parses to Literal "a ", Variable x, Literal " b". An empty template has
	// no parts and evaluates to "".
	if (lastStart < template.length())
		parts.add(new Literal(template.substring(lastStart)));

	return (TemplatePart[])parts.toArray(new TemplatePart[parts.size()]);
}

//****************************************************************************************
//********** Inner Classes
//****************************************************************************************

/**
 *	A part of a template string to be evaluated in a template context.
 */
public static abstract class TemplatePart {

/**
 *	Appends the result of evaluating this part of a template string in the specified
 *		template context to the specified string buffer.
 *
 *	@param		buffer
 *					The string buffer to which to append the result
 *	@param		context
 *					The context in which to evaluate this part of the template string
 */
public abstract void append(StringBuffer buffer, TemplateContext context);

}
//****************************************************************************************

/**
 *	A part of a templete string that is always literal.
 */
public static class Literal extends TemplatePart {

protected String		value;

/**
 *	Constructs a literal string part of a template string.
 *
 *	@param		value
 *					The template part string
 */
public Literal(String value) {
	this.value = value;
}

public void append(StringBuffer buffer, TemplateContext context) {
	buffer.append(value);
}

/**
 *	Returns a string representation of this object for debugging purposes.
 *
 *	@return		a string representation of this object for debugging purposes
 */
public String toString() {
	return value;
}

}
//****************************************************************************************

/**
 *	A part of a templete string that represents a substituion value.
 */
public static class Variable extends TemplatePart {

protected String		name;

/**
 *	Constructs a variable substitution part of a template string.
 *
 *	@param		name
 *					The identifier of the substitution variable
 */
public Variable(String name) {
	this.name = name;
}

public void append(StringBuffer buffer, TemplateContext context) {
	// A name with no value in the context returns null, which StringBuffer appends as the text
	// "null".
	buffer.append(context.getVariable(name));
}

/**
 *	Returns a string representation of this object for debugging purposes.
 *
 *	@return		a string representation of this object for debugging purposes
 */
public String toString() {
	// Writes the reference syntax back, so toString of a parsed template reproduces the template
	// text.
	return new StringBuffer("${").append(name).append("}").toString();
}

}
//****************************************************************************************

}
