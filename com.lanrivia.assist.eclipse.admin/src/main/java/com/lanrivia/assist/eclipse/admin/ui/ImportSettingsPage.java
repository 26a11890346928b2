/*
 * Builds the import wizard page. Choosing a location loads its XML on a separate thread into a
 * SettingsGroup. The result is passed back through CodeProUI.asyncExec and applied only if that
 * location is still selected. A successful load stores the raw XML in _settingsData and checks the
 * loaded settings in the checkbox panel. An ERROR status clears both. updatePageComplete then
 * requires a complete location and at least one checked setting.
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
import com.lanrivia.jlib.xml.XMLElement;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ImportSettingsPage
	extends SettingsPage
{
	private static final String PAGE_NAME = "ImportSettingsPage";
	private static final String TITLE = "Import Preferences and Environment Settings";
	
	private StorageProviderPanel _locationPanel;
	private SettingsCheckboxPanel _selectSettingsPanel;
	/**
	 * Shared empty group shown whenever there is no location or the load failed with an error.
	 */
	private static final SettingsGroup EMPTY_GROUP = new SettingsGroup();
	
	/**
	 * XML from the most recent load applied for the selected location; null when no location is
	 * selected or that load failed with an ERROR status. The wizard refuses to finish while it is
	 * null.
	 */
	private XMLElement _settingsData;
	
	protected ImportSettingsPage()
	{
		super(PAGE_NAME, TITLE, null);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{/* ignored */}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		
		createPlainLabel(composite, "Select the import location:");
		createLocationPanel(composite);
		createSpacer(composite);
		createSettingsPanel(composite);
		// Runs once at creation so the page reflects whatever the location panel already holds.
		updateSettings();
		
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.lanrivia.assist.eclipse.import_settings_page");
	}

	private void createSettingsPanel(Composite composite)
	{
		_selectSettingsPanel = new SettingsCheckboxPanel(
			composite,
			SWT.NONE,
			"Select the preferences and environment settings to import:",
			200);
		_selectSettingsPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		_selectSettingsPanel.setVisibleSettings(EMPTY_GROUP);
		_selectSettingsPanel.addSettingsCheckboxPanelListener(new SettingsCheckboxPanelListener()
		{ public void settingsChanged(SettingsCheckboxPanelEvent event) { updatePageComplete(); } });
	}
	
	private void createLocationPanel(Composite composite)
	{
		_locationPanel = new StorageProviderPanel(SettingsManager.getStorageManager(), StorageProviderUse.IMPORT, composite, SWT.NONE);
		// Unlike the export page, this panel is told not to allow new locations.
		_locationPanel.setAllowNewLocations(false);
		_locationPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		_locationPanel.addStoragePanelListener(new IStoragePanelListener()
		{
			public void contentChanged(StoragePanel panel)
			{ updateSettings(); }
		});
		CodeProUI.asyncExec(new Runnable()
		{ public void run() { _locationPanel.setFocus(); } });
	}
	
	/**
	 * A null selection is cleared at once on the calling thread. Any other selection starts a new
	 * loading thread per change, one priority step below the caller. Stale results are filtered
	 * out when they come back.
	 */
	private void updateSettings()
	{
		final IStorageLocation location = _locationPanel.getSelection();
		if (location == null)
		{
			_selectSettingsPanel.setVisibleSettings(EMPTY_GROUP);
			_settingsData = null;
			updatePageComplete();
		}
		else
		{
			Thread thread = new Thread("Load settings")
			{ public void run() { loadSettings(location); } };
			thread.setPriority(Thread.currentThread().getPriority() - 1);
			thread.start();
		}
	}
	
	/**
	 * Runs on the loading thread. A location that does not exist yields null data and a null
	 * status. A null root element or a thrown exception yields an ERROR status with null data.
	 * Otherwise the status comes from loadGroup.
	 */
	final void loadSettings(IStorageLocation location)
	{
		XMLElement data;
		IStatus result = null;
		if (location.exists())
		{
			try
			{
				data = location.loadElement();
				if (data == null)
				{
					result = new Status(
						Status.ERROR,
						"com.lanrivia.assist.eclipse.admin",
						Status.OK,
						"Exception loading settings file: Missing primary XML element",
						null);
				}
			}
			catch (Exception ex)
			{
				data = null;
				result = new Status(
					Status.ERROR,
					"com.lanrivia.assist.eclipse.admin",
					Status.OK,
					"Exception loading settings file",
					ex);
			}
		}
		else
		{
			data = null;
		}
		
		// A group is always created, even without data, so a missing location reaches the page as
		// an empty group.
		final SettingsGroup group = new SettingsGroup();
		if (data != null)
			result = group.loadGroup(data);
		
		// Final copies let the anonymous Runnable capture these values.
		final IStorageLocation theLocation = location;
		final XMLElement theData = data;
		final SettingsGroup theGroup = group;
		final IStatus theResult = result;
		
		CodeProUI.asyncExec(new Runnable()
		{ public void run() { updateSettings(theLocation, theGroup, theData, theResult); } });
	}
	
	/**
	 * Applies a load result passed back from loadSettings. The result is ignored if it belongs to
	 * a location that is no longer selected.
	 */
	private void updateSettings(IStorageLocation loadedLocation, SettingsGroup group, XMLElement data, IStatus result)
	{
		if (_locationPanel == null)
			return;
		
		// Ignore results for a location that is no longer selected
		IStorageLocation selectedLocation = _locationPanel.getSelection();
		if (selectedLocation == null || !selectedLocation.equals(loadedLocation))
			return;
		
		// Any non-OK status opens a dialog, but only ERROR severity discards the data. A WARNING,
		// for example, shows the dialog and then still applies the group below.
		if (result != null && !result.isOK())
		{
			ErrorDialog.openError(getShell(), "Problems loading settings", result.getMessage(), result);
			if (result.getSeverity() == Status.ERROR)
			{
				_settingsData = null;
				_selectSettingsPanel.setVisibleSettings(EMPTY_GROUP);
				return;
			}
		}
		
		// Data and checked settings are replaced together, so the XML stays in step with the
		// checkboxes. For a missing location this stores null data and an empty group.
		if (group != null)
		{
			_settingsData = data;
			_selectSettingsPanel.setCheckedSettings(group);
		}
		updatePageComplete();
	}
	
	/**
	 * Location comes before settings here, the reverse of the export page, because settings are
	 * only known after a location loads.
	 */
	private void updatePageComplete()
	{
		if (!_locationPanel.isPanelComplete())
		{
			setMessage(null);
			setErrorMessage("Please enter an existing import location");
			setPageComplete(false);
		}
		else if (!_selectSettingsPanel.hasCheckedSettings())
		{
			setMessage(null);
			setErrorMessage("Please select settings to be imported");
			setPageComplete(false);
		}
		else
		{
			setMessage(null);
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	
	public void saveWidgetValues()
	{
		_locationPanel.saveWidgetValues();
	}
	
	public SettingsGroup getSettingsGroup()
	{ return _selectSettingsPanel.getCheckedSettings(); }

	public IStorageLocation getDestinationLocation()
	{ return _locationPanel.getSelection(); }

	public XMLElement getSettingsData()
	{ return _settingsData; }

	public boolean includeOptionalSettings()
	{ return _selectSettingsPanel.includeOptionalSettings(); }
}
