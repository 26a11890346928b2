/*
 * Edits a SourceLengthAuditRule. It holds per-kind line limits for methods, constructors and
 * initializers, each an on/off checkbox with a numeric text box, plus two options for which lines
 * are counted. createEditor lays these out in a three-column grid and must run before the other
 * methods touch the widgets. fillEditor formats the rule's integers as text and applyChanges
 * parses the text back into the rule. restoreDefaults writes default values as text, so a later
 * applyChanges parses them like typed input.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.SourceLengthAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SourceLengthAuditRuleEditor extends BasicAuditRuleEditor
{
   protected Button countEmptyLines;
   protected Button countComments;
   protected Button checkMethodLength;
   protected Text maxMethodLength;
   protected Button checkConstructorLength;
   protected Text maxConstructorLength;
   protected Button checkInitializerLength;
   protected Text maxInitializerLength;

   public void createEditor(Composite parent)
   {
      GridLayout layout = new GridLayout();
      // Three columns hold one limit per row: checkbox, text box, then the trailing "lines long"
      // label.
      layout.numColumns = 3;
      parent.setLayout(layout);

      // The severity helper receives the same count of 3 as the grid.
      createMultiColumnSeverityEditor(parent, 3);

      checkMethodLength = new Button(parent, SWT.CHECK);
      checkMethodLength.setText("Methods must not be more than");
      checkMethodLength.setLayoutData(new GridData());

      // SWT.BORDER and SWT.SINGLE are separate style bits, so adding them gives the same value as
      // OR-ing them.
      maxMethodLength = new Text(parent, SWT.BORDER + SWT.SINGLE);
      maxMethodLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // A verify listener sees each edit before it reaches the text box, so it can refuse input;
      // applyChanges still parses whatever text remains.
      maxMethodLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);

      // The same local variable is reused for all three unit labels; each assignment creates a new
      // widget, and the earlier ones stay in the parent.
      Label label = new Label(parent, SWT.NONE);
      label.setText("lines long");
      label.setLayoutData(new GridData());

      checkConstructorLength = new Button(parent, SWT.CHECK);
      checkConstructorLength.setText("Constructors must not be more than");
      checkConstructorLength.setLayoutData(new GridData());

      maxConstructorLength = new Text(parent, SWT.BORDER + SWT.SINGLE);
      maxConstructorLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      maxConstructorLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);

      label = new Label(parent, SWT.NONE);
      label.setText("lines long");
      label.setLayoutData(new GridData());

      checkInitializerLength = new Button(parent, SWT.CHECK);
      checkInitializerLength.setText("Initializers must not be more than");
      checkInitializerLength.setLayoutData(new GridData());

      maxInitializerLength = new Text(parent, SWT.BORDER + SWT.SINGLE);
      maxInitializerLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      maxInitializerLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);

      label = new Label(parent, SWT.NONE);
      label.setText("lines long");
      label.setLayoutData(new GridData());

      countEmptyLines = new Button(parent, SWT.CHECK);
      countEmptyLines.setText("Include empty lines in the line count");
      GridData data = new GridData();
      // Spanning all three columns gives each counting option a full row instead of one cell of
      // the limits grid.
      data.horizontalSpan = 3;
      countEmptyLines.setLayoutData(data);

      countComments = new Button(parent, SWT.CHECK);
      countComments.setText("Include lines containing only comments in the line count");
      data = new GridData();
      data.horizontalSpan = 3;
      countComments.setLayoutData(data);
   }

   public void fillEditor(AuditRule auditRule)
   {
      super.fillEditor(auditRule);

      if (auditRule instanceof SourceLengthAuditRule)
      {
         SourceLengthAuditRule rule = (SourceLengthAuditRule) auditRule;

         checkMethodLength.setSelection(rule.getCheckMethodLength());
         // Integer.toString renders the limit as plain digits, so 60 becomes "60", matching what
         // applyChanges parses.
         maxMethodLength.setText(Integer.toString(rule.getMaxMethodLength()));
         checkConstructorLength.setSelection(rule.getCheckConstructorLength());
         maxConstructorLength.setText(Integer.toString(rule.getMaxConstructorLength()));
         checkInitializerLength.setSelection(rule.getCheckInitializerLength());
         maxInitializerLength.setText(Integer.toString(rule.getMaxInitializerLength()));
         countEmptyLines.setSelection(rule.getCountEmptyLines());
         countComments.setSelection(rule.getCountLinesWithComments());
      }
   }

   public void applyChanges(AuditRule auditRule)
   {
      super.applyChanges(auditRule);

      if (auditRule instanceof SourceLengthAuditRule)
      {
         SourceLengthAuditRule rule = (SourceLengthAuditRule) auditRule;

         // Checkbox flags are copied directly. Each limit goes through Integer.parseInt, so "40"
         // sets 40, and text outside the int range makes it throw NumberFormatException.
         rule.setCheckMethodLength(checkMethodLength.getSelection());
         // An empty field keeps its current length.
         if (maxMethodLength.getText().length() > 0)
            rule.setMaxMethodLength(Integer.parseInt(maxMethodLength.getText()));
         rule.setCheckConstructorLength(checkConstructorLength.getSelection());
         if (maxConstructorLength.getText().length() > 0)
            rule.setMaxConstructorLength(Integer.parseInt(maxConstructorLength.getText()));
         rule.setCheckInitializerLength(checkInitializerLength.getSelection());
         if (maxInitializerLength.getText().length() > 0)
            rule.setMaxInitializerLength(Integer.parseInt(maxInitializerLength.getText()));
         rule.setCountEmptyLines(countEmptyLines.getSelection());
         rule.setCountLinesWithComments(countComments.getSelection());
      }
   }

   public void restoreDefaults(AuditRule auditRule)
   {
      super.restoreDefaults(auditRule);

      checkMethodLength.setSelection(true);
      // Defaults are 60, 20 and 40 lines, with all three checks on and both counting options off.
      // They exist only in the widgets until applyChanges parses them.
      maxMethodLength.setText("60");
      checkConstructorLength.setSelection(true);
      maxConstructorLength.setText("20");
      checkInitializerLength.setSelection(true);
      maxInitializerLength.setText("40");
      countEmptyLines.setSelection(false);
      countComments.setSelection(false);
   }
}
