package com.lanrivia.assist.eclipse.analysis.ui.audit.scheduler;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.audit.util.AuditResultOrganizer;
import com.lanrivia.assist.eclipse.analysis.ui.util.Images;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWizardPage;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkingSet;

/**
 * The AuditScheduledTaskPage class implements the one and only page in the
 * audit scheduled task wizard.
 */
public class AuditScheduledTaskPage
	extends ScheduledTaskWizardPage
	implements AuditOperationPanelListener
{
// =========================================================================
// Instance Data
// =========================================================================
	/** The name of this page */
	public static final String PAGE_NAME = "AuditPage";
	
	/** The title to be used for this page */
	public static final String TITLE = "Audit Code";

	/**
	 * Both controls are created in createSchedulerPageControls; the accessors below need that to
	 * have run first.
	 */
	private AuditOperationPanel _auditOpPanel;
	private Button              _openViewCheckbox;

	/**
	 * Creates a new AuditScheduledTaskPage.
	 */
	public AuditScheduledTaskPage()
	{
		super(PAGE_NAME, TITLE, Images.AUDIT_BANNER);
	}

	/* (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.scheduler.ScheduledTaskWizardPage#createSchedulerPageControls(org.eclipse.swt.widgets.Composite)
	 */
	protected void createSchedulerPageControls(Composite parent)
	{
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainPanel.setLayout(mainLayout);
		
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		mainPanel.setLayoutData(data);

		// audit operation panel
		_auditOpPanel = new AuditOperationPanel(mainPanel, SWT.NONE, CodeProUI.screenHeightHint(0.3f), true);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		_auditOpPanel.setLayoutData(data);
		// Registered after the panel is built, so selections the panel makes during construction
		// are not reported here.
		_auditOpPanel.setAuditOperationPanelListener(this);
		
		// open view wizard panel
		_openViewCheckbox = new Button(mainPanel, SWT.CHECK);
        // The open view choice lives on this page, not in AuditOperationPanel, and is read
        // separately through getOpenView.
        _openViewCheckbox.setText("Open audit view after audit task completes");
		data = new GridData();
		_openViewCheckbox.setLayoutData(data);
		
		// that's it!
		setControl(mainPanel);
		// The page starts incomplete and becomes complete only when the panel revalidates after a
		// change.
		setPageComplete(false);
        HelpUtilities.setHelp(mainPanel, "com.lanrivia.assist.eclipse.scheduler_message_task_page_context");
	}
	
	/**
	 * Sets this page visibility, used to set focus.
	 * <p>
	 * @param visible 
	 *            true to make the page visible
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Called on hide as well as show, so focus is also requested when the page is hidden.
		_auditOpPanel.setFocus();
	}
	
// =========================================================================
// Methods 
// =========================================================================
	/**
	 * Returns the name of the selected audit rule set, or null if no audit
	 * rule set is selected.
	 * <p>
	 * @return the selected audit rule set name, or null
	 */
	public String getAuditRuleSetName()
	{
		return _auditOpPanel.getAuditRuleSetName();
	}
	
	/**
	 * Set the selected audit rule set given its name, null is ok.
	 * <p>
	 * @param name 
	 *            the name of the rule set to be selected
	 */
	public void selectAuditRuleSet(String name)
	{
		_auditOpPanel.setSelectedAuditRuleSet(name);
	}

	/**
	 * Gets the selected workingSet or null if none is set.
	 * <p>
	 * @return the workingSet or selected resources
	 */
	public IWorkingSet getWorkingSet()
	{
		return _auditOpPanel.getWorkingSet();
	}
	
	/**
	 * Sets the working set that should display, pass null for none.
	 * <p>
	 * @param workingSet 
	 *            the working set to be selected
	 */
	public void setWorkingSet(IWorkingSet workingSet)
	{
		_auditOpPanel.setWorkingSet(workingSet);
	}

	/**
	 * Sets the selected resources (for resource based working sets).
	 * <p>
	 * @param resources 
	 *            array of resources to audit
	 */
	public void selectResources(IResource[] resources)
	{
		_auditOpPanel.selectResources(resources);
	}
	
	/**
	 * Return true if the audit view has been requested to be opened after the
	 * task completes.
	 * <p>
	 * @return true if the audit view will be opened
	 */
	public boolean getOpenView()
	{
		// Read directly from the checkbox; false unless the user or setOpenView checked it.
		return _openViewCheckbox.getSelection();
	}
	
	/**
	 * Sets the open view check box.
	 * <p>
	 * @param openView 
	 *            the open view button state
	 */
	public void setOpenView(boolean openView)
	{
		_openViewCheckbox.setSelection(openView);
	}

	/**
	 * Gets the result file to write to. Null means don't write result.
	 * <p>
	 * @return the result file results should get written to
	 */
	public File getResultFile()
	{
		return _auditOpPanel.getResultFile();
	}
	
	/**
	 * Sets the result file. A null result file means that no file should be
	 * generated.
	 * <p>
	 * @param file 
	 *            the new results file to be used
	 */
	public void setResultFile(File file)
	{
		_auditOpPanel.setResultFile(file);
	}
	
	/**
	 * Gets the selected audit result writer descriptor.
	 * <p>
	 * @return the currently selected writer
	 */
	public AuditResultWriterDescriptor getWriterDescriptor()
	{
		return _auditOpPanel.getWriterDescriptor();
	}

	/**
	 * Sets the audit result writer descriptor to be used when generating the
	 * results.
	 * <p>
	 * @param descriptor 
	 *            the new writer descriptor
	 */
	public void setWriterDescriptor(AuditResultWriterDescriptor descriptor)
	{
		_auditOpPanel.setWriterDescriptor(descriptor);
	}
	
	/**
	 * Gets the result grouping selected for this task.
	 * <p>
	 * @return the currently selected organizer
	 */
	public AuditResultOrganizer getOrganizer()
	{
		return _auditOpPanel.getOrganizer();
	}

	/**
	 * Sets the grouping to be used when organizing the results.
	 * <p>
	 * @param organizer 
	 *            the new organizer type
	 */
	public void setOrganizer(AuditResultOrganizer organizer)
	{
		_auditOpPanel.setOrganizer(organizer);
	}
}
