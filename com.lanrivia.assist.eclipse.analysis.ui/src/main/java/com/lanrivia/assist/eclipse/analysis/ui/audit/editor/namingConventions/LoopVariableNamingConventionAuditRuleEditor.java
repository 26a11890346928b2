package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions.LoopVariableNamingConventionAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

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
 * A UI editor for the loop variable naming convention audit rule.
 */
public class LoopVariableNamingConventionAuditRuleEditor extends BasicAuditRuleEditor
{
// Field Declarations
        private HashMap nameMap = new HashMap();

// Widget Fields
        List nameList;
        private Button addNameButton;
        Button removeNameButton;

/**
 * Creates an editor that shows the severity and the valid loop variable names for the audit rule.
 *
 * @param parent  the parent widget to contain the editor(s)
 */
public void createEditor(Composite parent)
{
    // Create a two-column layout for the Severity and corresponding editor.
    GridLayout gridLayout = new GridLayout();
    // The prompt label spans both columns; the list and the button group then sit side by side.
    gridLayout.numColumns = 2;
    parent.setLayout(gridLayout);

    // The following will create the Severity radio buttons
    createMultiColumnSeverityEditor(parent, 2);

    // Do prompt
    Label label = new Label(parent, SWT.NONE);
    label.setText("Valid names for int-valued variables:");
    GridData gridData = new GridData();
    gridData.horizontalSpan = 2;
    label.setLayoutData(gridData);

    // Load names list in a spanning column
    nameList = new List(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalIndent = 16;
    gridData.widthHint = 100;   //  don't request much horizontal space
    gridData.heightHint = 100;  //  The list will fill available space
    nameList.setLayoutData(gridData);

    nameList.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e)
        {
            int selCount = nameList.getSelectionCount();
            // Remove is enabled only while at least one name is selected.
            removeNameButton.setEnabled(selCount > 0);
        }
    });

    // Create the add/remove button group
    Composite buttonGroup = new Composite(parent, SWT.NONE);

    gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    buttonGroup.setLayout(gridLayout);

    gridData = new GridData(GridData.VERTICAL_ALIGN_FILL);
    buttonGroup.setLayoutData(gridData);

    addNameButton = new Button(buttonGroup, SWT.PUSH);
    addNameButton.setText("Add Name...");
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    addNameButton.setLayoutData(gridData);
    addNameButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e)
        {
            addName();
        }
    });

    removeNameButton = new Button(buttonGroup, SWT.PUSH);
    removeNameButton.setText("Remove Name");
    removeNameButton.setEnabled(false);
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    removeNameButton.setLayoutData(gridData);
    removeNameButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e)
        {
            removeNames();
        }
    });

    // This empty label takes up the leftover height, which keeps the two buttons packed at the top
    // of their column.
    Label aButtonPadder = new Label(buttonGroup, SWT.NONE);
    gridData = new GridData(GridData.FILL_VERTICAL);
    aButtonPadder.setLayoutData(gridData);
}

/**
 * Fills in the widgets with the data from the given audit rule.
 *
 * @param rule  the audit rule to use when populating the editor
 */
public void fillEditor(AuditRule rule)
{
    super.fillEditor(rule);
    if (rule instanceof LoopVariableNamingConventionAuditRule)
    {
        LoopVariableNamingConventionAuditRule audit = (LoopVariableNamingConventionAuditRule) rule;
        HashMap ruleNameMap = audit.getNameMap();
        String[] keys = new String[ruleNameMap.size()];
        keys = (String[]) ruleNameMap.keySet().toArray(keys);
        Arrays.sort(keys);
        // Clearing first ensures that keys missing from this rule do not carry over from a
        // previously filled rule.
        nameMap.clear();
        for (int i = 0; i < keys.length; i++)
        {
            String key = keys[i];
            String[] values = (String[]) ruleNameMap.get(key);
            // Values are sorted here because addName finds its insertion point by assuming the
            // list is already in alphabetical order.
            Arrays.sort(values);
            ArrayList valueList = new ArrayList();
            for (int j = 0; j < values.length; j++)
            {
                valueList.add(values[j]);
            }
            nameMap.put(key, valueList);
        }
    }

    // fillNameList re-enables the list and the Add button, so only Remove stays disabled until the
    // user makes a selection.
    nameList.setEnabled(false);
    addNameButton.setEnabled(false);

    removeNameButton.setEnabled(false);
    fillNameList(); // uses value map
}

/**
 * Updates the given audit rule based its corresponding editor.
 *
 * @param rule  the audit rule to update
 *
 * @see #fillEditor
 */
public void applyChanges(AuditRule rule)
{
    super.applyChanges(rule);
    if (rule instanceof LoopVariableNamingConventionAuditRule)
    {
        LoopVariableNamingConventionAuditRule audit = (LoopVariableNamingConventionAuditRule) rule;
        HashMap ruleNameMap = new HashMap();
        Iterator iter = nameMap.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            ArrayList valueList = (ArrayList) nameMap.get(key);
            // A new map and new arrays are built, so the rule never holds the ArrayLists that this
            // editor keeps mutating.
            ruleNameMap.put(key, (String[]) (valueList.toArray(new String[valueList.size()])));
        }
        audit.setNameMap(ruleNameMap);
    }
}

/**
 * Restores the field(s) for this audit to their default values.
 *
 * @param rule  the audit rule to use when populating the editor
 */
public void restoreDefaults(AuditRule rule)
{
    super.restoreDefaults(rule);
    if (rule instanceof LoopVariableNamingConventionAuditRule)
    {
        LoopVariableNamingConventionAuditRule audit = (LoopVariableNamingConventionAuditRule) rule;
        HashMap ruleNameMap = audit.getDefaultNameMap();
        String[] keys = new String[ruleNameMap.size()];
        keys = (String[]) ruleNameMap.keySet().toArray(keys);
        Arrays.sort(keys);
        nameMap.clear();
        for (int i = 0; i < keys.length; i++)
        {
            String key = keys[i];
            String[] values = (String[]) ruleNameMap.get(key);
            ArrayList valueList = new ArrayList();
            for (int j = 0; j < values.length; j++)
            {
                valueList.add(values[j]);
            }
            nameMap.put(key, valueList);
        }
    }

    nameList.setEnabled(false);
    addNameButton.setEnabled(false);

    removeNameButton.setEnabled(false);
    fillNameList(); // uses value map
}

//============================================================================
//  Local Code
//============================================================================

private void fillNameList()
{
    nameList.setEnabled(true);
    addNameButton.setEnabled(true);
    removeNameButton.setEnabled(false);
    nameList.removeAll();
    // Only the "int" entry is shown and edited. Any other keys stay in nameMap and are written
    // back unchanged by applyChanges.
    ArrayList valueList = (ArrayList) nameMap.get("int");
    if (valueList != null)
    {
        for (int i = 0; i < valueList.size(); i++)
        {
            String name = (String) valueList.get(i);
            nameList.add(name);
        }
    }
}

/**
 * Prompts for a name and inserts it into both the "int" list in nameMap and the widget at the same
 * index, so both stay sorted and match index for index. A cancelled dialog returns null and
 * changes nothing.
 */
final void addName()
{
    InputDialog dialog = new InputDialog(nameList.getShell(), "Add Valid Name",
                             "Enter the name that is to be added:", null, null);
    dialog.open();
    String name = dialog.getValue();
    if (name == null)
    {
        return;
    }

    ArrayList values = (ArrayList) nameMap.get("int");
    String[] items = nameList.getItems();
    for (int i = 0; i < items.length; i++)
    {
        // The comparison is case-sensitive, so upper-case letters sort before lower-case ones; for
        // example, "J" is placed before "i".
        int comparison = name.compareTo(items[i]);
        if (comparison == 0)
        {
            return;  // Filter out same entries.
        }
        else if (comparison < 0)
        {
            // Add it in the list at the proper index
            values.add(i, name);
            nameList.add(name, i);
            return;
        }
    }

    // Add it at the end
    values.add(name);
    nameList.add(name);
}

/**
 * Removes the selected names from the name list and list widget.
 */
final void removeNames()
{
    ArrayList values = (ArrayList) nameMap.get("int");
    int[] indices = nameList.getSelectionIndices();

    // Iterate in descending order
    for (int i = indices.length - 1; i >= 0; --i)
    {
        // Walking the indices from the end keeps the remaining indices valid; removing index 2
        // before index 5 would shift the item at 5 to 4. The item text is read before the widget
        // row is removed, because it is used to find the entry in the values list.
        values.remove(nameList.getItem(indices[i]));
        nameList.remove(indices[i]);
    }

    removeNameButton.setEnabled(false);
}

protected int getSearchType() { return 6; }

}
