/*
 * Models the metrics Ant task element, storing the metric set name, metric set file and result
 * format as values on top of the shared file set and result file handling. The format is saved as
 * the writer's short id and resolved back through MetricManager on each read, so nothing is cached
 * here.
 */
package com.lanrivia.assist.eclipse.analysis.ui.ant.model;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriterDescriptor;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;

public class ComputeMetricsAntModel extends AbstractAdvisorAntModel
{
	
	protected static final String COMPUTE_METRICS_TAG = "codepro.metrics";
	protected static final String METRIC_SET_FILE_TAG = "metricSetFile";
	protected static final String METRIC_SET_NAME_TAG = "metricSetName";

	
	public ComputeMetricsAntModel(XMLElement element)
	{
		super(element);
	}

	/**
	 * Creates a fresh codepro.metrics element and fills every value through the public setters.
	 */
	public ComputeMetricsAntModel( FileSetAntModel[] filesets,
								   File resultFile,
								   String metricSetName,
								   File metricSetFile,
								   MetricResultWriterDescriptor writerDescriptor)
	{
		super(new XMLElement(COMPUTE_METRICS_TAG));
		setFilesets(filesets);
		setResultFile(resultFile);
		setMetricSetName(metricSetName);
		setMetricSetFile(metricSetFile);
		setResultFormat(writerDescriptor);
	}


	public String getMetricSetName()
	{
		return _element.getValue(METRIC_SET_NAME_TAG);
	}
	
	
	public void setMetricSetName(String name)
	{
		_element.setValue(METRIC_SET_NAME_TAG, name);
	}
	

	public File getMetricSetFile()
	{
		String pathname = _element.getValue(METRIC_SET_FILE_TAG);
		// An absent or empty path reads back as null.
		if (pathname == null || pathname.length() == 0)
			return null;
		
		return new File(pathname);
	}
	
	
	public void setMetricSetFile(File file)
	{
		_element.setValue(METRIC_SET_FILE_TAG, (file != null) ? file.getPath() : null);
	}
	

	/**
	 * The descriptor depends on MetricManager recognising the stored short id.
	 */
	public MetricResultWriterDescriptor getResultFormat()
	{
		String formatId = _element.getValue(RESULT_FORMAT_TAG);
		return MetricManager.getInstance().getMetricResultWriterDescriptor(formatId);
	}
	
	
	public void setResultFormat(MetricResultWriterDescriptor writerDescriptor)
	{
		_element.setValue(RESULT_FORMAT_TAG, (writerDescriptor != null) ? writerDescriptor.getShortId() : null);
	}
	
	
}
