/*
 * Contract for descriptors that XMLFileDescriptor applies, in order, to a whole XML document,
 * either parsed from the file or newly built without a root element.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.xml;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.jlib.xml.XMLDocument;

public interface XMLFileElementDescriptor {
public void realizeIn(XMLDocument document, RealizationContext context)
	throws RealizationException;
}
