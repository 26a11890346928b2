/*
 * Preference page for coverage history, label and threshold settings, kept in two stores: the
 * history count in CodeCoveragePreferences and the other options in CodeCoverageUIPreferences.
 * createContents builds the History, Labels and Threshold groups in that order, each filled from
 * the stored values. The threshold checkbox enables or disables its five dependent controls
 * together, and every path that sets the checkbox also sets their enabled state to match.
 * performOk reads the widgets back, keeps the stored number when a numeric field is empty, and
 * saves the plugin preferences. performDefaults only resets the widgets.
 */
package com.lanrivia.assist.eclipse.coverage.ui.preferences;

import com.lanrivia.assist.eclipse.coverage.CodeProCoveragePlugin;
import com.lanrivia.assist.eclipse.coverage.preferences.CodeCoveragePreferences;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.ColorEditor;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page for configuring coverage.
 */
public class CodeCoverageMainPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Holds the history count; the UI store below holds the label and threshold options.
     */
    private CodeCoveragePreferences preferences;
    private CodeCoverageUIPreferences uiPreferences;
    private Text versionHistoryCount;
    private Button showDeltaInLabel;
    private Button showUncoveredLinesInLabel;
    /**
     * The threshold widgets are read by the checkbox's anonymous listener and by performDefaults;
     * they exist only after createThresholdGroup has run.
     */
    Button useCoverageThreshold;
    Label coverageThresholdPrefix;
    Text coverageThreshold;
    Label coverageThresholdSuffix;
    Label coverageThresholdColorLabel;
    ColorEditor coverageThresholdColorEditor;

	/**
	 * Creates a new preference page for configuring coverage
	 */
	public CodeCoverageMainPreferencePage() {
		preferences = CodeCoveragePreferences.getDefault();
        uiPreferences = CodeCoverageUIPreferences.getDefault();
	}

	/*
	 * @see PreferencePage#createContents
	 */
	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
		composite.setLayout(layout);

        // The groups stack in one column in call order; performOk and performDefaults rely on the
        // fields these calls create.
        createHistoryGroup(composite);
        createLabelGroup(composite);
        createThresholdGroup(composite);
        
        HelpUtilities.setHelp(composite, "com.lanrivia.assist.eclipse.code_coverage_preference_page_context");
        // The attribution label goes on the parent, not on this composite. It grabs spare vertical
        // space and is aligned to the end, so it sits below the groups at the bottom of the page.
        Label emmaLabel = new Label(parent, SWT.CENTER);
		emmaLabel.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_END));
        emmaLabel.setText("This feature is based on technology from the EMMA Project.\nhttp://emma.sourceforge.net, Copyright \ufffd 2001-2005\ufffdAlex Sample");
		return composite;
	}
    
    /**
     * Creates the user interface for configuring the history count.
     */
    public void createHistoryGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("History");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        // Three columns put the leading label, the count field and the trailing text on one row.
        layout.numColumns = 3;
        group.setLayout(layout);
        Label keepLabel = new Label(group, SWT.NONE);
        keepLabel.setText("Keep ");
        keepLabel.setLayoutData(new GridData());
		versionHistoryCount = new Text(group, SWT.SINGLE | SWT.BORDER);
		versionHistoryCount.setText(Integer.toString(preferences.getVersionHistoryCount()));
        versionHistoryCount.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // Rejects any insertion that contains a non-digit, so typed or pasted text such as "1a" is
        // dropped whole. Deletions carry empty text and always pass, which is how the field can
        // end up empty.
        versionHistoryCount.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                String text = e.text;
                for (int i = 0; i < text.length(); i++) {
                    if (! Character.isDigit(text.charAt(i))) {
                        e.doit = false;
                        return;
                    }
                }
            }
        });
        keepLabel = new Label(group, SWT.NONE);
        keepLabel.setText(" versions of each coverage report.");
        keepLabel.setLayoutData(new GridData());
    }

    /**
     * Creates the user interface for configuring label options.
     */
    private void createLabelGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Labels");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setLayout(new GridLayout());
        showDeltaInLabel = new Button(group, SWT.CHECK);
        showDeltaInLabel.setText("Show the delta in the label");
        showDeltaInLabel.setSelection(uiPreferences.getShowDeltaInLabel());
        showDeltaInLabel.setLayoutData(new GridData());
        showUncoveredLinesInLabel = new Button(group, SWT.CHECK);
        showUncoveredLinesInLabel.setText("Show the number of uncovered lines in the label");
        showUncoveredLinesInLabel.setSelection(uiPreferences.getShowUncoveredLinesInLabel());
        showUncoveredLinesInLabel.setLayoutData(new GridData());
    }

    /**
     * Creates the user interface for configuring thresholds.
     */
    public void createThresholdGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Threshold");
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        group.setLayout(layout);
        // Read once so that each dependent control starts with an enabled state that matches the
        // checkbox.
        boolean useThreshold = uiPreferences.getUseCoverageThreshold();
        useCoverageThreshold = new Button(group, SWT.CHECK);
        useCoverageThreshold.setText("Highlight coverage values below the threshold");
        useCoverageThreshold.setSelection(useThreshold);
        GridData data = new GridData();
        // Spanning all three columns gives the checkbox its own row, above the prefix, field and
        // suffix row.
        data.horizontalSpan = 3;
        useCoverageThreshold.setLayoutData(data);
        // Toggling the box switches the prefix, field, suffix, color label and color button
        // together; performDefaults enables the same set.
        useCoverageThreshold.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                boolean selected = useCoverageThreshold.getSelection();
                coverageThresholdPrefix.setEnabled(selected);
                coverageThreshold.setEnabled(selected);
                coverageThresholdSuffix.setEnabled(selected);
                coverageThresholdColorLabel.setEnabled(selected);
                coverageThresholdColorEditor.getButton().setEnabled(selected);
            }
        });
        coverageThresholdPrefix = new Label(group, SWT.NONE);
        coverageThresholdPrefix.setText("Threshold:");
        coverageThresholdPrefix.setEnabled(useThreshold);
        data = new GridData();
        // The indent sets the threshold row in under the checkbox; the color row below uses the
        // same 16 pixels.
        data.horizontalIndent = 16;
        coverageThresholdPrefix.setLayoutData(data);
        coverageThreshold = new Text(group, SWT.SINGLE | SWT.BORDER);
        coverageThreshold.setText(Integer.toString(uiPreferences.getMinimumCoverageThreshold()));
        coverageThreshold.setEnabled(useThreshold);
        coverageThreshold.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // Same digit-only filter as the history field; only the characters are checked, and no
        // range is applied on this page.
        coverageThreshold.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                String text = e.text;
                for (int i = 0; i < text.length(); i++) {
                    if (! Character.isDigit(text.charAt(i))) {
                        e.doit = false;
                        return;
                    }
                }
            }
        });
        coverageThresholdSuffix = new Label(group, SWT.NONE);
        coverageThresholdSuffix.setText("%");
        coverageThresholdSuffix.setEnabled(useThreshold);
        coverageThresholdSuffix.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        coverageThresholdColorLabel = new Label(group, SWT.NONE);
        coverageThresholdColorLabel.setText("Highlight color: ");
        coverageThresholdColorLabel.setEnabled(useThreshold);
        data = new GridData();
        data.horizontalIndent = 16;
        coverageThresholdColorLabel.setLayoutData(data);
        // The editor's button is the control placed in this row, and it is the one the threshold
        // toggle enables and disables.
        coverageThresholdColorEditor = new ColorEditor(group);
        Button button = coverageThresholdColorEditor.getButton();
        button.setEnabled(useThreshold);
        button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // The stored color's RGB is the starting value shown by the editor.
        coverageThresholdColorEditor.setColorValue(uiPreferences.getCoverageThresholdColor().getRGB());
    }
    
	/*
	 * @see IWorkbenchPreferencePage#init
	 */
	public void init(IWorkbench workbench) {
	}
	
	/*
	 * @see IPreferencePage#performOk
	 */
	public boolean performOk() {
        // An empty field keeps the currently stored count instead of being parsed, so a cleared
        // field with 5 stored saves 5 again. Any other text is digits only because of the verify
        // listener.
        int count = versionHistoryCount.getText().length() == 0 ? preferences.getVersionHistoryCount() : Integer.parseInt(versionHistoryCount.getText());
        
        // Store the values
		preferences.setVersionHistoryCount(count);
        uiPreferences.setShowDeltaInLabel(showDeltaInLabel.getSelection());
        uiPreferences.setShowUncoveredLinesInLabel(showUncoveredLinesInLabel.getSelection());
        // The same empty-field rule applies to the threshold, which is stored even when
        // highlighting is turned off.
        int threshold = coverageThreshold.getText().length() == 0 ? uiPreferences.getMinimumCoverageThreshold() : Integer.parseInt(coverageThreshold.getText());
        uiPreferences.setUseCoverageThreshold(useCoverageThreshold.getSelection());
        uiPreferences.setMinimumCoverageThreshold(threshold);
        uiPreferences.setCoverageThresholdColor(coverageThresholdColorEditor.getColorValue());
		// Saves the plugin preferences after every value above has been set.
		CodeProCoveragePlugin.getDefault().savePluginPreferences();
		return true;
	}
	
	/**
	 * Sets the default values for the page.
	 */
	protected void performDefaults() {
		super.performDefaults();
		// Fixed defaults: keep 5 versions, show the delta, hide uncovered lines, and highlight
		// below 80% in red (255, 0, 0). These change the widgets only; nothing is stored until
		// performOk.
		versionHistoryCount.setText("5"); //$NON-NLS-1$
        showDeltaInLabel.setSelection(true);
        showUncoveredLinesInLabel.setSelection(false);
        // setSelection does not fire the checkbox's selection listener, so the dependent controls
        // are enabled explicitly below.
        useCoverageThreshold.setSelection(true);
        coverageThresholdPrefix.setEnabled(true);
        coverageThreshold.setText("80");
        coverageThreshold.setEnabled(true);
        coverageThresholdSuffix.setEnabled(true);
        coverageThresholdColorLabel.setEnabled(true);
        coverageThresholdColorEditor.setColorValue(new RGB(255, 0, 0));
        coverageThresholdColorEditor.getButton().setEnabled(true);
    }
}
