/*
 * Edits the package name patterns that a RestrictedPackagesAuditRule disallows in imports.
 * createEditor builds the list with Add, Edit and Remove buttons, and each button handler ends in
 * updateButtons, which enables Edit for exactly one selected name and Remove for one or more.
 * addName keeps items in ascending String.compareTo order by inserting each name at its place.
 * fillEditor loads the rule's names, applyChanges writes the shown items back, and restoreDefaults
 * puts in four fixed patterns.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.RestrictedPackagesAuditRule;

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

public class RestrictedPackagesAuditRuleEditor extends BasicAuditRuleEditor
{
    /**
     * Shown patterns, kept ascending by addName; duplicates are not filtered out.
     */
    protected List nameList;

    protected Button addNameButton;

    protected Button editNameButton;

    protected Button removeNameButton;

    public void createEditor(Composite parent)
    {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);
        // Two columns: the list on the left, the three buttons stacked on the right.
        createMultiColumnSeverityEditor(parent, 2);

        Label label = new Label(parent, SWT.NONE);
        label.setText("Disallow imports of packages with the name(s):");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        nameList = new List(parent, SWT.BORDER | SWT.MULTI);
        data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 100;
        data.widthHint = 100;
        // Spanning three rows lets Add, Edit and Remove stack in the second column beside the
        // list.
        data.verticalSpan = 3;
        data.horizontalIndent = 16;
        nameList.setLayoutData(data);
        nameList.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                updateButtons();
            }
        });

        addNameButton = new Button(parent, SWT.PUSH);
        addNameButton.setText("Add...");
        addNameButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        addNameButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                InputDialog dialog = new InputDialog(nameList.getShell(), "Add Restricted Package",
                    "Enter the package name to be disallowed:", null, null);
                dialog.open();
                String result = dialog.getValue();
                // getValue is null after Cancel, so only OK adds a name.
                if (result != null)
                    addName(result);
                updateButtons();
            }
        });

        editNameButton = new Button(parent, SWT.PUSH);
        editNameButton.setText("Edit...");
        editNameButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        editNameButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Edit is enabled only with exactly one selected name, so element 0 is the one
                // being edited, and the dialog opens prefilled with it.
                String selectedNames[] = nameList.getSelection();
                InputDialog dialog = new InputDialog(nameList.getShell(), "Add Restricted Package",
                    "Enter the package name to be disallowed:", selectedNames[0], null);
                dialog.open();
                String result = dialog.getValue();
                if (result != null)
                {
                    // The old entry is removed by value and the new text re-inserted through
                    // addName, so an edited name moves to its sorted place: with the defaults,
                    // editing "sun.*" to "com.a.*" puts it between "*.internal.*" and
                    // "com.ibm.ejs.*".
                    nameList.remove(selectedNames[0]);
                    addName(result);
                }
                updateButtons();
            }
        });

        removeNameButton = new Button(parent, SWT.PUSH);
        removeNameButton.setText("Remove");
        removeNameButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        removeNameButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                String selectedNames[] = nameList.getSelection();
                // Removes by value; where a name appears twice, each call removes the first
                // matching item.
                for (int i = 0; i < selectedNames.length; i++)
                    nameList.remove(selectedNames[i]);
                updateButtons();
            }
        });

        // The list is still empty here, so this leaves Edit and Remove disabled.
        updateButtons();

    }

    public void fillEditor(AuditRule auditRule)
    {
        super.fillEditor(auditRule);
        // Clearing before the type check leaves the list empty when the rule is not a
        // RestrictedPackagesAuditRule.
        nameList.removeAll();
        if (auditRule instanceof RestrictedPackagesAuditRule)
        {
            RestrictedPackagesAuditRule rule = (RestrictedPackagesAuditRule)auditRule;
            String[] names = rule.getRestrictedNames();
            for (int i = 0; i < names.length; i++)
                addName(names[i]);

        }
        updateButtons();
    }

    public void applyChanges(AuditRule auditRule)
    {
        super.applyChanges(auditRule);
        if (auditRule instanceof RestrictedPackagesAuditRule)
        {
            RestrictedPackagesAuditRule rule = (RestrictedPackagesAuditRule)auditRule;
            // Items are written in display order, which addName keeps sorted.
            rule.setRestrictedNames(nameList.getItems());
        }

    }

    public void restoreDefaults(AuditRule auditRule)
    {
        super.restoreDefaults(auditRule);
        nameList.removeAll();
        // These literals bypass addName but are already ascending: '*' sorts before 'c',
        // "com.ibm.ejs" before "com.ibm.ws", and "com" before "sun".
        nameList.add("*.internal.*");
        nameList.add("com.ibm.ejs.*");
        nameList.add("com.ibm.ws.*");
        nameList.add("sun.*");
        // removeAll also cleared the selection, so both selection-dependent buttons are switched
        // off directly.
        editNameButton.setEnabled(false);
        removeNameButton.setEnabled(false);
    }

    protected void updateButtons()
    {
        String[] selectedNames = nameList.getSelection();
        editNameButton.setEnabled(selectedNames.length == 1);
        removeNameButton.setEnabled(selectedNames.length > 0);
    }

    /**
     * Linear insertion: the name goes before the first item it compares less than, else at the
     * end; with [a, c], "b" stops at index 1 giving [a, b, c], and a name equal to an existing
     * item lands after it, since only a negative result inserts.
     */
    protected void addName(String name)
    {
        int listSize = nameList.getItemCount();
        for (int i = 0; i < listSize; i++)
        {
            if (name.compareTo(nameList.getItem(i)) < 0)
            {
                nameList.add(name, i);
                return;
            }
        }
        nameList.add(name);
    }

}
