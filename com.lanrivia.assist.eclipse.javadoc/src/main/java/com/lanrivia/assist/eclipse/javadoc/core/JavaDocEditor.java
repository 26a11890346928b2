/*
 * Contract for one Javadoc cleanup edit. It has a name and a preference identifier, an enabled
 * flag with a default, a test for whether it applies to one element or to any of several, and
 * edit, which records changes on a JavadocInfo.
 */
package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

import org.eclipse.jdt.core.IJavaElement;

public interface JavaDocEditor {
	
	static final String TAG_SEE = "@see";
	static final String TAG_PARAM = "@param";
	static final String TAG_RETURN = "@return";
	static final String TAG_THROWS = "@throws";
	static final String TAG_EXCEPT = "@exception";
	static final String TAG_AUTHOR = "@author";
	static final String TAG_VALUE = "@value";
	static final String TAG_VERSION = "@version";
	static final String TAG_INHERIT_DOC = "{@inheritDoc}";
	static final String TAG_DEPRECATED = "@deprecated";

	public String getName();

	public String getPreferenceIdentifier();
	public void setPreferenceIdentifier(String identifier);
	public boolean isEnabled();
	public boolean isEnabledByDefault();
	public void setEnabled(boolean aBoolean);
	public boolean isAppropriateFor(JavadocPreferences prefs, IJavaElement element);
	public boolean isAppropriateForAny(JavadocPreferences prefs, IJavaElement[] elements);

	/**
	 * Called only after isAppropriateFor has accepted the element.
	 */
	public void edit(JavadocPreferences prefs, JavadocInfo info);
}
