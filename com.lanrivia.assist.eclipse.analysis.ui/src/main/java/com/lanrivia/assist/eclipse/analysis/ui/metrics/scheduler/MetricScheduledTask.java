package com.lanrivia.assist.eclipse.analysis.ui.metrics.scheduler;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsEngine;
import com.lanrivia.assist.eclipse.analysis.metrics.util.ComputeMetricUtils;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.action.CreateMetricsActionDelegate;
import com.lanrivia.assist.eclipse.scheduler.ScheduledTask;
import com.lanrivia.assist.eclipse.workingset.WorkingSetUtils;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IWorkingSet;

/**
 * The{@link MetricScheduledTask} class defines a scheduled task for computing metrics.
 */
public class MetricScheduledTask extends ScheduledTask {

	/** Name of metric set to compute (<code>null</code> for default) */
	protected String metricSetName;

	/**
	 * All task settings are final and fixed at construction or restore time.
	 */
	private final IWorkingSet _workingSet;

	private final File _resultFile;
	
	private final MetricResultWriterDescriptor _writerDescriptor;
	
	private final boolean _openView;

	public static final String TASK_TYPE_NAME = "MetricsTask"; //$NON-NLS-1$
	
	/** XML element tag to store the metric element attributes */
	public static final String METRICS_TAG = "Metrics"; //$NON-NLS-1$

	/** XML attribute name of the metric set */
	public static final String METRIC_SET_NAME_TAG = "metricSetName"; //$NON-NLS-1$

	/** XML attribute name of the boolean value to open the metrics view when finished */
	public static final String OPEN_VIEW_TAG = "openView"; //$NON-NLS-1$

	/** XML attribute name of the metric result file */
	public static final String RESULT_FILE_TAG = "resultFile"; //$NON-NLS-1$
	
	/** XML attribute name of the metric result writer */
	public static final String WRITER_TAG = "writer"; //$NON-NLS-1$


	/**
	 * resultFile is null when results are not saved, and metricSetName is null to use the default
	 * set.
	 */
	public MetricScheduledTask(String metricSetName, IWorkingSet workingSet, File resultFile, MetricResultWriterDescriptor writerDescriptor, boolean openView)
	{
		this.metricSetName = metricSetName;
		_workingSet = workingSet;
		_resultFile = resultFile;
		_writerDescriptor = writerDescriptor;
		_openView = openView;
	}

	/**
	 * Constructs a metric task from the specified XML report task.
	 * 
	 * @param element task XML data
	 */
	public MetricScheduledTask(XMLElement element)
	{
		// Attribute names must match those written by toXML. A missing or empty resultFile
		// restores as null, and a missing openView restores as false.
		super();
		
		metricSetName = element.getValue(METRIC_SET_NAME_TAG);
		_workingSet = WorkingSetUtils.fromXML(element);
		_openView = element.getBooleanValueEnsured(OPEN_VIEW_TAG, false);
		String resultPath = element.getValue(RESULT_FILE_TAG);
		_resultFile = (resultPath != null && resultPath.length() > 0) ? new File(resultPath) : null;
		// toXML stores the writer by id, so it is looked up here by id, not by name.
		_writerDescriptor = MetricManager.getInstance().getMetricResultWriterDescriptor(element.getValue(WRITER_TAG));
	}

	/** 
	 * @return name of selected metric set (<code>null</code> for default). 
	 */
	public String getMetricSetName()
	{
		return metricSetName;
	}
	
	public IWorkingSet getWorkingSet()
	{
		return _workingSet;
	}
	
	public File getResultFile()
	{
		return _resultFile;
	}

	public MetricResultWriterDescriptor getWriterDescriptor()
	{
		return _writerDescriptor;
	}

	public boolean getOpenView()
	{
		return _openView;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.scheduler.ScheduledTask#runScheduledTask()
	 */
	public void runScheduledTask() throws Exception {

		// With no working set or no Java elements nothing runs, and super.runScheduledTask is
		// never reached.
		if (_workingSet == null)
			return;

		IJavaElement[] elements = WorkingSetUtils.javaElementsIn(_workingSet);
		if (elements == null || elements.length == 0)
			return;

		// find metric set to use
		MetricManager manager = MetricManager.getInstance();
		AnalysisItemSet metricSet;
		if (metricSetName == null) {
			metricSet = manager.getDefaultAnalysisItemSet();
		}
		else {
			// A name that no longer matches any set falls back to the default set rather than
			// failing.
			metricSet = manager.getAnalysisItemSetNamed(metricSetName);
			if (metricSet == null)
				metricSet = manager.getDefaultAnalysisItemSet();
		}

		// analyze the elements
		AnalysisSpecification[] specs = manager.createAnalyses(elements, metricSet, manager.getDefaultResourceFilter());
		MetricResultSet resultSet = (MetricResultSet) MetricsEngine.getInstance().performAnalysis(
				manager.getDescription(elements) + " [task]",  //$NON-NLS-1$
				specs,
				null);
		// A null result set returns before any export and before super.runScheduledTask.
		if (resultSet == null)
			return;

		// export the resulting metrics
		ComputeMetricUtils.exportResults(resultSet, _resultFile, _writerDescriptor);

		// Called only after a completed export.
		super.runScheduledTask();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.scheduler.ScheduledTask#runScheduledTaskInUI()
	 * 
	 * @note This method is necessary in order to open the Metrics view from an SWT thread
	 */
	public void runScheduledTaskInUI() throws Exception {
		// Runs from the UI-thread hook; the view is opened only when requested.
		if (_openView) {
			// complete the display on the UI thread
			CreateMetricsActionDelegate.asyncOpenMetricView();
		}
	}


	/**
	 * @see com.lanrivia.assist.eclipse.scheduler.ScheduledTask#toXML()
	 */
	public XMLElement toXML() {
		// Null values and a false openView are not written; the XML constructor restores absent
		// attributes as null or false.
		XMLElement xml = new XMLElement(METRICS_TAG);
		
		XMLElement workingSetXML = WorkingSetUtils.toXML(_workingSet);
		if (workingSetXML != null)
			xml.addChild(workingSetXML);

		if (metricSetName != null)
			xml.setValue(METRIC_SET_NAME_TAG, metricSetName);
		
		if (_resultFile != null)
			xml.setValue(RESULT_FILE_TAG, _resultFile.getPath());
		
		if (_writerDescriptor != null)
			xml.setValue(WRITER_TAG, _writerDescriptor.getId());
		
		if (_openView)
			xml.setValue(OPEN_VIEW_TAG, true);
		
		return xml;
	}
}
