package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * This class describes a single import statement.  It simply wraps a template
 * that defines the qualified name of the type or package to import.
 */
public class ImportDescriptor
	extends AbstractDescriptor
	implements CompilationUnitElementDescriptor {
	/**
	 * Template to compute the name of the type or packege to import.
	 */
	protected Template typeName;

/**
 * Answer the template used to compute the name of the imported type or package.
 *
 * @return com.lanrivia.assist.eclipse.pattern.template.Template
 */
public Template getTypeNameTemplate() {
	return typeName;
}
/**
 * Set the template used to compute the name of the imported type or package.
 *
 * @param template com.lanrivia.assist.eclipse.pattern.template.Template
 */
public void setTypeNameTemplate(Template template) {
	typeName = template;
}
/**
 * Add any needed imports.  
 */
public void addImportsTo(ArrayList imports, RealizationContext context) throws RealizationException {
	// add ourselves
	imports.add(this);
}
/**
 * Realize this element in the given compilation unit.
 *
 * @param compilationUnit org.eclipse.jdt.core.ICompilationUnit
 *
 * @exception RealizationException
 */
public void realizeIn(ICompilationUnit compilationUnit, RealizationContext context) throws RealizationException {
	// This local shadows the typeName field, so from here on typeName means the evaluated name,
	// not the template.
	String typeName;

	// The descriptor itself was added to the imports list, not a frozen copy. The name is
	// therefore evaluated only now, in the realization context.
	typeName = getTypeName(context.getEvaluationContext());
	addImport(typeName, compilationUnit, context);
}
/**
 * Answer the full name of the imported type.
 */
protected String getTypeName(EvaluationContext context) {
	// The template must be set, because there is no null check.
	return typeName.generateSource(context);
}
}
