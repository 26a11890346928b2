/*
 * Shows an audit rule's type list as a labelled checkbox table with Add and Remove buttons, and
 * copies it to and from the rule. fillEditor loads the rule's types into the table, applyChanges
 * writes the rows back as TypeInfo entries, and restoreDefaults replaces the rows with the rule's
 * default types. createTypeListEditor must run before these three, because they use typeTable and
 * removeButton. Add opens a workspace type dialog and inserts the chosen name at its alphabetical
 * position, unchecked.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithTypeList;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Basic editor for an audit rule that contains a list of types with a checkbox
 * indicating whether subclasses should be checked.
 * 
 */
public abstract class AuditRuleWithCheckedTypeListEditor extends BasicAuditRuleEditor
{

protected Label primaryLabel;
protected Label secondaryLabel;
/**
 * Each row's text is a fully qualified type name, and its check state says whether subtypes are
 * included.
 */
protected Table typeTable;
protected Button addButton;
protected Button removeButton;

/**
 * Create the controls for the type list.  The parent should have a grid layout.
 */
public void createTypeListEditor(Composite parent, int columnCount, String labelText)
{
	primaryLabel = new Label(parent, SWT.NONE);
	primaryLabel.setText(labelText);
	GridData data = new GridData();
	data.horizontalSpan = columnCount;
	primaryLabel.setLayoutData(data);

	secondaryLabel = new Label(parent, SWT.NONE);
	secondaryLabel.setText("(checked types include all subtypes)");
	data = new GridData();
	data.horizontalSpan = columnCount;
	data.horizontalIndent = 16;
	secondaryLabel.setLayoutData(data);

	// A nested two-column grid puts the table and the button column side by side, while the panel
	// spans all columnCount columns of the parent.
	Composite panel = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	panel.setLayout(layout);
	data = new GridData(GridData.FILL_BOTH);
	data.horizontalSpan = columnCount;
	panel.setLayoutData(data);

	typeTable = new Table(panel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
	data = new GridData(GridData.FILL_BOTH);
	data.widthHint = 100;
	data.heightHint = 100;
	data.horizontalIndent = 16;
	typeTable.setLayoutData(data);
	// Remove is enabled only while at least one row is selected.
	typeTable.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			int count = typeTable.getSelectionCount();
			removeButton.setEnabled(count > 0);
		}
	});

	Composite buttons = new Composite(panel, SWT.NONE);
	layout = new GridLayout();
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	buttons.setLayout(layout);
	data = new GridData(GridData.VERTICAL_ALIGN_FILL);
	buttons.setLayoutData(data);

	addButton = new Button(buttons, SWT.PUSH);
	addButton.setText("Add...");
	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	addButton.setLayoutData(data);
	addButton.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			browseForType();
		}
	});

	removeButton = new Button(buttons, SWT.PUSH);
	removeButton.setText("Remove");
	// Starts disabled because no row is selected yet.
	removeButton.setEnabled(false);
	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	removeButton.setLayoutData(data);
	removeButton.addSelectionListener(new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			int[] selectedIndices = typeTable.getSelectionIndices();

			// Removes from the highest index down so that earlier indices stay valid; for selected
			// [1, 3], removing index 1 first would shift the old row 3 to index 2.
			for (int i = selectedIndices.length - 1; i >= 0; i--)
			{
				typeTable.remove(selectedIndices[i]);
			}
		}
	});

	// The filler takes the remaining height so that the buttons stay at the top of the column.
	Label filler = new Label(buttons, SWT.NONE);
	data = new GridData(GridData.FILL_VERTICAL);
	filler.setLayoutData(data);
}

/**
 * Fills the editor with the contents of the rule.
 */
public void fillEditor(AuditRule auditRule)
{
	super.fillEditor(auditRule);

	if (auditRule instanceof AuditRuleWithTypeList)
	{
		AuditRuleWithTypeList rule = (AuditRuleWithTypeList)auditRule;
		AuditRuleWithTypeList.TypeInfo[] types = rule.getTypes();

		for (int i = 0; i < types.length; i++)
		{
			// Rows are appended after whatever the table already holds, in the rule's order.
			TableItem item = new TableItem(typeTable, SWT.NONE);
			item.setText(types[i].getTypeName());
			item.setChecked(types[i].getIncludesSubtypes());
		}
	}
}

/**
 * Updates the content of the rule based on the editor's settings.
 */
public void applyChanges(AuditRule auditRule)
{
	super.applyChanges(auditRule);

	if (auditRule instanceof AuditRuleWithTypeList)
	{
		AuditRuleWithTypeList rule = (AuditRuleWithTypeList)auditRule;
		TableItem[] items = typeTable.getItems();
		int count = items.length;
		AuditRuleWithTypeList.TypeInfo[] types = new AuditRuleWithTypeList.TypeInfo[count];

		for (int i = 0; i < count; i++)
		{
			// TypeInfo is created through the rule instance, so it is an inner class that needs an
			// enclosing rule.
			types[i] = rule.new TypeInfo(items[i].getText(), items[i].getChecked());
		}
		rule.setTypes(types);
	}
}

/**
 * Updates the editor so that it shows the rule's parameters with their default values.
 */
public void restoreDefaults(AuditRule auditRule)
{
	super.restoreDefaults(auditRule);

	if (auditRule instanceof AuditRuleWithTypeList)
	{
		AuditRuleWithTypeList rule = (AuditRuleWithTypeList)auditRule;
		AuditRuleWithTypeList.TypeInfo[] types = rule.getDefaultTypes();

		typeTable.removeAll();
		for (int i = 0; i < types.length; i++)
		{
			TableItem item = new TableItem(typeTable, SWT.NONE);
			item.setText(types[i].getTypeName());
			item.setChecked(types[i].getIncludesSubtypes());
		}
		// removeAll leaves no selection, so the button state is reset to match.
		removeButton.setEnabled(false);
	}
}

/**
 * Open the type dialog and add the type selected by the user.
 */
protected void browseForType()
{
	SelectionDialog dialog = null;
	Shell shell = typeTable.getShell();

	try
	{
		// The final false argument asks for a dialog that allows a single selection only, which is
		// why just the first result is used below.
		dialog =
			JavaUI.createTypeDialog(
				shell,
				new ProgressMonitorDialog(shell),
				SearchEngine.createWorkspaceScope(),
				getSearchType(),
				false);
		dialog.setTitle("Select a Type");
		dialog.setMessage("Select the type that should be added to the list:");
		// Cancelling leaves the table unchanged.
		if (dialog.open() == Window.CANCEL)
			return;
	}
	catch (JavaModelException exception)
	{
		// If the dialog cannot be built, the error is logged and nothing is added.
		Logger.log(exception);
		return;
	}
	Object[] types = dialog.getResult();
	// A null or empty result adds nothing.
	if (types == null || types.length <= 0)
		return;
	else
		{
		IType type = (IType)types[0];
		String className = type.getFullyQualifiedName();
		TableItem[] items = typeTable.getItems();

		for (int i = 0; i < items.length; i++)
		{
			// The new row goes before the first row whose name sorts after it. With rows "a.B" and
			// "a.D", adding "a.C" gives a negative comparison at index 0 and a positive one at
			// index 1, so the row is inserted at 1. If no row sorts after it, the type is appended
			// at the end.
			if (items[i].getText().compareTo(className) > 0)
			{
				TableItem item = new TableItem(typeTable, SWT.NONE, i);
				item.setText(className);
				// New types start unchecked, so their subtypes are not included.
				item.setChecked(false);
				return;
			}
		}
		TableItem item = new TableItem(typeTable, SWT.NONE);
		item.setText(className);
		item.setChecked(false);
	}
}

/**
 * Returns the type of types to show when searching for a type to add.
 */
protected int getSearchType()
{
	// This value is passed as the style argument of createTypeDialog. Subclasses override it to
	// change which kinds of types the dialog lists.
	return 6;
}

}
