/*
 * Shows a filter dialog with one checkbox that controls whether empty storage locations appear in
 * the storage view. The checkbox starts from the shared StorageViewerFilter's current value. Only
 * OK writes the choice back to the filter and then asks the view to refresh, so Cancel leaves the
 * filter as it was.
 */
package com.lanrivia.assist.eclipse.analysis.ui.general.dialog;

import com.lanrivia.assist.eclipse.analysis.ui.general.util.StorageViewerFilter;
import com.lanrivia.assist.eclipse.analysis.ui.general.view.StorageManagerView;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class StorageManagerViewFilterDialog extends Dialog
{
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Instance Fields
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  
  private StorageManagerView view;
  /**
   * Filter shared with the view; this dialog changes its state in okPressed.
   */
  private StorageViewerFilter filter;
  
  /**
   * Created in createLocationGroup while the dialog area is built, so it stays null until the
   * dialog has been opened.
   */
  private Button showEmptyLocations;
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  
  private static final int MIN_DIALOG_WIDTH = 300;
  private static final int MIN_DIALOG_HEIGHT = 200;
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  
  public StorageManagerViewFilterDialog(Shell parentShell, StorageManagerView view, StorageViewerFilter filter) 
  {
    super(parentShell);
    this.view = view;
    this.filter = filter;
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Dialog
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  
  protected void configureShell(Shell shell) 
  {
    super.configureShell(shell);
    shell.setText("Filter Data");
  }

	protected Point getInitialSize()
	{
		Point size = super.getInitialSize();
		
		// Enlarges each dimension separately to the minimum, e.g. a default of 250x320 becomes
		// 300x320.
		return new Point(Math.max(size.x, MIN_DIALOG_WIDTH), Math.max(size.y, MIN_DIALOG_HEIGHT));
	}
	
  protected Control createDialogArea(Composite parent) 
  {
    Composite contents = (Composite) super.createDialogArea(parent);
  	contents.setLayout(new GridLayout());
    
    createLocationGroup(contents);
    
    return contents;
  }
  
  protected void createLocationGroup(Composite parent) 
  {
    showEmptyLocations = new Button(parent, SWT.CHECK);
    showEmptyLocations.setText("Show empty locations");
    // Seeds the checkbox from the filter, so reopening the dialog shows the last confirmed choice.
    showEmptyLocations.setSelection(filter.getShowEmptyLocations());
    showEmptyLocations.setLayoutData(new GridData());
  }

	protected void okPressed()
	{
		// The filter must hold the new value before filterChanged runs, or the view would refresh
		// with the old setting.
		filter.setShowEmptyLocations(showEmptyLocations.getSelection());
		
		view.filterChanged();
		
		// Called last because closing the dialog disposes the checkbox, after which its selection
		// can no longer be read.
		super.okPressed();
	}

}
