package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

/**
 * The HalsteadNoOfOperands Metric computes the Halstead number of operands for a Java element's
 * collection of HalsteadOperand items.
 * 
 * 
 */
public class HalsteadNumberOfOperandsMetric extends CompilationUnitMetric
{

	/**
	 * The analyzer for HalsteadNumberOfOperandsMetric.
	 * 
	 * 
	 */
	public static class HalsteadNumberOfOperandsAnalyzer extends CompilationUnitAnalyzer
	{

		final HalsteadNumberOfOperandsMetric metric;

		/**
		 * The constructor for HalsteadNumberOfOperandsAnalyzer. Only
		 * HalsteadNumberOfOperandsMetric.createAnalyzer should construct these.
		 * 
		 * @param metric -
		 *            the metric which created this analyzer.
		 * @param context -
		 *            the context used.
		 * @param item -
		 *            the item being analyzed.
		 */
		public HalsteadNumberOfOperandsAnalyzer(HalsteadNumberOfOperandsMetric metric,
			AnalysisContext context, AnalysisItem item)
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
			// The root holder covers every scope the collector saw, so one result tree is built
			// from it and added once.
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
			// A null root collapses through single children until the next child is a type. Root,
			// project, package and one unit therefore yield one result for that unit, still
			// carrying the root's operand count.
			if (scope == null)
				while (children.length == 1 && !(children[0].getScope() instanceof IType))
				{
					scope = children[0].getScope();
					children = children[0].getChildren();
				}
			// A compilation unit shows its types only when there are two or more. Types never get
			// children, and all other scopes always do.
			boolean addChildren = scope instanceof ICompilationUnit
				? children.length > 1
				: !(scope instanceof IType);
			// An absent data object counts as 0 operands.
			int total = halsteadData == null ? 0 : halsteadData.getNumberOfOperands();
			// The plain integer count is passed directly, with no formatted text.
			MetricResultImpl result = new MetricResultImpl(metric, scope, new SimpleMetricComputer(total));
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
		// analysisEnded fetches this collector, so it must exist before analysis ends.
		context.createAnalysisAssistant(HalsteadDataCollector.class);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// This analyzer is built for every target; none is handed a null analyzer.
		return new HalsteadNumberOfOperandsAnalyzer(this, context, this);
	}
}
