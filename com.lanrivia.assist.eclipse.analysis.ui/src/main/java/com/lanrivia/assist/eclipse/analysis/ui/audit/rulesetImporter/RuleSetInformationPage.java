/*
 * Lets the user name the rule set the import will create, storing each edit of the name field in
 * the importer. Only names that are non-empty and not already used by a rule set known to
 * AuditManager are accepted. Each time the page is shown, the field is refilled from the importer,
 * so a name entered earlier survives leaving the page and returning.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.rulesetImporter;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.Importer;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** 
 * This is the page where the user names the ruleset that will be generated.
 */
public class RuleSetInformationPage extends WizardPage {

    private Importer importer;
    
    public RuleSetInformationPage(Importer importer) {
        super("namePage");
        this.importer = importer;
        setTitle("Rule Set Name");
        setDescription("Enter a name for the new rule set.");
    }
    
    public String getName() {
        return "Rule Set Information";
    }
    
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // A null name from the importer is shown as an empty field. setText fires the modify
            // listener, which writes the same value back and re-runs validation, so the page state
            // is current each time it appears.
            String name = importer.getName();
            if (name == null) {
                text.setText("");
            } else {
                text.setText(name);
            }
        }
    }

    /**
     * Created in createControl; setVisible and validateInput both rely on it already existing.
     */
    private Text text;
    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);
        setControl(container);
        
        Label nameLabel = new Label(container,SWT.NONE);
        nameLabel.setText("Ruleset Name");
        
        text = new Text(container, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                // Every keystroke updates the importer's name before validation, so the importer
                // holds the text even while it is invalid.
                importer.setName(text.getText());
                validateInput();
            }
        });
    }
    
    
    /**
     * Validates the input for the new ruleset name. 
     */
    private void validateInput() {
        // Example: an empty field gives the "must enter" error; a name matching an existing rule
        // set gives the duplicate error; any other name completes the page and clears the error.
        String ruleSetName = text.getText();
        if (ruleSetName.length() > 0) {
            // The lookup goes by exact name through AuditManager's singleton, and null means no
            // rule set has that name.
            if (AuditManager.getInstance().getAnalysisItemSetNamed(ruleSetName) == null) {
                setPageComplete(true);
                setErrorMessage(null);
            } else {
                setPageComplete(false);
                setErrorMessage("A rule set with that name already exists. Please enter a different name.");
            }
        } else {
            setPageComplete(false);
            setErrorMessage("You must enter a name for the new rule set.");
        }
    }
}
