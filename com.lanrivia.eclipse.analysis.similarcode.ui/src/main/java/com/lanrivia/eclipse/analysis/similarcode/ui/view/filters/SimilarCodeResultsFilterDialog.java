/*
 * Modal dialog for editing the similar-code result filters. Callers set the current values through
 * the setters, open the dialog, and read the edited values back through the getters.
 * createDialogArea first loads the pattern history from the plugin's dialog settings, then builds
 * the widgets from the fields. Every checkbox, spinner and combo listener writes its change
 * straight into the matching field, so the fields hold the edited values even when the dialog is
 * cancelled. close saves the pattern history back into the same settings section, with the current
 * combo text moved to the front.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view.filters;

import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SCAnalyzerUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class SimilarCodeResultsFilterDialog extends Dialog
{
    private static final String DIALOG_NAME = "SimilarCodeResultsFilterDialog";
    /**
     * Settings keys: the entry count, the prefix of each entry's section name, and the key of the
     * pattern inside that section.
     */
    private static final String STORE_HISTORY_SIZE = "HISTORY_SIZE";
    private static final String STORE_HISTORY = "HISTORY";
    private static final String STORE_PATTERN = "PATTERN";
    /**
     * At most this many patterns are written back on close; reading relies on the stored count
     * instead.
     */
    private static final int HISTORY_SIZE = 12;

    protected Shell shell;
    private Button okButton;
    private String pattern;
    /**
     * This flag and the other package-visible flags mirror their checkboxes while the dialog is
     * open.
     */
    boolean patternEnabled;
    Combo patternCombo;
    /**
     * Defaults for when the caller sets nothing; a spinner edited to 0 also clears the matching
     * enabled flag.
     */
    private int minLineCount = 5;
    private int minTokensCount = 30;
    boolean showWarningsOnly;
    boolean singleResourceFilter;
    /**
     * Pattern history, most recent first; its order is also the order of the combo items, which
     * handlePatternComboSelected relies on.
     */
    private List previousPatterns = new ArrayList(20);
    Button filterLinesCheckbox;
    Button filterTokensCheckbox;
    boolean minTokensEnabled;
    boolean minLinesEnabled;

    public SimilarCodeResultsFilterDialog(Shell shell)
    {
        super(shell);
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Similar Code Search Filters");
    }

    /**
     * OK closes the dialog only when validateInput returns true; Cancel and any other button go
     * straight to the default handling.
     */
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == IDialogConstants.OK_ID && !validateInput())
            return;
        super.buttonPressed(buttonId);
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // Runs once okButton exists, because validateInput dereferences it.
        validateInput();
    }

    private boolean validateInput()
    {
        boolean result = true;
        okButton.setEnabled(result);
        return result;
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        composite.setLayout(new GridLayout());
        // The history must be loaded before the combo below takes its items from previousPatterns.
        readConfiguration();
        Button patternLabel = new Button(composite, SWT.CHECK);
        patternLabel.setText("Hide matches by pattern (? = any character, * = any string)");
        patternLabel.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                // The checkbox state sets both the field and whether the combo can be edited.
                patternCombo.setEnabled(patternEnabled = patternLabel.getSelection());
            }

        });
        patternCombo = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER);
        patternCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
        patternCombo.setItems(getPreviousSearchPatterns());
        // A null pattern shows as an empty combo.
        patternCombo.setText(pattern != null ? pattern : "");
        patternCombo.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e)
            {
                // Keeps pattern equal to the combo text on every keystroke or list pick, so
                // getPattern reflects edits without waiting for OK.
                pattern = patternCombo.getText();
            }

        });
        patternCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                handlePatternComboSelected();
            }

        });
        patternLabel.setSelection(patternEnabled);
        createSizesGroup(composite);
        final Button showWarningsCheckbox = new Button(composite, SWT.CHECK);
        showWarningsCheckbox.setText("Show matches with possible errors only");
        showWarningsCheckbox.setSelection(showWarningsOnly);
        showWarningsCheckbox.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                showWarningsOnly = showWarningsCheckbox.getSelection();
            }

        });
        final Button singleResourceCheckbox = new Button(composite, SWT.CHECK);
        singleResourceCheckbox.setText("Hide matches with all locations in the same file");
        singleResourceCheckbox.setSelection(singleResourceFilter);
        singleResourceCheckbox.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                singleResourceFilter = singleResourceCheckbox.getSelection();
            }

        });
        return composite;
    }

    protected void handlePatternComboSelected()
    {
        // The combo items were copied from previousPatterns, so the same index addresses the
        // history entry; -1 (no list item selected) or an out-of-range index ends here.
        int selectionIndex = patternCombo.getSelectionIndex();
        if (selectionIndex < 0 || selectionIndex >= previousPatterns.size())
            return;
        String pattern = (String)previousPatterns.get(selectionIndex);
        if (!patternCombo.getText().equals(pattern))
            return;
        else
        {
            patternCombo.setText(pattern);
            return;
        }
    }

    private void createSizesGroup(Composite parent)
    {
        // Three-column grid: each row holds a checkbox, a spinner and a trailing label, and the
        // heading label spans all three columns.
        Group composite = new Group(parent, SWT.NONE);
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
        composite.setText("Match Size");
        Label label = new Label(composite, SWT.NONE);
        label.setText("Hide matches with...");
        GridData ld = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
        ld.horizontalSpan = 3;
        label.setLayoutData(ld);
        filterLinesCheckbox = new Button(composite, SWT.CHECK);
        filterLinesCheckbox.setText("less than");
        filterLinesCheckbox.setLayoutData(createIndent());
        filterLinesCheckbox.setSelection(minLinesEnabled);
        filterLinesCheckbox.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                minLinesEnabled = filterLinesCheckbox.getSelection();
            }
        });
        
        final Spinner smallMatchSize = new Spinner(composite, SWT.BORDER);
        // The listener is attached after this initial setSelection, so loading the caller's value
        // does not alter minLinesEnabled.
        smallMatchSize.setSelection(minLineCount);
        smallMatchSize.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e)
            {
                // Editing the spinner ticks or unticks the checkbox: a value of 5 sets
                // minLinesEnabled to true, and 0 sets it to false and clears the box.
                minLineCount = smallMatchSize.getSelection();
                filterLinesCheckbox.setSelection(minLinesEnabled = minLineCount != 0);
            }
        });
        
        Label label2 = new Label(composite, SWT.NONE);
        label2.setText("matching lines of code");
        filterTokensCheckbox = new Button(composite, SWT.CHECK);
        filterTokensCheckbox.setText("less than");
        filterTokensCheckbox.setLayoutData(createIndent());
        filterTokensCheckbox.setSelection(minTokensEnabled);
        filterTokensCheckbox.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                minTokensEnabled = filterTokensCheckbox.getSelection();
            }
        });
        
        final Spinner largeMatchSize = new Spinner(composite, SWT.BORDER);
        largeMatchSize.setSelection(minTokensCount);
        largeMatchSize.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e)
            {
                // Same coupling for the token minimum: 30 keeps the tokens filter on, and 0
                // switches it off.
                minTokensCount = largeMatchSize.getSelection();
                filterTokensCheckbox.setSelection(minTokensEnabled = minTokensCount != 0);
            }

        });
        
        Label label3 = new Label(composite, SWT.NONE);
        label3.setText("matching tokens");
    }

    private GridData createIndent()
    {
        GridData indent = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
        // An indent of 7 dialog units, converted to pixels for the dialog's font, so the
        // checkboxes sit under the heading.
        indent.horizontalIndent = convertHorizontalDLUsToPixels(7);
        return indent;
    }

    public boolean close()
    {
        // History is saved on every close, whether through OK or Cancel; writeConfiguration reads
        // patternCombo, so the dialog area must already have been created.
        writeConfiguration();
        return super.close();
    }

    private static IDialogSettings getDialogSettings()
    {
        // Every read and write goes to one named section of the plugin's dialog settings.
        return SCAnalyzerUIPlugin.getDefault().getDialogSettingsSection(DIALOG_NAME);
    }

    private void readConfiguration()
    {
        IDialogSettings s = getDialogSettings();
        try
        {
            // getInt throws NumberFormatException when the count was never stored or is not a
            // number, as on first use; the catch then leaves the history empty or partly filled.
            int historySize = s.getInt(STORE_HISTORY_SIZE);
            for (int i = 0; i < historySize; i++)
            {
                // Entry i lives in a section named HISTORY followed by i, such as HISTORY0 and
                // HISTORY1; missing sections or patterns are skipped, so the list can end up
                // shorter than historySize.
                IDialogSettings histSettings = s.getSection((new StringBuffer(STORE_HISTORY)).append(i).toString());
                if (histSettings != null)
                {
                    String data = histSettings.get(STORE_PATTERN);
                    if (data != null)
                        previousPatterns.add(data);
                }
            }

        }
        catch (NumberFormatException e) { }
    }

    private void writeConfiguration()
    {
        // The current combo text is moved to the front before saving, so it becomes entry 0 the
        // next time the dialog opens.
        updatePatternHistory();
        IDialogSettings s = getDialogSettings();
        // Only the most recent patterns are kept: with 15 in the list, HISTORY0 through HISTORY11
        // are written and the stored count is 12.
        int historySize = Math.min(previousPatterns.size(), HISTORY_SIZE);
        s.put(STORE_HISTORY_SIZE, historySize);
        for (int i = 0; i < historySize; i++)
        {
            IDialogSettings histSettings = s.addNewSection((new StringBuffer(STORE_HISTORY)).append(i).toString());
            String data = (String)previousPatterns.get(i);
            histSettings.put(STORE_PATTERN, data);
        }

    }

    private String[] getPreviousSearchPatterns()
    {
        // Typed array for Combo.setItems, in history order.
        return (String[])previousPatterns.toArray(new String[previousPatterns.size()]);
    }

    private void updatePatternHistory()
    {
        // History [a, b, c] with combo text b becomes [b, a, c], and text x gives [x, a, b, c];
        // whitespace-only text is removed if present but never added.
        String pattern = patternCombo.getText();
        String prev = findPreviousSearchPattern(pattern);
        if (prev != null)
            previousPatterns.remove(prev);
        if (pattern.trim().length() != 0)
            previousPatterns.add(0, pattern);
    }

    private String findPreviousSearchPattern(String pattern)
    {
        // Returns the stored element equal to pattern, or null; the comparison is exact and
        // case-sensitive.
        String element;
        for (Iterator iter = previousPatterns.iterator(); iter.hasNext();)
            if (pattern.equals(element = (String)iter.next()))
                return element;
        return null;
    }

    /**
     * Sets the text that prefills the combo; after the dialog closes, getPattern returns the last
     * combo text.
     */
    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    public String getPattern()
    {
        return pattern;
    }

    public void setPatternEnabled(boolean patternEnabled)
    {
        this.patternEnabled = patternEnabled;
    }

    public boolean isPatternEnabled()
    {
        return patternEnabled;
    }

    public void setMinLineCount(int value)
    {
        minLineCount = value;
    }

    public void setMinTokensCount(int value)
    {
        minTokensCount = value;
    }

    public int getMinLineCount()
    {
        return minLineCount;
    }

    public int getMinTokensCount()
    {
        return minTokensCount;
    }

    public boolean getMinLinesEnabled()
    {
        return minLinesEnabled;
    }

    public boolean getMinTokensEnabled()
    {
        return minTokensEnabled;
    }
    
    public void setMinLinesEnabled(boolean b)
    {
        minLinesEnabled = b;
    }
    
    public void setMinTokensEnabled(boolean b)
    {
        minTokensEnabled = b;
    }

    public boolean getShowWarningsOnly()
    {
        return showWarningsOnly;
    }

    public void setShowWarningsOnly(boolean value)
    {
        showWarningsOnly = value;
    }

    public boolean getSingleResourceFilter()
    {
        return singleResourceFilter;
    }

    public void setSingleResourceFilter(boolean singleResourceFilter)
    {
        this.singleResourceFilter = singleResourceFilter;
    }
}
