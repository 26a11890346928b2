package com.lanrivia.assist.eclipse.analysis.ant.task;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.metrics.util.ComputeMetricUtils;
import com.lanrivia.common.core.Products;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.Preferences;

/**
 * A metrics report element in an Ant task.
 */
public class MetricsReportElement {
	
	private ComputeMetricsAntTask task;
	private File reportFile;
	private MetricResultWriterDescriptor writerDescriptor;
	private String includeSubScopes = null;
	private String includeTypeLevelMetrics = null;
	private String includeDetails = null;
	private String includeViolationSummary = null;
	
	private ArrayList mailElements = new ArrayList();

	/**
	 * Instantiate a new MetricsReportElement.
	 * 
	 * @param task the Ant task containing this element
	 */
	public MetricsReportElement(ComputeMetricsAntTask task) {
		this.task = task;
	}
	
	/**
	 * Set the report file that the result will be persisted.
	 * 
	 * @param reportFile the report file that the result will be persisted
	 */
	public void setFile(File reportFile) {
		this.reportFile = reportFile;
	}
	
	/**
	 * Set the format that the resulting metric data will be persisted.
	 * 
	 * @param formatId the format that the resulting metric data will be persisted
	 */
	public void setFormat(String formatId) {
		writerDescriptor = MetricManager.getInstance().getMetricResultWriterDescriptor(formatId);
		if (writerDescriptor == null)
			task.log("Cannot find metrics result writer: " + formatId, Project.MSG_WARN);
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
	 * Set whether a violation summary should be included in the HTML results.
	 * 
	 * @param show <code>true</code> if a violation summary should be included;
	 *   <code>false</code> otherwise
	 */
	public void setIncludeViolationSummary(String show) {
		this.includeViolationSummary = show;
	}
	
	/**
	 * Create a nested &lt;mail&gt; element in this element.
	 * 
	 * @return a nested &lt;mail&gt; element in this element
	 */
	public MailElement createMail() {
		// The subject is set at creation. Ant applies the element's attributes afterwards, so a
		// subject attribute overrides this default.
		MailElement mail = new MailElement(task);
		mail.setSubject("Metrics report");
		mailElements.add(mail);
		return mail;
	}
	
	/**
	 * Save the metrics results.
	 * 
	 * @param resultSet the metrics results to save
	 */
	public void exportResult(MetricResultSet resultSet) {
		int count = mailElements.size();
		String reportFileName;
		// With no file and no mail elements, the result is discarded.
		if (reportFile == null) {
			// If this element does not store to a specified file, and
			//   it does not mail to any addressee, then don't save or
			//   do anything with the result.
			if (count == 0)
				return;
			
			// Generate a report file in the default location, and
			//   choose a good name for the report file.
			// Without a descriptor the results are written by the text writer.
			String extension = writerDescriptor == null ? "txt" : writerDescriptor.getFileExtension();
			try {
				// createTempFile inserts generated characters after the prefix, for example
				// "MetricsReport1234.html". The attachment therefore gets the fixed name built
				// below, "MetricsReport.html". The temp file is kept in the field, so any later
				// call takes the else branch and attaches under the temp file's own name.
				reportFile = File.createTempFile(
					"MetricsReport", '.' + extension);
			} catch (Exception e) {
				throw new BuildException("Could not create temp file", e);
			}
			reportFileName = "MetricsReport." + extension;
		} else {
			// Use the name of the report file as the best name
			//   when e-mailing it to an addressee. 
			reportFileName = reportFile.getName();
		}
		
		// The same save-and-restore as the task's export applies here. It also covers the
		// violation summary setting, which only the HTML writer has.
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
		boolean oldHTMLIncludeViolationSummary = preferences.getBoolean(
			"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeViolationSummary");
		try {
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
			setPreference(
				preferences,
				"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeViolationSummary",
				includeViolationSummary);

			ComputeMetricUtils.exportResults(resultSet, reportFile, writerDescriptor);

			// Mail goes out only if the writer actually produced the file. The default message is
			// built once and shared, and elements with their own message keep it.
			if (reportFile.exists() && count > 0) {
				String message = createDefaultMessage(reportFileName, resultSet);
				for (int i = 0; i < count; ++i) {
					MailElement element = (MailElement) mailElements.get(i);
					element.setDefaultMessage(message);
					// Elements are mailed in order. If one send fails, the mails already sent stay
					// sent, the rest are skipped, and the failure is reported as a save failure
					// below.
					element.mailFile(reportFile, reportFileName);
				}
			}
		} catch (Exception e) {
			throw new BuildException("Failed to save metrics results to " + reportFile.getPath(), e);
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
			preferences.setValue(
				"com.lanrivia.assist.eclipse.analysis.metrics.htmlWriter.includeViolationSummary",
				oldHTMLIncludeViolationSummary);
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
		// Matching is exact and case-sensitive. Only "true", "yes" and "on" store true, anything
		// else stores false, and null leaves the preference untouched.
		if (value != null)
			preferences.setValue(key, value.equals("true") || value.equals("yes") || value.equals("on"));
	}
	
	/**
	 * Log the details of this element.
	 * 
	 * @param depth the indent depth at which to log this element
	 */
	public void logElement(int depth) {
		// The "report" header is logged at depth tabs and its attributes at depth + 1.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < depth; ++i)
			buf.append('\t');
		task.log(buf.toString() + "report", Project.MSG_VERBOSE);
		buf.append('\t');
		String indent = buf.toString();
		
		task.log(indent + "report file " + (reportFile != null ? reportFile.getAbsolutePath() : null), Project.MSG_VERBOSE);
		if (writerDescriptor != null)
			task.log(indent + "result format " + writerDescriptor.getName(), Project.MSG_VERBOSE);
		task.log(indent + "include subScopes " + includeSubScopes, Project.MSG_VERBOSE);
		task.log(indent + "include type-level metrics" + includeTypeLevelMetrics, Project.MSG_VERBOSE);
		task.log(indent + "include details" + includeDetails, Project.MSG_VERBOSE);
		
		int count = mailElements.size();
		for (int i = 0; i < count; ++i) {
			MailElement element = (MailElement) mailElements.get(i);
			// Passing depth rather than depth + 1 works because MailElement indents its own
			// attributes one level deeper. They line up with this element's attributes.
			element.logElement(depth);
		}
	}
	
	/**
	 * Create a default message to send along with the attached
	 * report file.
	 * 
	 * @param reportFileName the name of the report file that will be attached
	 * @param resultSet the result data that will be persisted to the attached report file
	 * @return a default message for the given file and result data
	 */
	private String createDefaultMessage(String reportFileName, MetricResultSet resultSet) {
		StringBuffer buf = new StringBuffer();
		buf.append("The attached file, named \"");
		buf.append(reportFileName);
		buf.append("\", was automatically generated and sent from an Ant script. ");
		buf.append("It contains a report of the results of computing metrics using the ");
		// The product name is looked up at send time, so the text follows whichever product is
		// enabled.
		buf.append(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
		buf.append(" metrics facility.");
		return buf.toString();
	}
	
}
