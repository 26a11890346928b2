package com.lanrivia.assist.eclipse.workingset;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;

/**
 * Provides a dialog for selection of working sets or groups.
 */
class WorkingSetDialog extends Dialog {
	/**
	 * This holds the initial selection before open, the panel's selection after OK, and null after
	 * Cancel.
	 */
	private IWorkingSet _workingSet;
	private WorkingSetPanel _workingSetPanel;
	
	/**
	 * Build a new dialog.
	 *
     * @param shell Parent shell of the dialog.
	 */
	public WorkingSetDialog(Shell shell) {
		super(shell);
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select a Working Set or Resources");
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// This is applied here because super.createContents has already called createDialogArea,
		// so the panel exists.
		if (_workingSet != null) {
			_workingSetPanel.setSelection(_workingSet);
		}
		return control;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite mainPanel = (Composite) super.createDialogArea(parent);
		_workingSetPanel = new WorkingSetPanel(mainPanel, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		data.heightHint = CodeProUI.screenHeightHint(0.5f);
		_workingSetPanel.setLayoutData(data);
		
		return mainPanel;
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog and disposes the panel.
		_workingSet = _workingSetPanel.getSelection();
		super.okPressed();
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() {
		// Nullify the working set
		_workingSet = null;
		// After Cancel, getSelection returns null even if setSelection was called before opening.
		super.cancelPressed();
	}

	/**
	 * Return the selection at the time when the dialog is closed.
	 */
	public IWorkingSet getSelection() {
		return _workingSet;
	}

    /**
     * Set the selection of the WorkingSetPanel based on a IWorkingSet.
     * @param workingSet The IWorkingSet to use for selection.
     */
	public void setSelection(IWorkingSet workingSet) {
		// The set is only stored. It reaches the panel only if set before open, since
		// createContents applies it once.
		_workingSet = workingSet;
	}
}
