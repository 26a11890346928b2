/*
 * Builds the settings panel for the file-comment rule: a severity area, a row of three radio
 * buttons choosing where in a file the comment may sit, and a checkbox. When ticked, the checkbox
 * enables a multi-line text area holding text that the comment must match exactly. The rule stores
 * the radio choice as an integer code: 1 for beginning, 2 for end and 3 for either. fillEditor
 * turns that code into a radio selection, and applyChanges turns the selection back into a code.
 * createEditor must run before the other methods, which use the widgets it assigns.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.editor.comments;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.comments.FileCommentAuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for the <code>FileCommentAuditRule</code>.
 */
public class FileCommentAuditRuleEditor extends BasicAuditRuleEditor {

    private Button beginning;
    private Button end;
    private Button either;
    Button hasFixedFormat;
    Text fixedFormat;
    

	public void createEditor(Composite parent) {
        // Number of columns.
        parent.setLayout(new GridLayout());
        createOneColumnSeverityEditor(parent);

        createLocationEditor(parent);

        hasFixedFormat = new Button(parent, SWT.CHECK);
        hasFixedFormat.setText("Require comment to exactly match:");
        hasFixedFormat.setLayoutData(new GridData());
        // The listener reads fixedFormat, which is assigned just below. This works because the
        // listener only runs on a later user click.
        hasFixedFormat.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		fixedFormat.setEnabled(hasFixedFormat.getSelection());
        	}
        });

        // Create field.
        fixedFormat = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        // FILL_BOTH lets the text area grow in both directions. The 100-pixel hints set its
        // preferred size, and the 16-pixel indent sets it in from the checkbox.
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalIndent = 16;
        data.widthHint = 100;
        data.heightHint = 100;
        fixedFormat.setLayoutData(data);
	}
	
	/** Creates the elements for the location part of the editor. */
    private void createLocationEditor(Composite parent) {
        // A nested composite with zero margins keeps the radio group aligned with the parent's
        // other controls. Its three columns put the three radios on one row beneath the label,
        // which spans all three columns.
        Composite editor = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        editor.setLayout(layout);
        editor.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        // Label.
        Label label = new Label(editor, SWT.NONE);
        label.setText("Allow the comment at the:");
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);

        // Beginning.
        beginning = new Button(editor, SWT.RADIO);
        beginning.setText("file beginning");
        beginning.setLayoutData(new GridData());
        gridData = new GridData();
        gridData.horizontalIndent = 16;
        beginning.setLayoutData(gridData);

        // End.
        end = new Button(editor, SWT.RADIO);
        end.setText("file end");
        end.setLayoutData(new GridData());

        // Either.
        either = new Button(editor, SWT.RADIO);
        either.setText("file beginning or end");
        either.setLayoutData(new GridData());
    }
    

	public void fillEditor(AuditRule auditRule) {
		super.fillEditor(auditRule);
		if (auditRule instanceof FileCommentAuditRule) {
			FileCommentAuditRule rule = (FileCommentAuditRule)auditRule;
			boolean hasFormat = rule.getHasFixedFormat();
			int location = rule.getLocation();
			hasFixedFormat.setSelection(hasFormat);
			fixedFormat.setText(rule.getFixedFormat());
			// Enabling is set explicitly because setSelection on the checkbox does not fire its
			// listener.
			fixedFormat.setEnabled(hasFormat);
			// Location: 1 = beginning, 2 = end, 3 = either.
			if (location == 3) {
				beginning.setSelection(false);
				end.setSelection(false);
				either.setSelection(true);
			} else if (location == 2) {
                beginning.setSelection(false);
                end.setSelection(true);
                either.setSelection(false);
            } else {
                beginning.setSelection(true);
                end.setSelection(false);
                either.setSelection(false);				
			}
		}
	}

	public void applyChanges(AuditRule auditRule) {
		super.applyChanges(auditRule);
		if (auditRule instanceof FileCommentAuditRule) {
			FileCommentAuditRule rule = (FileCommentAuditRule)auditRule;
			rule.setHasFixedFormat(hasFixedFormat.getSelection());
			rule.setFixedFormat(fixedFormat.getText());
			// The order of checks matters: beginning wins first, then end. If neither is selected,
			// code 3 is written, so a panel with no radio chosen is saved as "either".
			if (beginning.getSelection()) {
                rule.setLocation(1);
			} else if (end.getSelection())	{         
                rule.setLocation(2);
            } else {
                rule.setLocation(3);	                
            }
		}
	}

	public void restoreDefaults(AuditRule auditRule) {
        super.restoreDefaults(auditRule);
        // The defaults are no fixed format, an empty disabled text area and the beginning
        // location. As elsewhere, the rule changes only when applyChanges runs.
        hasFixedFormat.setSelection(false);
        fixedFormat.setText("");
        fixedFormat.setEnabled(false);
        beginning.setSelection(true);
        end.setSelection(false);
        either.setSelection(false);	        
	}
}
