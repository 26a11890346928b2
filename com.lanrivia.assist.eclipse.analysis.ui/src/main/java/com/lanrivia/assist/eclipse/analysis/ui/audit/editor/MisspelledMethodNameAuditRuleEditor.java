/*
 * Extends the name comparison editor with one check box for a MisspelledMethodNameAuditRule's
 * interface-methods setting. createEditor sets up a two-column grid and adds the severity
 * controls, the box spanning both columns, and then the three shared comparison fields. The other
 * methods call the superclass first, so the comparison fields are filled, applied or reset before
 * the box.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.MisspelledMethodNameAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for configuring types of <code>MisspelledMethodNameAuditRule</code>s.
 */
public class MisspelledMethodNameAuditRuleEditor
    extends NameComparisonAuditRuleEditor
{

	protected Button checkInterfaces;
	
    public void createEditor(Composite parent) {
		GridLayout layout = new GridLayout();
		// Two columns with zero margins; the check box and the comparison composite each span both
		// columns, so each takes a full row.
		layout.numColumns = 2;
		layout.marginHeight = 0;
        layout.marginWidth = 0;
		parent.setLayout(layout);

		createTwoColumnSeverityEditor( parent );

		checkInterfaces = new Button( parent, SWT.CHECK );
		checkInterfaces.setText("Check interface methods");
        GridData data = new GridData( GridData.FILL_HORIZONTAL );
        data.horizontalSpan = 2;
        checkInterfaces.setLayoutData( data );
		
        // This call creates the text fields that the inherited fillEditor, applyChanges and
        // restoreDefaults use, so it must stay in createEditor.
        createNameComparisonEditor(parent);
	}

	@Override
	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);
		if (auditRule instanceof MisspelledMethodNameAuditRule)
		{
			MisspelledMethodNameAuditRule rule = (MisspelledMethodNameAuditRule)auditRule; 
			checkInterfaces.setSelection(rule.getCheckInterfaces());
	    }
	}
	
	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if (auditRule instanceof MisspelledMethodNameAuditRule)
		{
            MisspelledMethodNameAuditRule rule = (MisspelledMethodNameAuditRule)auditRule; 
			rule.setCheckInterfaces(checkInterfaces.getSelection());
		}
	}

    @Override
    public void restoreDefaults( AuditRule auditRule ) {
        super.restoreDefaults( auditRule );
        checkInterfaces.setSelection(false);
    }

}
