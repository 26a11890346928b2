/*
 * Workbench preference page for the tests editor, with a checkbox for running tests on save and
 * six radio buttons for the editor pane layout. createContents reads the current values from
 * TestsEditorPreferences to set the initial state of the widgets. performOk writes the checkbox
 * and the selected radio back through the same object. performDefaults only resets the widgets, so
 * the stored values change only when performOk runs. Because performOk reads the widget fields, it
 * needs createContents to have run first.
 */
package com.lanrivia.assist.eclipse.junit.editor.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TestsEditorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * These are created in createContents and then read by performOk and performDefaults.
	 */
	protected Button executionToggleButton;
	protected Button tabbedSourceFirstButton;
	protected Button splitSrcTopButton;
	protected Button tabbedTestsFirstButton;
	protected Button splitSrcBottomButton;
	protected Button splitSrcRightButton;
	protected Button splitSrcLeftButton;

	/**
	 * Binds the page to the same store that TestsEditorPreferences wraps. That store is the
	 * plugin's preference store.
	 */
	public TestsEditorPreferencePage()
	{
		setPreferenceStore(TestsEditorPreferences.getDefault().getPreferenceStore());
	}

	public void init(IWorkbench workbench)
	{
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	public Control createContents(Composite parent)
	{
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		contents.setLayout(layout);

		// Execution toggle
		Group testExecutionLayoutGroup = new Group(contents, SWT.NONE);
		testExecutionLayoutGroup.setText("Test execution");
		testExecutionLayoutGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		testExecutionLayoutGroup.setLayout(new GridLayout());

		// The checkbox starts from the stored value. When nothing is stored, that value is the
		// registered default of true.
		boolean executionBehavior = TestsEditorPreferences.getDefault().getExecutionToggle();

		executionToggleButton = new Button(testExecutionLayoutGroup, SWT.CHECK);
		executionToggleButton.setText("&Automatically execute tests on save");
		executionToggleButton.setSelection(executionBehavior);

		// Layout toggle
		Group editorLayoutGroup = new Group(contents, SWT.NONE);
		editorLayoutGroup.setText("View the editor pane as:");
		editorLayoutGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editorLayoutGroup.setLayout(new GridLayout());

		// Each radio is selected only if this string equals its constant exactly. A stored value
		// that matches none of the constants leaves every radio unselected.
		String paneBehavior = TestsEditorPreferences.getDefault().getPaneBehavior();

		splitSrcLeftButton = new Button(editorLayoutGroup, SWT.RADIO);
		splitSrcLeftButton.setText("split with source on &left");
		splitSrcLeftButton.setSelection(paneBehavior.equals(TestsEditorPreferences.PANE_SPLIT_SOURCE_LEFT));
		// Each radio gets its own GridData, since SWT layout data objects are not shared between
		// controls.
		GridData data = new GridData(GridData.FILL_VERTICAL);
		data.horizontalSpan = 1;
		splitSrcLeftButton.setLayoutData(data);

		splitSrcRightButton = new Button(editorLayoutGroup, SWT.RADIO);
		splitSrcRightButton.setText("split with source on &right");
		splitSrcRightButton.setSelection(paneBehavior.equals(TestsEditorPreferences.PANE_SPLIT_SOURCE_RIGHT));
		data = new GridData(GridData.FILL_VERTICAL);
		data.horizontalSpan = 1;
		splitSrcRightButton.setLayoutData(data);

		splitSrcTopButton = new Button(editorLayoutGroup, SWT.RADIO);
		splitSrcTopButton.setText("split with source on t&op");
		splitSrcTopButton.setSelection(paneBehavior.equals(TestsEditorPreferences.PANE_SPLIT_SOURCE_TOP));
		data = new GridData(GridData.FILL_VERTICAL);
		data.horizontalSpan = 1;
		splitSrcTopButton.setLayoutData(data);

		splitSrcBottomButton = new Button(editorLayoutGroup, SWT.RADIO);
		splitSrcBottomButton.setText("split with source on &bottom");
		splitSrcBottomButton.setSelection(paneBehavior.equals(TestsEditorPreferences.PANE_SPLIT_SOURCE_BOTTOM));
		data = new GridData(GridData.FILL_VERTICAL);
		data.horizontalSpan = 1;
		splitSrcBottomButton.setLayoutData(data);

		tabbedSourceFirstButton = new Button(editorLayoutGroup, SWT.RADIO);
		tabbedSourceFirstButton.setText("tabbed with &source first");
		tabbedSourceFirstButton.setSelection(paneBehavior.equals(TestsEditorPreferences.PANE_TABBED_SOURCE_FIRST));
		data = new GridData(GridData.FILL_VERTICAL);
		data.horizontalSpan = 1;
		tabbedSourceFirstButton.setLayoutData(data);

		tabbedTestsFirstButton = new Button(editorLayoutGroup, SWT.RADIO);
		tabbedTestsFirstButton.setText("tabbed with &tests table first");
		tabbedTestsFirstButton.setSelection(paneBehavior.equals(TestsEditorPreferences.PANE_TABBED_TESTS_FIRST));
		data = new GridData(GridData.FILL_VERTICAL);
		data.horizontalSpan = 1;
		tabbedTestsFirstButton.setLayoutData(data);

		return contents;
	}

	/**
	 * Called when user pressed Ok button
	 * 
	 * @return boolean
	 */
	public boolean performOk()
	{
		// The checkbox is saved first. Then the first selected radio, in this order, decides the
		// pane behavior. If no radio is selected, for example after an unknown stored value, the
		// page throws IllegalStateException.
		TestsEditorPreferences.getDefault().setExecutionToggle(executionToggleButton.getSelection());
		if (tabbedSourceFirstButton.getSelection())
			TestsEditorPreferences.getDefault().setPaneBehavior(TestsEditorPreferences.PANE_TABBED_SOURCE_FIRST);
		else if (tabbedTestsFirstButton.getSelection())
			TestsEditorPreferences.getDefault().setPaneBehavior(TestsEditorPreferences.PANE_TABBED_TESTS_FIRST);
		else if (splitSrcTopButton.getSelection())
			TestsEditorPreferences.getDefault().setPaneBehavior(TestsEditorPreferences.PANE_SPLIT_SOURCE_TOP);
		else if (splitSrcBottomButton.getSelection())
			TestsEditorPreferences.getDefault().setPaneBehavior(TestsEditorPreferences.PANE_SPLIT_SOURCE_BOTTOM);
		else if (splitSrcRightButton.getSelection())
			TestsEditorPreferences.getDefault().setPaneBehavior(TestsEditorPreferences.PANE_SPLIT_SOURCE_RIGHT);
		else if (splitSrcLeftButton.getSelection())
			TestsEditorPreferences.getDefault().setPaneBehavior(TestsEditorPreferences.PANE_SPLIT_SOURCE_LEFT);
		else
			throw new IllegalStateException();

		// Returning true lets the preference dialog close.
		return true;
	}

	/**
	 * Set default preferences
	 */
	protected void performDefaults()
	{
		// These match the defaults registered in the TestsEditorPreferences constructor:
		// auto-execute on, and split with the source on the left.
		executionToggleButton.setSelection(true);
		tabbedSourceFirstButton.setSelection(false);
		tabbedTestsFirstButton.setSelection(false);
		splitSrcTopButton.setSelection(false);
		splitSrcBottomButton.setSelection(false);
		splitSrcRightButton.setSelection(false);
		splitSrcLeftButton.setSelection(true);
		super.performDefaults();
	}
}
