/*
 * Builds an Eclipse preference page that edits the communication settings kept by CommUtils and
 * the Visual Age for Java settings kept by VisualAgeJava. createContents starts CommUtils and lays
 * out its widgets: checkboxes, a root-path field with a Browse button, and four shutdown radio
 * buttons. Each widget starts from the value currently held by CommUtils or VisualAgeJava.
 * performOk writes the widget states back and validates a non-empty root path. performDefaults
 * only resets the widgets from default values and stores nothing. The widget fields are assigned
 * only in createContents, so performOk and performDefaults rely on it having run first.
 */
package com.lanrivia.assist.eclipse.preferences;

import com.lanrivia.assist.eclipse.CodePro;
import com.lanrivia.assist.eclipse.comm.CommConstants;
import com.lanrivia.assist.eclipse.comm.CommUtils;
import com.lanrivia.assist.eclipse.comm.VisualAgeJava;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The preference page for VA Assist communication and Visual Age for Java
 */
public class VAAssistPreferencePage extends PreferencePage 
	implements IWorkbenchPreferencePage, CommConstants {

	/**
	 * Master checkbox whose selection enables or disables the two indented checkboxes below it.
	 */
	Button _commEnabledCheckbox;
	Button _liveSynchronizationCheckbox;
	Button _logCommMessagesCheckbox;
	private Button _launchVAJCheckbox;
	Text _vajRootPathText;
	private Button _browseButton;
	
	/**
	 * Each radio button stands for one SAVE_IMAGE_ constant; createContents selects the one equal
	 * to VisualAgeJava.getSaveOnShutdown() and performOk maps the selection back.
	 */
	private Button _alwaysSaveImageRadiobutton;
	private Button _neverSaveImageRadiobutton;
	private Button _promptSaveImageRadiobutton;
	private Button _doNotShutdownVAJRadiobutton;
		
    /*
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
	public Control createContents(Composite parent) {

		// Make sure CommUtils is started
		CommUtils.startup();

		// Single-column grid with zero margins, so each child takes its own row and sits flush
		// with the page area.
		Composite mainPanel = new Composite(parent, SWT.NONE);
		{
			GridLayout mainLayout = new GridLayout();
			mainLayout.marginWidth = 0;
			mainLayout.marginHeight = 0;
			mainPanel.setLayout(mainLayout);
		}

		_commEnabledCheckbox = new Button(mainPanel, SWT.CHECK);
		_commEnabledCheckbox.setText("Enable communication between " + CodeProCorePlugin.getProductGenericName() + " and VA Assist");
		_commEnabledCheckbox.setSelection(CommUtils.getEnabled());
		// Only enablement changes here; a disabled checkbox keeps its selection, and performOk
		// still saves it.
		_commEnabledCheckbox.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					_liveSynchronizationCheckbox.setEnabled(_commEnabledCheckbox.getSelection());
					_logCommMessagesCheckbox.setEnabled(_commEnabledCheckbox.getSelection());
				}
			}
		);

		// The listener above refers to this field, but it runs only on a user click, by which time
		// this field and the logging checkbox exist.
		_liveSynchronizationCheckbox = new Button(mainPanel, SWT.CHECK);
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 20;
			_liveSynchronizationCheckbox.setLayoutData(data);
		}
		_liveSynchronizationCheckbox.setText("Live synchronization");
		_liveSynchronizationCheckbox.setSelection(CommUtils.getLiveSynchronization());
		// Starts with the same enablement the master checkbox's listener would give, since that
		// listener does not fire for the initial value.
		_liveSynchronizationCheckbox.setEnabled(_commEnabledCheckbox.getSelection());

		_logCommMessagesCheckbox = new Button(mainPanel, SWT.CHECK);
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 20;
			_logCommMessagesCheckbox.setLayoutData(data);
		}
		_logCommMessagesCheckbox.setText("Log all communication");
		_logCommMessagesCheckbox.setSelection(CommUtils.getLogCommMessages());
		_logCommMessagesCheckbox.setEnabled(_commEnabledCheckbox.getSelection());

		Label vajSeparator = new Label(mainPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			// widthHint sets a preferred width for the separator, and grabExcessHorizontalSpace
			// lets it stretch across the whole page.
			data.widthHint = 250;
			vajSeparator.setLayoutData(data);
		}

		Label vajLabel = new Label(mainPanel, SWT.NONE);
		vajLabel.setText("Visual Age for Java");

		Label vajRootPathLabel = new Label(mainPanel, SWT.NONE);
		vajRootPathLabel.setText("Root Directory (e.g. C:\\Visual Age for Java 4.0)");
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 20;
			vajRootPathLabel.setLayoutData(data);
		}

		// Two-column panel so the path field and the Browse button share one row.
		Composite subPanel = new Composite(mainPanel, SWT.NONE);
		{
			GridLayout subLayout = new GridLayout();
			subLayout.numColumns = 2;
			subLayout.marginWidth = 0;
			subLayout.marginHeight = 0;
			subPanel.setLayout(subLayout);
		}

		_vajRootPathText = new Text(subPanel, SWT.BORDER | SWT.SINGLE);
		_vajRootPathText.setText(VisualAgeJava.getRootPath());
		_vajRootPathText.setToolTipText("Enter the root directory path for Visual Age for Java");
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.horizontalIndent = 20;
			// The path field's widthHint of 270 plus the button's 70 set the row's preferred
			// width; both cells also grab extra space.
			data.widthHint = 270;
			_vajRootPathText.setLayoutData(data);
		}

		_browseButton = new Button(subPanel, SWT.NONE);
		_browseButton.setText("Browse...");
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.widthHint = 70;
			_browseButton.setLayoutData(data);
		}
		// A null result from DirectoryDialog.open() means the dialog was cancelled, so the field
		// keeps its text. A chosen path is only copied into the field and is validated later in
		// performOk.
		_browseButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Shell shell = getShell();
					DirectoryDialog dialog = new DirectoryDialog(shell);
					String path = dialog.open();
					if( path == null )
						return;
					_vajRootPathText.setText(path);
				}
			}
		);

		_launchVAJCheckbox = new Button(mainPanel, SWT.CHECK);
		_launchVAJCheckbox.setText("Automatically launch Visual Age for Java as necessary");
		_launchVAJCheckbox.setSelection(VisualAgeJava.getAutoLaunch());
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 20;
			_launchVAJCheckbox.setLayoutData(data);
		}

		Label saveImageLabel = new Label(mainPanel, SWT.NONE);
		saveImageLabel.setText("If launching Visual Age for Java, then on shutdown:");
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 20;
			saveImageLabel.setLayoutData(data);
		}

		_alwaysSaveImageRadiobutton = new Button(mainPanel, SWT.RADIO);
		_alwaysSaveImageRadiobutton.setText("Always save Visual Age for Java image");
		// If the stored value matches none of the four constants, no radio button starts selected,
		// and performOk then leaves the stored shutdown setting unchanged.
		_alwaysSaveImageRadiobutton.setSelection(VisualAgeJava.getSaveOnShutdown() == SAVE_IMAGE_TRUE);
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 40;
			_alwaysSaveImageRadiobutton.setLayoutData(data);
		}

		_neverSaveImageRadiobutton = new Button(mainPanel, SWT.RADIO);
		_neverSaveImageRadiobutton.setText("Never save Visual Age for Java image");
		_neverSaveImageRadiobutton.setSelection(VisualAgeJava.getSaveOnShutdown() == SAVE_IMAGE_FALSE);
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 40;
			_neverSaveImageRadiobutton.setLayoutData(data);
		}

		_promptSaveImageRadiobutton = new Button(mainPanel, SWT.RADIO);
		_promptSaveImageRadiobutton.setText("Ask if Visual Age for Java image should be saved");
		_promptSaveImageRadiobutton.setSelection(VisualAgeJava.getSaveOnShutdown() == SAVE_IMAGE_ASK);
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 40;
			_promptSaveImageRadiobutton.setLayoutData(data);
		}
		_doNotShutdownVAJRadiobutton = new Button(mainPanel, SWT.RADIO);
		_doNotShutdownVAJRadiobutton.setText("Do not shutdown Visual Age for Java automatically");
		_doNotShutdownVAJRadiobutton.setSelection(VisualAgeJava.getSaveOnShutdown() == SAVE_IMAGE_LATER);
		{
			GridData data = new GridData();
			data.horizontalAlignment = GridData.BEGINNING;
			data.horizontalIndent = 40;
			_doNotShutdownVAJRadiobutton.setLayoutData(data);
		}
		// Attaches the context help id to the whole panel, so help requests from any child resolve
		// to this page's topic.
		HelpUtilities.setHelp(mainPanel,"com.lanrivia.assist.eclipse.vaassist_preference_page_context");
				
		return mainPanel;
	}

    /*
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
	public void init(IWorkbench workbench) {}

    /*
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
	public boolean performOk() {

		// Store the new settings
		CommUtils.setEnabled(_commEnabledCheckbox.getSelection());
		CommUtils.setLiveSynchronization(_liveSynchronizationCheckbox.getSelection());
		CommUtils.setLogCommMessages(_logCommMessagesCheckbox.getSelection());

		VisualAgeJava.setAutoLaunch(_launchVAJCheckbox.getSelection());

		// These are independent ifs, not else-ifs. If no button is selected, nothing is written.
		// If several were selected, the last call made would win, and SAVE_IMAGE_ASK is checked
		// last.
		if( _alwaysSaveImageRadiobutton.getSelection() )
			VisualAgeJava.setSaveOnShutdown(SAVE_IMAGE_TRUE);
		if( _neverSaveImageRadiobutton.getSelection() )
			VisualAgeJava.setSaveOnShutdown(SAVE_IMAGE_FALSE);
		if( _doNotShutdownVAJRadiobutton.getSelection() )
			VisualAgeJava.setSaveOnShutdown(SAVE_IMAGE_LATER);
		if( _promptSaveImageRadiobutton.getSelection() )
			VisualAgeJava.setSaveOnShutdown(SAVE_IMAGE_ASK);

		String rootPath = _vajRootPathText.getText();

		// If a VAJ root path was specified, then validate it
		if( rootPath.length() != 0 ) {
			// Returning false keeps the page from closing. The communication, auto-launch and
			// shutdown settings above are already stored by this point, and only the root path is
			// withheld.
			if( !VisualAgeJava.validateRootPath(getShell(), rootPath, false) )
				return false;
		}
		VisualAgeJava.setRootPath(rootPath);

		return true;
	}

    /*
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
	protected void performDefaults() {

		// Load the default settings
		IPreferenceStore prefs = CodePro.getDefault().getPreferenceStore();

		// Reads the store's default values, not its current values, for these keys. Nothing is
		// written until performOk.
		_commEnabledCheckbox.setSelection(prefs.getDefaultBoolean("comm.enabled"));
		_liveSynchronizationCheckbox.setSelection(prefs.getDefaultBoolean("comm.live.synchronization"));
		_logCommMessagesCheckbox.setSelection(prefs.getDefaultBoolean("comm.log.messages"));
		// SWT's setSelection does not send a selection event, so the enablement the listener would
		// apply must be set here by hand.
		_liveSynchronizationCheckbox.setEnabled(_commEnabledCheckbox.getSelection());
		_logCommMessagesCheckbox.setEnabled(_commEnabledCheckbox.getSelection());

		// The root path resets to empty rather than to a stored default, so performOk will skip
		// validation unless the user types a path.
		_vajRootPathText.setText("");
		_launchVAJCheckbox.setSelection(prefs.getDefaultBoolean("vaj.auto.launch"));

		// The shutdown choice resets to never-save from fixed values here, not from the preference
		// store.
		_alwaysSaveImageRadiobutton.setSelection(false);
		_neverSaveImageRadiobutton.setSelection(true);
		_promptSaveImageRadiobutton.setSelection(false);
		_doNotShutdownVAJRadiobutton.setSelection(false);
	}
}
