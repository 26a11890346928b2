/*
 * Lets the user pick an existing export set variable from a table, or type a new name, and inserts
 * it into a wizard field as a ${name} reference. The String prompt strips ${ and } from the
 * starting text, opens the dialog and returns the chosen name or null on cancel; the Combo and
 * Text overloads feed it the field's current selection, splice the result back in wrapped as
 * ${name} and reselect it. createButtons walks every wizard page and, wherever a composite ends
 * with a Text or Combo followed by a push button, appends a variable button that runs prompt.
 * Confirming a name the context does not define adds it to the export set parameters with a null
 * value.
 */
package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.data.NameValueList;
import com.lanrivia.assist.eclipse.ant.ui.CodeProAntUIPlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ExportSetPropertySelectionDialog extends Dialog {

	private ExportSet _exportSet;

	private Text _nameField;
	private Table _table;
	private TableViewer _viewer;
	private Button _okButton;
	private Label _errorLabel;

	private final ExportSetPropertyListContentProvider _contentProvider = new ExportSetPropertyListContentProvider();

	/**
	 * Holds the name given through setName before opening, and the confirmed name after OK.
	 */
	private String _name;

	protected ExportSetPropertySelectionDialog(Shell shell, ExportSet exportSet) {
		super(shell);
		JLibUtils.checkParameter("shell", shell != null); //$NON-NLS-1$
		JLibUtils.checkParameter("exportSet", exportSet != null); //$NON-NLS-1$
		_exportSet = exportSet;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Insert Variable");

		HelpUtilities.setHelp(shell, "com.lanrivia.assist.eclipse.export_set_property_selection_dialog_context");
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;

		//create instruction label

		Label label = new Label(composite, SWT.NONE);
		label.setText("Select an existing variable or enter the name of a new variable");

		GridData data = new GridData();
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		//create text field label

		label = new Label(composite, SWT.NONE);
		label.setText("Name:");

		data = new GridData();
		data.horizontalAlignment = GridData.END;
		label.setLayoutData(data);

		//create text field

		_nameField = new Text(composite, SWT.BORDER | SWT.SINGLE);

		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		_nameField.setLayoutData(data);

		_nameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The OK button does not exist yet here; no text is set on this field until
				// createButtonsForButtonBar, after OK is created, so the listener cannot run too
				// early.
				_okButton.setEnabled(validateName());
			}
		});

		//create table and add to region
		createTable(composite);

		//create error label
		createErrorLabel(composite);

		return composite;
	}

	private void createTable(Composite composite) {
		_table = new Table(composite, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.widthHint = 450;
		data.heightHint = 240;
		_table.setLayoutData(data);

		_table.setHeaderVisible(true);

		_table.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// A single click only copies the name into the field; a double click or Enter also
				// confirms the dialog.
				existingVariableSelected(false);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				existingVariableSelected(true);
			}

		});

		_table.setLayout(createTableLayout());

		_viewer = new TableViewer(_table);
		_viewer.setLabelProvider(
			new ExportSetPropertyListLabelProvider(
				_exportSet.getContext(), "Required"));
		_viewer.setContentProvider(_contentProvider);
		// The content provider turns the context into its defined names, sorted, with parameters
		// first when the context is an InitExportPropertiesAntModel.
		_viewer.setInput(_exportSet.getContext());
	}

	private TableLayout createTableLayout() {
		TableLayout layout = new AutoResizeTableLayout(_table);

		// Two equal-weight columns, each at least 50 pixels wide and resizable.
		layout.addColumnData(new ColumnWeightData(50, 50, true));

		TableColumn column = new TableColumn(_table, SWT.LEFT, 0);
		column.setResizable(true);
		column.setText("Name");

		layout.addColumnData(new ColumnWeightData(50, 50, true));

		column = new TableColumn(_table, SWT.LEFT, 1);
		column.setResizable(true);
		column.setText("Current Value");
		return layout;
	}

	private void createErrorLabel(Composite composite) {
		_errorLabel = new Label(composite, SWT.NONE);

		GridData data = new GridData();
		data.horizontalAlignment = 4;
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;

		_errorLabel.setLayoutData(data);
	}

	private void setErrorMessage(String message) {
		_errorLabel.setText(message != null ? message : "");
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		_okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		//do this here as setting the text will set enablement on the ok button
		_nameField.setText(_name != null ? _name : "");
		_nameField.selectAll();
		_nameField.setFocus();

		// Clears whatever message validation just wrote for the initial text, so the dialog opens
		// without an error while OK keeps the enablement validation set.
		setErrorMessage(null);
	}

	public String getName() {
		return _nameField != null && !_nameField.isDisposed() ? _nameField.getText() : _name;
	}

	public void setName(String name) {

		// A null name is ignored and any earlier name stays.
		if (name == null)
			return;

		// Before open the field does not exist, so the name is only stored and applied in
		// createButtonsForButtonBar.
		if (_nameField != null && !_nameField.isDisposed()) {
			_nameField.setText(name);
		}
		_name = name;
	}

	final void existingVariableSelected(boolean shouldClose) {
		Object[] elems = ((IStructuredSelection) _viewer.getSelection()).toArray();
		// Only a single selected name is copied; an empty selection leaves the field untouched.
		if (elems != null && elems.length == 1 && elems[0] instanceof String) {
			_nameField.setText((String) elems[0]);
			if (shouldClose)
				CodeProUI.asyncExec(new Runnable() {
				public void run() {
					okPressed();
				}
			});
		}
	}

	private boolean validateName() {
		String name = getName();
		boolean valid;
		if (!NameValueList.isValidName(name)) {
			setErrorMessage("Invalid name");
			valid = false;
		}
		else {
			setErrorMessage(null);
			valid = true;
		}
		return valid;
	}

	protected void okPressed() {
		// A typed name that the context does not define is registered as a parameter with a null
		// value, so the inserted reference resolves to a real variable; Cancel adds nothing.
		_name = _nameField.getText();
		if (!_exportSet.getContext().isDefined(_name))
			_exportSet.getParameters().setValue(_name, null);
		super.okPressed();
	}

	public static String prompt(Shell shell, ExportSet exportSet, String initialValue) {
		String name = initialValue;
		// initialValue must be non-null. "${home}" and "${home" both become "home", and "home" is
		// left as is.
		if (name.startsWith("${"))
			name = name.substring(2, name.length());
		if (name.endsWith("}"))
			name = name.substring(0, name.length() - 1);

		ExportSetPropertySelectionDialog dialog = new ExportSetPropertySelectionDialog(shell, exportSet);
		dialog.setName(name);
		int result = dialog.open();
		// The widgets are disposed by now, so getName returns the name okPressed stored.
		return result == Window.OK ? dialog.getName() : null;
	}

	public static void prompt(Shell shell, ExportSet exportSet, Combo field) {
		Point sel = field.getSelection();
		String text = field.getText();

		// With no selection x equals y, the name is empty and the dialog opens with a blank name.
		String name = text.substring(sel.x, sel.y);

		name = prompt(shell, exportSet, name);
		if (name == null)
			return;

		String prefix = text.substring(0, sel.x);
		String suffix = text.substring(sel.y, text.length());
		// Trace: text "dir/x" with "x" selected (4 to 5) and "home" chosen gives prefix "dir/" and
		// suffix "", selection (4, 8), then adding "${" makes y 10 and adding "}" makes y 11, so
		// the field reads "dir/${home}" with "${home}" selected. If the selection was already
		// inside ${ and }, neither is added and only the name is selected.
		sel = new Point(sel.x, sel.x + name.length());

		if (!prefix.endsWith("${")) {
			prefix = new StringBuffer(String.valueOf(prefix)).append("${").toString();
			sel.y += 2;
		}
		if (!suffix.startsWith("}")) {
			suffix = new StringBuffer("}").append(suffix).toString();
			sel.y++;
		}

		text = new StringBuffer(String.valueOf(prefix)).append(name).append(suffix).toString();
		field.setText(text);
		field.setSelection(sel);
	}

	public static void prompt(Shell shell, ExportSet exportSet, Text field) {
		Point sel = field.getSelection();
		String text = field.getText();

		// Same steps as the Combo overload above, applied to a Text.
		String name = text.substring(sel.x, sel.y);

		name = prompt(shell, exportSet, name);
		if (name == null)
			return;

		String prefix = text.substring(0, sel.x);
		String suffix = text.substring(sel.y, text.length());
		sel = new Point(sel.x, sel.x + name.length());

		if (!prefix.endsWith("${")) {
			prefix = new StringBuffer(String.valueOf(prefix)).append("${").toString();
			sel.y += 2;
		}
		if (!suffix.startsWith("}")) {
			suffix = new StringBuffer("}").append(suffix).toString();
			sel.y++;
		}

		text = new StringBuffer(String.valueOf(prefix)).append(name).append(suffix).toString();
		field.setText(text);
		field.setSelection(sel);
	}

	public static Button createButton(final IWizard wizard, Composite parent, final ExportSet exportSet, final Combo field) {
		Button button = createButton(parent);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The shell is looked up at click time, so the wizard container must exist by
				// then.
				ExportSetPropertySelectionDialog.prompt(wizard.getContainer().getShell(), exportSet, field);
			}
		});

		return button;
	}

	public static Button createButton(final IWizard wizard, Composite parent, final ExportSet exportSet, final Text field) {
		Button button = createButton(parent);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ExportSetPropertySelectionDialog.prompt(wizard.getContainer().getShell(), exportSet, field);
			}
		});

		return button;
	}

	private static Button createButton(Composite parent) {
		Button button = new Button(parent, SWT.PUSH);
		// Each variable button shows the plugin's variable icon and no text.
		button.setImage(CodeProAntUIPlugin.getImage("ant_variable.gif"));
		button.setLayoutData(new GridData());
		return button;
	}

	public static void createButtons(IWizard wizard, Composite composite, ExportSet exportSet) {
		Control[] children = composite.getChildren();
		int len = children.length;

		// Nested composites are handled first; the children array is captured before any button is
		// added, so new buttons are never revisited.
		for (int i = 0; i < len; i++) {
			if (children[i] instanceof Composite)
				createButtons(wizard, (Composite) children[i], exportSet);
		}

		if (len < 2)
			return;

		// The pattern needs a push button as the last child and a Combo or Text just before it;
		// otherwise the composite is left unchanged.
		Control child = children[len - 1];
		if (!(child instanceof Button) || (child.getStyle() & SWT.PUSH) == 0)
			return;

		// The new button is appended after the existing one, and the GridLayout column count grows
		// by one to keep it on the same row, so the composite must use a GridLayout.
		child = children[len - 2];
		if (child instanceof Combo)
			createButton(wizard, composite, exportSet, (Combo) child);
		else
			if (child instanceof Text)
				createButton(wizard, composite, exportSet, (Text) child);
			else
				return;

		((GridLayout) composite.getLayout()).numColumns++;
	}

	public static void createButtons(IWizard wizard, ExportSet exportSet) {
		IWizardPage[] pages = wizard.getPages();
		// Page controls must already be created, since each one is walked for its children.
		for (int i = 0; i < pages.length; i++)
			createButtons(wizard, (Composite) pages[i].getControl(), exportSet);
	}

}
