/*
 * Builds a single-column form of five checkboxes, each switching the audit check for one String
 * comparison or search method, and moves those flags between the widgets and a
 * StringMethodUsageAuditRule. createEditor must run before the other methods, which read and write
 * the checkbox fields. fillEditor and applyChanges copy each flag through a matching getter or
 * setter pair, and both delegate the common settings to the superclass first. restoreDefaults sets
 * only the widgets, leaving indexOf off and the other four on.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.StringMethodUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

 /////////////////////////////////////////////////////////////////////////////////////////////////
 /**
  * Editor for the use of String comparison and search methods.
  */
public class StringMethodUsageAuditRuleEditor  extends BasicAuditRuleEditor
{
   /**
    * Each field holds one flag of the rule, paired by name with getCheckX and setCheckX.
    */
   protected Button  checkEquals;
   protected Button  checkEqualsIgnoreCase;
   protected Button  checkCompareTo;
   protected Button  checkCompareToIgnoreCase;
   protected Button  checkIndexOf;

   //////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Constructs the  AuditRuleEditor.
    */
   public void createEditor( Composite parent ) 
   {
      // With a single column, each control gets a row of its own; the severity editor receives the
      // same count.
      GridLayout layout = new GridLayout( );
      layout.numColumns = 1;
      parent.setLayout( layout );
      createMultiColumnSeverityEditor( parent, 1 );

      //  Look for uses of: [] equals(), [] equalsIgnoreCase(), [] compareTo(), ...
      Label label = new Label( parent, SWT.NONE );
      // The label heads the indented checkboxes below it.
      label.setText( "Look for uses of" ); //$NON-NLS-1$
      label.setLayoutData( new GridData( ) );
      
      checkEquals = new Button( parent, SWT.CHECK );
      checkEquals.setText( "equals()" ); //$NON-NLS-1$
      // The indent of 16 pixels sets each checkbox under the label; FILL_HORIZONTAL lets it take
      // the row's full width.
      GridData data = new GridData( GridData.FILL_HORIZONTAL ); 
      data.horizontalIndent = 16;
      checkEquals.setLayoutData( data );
      
      checkEqualsIgnoreCase = new Button( parent, SWT.CHECK );
      checkEqualsIgnoreCase.setText( "equalsIgnoreCase()" ); //$NON-NLS-1$
      data = new GridData( GridData.FILL_HORIZONTAL ); 
      data.horizontalIndent = 16;
      checkEqualsIgnoreCase.setLayoutData( data );

      checkCompareTo = new Button( parent, SWT.CHECK );
      checkCompareTo.setText( "compareTo()" ); //$NON-NLS-1$
      data = new GridData( GridData.FILL_HORIZONTAL ); 
      data.horizontalIndent = 16;
      checkCompareTo.setLayoutData( data );
      
      checkCompareToIgnoreCase = new Button( parent, SWT.CHECK );
      checkCompareToIgnoreCase.setText( "compareToIgnoreCase()" ); //$NON-NLS-1$
      data = new GridData( GridData.FILL_HORIZONTAL ); 
      data.horizontalIndent = 16;
      checkCompareToIgnoreCase.setLayoutData( data );
      
      checkIndexOf = new Button( parent, SWT.CHECK );
      checkIndexOf.setText( "indexOf()" ); //$NON-NLS-1$
      data = new GridData( GridData.FILL_HORIZONTAL ); 
      data.horizontalIndent = 16;
      checkIndexOf.setLayoutData( data );
   }

   //////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Fills the  RuleEditor from the given Rule.
    */
   public void fillEditor( AuditRule auditRule ) 
   {
      super.fillEditor( auditRule );
      // A rule of another type gets only the superclass fill, and these checkboxes keep their
      // previous state.
      if( auditRule instanceof StringMethodUsageAuditRule ) 
      {
         StringMethodUsageAuditRule rule = ( StringMethodUsageAuditRule )auditRule;
         // The checkboxes are filled in creation order, one getter each.
         checkEquals.setSelection( rule.getCheckEquals( ) );
         checkEqualsIgnoreCase.setSelection( rule.getCheckEqualsIgnoreCase( ) );
         checkCompareTo.setSelection( rule.getCheckCompareTo( ) );
         checkCompareToIgnoreCase.setSelection( rule.getCheckCompareToIgnoreCase( ) );
         checkIndexOf.setSelection( rule.getCheckIndexOf( ) );
      }
   }

   //////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Applys the changes in the  RuleEditor to the given Rule.
    */
   public void applyChanges( AuditRule auditRule ) 
   {
      // The superclass writes the common settings first; the five flags below are set only on a
      // StringMethodUsageAuditRule.
      super.applyChanges( auditRule );
      if( auditRule instanceof StringMethodUsageAuditRule ) 
      {
         StringMethodUsageAuditRule rule = ( StringMethodUsageAuditRule )auditRule;
         rule.setCheckEquals( checkEquals.getSelection( ) );
         rule.setCheckEqualsIgnoreCase( checkEqualsIgnoreCase.getSelection( ) );
         rule.setCheckCompareTo( checkCompareTo.getSelection( ) );
         rule.setCheckCompareToIgnoreCase( checkCompareToIgnoreCase.getSelection( ) );
         rule.setCheckIndexOf( checkIndexOf.getSelection( ) );
      }
   }

   //////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Restore the defaults.
    */
   public void restoreDefaults( AuditRule auditRule )
   {
      // These values reach a rule only when applyChanges runs.
      super.restoreDefaults( auditRule );
      
      // Default: equals, equalsIgnoreCase, compareTo and compareToIgnoreCase are checked, while
      // indexOf is not.
      checkEquals.setSelection( true );
      checkEqualsIgnoreCase.setSelection( true );
      checkCompareTo.setSelection( true );
      checkCompareToIgnoreCase.setSelection( true );
      checkIndexOf.setSelection( false );
   }
   
   //////////////////////////////////////////////////////////////////////////////////////////////////
}
