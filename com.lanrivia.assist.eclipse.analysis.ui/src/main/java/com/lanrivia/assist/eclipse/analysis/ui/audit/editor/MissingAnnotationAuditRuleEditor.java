/*
 * Builds and syncs a settings panel for a MissingAnnotationAuditRule: createEditor adds the base
 * editor's severity controls plus four check boxes, fillEditor copies the rule's four flags into
 * them, applyChanges writes them back, and restoreDefaults resets the boxes. The widget fields
 * stay null until createEditor has run, so it must be called before the other three methods. The
 * box for other annotations is only usable while the JUnit 4 box is ticked; a listener keeps that
 * in step for user clicks, and fillEditor sets it directly.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.junit.MissingAnnotationAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for configuring types of <code>MissingAnnotationAuditRule</code>s.
 */
public class MissingAnnotationAuditRuleEditor
    extends BasicAuditRuleEditor
{

	Button checkInJUnit4TestClasses;
	Button checkOtherAnnotations;
	private Button checkInJUnit3TestClasses;
	private Button checkInNonTestClasses;

	public void createEditor(Composite parent) {
        parent.setLayout(new GridLayout());

        createOneColumnSeverityEditor( parent );
        
        checkInJUnit4TestClasses = new Button(parent, SWT.CHECK);
        checkInJUnit4TestClasses.setText( "Check in JUnit 4 test classes" );
        checkInJUnit4TestClasses.setLayoutData( new GridData() );
        // Button.setSelection does not fire selection events, so this listener reacts only to user
        // clicks; it reads checkOtherAnnotations when a click happens, which is after that field
        // is assigned below.
        checkInJUnit4TestClasses.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected( SelectionEvent e ) {
            	checkOtherAnnotations.setEnabled(checkInJUnit4TestClasses.getSelection());
            }
        });
        
        checkOtherAnnotations = new Button(parent, SWT.CHECK);
        checkOtherAnnotations.setText("Check methods with other annotations");
        GridData data = new GridData();
        // The 20-pixel indent places this box under the JUnit 4 box it depends on.
        data.horizontalIndent = 20;
        checkOtherAnnotations.setLayoutData(data);
        
        checkInJUnit3TestClasses = new Button(parent, SWT.CHECK);
        checkInJUnit3TestClasses.setText("Check in JUnit 3 test classes");
        checkInJUnit3TestClasses.setLayoutData(new GridData());
        
        checkInNonTestClasses = new Button(parent, SWT.CHECK);
        checkInNonTestClasses.setText("Check in non-test classes");
        checkInNonTestClasses.setLayoutData(new GridData());
	}

	@Override
	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);
		if (auditRule instanceof MissingAnnotationAuditRule) {
			MissingAnnotationAuditRule rule = (MissingAnnotationAuditRule) auditRule;
			boolean checkJUnit4 = rule.getCheckJUnit4();
			this.checkInJUnit4TestClasses.setSelection(checkJUnit4);
			this.checkOtherAnnotations.setSelection(rule.getCheckOtherAnnotation());
			// Needed here because setting the JUnit 4 selection in code does not run the listener;
			// a rule with JUnit 4 off shows the other-annotations box greyed out with its stored
			// value.
			this.checkOtherAnnotations.setEnabled(checkJUnit4);
			this.checkInJUnit3TestClasses.setSelection(rule.getCheckJUnit3());
			this.checkInNonTestClasses.setSelection(rule.getCheckNonTestClasses());
		}
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if (auditRule instanceof MissingAnnotationAuditRule) {
			MissingAnnotationAuditRule rule = (MissingAnnotationAuditRule) auditRule;
			rule.setCheckJUnit4(this.checkInJUnit4TestClasses.getSelection());
			// The box's selection is saved whether or not the box is enabled.
			rule.setCheckOtherAnnotation(this.checkOtherAnnotations.getSelection());
			rule.setCheckJUnit3(this.checkInJUnit3TestClasses.getSelection());
			rule.setCheckNonTestClasses(this.checkInNonTestClasses.getSelection());
		}
	}

	@Override
	public void restoreDefaults( AuditRule auditRule ) {
		super.restoreDefaults( auditRule );
		// Only the widgets change here; the rule gets these values when applyChanges is next
		// called.
		checkInJUnit4TestClasses.setSelection(true);
		checkOtherAnnotations.setSelection(false);
		checkOtherAnnotations.setEnabled(false);
		checkInJUnit3TestClasses.setSelection(false);
		checkInNonTestClasses.setSelection(false);
	}

}
