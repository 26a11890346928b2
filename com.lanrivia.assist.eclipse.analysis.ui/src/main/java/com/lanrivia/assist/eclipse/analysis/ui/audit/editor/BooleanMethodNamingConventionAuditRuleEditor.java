/*
 * Presents two editable lists of method-name prefixes side by side and moves them to and from a
 * BooleanMethodNamingConventionAuditRule. createEditor must run first, since it builds the lists
 * and buttons that every other method uses. fillEditor then appends the rule's prefixes,
 * applyChanges writes the lists' current items back, and restoreDefaults replaces the items with
 * the rule's comma-separated defaults. The two list editors are built the same way and share
 * addToList and removeFromList, differing only in the list they pass and the dialog text.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.BooleanMethodNamingConventionAuditRule;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class BooleanMethodNamingConventionAuditRuleEditor extends BasicAuditRuleEditor
{
	protected List allowedPrefixesList;
	protected Button addAllowedPrefixesButton;
	/**
	 * Its enabled state follows the allowed list's selection and is set from that list's selection
	 * listener.
	 */
	protected Button removeAllowedPrefixesButton;
	protected List disallowedPrefixesList;
	protected Button addDisallowedPrefixesButton;
	protected Button removeDisallowedPrefixesButton;
	
	/**
	 * Two equal-width columns: the severity editor spans both, then the allowed and disallowed
	 * prefix editors take one column each, left and right.
	 */
	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);

		createMultiColumnSeverityEditor(parent, 2);
		
		createAllowedPrefixesEditor(parent);
		createDisallowedPrefixesEditor(parent);
	}
	
	/**
	 * Builds a three-column equal-width panel. The heading and the list each span all three
	 * columns, and the last row holds an empty grabbing label followed by Add and Remove, so the
	 * buttons sit in the right two columns under the list.
	 */
	public void createAllowedPrefixesEditor(Composite parent)
	{
		Composite editor = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, true);
		editor.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		editor.setLayoutData(data);
		Label label = new Label(editor, SWT.NONE);
		label.setText("Valid Boolean Prefixes:");
		data = new GridData();
		data.horizontalSpan = 3;
		label.setLayoutData(data);
		// SWT.MULTI lets several prefixes be selected and removed in one click; the hints give the
		// list a 100 by 100 starting size, indented 16 pixels under the heading.
		allowedPrefixesList = new List(editor, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 3;
		data.horizontalIndent = 16;
		data.widthHint = 100;
		data.heightHint = 100;
		allowedPrefixesList.setLayoutData(data);
		allowedPrefixesList.addSelectionListener
			(
				new SelectionAdapter()
				{
					@Override
                    public void widgetSelected(SelectionEvent event)
					{
						// Remove is usable only while at least one item is selected.
						removeAllowedPrefixesButton.setEnabled(allowedPrefixesList.getSelectionCount() > 0);
					}
				}
			);
		label = new Label(editor, SWT.NONE);
		data = new GridData(GridData.GRAB_HORIZONTAL);
		label.setLayoutData(data);
		addAllowedPrefixesButton = new Button(editor, SWT.PUSH);
		addAllowedPrefixesButton.setText("Add...");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addAllowedPrefixesButton.setLayoutData(data);
		addAllowedPrefixesButton.addSelectionListener
			(
				new SelectionAdapter()
				{
					@Override
                    public void widgetSelected(SelectionEvent event)
					{
						addToList(allowedPrefixesList, "Add Valid Boolean Prefix", "Enter the new allowed boolean prefix:");
					}
				}
			);
		removeAllowedPrefixesButton = new Button(editor, SWT.PUSH);
		removeAllowedPrefixesButton.setText("Remove");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		removeAllowedPrefixesButton.setLayoutData(data);
		removeAllowedPrefixesButton.addSelectionListener
			(
				new SelectionAdapter()
				{
					@Override
                    public void widgetSelected(SelectionEvent event)
					{
						removeFromList(allowedPrefixesList);
					}
				}
			);
	}

	/**
	 * Same layout as createAllowedPrefixesEditor, bound to disallowedPrefixesList and its own
	 * buttons.
	 */
	public void createDisallowedPrefixesEditor(Composite parent)
	{
		Composite editor = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, true);
		editor.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		editor.setLayoutData(data);
		Label label = new Label(editor, SWT.NONE);
		label.setText("Invalid Non-Boolean Prefixes:");
		data = new GridData();
		data.horizontalSpan = 3;
		label.setLayoutData(data);
		disallowedPrefixesList = new List(editor, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 3;
		data.horizontalIndent = 16;
		data.widthHint = 100;
		data.heightHint = 100;
		disallowedPrefixesList.setLayoutData(data);
		disallowedPrefixesList.addSelectionListener
			(
				new SelectionAdapter()
				{
					@Override
                    public void widgetSelected(SelectionEvent event)
					{
						removeDisallowedPrefixesButton.setEnabled(disallowedPrefixesList.getSelectionCount() > 0);
					}
				}
			);
		label = new Label(editor, SWT.NONE);
		data = new GridData(GridData.GRAB_HORIZONTAL);
		label.setLayoutData(data);
		addDisallowedPrefixesButton = new Button(editor, SWT.PUSH);
		addDisallowedPrefixesButton.setText("Add...");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addDisallowedPrefixesButton.setLayoutData(data);
		addDisallowedPrefixesButton.addSelectionListener
			(
				new SelectionAdapter()
				{
					@Override
                    public void widgetSelected(SelectionEvent event)
					{
						addToList(disallowedPrefixesList, "Add Invalid Non-Boolean Prefix", "Enter the new disallowed non-boolean prefix:");
					}
				}
			);
		removeDisallowedPrefixesButton = new Button(editor, SWT.PUSH);
		removeDisallowedPrefixesButton.setText("Remove");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		removeDisallowedPrefixesButton.setLayoutData(data);
		removeDisallowedPrefixesButton.addSelectionListener
			(
				new SelectionAdapter()
				{
					@Override
                    public void widgetSelected(SelectionEvent event)
					{
						removeFromList(disallowedPrefixesList);
					}
				}
			);
	}

	/**
	 * Items are appended after whatever the lists already hold, in the order the rule returns
	 * them; a rule of another type fills only the inherited part.
	 */
	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);
		if (auditRule instanceof BooleanMethodNamingConventionAuditRule)
		{
			BooleanMethodNamingConventionAuditRule rule = (BooleanMethodNamingConventionAuditRule)auditRule;
			String[] names = rule.getAllowedPrefixes();
			for (int i = 0; i < names.length; i++)
				allowedPrefixesList.add(names[i]);
			names = rule.getDisallowedPrefixes();
			for (int i = 0; i < names.length; i++)
				disallowedPrefixesList.add(names[i]);
		}
	}
	
	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof BooleanMethodNamingConventionAuditRule)
		{
			BooleanMethodNamingConventionAuditRule rule = (BooleanMethodNamingConventionAuditRule)auditRule;
			// getItems gives the on-screen order, and that is the order the rule receives.
			rule.setAllowedPrefixes(allowedPrefixesList.getItems());
			rule.setDisallowedPrefixes(disallowedPrefixesList.getItems());
		}
	}

	/**
	 * Clears each list before refilling it, so the result depends only on the rule's default
	 * strings, split at commas.
	 */
	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);
		if (auditRule instanceof BooleanMethodNamingConventionAuditRule)
		{
			BooleanMethodNamingConventionAuditRule rule = (BooleanMethodNamingConventionAuditRule)auditRule;
			allowedPrefixesList.removeAll();
			String[] names = StringUtilities.splitString(rule.getDefaultAllowedPrefixes(), ",", true);
			for (int i = 0; i < names.length; i++)
				allowedPrefixesList.add(names[i]);
			disallowedPrefixesList.removeAll();
			names = StringUtilities.splitString(rule.getDefaultDisallowedPrefixes(), ",", true);
			for (int i = 0; i < names.length; i++)
				disallowedPrefixesList.add(names[i]);
		}
	}
	
	/**
	 * The dialog is parented to the allowed list's shell for both lists; getValue is null when the
	 * dialog is cancelled, and then nothing is added.
	 */
	protected void addToList(List list, String title, String message)
	{
		InputDialog dialog = new InputDialog(allowedPrefixesList.getShell(), title, message, null, null);
		dialog.open();
		String result = dialog.getValue();
		if (result != null)
		{
			// keep the list sorted: insert before the first greater item
			String[] items = list.getItems();
			// Uses case-sensitive String.compareTo. Adding "get" to [can, has, is] stops at "has"
			// and inserts at index 1, giving [can, get, has, is]. An equal item compares as 0, so
			// a duplicate lands after it. A value greater than every item, such as "should", falls
			// through to the append below. Order is kept only if the list was already sorted.
			for (int i = 0; i < items.length; i++)
				if (result.compareTo(items[i]) < 0)
				{
					list.add(result, i);
					return;
				}
			list.add(result);
		}
	}
	
	/**
	 * Removes by text: list.remove(String) drops the first item equal to each selected string, and
	 * the selection array is taken once, before any removal shifts indices.
	 */
	protected void removeFromList(List list)
	{
		String[] selectedNames = list.getSelection();
		for (int i = 0; i < selectedNames.length; i++)
			list.remove(selectedNames[i]);
	}
}
