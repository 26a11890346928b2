/*
 * Builds an SWT editor for a rule that holds a list of disallowed file names, and copies those
 * names between the rule and the editor's list. createEditor must run first, because fillEditor,
 * applyChanges, restoreDefaults and addFileName all use the widgets it creates. fillEditor appends
 * the rule's names to the list. The Add and Remove buttons then change the list in place, and
 * applyChanges writes the list's current items back to the rule. The Remove button is enabled only
 * while the list has a selection, and is disabled again after each removal or defaults reset.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.eclipseSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific.DisallowedFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class DisallowedFileAuditRuleEditor extends BasicAuditRuleEditor {
	List nameList;
	private Button addButton;
	Button removeButton;

	public void createEditor(Composite parent) {

		// Configure the layout of the top
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		// Create the severity widgets
		createMultiColumnSeverityEditor(parent, 1);

		// Create and configure the label
		Label primaryLabel = new Label(parent, SWT.NONE);
		primaryLabel.setText("Names of disallowed files:");
		GridData data = new GridData();
		primaryLabel.setLayoutData(data);

		// Create the lower panel
		Composite panel = new Composite(parent, SWT.NONE);

		// Configure the layout of the midsection
		layout = new GridLayout();
		layout.numColumns = 2;
		// Zero margins keep the list and buttons lined up with the label and severity widgets
		// above them.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the list
		nameList = new List(panel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		// The indent sets the list in from the label. The hints give it a starting size of 100 by
		// 100 pixels, which FILL_BOTH can enlarge when the panel grows.
		data.horizontalIndent = 16;
		data.widthHint = 100;
		data.heightHint = 100;
		nameList.setLayoutData(data);
		nameList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Remove follows the selection. The list is created without SWT.MULTI, so it
				// allows one selection at a time and the count is 0 or 1.
				int count = nameList.getSelectionCount();
				removeButton.setEnabled(count > 0);
			}
		});

		// Create button panel
		Composite buttons = new Composite(panel, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL));

		// Add button
		addButton = new Button(buttons, SWT.PUSH);
		addButton.setText("Add...");
		addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				addFileName();
			}
		});

		// Remove button
		removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setEnabled(false);
		removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				int[] selectedIndices = nameList.getSelectionIndices();
				// Removes from the highest index down so that earlier indices stay valid. For
				// selections 1 and 3, removing 3 and then 1 is correct, but removing 1 first would
				// shift the item at 3 to index 2.
				for (int i = selectedIndices.length - 1; i >= 0; i--) {
					nameList.remove(selectedIndices[i]);
				}
				// The removed items took the selection with them, so nothing is left for Remove to
				// act on.
				removeButton.setEnabled(false);
			}
		});

		// Create a grabbing filler label.
		Label filler = new Label(buttons, SWT.NONE);
		// GridData.FILL_VERTICAL grabs the spare height of the button column, which keeps Add and
		// Remove at its top.
		filler.setLayoutData(new GridData(GridData.FILL_VERTICAL));
	}

	@Override
	public void fillEditor(AuditRule auditRule) {
		// The base editor fills its part first. The name list is filled only for a
		// DisallowedFileAuditRule, and other rule types leave it untouched.
		super.fillEditor(auditRule);
		
		if (auditRule instanceof DisallowedFileAuditRule) {
			DisallowedFileAuditRule rule = (DisallowedFileAuditRule)auditRule;
			String[] names = rule.getDisallowedFileNames();
			// Names are appended in the rule's order, after whatever the list already holds.
			for (int i = 0; i < names.length; i++)
				nameList.add(names[i]);
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		
		if (auditRule instanceof DisallowedFileAuditRule) {
			DisallowedFileAuditRule rule = (DisallowedFileAuditRule)auditRule;
			// getItems returns the items in display order, so the rule receives exactly what is
			// shown, including names added through addFileName.
			rule.setDisallowedFileNames(nameList.getItems());
		}
	}
	
	@Override
	public void restoreDefaults(AuditRule auditRule) {
		super.restoreDefaults(auditRule);
		
		if (auditRule instanceof DisallowedFileAuditRule) {
			DisallowedFileAuditRule rule = (DisallowedFileAuditRule)auditRule;
			String[] names = rule.getDefaultDisallowedFileNames();
			// Clearing first makes the defaults replace the current names rather than join them.
			nameList.removeAll();
			for (int i = 0; i < names.length; i++)
				nameList.add(names[i]);
		}
		// After a reset no item is selected, so Remove starts out disabled.
		removeButton.setEnabled(false);
	}
	
	final void addFileName() {
		InputDialog dialog = null;
		
		// Opens a modal input dialog over the list's shell, with an empty starting value and no
		// validator. Cancel returns and leaves the list unchanged.
		dialog = new InputDialog(nameList.getShell(), "Add disallowed file name", "File name:", "", null);
		if (dialog.open() == Window.CANCEL)
			return;
		String className = dialog.getValue();
		
		// Add the new name in sorted order
		String[] items = nameList.getItems();
		// Inserts the name before the first item that compareTo ranks higher. With items a and c
		// and the new name b, a ranks lower and c higher, so b goes in at index 1. A name equal to
		// an existing one is not ranked higher, so it lands after that item. A name higher than
		// every item is appended by the final add. The result is ordered only as far as the
		// existing items already are.
		for (int i = 0; i < items.length; i++)
			if (items[i].compareTo(className) > 0) {
				nameList.add(className, i);
				return;
			}
		nameList.add(className);
	}	
}
