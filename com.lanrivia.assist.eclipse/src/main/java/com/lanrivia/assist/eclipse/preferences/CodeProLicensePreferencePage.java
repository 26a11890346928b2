/*
 * Builds the license preference page by reusing the shared license page with the support
 * singleton. It attaches a help context to the control that page builds.
 */
package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.common.support.CodeProSupport;
import com.lanrivia.common.ui.preference.LicensePreferencePage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class CodeProLicensePreferencePage extends LicensePreferencePage
	implements IWorkbenchPreferencePage
{
	protected static int ignore = 0;


	/**
	 * Constructs the license preference page.
	 */
	public CodeProLicensePreferencePage() {
		super(CodeProSupport.getInstance());
	}

	/*
	 * @see LicensePreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// The superclass builds the whole page; the help context is set on its returned control so
		// help requests anywhere inside resolve to it.
		Control contents = super.createContents(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(contents,
			"com.lanrivia.assist.eclipse.license_preference_page_context"); // NON-NLS-1
		return contents;
	}

}
