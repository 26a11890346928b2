package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

/**
 * One method parameter, with its modifiers, type name and name each produced by a template.
 */
public class ParameterDescriptor extends DescriptorWithModifiers implements MethodElementDescriptor {
	
	/**
	 * Returns the template for generating the type name of the parameter.
	 */
	public Template getTypeNameTemplate() {
		return typeNameTemplate;
	}
	/**
	 * Changes the template for generating the type name of the parameter.
	 */
	public void setTypeNameTemplate(Template newTypeNameTemplate) {
		typeNameTemplate = newTypeNameTemplate;
	}
	
	/**
	 * Returns the template for generating the name of the parameter.
	 */
	public Template getNameTemplate() {
		return nameTemplate;
	}
	
	/**
	 * Changes the template for generating the name of the parameter.
	 */
	public void setNameTemplate(Template newNameTemplate) {
		nameTemplate = newNameTemplate;
	}
	
	/**
	 * Returns the signature for the type of the parameter.
	 */
	public String getTypeSignature(EvaluationContext context) {
		// Builds a signature from the type name as written, so unqualified names stay unqualified.
		// For example, "int[][]" gives "[[I" and "String[]" gives "[LString;".
		String fullyQualifiedTypeName = getTypeName(context);
		String baseTypeName = getBaseName(fullyQualifiedTypeName);
		int t = getDimensions(fullyQualifiedTypeName);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < t; i++) {
			sb.append('[');
		}
		if ("boolean".equals(baseTypeName)) {
			sb.append("Z");
		} else if ("byte".equals(baseTypeName)) {
			sb.append("B");
		} else if ("char".equals(baseTypeName)) {
			sb.append("C");
		} else if ("short".equals(baseTypeName)) {
			sb.append("S");
		} else if ("int".equals(baseTypeName)) {
			sb.append("I");
		} else if ("long".equals(baseTypeName)) {
			sb.append("J");
		} else if ("float".equals(baseTypeName)) {
			sb.append("F");
		} else if ("double".equals(baseTypeName)) {
			sb.append("D");
		} else {
			// Any name other than the eight primitive types is written as a reference type.
			sb.append("L" + baseTypeName + ";");
		}
		return sb.toString();
	}
	
	/**
	 * Returns the source code associated with this parameter.
	 */
	public String getSource(RealizationContext context) throws RealizationException {
		StringBuffer sb = new StringBuffer();
		String modifiers = getModifiers(context);
		// A null result means no modifiers, and then no leading space is written.
		if (modifiers != null) {
			sb.append(modifiers);
			sb.append(" ");
		}
		sb.append(getTypeName(context.getEvaluationContext()));
		sb.append(" ");
		sb.append(getName(context.getEvaluationContext()));
		return sb.toString();
	}
	
	/**
	 * A parameter does not throw any exceptions, so nothing is added.
	 */	
	public void addExceptionsTo(ArrayList exceptionTypeNames, RealizationContext context) throws RealizationException {
		//No exceptions.
	}
	
	/**
	 * Adds a copy of this parameter, with its templates evaluated, to the list.
	 */
	public void addParametersTo(ArrayList parameters, RealizationContext context) throws RealizationException {
		ParameterDescriptor newParameterDescriptor = new ParameterDescriptor();
		// The copy holds the already generated text as fixed templates. Later evaluations in
		// another context therefore give the same source.
		newParameterDescriptor.setModifiersTemplate(Template.forSource(getModifiers(context)));
		
		newParameterDescriptor.setTypeNameTemplate(Template.forSource(getTypeName(context.getEvaluationContext())));
		newParameterDescriptor.setNameTemplate(Template.forSource(getName(context.getEvaluationContext())));
		parameters.add(newParameterDescriptor);
	}
	
	
	protected String getTypeName(EvaluationContext context) {
		return typeNameTemplate.generateSource(context);
	}

	protected String getName(EvaluationContext context) {
		return nameTemplate.generateSource(context);
	}
	
	protected String getBaseName(String fullyQualifiedTypeName) {
		// Text from the first '[' on is dropped and whitespace is trimmed, so "int []" gives
		// "int".
		int t = fullyQualifiedTypeName.indexOf("[");
		String baseName;
		if (t > 0) {
			baseName = fullyQualifiedTypeName.substring(0, t);
		} else {
			baseName = fullyQualifiedTypeName;
		}
		return baseName.trim();
	}
	
	protected int getDimensions(String fullyQualifiedTypeName) {
		int count = 0;
		int start = fullyQualifiedTypeName.indexOf("[");
		// Counts each '['; for example, "int[][]" gives 2.
		while (start > 0) {
			count++;
			start = fullyQualifiedTypeName.indexOf("[", start + 1);
		}
		return count;
	}
	
	protected Template typeNameTemplate;
	protected Template nameTemplate;
}
