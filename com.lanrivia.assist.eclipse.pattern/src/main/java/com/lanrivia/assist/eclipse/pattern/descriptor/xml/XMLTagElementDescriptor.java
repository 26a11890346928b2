/*
 * Contract for descriptors applied to one XML element: realizeIn adds or changes that element's
 * content, and addKeysTo puts attribute name/value pairs into a map used to recognise matching
 * existing elements.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.xml;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.Map;

public interface XMLTagElementDescriptor {
public void addKeysTo(Map keys, RealizationContext context) throws RealizationException;
public void realizeIn(XMLElement element, RealizationContext context) throws RealizationException;
}
