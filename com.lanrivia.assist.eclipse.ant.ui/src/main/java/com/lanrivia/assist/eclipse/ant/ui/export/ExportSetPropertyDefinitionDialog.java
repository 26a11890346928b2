/*
 * Modal dialog that edits one name/value definition in an export set context. The name field is
 * rechecked on every edit against NameValueList naming rules and against names the context already
 * defines, and OK is enabled only while that check passes. When a null-value label is given, a
 * checkbox lets the value be null: ticking it disables the value field, and typing in the value
 * field clears it. getName and getValue read the live widgets while they exist and fall back to
 * the stored fields after disposal, which okPressed fills just before the dialog closes.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.data.ExportSetContext;
import com.lanrivia.assist.eclipse.ant.data.NameValueList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ExportSetPropertyDefinitionDialog extends Dialog {

	private String _title;
	private String _name;
	private String _value;
	private ExportSetContext _context;
	/**
	 * When null, no checkbox is built, so getValue can only return null if the stored value is
	 * null and the widgets are gone.
	 */
	private final String _nullValueLabel;

	private Text _nameField;
	Text _valueField;
	Button _nullValueCheckbox;
	private Button _okButton;
	private Label _errorLabel;

	public ExportSetPropertyDefinitionDialog(Shell shell,
	                                         String title,
	                                         String initialName,
	                                         String initialValue,
	                                         ExportSetContext context,
	                                         String nullValueLabel) {
		super(shell);

		_title = title;
		_name = initialName;
		_value = initialValue;
		_context = context;
		_nullValueLabel = nullValueLabel;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (_title != null) {
			shell.setText(_title);
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.lanrivia.assist.eclipse.export_set_property_dialog_context");
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;

		_nameField = createLabelAndField(composite, "&Name:");
		// initialName must be non-null, as SWT Text rejects a null string. The modify listener is
		// attached only after this text is set, because the OK button is made later in
		// createButtonsForButtonBar and would still be null if the listener fired now.
		_nameField.setText(_name);
		_nameField.selectAll();
		_nameField.setFocus();
		_nameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// validateName also writes or clears the error label, so the message and OK
				// enablement always change together.
				_okButton.setEnabled(validateName());
			}
		});

		_valueField = createLabelAndField(composite, "&Value:");
		if (_value != null) {
			_valueField.setText(_value);
		}

		if (_nullValueLabel != null) {
			createNullValueCheckbox(composite);
			// Typing a value unticks the checkbox so that getValue returns the typed text instead
			// of null.
			_valueField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					_nullValueCheckbox.setSelection(false);
				}
			});
		}

		createErrorLabel(composite);
		return composite;
	}

	private Text createLabelAndField(Composite composite, String labelText) {
		//create label

		Label label = new Label(composite, SWT.NONE);
		label.setText(labelText);

		GridData data = new GridData();
		data.horizontalAlignment = GridData.END;
		label.setLayoutData(data);

		//create text field
		Text text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 140;
		text.setLayoutData(data);

		return text;
	}

	private void createNullValueCheckbox(Composite composite) {

		// add label to align checkbox with text field

		Label label = new Label(composite, SWT.NONE);
		label.setText("");

		GridData data = new GridData();
		label.setLayoutData(data);

		// create checkbox

		_nullValueCheckbox = new Button(composite, SWT.CHECK);
		_nullValueCheckbox.setText(new StringBuffer("&").append(_nullValueLabel).toString());
		// Starts ticked when the initial value is null, so an unchanged dialog still returns null.
		_nullValueCheckbox.setSelection(_value == null);

		data = new GridData();
		_nullValueCheckbox.setLayoutData(data);

		_nullValueCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT's setSelection sends no selection event, so this runs only on user clicks.
				_valueField.setEnabled(!_nullValueCheckbox.getSelection());
			}
		});

	}

	private void createErrorLabel(Composite composite) {
		_errorLabel = new Label(composite, SWT.NONE);

		GridData data = new GridData();
		data.horizontalAlignment = 4;
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;

		_errorLabel.setLayoutData(data);
	}

	private boolean validateName() {
		String name = getName();
		boolean valid;
		if (!NameValueList.isValidName(name)) {
			setErrorMessage("Invalid name");
			valid = false;
		}
		else
			if (!name.equals(_name) && _context.isDefined(name)) {
				setErrorMessage(new StringBuffer("Duplicate name: ").append(name).toString());
				valid = false;
			}
			else {
				setErrorMessage(null);
				valid = true;
			}
		return valid;
	}

	private void setErrorMessage(String message) {
		_errorLabel.setText(message != null ? message : "");
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		_okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	public String getName() {
		// Before the dialog area is built and after it is disposed, this returns the stored name.
		return _nameField != null && !_nameField.isDisposed() ? _nameField.getText() : _name;
	}

	public String getValue() {
		// A ticked checkbox wins over any field text and yields null; otherwise the field text, or
		// the stored value once the widgets are disposed.
		return _nullValueCheckbox != null && !_nullValueCheckbox.isDisposed() && _nullValueCheckbox.getSelection() ?
			null : _valueField != null && !_valueField.isDisposed() ? _valueField.getText() : _value;
	}

	protected void okPressed() {
		// Copies must happen before super.okPressed closes the dialog and disposes the widgets,
		// since callers read getName and getValue after open returns.
		_name = getName();
		_value = getValue();
		super.okPressed();
	}

}
