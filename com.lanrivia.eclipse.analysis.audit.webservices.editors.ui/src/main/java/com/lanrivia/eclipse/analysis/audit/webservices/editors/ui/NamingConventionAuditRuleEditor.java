package com.lanrivia.eclipse.analysis.audit.webservices.editors.ui;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.eclipse.analysis.audit.webservices.NamingConventionAuditRule;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Class to edit the naming convention audit rules.
 *
 */
public class NamingConventionAuditRuleEditor extends BasicAuditRuleEditor {
    //keeps the object
    protected AuditRule auditRule;

    //primary label
    private Label primaryLabel;

    //the list of words
    protected List wordsList;
    /**
     * Edit and remove are enabled only while at least one item is selected. Every code path that
     * changes the selection also resets these two buttons.
     */
    private Button addButton; //button "add"
    Button editButton; //button "edit"
    protected Button removeButton; //button "remove"

    /**
     * Set by createPrefixesListEditor. The validator reads it each time it checks input, so it
     * must be set before any dialog opens.
     */
    private boolean firstIsUpperCase;

    /**
     * initialize controls with the values of the audit rule.
     *
     * @param auditRule an audit rule
     */
    public void fillEditor( AuditRule auditRule) {
        super.fillEditor( auditRule);
        // Rules of any other type leave the list untouched.
        if(auditRule instanceof NamingConventionAuditRule) {
            NamingConventionAuditRule rule = (NamingConventionAuditRule) auditRule;

            //fill the table
            String[] words = rule.getWords();
            for (int i = 0; i < words.length; ++i)
            {
                wordsList.add(words[i]);
            }
        }
    }

    /**
     * apply the changes made by the user to the audit rule
     *
     * @param auditRule an audit rule
     */
    public void applyChanges( AuditRule auditRule) {
        super.applyChanges( auditRule);

        // The rule receives the words in the order they are displayed.
        if(auditRule instanceof NamingConventionAuditRule) {
            NamingConventionAuditRule rule = (NamingConventionAuditRule) auditRule;

            //fill the rule table
            rule.setWords( wordsList.getItems());
        }
    }

    /**
     * restore the default settings
     *
     * @param auditRule an audit rule
     */
    public void restoreDefaults( AuditRule auditRule) {
        super.restoreDefaults( auditRule);

        if(auditRule instanceof NamingConventionAuditRule) {
            NamingConventionAuditRule rule = (NamingConventionAuditRule) auditRule;

            String[] preffixes = rule.getDefaultServiceWords();

            // The list is cleared first so that the defaults replace the current words rather than
            // being added after them.
            wordsList.removeAll();
            for (int i = 0; i < preffixes.length; ++i)
            {
                wordsList.add(preffixes[i]);
            }

            //nothing is selected after the refill
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
    }

    /**
     * creates and initialize the prefixes list
     *
     * @param parent the parent composite
     * @param columnCount the total columns count in the composite
     */
    public void createPrefixesListEditor(Composite parent, final int columnCount, String labelText, boolean firstIsUpperCase)
    {
        // This must be stored before the buttons exist, because add and edit build validators that
        // read it.
        this.firstIsUpperCase = firstIsUpperCase;
        primaryLabel = new Label(parent, SWT.NONE);
        primaryLabel.setText(labelText);
        GridData data = new GridData();
        data.horizontalSpan = columnCount;
        primaryLabel.setLayoutData(data);

        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // The list goes in the left column and the button stack in the right column.
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        panel.setLayout(layout);
        data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = columnCount;
        panel.setLayoutData(data);

        //the list with prefixes
        wordsList = new List(panel, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        data = new GridData(GridData.FILL_BOTH);
        // These 100-pixel hints set the preferred size of the list; FILL_BOTH lets it grow beyond
        // that.
        data.widthHint = 100;
        data.heightHint = 100;
        wordsList.setLayoutData(data);
        wordsList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                int count = wordsList.getSelectionCount();

                // Edit requires exactly one selected item because editPrefix reads a single
                // selection index. Remove works on any non-empty selection.
                editButton.setEnabled(count == 1);
                removeButton.setEnabled(count > 0);
            }
        });

        //the buttons
        Composite buttons = new Composite(panel, SWT.NONE);
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttons.setLayout(layout);
        data = new GridData(GridData.VERTICAL_ALIGN_FILL);
        buttons.setLayoutData(data);

        //button "add"
        addButton = new Button(buttons,SWT.PUSH);
        addButton.setText( "Add...");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        addButton.setLayoutData(data);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                addPrefix();
            }
        });

        //button "edit"
        editButton = new Button(buttons, SWT.PUSH);
        editButton.setText("Edit...");
        // Nothing is selected when the list is created, so edit and remove start disabled.
        editButton.setEnabled(false);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        editButton.setLayoutData(data);
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                editPrefix();
            }
        });

        //button "remove"
        removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.setEnabled(false);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        removeButton.setLayoutData(data);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                int[] selectedIndices = wordsList.getSelectionIndices();
                // Items are removed from the highest index down so that earlier removals do not
                // shift the ones still pending. For example, with indices [1, 3], removing 1 first
                // would move item 3 to index 2.
                for (int i = selectedIndices.length-1; i >=0; --i)
                {
                    wordsList.remove(selectedIndices[i]);
                }

                //everything is disable now
                editButton.setEnabled(false);
                removeButton.setEnabled(false);
            }
        });

        //filler
        Label filler = new Label(buttons, SWT.NONE);
        // The filler takes up the spare vertical space, which keeps the buttons packed at the top.
        data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        filler.setLayoutData(data);
    }


    /**
     * add a new prefix
     */
    protected void addPrefix()
    {
        
        //get the methods
        String[] methods = wordsList.getItems();
        
        // The validator checks against the words as they are now. With an empty initial value,
        // JFace keeps OK disabled until the validator returns null.
        InputDialog dialog = new InputDialog(wordsList.getShell(),
                                             "Add Prefix",
                                             "Enter the prefix to be added:",
                                             "",
                                             new SignatureValidator(methods));
        if (dialog.open() == InputDialog.OK)
        {
            String newMethod = dialog.getValue();

            //ensure the list is sorted and new method is added in appropriate position
            int insertionIndex = findInsertionIndex(methods, newMethod);

            // A result of -1 means the word is already present. The validator rejects exact
            // duplicates as well, so in that case nothing is added.
            if (insertionIndex >= 0)
            {
                //add the name
                wordsList.add(newMethod, insertionIndex);

                //select the element
                wordsList.select(insertionIndex);

                //enable buttons
                editButton.setEnabled(true);
                removeButton.setEnabled(true);
            }
        }
    }

    /**
     * edit the currently selected word
     */
    protected void editPrefix()
    {
        String[] methods = wordsList.getItems();
        // This relies on edit being enabled only when exactly one word is selected, so that the
        // index is a valid array position.
        int selectionIndex = wordsList.getSelectionIndex();

        InputDialog dialog = new InputDialog(wordsList.getShell(),
                                             "Edit Prefix",
                                             "Edit the prefixes:",
                                             methods[selectionIndex],
                                             new SignatureValidator(methods));
        if (dialog.open() == InputDialog.OK)
        {
            //get the name and remove it from the list
            String newMethod = dialog.getValue();
            // The old word is removed before the search, so it plays no part in ordering. For
            // example, editing "b" in [a, b, c] to "d" gives [a, c, d].
            wordsList.remove(selectionIndex);

            //find where the method belongs
            methods = wordsList.getItems();
            int insertionIndex = findInsertionIndex(methods, newMethod);
            if (insertionIndex >= 0)
            {
                //add the name
                wordsList.add(newMethod, insertionIndex);

                //select the element
                wordsList.select(insertionIndex);

                //enable button(s)
                removeButton.setEnabled(true);
            }

        }
    }

    /**
     * determine where to insert the new method to keep the list sorted in alphabetical order
     */
    private int findInsertionIndex(String[] array, String element)
    {
        int listSize = array.length;
        for (int i = 0; i < listSize; ++i)
        {
            // String.compareTo is case-sensitive and compares by char value, so every upper-case
            // initial sorts before a lower-case one. For [a, c]: "b" gives 1, "d" gives 2, and "a"
            // gives -1.
            int order = array[i].compareTo(element);
            if (order == 0)
            {
                //the method already exist
                return -1;
            }

            if (order > 0)
            {
                //insert here
                return i;
            }
        }

        //insert at the end
        return listSize;
    }

    /**
     * Class to validate words
     */
    public class SignatureValidator implements IInputValidator
    {
        private String[] existingWords;

        /**
         * constructs the class
         *
         * @param existingWords array of the existing words
         */
        public SignatureValidator(String[] existingWords)
        {
            this.existingWords = existingWords;
        }

        /**
         * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
         */
        public String isValid(String newText)
        {
            //empty word
            if (newText.length() == 0)
            {
                return "Word cannot be empty";
            }

            //illegal characters in word
            if (newText.indexOf('_') != -1 || newText.indexOf(' ') != -1)
            {
                // Unlike the prefix editor, this one also rejects '_'. A word is one name segment.
                return "Word cannot have the '_' or ' ' characters";
            }

            //check the case of the first letter
            if (firstIsUpperCase) {
                // The empty check above guarantees that charAt(0) exists.
                if (!Character.isUpperCase(newText.charAt(0)))
                {
                    return "Word must begin with upper case symbol";
                }
            }
            else {
                // In lower-case mode only an upper-case first character is rejected, so a digit or
                // symbol passes.
                if (Character.isUpperCase(newText.charAt(0)))
                {
                    return "Word must begin with lower case symbol";
                }
            }
            //the word may not exist yet
            for (int i = 0; i < existingWords.length; ++i)
            {
                // Matching is exact and case-sensitive.
                if (existingWords[i].equals(newText))
                {
                    return "The word is already in the list";
                }
            }

            // Null tells InputDialog that the word is acceptable.
            return null;
        }
    }

    /**
     * This is null until createPrefixesListEditor has run.
     */
    public List getWordsList() {
        return wordsList;
    }

    public void setWordsList(List wordsList) {
        this.wordsList = wordsList;
    }

    public Button getRemoveButton() {
        return removeButton;
    }

    public void setRemoveButton(Button removeButton) {
        this.removeButton = removeButton;
    }
}
