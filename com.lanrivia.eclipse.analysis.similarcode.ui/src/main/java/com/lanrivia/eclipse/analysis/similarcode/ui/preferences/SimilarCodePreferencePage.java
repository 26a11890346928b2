/*
 * Builds a preference page with no settings of its own, only a link to the workbench Colors and
 * Fonts page. createContents lays out a margin-free composite through createComposite and places
 * the link area in it. It then applies the dialog font and attaches a help context. init does
 * nothing.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * No preferences... just a link to the colors and fonts preference page.
 */
public class SimilarCodePreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	/** {@inheritDoc} */
	@Override
	protected Control createContents(final Composite parent)
	{
		final Composite composite = createComposite(parent);
		
		// The link text's {0} is filled with the target page's name. The cast throws
		// ClassCastException if the page's container is not an IWorkbenchPreferenceContainer.
		final PreferenceLinkArea fileEditorsArea = new PreferenceLinkArea(composite, SWT.NONE,
																		  "org.eclipse.ui.preferencePages.ColorsAndFonts",
																		  "See <a>''{0}''</a> for customization of Compare Editor colors.",
																		  (IWorkbenchPreferenceContainer) getContainer(),
																		  null);
		// Stretches the link across the full width of the single-column grid.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		fileEditorsArea.getControl().setLayoutData(data);
		
		applyDialogFont(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanrivia.eclipse.analysis.similarcode.preferences.main");
		return composite;
	}
	
	@Override
	public void init(IWorkbench workbench)
	{
	}
	
	protected Composite createComposite(final Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		// Zero margins keep the link aligned with the page's own edges instead of indenting it.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		final GridData layoutData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		composite.setLayoutData(layoutData);
		composite.setFont(parent.getFont());
		return composite;
	}
}
