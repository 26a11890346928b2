/*
 * Sets one attribute on an XML element. The attribute's name and value come from two templates,
 * evaluated anew on each call. realizeIn either overwrites the attribute or, when replace is
 * false, writes it only if the element has no value for that name yet. When the attribute is
 * marked as a key, addKeysTo puts its name/value pair into a map that is used to recognise
 * matching existing elements.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.xml;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.Map;

public class XMLAttributeDescriptor implements XMLTagElementDescriptor {
	protected Template nameTemplate;
	protected Template valueTemplate;
	/**
	 * Marks this attribute as part of the identity of its element for addKeysTo.
	 */
	protected boolean isKey;
	/**
	 * true overwrites any existing value; false keeps an existing value and only fills in a
	 * missing one.
	 */
	protected boolean replace;
	
public XMLAttributeDescriptor() {
	super();
}

public Template getNameTemplate() {
	return nameTemplate;
}

public void setNameTemplate(Template nameTemplate) {
	this.nameTemplate = nameTemplate;
}

public Template getValueTemplate() {
	return valueTemplate;
}

public void setValueTemplate(Template valueTemplate) {
	this.valueTemplate = valueTemplate;
}

public boolean getIsKey() {
	return isKey;
}

public void setIsKey(boolean isKey) {
	this.isKey = isKey;
}

public boolean getReplace() {
	return replace;
}

public void setReplace(boolean replace) {
	this.replace = replace;
}
/*
 * @see XMLTagElementDescriptor#addKeysTo(Map, RealizationContext)
 */
public void addKeysTo(Map keys, RealizationContext context) throws RealizationException {
	if (isKey) {
		EvaluationContext scriptContext = context.getEvaluationContext();
		// A key with a name already in the map replaces the earlier value.
		keys.put(getName(scriptContext), getValue(scriptContext));
	}
}
/*
 * @see XMLTagElementDescriptor#realizeIn(XMLElement, RealizationContext)
 */
public void realizeIn(XMLElement element, RealizationContext context) throws RealizationException {
	EvaluationContext scriptContext = context.getEvaluationContext();
	String name = getName(scriptContext);
	
	if (getReplace()) {
		element.setValue(name, getValue(scriptContext));
	}
	else {
		// In keep mode the value template is evaluated only when the attribute is absent.
		String value = element.getValue(name);
		
		if (value == null) {
			element.setValue(name, getValue(scriptContext));
		}
	}
}

protected String getName(EvaluationContext context) {
	return getNameTemplate().generateSource(context);
}

protected String getValue(EvaluationContext context) {
	return getValueTemplate().generateSource(context);
}
}
