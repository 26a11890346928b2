/*
 * Adds a button under the inherited severity controls that opens an immutable-type list dialog for
 * the rule last given to fillEditor. fillEditor stores that rule in a field, and the click handler
 * reads the field only when the button is pressed, so the dialog always works on the most recent
 * rule. It overrides neither applyChanges nor restoreDefaults, so those run as inherited.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.dialog.ImmutableTypeListDialog;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ImmutabilityUtilitiesCodeAuditorEditor
    extends BasicAuditRuleEditor
{
    protected Button openImmutableTypeDialogButton;
    /**
     * Rule to hand to the dialog. It is null until fillEditor runs, and a click before that passes
     * null to the dialog.
     */
    protected AuditRule auditRule;

    public ImmutabilityUtilitiesCodeAuditorEditor() {
        // do nothing
    }

    public void createEditor(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);

        createTwoColumnSeverityEditor(parent);
        includeImmutabilityButton(parent);
    }

    protected void includeImmutabilityButton(Composite parent) {
        openImmutableTypeDialogButton = new Button(parent, SWT.PUSH);
        openImmutableTypeDialogButton.setText("Edit Immutable Types List...");
        GridData data = new GridData();
        data.horizontalSpan = 2;
        openImmutableTypeDialogButton.setLayoutData(data);
        // Captured as a final local so the anonymous listener can use it as the dialog's parent
        // shell.
        final Shell shell = parent.getShell();
        openImmutableTypeDialogButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                // Reads the auditRule field at click time, not the value it held when the listener
                // was created.
                ImmutableTypeListDialog dialog = new ImmutableTypeListDialog(shell, auditRule);
                dialog.open();
            }
            // Default selection, such as pressing Enter, deliberately opens nothing.
            public void widgetDefaultSelected(SelectionEvent event) {
                // Do nothing
            }
        });
    }

    public void fillEditor(AuditRule auditRule) {
        super.fillEditor(auditRule);

        this.auditRule = auditRule;
    }
}
