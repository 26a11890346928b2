/*
 * Reports a program volume for each element, taken from Halstead data. createAnalysisAssistants
 * must run first so that a HalsteadDataCollector exists in the analysis context. createAnalyzer
 * then returns an analyzer whose analysisEnded fetches that collector and turns its root data
 * holder into a tree of MetricResultImpl objects through the recursive createResultFor. That tree
 * is added to the MetricsContext. The collector class is resolved by name and cached in a static
 * field that the metric and its analyzer share.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class HalsteadProgramVolumeMetric extends CompilationUnitMetric {
	/**
	 * Cached collector class, null until first resolved. Both createAnalysisAssistants and
	 * analysisEnded fill it on demand, so either one may be the first to run.
	 */
	static Class halsteadDataCollectorClass;

	/**
	 * @see IPredefinedMetric#getMinimumValue()
	 */
	public double getMinimumValue() {
		return 0;
	}

	/**
	 * @see IPredefinedMetric#getMaximumValue()
	 */
	public double getMaximumValue() {
		return Double.MAX_VALUE;
	}

	/**
	 * @see IPredefinedMetric#createAnalysisAssistants()
	 */
	public void createAnalysisAssistants(AnalysisContext context) {
		if (halsteadDataCollectorClass == null) {
			try {
				halsteadDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadDataCollector");
			} catch (ClassNotFoundException e) {
				// A missing collector class is rethrown as an Error rather than a checked
				// exception, so callers are not forced to handle it.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		context.createAnalysisAssistant(halsteadDataCollectorClass);
	}

	/**
	 * @see CompilationUnitMetric#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		// The metric is passed twice: once as the analyzer's metric and once as its analysis item.
		return new HalsteadProgramVolumeAnalyzer(this, context, this);
	}

	public static class HalsteadProgramVolumeAnalyzer extends CompilationUnitAnalyzer {
		final HalsteadProgramVolumeMetric metric;

		public HalsteadProgramVolumeAnalyzer(HalsteadProgramVolumeMetric metric, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.metric = metric;
		}

		/**
		 * @see AbstractAnalyzer#analysisEnded()
		 */
		public void analysisEnded() {
			AnalysisContext context = getContext();
			if (halsteadDataCollectorClass == null) {
				try {
					halsteadDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadDataCollector");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			// The collector is looked up, not created, so createAnalysisAssistants must already
			// have registered it in this context.
			HalsteadDataCollector collector = (HalsteadDataCollector) context.getAnalysisAssistant(halsteadDataCollectorClass);
			MetricResultImpl result = createResultFor(collector.getRootDataHolder());
			((MetricsContext) getContext()).addResult(result);
		}

		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
			// The data object may be null; that case is turned into a zero volume below.
			HalsteadData halsteadData = (HalsteadData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			Object elementScope = dataHolder.getScope();
			// With no scope at the root, the loop descends through single-child chains. It stops
			// when a level has zero or several children, or when its only child is a type. For
			// example, a null root with one package holding three units ends with the package as
			// scope and the three units as children.
			if (elementScope == null) {
				while (children.length == 1 && !(children[0].getScope() instanceof IType)) {
					elementScope = children[0].getScope();
					children = children[0].getChildren();
				}
			}
			boolean addChildren;
			// A unit lists its types only when it has two or more, a type never gets children, and
			// any other scope always does. So a unit holding one type is reported alone, while a
			// unit holding two types gets two child results.
			if (elementScope instanceof ICompilationUnit) {
				addChildren = children.length > 1;
			} else {
				addChildren = !(elementScope instanceof IType);
			}
			
			double programVolume;
			// A holder with no Halstead data counts as volume 0.
			if (halsteadData == null)
				programVolume = 0.0;
			else
				programVolume = halsteadData.getProgramVolume();
			// The computer receives the same volume twice: once formatted for display and once as
			// the raw number.
			MetricResultImpl result = new MetricResultImpl(metric, elementScope, new NonCombiningMetricComputer(MetricsUtils.printDouble(programVolume), programVolume));
			if (addChildren) {
				for (int i = 0; i < children.length; i++) {
					// Each child holder is converted with the same rules and nested under this
					// result.
					MetricResultImpl child = createResultFor(children[i]);
					result.addChild(child);
				}
			}
			return result;
		}
	}
}
