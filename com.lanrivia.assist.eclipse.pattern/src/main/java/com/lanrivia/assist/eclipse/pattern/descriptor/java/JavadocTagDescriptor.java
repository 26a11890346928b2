package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

/**
 * This class describes a standard javadoc tag, optionally with contents.
 */
public class JavadocTagDescriptor implements JavadocElementDescriptor {
	/**
	 * The tag name 
	 */
	protected String name;
	/**
	 * The tag contents 
	 */
	protected Template contents;

/**
 * Answer the name of the tag.
 */
public String getName() {
	return name;
}
/**
 * Set the name of the tag.
 * 
 * @param tagName java.lang.String
 */
public void setName(String tagName) {
	name = tagName;
}
/**
 * Answer the template used to compute the contents of the tag.
 */
public Template getContentsTemplate() {
	return contents;
}
/**
 * Set the template used to compute the contents of the tag.
 * 
 * @param template com.lanrivia.assist.eclipse.pattern.template.Template
 */
public void setContentsTemplate(Template template) {
	contents = template;
}
/**
 * Add a copy of this tag, with its contents computed in the given context.
 * @param tags ArrayList
 */
public void addTagsTo(ArrayList tags, RealizationContext context) throws RealizationException {
	JavadocTagDescriptor tag = new JavadocTagDescriptor();
	tag.setName(getName());
	// The copy holds the contents already evaluated in this context as a fixed template. getLines
	// later evaluates the copy and gets the same text.
	if (getContentsTemplate() != null)
		tag.setContentsTemplate(Template.forSource(getContents(context.getEvaluationContext())));
	tags.add(tag);
}
/**
 * Answer the contents in the given context.
 *
 * @param context EvaluationContext
 *
 * @return java.lang.String
 */
protected String getContents(EvaluationContext context) {
	// Answer null when no contents template is set.
	if (getContentsTemplate() == null)
		return null;
	return getContentsTemplate().generateSource(context);
}
}
