/*
 * Import wizard with a single page. Finish takes the XML the page loaded and the settings the user
 * checked. It applies those values through loadValues and reports any non-OK status. Holding Shift
 * turns on debug logging for the duration of the import.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.SettingsGroup;
import com.lanrivia.assist.eclipse.admin.SettingsManager;
import com.lanrivia.assist.eclipse.admin.storage.FileStorageProvider;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportSettingsWizard
	extends Wizard
	implements IImportWizard
{
	private ImportSettingsPage _selectionPage = new ImportSettingsPage();
	
	public void addPages()
	{
		addPage(_selectionPage);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{ _selectionPage.init(workbench, selection); }

	public boolean performFinish()
	{
		XMLElement element = _selectionPage.getSettingsData();
		// No loaded data means no valid location was loaded, so finishing is refused and the
		// wizard stays open.
		if (element == null)
			return false;
		
		_selectionPage.saveWidgetValues();
		SettingsGroup settingsGroup = _selectionPage.getSettingsGroup();
		
		IStatus result;
		try
		{
			// The finally block turns debug import off again even if loadValues throws.
			if (CodeProUI.isShiftKeyDown())
			{
				// Holding shift enables debug logging of the import
				SettingsManager.setDebugImport(true);
				Logger.log(
					new StringBuffer("Importing settings from ")
						.append(_selectionPage.getDestinationLocation().getName())
						.toString());
				FileStorageProvider.logEclipseTags();
			}
			result = settingsGroup.loadValues(element);
		}
		finally
		{ SettingsManager.setDebugImport(false); }
		
		// A non-OK status is shown, logged and keeps the wizard open. Some settings may already
		// have been applied.
		if (!result.isOK())
		{
			String msg = new StringBuffer("There were problems while importing settings from ")
				.append(_selectionPage.getDestinationLocation().getName())
				.append(", but some settings may have been successfully imported.  Please see the error log for more details.")
				.toString();
			CodeProUI.showErrorAndLog(result, msg, getShell());
			return false;
		}
		return true;
	}
}
