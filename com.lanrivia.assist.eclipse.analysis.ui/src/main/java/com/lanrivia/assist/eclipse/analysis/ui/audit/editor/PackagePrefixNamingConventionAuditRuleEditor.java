/*
 * Builds the settings panel for a package prefix naming rule: shared severity controls across two
 * columns, then two list panels, one of global top-level domains and one of country codes, each
 * with Add and Remove buttons. fillEditor copies the rule's two name arrays into the lists,
 * applyChanges writes the lists' items back to the rule, and restoreDefaults replaces both lists
 * with the rule's comma-separated defaults. createEditor must run before those three, because they
 * use the list fields it creates. Each Remove button's enabled state follows whether its list has
 * a selection.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.PackagePrefixNamingConventionAuditRule;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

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
 * AuditRule editor for PackagePrefixNamingConventionAuditRule instances.
 */
public class PackagePrefixNamingConventionAuditRuleEditor extends BasicAuditRuleEditor
{
    /**
     * Created by createGlobalTLDEditor; the lists and buttons stay null until createEditor has
     * run.
     */
    protected List globalTLDList;
    protected Button addGlobalTLDButton;
    protected Button removeGlobalTLDButton;
    
    /**
     * Same arrangement as the global domain widgets, filled and read separately from the rule's
     * country codes.
     */
    protected List countryCodeList;
    protected Button addCountryCodeButton;
    protected Button removeCountryCodeButton;

    public PackagePrefixNamingConventionAuditRuleEditor()
    {
    }
    
    /**
     * @see AuditRuleEditor#createEditor(Composite)
     */
    public void createEditor(Composite parent)
    {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        // Equal-width columns let the two list panels, placed side by side in the next two cells,
        // each take half the width.
        layout.makeColumnsEqualWidth = true;
        parent.setLayout(layout);
        
        // The severity editor is told the column count so it can span the whole grid above the two
        // list panels.
        createMultiColumnSeverityEditor(parent, 2);
        createGlobalTLDEditor(parent);
        createCountryCodeEditor(parent);
    }
    
    public void createGlobalTLDEditor(Composite parent)
    {
        Composite editor = new Composite(parent, SWT.NONE);
        // Three equal columns: the heading and the list span all three, and the row below holds a
        // filler label, Add and Remove.
        GridLayout layout = new GridLayout(3, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        editor.setLayout(layout);
                
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        editor.setLayoutData(data);
        
        Label label = new Label(editor, SWT.NONE);
        label.setText("Valid Global TLD's:");
        data = new GridData();
        data.horizontalSpan = 3;
        label.setLayoutData(data);

        // MULTI lets several entries be selected, so one Remove click can delete them together.
        globalTLDList = new List(editor, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        data = new GridData();
        data.horizontalIndent = 16;
        data.widthHint = 100;
        data.heightHint = 120;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = 3;
        globalTLDList.setLayoutData(data);
        globalTLDList.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Remove is enabled only while at least one entry is selected; a selection change
                // is what updates it.
                removeGlobalTLDButton.setEnabled(globalTLDList.getSelectionCount() > 0);
            }
        });
        
        // An empty label that grabs the spare width, pushing the two buttons into the right-hand
        // columns.
        label = new Label(editor, SWT.NONE);
        data = new GridData(GridData.GRAB_HORIZONTAL);
        label.setLayoutData(data);

        addGlobalTLDButton = new Button(editor, SWT.PUSH);
        addGlobalTLDButton.setText("Add...");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        addGlobalTLDButton.setLayoutData(data);
        addGlobalTLDButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                addToList(globalTLDList, "Add Global Domain", "Enter the new top-level domain name:");
            }
        });

        removeGlobalTLDButton = new Button(editor, SWT.PUSH);
        removeGlobalTLDButton.setText("Remove");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        removeGlobalTLDButton.setLayoutData(data);
        removeGlobalTLDButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                removeFromList(globalTLDList);
            }
        });
    }
    
    public void createCountryCodeEditor(Composite parent)
    {
        Composite editor = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        editor.setLayout(layout);
                
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        editor.setLayoutData(data);
        
        Label label = new Label(editor, SWT.NONE);
        label.setText("Valid Country Codes:");
        data = new GridData();
        data.horizontalSpan = 3;
        label.setLayoutData(data);

        // Built the same way as the global domain list, with its own heading and buttons.
        countryCodeList = new List(editor, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        data = new GridData();
        data.horizontalIndent = 16;
        data.widthHint = 100;
        data.heightHint = 120;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = 3;
        countryCodeList.setLayoutData(data);
        countryCodeList.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                removeCountryCodeButton.setEnabled(countryCodeList.getSelectionCount() > 0);
            }
        });
        
        label = new Label(editor, SWT.NONE);
        data = new GridData(GridData.GRAB_HORIZONTAL);
        label.setLayoutData(data);

        addCountryCodeButton = new Button(editor, SWT.PUSH);
        addCountryCodeButton.setText("Add...");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        addCountryCodeButton.setLayoutData(data);
        addCountryCodeButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                addToList(countryCodeList, "Add Global Domain", "Enter the new top-level domain name:");
            }
        });

        removeCountryCodeButton = new Button(editor, SWT.PUSH);
        removeCountryCodeButton.setText("Remove");
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        removeCountryCodeButton.setLayoutData(data);
        removeCountryCodeButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                removeFromList(countryCodeList);
            }
        });
    }
        
    /**
     * @see AuditRuleEditor#fillEditor(AuditRule)
     */
    public void fillEditor(AuditRule auditRule)
    {
        // The base class fills the shared severity settings first; the lists are filled only when
        // the rule has the expected type.
        super.fillEditor(auditRule);
        if (auditRule instanceof PackagePrefixNamingConventionAuditRule)
        {
            PackagePrefixNamingConventionAuditRule rule = (PackagePrefixNamingConventionAuditRule) auditRule;
            
            // Entries are appended in the order the rule returns them, without the sorted
            // insertion that addToList uses.
            String[] names = rule.getGlobalDomainNames();
            for (int i = 0; i < names.length; i++)
                globalTLDList.add(names[i]);
            
            names = rule.getCountryCodes();
            for (int i = 0; i < names.length; i++)
                countryCodeList.add(names[i]);
        }
    }
    
    /**
     * @see AuditRuleEditor#applyChanges(AuditRule)
     */
    public void applyChanges(AuditRule auditRule)
    {
        // Shared settings are stored first; any other rule type gets only those.
        super.applyChanges(auditRule);
        if (auditRule instanceof PackagePrefixNamingConventionAuditRule)
        {
            PackagePrefixNamingConventionAuditRule rule = (PackagePrefixNamingConventionAuditRule) auditRule;
            // The rule receives exactly what the list shows, including the order and any
            // duplicates the user entered.
            rule.setGlobalDomainNames(globalTLDList.getItems());
            rule.setCountryCodes(countryCodeList.getItems());
        }
    }
    
    /**
     * @see AuditRuleEditor#restoreDefaults(AuditRule)
     */
	public void restoreDefaults(AuditRule auditRule)
	{
        super.restoreDefaults(auditRule);
        if (auditRule instanceof PackagePrefixNamingConventionAuditRule)
        {
            PackagePrefixNamingConventionAuditRule rule = (PackagePrefixNamingConventionAuditRule) auditRule;
            // Clearing first makes the lists hold only the defaults afterwards instead of defaults
            // appended to the current entries.
            globalTLDList.removeAll();
            // The defaults come as one comma-separated string, split here into the separate
            // entries, e.g. "com,net,org" gives three entries.
            String[] names = StringUtilities.splitString(rule.getDefaultGlobalDomainNames(), ",", true);
            for (int i = 0; i < names.length; i++)
                globalTLDList.add(names[i]);

            countryCodeList.removeAll();
            names = StringUtilities.splitString(rule.getDefaultCountryCodes(), ",", true);
            for (int i = 0; i < names.length; i++)
                countryCodeList.add(names[i]);
        }
	}
	
    /**
     * Add an item to the list, keeping it sorted.
     */
    protected void addToList(List list, String title, String message)
    {
		// The dialog has no initial value and no validator, so any text, including an empty
		// string, can be returned.
		InputDialog dialog = new InputDialog( globalTLDList.getShell(), title, message, null, null );
		dialog.open();

        String result = dialog.getValue();
        // A null value adds nothing; any other string is placed at its sorted position.
        if (result != null)
        {
            String[] items = list.getItems();
            for (int i = 0; i < items.length; i++)
            {
                // Inserts before the first entry that sorts after the new text. With com, net,
                // org, adding edu sorts after com but before net, so it goes in at index 1. An
                // equal entry is not greater, so a duplicate lands after its match, and the
                // comparison is case-sensitive, so upper-case text sorts before lower case.
                if (result.compareTo(items[i]) < 0)
                {
                    list.add(result, i);
                    return;
                }
            }
            // Reached when no entry sorts after the new text, including when the list is empty, so
            // it goes at the end.
            list.add(result);
       }
    }
    
    /**
     * Remove all selected items from the list.
     */
    protected void removeFromList(List list)
    {
        // The selected strings are captured first and then removed one by one by value, which
        // avoids shifting indices while deleting.
        String[] selectedNames = list.getSelection();
        for (int i = 0; i < selectedNames.length; i++)
            list.remove(selectedNames[i]);
    }
}
