/*
 * Looks up localized strings in a resource bundle that is loaded once when the class initializes;
 * a missing key is logged and the key itself comes back marked, instead of an exception.
 */
package com.lanrivia.assist.eclipse.junit.editor.core;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CodeProTestsEditorMessages{

	private static final String BUNDLE_NAME = "com.lanrivia.assist.eclipse.junit.editor.core.messages";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private CodeProTestsEditorMessages() {
	}

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key "run.label" returns "!run.label!".
			String message = new StringBuffer(String.valueOf('!')).append(key).append('!').toString();
			CodeProTestsEditorPlugin.log(e);
			return message;
		}
	}
	
}
