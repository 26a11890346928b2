/*
 * Lets the user choose which audit violation severities to show, using three check boxes that are
 * filled in from the shared filter object when the dialog area is built. On OK, the check box
 * states are copied back into that filter and the view is told to re-filter. Cancel skips
 * okPressed, so the filter stays as it was. The buttons exist only after JFace calls
 * createDialogArea during open, which okPressed relies on.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog box used to edit audit violation filters.
 */
public class AuditViewFilterDialog extends Dialog
{
  private AuditView view;
  private AuditView.AuditViolationViewerFilter filter;

  private Button showHigh;
  private Button showMedium;
  private Button showLow;

  /**
   * Lower bounds for the initial shell size, applied in getInitialSize so the dialog never opens
   * smaller than this.
   */
  private static final int MIN_DIALOG_WIDTH = 300;
  private static final int MIN_DIALOG_HEIGHT = 200;
  
  protected AuditViewFilterDialog(Shell parentShell, AuditView view, AuditView.AuditViolationViewerFilter filter)
  {
    super(parentShell);
    this.view = view;
    this.filter = filter;
  }

  /**
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Filter Violations");
  }

  /**
   * @see org.eclipse.jface.window.Window#getInitialSize()
   */
  protected Point getInitialSize()
  {
    Point size= super.getInitialSize();
    // Each dimension is raised to its minimum on its own, e.g. a computed 250x180 becomes 300x200,
    // while 400x150 becomes 400x200.
    return new Point(Math.max(size.x, MIN_DIALOG_WIDTH), Math.max(size.y, MIN_DIALOG_HEIGHT));
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea(Composite parent)
  {
    Composite contents= (Composite) super.createDialogArea(parent);

    // A one-column grid stacks the caption label above the check box row.
    GridLayout layout = new GridLayout();
    contents.setLayout(layout);


    createSeverityGroup(contents);

    return contents;
  }

  /**
   * Creates the severity filter button group
   */
  protected void createSeverityGroup(Composite parent)
  {
    Label label1 = new Label(parent, SWT.NONE);
    label1.setText("Show violations whose severity is:");
    GridData data = new GridData();
    label1.setLayoutData(data);


    Composite group = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    // Three equal-width columns put High, Medium and Low side by side on a single row.
    layout.numColumns = 3;
    layout.makeColumnsEqualWidth = true;
    group.setLayout(layout);
    data = new GridData(GridData.FILL_HORIZONTAL);
    // Indents the check box row by 16 pixels so it sits visually under the caption.
    data.horizontalIndent = 16;
    group.setLayoutData(data);
    
    showHigh = new Button(group, SWT.CHECK);
    showHigh.setText("High");
    // Each box starts from the filter's current flag, so reopening the dialog shows the settings
    // last saved.
    showHigh.setSelection(filter.getShowHighSeverity());
    
    showMedium = new Button(group, SWT.CHECK);
    showMedium.setText("Medium");
    showMedium.setSelection(filter.getShowMediumSeverity());

    showLow = new Button(group, SWT.CHECK);
    showLow.setText("Low");
    showLow.setSelection(filter.getShowLowSeverity());
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  protected void okPressed()
  {
    // Selections must be read before super.okPressed closes the dialog and disposes the buttons.
    filter.setShowHighSeverity(showHigh.getSelection());
    filter.setShowMediumSeverity(showMedium.getSelection());
    filter.setShowLowSeverity(showLow.getSelection());

    // Called after all three flags are set so the view re-filters using the complete new state.
    view.filterChanged();
    super.okPressed();
  }
}
