/*
 * Builds the settings form for the string-literal audit rule and moves the settings between the
 * form's SWT widgets and a StringLiteralsAuditRule. createEditor must run first, because
 * fillEditor, applyChanges and restoreDefaults all use the widgets it stores in fields. fillEditor
 * copies rule values into the widgets, applyChanges copies them back, and restoreDefaults resets
 * only the widgets; those values reach a rule once applyChanges runs. The override checkbox
 * enables or disables the tag field and the unnecessary-tag checkbox. The allowed-literal list is
 * edited only through the Add and Remove buttons.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.StringLiteralsAuditRule;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class StringLiteralsAuditRuleEditor extends BasicAuditRuleEditor 
{
   /**
    * The four character-class checkboxes below are created inside the nested panel, not directly
    * on the three-column parent.
    */
   private Button allowConstantsCheckBox;
   private Button allowWhitespaceCheckBox;
   private Button allowDigitsCheckBox;
   private Button allowSingleCharactersCheckBox;
   private Button allowNonLetterCheckBox;

   /**
    * The override checkbox drives the enabled state of overrideText and
    * markUnnecessaryOverrideTagsCheckBox, through its listener and through fillEditor and
    * restoreDefaults.
    */
   Button useOverrideCheckBox;
   Text overrideText;
   Button markUnnecessaryOverrideTagsCheckBox;
   
   /**
    * In this class the wildcard setting only changes the Add dialog's title; otherwise it is just
    * stored in the rule.
    */
   Button useWildcardsCheckBox;
   /**
    * The list's items are the allowed literals; applyChanges writes them to the rule as one array
    * in display order.
    */
   List valueList;
   private Button addValueButton;

   private Button removeValueButton;
   
  /**
   * Constructs the editor for String Literal rules.
   */
   public void createEditor(Composite parent) 
   {
      // Three columns let the value list take two columns and the Add/Remove buttons the third;
      // every other control spans all three to fill its own row.
      GridLayout layout = new GridLayout();
      layout.numColumns = 3;
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      parent.setLayout(layout);
      // The column count passed here matches the layout's three columns.
      createMultiColumnSeverityEditor(parent, 3);
      
      // allowed characters panel
      createAllowedCharactersPanel(parent);
      
      // constants checkbox
      allowConstantsCheckBox = new Button(parent, SWT.CHECK);
      allowConstantsCheckBox.setText("Allow strings as static final field initializers");
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      // The span of 3 puts the checkbox on a row of its own; any smaller span would let the next
      // control share the row.
      data.horizontalSpan = 3;
      allowConstantsCheckBox.setLayoutData(data);
      
      // use override tag checkbox
      useOverrideCheckBox = new Button(parent, SWT.CHECK);
      useOverrideCheckBox.setText("Allow strings on lines marked with:");
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 3;
      useOverrideCheckBox.setLayoutData(data);
      // SWT raises selection events only for user clicks, not for setSelection calls, so
      // fillEditor and restoreDefaults must set the dependent enabled states themselves.
      useOverrideCheckBox.addSelectionListener(new SelectionAdapter() 
         {
            public void widgetSelected(SelectionEvent event) 
            {
               boolean useOverride = useOverrideCheckBox.getSelection();
               overrideText.setEnabled(useOverride);
               markUnnecessaryOverrideTagsCheckBox.setEnabled(useOverride);
            }
         });
            
      // override text text field
      overrideText = new Text(parent, SWT.BORDER | SWT.SINGLE);
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 3;
      // The indent of 18 pixels sets the tag field under the override checkbox that controls it.
      data.horizontalIndent = 18;
      overrideText.setLayoutData(data);
      
      // mark unnecessary override tags
      markUnnecessaryOverrideTagsCheckBox = new Button(parent, SWT.CHECK);
      markUnnecessaryOverrideTagsCheckBox.setText("Disallow unnecessary override tags");
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 3;
      data.horizontalIndent = 18;
      markUnnecessaryOverrideTagsCheckBox.setLayoutData(data);
      
      // allow these values label
      Label label = new Label(parent, SWT.NONE);
      label.setText("Allow these string literals:");
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 3;
      label.setLayoutData(data);
      
      // use wildcards checkbox
      useWildcardsCheckBox = new Button(parent, SWT.CHECK);
      useWildcardsCheckBox.setText("Use wildcards");
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 3;
      data.horizontalIndent = 16;
      useWildcardsCheckBox.setLayoutData(data);
     
      // allowed values list
      valueList = new List(parent, SWT.BORDER | SWT.MULTI);
      // The list spans two columns and two rows, so the Add and Remove buttons stack in the third
      // column beside it, one per row.
      data = new GridData(GridData.FILL_BOTH);
      data.horizontalSpan = 2;
      data.verticalSpan = 2;
      data.widthHint = 100;
      data.heightHint = 100;
      data.horizontalIndent = 16;
      valueList.setLayoutData(data);      
      
      // add values button
      addValueButton = new Button(parent, SWT.PUSH);
      addValueButton.setText("Add...");
      addValueButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      addValueButton.addSelectionListener(new SelectionAdapter() 
         {
            public void widgetSelected(SelectionEvent event) 
            {
               // The title gains a suffix when wildcards are checked, for example "Add String
               // Literal (Wildcards Allowed)". The initial value and the validator are both null,
               // so any text is accepted, including an empty one.
               InputDialog dialog = new InputDialog(
                  valueList.getShell(),
                  new StringBuffer("Add String Literal").append(
                     useWildcardsCheckBox.getSelection() ? 
                     " (Wildcards Allowed)" : "").toString(),
                  "Enter the string literal (without quotes) that is to be allowed:",
                  null, null);
               // A JFace dialog blocks on open by default, so getValue below is read only after
               // the user has closed the dialog.
               dialog.open();
               
               String result = dialog.getValue();
               // getValue is null after Cancel, so nothing is added then. OK with an empty field
               // adds an empty string, and duplicates are not checked.
               if (result != null) {
                  valueList.add(result);
               }
            }
         });
      
      // remove values button
      removeValueButton = new Button(parent, SWT.PUSH);
      removeValueButton.setText("Remove");
      // GRAB_VERTICAL gives this button the list's spare height in the second row, and
      // VERTICAL_ALIGN_BEGINNING keeps it at the top of that row.
      removeValueButton.setLayoutData(new GridData(GridData.GRAB_VERTICAL 
                              | GridData.HORIZONTAL_ALIGN_FILL
                              | GridData.VERTICAL_ALIGN_BEGINNING));
      removeValueButton.addSelectionListener(new SelectionAdapter() 
         {
            public void widgetSelected(SelectionEvent event) 
            {
               // Items are removed by value: each selected string removes the first item equal to
               // it. If "a" appears twice and both are selected, the loop runs twice and removes
               // both.
               String[] selectedNames = valueList.getSelection();
               for (int i = 0; i < selectedNames.length; i ++) {
                  valueList.remove(selectedNames[i]);
               }
            }
         });
   }

  /**
   * Create the allowed character group.
   */
   protected void createAllowedCharactersPanel(Composite parent) 
   {
      // The nested composite has a one-column GridLayout, so the label and the four checkboxes
      // stack vertically, independent of the outer three columns.
      Composite panel = new Composite(parent, SWT.NONE);
      
      // A span of 3 gives the panel a full row of the parent's grid.
      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      data.horizontalSpan = 3;
      panel.setLayoutData(data);
      
      GridLayout layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      panel.setLayout(layout);
      
      Label label = new Label(panel, SWT.NONE);
      label.setText("Allow strings containing only:");
      
      allowSingleCharactersCheckBox = new Button(panel, SWT.CHECK);
      allowSingleCharactersCheckBox.setText("Single char");
      data = new GridData();
      // The indent of 16 pixels sets each checkbox under the label.
      data.horizontalIndent = 16;
      allowSingleCharactersCheckBox.setLayoutData(data);
      
      allowWhitespaceCheckBox = new Button(panel, SWT.CHECK);
      allowWhitespaceCheckBox.setText("Whitespace");
      data = new GridData();
      data.horizontalIndent = 16;
      allowWhitespaceCheckBox.setLayoutData(data);
      
      allowDigitsCheckBox = new Button(panel, SWT.CHECK);
      allowDigitsCheckBox.setText("Digits");
      data = new GridData();
      data.horizontalIndent = 16;
      allowDigitsCheckBox.setLayoutData(data);
      
      allowNonLetterCheckBox = new Button(panel, SWT.CHECK);
      allowNonLetterCheckBox.setText("Characters other than letters");
      data = new GridData();
      data.horizontalIndent = 16;
      allowNonLetterCheckBox.setLayoutData(data);
   }
   
  /**
   * Fills the StringLiteralsAuditRuleEditor from the given AuditRule.
   */
   public void fillEditor(AuditRule auditRule) 
   {
      // The superclass handles the common rule settings before the string-literal fields are
      // loaded.
      super.fillEditor(auditRule);
      
      // The list is cleared before the type check, so a rule of any other type leaves it empty
      // instead of showing the previous rule's values.
      valueList.removeAll();
      if (auditRule instanceof StringLiteralsAuditRule) 
      {
         StringLiteralsAuditRule rule = (StringLiteralsAuditRule) auditRule;
         
         boolean useOverrideTag = rule.getUseOverrideTag();
         allowConstantsCheckBox.setSelection(rule.getAllowConstants());
         allowWhitespaceCheckBox.setSelection(rule.getAllowWhitespace());
         allowDigitsCheckBox.setSelection(rule.getAllowDigits());
         allowSingleCharactersCheckBox.setSelection(rule.getAllowSingleCharacters());
         allowNonLetterCheckBox.setSelection(rule.getAllowNonLetters());
         useOverrideCheckBox.setSelection(useOverrideTag);
         // SWT Text.setText rejects null, so the rule's tag must be non-null here.
         overrideText.setText(rule.getOverrideTag());
         // The enabled states are set to match useOverrideTag, because setSelection above does not
         // notify the checkbox listener.
         overrideText.setEnabled(useOverrideTag); 
         markUnnecessaryOverrideTagsCheckBox.setSelection(rule.getMarkUnnecessaryOverrideTags());
         markUnnecessaryOverrideTagsCheckBox.setEnabled(useOverrideTag); 
         useWildcardsCheckBox.setSelection(rule.getUseWildcards());
         // Literals are appended in array order, and the list was emptied above, so it ends up
         // holding exactly this array.
         String[] allowedValues = rule.getAllowedLiterals();
         for (int i = 0; i < allowedValues.length; i ++) {
            valueList.add(allowedValues[i]);
         }
      }
   }
   /**
    * Applys the changes in the StringLiteralsAuditRuleEditor to the given AuditRule.
    */
    public void applyChanges(AuditRule auditRule) 
    {
       // Common settings are written by the superclass first; a rule of another type gets only
       // those.
       super.applyChanges(auditRule);
       
       if (auditRule instanceof StringLiteralsAuditRule)
       {
          StringLiteralsAuditRule rule = (StringLiteralsAuditRule) auditRule;
          
          rule.setAllowConstants(allowConstantsCheckBox.getSelection());
          rule.setAllowWhitespace(allowWhitespaceCheckBox.getSelection());
          rule.setAllowDigits(allowDigitsCheckBox.getSelection());
          rule.setAllowNonLetters(allowNonLetterCheckBox.getSelection());
          rule.setAllowSingleCharacters(allowSingleCharactersCheckBox.getSelection());
          rule.setUseOverrideTag(useOverrideCheckBox.getSelection());
          rule.setOverrideTag(overrideText.getText());
          rule.setMarkUnnecessaryOverrideTags(markUnnecessaryOverrideTagsCheckBox.getSelection());
          rule.setUseWildcards(useWildcardsCheckBox.getSelection());
          // getItems returns the current entries in display order and replaces the rule's allowed
          // literals wholesale; an empty list gives an empty array.
          rule.setAllowedLiterals(valueList.getItems());
       }
   }

   /**
    * Restore the defaults for String Literals.
    */
   public void restoreDefaults(AuditRule auditRule)
   {
      // Only the widgets are reset here; the values reach the rule only when applyChanges runs.
      super.restoreDefaults(auditRule);
      
      // By default no character-class or constant exemption is on, so only the override tag and
      // the value list can exempt a literal.
      allowConstantsCheckBox.setSelection(false);
      allowWhitespaceCheckBox.setSelection(false);
      allowDigitsCheckBox.setSelection(false);
      allowSingleCharactersCheckBox.setSelection(false);
      allowNonLetterCheckBox.setSelection(false);
      
      // The override tag is on by default, with the same //$NON-NLS-1$ marker that Eclipse uses
      // for externalized strings. The dependent widgets are enabled directly, because setSelection
      // fires no listener.
      useOverrideCheckBox.setSelection(true);
      overrideText.setText("//$NON-NLS-1$"); //$NON-NLS-1$
      overrideText.setEnabled(true); 
      
      markUnnecessaryOverrideTagsCheckBox.setSelection(false);
      markUnnecessaryOverrideTagsCheckBox.setEnabled(true); 
      
      useWildcardsCheckBox.setSelection(false);

      // The default allowed-literal list is empty.
      valueList.removeAll();
      // The Remove button is re-enabled by default, whether or not anything is selected.
      removeValueButton.setEnabled(true);
   }

}
