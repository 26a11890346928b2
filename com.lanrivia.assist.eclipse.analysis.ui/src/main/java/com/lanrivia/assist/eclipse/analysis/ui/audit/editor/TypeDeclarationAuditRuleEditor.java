/*
 * Builds a single-column form with two checkboxes for type-declaration ordering checks, and moves
 * both flags between the widgets and a TypeDeclarationAuditRule. createEditor must run before
 * fillEditor, applyChanges and restoreDefaults, which use the two checkbox fields it sets. The
 * common settings go through the superclass, and restoreDefaults checks both boxes in the widgets
 * only.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.TypeDeclarationAuditRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for the Type Declaration rules.
 */
public class TypeDeclarationAuditRuleEditor extends BasicAuditRuleEditor
{
   /**
    * Each field holds one rule flag, paired by name with its getter and setter.
    */
   protected Button publicTypesBeforeOthers;
   protected Button primaryTypeFirst;

   /**
    * Constructs the  RuleEditor.
    */
   public void createEditor( Composite parent )
   {
      // One column gives each checkbox a row of its own; the severity editor receives the same
      // count.
      GridLayout layout = new GridLayout( );
      layout.numColumns = 1;
      parent.setLayout( layout );
      createMultiColumnSeverityEditor( parent, 1 );

      // Creation order sets display order, so primaryTypeFirst appears above
      // publicTypesBeforeOthers. The indent of 0 places both flush with the severity editor.
      primaryTypeFirst = createCheckbox( parent, 0, "Primary type declared first" ); //$NON-NLS-1$
      publicTypesBeforeOthers = createCheckbox( parent,0, "Public types declared before non public types" ); //$NON-NLS-1$
   }

   /**
    * Create a preference checkbox.
    * @return The preference button.
    */            
   protected Button createCheckbox( Composite parent,
                           int indent,
                           String text )
    {
        // Creates a checkbox on the parent that fills the row's width, with the indent given in
        // pixels, and returns it for the caller to keep.
        Button checkbox = new Button( parent, SWT.CHECK );
        checkbox.setText( text );
        GridData data = new GridData( GridData.FILL_HORIZONTAL );
        data.horizontalIndent = indent;
        checkbox.setLayoutData( data );
        return checkbox;
    }
      
   /**
    * Fills the  RuleEditor from the given Rule.
    */
   public void fillEditor( AuditRule auditRule )
   {
      super.fillEditor( auditRule );
      // A rule of another type gets only the superclass fill; both checkboxes keep their previous
      // state.
      if( auditRule instanceof TypeDeclarationAuditRule )
      {
         TypeDeclarationAuditRule rule = ( TypeDeclarationAuditRule )auditRule;
         publicTypesBeforeOthers.setSelection( rule.getPublicTypesBeforeOthers( ) );
         primaryTypeFirst.setSelection( rule.getPrimaryTypeFirst( ) );
      }
   }

   /**
    * Applys the changes in the  RuleEditor to the given Rule.
    */
   public void applyChanges( AuditRule auditRule )
   {
      super.applyChanges( auditRule );
      if( auditRule instanceof TypeDeclarationAuditRule )
      {
         TypeDeclarationAuditRule rule = ( TypeDeclarationAuditRule )auditRule;
         rule.setPublicTypesBeforeOthers( publicTypesBeforeOthers.getSelection( ) );
         rule.setPrimaryTypeFirst( primaryTypeFirst.getSelection( ) );
      }
   }

   /**
    * Restore the defaults.
    */
   public void restoreDefaults( AuditRule auditRule )
   {
      super.restoreDefaults( auditRule );
   
      // Both ordering checks are on by default; the values reach a rule only through applyChanges.
      publicTypesBeforeOthers.setSelection( true );
      primaryTypeFirst.setSelection( true );
   }
}
