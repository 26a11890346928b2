/*
 * Adds one check box to a MemberOptionPage that sets whether a @value tag is added: the box is
 * filled from the preferences when created, copied back by performOk, and reset to the stored
 * default by performDefaults.
 */
package com.lanrivia.assist.eclipse.javadoc.preferences;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Presentation for editor options for Javadoc on fields.
 */
public class FieldOptionPage extends MemberOptionPage
{
	Button addValueTag;

	public FieldOptionPage (JavadocPreferences prefs, String label)
	{
		super(prefs, label);
	}

	protected void createOptionsSection(Composite parent)
	{
		addValueTag = new Button(parent, SWT.CHECK);
		addValueTag.setSelection(getPreferences().getAddValueTag());
		addValueTag.setText("Add @value tag (requires javadoc 1.4 or later)");
	}

	/**
	 * Needs createOptionsSection to have run first, since addValueTag is created there.
	 */
	public boolean performOk()
	{
		getPreferences().setAddValueTag(addValueTag.getSelection());
		return true;
	}

	public void performDefaults()
	{
		addValueTag.setSelection(getPreferences().getDefaultAddValueTag());
	}
}
