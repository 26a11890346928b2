/*
 * Builds a single-column form of three checkboxes that switch the audit check for toString calls
 * on date, time and number values, and moves those flags between the widgets and a
 * ToStringMethodUsageAuditRule. createEditor must run before fillEditor, applyChanges and
 * restoreDefaults, which all use the checkbox fields it sets. Each checkbox maps to one getter and
 * setter pair on the rule, after the superclass has handled the common settings. restoreDefaults
 * turns all three checks on in the widgets only.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ToStringMethodUsageAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

 /////////////////////////////////////////////////////////////////////////////////////////////////
 /**
  * Editor for the Use Of ToString Method.
  */
public class ToStringMethodUsageAuditRuleEditor  extends BasicAuditRuleEditor
{
   /**
    * Each field holds one rule flag, matched by name to getCheckX and setCheckX.
    */
   protected Button checkDate;
   protected Button checkTime;
   protected Button checkNumber;

   //////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Constructs the  RuleEditor.
    */
   public void createEditor( Composite parent ) 
   {
      // One column gives each control a row of its own; the severity editor receives the same
      // count.
      GridLayout layout = new GridLayout( );
      layout.numColumns = 1;
      parent.setLayout( layout );
      createMultiColumnSeverityEditor( parent, 1 );
      
      //  Look for uses of: [] Date.toString(), [] Time.toString(), and [] Number.toString()
      Label label = new Label( parent, SWT.NONE );
      // The label heads the indented checkboxes below it.
      label.setText( "Look for uses of" ); //$NON-NLS-1$
      label.setLayoutData( new GridData( ) );
      
      checkDate = new Button( parent, SWT.CHECK );
      checkDate.setText( "Date.toString()" ); //$NON-NLS-1$
      // The indent of 16 pixels sets each checkbox under the label; FILL_HORIZONTAL lets it take
      // the row's full width.
      GridData data = new GridData( GridData.FILL_HORIZONTAL ); 
      data.horizontalIndent = 16;
      checkDate.setLayoutData( data );
      
      checkTime = new Button( parent, SWT.CHECK );
      checkTime.setText( "Time.toString()" ); //$NON-NLS-1$
      data = new GridData( GridData.FILL_HORIZONTAL ); 
      data.horizontalIndent = 16;
      checkTime.setLayoutData( data );

      checkNumber = new Button( parent, SWT.CHECK );
      checkNumber.setText( "Number.toString()" ); //$NON-NLS-1$
      data = new GridData( GridData.FILL_HORIZONTAL ); 
      data.horizontalIndent = 16;
      checkNumber.setLayoutData( data );
   }

   //////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Fills the  RuleEditor from the given Rule.
    */
   public void fillEditor( AuditRule auditRule ) 
   {
      super.fillEditor( auditRule );
      // A rule of another type gets only the superclass fill, and the three checkboxes keep their
      // previous state.
      if( auditRule instanceof ToStringMethodUsageAuditRule ) 
      {
         ToStringMethodUsageAuditRule rule = ( ToStringMethodUsageAuditRule )auditRule;
         checkDate.setSelection( rule.getCheckDate( ) );
         checkTime.setSelection( rule.getCheckTime( ) );
         checkNumber.setSelection( rule.getCheckNumber( ) );
      }
   }

   //////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Applys the changes in the  RuleEditor to the given Rule.
    */
   public void applyChanges( AuditRule auditRule ) 
   {
      // The common settings are written by the superclass first; the flags below are set only on a
      // ToStringMethodUsageAuditRule.
      super.applyChanges( auditRule );
      if( auditRule instanceof ToStringMethodUsageAuditRule ) 
      {
         ToStringMethodUsageAuditRule rule = ( ToStringMethodUsageAuditRule )auditRule;
         rule.setCheckDate( checkDate.getSelection( ) );
         rule.setCheckTime( checkTime.getSelection( ) );
         rule.setCheckNumber( checkNumber.getSelection( ) );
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
      
      // By default all three toString checks are on.
      checkDate.setSelection( true );
      checkTime.setSelection( true );
      checkNumber.setSelection( true );
   }

   //////////////////////////////////////////////////////////////////////////////////////////////////
}
