package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

/**
 * Holds one modifiers template and contributes its generated text as a single list entry.
 */
public class ModifiersDescriptor implements ModifierContainingDescriptor {	
	
	/**
	 * Returns a template used to generate the modifiers for the enclosing element.
	 */
	public Template getModifiersTemplate() {
		return modifiersTemplate;
	}
	
	/**
	 * Changes the template used to generate the modifiers for the enclosing element.
	 */
	public void setModifiersTemplate(Template newModifiersTemplate) {
		modifiersTemplate = newModifiersTemplate;
	}
	
	/**
	 * Adds the modifiers of this descriptor to the given list.
	 * @param context The context used to generate the content.
	 */
	public void addModifiersTo(
		ArrayList modifiers,
		RealizationContext context)
		throws RealizationException {
		
		// The whole generated string, such as "public static", is added as one entry and is not
		// split per keyword.
		modifiers.add(getModifiers(context.getEvaluationContext()));
		
	}

	/**
	 * Returns the modifiers for a given context.
	 */
	protected String getModifiers(EvaluationContext context) {
		// Requires the modifiers template to have been set.
		return getModifiersTemplate().generateSource(context);
	}
	
	
	protected Template modifiersTemplate;
}
