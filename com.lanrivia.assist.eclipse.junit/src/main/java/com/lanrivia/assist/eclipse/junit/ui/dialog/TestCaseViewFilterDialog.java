package com.lanrivia.assist.eclipse.junit.ui.dialog;

import com.lanrivia.assist.eclipse.junit.ui.view.TestCaseView;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for changing the CodePro JUnit Test Case View's outline view filter.
 */
public class TestCaseViewFilterDialog extends Dialog
{
	/** The Code-Pro JUnit view. */
	private TestCaseView view;

	/** The view's current filter. */
	private TestCaseView.OutlineFilter filter;

	/** The 'show empty groups' checkbox. */
	private Button showEmptyGroups;

	/** The minimum dialog width, in pixels. */
	private static final int MIN_DIALOG_WIDTH = 300;

	/** The minimum dialog height, in pixels. */
	private static final int MIN_DIALOG_HEIGHT = 200;

	/**
	 * Constructs a dialog.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param view
	 *            The view owning the current filter.
	 * @param filter
	 *            The view's filter.
	 */
	public TestCaseViewFilterDialog(
		Shell parentShell, TestCaseView view, TestCaseView.OutlineFilter filter)
	{
		// The view and filter are kept as given and only changed or notified from okPressed, so
		// Cancel leaves both untouched.
		super(parentShell);
		this.view = view;
		this.filter = filter;
	}

	/* (non-Javadoc)
	 * Method declared in Window.
	 */
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Filter Outline");
	}

	/**
	 * Returns the initial size of the dialog.
	 * 
	 * @return The initial dialog size.
	 */
	protected Point getInitialSize()
	{
		Point size = super.getInitialSize();
		// Only widens, never shrinks, the computed size. For example, a computed 250x400 becomes
		// 300x400.
		return new Point(Math.max(size.x, MIN_DIALOG_WIDTH),
			Math.max(size.y, MIN_DIALOG_HEIGHT));
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent)
	{
		// The dialog area gets a one-column GridLayout here so the GridData set on the checkbox
		// matches its parent's layout.
		Composite contents = (Composite) super.createDialogArea(parent);
		GridLayout layout;
		layout = new GridLayout();
		contents.setLayout(layout);

		createSeverityGroup(contents);

		return contents;
	}

	/**
	 * Creates the checkbox controlling whether empty groups are shown.
	 * 
	 * @param parent
	 *            The dialog area to contain the checkbox.
	 */
	protected void createSeverityGroup(Composite parent)
	{
		showEmptyGroups = new Button(parent, SWT.CHECK);
		showEmptyGroups.setText("Show empty groups");
		// Starts from the filter's current value, so pressing OK without touching the box writes
		// back the same value.
		showEmptyGroups.setSelection(filter.getShowEmptyGroups());
		showEmptyGroups.setLayoutData(new GridData());
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void okPressed()
	{
		// Update filter...
		filter.setShowEmptyGroups(showEmptyGroups.getSelection());

		// Tell the view, so it can apply the changes.
		view.filterChanged();

		// Must stay last: the base method closes the dialog and disposes the checkbox, so reading
		// its selection afterwards would fail.
		super.okPressed();
	}
}
