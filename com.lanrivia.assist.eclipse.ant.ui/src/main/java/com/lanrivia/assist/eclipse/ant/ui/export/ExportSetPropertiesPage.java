/*
 * Shows the shared export set's parameters and properties in two name-value panels stacked in one
 * column, with a pair of buttons between them that move the selected entries from one list to the
 * other. Selecting rows in a panel enables the button that moves out of that panel. A move copies
 * each selected name and value into the other panel, removes them from the source and disables the
 * button again. updateContent binds both panels to the current export set's lists, or unbinds them
 * when there is none. createControl must run before the move methods or updateContent, since it
 * creates the panels and buttons they use.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * A page within the Export Set Specification. This page presents the user with a
 * table-based view on all the <i>parameters</i> and <i>properties</i> within the Export
 * Set, and allows entries to be moved between the two lists.
 */
public class ExportSetPropertiesPage extends ExportSetSpecificationPage {

	public static final String PAGE_NAME = "ExportSetParameterPage";
	public static final String TITLE = "Specify Export Set parameters and properties";
	
	ExportSetPropertiesPanel _parameterPanel;
	ExportSetPropertiesPanel _propertyPanel;
	Button _movePropToParamButton;
	Button _moveParamToPropButton;
	
	
	protected ExportSetPropertiesPage(ExportSetPage.Model model) {
		super(PAGE_NAME,TITLE,null,model);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		composite.setLayoutData(data);

		GridLayout mainLayout = new GridLayout();
		composite.setLayout(mainLayout);

		// The default GridLayout has one column, so the creation order is the top-to-bottom order:
		// parameters, move buttons, properties, then the checkbox.
		createParameterPanel(composite);
		
		createMoveButtons(composite);
		
		createPropertyPanel(composite);
		
		createExecuteCheckbox(composite);

		setControl(composite);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.lanrivia.assist.eclipse.export_set_properties_page_context");
	}
	
	private void createParameterPanel(Composite composite) {
		// A null value in this panel is shown as "Required", and new parameters start with a null
		// default value, so each added parameter begins as required.
		_parameterPanel = new ExportSetPropertiesPanel(
			composite,
			SWT.NONE,
			"Export Set Parameters:"+NEWLINE+
   			"  Enter a name and default value for each parameter the caller should define."+NEWLINE+
   			"  The special \"<Required>\" default value indicates a required parameter.",
   			"Parameter Name",
			"Parameter Default Value",
			"Required",
			"Parameters",
			"Parameter",
			null
		);
		// This listener reads _moveParamToPropButton, which is created later in createMoveButtons;
		// that works because selection events only arrive after createControl has finished.
		_parameterPanel.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					_moveParamToPropButton.setEnabled(_parameterPanel.getSelectedNames().length > 0);
				}
			}
		);
	}
	
	private void createPropertyPanel(Composite composite) {
		// Properties have no null label, and new entries start with the value "value".
		_propertyPanel = new ExportSetPropertiesPanel(
			composite,
			SWT.NONE,
			"Export Set Properties:"+NEWLINE+
			"  Enter a name and value for each property"+NEWLINE+
			"  that is defined and used within the Export Set itself.",
			"Property Name",
			"Property Value",
			null,
			"Properties",
			"Property",
			"value"
		);
		_propertyPanel.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					_movePropToParamButton.setEnabled(_propertyPanel.getSelectedNames().length > 0);
				}
			}
		);
	}
	
	private void createMoveButtons(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		GridData data = new GridData();
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout();
		// Two columns put the move buttons side by side.
		layout.numColumns = 2;
		composite.setLayout(layout);
		
		_movePropToParamButton = new Button(composite,SWT.NONE);
		_movePropToParamButton.setText("Move To Parameters");
		_movePropToParamButton.setToolTipText("Move selected Properties into the Parameters list");
		// Both buttons stay disabled until a matching selection appears in their source panel.
		_movePropToParamButton.setEnabled(false);
		data = new GridData();
		_movePropToParamButton.setLayoutData(data);
		_movePropToParamButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					movePropertiesToParameters();
				}
			}
		);
		
		_moveParamToPropButton = new Button(composite,SWT.NONE);
		_moveParamToPropButton.setText("Move To Properties");
		_moveParamToPropButton.setToolTipText("Move selected Parameters into the Properties list");
		_moveParamToPropButton.setEnabled(false);
		data = new GridData();
		_moveParamToPropButton.setLayoutData(data);
		_moveParamToPropButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					moveParametersToProperties();
				}
			}
		);
	}
	
	/* package */ final void movePropertiesToParameters() {
		String[] names = _propertyPanel.getSelectedNames();
		// Values are read before any removal because getValue looks them up in the source list;
		// for example, a selected property "dir" with value "out" becomes parameter "dir" with
		// default "out".
		for (int i=0; i<names.length; i++) {
			String name = names[i];
			String value = _propertyPanel.getValue(name);
			_parameterPanel.addName(name,value);
		}
		_propertyPanel.removeNames(names);
		// The moved rows are gone from the source table, so nothing is selected there any more.
		_movePropToParamButton.setEnabled(false);
	}
	
	/* package */	final void moveParametersToProperties() {
		String[] names = _parameterPanel.getSelectedNames();
		for (int i=0; i<names.length; i++) {
			String name = names[i];

			String value = _parameterPanel.getValue(name);
			// A null value marks a required parameter, and the properties panel has no label for
			// null, so it is replaced with the text "value".
			if (value == null) {
				// Allow "Required" property defs to be transformed into valued ones.
				value = "value";
			}
			_propertyPanel.addName(name,value);
		}
		_parameterPanel.removeNames(names);
		_moveParamToPropButton.setEnabled(false);
	}
	
	protected void updateContent() {
		ExportSet exportSet = getExportSet();
		// With no export set, both panels get a null list, which disables their tables and their
		// add buttons.
		if (exportSet != null) {
			_parameterPanel.setNameValueList(exportSet.getContext(),exportSet.getParameters());
			_propertyPanel.setNameValueList(exportSet.getContext(),exportSet.getProperties());
		} else {
			_parameterPanel.setNameValueList(null,null);
			_propertyPanel.setNameValueList(null,null);
		}
	}

}
