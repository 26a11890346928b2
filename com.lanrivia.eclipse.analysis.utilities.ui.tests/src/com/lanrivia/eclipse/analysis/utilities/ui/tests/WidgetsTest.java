/*
 * Builds SWT widgets in a fresh Shell for each test and disposes it afterwards, to check
 * ListDialogField with both forms of IListAdapter and to check CardLayout. The list test sets the
 * elements and a selection before any control exists. It then lays the fields out and counts the
 * selection callbacks.
 */
package com.lanrivia.eclipse.analysis.utilities.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.DialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.IListAdapter;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.LayoutUtil;
import com.lanrivia.eclipse.analysis.utilities.ui.dialogfields.ListDialogField;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.CardLayout;

import java.util.Arrays;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WidgetsTest
{
  private Shell shell;

  @Before
  public void openShell()
  {
    shell = new Shell();
  }

  @After
  public void closeShell()
  {
    shell.dispose();
  }

  @Test
  public void listFieldReportsTheKeptSelectionToEitherKindOfAdapter()
  {
    // The history dialogs select before their table exists, and read the status that the first
    // selection event sets; adapters implement either the list field or the dialog field form.
    final int[] calls = new int[2];
    // Overrides the list-field form, so the default that forwards to the dialog-field form is not
    // used.
    IListAdapter listForm = new IListAdapter()
    {
      public void selectionChanged(ListDialogField field)
      {
        calls[0]++;
      }
    };
    // Overrides only the dialog-field form; the default list-field method hands each event on to
    // it.
    IListAdapter dialogForm = new IListAdapter()
    {
      public void selectionChanged(DialogField field)
      {
        calls[1]++;
      }
    };
    ListDialogField first = new ListDialogField(listForm, null, new LabelProvider());
    ListDialogField second = new ListDialogField(dialogForm, null, new LabelProvider());
    first.setElements(Arrays.asList(new String[] {"a", "b"})); //$NON-NLS-1$ //$NON-NLS-2$
    second.setElements(Arrays.asList(new String[] {"c"})); //$NON-NLS-1$
    // The selection is made while the table does not exist yet; it has to be kept and applied once
    // the control is created.
    first.selectElements(new StructuredSelection("b")); //$NON-NLS-1$
    // Creates both fields' controls with labels on top, giving each control a width hint of 100
    // and a height hint of 50.
    LayoutUtil.doDefaultLayout(shell, new DialogField[] {first, second}, true, 100, 50);

    // Each adapter hears exactly one selection event, even the second field, which was never given
    // a selection.
    assertEquals(1, calls[0]);
    assertEquals(1, calls[1]);
    assertEquals(Arrays.asList(new String[] {"b"}), first.getSelectedElements()); //$NON-NLS-1$
    // Every element reaches the table, not just the selected one.
    assertEquals(2, first.getTableViewer().getTable().getItemCount());
  }

  @Test
  public void cardLayoutShowsOnlyTheChildNamedByItsLayoutData()
  {
    Composite panel = new Composite(shell, SWT.NONE);
    // The layout gets its panel at construction, and each child's layout data is the name that
    // show looks for.
    CardLayout layout = new CardLayout(panel);
    panel.setLayout(layout);
    Label first = new Label(panel, SWT.NONE);
    first.setLayoutData("first"); //$NON-NLS-1$
    Label second = new Label(panel, SWT.NONE);
    second.setLayoutData("second"); //$NON-NLS-1$
    // A size is set so that the client area is not empty when the shown child fills it.
    panel.setSize(200, 100);

    layout.show("second"); //$NON-NLS-1$
    assertFalse(first.getVisible());
    assertTrue(second.getVisible());
    // The shown child takes the whole client area.
    assertEquals(panel.getClientArea(), second.getBounds());
  }
}
