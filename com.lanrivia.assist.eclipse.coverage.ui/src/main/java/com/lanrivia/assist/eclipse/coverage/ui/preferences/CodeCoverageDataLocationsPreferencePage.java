/*
 * Preference page that edits the list of extra directories searched for coverage data. The list
 * widget is filled from CodeCoveragePreferences when the controls are built. The Add and Remove
 * buttons change only the widget. The list is written back, and the plugin preferences saved, only
 * when performOk runs. Add opens a directory chooser and inserts the path in ascending string
 * order unless it is already listed. Remove deletes the selected entry and is enabled only while
 * something is selected. Restoring defaults empties the widget but stores nothing until OK.
 */
package com.lanrivia.assist.eclipse.coverage.ui.preferences;

import com.lanrivia.assist.eclipse.coverage.CodeProCoveragePlugin;
import com.lanrivia.assist.eclipse.coverage.preferences.CodeCoveragePreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import java.util.Arrays;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page for configuring the coverage data file locations.
 */
public class CodeCoverageDataLocationsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Taken once in the constructor; read when the list is built and written in performOk.
     */
    private CodeCoveragePreferences preferences;
    List locationList;
    private Button addLocation;
    Button removeLocation;

	/**
	 * Creates a new preference page for configuring the coverage data file locations
	 */
	public CodeCoverageDataLocationsPreferencePage() {
		preferences = CodeCoveragePreferences.getDefault();
        setDescription("CodePro will look for coverage data in the install root, workspace root, and the root of each of the projects, but you can add additional locations that are specific to your needs.");
	}

	/*
	 * @see PreferencePage#createContents
	 */
	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
		composite.setLayout(layout);
        createLocationsEditor(composite);
        HelpUtilities.setHelp(composite, "com.lanrivia.assist.eclipse.code_coverage_data_locations_preference_page_context");
		return composite;
	}
    
	/**
	 * Creates and initializes the coverage data file repositories editor for this
	 * page.
	 */
	public void createLocationsEditor(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // SWT.SINGLE allows at most one selected entry, and that entry is what the Remove button
        // acts on.
        locationList = new List(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);
        locationList.setItems(preferences.getCoverageLocations());
        locationList.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Keeps Remove enabled exactly while an entry is selected; a double-click goes through the
        // same check.
        locationList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeLocation.setEnabled(locationList.getSelectionCount() > 0);
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
		Composite buttons = new Composite(composite, SWT.NULL);
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttons.setLayout(layout);
        buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		addLocation = new Button(buttons, SWT.PUSH);
		addLocation.setText("Add..."); //$NON-NLS-1$
        addLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addLocation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addLocation();
			}
		});
		removeLocation = new Button(buttons, SWT.PUSH);
		removeLocation.setText("Remove"); //$NON-NLS-1$
        // Starts disabled because the list opens with nothing selected.
        removeLocation.setEnabled(false);
        removeLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeLocation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				removeLocation();
                // Removing an item raises no selection event on the list, so the button is
                // switched off here by hand.
                removeLocation.setEnabled(false);
			}
		});
	}
    
    final void addLocation() {
        DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
        // A null result means the dialog was cancelled, and the list is left unchanged.
        String location = dialog.open();
        if (location == null) {
            return;
        }
        
        // Scans for the first entry greater than the new path, assuming the entries are already in
        // ascending String.compareTo order, which is case sensitive. With /a and /c listed, adding
        // /b passes /a (negative) and stops at /c (positive), so it lands at index 1. An exact
        // match returns without adding anything, and a path greater than every entry goes to the
        // end.
        int listSize = locationList.getItemCount();
        for (int i = 0; i < listSize; i++) {
            // Does the location already exist?
            int order = locationList.getItem(i).compareTo(location);
            if (order == 0) {
                return;
            }
            // Did we find an ordering?
            else if (order > 0) {
                locationList.add(location, i);
                return;
            }
        }
        // Add at end
        locationList.add(location);
    }
    
    final void removeLocation() {
        int[] selection = locationList.getSelectionIndices();
        // Indices are sorted and removed from the highest down, so no removal shifts a position
        // that is still waiting to be removed.
        Arrays.sort(selection);
        for (int i = selection.length - 1; i >= 0; i--) {
            locationList.remove(selection[i]);
        }
    }
    
	/**
	 * Inits the page on the given Workbench.
	 * 
	 * @param workbench the current workbench
	 */
	public void init(IWorkbench workbench) {
	}
	
	/*
	 * Method declared on PreferencePage.
	 */
	public boolean performOk() {
		// The widget's items are saved in their displayed order, then the plugin preferences are
		// saved so the change persists.
		preferences.setCoverageLocations(locationList.getItems());
		CodeProCoveragePlugin.getDefault().savePluginPreferences();
		return true;
	}
	
	/**
	 * Sets the default values for the page.
	 */
	protected void performDefaults() {
		super.performDefaults();
        // Only the widget is cleared; the stored locations stay until performOk writes the empty
        // list.
        locationList.removeAll();
    }

}
