package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Describes a field.
 */
public class FieldDescriptor extends DescriptorWithModifiers implements TypeElementDescriptor
{

	// custom data
	protected Template typeNameTemplate;
	protected Template nameTemplate;
	protected Template initializerTemplate;

	/**
	 * Gets the typeNameTemplate.
	 * @return Returns TypeNameTemplate
	 */
	public Template getTypeNameTemplate()
	{
		return typeNameTemplate;
	}
	/**
	 * Sets the typeNameTemplate.
	 * @param typeNameTemplate The typeNameTemplate to set
	 */
	public void setTypeNameTemplate(Template typeNameTemplate)
	{
		this.typeNameTemplate = typeNameTemplate;
	}
	/**
	 * Gets the nameTemplate.
	 * @return Returns NameTemplate
	 */
	public Template getNameTemplate()
	{
		return nameTemplate;
	}
	/**
	 * Sets the nameTemplate.
	 * @param nameTemplate The nameTemplate to set
	 */
	public void setNameTemplate(Template nameTemplate)
	{
		this.nameTemplate = nameTemplate;
	}
	/**
	 * Gets the initializerTemplate.
	 * @return Returns InitializerTemplate
	 */
	public Template getInitializerTemplate()
	{
		return initializerTemplate;
	}
	/**
	 * Sets the initializerTemplate.
	 * @param initializerTemplate The initializerTemplate to set
	 */
	public void setInitializerTemplate(Template initializerTemplate)
	{
		this.initializerTemplate = initializerTemplate;
	}

	/**
	 * Fields contribute no interface names to the enclosing type.
	 */
	public void addImplementedTypesTo(ArrayList interfaceNames, RealizationContext context) throws RealizationException
	{
		// fields don't declare interfaces
	}

	public void realizeIn(IType type, RealizationContext context) throws RealizationException
	{
		EvaluationContext evalContext = context.getEvaluationContext();
		String fieldName = getName(evalContext);

		// create the field if it doesn't exist
		IField field = type.getField(fieldName);
		// An existing field only has modifiers added or widened. Its type and initializer are left
		// untouched.
		if (field.exists())
		{
			// add modifiers to the existing field
			try
			{
				mergeModifiers(field, getModifierList(context));
			}
			catch (JavaModelException exception)
			{
				throw new RealizationException("Unable to modify the field \""+fieldName+"\": "+exception.getLocalizedMessage()+".");
			}
		}
		else
		{
			// create the field
			try
			{
				// In JDT's createField, a null sibling places the field after the existing
				// members. A force of false means the call fails if the field already exists.
				type.createField(getDefaultContents(context), null, false, context.getProgressMonitor());
			}
			catch (JavaModelException exception)
			{
				throw new RealizationException("Unable to create the field \""+fieldName+"\": "+exception.getLocalizedMessage()+".");
			}
		}
	}

	protected String getTypeName(EvaluationContext context)
	{
		// The type and name templates must be set, because neither getter checks for null.
		return typeNameTemplate.generateSource(context);
	}
	protected String getName(EvaluationContext context)
	{
		return nameTemplate.generateSource(context);
	}
	protected String getInitializer(EvaluationContext context)
	{
		// With no initializer template, the field is declared without " = ...".
		if (initializerTemplate == null) return null;
		return initializerTemplate.generateSource(context);
	}
	/**
	 * Gets contents that are compilable in the specified realization context.
	 */
	protected String getDefaultContents(RealizationContext context) throws RealizationException
	{
		EvaluationContext evalContext = context.getEvaluationContext();
		String indentation = context.getIndentation( 0 );
		String modifiersSource = getModifiers(context);
		String initializerSource = getInitializer(evalContext);

		StringBuffer sb = new StringBuffer();
		appendJavadocTo(sb, context);
		sb.append(indentation);
		// getModifiers returns null when the list is empty, and subclasses may return "". Both
		// cases skip the modifier text and its trailing space.
		if (modifiersSource != null && modifiersSource.length() > 0)
		{
			sb.append(modifiersSource);
			sb.append(" ");
		}
		sb.append(getTypeName(evalContext));
		sb.append(" ");
		sb.append(getName(evalContext));
		if (initializerSource != null && initializerSource.length() > 0)
		{
			sb.append(" = ");
			sb.append(initializerSource);
		}
		// This produces, for example, "private static int count = 0;" followed by a blank line
		// before the next member.
		sb.append(";\n\n");
		return sb.toString();
	}
}
