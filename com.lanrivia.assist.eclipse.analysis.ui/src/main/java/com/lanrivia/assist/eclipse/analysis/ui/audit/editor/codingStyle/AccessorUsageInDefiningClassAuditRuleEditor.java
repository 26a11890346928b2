/*
 * Lets a user view and change the accessor-method prefixes held by an
 * AccessorUsageInDefiningClassAuditRule, alongside the severity controls from the base editor.
 * createEditor builds the widgets once. fillEditor then copies the rule's prefixes into an SWT
 * List, the Add and Remove buttons edit that list in place, and applyChanges writes the list's
 * items back to the rule. restoreDefaults replaces the list contents with the rule's
 * comma-separated default prefixes. Between fill and apply the List widget is the only store of
 * the edited prefixes, so every method after createEditor depends on it having been created.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle.AccessorUsageInDefiningClassAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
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

public class AccessorUsageInDefiningClassAuditRuleEditor extends BasicAuditRuleEditor
{
	/**
	 * Holds the edited prefixes in display order; applyChanges copies its items straight to the
	 * rule.
	 */
	protected List accessorPrefixesList;
	protected Button addAccessorPrefixesButton;
	/**
	 * Enabled by the list's selection listener only while at least one item is selected.
	 */
	protected Button removeAccessorPrefixesButton;

	public void createEditor(Composite parent)
	{
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		// The two-column severity editor matches the two-column grid set below, with the list on
		// the left and the buttons on the right.
		createMultiColumnSeverityEditor(parent, 2);

		this.createAccessorPrefixesEditor(parent);
	}

	public void createAccessorPrefixesEditor(Composite parent)
	{
		// The cast needs the parent to already carry a GridLayout, which createEditor sets just
		// before; this method then forces two columns whatever the caller chose.
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns = 2;
		GridData data;

		Label accessorPrefixesLabel = new Label(parent, SWT.NONE);
		accessorPrefixesLabel.setText("Prefixes used to identify accessor methods:");
		data = new GridData();
		// Spanning both columns puts the label on its own row above the list and buttons.
		data.horizontalSpan = 2;
		accessorPrefixesLabel.setLayoutData(data);

		this.accessorPrefixesList = new List(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalIndent = 16;
		// Spanning two rows lets the list sit beside both buttons, with Add in the first row and
		// Remove in the second.
		data.verticalSpan = 2;
		data.heightHint = 100;
		this.accessorPrefixesList.setLayoutData(data);
		this.accessorPrefixesList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Recomputed on every selection change, so deselecting the last item disables
				// Remove again.
				AccessorUsageInDefiningClassAuditRuleEditor.this.removeAccessorPrefixesButton.setEnabled(
					AccessorUsageInDefiningClassAuditRuleEditor.this.accessorPrefixesList.getSelectionCount() > 0
				);
			} // end widgetSelected()
		}); // end SelectionAdapter()

		this.addAccessorPrefixesButton = new Button(parent, SWT.PUSH);
		this.addAccessorPrefixesButton.setText("Add...");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		this.addAccessorPrefixesButton.setLayoutData(data);
		this.addAccessorPrefixesButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				AccessorUsageInDefiningClassAuditRuleEditor.this.addToList(
					AccessorUsageInDefiningClassAuditRuleEditor.this.accessorPrefixesList,
					"Add Valid Boolean Prefix",
					"Enter the new accessor boolean prefix:"
				);
			} // end widgetSelected()
		}); // end SelectionAdapter()

		this.removeAccessorPrefixesButton = new Button(parent, SWT.PUSH);
		this.removeAccessorPrefixesButton.setText("Remove");
		data = new GridData(
			GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL
		);
		this.removeAccessorPrefixesButton.setLayoutData(data);
		this.removeAccessorPrefixesButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				AccessorUsageInDefiningClassAuditRuleEditor.this.removeFromList(
					AccessorUsageInDefiningClassAuditRuleEditor.this.accessorPrefixesList
				);
			} // end widgetSelected()
		}); // end SelectionAdapter()
	} // end createAccessorPrefixesEditor()

	public void fillEditor(AuditRule auditRule)
	{
		super.fillEditor(auditRule);

		if (auditRule instanceof AccessorUsageInDefiningClassAuditRule)
		{
			AccessorUsageInDefiningClassAuditRule accessorAuditRule = (AccessorUsageInDefiningClassAuditRule) auditRule;

			String[] accessorPrefixes = accessorAuditRule.getAccessorPrefixes();
			// Appends each prefix in the order the rule returns them, without sorting, so
			// addToList's ordered insert keeps the list sorted only if these prefixes already are.
			for (int i = 0; i < accessorPrefixes.length; i++)
			{
				this.accessorPrefixesList.add(accessorPrefixes[i]);
			}
		} // end if we're working with a AccessorUsageInDefiningClassAuditRule
	} // end fillEditor()

	public void applyChanges(AuditRule auditRule)
	{
		super.applyChanges(auditRule);
		if (auditRule instanceof AccessorUsageInDefiningClassAuditRule)
		{
			AccessorUsageInDefiningClassAuditRule accessorAuditRule = (AccessorUsageInDefiningClassAuditRule) auditRule;
			// getItems gives the items in display order, so the rule receives exactly what the
			// list shows, including entries added or removed by the buttons.
			accessorAuditRule.setAccessorPrefixes(this.accessorPrefixesList.getItems());
		} // end if we're working with a AccessorUsageInDefiningClassAuditRule
	} // end applyChanges()

	public void restoreDefaults(AuditRule auditRule)
	{
		super.restoreDefaults(auditRule);

		if (auditRule instanceof AccessorUsageInDefiningClassAuditRule)
		{
			AccessorUsageInDefiningClassAuditRule accessorAuditRule = (AccessorUsageInDefiningClassAuditRule) auditRule;
			// Clearing first keeps the defaults from being appended after the current entries.
			this.accessorPrefixesList.removeAll();

			String defaultPrefixes = accessorAuditRule.getDefaultAccessorPrefixes();
			// The defaults come as one comma-separated string and are split into separate list
			// items.
			String[] prefixes = StringUtilities.splitString(defaultPrefixes, ",", true);
			for (int i = 0; i < prefixes.length; i++)
			{
				this.accessorPrefixesList.add(prefixes[i]);
			} // end for each default accessor prefix
		} // end if we're working with a AccessorUsageInDefiningClassAuditRule
	} // end restoreDefaults()

	protected void addToList(List list, String dialogTitle, String dialogMessage)
	{
		InputDialog dialog = new InputDialog(this.accessorPrefixesList.getShell(), dialogTitle, dialogMessage, null, null);
		// open blocks until the dialog closes; getValue is null when the user cancels, so nothing
		// is added in that case.
		dialog.open();
		String newItem = dialog.getValue();
		if (newItem != null)
		{
			String[] defaultNames = list.getItems();
			// Inserts before the first item that sorts after the new one by String.compareTo, or
			// else appends. For example, with [get, is], "has" goes to index 1, giving [get, has,
			// is]. An entry equal to an existing one is not less than it, so it lands after that
			// entry.
			for (int i = 0; i < defaultNames.length; i++)
			{
				if (newItem.compareTo(defaultNames[i]) < 0)
				{
					list.add(newItem, i);
					return;
				}
			}
			list.add(newItem);
		} // end if we got a new value from the input dialog
	} // end addToList()

	protected void removeFromList(List list)
	{
		// The selected strings are copied out first, so removing items does not disturb the loop;
		// each one is removed by its text rather than by its index.
		String[] selectedNames = list.getSelection();
		for (int i = 0; i < selectedNames.length; i++)
		{
			list.remove(selectedNames[i]);
		}
	} // end removeFromList()
} // end class AccessorUsageInDefiningClassAuditRuleEditor
