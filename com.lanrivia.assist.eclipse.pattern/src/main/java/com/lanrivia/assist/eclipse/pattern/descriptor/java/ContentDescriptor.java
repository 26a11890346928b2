package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.template.Template;

/**
 * A content element whose text comes from a single template.
 */
public class ContentDescriptor
	implements ContentElementDescriptor
{
protected Template contentsTemplate;
/**
 * Answer the template representing the receiver's contents.
 * 
 * @return Template
 */
public Template getContentsTemplate() {
	return contentsTemplate;
}
/**
 * Set the template representing the receiver's contents.
 * 
 * @param template a Template
 */
public void setContentsTemplate(Template template) {
	contentsTemplate = template;
}
/**
 * @see ContentElementDescriptor#addContentTo(StringBuffer, RealizationContext)
 */
public void addContentTo(StringBuffer buffer, RealizationContext context) 
	throws RealizationException
{
	// With no template, nothing is appended, not even a newline.
	if (contentsTemplate == null)
	{
		return;
	}
	// The text is appended as generated. DescriptorWithContents.getContents rewrites its
	// indentation afterwards.
	buffer.append(contentsTemplate.generateSource(context.getEvaluationContext()));
}
}
