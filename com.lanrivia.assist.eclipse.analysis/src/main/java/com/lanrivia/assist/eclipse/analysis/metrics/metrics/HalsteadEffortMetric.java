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

/**
 * The Halstead Effort Metric computes the Halstead Effort for a Java element's collection of
 * HalsteadOperand and HalsteadOperator items.
 * 
 * 
 */
public class HalsteadEffortMetric extends CompilationUnitMetric
{

	/**
	 * The analyzer for HalsteadEffortMetric.
	 * 
	 * 
	 */
	public static class HalsteadEffortAnalyzer extends CompilationUnitAnalyzer
	{

		final HalsteadEffortMetric metric;

		/**
		 * The constructor for HalsteadEffortAnalyzer. Only HalsteadEffortMetric.createAnalyzer should
		 * construct these.
		 * 
		 * @param metric -
		 *            the metric which created this analyzer.
		 * @param context -
		 *            the context used.
		 * @param item -
		 *            the item being analyzed.
		 */
		public HalsteadEffortAnalyzer(HalsteadEffortMetric metric, AnalysisContext context,
				AnalysisItem item)
		{
			super(context, item);
			this.metric = metric;
		}

		/*
		 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#analysisEnded()
		 */
		public void analysisEnded()
		{
			AnalysisContext context = getContext();
			HalsteadDataCollector collector = (HalsteadDataCollector) context
					.getAnalysisAssistant(HalsteadDataCollector.class);
			// One result tree covering every scope the collector saw is built from the root holder
			// and added once.
			MetricResultImpl result = createResultFor(collector.getRootDataHolder());
			((MetricsContext) getContext()).addResult(result);
		}

		/**
		 * Creates a result for a particular ScopedDataHolder returned by a HalsteadDataCollector. This has
		 * to be done separately from the MetricResultCollector, because the collector has to work in
		 * multiple scopes at once.
		 * 
		 * @param dataHolder
		 *            the holder containing the current scope, its HalsteadData and its children.
		 * @return a result containing the data for the current scope.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{
			HalsteadData halsteadData = (HalsteadData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			Object scope = dataHolder.getScope();
			// A null root is collapsed through single children, stopping before a type, so a run
			// over one compilation unit is reported at that unit. The effort still comes from the
			// root holder's data.
			if (scope == null)
				while (children.length == 1 && !(children[0].getScope() instanceof IType))
				{
					scope = children[0].getScope();
					children = children[0].getChildren();
				}
			// Types are leaves, and a compilation unit with a single type gets no child row.
			// Projects, packages and a null scope always list their children.
			boolean addChildren = scope instanceof ICompilationUnit
				? children.length > 1
				: !(scope instanceof IType);
			// Missing Halstead data is reported as an effort of 0.
			double effort = halsteadData == null ? 0.0d : halsteadData.getEffort();
			MetricResultImpl result = new MetricResultImpl(metric, scope,
					new NonCombiningMetricComputer(MetricsUtils.printDouble(effort), effort));
			if (addChildren)
				for (int i = 0; i < children.length; i++)
					result.addChild(createResultFor(children[i]));
			return result;
		}
	}

	/**
	 * Returns zero, the minimum possible value for this metric.
	 * 
	 * @return zero.
	 */
	public double getMinimumValue()
	{
		return 0.0d;
	}

	/**
	 * Returns a very large number, significantly outside of the normally observed range for this metric.
	 * 
	 * @return Double.MAX_VALUE
	 */
	public double getMaximumValue()
	{
		return Double.MAX_VALUE;
	}

	/**
	 * Creates the HalsteadDataCollector used by this metric.
	 * 
	 * @param context
	 *            The context used by the collector.
	 */
	public void createAnalysisAssistants(AnalysisContext context)
	{
		// analysisEnded retrieves this collector, so creating it here is required.
		context.createAnalysisAssistant(HalsteadDataCollector.class);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// All targets get this analyzer rather than a null analyzer.
		return new HalsteadEffortAnalyzer(this, context, this);
	}
}
