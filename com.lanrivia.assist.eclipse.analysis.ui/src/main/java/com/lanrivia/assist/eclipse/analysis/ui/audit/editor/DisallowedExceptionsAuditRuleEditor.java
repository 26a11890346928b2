/*
 * Edits the list of exception class names a rule disallows, shown in a check-box table where a
 * ticked row means subclasses also match, with Add and Remove buttons beside it. createEditor
 * builds the severity editor, an overridable createBeforeList hook, a label, and a panel holding
 * the table and the button column. It must run before the other methods, which all use the table.
 * fillEditor appends one row per ExceptionInfo, applyChanges rebuilds the rule's array from the
 * rows in table order, and restoreDefaults replaces the rows with the rule's default list.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.DisallowedExceptionsAuditRule;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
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

public class DisallowedExceptionsAuditRuleEditor extends BasicAuditRuleEditor
{
    /**
     * Each row stands for one disallowed class. The row text is the fully qualified name and the
     * check state is the include-subclasses flag.
     */
    protected Table dissallowedTable;
    protected Button addButton;
    /**
     * Enabled only while the table has a selection, as tracked by the table's selection listener.
     * It is disabled when created and after defaults are restored.
     */
    protected Button removeButton;
    protected Label msgLabel;

    public void createEditor(Composite parent)
    {
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);
        createMultiColumnSeverityEditor(parent, 1);

        // Create button before list.
        createBeforeList(parent);

        // Create explanation text.
        msgLabel = new Label(parent, SWT.WRAP);
        msgLabel.setText("Disallow the use of the following exception classes:\n"
                + "   (note that checked list items will also match subclasses)");

        GridData data = new GridData();
        data.horizontalSpan = 2;
        msgLabel.setLayoutData(data);

        // Setup composite for table/buttons.
        Composite panel = new Composite(parent, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        panel.setLayout(layout);
        data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 1;
        panel.setLayoutData(data);

        // Create table.
        dissallowedTable = new Table(panel, SWT.CHECK | SWT.BORDER);
        // The 100-pixel hints set only the preferred size, because FILL_BOTH lets the table grow
        // past them. The 16-pixel indent moves the table right of the label's edge.
        data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 100;
        data.heightHint = 100;
        data.horizontalIndent = 16;
        dissallowedTable.setLayoutData(data);
        dissallowedTable.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // This runs on every selection event, including check-box toggles, and a count of
                // 0 disables Remove.
                int count = dissallowedTable.getSelectionCount();
                removeButton.setEnabled(count > 0);
            }
        });

        // Setup composite for buttons.
        Composite buttons = new Composite(panel, SWT.NONE);
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttons.setLayout(layout);
        data = new GridData(GridData.VERTICAL_ALIGN_FILL);
        buttons.setLayoutData(data);

        // Setup add button.
        addButton = new Button(buttons, SWT.PUSH);
        addButton.setText("Add...");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        addButton.setLayoutData(data);
        addButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Browse for a type.
                browseForType();
            }
        });

        // Setup remove button.
        removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.setEnabled(false);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        removeButton.setLayoutData(data);
        removeButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Remove all selected items, last first so indices stay valid.
                int[] selectedIndices = dissallowedTable.getSelectionIndices();
                for (int i = selectedIndices.length - 1; i >= 0; i--)
                {
                    dissallowedTable.remove(selectedIndices[i]);
                }
            }
        });

        // Place the two buttons correctly.
        Label label = new Label(buttons, SWT.NONE);
        data = new GridData(GridData.FILL_VERTICAL);
        label.setLayoutData(data);
    }

    /**
     * Empty hook called after the severity editor and before the label, so a subclass can add
     * widgets above the list. DeclaredExceptionsAuditRuleEditor uses it for its check box.
     */
    protected void createBeforeList(Composite parent)
    {}

    public void fillEditor(AuditRule auditRule)
    {
        super.fillEditor(auditRule);

        if (auditRule instanceof DisallowedExceptionsAuditRule)
        {
            DisallowedExceptionsAuditRule rule = (DisallowedExceptionsAuditRule) auditRule;
            DisallowedExceptionsAuditRule.ExceptionInfo[] exceptions = rule.getDisallowedExceptions();
            // Rows are appended after any already in the table, in the order the rule returns
            // them.
            for (int i = 0; i < exceptions.length; i++)
            {
                TableItem item = new TableItem(dissallowedTable, SWT.NONE);
                item.setText(exceptions[i].getClassName());
                item.setChecked(exceptions[i].getIncludesSubclasses());
            }
        }
    }

    public void applyChanges(AuditRule auditRule)
    {
        super.applyChanges(auditRule);

        if (auditRule instanceof DisallowedExceptionsAuditRule)
        {
            DisallowedExceptionsAuditRule rule = (DisallowedExceptionsAuditRule) auditRule;
            // An empty table gives a zero-length array, which empties the rule's list.
            // ExceptionInfo is an inner class, so each one is created through the rule instance
            // with rule.new.
            TableItem[] items = dissallowedTable.getItems();
            int count = items.length;
            DisallowedExceptionsAuditRule.ExceptionInfo[] exceptions = new DisallowedExceptionsAuditRule.ExceptionInfo[count];
            for (int i = 0; i < count; i++)
            {
                exceptions[i] = rule.new ExceptionInfo(items[i].getText(), items[i].getChecked());
            }
            rule.setDisallowedExceptions(exceptions);
        }
    }

    public void restoreDefaults(AuditRule auditRule)
    {
        super.restoreDefaults(auditRule);

        if (auditRule instanceof DisallowedExceptionsAuditRule)
        {
            DisallowedExceptionsAuditRule rule = (DisallowedExceptionsAuditRule) auditRule;
            DisallowedExceptionsAuditRule.ExceptionInfo[] exceptions = rule.getDefaultDisallowedExceptions();
            // The old rows are removed first so the defaults replace the list instead of extending
            // it. The removal also clears the selection, which is why Remove is disabled
            // afterwards.
            dissallowedTable.removeAll();
            for (int i = 0; i < exceptions.length; i++)
            {
                TableItem item = new TableItem(dissallowedTable, SWT.NONE);
                item.setText(exceptions[i].getClassName());
                item.setChecked(exceptions[i].getIncludesSubclasses());
            }
            removeButton.setEnabled(false);
        }
    }

    /**
     * Opens a type browsing dialog.
     */
    protected void browseForType()
    {
        SelectionDialog dialog = null;
        Shell shell = dissallowedTable.getShell();
        try
        {
            // Create type selection dialog.
            dialog = JavaUI.createTypeDialog(shell,
                    new ProgressMonitorDialog(shell),
                    SearchEngine.createWorkspaceScope(),
                    IJavaElementSearchConstants.CONSIDER_CLASSES,
                    false);

            // Define and show dialog.
            dialog.setTitle("Select an Exception Class");
            dialog.setMessage("Select an exception class that should be disallowed:");
            // Any result other than CANCEL counts as confirmation. Multiple selection is off, so
            // only the first returned type is used.
            if (dialog.open() != Window.CANCEL)
            {
                Object[] types = dialog.getResult();
                if (types != null && types.length > 0)
                {
                    String className = ((IType) types[0]).getFullyQualifiedName();
                    TableItem[] items = dissallowedTable.getItems();
                    // The new name goes in before the first row that sorts after it, so a sorted
                    // table stays sorted. For example, with rows "a.A" and "c.C", "b.B" goes in at
                    // index 1, while "d.D" matches no row and is appended. A name equal to an
                    // existing row compares as 0 and lands after it. New rows start unchecked.
                    for (int i = 0; i < items.length; i++)
                    {
                        if (items[i].getText().compareTo(className) > 0)
                        {
                            TableItem item = new TableItem(dissallowedTable, SWT.NONE, i);
                            item.setText(className);
                            item.setChecked(false);
                            return;
                        }
                    }

                    TableItem item = new TableItem(dissallowedTable, SWT.NONE);
                    item.setText(className);
                    item.setChecked(false);
                }
            }
        }
        catch (JavaModelException exception)
        {
            // If the type dialog cannot be created, the error is logged and the table is left
            // unchanged.
            Logger.log(exception);
        }
    }
}
