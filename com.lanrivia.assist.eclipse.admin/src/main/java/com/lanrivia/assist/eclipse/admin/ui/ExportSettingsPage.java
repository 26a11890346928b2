/*
 * Builds the export wizard page, which pairs a checkbox panel of settings with a storage location
 * panel. Change events from either panel run updatePageComplete. That method requires at least one
 * checked setting first and then a complete location. Once both are present, it checks on a
 * separate thread whether the location already exists, and shows a warning message if it does. The
 * wizard reads the checked settings and the chosen location through the two getters when it
 * finishes.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.SettingsGroup;
import com.lanrivia.assist.eclipse.admin.SettingsManager;
import com.lanrivia.assist.eclipse.admin.storage.IStorageLocation;
import com.lanrivia.assist.eclipse.admin.storage.IStoragePanelListener;
import com.lanrivia.assist.eclipse.admin.storage.StoragePanel;
import com.lanrivia.assist.eclipse.admin.storage.StorageProviderPanel;
import com.lanrivia.assist.eclipse.admin.storage.StorageProviderUse;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ExportSettingsPage
	extends SettingsPage
{
	private static final String PAGE_NAME = "ExportSettingsPage";
	private static final String TITLE = "Export Preferences and Environment Settings";
	
	private SettingsCheckboxPanel _selectSettingsPanel;
	private StorageProviderPanel _locationPanel;
	
	
	protected ExportSettingsPage()
	{
		super(PAGE_NAME, TITLE, null);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{/* ignored */}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		
		createSelectSettingsPanel(composite);
		createPlainLabel(composite, "Select the export location:");
		createLocationPanel(composite);
		
		// Starts incomplete because nothing has been checked yet; only a later panel event can run
		// updatePageComplete and enable Finish.
		setPageComplete(false);
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.lanrivia.assist.eclipse.export_settings_page");
	}
	
	public void createSelectSettingsPanel(Composite composite)
	{
		_selectSettingsPanel = new SettingsCheckboxPanel(
			composite,
			SWT.NONE,
			"Select the preferences and environment settings to export:",
			200);
		
		_selectSettingsPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		// The listener uses _locationPanel, which createControl builds right after this panel.
		_selectSettingsPanel.addSettingsCheckboxPanelListener(new SettingsCheckboxPanelListener()
		{
			public void settingsChanged(SettingsCheckboxPanelEvent event)
			{
				// The location panel gets a path hint derived from the current checkbox choice
				// before completeness is checked again.
				_locationPanel.setPathHint(_selectSettingsPanel.getPathHint());
				updatePageComplete();
			}
		});
		
		// Focus is set later rather than during construction, and the isDisposed check skips it if
		// the page was closed before the runnable ran.
		CodeProUI.asyncExec(new Runnable()
		{ public void run() { if (!_selectSettingsPanel.isDisposed()) _selectSettingsPanel.setFocus(); } });
	}
	
	private void createLocationPanel(Composite composite)
	{
		_locationPanel = new StorageProviderPanel(SettingsManager.getStorageManager(), StorageProviderUse.EXPORT, composite, SWT.NONE);
		_locationPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		_locationPanel.addStoragePanelListener(new IStoragePanelListener()
		{
			public void contentChanged(StoragePanel panel)
			{ updatePageComplete(); }
		});
	}
	
	/**
	 * Settings are checked before the location, so when both are missing the user sees the
	 * settings error first.
	 */
	private void updatePageComplete()
	{
		if (!_selectSettingsPanel.hasCheckedSettings())
		{
			// Clears any earlier "already exists" warning so it does not stay visible next to the
			// error.
			setMessage(null);
			setErrorMessage("Please select settings to be exported");
			setPageComplete(false);
		}
		else if (!_locationPanel.isPanelComplete())
		{
			setMessage(null);
			setErrorMessage("Please enter an export location");
			setPageComplete(false);
		}
		else
		{
			// The informational message is left alone here; the background existence check sets or
			// clears it once it has an answer.
			setErrorMessage(null);
			setPageComplete(true);
			updateLocationExistsInBackground(_locationPanel.getSelection());
		}
	}

	/**
	 * Each call starts a new thread that calls exists() and passes the answer back through
	 * CodeProUI.asyncExec. The thread runs one priority step below the calling thread. Answers can
	 * arrive after the selection has changed, which updateLocationExists handles.
	 */
	private void updateLocationExistsInBackground(final IStorageLocation location)
	{
		Thread thread = new Thread("Update Location Exists")
		{
			public void run()
			{
				final boolean exists = location.exists();
				CodeProUI.asyncExec(new Runnable()
				{ public void run() { updateLocationExists(location, exists); } });
			}
		};
		thread.setPriority(Thread.currentThread().getPriority() - 1);
		thread.start();
	}
	
	/**
	 * Drops answers for a location that is no longer selected. Example: the user picks A and then
	 * B; if A's check finishes afterwards, A does not equal B, so the message for B is not
	 * overwritten.
	 */
	final void updateLocationExists(IStorageLocation location, boolean exists)
	{
		if (location.equals(_locationPanel.getSelection()))
		{
			if (exists)
				setMessage("Export destination already exists");
			else
				setMessage(null);
		}
	}
	
	public void saveWidgetValues()
	{
		_locationPanel.saveWidgetValues();
	}
	
	/**
	 * Read by the wizard's performFinish as the set of settings to write.
	 */
	public SettingsGroup getSettingsGroup()
	{ return _selectSettingsPanel.getCheckedSettings(); }

	public IStorageLocation getDestinationLocation()
	{ return _locationPanel.getSelection(); }
}
