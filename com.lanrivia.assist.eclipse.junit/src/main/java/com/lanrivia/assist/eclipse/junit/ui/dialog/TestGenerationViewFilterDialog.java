package com.lanrivia.assist.eclipse.junit.ui.dialog;

import com.lanrivia.assist.eclipse.junit.ui.view.TestGenerationView;
import com.lanrivia.assist.eclipse.junit.ui.view.TestGenerationViewFilter;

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
 * Dialog for changing the CodePro JUnit Test Generation View's filters.
 */
public class TestGenerationViewFilterDialog extends Dialog
{
	/** The Code-Pro JUnit view. */
	private TestGenerationView view;

	/** The view's current filter. */
	private TestGenerationViewFilter filter;

	/** The button controlling issue-only display. */
	private Button onlyShowIssues;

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
	public TestGenerationViewFilterDialog(
		Shell parentShell, TestGenerationView view, TestGenerationViewFilter filter)
	{
		// The view and filter are only written to or notified in okPressed, so closing the dialog
		// any other way changes nothing.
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
		shell.setText("Filter Generation Results");
	}

	/**
	 * Returns the initial size of the dialog.
	 * 
	 * @return The initial dialog size.
	 */
	protected Point getInitialSize()
	{
		Point size = super.getInitialSize();
		// Keeps the larger of the computed size and the minimum in each direction. For example, a
		// computed 350x120 becomes 350x200.
		return new Point(Math.max(size.x, MIN_DIALOG_WIDTH),
			Math.max(size.y, MIN_DIALOG_HEIGHT));
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent)
	{
		// A one-column GridLayout replaces the default layout, matching the GridData given to the
		// checkbox.
		Composite contents = (Composite) super.createDialogArea(parent);
		GridLayout layout;
		layout = new GridLayout();
		contents.setLayout(layout);

		createSeverityGroup(contents);

		return contents;
	}

	/**
	 * Creates the checkbox controlling whether only tests with generation
	 * issues are shown.
	 * 
	 * @param parent
	 *            The dialog area to contain the checkbox.
	 */
	protected void createSeverityGroup(Composite parent)
	{
		onlyShowIssues = new Button(parent, SWT.CHECK);
		onlyShowIssues.setText("Only show tests with generation issues");
		// Seeded from the filter so that OK with no change leaves the issue-only setting as it
		// was.
		onlyShowIssues.setSelection(filter.getOnlyShowIssues());
		onlyShowIssues.setLayoutData(new GridData());
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void okPressed()
	{
		// Update filter...
		filter.setOnlyShowIssues(onlyShowIssues.getSelection());

		// Tell the view, so it can apply the changes.
		view.filterChanged();

		// Kept after the filter update and view notification, because closing disposes the
		// checkbox whose selection is read above.
		super.okPressed();
	}
}
