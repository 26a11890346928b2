package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.dialog.DialogImage;
import com.lanrivia.assist.eclipse.core.ui.dialog.ExceptionDetailsDialog;
import com.lanrivia.assist.eclipse.eval.action.ExploreDirectoryAction;
import com.lanrivia.common.core.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for the debug log, helper programs and tracing options.
 *
 * @see TraceOptionManager
 */
public class DebugLogPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	// ------------------------------------------------------------------
	//     Constants
	// ------------------------------------------------------------------

	/** The key prefix for CodePro debug options. */
	private static final String CODEPRO_DEBUG_OPTION_PREFIX = "com.lanrivia.";

	/** The key for the option that turns on or off debugging, based on its value. */
	private static final TraceOption DEBUG_OPTION = new TraceOption("com.lanrivia.eclipse.debug/debug = true");

	// ------------------------------------------------------------------
	//     Data Members
	// ------------------------------------------------------------------

	/** The log file that this page looks at. */
	final File eclipseLogFile = CodeProCorePlugin.getIDELogFile();

	/** Label for the trace options. */
	private Label traceOptionsLabel;
	/** Label #2 for the trace options. */
	private Label traceOptionsLabel2;
	/** Viewer for the trace options. */
	private CheckboxTableViewer traceOptionsTable;

	/** The table the trace options are being displayed in. */
	private Table table;

	/** Displays the program to view the log. */
	Text logViewerField;

	/** Displays the program to explore directories. */
	private Text explorerField;

	/** Label that displays the location of the log file. */
	private Label logLabel;


	/**
	 * @see DialogPage#createContents(Composite)
	 */
	public Control createContents(Composite parent) {
		// The page stacks three groups: the log file, helper programs, and tracing options.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		// ------------------------------------------------------------------
		//     Log Stuff
		// ------------------------------------------------------------------

		Group eclipseLogGroup = new Group(composite, SWT.NONE);
		eclipseLogGroup.setText(CodeProCorePlugin.getIDEShortName()+" Log");
		eclipseLogGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		eclipseLogGroup.setLayout(new GridLayout(2, false));

		logLabel = new Label(eclipseLogGroup, SWT.WRAP);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		logLabel.setLayoutData(gridData);
		// The placeholders are filled in by initContent once every label exists.
		logLabel.setText(
			"Log file location: %logDirName%"+File.separator+"%logFileName%"
		);

		Composite buttonPanel = new Composite(eclipseLogGroup, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonPanel.setLayout(buttonLayout);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		buttonPanel.setLayoutData(gridData);

		Button viewButton = new Button(buttonPanel, SWT.NONE);
		viewButton.setText("View Log");
		viewButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Uses the log file fixed when the page was created.
				OpenLogAction.viewLog(eclipseLogFile);
			}

		});

		Button clearButton = new Button(buttonPanel, SWT.NONE);
		clearButton.setText("Clear Log");
		clearButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				clearLog(eclipseLogFile);
			}

		});

		// ------------------------------------------------------------------
		//     Programs
		// ------------------------------------------------------------------

		Group programsGroup = new Group(composite, SWT.NONE);
		programsGroup.setText("Programs");
		programsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		programsGroup.setLayout(new GridLayout(2, false));

		Label label = new Label(programsGroup, SWT.NONE);
		label.setText("Program to view log files:");

		logViewerField = new Text(programsGroup, SWT.BORDER);
		logViewerField.setText(OpenLogAction.getLogViewerPathname());
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		logViewerField.setLayoutData(data);

		// The path is stored as soon as the field loses focus, so it applies even without OK;
		// performOk stores it again.
		logViewerField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				OpenLogAction.setLogViewerPathname(logViewerField.getText());
			}
		});

		label = new Label(programsGroup, SWT.NONE);
		label.setText("Program to explore directories:");

		// The explorer path is stored only in performOk.
		explorerField = new Text(programsGroup, SWT.BORDER);
		explorerField.setText(ExploreDirectoryAction.getExplorerProgramPath());
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		explorerField.setLayoutData(data);

		// ------------------------------------------------------------------
		//     Debug Options Stuff
		// ------------------------------------------------------------------

		Group traceOptionsGroup = new Group(composite, SWT.NONE);
		traceOptionsGroup.setText("Tracing Options");
		traceOptionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		traceOptionsGroup.setLayout(new GridLayout());

		traceOptionsLabel = new Label(traceOptionsGroup, SWT.NONE);
		traceOptionsLabel.setText(
			"Tracing options file location: %optionsFile%");

		traceOptionsLabel2 = new Label(traceOptionsGroup, SWT.NONE);
		traceOptionsLabel2.setText(
			"Changes take effect the next time %ideShortName% is restarted.");

		traceOptionsTable = CheckboxTableViewer.newCheckList(
			traceOptionsGroup, SWT.BORDER);
		traceOptionsTable.setLabelProvider(new TraceOptionsLabelProvider());
		traceOptionsTable.setContentProvider(new TraceOptionsContentProvider());

		// heightHint 100 gives the table a preferred height when few options exist; FILL_BOTH lets
		// it grow past that.
		table = traceOptionsTable.getTable();
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 100;
		gridData.verticalIndent = 5;
		table.setLayoutData(gridData);

		// Input must be set before setCheckedElements, because checks apply only to rows the
		// viewer already shows.
		traceOptionsTable.setInput(new Object());
		traceOptionsTable.setCheckedElements(
			TraceOptionManager.getInstance().getActiveOptions());

		// JFace fires this only for user clicks, so the setChecked calls made inside
		// updateCheckState do not trigger it again.
		traceOptionsTable.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent e) {
				updateCheckState((TraceOption)e.getElement(), e.getChecked());
			}

		});

		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
			"com.lanrivia.assist.eclipse.debug_log_preference_page_context"); // NON-NLS-1

		// Must run after all labels are created, since it rewrites their placeholder text.
		initContent();

		return composite;
	}

	private void initContent() {
		String text;

		text = logLabel.getText();
		text = replace(text, "%ideFullName%", PlatformInfo.getIDEName());
		text = replace(text, "%logFileName%", eclipseLogFile.getName());
		text = replace(text, "%logDirName%", eclipseLogFile.getParent());
		logLabel.setText(text);

		text = traceOptionsLabel.getText();
		text = replace(text, "%ideShortName%", CodeProCorePlugin.getIDEShortName());
		// Both trace labels get both substitutions; a placeholder a label lacks leaves its text
		// unchanged.
		text = replace(text, "%optionsFile%", TraceOptionMasterFile.getInstance().getOptionsFile().getPath());
		traceOptionsLabel.setText(text);

		text = traceOptionsLabel2.getText();
		text = replace(text, "%ideShortName%", CodeProCorePlugin.getIDEShortName());
		text = replace(text, "%optionsFile%", TraceOptionMasterFile.getInstance().getOptionsFile().getPath());
		traceOptionsLabel2.setText(text);
	}

	/**
	 * Only the first occurrence is replaced: replace("a%x%b%x%", "%x%", "1") gives "a1b%x%". Text
	 * without original comes back unchanged.
	 */
	private String replace(String text, String original, String replacement) {
		int index = text.indexOf(original);
		if (index == -1) return text;
		return
			text.substring(0, index) +
			replacement +
			text.substring(index + original.length());
	}

	/**
	 * Updates the state of the checked trace options to be consistent with the
	 * automagical debug option, or vice-versa.
	 *
	 * @param option   the changed option
	 * @param checked  whether the trace option was checked or unchecked
	 */
	private void updateCheckState(TraceOption option, boolean checked) {

		// If the debug option was unchecked, uncheck all the CodePro options.
		if (option.equals(DEBUG_OPTION)) {
			// Unchecking the global debug option clears every option whose key starts with
			// "com.lanrivia.", which includes the debug key itself.
			if (!checked) {
				uncheckOptionsStartingWith(CODEPRO_DEBUG_OPTION_PREFIX);
			}
			return;
		}

		// Handle CodePro options.
		String key = option.getKey();
		// Checking any CodePro option forces the global debug option on; unchecking one changes
		// nothing else.
		if (key.startsWith(CODEPRO_DEBUG_OPTION_PREFIX)) {
			// Turn on the debug option if necessary.
			if (checked) {
				traceOptionsTable.setChecked(DEBUG_OPTION, true);
			}
			return;
		}

		// At this point, we know the option is for the IDE.  So, if the
		// option is a "debug" option, then we must process it.

		int index = key.indexOf('/');
		// A key without '/' has no plug-in part and is left alone.
		if (index == -1) return;
		// Splits at the first '/': "org.eclipse.jdt.core/debug/buildpath" gives id
		// "org.eclipse.jdt.core" and op "debug/buildpath", which counts as a non-debug option.
		String id = key.substring(0, index);
		String op = key.substring(index+1);

		if (op.equals("debug")) {
			// If the debug option was unchecked, then uncheck all other
			// options for the plug-in.  If the debug option was checked, though,
			// then we **don't** check out all the other options for the
			// plug-in.
			if (!checked) {
				// The trailing "/" stops id "org.eclipse.jdt" from clearing the options of
				// "org.eclipse.jdt.core".
				uncheckOptionsStartingWith(id+"/");
			}
		}
		else {
			// If any of the non-debug options were checked, then make sure
			// that the debug option is also checked.
			if (checked) {
				// The plug-in's debug row is found through an equal TraceOption built from its
				// key; if the table has no such row, nothing is checked.
				traceOptionsTable.setChecked(new TraceOption(id+"/debug = true"), true);
			}
		}

	}

	/**
	 * Uncheck any checked option that start with the specified key prefix.
	 * @param keyPrefix  the key prefix
	 */
	private void uncheckOptionsStartingWith(String keyPrefix) {
		// Rebuilds the whole checked set rather than unchecking rows one by one; checked elements
		// that are not TraceOptions are kept.
		Object[] oldCheckedItems = traceOptionsTable.getCheckedElements();
		List newCheckedItems = new ArrayList(oldCheckedItems.length);
		for (int i = 0; i < oldCheckedItems.length; i++) {
			Object obj = oldCheckedItems[i];
			if (!(obj instanceof TraceOption)) {
				newCheckedItems.add(obj);
			}
			else {
				TraceOption option = (TraceOption)obj;
				if (!option.getKey().startsWith(keyPrefix)) {
					newCheckedItems.add(obj);
				}
			}
		}
		traceOptionsTable.setCheckedElements(newCheckedItems.toArray(new Object[newCheckedItems.size()]));
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// No-op
	}

	/**
	 * Clears the log by deleting the log file (note: the file will automatically
	 * be created if something tries to write a value to it.
	 *
	 * @param logFile A <code>File</code> which represents the log file
	 */
	final void clearLog(File logFile) {
		// Nothing happens when the file does not exist.
		if (logFile.exists() && !logFile.delete())
			MessageDialog.openError(getShell(), "Clear Log", "Unable to clear the log file " + logFile.getPath());
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// The program paths are saved first, so they are kept even if saving the trace options
		// fails.
		OpenLogAction.setLogViewerPathname(logViewerField.getText());
		ExploreDirectoryAction.setExplorerProgramPath(explorerField.getText());
		try {
			// Trace options are written to disk here; on a write error the dialog is shown and
			// returning false keeps the page open.
			TraceOptionManager.getInstance().setActiveOptions(traceOptionsTable.getCheckedElements());
		}
		catch (IOException e) {
			ExceptionDetailsDialog dialog = new ExceptionDetailsDialog(
				getShell(),
				"Trace Options",
				DialogImage.ERROR,
				"Failed to save Trace Options",
				e);
			dialog.open();
			return false;
		}
		return super.performOk();
	}

	/**
	 * Restores the default log viewer and explorer programs and unchecks
	 * all trace options.
	 */
	protected void performDefaults() {
		// The default viewer is stored at once, while the explorer default only reaches the field
		// and is stored on OK.
		OpenLogAction.setLogViewerPathname("notepad.exe");
		logViewerField.setText(OpenLogAction.getLogViewerPathname());
		explorerField.setText("explorer");
		// Unchecked rows are not saved until OK.
		traceOptionsTable.setAllChecked(false);
		super.performDefaults();
	}

}
