/*
 * Builds a panel for an import-order audit rule, in which the user either keeps the JDT import
 * order preference or edits an ordered list of package prefixes. Two radio buttons switch between
 * these modes, and their listeners enable the list and its New, Edit, Up, Down and Remove buttons
 * only in override mode. updateButtons then narrows Edit, Up, Down and Remove to what the current
 * list selection allows. fillEditor loads the mode and prefixes from the rule, applyChanges writes
 * them back, and restoreDefaults reloads the list from the JDT preference, with
 * "java;javax;org;com" as the fallback. createEditor must run before the others, because they all
 * use the widgets it stores.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.ImportOrderAuditRule;
import com.lanrivia.assist.eclipse.core.ui.preferences.PreferenceStoreUtils;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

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

/**
 * Preferences editor for the import order audit rule.
 */
public class ImportOrderAuditRuleEditor
    extends BasicAuditRuleEditor
{
  /**
   * Key under the org.eclipse.jdt.ui preference node that restoreDefaults reads to get the
   * semicolon-separated import order.
   */
  private static final String JDT_PREF_IMPORTORDER_KEY = "org.eclipse.jdt.ui.importorder";
  /**
   * These widgets stay null until createEditor runs, so the listeners and updateButtons work only
   * after it.
   */
  protected Button useDefaultButton;
  protected Button overrideDefaultButton;
  protected List prefixList;
  protected Button addPrefixButton;
  protected Button editPrefixButton;
  protected Button movePrefixUpButton;
  protected Button movePrefixDownButton;
  protected Button removePrefixButton;
  
  public ImportOrderAuditRuleEditor()
  {
    super();
  }

  public void createEditor(Composite parent)
  {
    GridLayout layout;
    GridData data;
    Label label;

    // Standard Severity editor
    layout = new GridLayout();
    parent.setLayout(layout);
    createOneColumnSeverityEditor(parent);

    useDefaultButton = new Button(parent, SWT.RADIO);
    useDefaultButton.setText("Use the current preference settings");
    data = new GridData();
    useDefaultButton.setLayoutData(data);
    // Both radios share this listener body, and it reads overrideDefaultButton instead of the
    // button that fired, so the enabled state always follows the override choice whichever radio's
    // event arrives.
    useDefaultButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        boolean override = overrideDefaultButton.getSelection();
        prefixList.setEnabled(override);
        addPrefixButton.setEnabled(override);
        editPrefixButton.setEnabled(override);
        movePrefixUpButton.setEnabled(override);
        movePrefixDownButton.setEnabled(override);
        removePrefixButton.setEnabled(override);
        // Every control is enabled first, then updateButtons turns off the ones the current
        // selection does not allow; Add stays on because it needs no selection.
        if(override)
          updateButtons();
      }
    });
    
    overrideDefaultButton = new Button(parent, SWT.RADIO);
    overrideDefaultButton.setText("Use the following list of package prefixes:");
    data = new GridData();
    overrideDefaultButton.setLayoutData(data);
    overrideDefaultButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        boolean override = overrideDefaultButton.getSelection();
        prefixList.setEnabled(override);
        addPrefixButton.setEnabled(override);
        editPrefixButton.setEnabled(override);
        movePrefixUpButton.setEnabled(override);
        movePrefixDownButton.setEnabled(override);
        removePrefixButton.setEnabled(override);
        if(override)
          updateButtons();
      }
    });

    // FILL_BOTH lets the list area grow with the panel, and the 16-pixel indent sets it under the
    // override radio it belongs to.
    Composite listEditor = new Composite(parent, SWT.NONE);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalIndent = 16;
    listEditor.setLayoutData(data);
    
    // Use a 2-column layout to contain the package list and control
    // buttons.
    layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.numColumns = 2;
    listEditor.setLayout(layout);

    // SWT.SINGLE allows at most one selected item, so getSelectionIndex in the listeners below
    // points to the one item being edited or moved.
    prefixList = new List(listEditor, SWT.SINGLE | SWT.BORDER);
    data = new GridData(GridData.FILL_BOTH);
    data.widthHint = 100;
    data.heightHint = 100;
    prefixList.setLayoutData(data);
    prefixList.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        updateButtons();
      }
    });

    // Use a 1-column grid layout that contains the package-list control
    // buttons
    Composite buttons = new Composite(listEditor, SWT.NONE);
    data = new GridData();
    buttons.setLayoutData(data);
    layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    buttons.setLayout(layout);

    addPrefixButton = new Button(buttons, SWT.PUSH);
    addPrefixButton.setText("&New...");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addPrefixButton.setLayoutData(data);
    addPrefixButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // With no initial text and no validator, the dialog accepts any text, including an empty
        // string; JFace returns null from getValue when the dialog is cancelled.
        InputDialog dialog = new InputDialog(prefixList.getShell(), "Add Prefix", "Enter the package name prefix to be added:",
            null, null);
        dialog.open();
        String result = dialog.getValue();
        if(result != null)
        {
          // The new prefix goes before the selected item, or at the end when nothing is selected;
          // with [java, org] and org selected (index 1), adding "com" gives [java, com, org] with
          // com selected.
          int index = prefixList.getSelectionIndex();
          if(index < 0)
            index = prefixList.getItemCount();
          prefixList.add(result, index);
          prefixList.select(index);
          updateButtons();
        }
      }
    });

    editPrefixButton = new Button(buttons, SWT.PUSH);
    editPrefixButton.setText("&Edit...");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    editPrefixButton.setLayoutData(data);
    editPrefixButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // This relies on a selected item; updateButtons disables Edit whenever the index is -1.
        int index = prefixList.getSelectionIndex();
        InputDialog dialog = new InputDialog(prefixList.getShell(), "Edit Prefix", "Edit the package name prefix:", prefixList
            .getItem(index), null);
        dialog.open();
        String result = dialog.getValue();
        if(result != null)
        {
          // Removing and re-adding at the same index replaces the text in place and keeps its
          // position in the order.
          prefixList.remove(index);
          prefixList.add(result, index);
          prefixList.select(index);
        }
      }
    });

    // Label is used to force a taller gap between the control button groups
    label = new Label(buttons, SWT.NONE);
    data = new GridData();
    data.heightHint = 4;
    label.setLayoutData(data);

    movePrefixUpButton = new Button(buttons, SWT.PUSH);
    movePrefixUpButton.setText("&Up");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    movePrefixUpButton.setLayoutData(data);
    movePrefixUpButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // updateButtons disables Up at index 0, so index - 1 is never negative here; moving the
        // item at index 2 removes it and reinserts it at 1, swapping it with its neighbour above.
        int index = prefixList.getSelectionIndex();
        String value = prefixList.getItem(index);
        prefixList.remove(index);
        prefixList.add(value, index - 1);
        prefixList.select(index - 1);
        updateButtons();
      }
    });

    movePrefixDownButton = new Button(buttons, SWT.PUSH);
    movePrefixDownButton.setText("Do&wn");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    movePrefixDownButton.setLayoutData(data);
    movePrefixDownButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // Down is enabled only above the last index; with three items, the one at index 1 moves to
        // 2.
        int index = prefixList.getSelectionIndex();
        String value = prefixList.getItem(index);
        prefixList.remove(index);
        prefixList.add(value, index + 1);
        prefixList.select(index + 1);
        updateButtons();
      }
    });

    // Label is used to force a taller gap between the control button groups
    label = new Label(buttons, SWT.NONE);
    data = new GridData();
    data.heightHint = 4;
    label.setLayoutData(data);

    removePrefixButton = new Button(buttons, SWT.PUSH);
    removePrefixButton.setText("&Remove");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removePrefixButton.setLayoutData(data);
    removePrefixButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        // Removing from the highest index down keeps the lower indexes valid while items shift.
        int[] selectedIndexes = prefixList.getSelectionIndices();
        for(int i = selectedIndexes.length - 1; i >= 0; --i)
          prefixList.remove(selectedIndexes[i]);
        // Clearing the selection makes updateButtons disable Edit, Up, Down and Remove until
        // another item is picked.
        prefixList.deselectAll();
        updateButtons();
      }
    });
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);

    // Remove existing items and add ones from audit rule to list box.
    prefixList.removeAll();

    // The list was already cleared, so a rule of another type leaves it empty and leaves the
    // radios and enabled states unchanged.
    if(auditRule instanceof ImportOrderAuditRule)
    {
      ImportOrderAuditRule rule = (ImportOrderAuditRule) auditRule;

      boolean useDefaultOrder = rule.getUseDefaultPrefixes();
      useDefaultButton.setSelection(useDefaultOrder);
      overrideDefaultButton.setSelection(!useDefaultOrder);

      String[] prefixes = rule.getPrefixes();
      for(int i = 0; i < prefixes.length; i++)
        prefixList.add(prefixes[i]);
      
      // setSelection on the radios does not send selection events, so the enabled state the radio
      // listeners would set is repeated here.
      prefixList.setEnabled(!useDefaultOrder);
      addPrefixButton.setEnabled(!useDefaultOrder);
      editPrefixButton.setEnabled(!useDefaultOrder);
      movePrefixUpButton.setEnabled(!useDefaultOrder);
      movePrefixDownButton.setEnabled(!useDefaultOrder);
      removePrefixButton.setEnabled(!useDefaultOrder);
      if(!useDefaultOrder)
        updateButtons();
    } 
  }

  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);
    
    if(auditRule instanceof ImportOrderAuditRule)
    {
      ImportOrderAuditRule rule = (ImportOrderAuditRule) auditRule;

      // The list items are saved even in default mode, so the prefixes last shown are kept either
      // way.
      rule.setUseDefaultPrefixes(useDefaultButton.getSelection());
      rule.setPrefixes(prefixList.getItems());

    }
  }

  /**
   * Only the widgets are reset; the rule gets the new values when applyChanges runs.
   */
  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);
   
    useDefaultButton.setSelection(true);
    overrideDefaultButton.setSelection(false);
    
    String[] prefixes;
    
    prefixList.removeAll();
    
    //Retrieve the defaults from the JDT Preferences
    String value = PreferenceStoreUtils.getString("org.eclipse.jdt.ui", JDT_PREF_IMPORTORDER_KEY, "java;javax;org;com");
    // The preference string is split on ";" by StringUtilities.splitString, and the pieces are
    // added to the list in order.
    prefixes = StringUtilities.splitString(value, ";", false);
    
    for(int i = 0; i < prefixes.length; i++)
      prefixList.add(prefixes[i]);
     
    // Default mode is selected, so every list control is disabled, just as fillEditor does when
    // the rule uses the default prefixes.
    prefixList.setEnabled(false);
    addPrefixButton.setEnabled(false);
    editPrefixButton.setEnabled(false);
    movePrefixUpButton.setEnabled(false);
    movePrefixDownButton.setEnabled(false);
    removePrefixButton.setEnabled(false);
      
  }
 
  /**
   * Sets Edit, Up, Down and Remove from the selected index and leaves Add and the list alone,
   * since callers handle those. With four items and index 3 selected, Up is on and Down is off;
   * with no selection (-1), all four are off.
   */
  protected void updateButtons()
  {
    int selectedIndex = prefixList.getSelectionIndex();
    editPrefixButton.setEnabled(selectedIndex >= 0);
    movePrefixUpButton.setEnabled(selectedIndex > 0);
    movePrefixDownButton.setEnabled(selectedIndex >= 0 && selectedIndex < (prefixList.getItemCount() - 1));
    removePrefixButton.setEnabled(selectedIndex >= 0);
  }
}
