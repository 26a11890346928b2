/*
 * Appends a text node to an XML element, with its text produced by a template from the context's
 * evaluation context. It contributes no keys for matching.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.xml;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.Map;

public class XMLCharacterDataDescriptor implements XMLTagElementDescriptor {
	protected Template characterDataTemplate;
	
public XMLCharacterDataDescriptor() {
	super();
}

public Template getCharacterDataTemplate() {
	return characterDataTemplate;
}

public void setCharacterDataTemplate(Template characterDataTemplate) {
	this.characterDataTemplate = characterDataTemplate;
}
/*
 * @see XMLTagElementDescriptor#addKeysTo(Map, RealizationContext)
 */
public void addKeysTo(Map keys, RealizationContext context) throws RealizationException {
	// nothing to do
}
/*
 * @see XMLTagElementDescriptor#realizeIn(XMLElement, RealizationContext)
 */
public void realizeIn(XMLElement element, RealizationContext context) throws RealizationException {
	// Each call appends a new text node and never replaces existing text, so realizing into the
	// same element twice adds the text twice.
	element.addChild(new XMLCharData(getCharacterData(context.getEvaluationContext())));
}

protected String getCharacterData(EvaluationContext context) {
	return characterDataTemplate.generateSource(context);
}
}
