/*
 * Declares the callback through which javadoc elements add tag descriptors to a list that the
 * javadoc formatter groups into lines.
 */
package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;

import java.util.ArrayList;

/**
 * Added items must be JavadocTagDescriptor instances, since getLines casts each one; a thrown
 * RealizationException is logged and that element is skipped.
 */
public interface JavadocElementDescriptor {
	/**
	 * Add any needed javadoc tags
	 */
	void addTagsTo(ArrayList tags, RealizationContext context) throws RealizationException;
}
