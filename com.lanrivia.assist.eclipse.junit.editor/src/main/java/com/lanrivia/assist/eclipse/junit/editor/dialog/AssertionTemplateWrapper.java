package com.lanrivia.assist.eclipse.junit.editor.dialog;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.model.existing.AssertionTemplate;

/**
 * Holds the assertion template text built by the Create an Assertion Dialog, so that
 * the created assertion can be read back, if one has been set.
 */
public class AssertionTemplateWrapper {

	/**
	 * Stays null until the dialog first sets it; each later set overwrites it.
	 */
	private String template = null;
	
	public AssertionTemplateWrapper() {
	}
	public void setTemplate(String template) {
		CodeProTestsEditorPlugin.debug("[AssertionTemplateWrapper.setTemplate] wrapper set to: \"" + 
										template + "\"");
		this.template = template;
	}
	/**
	 * Returns null until a template has been set; otherwise each call builds a new
	 * AssertionTemplate from the latest string.
	 */
	public AssertionTemplate getAssertionTemplate() {
		if (template == null) {
			return null;
		}
		return new AssertionTemplate(template);	
	}
}
