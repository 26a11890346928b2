/*
 * Opens the main and the licence preference pages by id through the workbench's preference dialog
 * and checks what each shows or accepts. open builds a dialog showing that one page and returns
 * without waiting for it to close, so the test can inspect the page while it is showing. Each test
 * closes its dialog in a finally block, so a failed assertion leaves no dialog open.
 */
package com.lanrivia.assist.eclipse.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.common.ui.preference.LicensePreferencePage;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class PreferencePagesTest
{
	private static final String MAIN = "com.lanrivia.assist.eclipse.preferences.MainPreferencePage";
	private static final String LICENSE = "com.lanrivia.assist.eclipse.preferences.LicensePreferencePage";

	/**
	 * The id is passed both as the page to select and as the only id in the filter, so the dialog
	 * shows just that page. setBlockOnOpen(false) makes open return at once instead of running the
	 * dialog's event loop until it closes.
	 */
	private static PreferenceDialog open(String pageId)
	{
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, new String[] { pageId }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Searches depth first and returns the first Text in child order, or null when there is none;
	 * the licence test takes that first Text to be the key field.
	 */
	private static Text findText(Control control)
	{
		if (control instanceof Text)
			return (Text) control;
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				Text text = findText(children[i]);
				if (text != null)
					return text;
			}
		}
		return null;
	}

	@Test
	public void mainPageOpensFromTheRegistry()
	{
		PreferenceDialog dialog = open(MAIN);
		try {
			IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
			assertNotNull(page.getControl());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void licencePageRefusesAKey()
	{
		PreferenceDialog dialog = open(LICENSE);
		try {
			LicensePreferencePage page = (LicensePreferencePage) dialog.getSelectedPage();
			// A refused key makes performOk return false and leaves an error message set, so the
			// page stays open.
			findText(page.getControl()).setText("1234-5678-ABCD-EFGH");
			assertFalse(page.performOk());
			assertNotNull(page.getErrorMessage());
			// With no key entered, OK closes the page.
			findText(page.getControl()).setText("");
			assertTrue(page.performOk());
		} finally {
			dialog.close();
		}
	}
}
