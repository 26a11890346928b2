/*
 * Builds the configuration editor for one metric inside a given panel, using the metric's
 * contributed editor when it names one and otherwise the basic editor.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.util;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.BasicMetricEditor;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.editor.MetricEditor;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.swt.widgets.Composite;

public class MetricUIUtils {

	private MetricUIUtils(){
	}

	public static MetricEditor createEditor(AnalysisItem metric,Composite editorPanel) {
		MetricEditor editor = null;
		if (metric.getEditorClassName() != null) {
			try {
				// The editor comes from the 'editor' attribute of the metric's extension; any
				// failure is logged and leaves editor null, so the fallback below applies.
				editor = (MetricEditor) metric.getDescriptor().getConfigurationElement().createExecutableExtension("editor");
			} catch (Exception exception) {
				Logger.log("Failed to instantiate metric editor: " + metric.getEditorClassName() + "\r\n\tfor metric: "
					+ metric.getShortName(), exception);
			}
		}
		if (editor == null) {
			editor = new BasicMetricEditor();
		}
		// createEditor runs first so the controls exist before fillEditor loads the metric into
		// them.
		editor.createEditor(editorPanel);
		editor.fillEditor(metric);
		return editor;
	}
}
