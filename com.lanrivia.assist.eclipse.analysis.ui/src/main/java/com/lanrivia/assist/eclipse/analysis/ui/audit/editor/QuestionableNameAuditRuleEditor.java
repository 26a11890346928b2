/*
 * Builds and syncs an audit rule editor page for name checks: check boxes with numeric limits for
 * short and long names, a check box for the listed names, and two editable lists of questionable
 * and acceptable names. createEditor must run first, since fillEditor, applyChanges and
 * restoreDefaults read and write the widgets it creates. fillEditor and restoreDefaults push
 * values from a QuestionableNameAuditRule into the widgets, and applyChanges pulls them back; for
 * any other rule type each does only the base class work. Both lists pass through the shared
 * sortedNames set, so they are shown, and later stored, sorted and without duplicates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.QuestionableNameAuditRule;
import com.lanrivia.assist.eclipse.core.ui.listener.VerifyIntegerListener;

import java.util.Arrays;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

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
import org.eclipse.swt.widgets.Text;

public class QuestionableNameAuditRuleEditor extends BasicAuditRuleEditor
{
    private Button shortNameCheck;

    private Text shortNameLength;

    private Button longNameCheck;

    private Text longNameLength;

    private Button listedNameCheck;

    /**
     * Sorted, duplicate-free questionable names; multiple selection here drives the enabled state
     * of removeQuestionable.
     */
    List questionableNames;

    private Button addQuestionable;

    /**
     * Starts disabled and is switched by the questionable list's selection listener, on when one
     * or more items are selected.
     */
    Button removeQuestionable;

    List acceptableNames;

    private Button addAcceptable;

    Button removeAcceptable;

    /**
     * Scratch set reused by both sortNames overloads; ordering follows String.compareTo, so
     * uppercase sorts before lowercase (e.g. "Zed" before "abc") and equal strings collapse to one
     * entry. A null element makes compare throw NullPointerException.
     */
    private final SortedSet sortedNames = new TreeSet(new Comparator()
    {
        public int compare(Object one, Object two)
        {
            return ((String)one).compareTo((String)two);
        }
    });

    public QuestionableNameAuditRuleEditor()
    {
        super();
    }

    /**
     * Stacks three rows in one column: the severity editor, a three-column box whose rows read
     * check box, length field, trailing label, and a two-column box holding the two name lists
     * side by side.
     */
    public void createEditor(Composite parent)
    {
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);

        createMultiColumnSeverityEditor(parent, 1);

        Composite nameBox = new Composite(parent, SWT.NONE);
        nameBox.setLayout(new GridLayout(3, false));
        addShortNameBox(nameBox);
        addLongNameBox(nameBox);

        // Create check box to check against listed names
        this.listedNameCheck = new Button(nameBox, SWT.CHECK);
        GridData data = new GridData();
        // Spanning all three columns puts this check box on its own row below the short and long
        // rows.
        data.horizontalSpan = 3;
        listedNameCheck.setLayoutData(data);
        listedNameCheck.setText("Check against names appearing in either list");
        listedNameCheck.setToolTipText(
            "Check against names appearing in the lists of questionable and acceptable names provided by the user");

        Composite nameListBox = new Composite(parent, SWT.NONE);
        data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessVerticalSpace = true;
        // The 16-pixel indent offsets the pair of lists from the check boxes above them.
        data.horizontalIndent = 16;
        nameListBox.setLayoutData(data);
        // Equal-width columns give the questionable and acceptable lists the same width.
        layout = new GridLayout(2, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        nameListBox.setLayout(layout);

        addQuestionableNamesList(nameListBox);
        addAcceptableNamesList(nameListBox);
    }

    /**
     * Adds one row of three cells to nameBox; it runs before addLongNameBox, so the short-name row
     * comes first in the three-column grid.
     */
    private void addShortNameBox(Composite nameBox)
    {
        // Create check box to indicate if short names should be checked for
        shortNameCheck = new Button(nameBox, SWT.CHECK);
        shortNameCheck.setText("Check for short names of");
        shortNameCheck.setToolTipText("Check for names of too few letters");
        shortNameCheck.setLayoutData(new GridData());

        // Create name length text box
        shortNameLength = new Text(nameBox, SWT.BORDER | SWT.SINGLE);
        // applyChanges passes this text to Integer.parseInt unless it is empty, so the verify
        // listener admits digits only.
        shortNameLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
        shortNameLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(nameBox, SWT.NONE);
        label.setText("or less characters");
        label.setLayoutData(new GridData());
    }

    /**
     * Fills the next row of nameBox with the same three cells as the short-name row; applyChanges
     * reads its length field the same way.
     */
    private void addLongNameBox(Composite nameBox)
    {
        // Create check box to indicate if long names should be checked for
        longNameCheck = new Button(nameBox, SWT.CHECK);
        longNameCheck.setText("Check for long names of");
        longNameCheck.setToolTipText("Check for names of too many letters");
        longNameCheck.setLayoutData(new GridData());

        // Create name length text box
        longNameLength = new Text(nameBox, SWT.BORDER | SWT.SINGLE);
        longNameLength.addVerifyListener(VerifyIntegerListener.MUST_BE_POSITIVE);
        longNameLength.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(nameBox, SWT.NONE);
        label.setText("or more characters");
        label.setLayoutData(new GridData());
    }

    /**
     * Builds a three-column box: the heading and the list each span all three columns, then a
     * filler label, Add and Remove share the last row, putting the buttons in the right two
     * thirds.
     */
    private void addQuestionableNamesList(Composite parent)
    {
        Composite questionableBox = new Composite(parent, SWT.NONE);
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessVerticalSpace = true;
        questionableBox.setLayoutData(data);
        GridLayout layout = new GridLayout(3, true);
        layout.marginHeight = 0;
        questionableBox.setLayout(layout);

        Label label = new Label(questionableBox, SWT.NONE);
        label.setText("Questionable names:");
        data = new GridData();
        data.horizontalSpan = 3;
        label.setLayoutData(data);

        questionableNames = new List(questionableBox, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        data.horizontalSpan = 3;
        data.horizontalIndent = 16;
        // The height hint of 100 gives the list a starting height even when it holds few names.
        data.heightHint = 100;
        questionableNames.setLayoutData(data);
        questionableNames.setToolTipText("Add questionable names to this list");
        questionableNames.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                int count = questionableNames.getSelectionCount();
                removeQuestionable.setEnabled(count > 0);
            }
        });

        // Empty label that takes the first column so Add and Remove sit to its right.
        label = new Label(questionableBox, SWT.NONE);
        data = new GridData(GridData.GRAB_HORIZONTAL);
        label.setLayoutData(data);

        addQuestionable = new Button(questionableBox, SWT.PUSH);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        addQuestionable.setLayoutData(data);
        addQuestionable.setText("Add...");
        addQuestionable.setToolTipText("Click to add new name to list");
        addQuestionable.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                InputDialog dialog = new InputDialog(questionableNames.getShell(), "Add Questionable Name",
                    "Enter a name to add to the questionable list", null, null);
                // open blocks until the dialog closes; getValue is null after Cancel, so only an
                // OK press adds a name.
                dialog.open();
                String newName = dialog.getValue();
                if (newName != null)
                {
                    questionableNames.add(newName);
                    // Re-sorting after each add puts the new name in order and drops it if already
                    // listed: adding "b" to ["a","c"] gives ["a","b","c"], while adding "a" leaves
                    // ["a","c"].
                    questionableNames.setItems(sortNames(questionableNames.getItems()));
                }
            }
        });

        removeQuestionable = new Button(questionableBox, SWT.PUSH);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        removeQuestionable.setLayoutData(data);
        removeQuestionable.setEnabled(false);
        removeQuestionable.setText("Remove");
        removeQuestionable.setToolTipText("Removes selected names from list");
        removeQuestionable.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                int[] selectedIndices = questionableNames.getSelectionIndices();
                // Removing from the end of the index array down keeps the remaining indices valid:
                // with items [a,b,c,d] and indices [1,3], removing 3 then 1 leaves [a,c], whereas
                // removing 1 first would shift d to index 2.
                for (int i = selectedIndices.length - 1; i >= 0; i--)
                    questionableNames.remove(selectedIndices[i]);
            }
        });
    }

    /**
     * Mirrors addQuestionableNamesList for the acceptable list, with its own dialog text and its
     * own Remove button state.
     */
    private void addAcceptableNamesList(Composite parent)
    {
        Composite acceptableBox = new Composite(parent, SWT.NONE);
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessVerticalSpace = true;
        acceptableBox.setLayoutData(data);
        GridLayout layout = new GridLayout(3, true);
        layout.marginHeight = 0;
        acceptableBox.setLayout(layout);

        Label label = new Label(acceptableBox, SWT.NONE);
        label.setText("Acceptable names:");
        data = new GridData();
        data.horizontalSpan = 3;
        label.setLayoutData(data);

        acceptableNames = new List(acceptableBox, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        data.horizontalSpan = 3;
        data.horizontalIndent = 16;
        data.heightHint = 100;
        acceptableNames.setLayoutData(data);
        acceptableNames.setToolTipText("Add acceptable names to this list");
        acceptableNames.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                int count = acceptableNames.getSelectionCount();
                removeAcceptable.setEnabled(count > 0);
            }
        });

        label = new Label(acceptableBox, SWT.NONE);
        data = new GridData(GridData.GRAB_HORIZONTAL);
        label.setLayoutData(data);

        addAcceptable = new Button(acceptableBox, SWT.PUSH);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        addAcceptable.setLayoutData(data);
        addAcceptable.setText("Add...");
        addAcceptable.setToolTipText("Click to add new name to list");
        addAcceptable.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                InputDialog dialog = new InputDialog(acceptableNames.getShell(), "Add Acceptable Name",
                    "Enter a name to add to the acceptable list", null, null);
                dialog.open();
                String newName = dialog.getValue();
                if (newName != null)
                {
                    acceptableNames.add(newName);
                    // Same re-sort as for the questionable list: the new name lands in order and a
                    // duplicate is dropped.
                    acceptableNames.setItems(sortNames(acceptableNames.getItems()));
                }
            }
        });

        removeAcceptable = new Button(acceptableBox, SWT.PUSH);
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        removeAcceptable.setLayoutData(data);
        removeAcceptable.setEnabled(false);
        removeAcceptable.setText("Remove");
        removeAcceptable.setToolTipText("Removes selected names from list");
        removeAcceptable.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                int[] selectedIndices = acceptableNames.getSelectionIndices();
                // Descending removal, as for the questionable list, so each index still points at
                // its original item.
                for (int i = selectedIndices.length - 1; i >= 0; i--)
                    acceptableNames.remove(selectedIndices[i]);
            }
        });
    }

    /**
     * Runs the base fillEditor first, then, only for a QuestionableNameAuditRule, copies its
     * flags, lengths and lists into the widgets; the lists are sorted and deduplicated on the way
     * in.
     */
    public void fillEditor(AuditRule auditRule)
    {
        super.fillEditor(auditRule);
        if (auditRule instanceof QuestionableNameAuditRule)
        {
            QuestionableNameAuditRule rule = (QuestionableNameAuditRule)auditRule;
            shortNameCheck.setSelection(rule.getShowShortName());
            // Lengths are shown as decimal text so that applyChanges can parse them back with
            // Integer.parseInt.
            shortNameLength.setText(Integer.toString(rule.getShortNameLength()));
            longNameCheck.setSelection(rule.getShowLongName());
            longNameLength.setText(Integer.toString(rule.getLongNameLength()));
            listedNameCheck.setSelection(rule.getShowListedName());
            questionableNames.setItems(sortNames(rule.getQuestionableNameList()));
            acceptableNames.setItems(sortNames(rule.getAcceptableNameList()));
        }
    }

    /**
     * The lists are stored in display order, which is sorted. An empty length field keeps the
     * current length.
     */
    public void applyChanges(AuditRule auditRule)
    {
        super.applyChanges(auditRule);
        // For other rule types only the base class settings are applied.
        if (auditRule instanceof QuestionableNameAuditRule)
        {
            QuestionableNameAuditRule rule = (QuestionableNameAuditRule)auditRule;
            rule.setShowShortName(shortNameCheck.getSelection());
            // An empty field skips the setter; a non-empty one is parsed as a decimal int.
            if (shortNameLength.getText().length() > 0)
                rule.setShortNameLength(Integer.parseInt(shortNameLength.getText()));
            rule.setShowLongName(longNameCheck.getSelection());
            if (longNameLength.getText().length() > 0)
                rule.setLongNameLength(Integer.parseInt(longNameLength.getText()));
            rule.setShowListedName(listedNameCheck.getSelection());
            // Arrays.asList wraps the widget's item array as a fixed-size list in display order.
            rule.setQuestionableNameList(Arrays.asList(questionableNames.getItems()));
            rule.setAcceptableNameList(Arrays.asList(acceptableNames.getItems()));
        }
    }

    /**
     * Fills the widgets from the rule's default lengths and default name lists, while the three
     * check boxes take the rule's current getShow values. The rule is only read here; nothing
     * reaches it until applyChanges runs.
     */
    public void restoreDefaults(AuditRule auditRule)
    {
        super.restoreDefaults(auditRule);
        if (auditRule instanceof QuestionableNameAuditRule)
        {
            QuestionableNameAuditRule rule = (QuestionableNameAuditRule)auditRule;
            shortNameCheck.setSelection(rule.getShowShortName());
            shortNameLength.setText(Integer.toString(rule.getDefaultShortNameLength()));
            longNameCheck.setSelection(rule.getShowLongName());
            longNameLength.setText(Integer.toString(rule.getDefaultLongNameLength()));
            listedNameCheck.setSelection(rule.getShowListedName());
            questionableNames.setItems(sortNames(rule.getDefaultQuestionableNameList()));
            acceptableNames.setItems(sortNames(rule.getDefaultAcceptableNameList()));
        }
    }

    /**
     * Wraps the array with Arrays.asList and delegates to the List overload.
     */
    private String[] sortNames(String[] names)
    {
        return sortNames(Arrays.asList(names));
    }

    /**
     * Clears the shared set before adding, so names from an earlier call never carry into this
     * result; the returned array is a new one, ordered and without duplicates, e.g. ["b","a","b"]
     * yields ["a","b"].
     */
    private String[] sortNames(java.util.List names)
    {
        sortedNames.clear();
        sortedNames.addAll(names);
        return (String[])sortedNames.toArray(new String[0]);
    }

}
