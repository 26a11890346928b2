/*
 * Shows two audit rule sets side by side in a resizable dialog. Each set goes into its own viewer,
 * which is also given the opposite set. The left set's name heads the left column, and the right
 * column is headed by the right set's name plus a Find Rule button. Find Rule lets the user pick a
 * rule from the left set and selects it in both viewers. The button bar holds only a Close button.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.dialog.comparison;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.ui.audit.preferences.AuditRuleSelectionDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AuditRuleSetComparisonDialog extends Dialog {

	AuditRuleSet leftRuleSet;
	private AuditRuleSet rightRuleSet;
	AuditRuleSetViewer leftViewer;
	AuditRuleSetViewer rightViewer;
	
	public AuditRuleSetComparisonDialog(Shell parentShell,
			AuditRuleSet leftRuleSet, AuditRuleSet rightRuleSet) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.leftRuleSet = leftRuleSet;
		this.rightRuleSet = rightRuleSet;
	}
	
	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		// Equal column widths give the two viewers the same space.
		gridLayout.makeColumnsEqualWidth = true;
		container.setLayout(gridLayout);

		Label label = new Label(container, SWT.NONE);
		label.setText(leftRuleSet.getName());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(data);

		// The nested composite puts the right name and the button together in the second column.
		// Its zero margins keep it aligned with the left label.
		Composite labelAndButton = new Composite(container, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		labelAndButton.setLayout(gridLayout);
		data = new GridData(GridData.FILL_HORIZONTAL);
		labelAndButton.setLayoutData(data);

		label = new Label(labelAndButton, SWT.NONE);
		label.setText(rightRuleSet.getName());
		data = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(data);

		Button findRuleButton = new Button(labelAndButton, SWT.NONE);
		findRuleButton.setText("&Find Rule...");
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		findRuleButton.setLayoutData(data);
		findRuleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AnalysisItem[] analysisItems = leftRuleSet.getAnalysisItems();
				int count = analysisItems.length;
				AuditRule[] auditRules = new AuditRule[count];
				// Copying into an AuditRule array requires every item of the left set to be an
				// AuditRule; otherwise arraycopy throws ArrayStoreException.
				System.arraycopy(analysisItems, 0, auditRules, 0, count);
				AuditRuleSelectionDialog dialog = new AuditRuleSelectionDialog(
						getShell(), auditRules);
				dialog.open();
				// open blocks until the chooser closes. A null or empty result selects nothing,
				// and only the first chosen rule is used.
				Object[] rules = dialog.getResult();
				if (rules != null && rules.length > 0) {
					leftViewer.select((AuditRule) rules[0]);
					// The same rule object, taken from the left set, is passed to both viewers.
					rightViewer.select((AuditRule) rules[0]);
				}
			}
		});

		leftViewer = new AuditRuleSetViewer(container, SWT.NONE);
		leftViewer.setAuditRuleSet(leftRuleSet, rightRuleSet);
		data = new GridData(GridData.FILL_BOTH);
		leftViewer.setLayoutData(data);

		rightViewer = new AuditRuleSetViewer(container, SWT.NONE);
		// The arguments are swapped relative to the left viewer, so each viewer receives its own
		// set first and the opposite set second.
		rightViewer.setAuditRuleSet(rightRuleSet, leftRuleSet);
		data = new GridData(GridData.FILL_BOTH);
		rightViewer.setLayoutData(data);

		return container;
	}

	/**
	 * Create a Close button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Close is the default button. JFace's standard button handling only reacts to OK and
		// Cancel, so the listener below closes the window itself.
		Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
	}

	protected Point getInitialSize() {
		// Fixed initial size in pixels; the dialog can still be resized afterwards.
		return new Point(1024, 1024);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Compare " + leftRuleSet.getName() + " and "
				+ rightRuleSet.getName());
	}
}
