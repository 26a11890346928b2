/*
 * Provides an SWT editor for a rule's structured name pattern: a prefix text field, a list of
 * required segments, and a list of the valid names for whichever segment is selected. The field
 * patternStrings holds one ArrayList of name strings per segment, in the same order as the items
 * of segmentList, and patternList only shows the entry for the selected segment. The methods
 * fillEditor and restoreDefaults load a ListBasedStructuredNamePattern into these widgets, joining
 * the prefix parts with getPrefixSeparator. The method applyChanges splits the prefix text back
 * into parts and builds new NameSegmentPattern objects from the lists.
 * createListBasedPatternEditor must run before the other methods, because they all use the widgets
 * it creates.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithStructuredNamePattern;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.ListBasedStructuredNamePattern;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.NameSegmentPattern;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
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

/**
 * Subclasses supply only the prefix separator; everything else about building, loading and saving
 * the pattern is shared here.
 */
public abstract class AuditRuleWithStructuredNamePatternEditor extends BasicAuditRuleEditor {
    /**
     * Element i is the ArrayList of valid-name strings for item i of segmentList, so every
     * insertion or removal must touch both at the same index. It stays null until fillEditor or
     * restoreDefaults assigns it.
     */
    ArrayList patternStrings;

    private Text prefix;
    List segmentList;
    private Button addSegmentButton;
    Button removeSegmentButton;
    List patternList;
    Button addPatternButton;
    Button removePatternButton;

/**
 * Return the character that was used to separate the components of the prefix.
 * This is used to update the GUI and to split the prefix prior to applying any changes.
 */
public abstract String getPrefixSeparator();
/**
 * Delegates to the list-based layout, which is the only editor layout built here.
 */
public void createPatternEditor(Composite parent, int columnCount) {
    createListBasedPatternEditor(parent, columnCount);
}
/**
 * Builds a two-column grid: the prefix row spans both columns, and each list sits in the left
 * column with its own button stack on the right.
 */
public void createListBasedPatternEditor(Composite parent, int columnCount) {
    GridData data;

    Composite panel = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    panel.setLayout(layout);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalSpan = columnCount;
    panel.setLayoutData(data);

    /* Add the panel that contains the prefix editing components. */

    Composite prefixPanel = new Composite(panel, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    prefixPanel.setLayout(layout);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    prefixPanel.setLayoutData(data);

    Label label = new Label(prefixPanel, SWT.NONE);
    label.setText("Prefix:");
    label.setLayoutData(new GridData());

    prefix = new Text(prefixPanel, SWT.SINGLE | SWT.BORDER);
    data = new GridData(GridData.FILL_HORIZONTAL);
    prefix.setLayoutData(data);

    label = new Label(panel, SWT.NONE);
    label.setText("Required segments:");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    label.setLayoutData(data);

    // SWT.SINGLE limits the selection to one segment, which the handlers rely on when they call
    // getSelectionIndex.
    segmentList = new List(panel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalIndent = 16;
    data.widthHint = 100;
    data.heightHint = 75;
    segmentList.setLayoutData(data);
    // Keeps the pattern controls in step with the segment selection; the valid-names list and its
    // Add button are only usable while a segment is selected.
    segmentList.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            int count = segmentList.getSelectionCount();
            removeSegmentButton.setEnabled(count > 0);
            patternList.setEnabled(count > 0);
            // updatePatternList must run before the next two lines, because it empties and refills
            // patternList, so the Remove button is enabled from the fresh (empty) pattern
            // selection.
            updatePatternList();
            addPatternButton.setEnabled(count > 0);
            removePatternButton.setEnabled(patternList.getSelectionCount() > 0);
        }
    });

    Composite buttons = new Composite(panel, SWT.NONE);
    layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    buttons.setLayout(layout);
    data = new GridData(GridData.VERTICAL_ALIGN_FILL);
    buttons.setLayoutData(data);

    addSegmentButton = new Button(buttons, SWT.PUSH);
    addSegmentButton.setText("Add...");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addSegmentButton.setLayoutData(data);
    addSegmentButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            addSegment();
        }
    });

    removeSegmentButton = new Button(buttons, SWT.PUSH);
    removeSegmentButton.setText("Remove");
    removeSegmentButton.setEnabled(false);
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removeSegmentButton.setLayoutData(data);
    removeSegmentButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            int[] selectedIndices = segmentList.getSelectionIndices();
            // Removes from the highest index down so that earlier removals do not shift the
            // indices still waiting in the array; patternStrings is trimmed at the same index to
            // stay parallel.
            for (int i = selectedIndices.length - 1; i >= 0; i--) {
                int indexToRemove = selectedIndices[i];
                segmentList.remove(indexToRemove);
                patternStrings.remove(indexToRemove);
            }
            // After a removal no segment is selected, so the pattern controls are disabled and
            // updatePatternList clears the list because the selection index is -1.
            patternList.setEnabled(false);
            addPatternButton.setEnabled(false);
            removePatternButton.setEnabled(false);
            updatePatternList();
        }
    });

    // An empty label that fills the rest of the column, keeping the buttons packed at the top.
    Label filler = new Label(buttons, SWT.NONE);
    data = new GridData(GridData.FILL_VERTICAL);
    filler.setLayoutData(data);

    label = new Label(panel, SWT.NONE);
    label.setText("Valid names:");
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    label.setLayoutData(data);

    patternList = new List(panel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    data = new GridData(GridData.FILL_BOTH);
    data.horizontalIndent = 16;
    data.widthHint = 100;
    data.heightHint = 75;
    patternList.setLayoutData(data);
    patternList.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            int count = patternList.getSelectionCount();
            removePatternButton.setEnabled(count > 0);
        }
    });

    buttons = new Composite(panel, SWT.NONE);
    layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    buttons.setLayout(layout);
    data = new GridData(GridData.VERTICAL_ALIGN_FILL);
    buttons.setLayoutData(data);

    addPatternButton = new Button(buttons, SWT.PUSH);
    addPatternButton.setText("Add...");
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addPatternButton.setLayoutData(data);
    addPatternButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            addPattern();
        }
    });

    removePatternButton = new Button(buttons, SWT.PUSH);
    removePatternButton.setText("Remove");
    removePatternButton.setEnabled(false);
    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removePatternButton.setLayoutData(data);
    removePatternButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            // Operates on the selected segment's name list. Rows of patternList line up with that
            // list because updatePatternList and addPattern insert into both in the same order;
            // removal runs backwards for the same index-shift reason as segment removal.
            ArrayList patterns = (ArrayList) patternStrings.get(segmentList.getSelectionIndex());
            int[] selectedIndices = patternList.getSelectionIndices();
            for (int i = selectedIndices.length - 1; i >= 0; i--) {
                int indexToRemove = selectedIndices[i];
                patternList.remove(indexToRemove);
                patterns.remove(indexToRemove);
            }
        }
    });

    filler = new Label(buttons, SWT.NONE);
    data = new GridData(GridData.FILL_VERTICAL);
    filler.setLayoutData(data);
}
/**
 * Copies the rule's current pattern into the widgets, then leaves every segment-dependent control
 * disabled, since nothing is selected yet.
 */
public void fillEditor(AuditRule auditRule) {
    super.fillEditor(auditRule);
    if (auditRule instanceof AuditRuleWithStructuredNamePattern) {
        AuditRuleWithStructuredNamePattern rule = (AuditRuleWithStructuredNamePattern) auditRule;
        // The cast assumes the rule's pattern is list based; any other pattern type throws
        // ClassCastException here.
        ListBasedStructuredNamePattern pattern = (ListBasedStructuredNamePattern) rule.getNamePattern();
        prefix.setText(unify(pattern.getPrefix()));
        NameSegmentPattern[] segmentPatterns = pattern.getNameSegmentPatterns();
        int segmentPatternCount = segmentPatterns.length;
        // Replaces the per-segment name lists with fresh copies, so edits made in the dialog do
        // not touch the rule's arrays until applyChanges.
        patternStrings = new ArrayList(segmentPatternCount);
        for (int i = 0; i < segmentPatternCount; i++) {
            String segmentName = segmentPatterns[i].getSegmentName();
            segmentList.add(segmentName);
            String[] patterns = segmentPatterns[i].getValidNames();
            int patternCount = patterns.length;
            ArrayList patternNames = new ArrayList(patternCount);
            for (int j = 0; j < patternCount; j++)
                patternNames.add(patterns[j]);
            patternStrings.add(patternNames);
        }
    }
    // These run whether or not the rule matched the expected type.
    removeSegmentButton.setEnabled(false);
    patternList.setEnabled(false);
    addPatternButton.setEnabled(false);
    removePatternButton.setEnabled(false);
}
/**
 * Return a string constructed by concatenating the given strings, separated
 * by the string indicated by the 'getPrefixSeparator()' message.
 */
protected String unify(String[] components) {
    // Joins with the separator only between parts; for parts {"a", "b", "c"} and separator "." the
    // result is "a.b.c", and an empty array gives an empty string.
    StringBuffer buffer = new StringBuffer();
    String separator = getPrefixSeparator();
    for (int i = 0; i < components.length; i++) {
        if (i > 0)
            buffer.append(separator);
        buffer.append(components[i]);
    }
    return buffer.toString();
}
public void applyChanges(AuditRule auditRule) {
    super.applyChanges(auditRule);
    if (auditRule instanceof AuditRuleWithStructuredNamePattern) {
        AuditRuleWithStructuredNamePattern rule = (AuditRuleWithStructuredNamePattern) auditRule;
        // Splits the prefix text at the separator, reversing what unify produced when the editor
        // was filled.
        String[] prefixList = StringUtilities.splitString(prefix.getText(), getPrefixSeparator(), false);
        String[] segmentNames = segmentList.getItems();
        int segmentCount = segmentNames.length;
        NameSegmentPattern[] segments = new NameSegmentPattern[segmentCount];
        // Segment i takes its name from the list widget and its valid names from patternStrings at
        // the same index, which is why the two must stay parallel.
        for (int i = 0; i < segmentCount; i++) {
            ArrayList patterns = (ArrayList) patternStrings.get(i);
            segments[i] = new NameSegmentPattern(segmentNames[i], (String[]) patterns.toArray(new String[patterns.size()]));
        }
        rule.setNamePattern(new ListBasedStructuredNamePattern(prefixList, segments));
    }
}
/**
 * Same load as fillEditor, but from the rule's default pattern; both lists are cleared first so
 * the defaults replace what is shown rather than add to it.
 */
public void restoreDefaults(AuditRule auditRule) {
    super.restoreDefaults(auditRule);
    segmentList.removeAll();
    patternList.removeAll();
    if (auditRule instanceof AuditRuleWithStructuredNamePattern) {
        AuditRuleWithStructuredNamePattern rule = (AuditRuleWithStructuredNamePattern) auditRule;
        ListBasedStructuredNamePattern pattern = (ListBasedStructuredNamePattern) rule.getDefaultNamePattern();
        prefix.setText(unify(pattern.getPrefix()));
        NameSegmentPattern[] segmentPatterns = pattern.getNameSegmentPatterns();
        int segmentPatternCount = segmentPatterns.length;
        patternStrings = new ArrayList(segmentPatternCount);
        for (int i = 0; i < segmentPatternCount; i++) {
            String segmentName = segmentPatterns[i].getSegmentName();
            segmentList.add(segmentName);
            String[] patterns = segmentPatterns[i].getValidNames();
            int patternCount = patterns.length;
            ArrayList patternNames = new ArrayList(patternCount);
            for (int j = 0; j < patternCount; j++)
                patternNames.add(patterns[j]);
            patternStrings.add(patternNames);
        }
    }
    removeSegmentButton.setEnabled(false);
    patternList.setEnabled(false);
    addPatternButton.setEnabled(false);
    removePatternButton.setEnabled(false);
}
/**
 * Rebuilds the valid-names list from patternStrings for the selected segment; with no selection
 * (index -1) the list is left empty.
 */
protected void updatePatternList() {
    patternList.removeAll();
    int index = segmentList.getSelectionIndex();
    if (index >= 0) {
        ArrayList patterns = (ArrayList) patternStrings.get(index);
        int patternCount = patterns.size();
        for (int i = 0; i < patternCount; i++)
            patternList.add((String) patterns.get(i));
    }
}
/**
 * The current names are captured before the dialog opens so the validator can reject empty and
 * duplicate segment names while the user types.
 */
protected void addSegment() {
    final String[] segmentNames = segmentList.getItems();
    InputDialog dialog = new InputDialog(segmentList.getShell(), "Add Segment",
                                         "Enter the name of the segment to be added:",
                                         "", new IInputValidator() {
        public String isValid(String newText) {
            if (newText.length() == 0)
                return "Segment name cannot be empty.";
            for (int i = 0; i < segmentNames.length; i++) {
                if (segmentNames[i].equals(newText))
                    return "The segment name is already in the list.";
            }
            return null;
        }
    });
    if (dialog.open() == Window.OK) {
        String segmentName = dialog.getValue();
        // Inserts just after the selected segment, or at the end when none is selected; with three
        // segments and index 1 selected the new one goes to index 2, and with none selected it
        // goes to index 3.
        int index = segmentList.getSelectionIndex();
        if (index < 0)
            index = segmentList.getItemCount();
        else
            index++;
        // A new segment starts with an empty name list, inserted at the same index as the list
        // item.
        patternStrings.add(index, new ArrayList());
        segmentList.add(segmentName, index);
        segmentList.select(index);
        removeSegmentButton.setEnabled(true);
        // Selecting the new segment and refreshing shows its empty list, and enables Add so names
        // can be entered right away.
        updatePatternList();
        addPatternButton.setEnabled(true);
    }
}
/**
 * Requires a selected segment; the Add button is only enabled when one is, since an index of -1
 * would make the get call throw.
 */
protected void addPattern() {
    int segmentIndex = segmentList.getSelectionIndex();
    final ArrayList patterns = (ArrayList) patternStrings.get(segmentIndex);

    InputDialog dialog = new InputDialog(segmentList.getShell(), "Add Pattern",
                                         "Enter a name that is to be allowed in the selected segment:",
                                         "", new IInputValidator() {
        public String isValid(String newText) {
            if (newText.length() == 0)
                return "Pattern cannot be empty.";
            if (patterns.contains(newText))
                return "The pattern is already in the list.";
            return null;
        }
    });
    if (dialog.open() == Window.OK) {
        String pattern = dialog.getValue();
        // Keeps each segment's names sorted by inserting in order; the validator already rejects
        // duplicates, so the -1 case is not expected from the dialog.
        int insertionIndex = findInsertionIndex(patterns, pattern);
        if (insertionIndex >= 0) {
            patterns.add(insertionIndex, pattern);
            patternList.add(pattern, insertionIndex);
            patternList.select(insertionIndex);
            removePatternButton.setEnabled(true);
        }
    }
}
/**
 * Scans a list assumed to be sorted and returns the index of the first element greater than the
 * given one, the list size if none is greater, or -1 if an equal element exists. For ["a", "c"]
 * and "b", "a" compares less, "c" compares greater, so the result is 1.
 */
private int findInsertionIndex(ArrayList list, String element) {
    int listSize = list.size();
    for (int i = 0; i < listSize; i++) {
        // String.compareTo orders by character code, so the order is case sensitive and uppercase
        // names sort before lowercase ones.
        int order = ((String) list.get(i)).compareTo(element);
        if (order == 0)
            return -1;
        else if (order > 0)
            return i;
    }
    return listSize;
}
}
