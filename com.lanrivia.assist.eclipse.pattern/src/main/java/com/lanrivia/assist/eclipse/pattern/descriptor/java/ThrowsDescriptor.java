package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

/**
 * One exception type in a method's throws clause.
 */
public class ThrowsDescriptor implements MethodElementDescriptor {
	
	/**
	 * Returns the template to generate the type name of a thrown exception.
	 */
	public Template getTypeNameTemplate() {
		return typeNameTemplate;
	}
	/**
	 * Changes the template to generate the type name of a thrown exception.
	 */
	public void setTypeNameTemplate(Template newTypeNameTemplate) {
		typeNameTemplate = newTypeNameTemplate;
	}

	/**
	 * Returns the source code associated with this thrown exception.
	 */
	public String getSource(EvaluationContext context) {
		// The source is the bare type name, with no keyword or separator.
		return getTypeName(context);
	}
	
	/**
	 * Adds a copy of this ThrowsDescriptor, with its template evaluated,
	 * to the list of exceptions for the parent structure.
	 */	
	public void addExceptionsTo(ArrayList exceptionTypeNames, RealizationContext context) throws RealizationException {
		ThrowsDescriptor newThrowsDescriptor = new ThrowsDescriptor();
		// The copy stores the evaluated name as a fixed template, so it no longer depends on the
		// evaluation context.
		newThrowsDescriptor.setTypeNameTemplate(Template.forSource(getTypeName(context.getEvaluationContext())));
		exceptionTypeNames.add(newThrowsDescriptor);
	}
	
	/**
	 * This element is not a parameter, so nothing is added.
	 */
	public void addParametersTo(ArrayList parameters, RealizationContext context) throws RealizationException {
		//No parameters.
	}
	
	
	protected String getTypeName(EvaluationContext context) {
		// Requires the type name template to have been set.
		return typeNameTemplate.generateSource(context);
	}
	
	protected Template typeNameTemplate;
}
