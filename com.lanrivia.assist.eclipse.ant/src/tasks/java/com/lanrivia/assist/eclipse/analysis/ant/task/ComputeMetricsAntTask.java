package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSetImporter;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsEngine;
import com.lanrivia.assist.eclipse.analysis.metrics.util.ComputeMetricUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Preferences;

/**
 * An Ant task that computes metrics for a specific metric set.
 */
public class ComputeMetricsAntTask extends AbstractAdvisorAntTask {
	
	/**
	 * The name is used only if no file is given or the file cannot be read; otherwise it picks a
	 * set within the file. See determineMetricSet for the full order.
	 */
	private String metricSetName;
	private File metricSetFile;
	private MetricResultWriterDescriptor writerDescriptor;
	/**
	 * The three flags keep the raw attribute text. Null means the attribute was not given, and the
	 * matching preferences are left as they are.
	 */
	private String includeSubScopes = null;
	private String includeTypeLevelMetrics = null;
	private String includeDetails = null;
	
	private ArrayList reportElements = new ArrayList();
	
	/**
	 * Instantiate a new ComputeMetricsAntTask.
	 */
	public ComputeMetricsAntTask() {
	}
	
	/**
	 * Set the file that contains the metric set.
	 * 
	 * @param metricSetFile the file that contains the metric set
	 */
	public void setMetricSetFile(File metricSetFile) {
		this.metricSetFile = metricSetFile;
	}
	
	/**
	 * Set the name of the metric set to use in computing metrics.
	 * 
	 * @param name the metrics set name
	 */
	public void setMetricSetName(String name) {
		this.metricSetName = name;
	}
	
	/**
	 * Set the format that the resulting metric data will be persisted.
	 * 
	 * @param formatId the format that the resulting metric data will be persisted
	 */
	public void setResultFormat(String formatId) {
		// An unknown format id only logs a warning and leaves the descriptor null. The task does
		// not fail here.
		writerDescriptor = MetricManager.getInstance().getMetricResultWriterDescriptor(formatId);
		if (writerDescriptor == null)
			log("Cannot find audit result writer: " + formatId, Project.MSG_WARN);
	}
	
	/**
	 * Set whether sub-scopes should be included in the XML and HTML results.
	 * 
	 * @param show <code>true</code> if sub-scopes should be included;
	 *   <code>false</code> otherwise
	 */
	public void setIncludeSubScopes(String show) {
		this.includeSubScopes = show;
	}
	
	/**
	 * Set whether type-level metrics should be included in the XML and HTML results.
	 * 
	 * @param show <code>true</code> if type-level metrics should be included;
	 *   <code>false</code> otherwise
	 */
	public void setIncludeTypeLevelMetrics(String show) {
		this.includeTypeLevelMetrics = show;
	}
	
	/**
	 * Set whether detailed information should be included in the XML and HTML results.
	 * 
	 * @param show <code>true</code> if detailed information should be included;
	 *   <code>false</code> otherwise
	 */
	public void setIncludeDetails(String show) {
		this.includeDetails = show;
	}
	
	/**
	 * Create a nested &lt;report&gt; element in this task.
	 * 
	 * @return a nested &lt;report&gt; element in this task
	 */
	public MetricsReportElement createReport() {
		MetricsReportElement report = new MetricsReportElement(this);
		reportElements.add(report);
		return report;
	}
	
	/**
	 * Log the details of the given task.
	 */
	public void logOperation() {
		super.logOperation();
		
		if (writerDescriptor != null)
			log("\tresult format " + writerDescriptor.getName(), Project.MSG_VERBOSE);
		log("\tincludeSubScopes " + includeSubScopes, Project.MSG_VERBOSE);
		log("\tincludeTypeLevelMetrics " + includeTypeLevelMetrics, Project.MSG_VERBOSE);
		log("\tincludeDetails " + includeDetails, Project.MSG_VERBOSE);
		
		int count = reportElements.size();
		for (int i = 0; i < count; ++i) {
			MetricsReportElement report = (MetricsReportElement) reportElements.get(i);
			report.logElement(1);
		}
	}
	
	/**
	 * Compute the specified metrics.
	 */
	protected void executeOperation() {
		MetricManager metricManager = MetricManager.getInstance();

		// Determine the assist resources to compute metrics for.
		IResource[] resources = getRootResources();
		logResources(resources, Project.MSG_VERBOSE);

		// Create one analysis specification per resource.
		AnalysisResourceFilter resourceFilter = metricManager.getDefaultResourceFilter();
		log("\tfilter: " + resourceFilter, Project.MSG_VERBOSE);
		// The metric set is resolved once and shared by every per-resource analysis.
		AnalysisSpecification[] analyses = metricManager.createAnalyses(resources, determineMetricSet(), resourceFilter);
		logAnalyses(analyses, Project.MSG_VERBOSE);
		
		// Perform the analysis.
		MetricResultSet resultSet = (MetricResultSet) MetricsEngine.getInstance().performAnalysis(
			getTaskName(), analyses, getLoggingProgressMonitor());

		// Save the result.
		exportResult(resultSet);
		
		// Nested reports run only after the main result has been saved. If that save throws, no
		// report is written or mailed. Each report applies its own include flags.
		int count = reportElements.size();
		for (int i = 0; i < count; ++i) {
			MetricsReportElement report = (MetricsReportElement) reportElements.get(i);
			report.exportResult(resultSet);
		}
	}
	
	/**
	 * Determine the metric set to be used in this task.
	 * 
	 * @return the metric set to be used in this task
	 */
	protected AnalysisItemSet determineMetricSet() {
		// Resolution order is: the named set in the file, then the first set in the file, then the
		// named set in the workspace, then the workspace default. Each miss logs a warning and
		// falls through to the next step.
		AnalysisItemSetList metricSetList = null;

		MetricManager metricManager = MetricManager.getInstance();
		if (metricSetFile != null) {
			try {
				metricSetList = new AnalysisItemSetList(
					metricSetFile, MetricSetImporter.getInstance());
			} catch (Exception e) {
				// A file that cannot be read is not fatal. metricSetList stays null, so the lookup
				// moves on to the workspace.
				log("Failed to read metric set file: " + metricSetFile.getPath(), Project.MSG_WARN);
			}
		}
		
		if (metricSetList != null) {
			if (metricSetName != null) {
				AnalysisItemSet metricSet = metricSetList.getAnalysisItemSetNamed(metricSetName);
				// A second lookup by the same name is tried before the name is treated as missing
				// from the file.
				if (metricSet == null)
					metricSet = metricSetList.getAllAnalysisItemSetNamed(metricSetName);
				if (metricSet != null) {
					log("\tmetric set named " + metricSetName + " in " + metricSetFile.getPath(), Project.MSG_VERBOSE);
					return metricSet;
				}
				log("Cannot find metric set named " + metricSetName + " in " + metricSetFile.getPath(), Project.MSG_WARN);
			}
			// If the name is not in the file, the first set of the file still wins over a
			// workspace set of that name.
			AnalysisItemSet[] metricSets = metricSetList.getAllAnalysisItemSets();
			if (metricSets.length > 0) {
				AnalysisItemSet metricSet = metricSets[0];
				log("\tmetric set named " + metricSet.getName() + " in " + metricSetFile.getPath(), Project.MSG_VERBOSE);
				return metricSet;
			}
			log("File does not contain any metric sets: " + metricSetFile.getPath(), Project.MSG_WARN);
		}
			
		if (metricSetName != null) {
			AnalysisItemSet metricSet = metricManager.getAnalysisItemSetNamed(metricSetName);
			if (metricSet != null) {
				log("\tmetric set named " + metricSetName + " in the workspace", Project.MSG_VERBOSE);
				return metricSet;
			}
			log("Cannot find metric set named " + metricSetName + " in the workspace", Project.MSG_WARN);
		}
		
		AnalysisItemSet metricSet = metricManager.getDefaultAnalysisItemSet();
		log("\tmetric set named " + metricSet.getName() + " in the workspace", Project.MSG_VERBOSE);
		return metricSet;
	}

	/**
	 * Save the metrics results.
	 * 
	 * @param resultSet the metrics results to save
	 */
	protected void exportResult(MetricResultSet resultSet) {
		// These preferences are shared plugin state read by the writers. The current values are
		// captured before anything is changed, so the finally block can put them back. That keeps
		// one task's attributes from leaking into later tasks or reports.
		Preferences preferences = CodeProAnalysisPlugin.getDefault().getPluginPreferences();
		boolean oldXMLIncludeSubScopes = preferences.getBoolean(
			"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeSubScopes");
		boolean oldXMLIncludeTypeLevelMetrics = preferences.getBoolean(
			"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeTypeLevelMetrics");
		boolean oldXMLIncludeDetails = preferences.getBoolean(
			"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeDetails");
		boolean oldHTMLIncludeSubScopes = preferences.getBoolean(
			"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeSubScopes");
		boolean oldHTMLIncludeTypeLevelMetrics = preferences.getBoolean(
			"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeTypeLevelMetrics");
		boolean oldHTMLIncludeDetails = preferences.getBoolean(
			"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeDetails");
		try {
			// One attribute drives both the XML and HTML writer settings.
			setPreference(
				preferences,
				"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeSubScopes",
				includeSubScopes);
			setPreference(
				preferences,
				"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeTypeLevelMetrics",
				includeTypeLevelMetrics);
			setPreference(
				preferences,
				"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeDetails",
				includeDetails);

			setPreference(
				preferences,
				"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeSubScopes",
				includeSubScopes);
			setPreference(
				preferences,
				"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeTypeLevelMetrics",
				includeTypeLevelMetrics);
			setPreference(
				preferences,
				"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeDetails",
				includeDetails);

			ComputeMetricUtils.exportResults(resultSet, _resultFile, writerDescriptor);
		} catch (Exception e) {
			// The finally block still restores the preferences before this exception reaches Ant.
			throw new BuildException("Failed to save results to " + _resultFile.getPath(), e);
		} finally {
			preferences.setValue(
				"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeSubScopes",
				oldXMLIncludeSubScopes);
			preferences.setValue(
				"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeTypeLevelMetrics",
				oldXMLIncludeTypeLevelMetrics);
			preferences.setValue(
				"com.lanrivia.assist.eclipse.analysis.metrics.xmlWriter.includeDetails",
				oldXMLIncludeDetails);

			preferences.setValue(
				"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeSubScopes",
				oldHTMLIncludeSubScopes);
			preferences.setValue(
				"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeTypeLevelMetrics",
				oldHTMLIncludeTypeLevelMetrics);
			preferences.setValue(
				"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeDetails",
				oldHTMLIncludeDetails);
		}
	}
	
	/**
	 * Update the preferences store with a new boolean value for a given property.
	 * 
	 * @param preferences the preferences store to update
	 * @param key the key of the property to update
	 * @param value the initial string value to convert to a boolean and store;
	 *   if <code>null</code>, no preference is updated
	 */
	private void setPreference(Preferences preferences, String key, String value) {
		// Matching is exact and case-sensitive. Only "true", "yes" and "on" store true, so "True"
		// or "1" store false.
		if (value != null)
			preferences.setValue(key, value.equals("true") || value.equals("yes") || value.equals("on"));
	}
}
