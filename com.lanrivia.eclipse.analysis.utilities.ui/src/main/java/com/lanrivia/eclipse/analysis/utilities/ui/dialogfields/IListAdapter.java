package com.lanrivia.eclipse.analysis.utilities.ui.dialogfields;

/**
 * Told of the events of a {@link ListDialogField}. An adapter implements either the methods that
 * take the list field or those that take a dialog field; by default the first hand on to the
 * second.
 */
public interface IListAdapter
{
  public default void customButtonPressed(ListDialogField field, int index)
  {
    customButtonPressed((DialogField) field, index);
  }

  public default void selectionChanged(ListDialogField field)
  {
    selectionChanged((DialogField) field);
  }

  public default void doubleClicked(ListDialogField field)
  {
  }

  public default void customButtonPressed(DialogField field, int index)
  {
  }

  public default void selectionChanged(DialogField field)
  {
  }
}
