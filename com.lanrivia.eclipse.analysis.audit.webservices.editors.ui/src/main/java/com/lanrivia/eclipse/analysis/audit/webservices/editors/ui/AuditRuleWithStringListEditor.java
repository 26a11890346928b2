package com.lanrivia.eclipse.analysis.audit.webservices.editors.ui;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.eclipse.analysis.audit.webservices.AuditRuleWithStringList;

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
 * abstract class for audit rules dealing with list of string
 *
 */
public abstract class AuditRuleWithStringListEditor extends BasicAuditRuleEditor {
    //keeps the object
    protected AuditRule auditRule;

    //primary label
    private Label primaryLabel;

    //the list of prefixes
    List prefixesList;
    /**
     * Edit and remove are enabled only while at least one item is selected. Every code path that
     * changes the selection also resets these two buttons.
     */
    private Button addButton; //button "add"
    Button editButton; //button "edit"
    Button removeButton; //button "remove"

    /**
     * initialize controls with the values of the audit rule.
     *
     * @param auditRule an audit rule
     */
    public void fillEditor( AuditRule auditRule) {
        super.fillEditor( auditRule);
        // Rules of any other type leave the list untouched.
        if(auditRule instanceof AuditRuleWithStringList) {
            AuditRuleWithStringList rule = (AuditRuleWithStringList) auditRule;

            //fill the table
            String[] prefixes = rule.getPrefixes();
            // Items are appended in the order the rule returns them.
            for (int i = 0; i < prefixes.length; ++i)
            {
                prefixesList.add(prefixes[i]);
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

        // The rule receives the items in the order they are displayed.
        if(auditRule instanceof AuditRuleWithStringList) {
            AuditRuleWithStringList rule = (AuditRuleWithStringList) auditRule;

            //fill the rule table
            rule.setPrefixes( prefixesList.getItems());
        }
    }

    /**
     * restore the default settings
     *
     * @param auditRule an audit rule
     */
    public void restoreDefaults( AuditRule auditRule) {
        super.restoreDefaults( auditRule);

        if(auditRule instanceof AuditRuleWithStringList) {
            AuditRuleWithStringList rule = (AuditRuleWithStringList) auditRule;

            String[] preffixes = rule.getDefaultPreffixes();

            // The list is cleared first so that the defaults replace the current items rather than
            // being added after them.
            prefixesList.removeAll();
            for (int i = 0; i < preffixes.length; ++i)
            {
                prefixesList.add(preffixes[i]);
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
    public void createPrefixesListEditor(Composite parent, final int columnCount, String labelText)
    {
        // The label spans every column of the parent, so it sits on its own row above the list
        // panel.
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
        prefixesList = new List(panel, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        data = new GridData(GridData.FILL_BOTH);
        // These 100-pixel hints set the preferred size of the list; FILL_BOTH lets it grow beyond
        // that.
        data.widthHint = 100;
        data.heightHint = 100;
        prefixesList.setLayoutData(data);
        prefixesList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                int count = prefixesList.getSelectionCount();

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
                int[] selectedIndices = prefixesList.getSelectionIndices();
                // Items are removed from the highest index down so that earlier removals do not
                // shift the ones still pending. For example, with indices [1, 3], removing 1 first
                // would move item 3 to index 2.
                for (int i = selectedIndices.length-1; i >=0; --i)
                {
                    prefixesList.remove(selectedIndices[i]);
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
        String[] methods = prefixesList.getItems();
        
        // The validator checks against the items as they are now. With an empty initial value,
        // JFace keeps OK disabled until the validator returns null.
        InputDialog dialog = new InputDialog(prefixesList.getShell(),
                                             "Add Prefix",
                                             "Enter the prefix to be added:",
                                             "",
                                             new SignatureValidator(methods));
        if (dialog.open() == InputDialog.OK)
        {
            String newMethod = dialog.getValue();

            //ensure the list is sorted and new method is added in appropriate position
            int insertionIndex = findInsertionIndex(methods, newMethod);

            // A result of -1 means the value is already present. The validator rejects exact
            // duplicates as well, so in that case nothing is added.
            if (insertionIndex >= 0)
            {
                //add the name
                prefixesList.add(newMethod, insertionIndex);

                //select the element
                prefixesList.select(insertionIndex);

                //enable buttons
                editButton.setEnabled(true);
                removeButton.setEnabled(true);
            }
        }
    }

    /**
     * edit the currently selected prefix
     */
    protected void editPrefix()
    {
        String[] methods = prefixesList.getItems();
        // This relies on edit being enabled only when exactly one item is selected, so that the
        // index is a valid array position.
        int selectionIndex = prefixesList.getSelectionIndex();

        InputDialog dialog = new InputDialog(prefixesList.getShell(),
                                             "Edit Prefix",
                                             "Edit the prefixes:",
                                             methods[selectionIndex],
                                             new SignatureValidator(methods));
        if (dialog.open() == InputDialog.OK)
        {
            //get the name and remove it from the list
            String newMethod = dialog.getValue();
            // The old value is removed before the search, so it plays no part in ordering. For
            // example, editing "b" in [a, b, c] to "d" gives [a, c, d].
            prefixesList.remove(selectionIndex);

            //find where the method belongs
            methods = prefixesList.getItems();
            // The items are read again after the removal so that the computed index matches the
            // list as it is now.
            int insertionIndex = findInsertionIndex(methods, newMethod);
            if (insertionIndex >= 0)
            {
                //add the name
                prefixesList.add(newMethod, insertionIndex);

                //select the element
                prefixesList.select(insertionIndex);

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
            // String.compareTo is case-sensitive and compares by char value, so "Zeta" sorts
            // before "alpha". The array is assumed to be in ascending order already.
            int order = array[i].compareTo(element);
            if (order == 0)
            {
                //the method already exist
                return -1;
            }

            // For [a, c]: "b" gives index 1, "d" gives 2 (the end), and "a" gives -1.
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
     * Class to validate prefix
     */
    public class SignatureValidator implements IInputValidator
    {
        /**
         * This is a snapshot taken when the dialog was built. Later changes to the list are not
         * seen.
         */
        private String[] existingPrefixes;

        /**
         * constructs the class
         *
         * @param existingPrefixes array of the existing prefixes
         */
        public SignatureValidator(String[] existingPrefixes)
        {
            this.existingPrefixes = existingPrefixes;
        }

        /**
         * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
         */
        public String isValid(String newText)
        {
            //empty prefix
            if (newText.length() == 0)
            {
                // Any non-null message marks the input invalid. InputDialog shows the message and
                // disables OK.
                return "Prefix cannot be empty";
            }

            //space in prefix
            if (newText.indexOf(' ') != -1)
            {
                // Only the ' ' character is rejected. Other whitespace, such as tab, passes.
                return "Prefix cannot have the ' ' character";
            }

            //the prefix may not exist yet
            for (int i = 0; i < existingPrefixes.length; ++i)
            {
                // Matching is exact and case-sensitive, so "Abc" and "abc" can both be present.
                if (existingPrefixes[i].equals(newText))
                {
                    return "The prefix is already in the list";
                }
            }

            // Null tells InputDialog that the text is acceptable.
            return null;
        }
    }
}
