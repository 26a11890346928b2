/*
 * Export wizard with a single page. Finish reads the destination from that page. If the
 * destination exists, the user must confirm an overwrite. If its parent is missing, the user must
 * confirm creating it. The checked settings are then written to the location, and any non-OK
 * status is reported.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.SettingsGroup;
import com.lanrivia.assist.eclipse.admin.storage.IStorageLocation;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportSettingsWizard
	extends Wizard
	implements IExportWizard
{
	private ExportSettingsPage _selectionPage = new ExportSettingsPage();
	
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{ _selectionPage.init(workbench, selection); }

	public void addPages()
	{
		addPage(_selectionPage);
	}

	public boolean performFinish()
	{
		IStorageLocation location = _selectionPage.getDestinationLocation();
		
		// Declining either prompt returns false, so the wizard stays open and nothing is written.
		if (location.exists())
		{
			if (	!YesNoPrompter.confirm(
					getShell(),
					"Overwrite",
					new StringBuffer("Overwrite the existing settings ")
						.append(location.getName()).toString(),
					false))
				return false;
		}
		else if (!location.parentExists())
		{
			if (	!YesNoPrompter.confirm(
					getShell(),
					"Create",
					new StringBuffer("Create ")
						.append(location.getParentName()).toString(),
					false))
				return false;
		}
		
		// Widget values are saved only after the user has confirmed, so a cancelled finish leaves
		// them unsaved.
		_selectionPage.saveWidgetValues();
		SettingsGroup settingsGroup = _selectionPage.getSettingsGroup();
		IStatus result = settingsGroup.saveValues(location);
		// A non-OK status shows an error, logs it and keeps the wizard open. Some settings may
		// already have been written.
		if (!result.isOK())
		{
			String msg = new StringBuffer("There were problems while exporting settings to ")
				.append(location.getName())
				.append(", but some settings may have been successfully exported.  Please see the error log for more details.")
				.toString();
			CodeProUI.showErrorAndLog(result, msg, getShell());
			return false;
		}
		return true;
	}
}
