/*
 * Edits a NoAbstractMethodsAuditRule with the base severity controls and one check box for
 * allowing abstract subclasses of abstract classes. fillEditor copies the rule's flag into the box
 * and applyChanges copies it back, each only when the rule has that type; restoreDefaults clears
 * the box without touching the rule's flag. createEditor must run first, since the box field is
 * null until then.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.NoAbstractMethodsAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for NoAbstractMethodsAuditRules
 */
public class NoAbstractMethodsAuditRuleEditor
    extends BasicAuditRuleEditor
{

    protected Button allowAbstractSubclasses;

    public void createEditor( Composite parent ) {
        GridLayout layout = new GridLayout();

        layout.numColumns = 1;
        parent.setLayout( layout );

        createMultiColumnSeverityEditor( parent, 1 );

        allowAbstractSubclasses = new Button( parent, SWT.CHECK );
        allowAbstractSubclasses.setText( "Allow abstract subclasses of abstract classes" );
        // FILL_HORIZONTAL stretches the box across the single column.
        allowAbstractSubclasses.setLayoutData( new GridData(GridData.FILL_HORIZONTAL) );
    }

    @Override
    public void fillEditor( AuditRule auditRule ) {
        super.fillEditor( auditRule );
        if (auditRule instanceof NoAbstractMethodsAuditRule) {
            NoAbstractMethodsAuditRule rule = (NoAbstractMethodsAuditRule)auditRule;
            allowAbstractSubclasses.setSelection( rule.getAllowAbstractSubclassesOfAbstractClasses() );
        }
    }

    @Override
    public void applyChanges( AuditRule auditRule ) {
        super.applyChanges( auditRule );
        if (auditRule instanceof NoAbstractMethodsAuditRule) {
            NoAbstractMethodsAuditRule rule = (NoAbstractMethodsAuditRule)auditRule;
            rule.setAllowAbstractSubclassesOfAbstractClasses( allowAbstractSubclasses.getSelection() );
        }
    }

    @Override
    public void restoreDefaults( AuditRule auditRule ) {
        super.restoreDefaults( auditRule );
        // Unticked by default; the rule's flag changes only on a later applyChanges.
        allowAbstractSubclasses.setSelection( false );
    }

}
