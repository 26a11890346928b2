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
 * The Halstead Difficulty Metric computes the Halstead Difficulty for a Java element's collection of
 * HalsteadOperand and HalsteadOperator items.
 * 
 * 
 */
public class HalsteadDifficultyMetric extends CompilationUnitMetric
{

	/**
	 * The analyzer for HalsteadDifficultyMetric.
	 * 
	 * 
	 */
	public static class HalsteadDifficultyAnalyzer extends CompilationUnitAnalyzer
	{

		final HalsteadDifficultyMetric metric;

		/**
		 * The constructor for HalsteadDifficultyAnalyzer. Only HalsteadDifficultyMetric.createAnalyzer
		 * should construct these.
		 * 
		 * @param metric -
		 *            the metric which created this analyzer.
		 * @param context -
		 *            the context used.
		 * @param item -
		 *            the item being analyzed.
		 */
		public HalsteadDifficultyAnalyzer(HalsteadDifficultyMetric metric, AnalysisContext context,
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
			// The root holder spans every scope the collector saw, so one result tree is built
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
			// A null root is collapsed through any chain of single children until the next child
			// is a type. For example, a root holding one project, one package and one compilation
			// unit is reported as that compilation unit. The data still comes from the root
			// holder.
			if (scope == null)
				while (children.length == 1 && !(children[0].getScope() instanceof IType))
				{
					scope = children[0].getScope();
					children = children[0].getChildren();
				}
			// A compilation unit lists its types only when it has more than one, and a type is
			// always a leaf. Every other scope always lists its children.
			boolean addChildren = scope instanceof ICompilationUnit
				? children.length > 1
				: !(scope instanceof IType);
			// A holder without Halstead data reports a difficulty of 0.
			double difficulty = halsteadData == null ? 0.0d : halsteadData.getDifficulty();
			MetricResultImpl result = new MetricResultImpl(metric, scope,
					new NonCombiningMetricComputer(MetricsUtils.printDouble(difficulty), difficulty));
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
		// analysisEnded looks this collector up, so it has to be created here first.
		context.createAnalysisAssistant(HalsteadDataCollector.class);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// Every target gets this analyzer; none is given a null analyzer.
		return new HalsteadDifficultyAnalyzer(this, context, this);
	}

}
