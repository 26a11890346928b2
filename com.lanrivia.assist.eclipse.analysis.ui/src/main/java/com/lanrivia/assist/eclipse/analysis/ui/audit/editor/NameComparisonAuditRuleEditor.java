/*
 * Supplies three integer text fields (allowed edit distance, percent similarity and minimum name
 * length) for rules that compare names, for subclasses to place in their own panels. A subclass's
 * createEditor must call createNameComparisonEditor, because fillEditor, applyChanges and
 * restoreDefaults all use the fields it creates and would hit null otherwise. Values travel as
 * decimal strings: fillEditor and restoreDefaults format ints into the fields, and applyChanges
 * parses them back.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.NameComparisonAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Adds some controls to an editor of AuditRules that supports the NameComparisonAuditRule. 
 */
public class NameComparisonAuditRuleEditor
    extends BasicAuditRuleEditor
{

	protected Text minLength;
	protected Text editDistance;
	protected Text percentSimilar;
	
    protected void createNameComparisonEditor(Composite parent) {
        // The fields sit in their own two-column composite of label-and-field rows, laid out
        // independently of the parent's grid.
        Composite comp = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        comp.setLayout(layout);

        GridData data = new GridData( GridData.FILL_HORIZONTAL );
        data = new GridData( GridData.FILL_HORIZONTAL );
        // Spanning two columns makes the composite take a full row in a two-column parent such as
        // the misspelled-name editor.
        data.horizontalSpan = 2;

        comp.setLayoutData( data );

        Label label = new Label( comp, SWT.NONE );
        label.setText( "Number of differences to allow in similar names:" );
        label.setLayoutData( new GridData() );

        editDistance = new Text( comp, SWT.SINGLE | SWT.BORDER );
        editDistance.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        // The verify listener is attached before any text is set, so values written by fillEditor
        // and restoreDefaults pass through it too, since SWT Text sends verify events for setText.
        editDistance.addVerifyListener( VerifyIntegerListener.MUST_BE_POSITIVE );
        
        label = new Label(comp, SWT.NONE);
        label.setText("Percentage of similarity required in similar names:");
        label.setLayoutData( new GridData() );
        
        percentSimilar = new Text(comp, SWT.SINGLE | SWT.BORDER);
        percentSimilar.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        percentSimilar.addVerifyListener( VerifyIntegerListener.MUST_BE_POSITIVE );
        
        label = new Label( comp, SWT.NONE );
        label.setText( "Minimum length of names that can be considered similar:" );
        label.setLayoutData( new GridData() );
        minLength = new Text( comp, SWT.SINGLE | SWT.BORDER );
        minLength.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        minLength.addVerifyListener( VerifyIntegerListener.MUST_BE_POSITIVE );
    }

	@Override
	public void fillEditor(AuditRule auditRule) {
        super.fillEditor( auditRule );
		// Another rule type leaves the three fields as they were.
		if (auditRule instanceof NameComparisonAuditRule)
		{
		    NameComparisonAuditRule rule = (NameComparisonAuditRule)auditRule;
            minLength.setText( Integer.toString( rule.getMinNameLength() ) );
            editDistance.setText( Integer.toString( rule.getMaxEditDistance() ) );
            percentSimilar.setText(Integer.toString(rule.getPercentSimilar()));
        }
	}

	@Override
	public void applyChanges(AuditRule auditRule) {
        super.applyChanges( auditRule );
		if (auditRule instanceof NameComparisonAuditRule)
		{
            NameComparisonAuditRule rule = (NameComparisonAuditRule)auditRule;
            // Each field holds a decimal int or is empty; an empty field keeps the current value.
            if ( minLength.getText().length() > 0 )
                rule.setMinNameLength( Integer.parseInt( minLength.getText() ) );
            // If a non-empty field cannot be parsed as an int, for example a value beyond
            // Integer.MAX_VALUE, parseInt throws NumberFormatException and the setters after it
            // are skipped.
            if ( editDistance.getText().length() > 0 )
                rule.setMaxEditDistance( Integer.parseInt( editDistance.getText() ) );
            // Values above 100 are capped: typing 150 stores 100, while 85 is stored as is.
            if ( percentSimilar.getText().length() > 0 )
                rule.setPercentSimilar( Math.min(100, Integer.parseInt(percentSimilar.getText())) );
		}
	}
  
    @Override
    public void restoreDefaults( AuditRule auditRule ) {
        super.restoreDefaults( auditRule );
        // The defaults come from static getters on the rule class, not from the rule passed in.
        minLength.setText( Integer.toString( NameComparisonAuditRule.getMinNameLengthDefault() ) );
        editDistance.setText( Integer.toString( NameComparisonAuditRule.getMaxEditDistanceDefault() ) );
        percentSimilar.setText( Integer.toString( NameComparisonAuditRule.getPercentSimilarDefault() ) );
    }

    
}
