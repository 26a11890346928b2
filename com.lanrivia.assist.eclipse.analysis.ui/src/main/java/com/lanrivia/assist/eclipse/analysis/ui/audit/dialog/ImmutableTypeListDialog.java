/*
 * Edits the immutable class names held by an audit rule: the constructor loads them into the
 * inherited list dialog, and pressing OK writes the edited list back to that same rule.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.dialog;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.ImmutabilityUtilities;

import org.eclipse.swt.widgets.Shell;

public class ImmutableTypeListDialog extends TypeListDialog
{
    protected AuditRule auditRule;

    public ImmutableTypeListDialog(Shell shell, AuditRule aRule)
    {
        super(shell);
        setDialogTitle("Immutable Type Dialog");
        setMessage("Immutable types:");
        auditRule = aRule;
        setList(ImmutabilityUtilities.getImmutableClasses(auditRule));
    } //ImmutableTypeListDialog(Shell, AuditRule)

    protected void okPressed()
    {
        // Must run first, because the superclass copies the widget's items into the stored array
        // that getList returns; without it the names loaded at construction would be saved
        // unchanged.
        super.okPressed();
        ImmutabilityUtilities.setImmutableClasses(auditRule, getList());
    } //okPressed
}
