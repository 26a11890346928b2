/*
 * Describes an XML element whose tag name comes from a template and whose content comes from
 * nested element descriptors. As a file element, it makes sure the document has a root element and
 * fills that root. As a nested element, it always appends a new child and fills it. findMatching
 * uses the keys contributed by the nested descriptors to find an existing child with the same tag
 * whose attributes match every key.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.xml;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XMLTagDescriptor implements XMLFileElementDescriptor, XMLTagElementDescriptor {
	protected Template nameTemplate;
	/**
	 * Nested descriptors in insertion order; realizeIn skips any entry that is not an
	 * XMLTagElementDescriptor.
	 */
	protected ArrayList elements;
	
public XMLTagDescriptor() {
	super();
	elements = new ArrayList();
}

public Template getNameTemplate() {
	return nameTemplate;
}

public void setNameTemplate(Template nameTemplate) {
	this.nameTemplate = nameTemplate;
}

public void addElement(XMLTagElementDescriptor element) {
	elements.add(element);
}
/*
 * @see XMLTagElementDescriptor#addKeysTo(Map, RealizationContext)
 */
public void addKeysTo(Map map, RealizationContext context) throws RealizationException {
	// nothing to do
}
/*
 * @see XMLFileElementDescriptor#realizeIn(XMLDocument, RealizationContext)
 */
public void realizeIn(XMLDocument document, RealizationContext context) throws RealizationException {
	String name = getName(context.getEvaluationContext());
	XMLElement topLevelElement = document.getPrimaryElement();
	
	// A root is created only when the document has none; an existing root is used whatever its tag
	// name, and the name template is not compared with it.
	if (topLevelElement == null) {
		topLevelElement = new XMLElement(name);

		document.addChild(topLevelElement);
	}
	
	for (int i = 0, count = elements.size(); i < count; i++) {
		Object object = elements.get(i);
		
		if (object instanceof XMLTagElementDescriptor) {
			((XMLTagElementDescriptor) object).realizeIn(topLevelElement, context);
		}
	}
}
/*
 * @see XMLTagElementDescriptor#realizeIn(XMLElement, RealizationContext)
 */
public void realizeIn(XMLElement element, RealizationContext context) throws RealizationException {
	// Does not look for an existing child first, so realizing twice gives two sibling elements
	// with the same tag.
	String name = getName(context.getEvaluationContext());
	
	// Always create a new element
	
	XMLElement childElement = new XMLElement(name);
	
	element.addChild(childElement);
	
	for (int i = 0, count = elements.size(); i < count; i++) {
		Object object = elements.get(i);
		
		if (object instanceof XMLTagElementDescriptor) {
			((XMLTagElementDescriptor) object).realizeIn(childElement, context);
		}
	}
}

protected String getName(EvaluationContext context) {
	return nameTemplate.generateSource(context);
}

/**
 * Gathers key attribute values from the nested descriptors, then returns the first child element
 * with the given tag whose attributes match all the keys, or null if none does. With no keys, the
 * first child element with that tag matches. Unlike realizeIn, it casts every nested entry.
 */
protected XMLElement findMatching(String name, XMLElement parentElement, RealizationContext context) throws RealizationException {
	Map keys = new HashMap();
	
	for (int i = 0; i < elements.size(); i++) {
		((XMLTagElementDescriptor) elements.get(i)).addKeysTo(keys, context);
	}

	XMLNode[] children = parentElement.getChildren();
	
	for (int i = 0; i < children.length; i++) {
		if (children[i] instanceof XMLElement) {
			XMLElement element = (XMLElement) children[i];
			
			if (element.getTagName().equals(name) && matches(element, keys)) {
				return element;
			}
		}
	}
	
	return null;
}

/**
 * Compares each key's value with the element's attribute value using equals, so a missing or null
 * attribute value never matches; an empty key map always matches.
 */
protected boolean matches(XMLElement element, Map keys) {
	Iterator iterator = keys.keySet().iterator();
	
	while (iterator.hasNext()) {
		String name = (String) iterator.next();
		String value = (String) keys.get(name);
		
		if (!value.equals(element.getValue(name))) {
			return false;
		}
	}
	
	return true;
}
}
