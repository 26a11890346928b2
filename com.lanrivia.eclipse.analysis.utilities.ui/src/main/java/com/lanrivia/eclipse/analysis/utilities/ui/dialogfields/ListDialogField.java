/*
 * Keeps a list of elements and a selection in fields, so both can be set before any controls
 * exist, and getMainControl later builds a table viewer over them, placed in a margin-free
 * two-column box beside a column of push buttons when button labels were given. The viewer's input
 * is the elements list itself, so later changes to its contents show after a refresh. Selection
 * changes update the kept selection and call the adapter's selectionChanged, double-clicks call
 * doubleClicked, and each button calls customButtonPressed with its index.
 */
package com.lanrivia.eclipse.analysis.utilities.ui.dialogfields;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A dialog field that shows a list of elements in a table, with an optional column of buttons
 * beside it. Selection changes, double-clicks and button presses go to the adapter.
 */
public class ListDialogField extends DialogField
{
  private final IListAdapter adapter;
  private final String[] buttonLabels;
  private final ILabelProvider labelProvider;
  /**
   * Cleared and refilled in place rather than replaced, because the viewer holds this same list as
   * its input.
   */
  private final List elements = new ArrayList();
  /**
   * Starts empty and, once the table exists, follows every selection change through the viewer's
   * listener.
   */
  private ISelection selection = StructuredSelection.EMPTY;
  private TableViewer tableViewer;
  /**
   * Null until getMainControl first runs; then either the box holding table and buttons, or the
   * table control alone.
   */
  private Control mainControl;

  /**
   * @param buttonLabels the labels of the buttons beside the list, or <code>null</code> for none
   */
  public ListDialogField(IListAdapter adapter, String[] buttonLabels, ILabelProvider labelProvider)
  {
    this.adapter = adapter;
    this.buttonLabels = buttonLabels;
    this.labelProvider = labelProvider;
  }

  public void setElements(List elements)
  {
    // Copies the caller's elements, so later changes to the passed list do not reach the table.
    this.elements.clear();
    this.elements.addAll(elements);
    // Before the table exists, nothing needs refreshing, since the new contents are read when the
    // viewer gets its input.
    if (tableViewer != null)
      tableViewer.refresh();
  }

  /**
   * Selects the elements; before the table exists the selection is kept and applied when it is
   * created.
   */
  public void selectElements(ISelection selection)
  {
    this.selection = selection;
    if (tableViewer != null)
      tableViewer.setSelection(selection, true);
  }

  public List getSelectedElements()
  {
    // Both branches return a new list, so a caller may change it without touching the selection.
    if (tableViewer != null)
      return new ArrayList(((IStructuredSelection) tableViewer.getSelection()).toList());
    return new ArrayList(((IStructuredSelection) selection).toList());
  }

  /**
   * Returns the viewer of the list, once the field's controls exist.
   */
  public TableViewer getTableViewer()
  {
    return tableViewer;
  }

  protected Control getMainControl(Composite parent)
  {
    // Repeated calls return the same control instead of building a second table.
    if (mainControl != null)
      return mainControl;

    Composite tableParent = parent;
    if (buttonLabels != null)
    {
      Composite box = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(2, false);
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      box.setLayout(layout);
      // The table then goes into the box's first column and the buttons into its second.
      tableParent = box;
      mainControl = box;
    }

    tableViewer = new TableViewer(tableParent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    tableViewer.setContentProvider(ArrayContentProvider.getInstance());
    tableViewer.setLabelProvider(labelProvider);
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      public void selectionChanged(SelectionChangedEvent event)
      {
        selection = event.getSelection();
        adapter.selectionChanged(ListDialogField.this);
      }
    });
    tableViewer.addDoubleClickListener(new IDoubleClickListener()
    {
      public void doubleClick(DoubleClickEvent event)
      {
        adapter.doubleClicked(ListDialogField.this);
      }
    });
    // Set after the listeners are added.
    tableViewer.setInput(elements);

    if (buttonLabels == null)
    {
      mainControl = tableViewer.getControl();
    }
    else
    {
      // The table takes all spare space, while the buttons column stays at the top at its
      // preferred width.
      tableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
      Composite buttons = new Composite((Composite) mainControl, SWT.NONE);
      buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
      GridLayout layout = new GridLayout();
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      buttons.setLayout(layout);
      for (int i = 0; i < buttonLabels.length; i++)
      {
        // Copied into a final local so each listener reports its own button, e.g. the second label
        // gives index 1.
        final int index = i;
        Button button = new Button(buttons, SWT.PUSH);
        button.setText(buttonLabels[i]);
        button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        button.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            adapter.customButtonPressed(ListDialogField.this, index);
          }
        });
      }
    }

    // Applying the kept selection tells the adapter of it, as a change by the user would.
    tableViewer.setSelection(selection, true);
    return mainControl;
  }
}
