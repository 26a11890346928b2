package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;

import java.util.ArrayList;

/**
 * Implemented by elements that contribute modifier text to the declaration they belong to.
 */
public interface ModifierContainingDescriptor {
	
	/**
	 * <p>Adds the modifiers this element is to be generated with
	 * to the given list.</p>
	 *
	 * @param context the descriptor context that may be used to guide evaluation of scripts.
	 */
	public void addModifiersTo(ArrayList modifiers, RealizationContext context) throws RealizationException;
	
}
