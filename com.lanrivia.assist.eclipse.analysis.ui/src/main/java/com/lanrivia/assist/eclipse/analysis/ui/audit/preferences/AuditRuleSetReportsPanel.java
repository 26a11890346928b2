/*
 * Builds the Reports tab of the audit preferences. createContents copies report settings from the
 * AuditManager singleton into check boxes and three author radio buttons. resetToDefault changes
 * only the controls, and saveChanges writes all of them back to the manager. The author choice is
 * stored as one integer style, which the radios decode on load and encode on save.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.preferences;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AuditRuleSetReportsPanel extends Composite
{
	private Button reportRecommendationsIsEnabled;
	private Button reportSeveritiesIsEnabled;
	
	/**
	 * These three radios share this composite as their parent, so in SWT a user click on one
	 * clears the others.
	 */
	private Button reportNoAuthors;
	private Button reportOneAuthor;
	private Button reportAllAuthors;
	private Button generateResourcePages;
	
	private Button includeTargetInExportFileName;
	private Button includeDateInExportFileName;
	private Button includeTimeInExportFileName;
	
	/**
	 *	Constructor.
	 */
	public AuditRuleSetReportsPanel(Composite parent, int style)
	{
		super(parent, style);
		createContents();
	}

	protected void createContents()
	{
		// Fills and grabs space in both directions so the panel takes the parent's spare room,
		// while heightHint asks for 140 pixels as its preferred height.
		GridData data = new GridData(
			GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL);
		data.heightHint = 140;
		setLayoutData(data);

		setLayout(new GridLayout());
	
		// Stored values are read only while the controls are built, so later changes made directly
		// in the manager do not show until the panel is rebuilt.
		AuditManager manager = AuditManager.getInstance();
		
		// 0 = no authors, 1 = primary author, 2 = all authors
		int authorStyle = manager.getReportAuthorStyle();

		Label label = new Label(this, SWT.NONE);
		label.setText("Reports");
		data = 
			new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);

		reportRecommendationsIsEnabled = new Button(this, SWT.CHECK);
		reportRecommendationsIsEnabled.setText(
			"Show &recommendations");
		data = new GridData();
		data.horizontalIndent = 16;
		reportRecommendationsIsEnabled.setLayoutData(data);
		reportRecommendationsIsEnabled.setSelection(
			manager.getReportRecommendationsEnabled());
		
		reportSeveritiesIsEnabled = new Button(this, SWT.CHECK);
		reportSeveritiesIsEnabled.setText(
			"&Show severities");
		data = new GridData();
		data.horizontalIndent = 16;
		reportSeveritiesIsEnabled.setLayoutData(data);
		reportSeveritiesIsEnabled.setSelection(
			manager.getReportSeveritiesEnabled());

		/****************************************************************************
		 * Author information
		*/
		label = new Label(this, SWT.NONE);
		label.setText("Author Information");
		data = 
			new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalIndent = 16;
		label.setLayoutData(data);

		// Each radio is selected only for its own style number, so a stored style outside 0 to 2
		// leaves all three unselected.
		reportNoAuthors = new Button(this, SWT.RADIO);
		reportNoAuthors.setText("Do not display author information");
		data = new GridData();
		data.horizontalIndent = 32;
		reportNoAuthors.setLayoutData(data);
		reportNoAuthors.setSelection(
			authorStyle == 0);
		
		reportOneAuthor = new Button(this, SWT.RADIO);
		reportOneAuthor.setText("Display the primary author");
		data = new GridData();
		data.horizontalIndent = 32;
		reportOneAuthor.setLayoutData(data);
		reportOneAuthor.setSelection(
			authorStyle == 1);
		
		reportAllAuthors = new Button(this, SWT.RADIO);
		reportAllAuthors.setText("Do all authors");
		data = new GridData();
		data.horizontalIndent = 32;
		reportAllAuthors.setLayoutData(data);
		reportAllAuthors.setSelection(
			authorStyle == 2);
		
		generateResourcePages = new Button(this, SWT.CHECK);
		generateResourcePages.setText(
			"&Generate files for violated resources");
		data = new GridData();
		data.horizontalIndent = 16;
		generateResourcePages.setLayoutData(data);
		generateResourcePages.setSelection(
			manager.getGenerateResourcePages());

		/****************************************************************************
		 * File Name
		 */
		Label spacer = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(data);
		
		label = new Label(this, SWT.NONE);
		label.setText("File Name");
		data = 
			new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);
		
		includeTargetInExportFileName = new Button(this, SWT.CHECK);
		includeTargetInExportFileName.setText(
			"Include target in file name (when singular)");
		data = new GridData();
		data.horizontalIndent = 16;
		includeTargetInExportFileName.setLayoutData(data);
		includeTargetInExportFileName.setSelection(
			manager.getIncludeTargetInExportFileName());
		
		includeDateInExportFileName = new Button(this, SWT.CHECK);
		includeDateInExportFileName.setText(
			"Include date in file name");
		data = new GridData();
		data.horizontalIndent = 16;
		includeDateInExportFileName.setLayoutData(data);
		includeDateInExportFileName.setSelection(
			manager.getIncludeDateInExportFileName());
		
		includeTimeInExportFileName = new Button(this, SWT.CHECK);
		includeTimeInExportFileName.setText(
			"Include time in file name");
		data = new GridData();
		data.horizontalIndent = 16;
		includeTimeInExportFileName.setLayoutData(data);
		includeTimeInExportFileName.setSelection(
			manager.getIncludeTimeInExportFileName());
		
		// Empty label that grabs the remaining space so the groups above stay packed at the top.
		label = new Label(this, SWT.NONE);
		data = new GridData(
			GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL);
		label.setLayoutData(data);

	}

	/**
	 * Programmatic setSelection does not clear sibling radios, so all three are set explicitly to
	 * avoid two appearing selected at once. These defaults take effect only when saveChanges runs.
	 */
	public void resetToDefault()
	{
		reportRecommendationsIsEnabled.setSelection(true);
		reportSeveritiesIsEnabled.setSelection(true);

		reportNoAuthors.setSelection(true);
		reportOneAuthor.setSelection(false);
		reportAllAuthors.setSelection(false);

		generateResourcePages.setSelection(true);

		includeTargetInExportFileName.setSelection(false);
		includeDateInExportFileName.setSelection(false);
		includeTimeInExportFileName.setSelection(false);
	}

	public void saveChanges()
	{
		AuditManager manager = AuditManager.getInstance();

	   	int authorStyle;
	   	// Decodes the radios in order. If none is selected, as after loading an out-of-range
	   	// style, the final else stores 2, all authors.
	   	if (reportNoAuthors.getSelection())
			authorStyle = 0;
		else if (reportOneAuthor.getSelection())
			authorStyle = 1;
		else
			authorStyle = 2;		

		// Every control is written back to the manager, even ones the user did not change.
		manager.setReportRecommendationsEnabled(
	   		reportRecommendationsIsEnabled.getSelection());
		manager.setReportSeveritiesEnabled(
	   		reportSeveritiesIsEnabled.getSelection());
		manager.setGenerateResourcePages(
			generateResourcePages.getSelection());
		manager.setReportAuthorStyle(authorStyle);	
			
		manager.setIncludeTargetInExportFileName(
			includeTargetInExportFileName.getSelection());
		manager.setIncludeDateInExportFileName(
			includeDateInExportFileName.getSelection());
		manager.setIncludeTimeInExportFileName(
			includeTimeInExportFileName.getSelection());
	}
	

}
