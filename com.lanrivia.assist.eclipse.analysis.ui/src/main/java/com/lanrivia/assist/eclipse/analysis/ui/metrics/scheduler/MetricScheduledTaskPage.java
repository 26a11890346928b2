package com.lanrivia.assist.eclipse.analysis.ui.metrics.scheduler;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriterDescriptor;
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
 * The page for the metric operation wizard.
 */
public class MetricScheduledTaskPage extends ScheduledTaskWizardPage 
							implements MetricOperationPanelListener {

	public static final String PAGE_NAME = "MetricsPage"; //$NON-NLS-1$
	public static final String TITLE = "Compute Metrics";

	private MetricOperationPanel _metricOpPanel;
	private Button _openViewCheckbox;

	/**
	 * Construct the page.
	 */
	public MetricScheduledTaskPage()
	{
		super(PAGE_NAME, TITLE, Images.METRICS_BANNER);
	}

	/**
	 * Create the metrics task page controls.
	 * 
	 * @param parent the parent panel
	 */
	protected void createSchedulerPageControls(Composite parent)
	{
		// prepare main panel
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainPanel.setLayout(mainLayout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		mainPanel.setLayoutData(data);

		// make metric operation panel
		_metricOpPanel = new MetricOperationPanel(mainPanel, SWT.NONE, CodeProUI.screenHeightHint(0.3F), true);
		data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		_metricOpPanel.setLayoutData(data);
		// The page receives the panel's error message and completion state through this listener.
		_metricOpPanel.setMetricOperationPanelListener(this);

		// make open metrics view checkbox
		_openViewCheckbox = new Button(mainPanel, SWT.CHECK);
		_openViewCheckbox.setText("Open metrics view after metrics task completes");
		data = new GridData();
		_openViewCheckbox.setLayoutData(data);
		
		setControl(mainPanel);
		// The page stays incomplete until the panel reports a valid selection.
		setPageComplete(false);		

		// Add context-sensitive help to the page.
		HelpUtilities.setHelp(mainPanel,
				"com.lanrivia.assist.eclipse.scheduler_message_task_page_context"); //$NON-NLS-1$
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Focus moves into the panel each time the page is shown or hidden.
		_metricOpPanel.setFocus();
	}

	/**
	 * @return name of selected metric set (<code>null</code> for default). 
	 */
	public String getMetricSetName()
	{
		return _metricOpPanel.getMetricSetName();
	}

	/**
	 * Set name of selected metric set (<code>null</code> for default). 
	 * 
	 * @param name the name of the metric set to select
	 */
	public void setSelectedMetricSet(String name)
	{
		_metricOpPanel.setSelectedMetricSet(name);
	}

	/**
	 * @return the working set of resources to compute metrics on, or <code>null</code>
	 */
	public IWorkingSet getWorkingSet()
	{
		return _metricOpPanel.getWorkingSet();
	}

	public void setWorkingSet(IWorkingSet workingSet)
	{
		_metricOpPanel.setWorkingSet(workingSet);
	}

	/**
	 * Set the selected resources
	 *
	 * @param resources The resources to set as selected or an empty array.
	 */
	public void selectResources( IResource[] resources ) {
		_metricOpPanel.selectResources(resources);
	}

	/**
	 * @return true to show the metrics view when the task finishes, false otherwise
	 */
	public boolean getOpenView() {
		return _openViewCheckbox.getSelection();
	}

	public void setOpenView( boolean openView ) {
		_openViewCheckbox.setSelection( openView );
	}

	/** 
	 * @return the result file for analysis results, or <code>null</code> if not saving results.
	 */
	public File getResultFile()
	{
		return _metricOpPanel.getResultFile();
	}

	/**
	 * Sets the result file for analysis results.
	 * 
	 * @param file the file to save the analysis results to
	 */
	public void setResultFile(File file)
	{
		_metricOpPanel.setResultFile(file);
	}

	/** 
	 * @return descriptor of metric result writer to use (e.g., CSV or XML).
	 */
	public MetricResultWriterDescriptor getWriterDescriptor()
	{
		return _metricOpPanel.getWriterDescriptor();
	}

	/** 
	 * Selects the specified metric result writer.
	 * 
	 * @param descriptor the descriptor for the metric result writer to select (non-null)
	 */
	public void setWriterDescriptor(MetricResultWriterDescriptor descriptor)
	{
		_metricOpPanel.setWriterDescriptor(descriptor);
	}
}
