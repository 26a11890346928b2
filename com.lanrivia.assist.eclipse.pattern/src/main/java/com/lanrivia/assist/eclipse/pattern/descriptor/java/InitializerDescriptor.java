package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;

import java.util.ArrayList;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * This descriptor can be used to create an initializer on a type.  The
 * initializer is built from the modifiers and contents of this descriptor.
 * To change this, subclasses may override the
 * <code>getDefaultContents(...): String</code> method.
 */
public class InitializerDescriptor
	extends DescriptorWithContents
	implements TypeElementDescriptor {

/**
 * Add any needed types to be implemented.  
 */
public void addImplementedTypesTo(ArrayList typeNames, RealizationContext context) throws RealizationException {
	/* nothing to add */
}
/**
 * Realize this element in the given type.
 *
 * @param type org.eclipse.jdt.core.IType
 *
 * @exception RealizationException
 */
public void realizeIn(IType type, RealizationContext context) throws RealizationException {
	try {
		// A null sibling lets JDT place the initializer at the end of the type. A JDT failure is
		// rethrown keeping only its message.
		type.createInitializer(getDefaultContents(context), null, context.getProgressMonitor());
	} catch (JavaModelException exception) {
		throw new RealizationException(new StringBuffer("Unable to create initializer: ").append(exception.getLocalizedMessage()).append(".").toString());
	}
}
/**
 * Answer the default contents to use.
 */
protected String getDefaultContents(RealizationContext context) throws RealizationException {
	String indent;
	String modifiers;
	StringBuffer buffer = new StringBuffer();

	// The indent is captured before the adjustment below, so the closing brace lines up with the
	// start of the initializer.
	indent = context.getIndentation(0);
	modifiers = getModifiers(context);

	// modifiers
	buffer.append(indent);
	// With no modifiers the text starts directly with "{". With "static" it becomes "static {".
	if (modifiers != null && modifiers.length() > 0) {
		buffer.append(modifiers);
		buffer.append(" ");
	}
	// body
	buffer.append("{\n");
	// The contents are generated one level deeper. The matching -1 must follow so sibling
	// descriptors see the original indentation.
	context.adjustIndentationBy(1);
	buffer.append(getContents(context));
	context.adjustIndentationBy(-1);

	// close body
	buffer.append(indent);
	buffer.append("}");

	return buffer.toString();
}
}
