/*
 * Shows a resizable dialog where the user edits a list of fully qualified type names, adding each
 * one through the workspace type chooser and removing the selected entries. Callers set the
 * message, title and initial names before opening, because createDialogArea and configureShell
 * read those fields only when the window is built. The names are kept in a plain array while the
 * dialog is closed and in the SWT list while it is open. okPressed copies the widget's items back
 * into the array so getList returns the edits. Added names are inserted at their sorted position
 * among the existing entries.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.dialog;

import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Configuration dialog for managing a configurable list of class names.
 */
public class TypeListDialog extends Dialog {
  private Label msgText;
  /**
   * Created in createDialogArea, so it is null until the dialog area has been built.
   */
  List list;
  private String message;
  private String dialogTitle;
  /**
   * Handed straight to List.setItems when the dialog is built, so it must be set to a non-null
   * array before open. After OK it holds the edited names; Cancel leaves it as it was.
   */
  private String[] classes;
  protected Button addButton;
  protected String addButtonText;
  protected Button removeButton;
  protected String removeButtonText;

  public TypeListDialog(Shell parentShell) {
    super(parentShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
    addButtonText = "Add Type";
    removeButtonText = "Remove Type";
  } //TypeListDialog(Shell)

  /* (non-Javadoc)
   * Method declared on Dialog.
   */
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);

    GridLayout gridLayout = new GridLayout();
    // The message label spans both columns, the list takes the left column and the button column
    // sits on the right.
    gridLayout.numColumns = 2;
    container.setLayout(gridLayout);

    msgText = new Label(container, SWT.NONE);
    GridData data = new GridData();
    data.horizontalSpan = 2;
    msgText.setLayoutData(data);

    list = new List(container, SWT.BORDER);
    data = new GridData(GridData.FILL_BOTH);
    list.setLayoutData(data);
    list.addSelectionListener(new SelectionAdapter() {
      /* (non-Javadoc)
       * Method declared on SelectionAdapter.
       */
      public void widgetSelected(SelectionEvent e) {
        int count = list.getSelectionCount();
        // Keeps Remove enabled only while at least one entry is selected.
        removeButton.setEnabled(count > 0);
      } //widgetSelected(SelectionEvent)
    }); //list.addSelectionListener(SelectionAdapter)

    // Button Composite:
    Composite composite = new Composite(container, SWT.NONE);
    // Keeps the buttons at the top of their column instead of centring them beside the tall list.
    data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    composite.setLayoutData(data);
    composite.setLayout(new GridLayout());

    addButton = new Button(composite, SWT.NONE);
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addButton.setLayoutData(data);
    // The caption comes from a field, so setAddButtonText has to be called before the dialog
    // opens.
    addButton.setText(addButtonText);
    addButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        browseForType();
      } //widgetSelected(SelectionEvent)
    }); //addButton.addSelectionListener
    
    removeButton = new Button(composite, SWT.NONE);
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removeButton.setLayoutData(data);
    removeButton.setText(removeButtonText);
    removeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        int[] selectedIndices = list.getSelectionIndices();
        // Removes from the highest index down so earlier removals don't shift indices still
        // pending. For example, with indices {1, 3} selected, removing 1 first would move the old
        // entry 3 to index 2.
        for(int i=selectedIndices.length-1; i >= 0; i--) {
          list.remove(selectedIndices[i]);
        } //for(int)
        // Nothing is selected after the removal, so the button is disabled to match.
        removeButton.setEnabled(false);
      } //widgetSelected(SelectionEvent)
    }); //removeButton.addSelectionListener

    // Applied only once all widgets exist; calling setMessage or setList after the dialog is open
    // does not update what is shown.
    msgText.setText(message);
    list.setItems(classes);

    return container;
  } //createDialogArea(Composite)

  /* (non-Javadoc)
   * Method declared on Dialog.
   */
  protected void okPressed() {
    // Captures the items before super.okPressed closes the window and disposes the widgets.
    classes = list.getItems();
    super.okPressed();
  } //okPressed

  /* (non-Javadoc)
   * Method declared on Window.
   */
  protected Point getInitialSize() {
    return new Point(447, 513);
  } //getInitialSize

  public String getMessage() {
    return message;
  } //getMessage

  public void setMessage(String text) {
    message = text;
  } //setMessage(String)

  public void setDialogTitle(String title) {
    dialogTitle = title;
  } //setDialogTitle(String)

  protected void setAddButtonText(String str) {
    addButtonText = str;
  } //setAddButtonText(String)

  protected void setRemoveButtonText(String str) {
    removeButtonText = str;
  } //setRemoveButtonText(String)

  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    // The title is read when the shell is created, so setDialogTitle must come before open.
    newShell.setText(dialogTitle);
  } //configureShell(Shell)

  public void setList(String[] items) {
    classes = items;
  } //setList(String[])

  public String[] getList() {
    return classes;
  } //getList

  protected void browseForType() {
    SelectionDialog dialog = null;
    Shell shell = list.getShell();
    try {
      // The chooser searches the whole workspace and is created without multiple selection, with a
      // progress dialog on the same shell.
      dialog =
        JavaUI.createTypeDialog(
          shell,
          new ProgressMonitorDialog(shell),
          SearchEngine.createWorkspaceScope(),
          getSearchType(),
          false);

      dialog.setTitle("Select a Type");
      dialog.setMessage("Select the type that should be added to the list:");
      if (dialog.open() != Window.CANCEL) {
        Object[] types = dialog.getResult();
        if (types != null && types.length > 0) {
          // Only the first result is used.
          String className = ((IType) types[0]).getFullyQualifiedName();
          String[] items = list.getItems();
          // Inserts before the first entry that compares greater, which keeps a sorted list
          // sorted. For example, items [a.A, c.C] with new name b.B place it at index 1; if no
          // entry is greater, the name is appended. Duplicates are not checked, so an existing
          // name is added again just after its equal.
          for (int i = 0; i < items.length; i++) {
            if (items[i].compareTo(className) > 0) {
              list.add(className, i);
              return;
            } //if(items[i])
          } //for(int)
          list.add(className);
        } //if(types)
      } //if(dialog)
    } catch (JavaModelException exception) {
      // On failure the error is logged and the list is left unchanged.
      Logger.log(exception);
    } //try
  } //browseForType

  protected int getSearchType() {
    // Passed to the type chooser as its element-kind filter; subclasses override this to change
    // which kinds are offered.
    return 6;
  } //getSearchType

} //TypeListDialog
