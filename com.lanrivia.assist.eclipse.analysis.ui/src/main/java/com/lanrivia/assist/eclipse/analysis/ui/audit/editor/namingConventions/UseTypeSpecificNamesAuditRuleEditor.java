package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions.UseTypeSpecificNamesAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Editor for the rule that restricts the names allowed for fields, local variables and parameters of specific types.
 */
public class UseTypeSpecificNamesAuditRuleEditor extends BasicAuditRuleEditor
{
  /** Hash map 'String Type Name' keys each with an 'List of String Valid Names' as values */
  private HashMap nameMap = new HashMap();
  private List typeList;
  private Button addTypeButton;
  private Button removeTypeButton;
  List nameList;
  private Button addNameButton;
  Button removeNameButton;

  public void createEditor(Composite parent)
  {
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    parent.setLayout(gridLayout);
    createMultiColumnSeverityEditor(parent, 2);

    //  ----------  Create the type list ------------
    Label label1 = new Label(parent, SWT.NONE);
    label1.setText("Types with restricted names:");
    GridData gd = new GridData();
    gd.horizontalSpan = 2;
    label1.setLayoutData(gd);

    // Single selection means only one type is ever selected, so typeSelected, addName and
    // removeNames can read only index 0 of the selection.
    typeList = new List(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
    gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalIndent = 16;
    gd.widthHint = 100;
    gd.heightHint = 100;
    typeList.setLayoutData(gd);
    typeList.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        typeSelected();
      }
    });

    Composite buttons = new Composite(parent, SWT.NONE);
    gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    buttons.setLayout(gridLayout);
    gd = new GridData(GridData.VERTICAL_ALIGN_FILL);
    buttons.setLayoutData(gd);

    //  ----------  Add the "Add Type" button ------------
    addTypeButton = new Button(buttons, SWT.PUSH);
    addTypeButton.setText("Add Type...");
    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addTypeButton.setLayoutData(gd);
    addTypeButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        addType();
      }
    });

    //  ----------  Add the "Remove Type" button ------------
    removeTypeButton = new Button(buttons, SWT.PUSH);
    removeTypeButton.setText("Remove Type");
    removeTypeButton.setEnabled(false);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removeTypeButton.setLayoutData(gd);
    removeTypeButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        removeType();
      }
    });

    // This empty label grabs the spare vertical space, which keeps the buttons above it packed at
    // the top of the column beside the list.
    Label emptyLabel1 = new Label(buttons, SWT.NONE);
    gd = new GridData
      (GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
    emptyLabel1.setLayoutData(gd);

    //  ----------  Create the valid names list ------------
    Label label2 = new Label(parent, SWT.NONE);
    label2.setText("Names allowed for the selected type:");
    gd = new GridData();
    gd.horizontalSpan = 2;
    label2.setLayoutData(gd);

    // Multiple selection is allowed here, so removeNames must handle several selected indices.
    nameList = new List(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalIndent = 16;
    gd.widthHint = 100;
    gd.heightHint = 100;
    nameList.setLayoutData(gd);
    nameList.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        int count = nameList.getSelectionCount();
        removeNameButton.setEnabled(count > 0);
      }
    });

    buttons = new Composite(parent, SWT.NONE);
    gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    buttons.setLayout(gridLayout);
    gd = new GridData(GridData.VERTICAL_ALIGN_FILL);
    buttons.setLayoutData(gd);

    //  ----------  Add the "Add Name" button ------------
    addNameButton = new Button(buttons, SWT.PUSH);
    addNameButton.setText("Add Name...");
    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addNameButton.setLayoutData(gd);
    addNameButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        addName();
      }
    });

    //  ----------  Add the "Remove Name" button ------------
    removeNameButton = new Button(buttons, SWT.PUSH);
    removeNameButton.setText("Remove Name");
    removeNameButton.setEnabled(false);
    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removeNameButton.setLayoutData(gd);
    removeNameButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        removeNames();
      }
    });

    Label emptyLabel2 = new Label(buttons, SWT.NONE);
    gd = new GridData
      (GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
    emptyLabel2.setLayoutData(gd);
  }

  public void fillEditor(AuditRule auditRule)
  {
    super.fillEditor(auditRule);

    if (auditRule instanceof UseTypeSpecificNamesAuditRule)
    {
      UseTypeSpecificNamesAuditRule rule = (UseTypeSpecificNamesAuditRule) auditRule;
      HashMap ruleNameMap = rule.getNameMap();
      String[] typeNames = (String[]) ruleNameMap.keySet().toArray(
        new String[ruleNameMap.size()]);
      // The type list must stay sorted because addType finds its insertion point by a linear
      // compareTo scan.
      Arrays.sort(typeNames);

      // This is an alias, not a copy, so clearing it empties the editor's own map before it is
      // refilled.
      HashMap newNameMap = nameMap;
      newNameMap.clear();
      typeList.removeAll();

      for (int i = 0; i < typeNames.length; i++)
      {
        String typeName = typeNames[i];
        String[] validNames = (String[]) ruleNameMap.get(typeName);

        // Sorting keeps the names ordered, which the sorted insertion in addName relies on. This
        // sorts the array returned by the rule in place.
        Arrays.sort(validNames);
        ArrayList validList = new ArrayList();
        for (int j = 0; j < validNames.length; j++)
          validList.add(validNames[j]);
        newNameMap.put(typeName, validList);

        typeList.add(typeName);
      }
    }

    // Initialize the button bar to show nothing in the list is selected by default.
    removeTypeButton.setEnabled(false);
    nameList.setEnabled(false);
    addNameButton.setEnabled(false);
    removeNameButton.setEnabled(false);
  }


  public void applyChanges(AuditRule auditRule)
  {
    super.applyChanges(auditRule);

    if (auditRule instanceof UseTypeSpecificNamesAuditRule)
    {
      UseTypeSpecificNamesAuditRule rule = (UseTypeSpecificNamesAuditRule) auditRule;
      HashMap ruleNameMap = new HashMap();

      // The contents of nameMap decide what is written back, so a removed type must also leave the
      // map. HashMap iteration order is arbitrary, but the rule only receives a map.
      for (Iterator j = nameMap.keySet().iterator(); j.hasNext();)
      {
        String type = (String) j.next();
        ArrayList validNameList = (ArrayList) nameMap.get(type);
        ruleNameMap.put(type, (String[]) validNameList.toArray(new String[validNameList.size()]));
      }
      rule.setNameMap(ruleNameMap);
    }
  }


  public void restoreDefaults(AuditRule auditRule)
  {
    super.restoreDefaults(auditRule);

    if (auditRule instanceof UseTypeSpecificNamesAuditRule)
    {
      UseTypeSpecificNamesAuditRule rule = (UseTypeSpecificNamesAuditRule) auditRule;
      HashMap ruleNameMap = rule.getDefaultNameMap();
      String[] typeNames = (String[]) ruleNameMap.keySet().toArray(
        new String[ruleNameMap.size()]);
      Arrays.sort(typeNames);

      HashMap newNameMap = nameMap;
      newNameMap.clear();
      typeList.removeAll();

      for (int i = 0; i < typeNames.length; i++)
      {
        String typeName = typeNames[i];
        String[] validNames = (String[]) ruleNameMap.get(typeName);
        ArrayList validList = new ArrayList();
        for (int j = 0; j < validNames.length; j++)
          validList.add(validNames[j]);
        newNameMap.put(typeName, validList);
        typeList.add(typeName);
      }
    }

    // Initialize the button bar to show nothing in the list is selected by default.
    removeTypeButton.setEnabled(false);
    nameList.setEnabled(false);
    addNameButton.setEnabled(false);
    removeNameButton.setEnabled(false);
  }


  /**
   * Used by the type list selection listener.
   */
  final void typeSelected()
  {
    // Initialize the button bar.
    String[] selection = typeList.getSelection();
    boolean hasSelection = selection.length > 0;
    removeTypeButton.setEnabled(hasSelection);

    nameList.setEnabled(hasSelection);
    addNameButton.setEnabled(hasSelection);
    // The name list is refilled below with nothing selected, so there is nothing to remove yet.
    removeNameButton.setEnabled(false);

    // Initialize the name list.
    nameList.removeAll();
    if (hasSelection)
    {
      ArrayList validNames = (ArrayList) nameMap.get(selection[0]);
      // A listed type with no map entry shows an empty name list instead of failing.
      if (validNames != null)
      {
        for (int i = 0; i < validNames.size(); i++)
          nameList.add((String)validNames.get(i));
      }
    }
  }

  /**
   * Used by the add type button selection listener.
   */
  final void addType()
  {
    SelectionDialog dialog;
    Shell shell = typeList.getShell();
    try
    {
      dialog =
        JavaUI.createTypeDialog(
          shell,
          new ProgressMonitorDialog(shell),
          SearchEngine.createWorkspaceScope(),
          getSearchType(),
          false);
      dialog.setTitle("Select a Type");
      dialog.setMessage("Select the type that should be added to the list:");
    }
    catch (JavaModelException e)
    {
      Logger.log(e);
      return;
    }

    if (dialog.open() == SelectionDialog.CANCEL)
      return;

    Object[] results = dialog.getResult();
    if ((results != null) && (results.length > 0))
    {
      // Only the first result is used, since the dialog is created without multiple selection.
      String typeName = ((IType) results[0]).getFullyQualifiedName();

      String[] items = typeList.getItems();
      for (int i = 0; i < items.length; i++)
      {
        // This relies on the items being sorted by case-sensitive String.compareTo. For example,
        // adding "a.C" to ["a.B", "a.D"] stops at i = 1 and inserts there, giving ["a.B", "a.C",
        // "a.D"].
        int order = typeName.compareTo(items[i]);
        if (order == 0)
          return;  // Can't add things when they are already there!

        else if (order < 0)
        {
          // The map entry and the list item are added together, so every listed type has a name
          // list. Selecting the new type enables its name controls.
          nameMap.put(typeName, new ArrayList());
          typeList.add(typeName, i);
          typeList.setSelection(i);
          typeSelected();
          return;
        }
      }

      //  If we get here, then the item needs added at the end.
      nameMap.put(typeName, new ArrayList());
      typeList.add(typeName);
      typeList.setSelection(typeList.getItemCount() - 1);
      typeSelected();
    }
  }

  /**
   * Used by the remove type button selection listener.
   */
  final void removeType()
  {
    // Remove the name from the map given that we'll enumerate over the type list when we apply changes to the rule.
    int[] selectedIndices = typeList.getSelectionIndices();
    // Going from the last index to the first keeps earlier indices valid. The item text is read
    // before the item is removed because the map is keyed by that text.
    for (int i = selectedIndices.length - 1; i >= 0; i--)
    {
      nameMap.remove(typeList.getItem(selectedIndices[i]));
      typeList.remove(selectedIndices[i]);
    }

    // Should initialize the button bar back to showing nothing in the list is selected.
    removeTypeButton.setEnabled(false);
    nameList.setEnabled(false);
    addNameButton.setEnabled(false);
    removeNameButton.setEnabled(false);
  }

  /**
   * Used by the add button selection listener.
   */
  final void addName()
  {
    InputDialog dialog = new InputDialog(
      nameList.getShell(),
      "Add Valid Name",
      "Enter the name that is to be added:",
      null,
      null);

    // Open the modal dialog.
    dialog.open();

    // Add the name if one was entered.  Don't allow duplicates.
    String result = dialog.getValue();
    if (result != null)
    {
      // This assumes a type is selected, which holds because the Add Name button is only enabled
      // while a type is selected.
      ArrayList names = (ArrayList) nameMap.get(typeList.getSelection()[0]);
      String[] items = nameList.getItems();
      // names and nameList are kept in the same sorted order, so index i points to the same
      // position in both. A name equal to an existing one is ignored.
      for (int i = 0; i < items.length; i++)
      {
        int order = result.compareTo(items[i]);
        if (order == 0)
          return;  // Duplicates must not be allowed.

        else if (order < 0)
        {
          // Add the name to the specific locations, ensuring no duplicates.
          names.add(i, result);

          // Add the name to the name list.
          nameList.add(result, i);
          return;
        }
      }

      // Add the name to the end of the list if required.
      names.add(result);
      nameList.add(result);
    }
  }

  /**
   * Used by the remove button selection listener.
   */
  final void removeNames()
  {
    // This relies on a type being selected, as in addName.
    ArrayList names = (ArrayList) nameMap.get(typeList.getSelection()[0]);

    // Then, remove the name from the list of valid names.  Remove from the end of the list to avoid changing the
    // indices of items that must be removed on subsequent loop iterations.
    int[] selectedIndices = nameList.getSelectionIndices();
    for (int i = selectedIndices.length - 1; i >= 0; i--)
    {
      // Removal is by value in the map and by index in the widget. Because duplicates are never
      // added, removing the first match removes the correct name.
      names.remove(nameList.getItem(selectedIndices[i]));
      nameList.remove(selectedIndices[i]);
    }

    // Initialize the button bar again.
    removeNameButton.setEnabled(false);
  }

  /**
   * Allows the search type to change the type dialog.
   *
   * @return the search constants passed to the type dialog
   */
  protected int getSearchType()
  {
    // Subclasses may override this to change which kinds of types the type dialog offers. The
    // value is passed to JavaUI.createTypeDialog as its element kinds.
    return 6;
  }
}
