/*
 * Reports the total number of comments as a tree of results taken from the shared character data
 * collector. Every result also carries a percentage detail and a breakdown detail over three
 * comment types. createAnalysisAssistants must register the collector so the analyzer can fetch it
 * in analysisEnded. The analyzer then recurses through the collector's root data holder and adds
 * the tree to the metrics context. No maximum bound is kept for this metric.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;

import org.eclipse.jdt.core.ICompilationUnit;

public class NumberOfCommentsMetric extends JDTMetric
{
	public NumberOfCommentsMetric()
	{
	}
	public double getMinimumValue()
	{
		return 0;
	}
	public double getMaximumValue()
	{
		return Double.MAX_VALUE;
	}
	public boolean isEnabledByDefault()
	{
		return true;
	}
	/**
	 * Cached collector Class, filled on first lookup by either the metric or its analyzer so both
	 * use the same Class object with the context.
	 */
	static Class collectorClass;
	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class cls;
		if ((cls = collectorClass) == null)
			try
			{
				collectorClass = cls = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector");
			}
			catch (ClassNotFoundException ex)
			{
				// Converts the checked lookup failure into an unchecked error, so no throws clause
				// is needed.
				throw new NoClassDefFoundError(ex.getMessage());
			}
		context.createAnalysisAssistant(cls);
	}
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new NumberOfCommentsAnalyzer(this, context, this);
	}
	public static class NumberOfCommentsAnalyzer extends JDTAnalyzer
	{
		final NumberOfCommentsMetric metric;
		public NumberOfCommentsAnalyzer(NumberOfCommentsMetric newMetric, AnalysisContext newContext, AnalysisItem newAnalysisItem)
		{
			super(newContext, newAnalysisItem);
			metric = newMetric;
		}
		public void analysisEnded()
		{
			AnalysisContext context = getContext();
			Class cls;
			if ((cls = NumberOfCommentsMetric.collectorClass) == null)
				try
				{
					NumberOfCommentsMetric.collectorClass = cls = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector");
				}
				catch (ClassNotFoundException ex)
				{
					throw new NoClassDefFoundError(ex.getMessage());
				}
			// Depends on createAnalysisAssistants having registered the collector in this context.
			CharacterDataCollector collector = (CharacterDataCollector)context.getAnalysisAssistant(cls);
			MetricResultImpl storedResult = createResultFor(collector.getRootDataHolder());
			((MetricsContext)getContext()).addResult(storedResult);
		}
		/**
		 * Example: 3 end-of-line, 1 multi-line and 4 javadoc comments give a value of 8. The
		 * percentage detail gets the three raw counts, and the breakdown detail shows them as the
		 * strings 3, 1 and 4.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{	
			CharacterData data = (CharacterData)dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			int endOfLine = data.getEndOfLineCommentCount();
			int multiline = data.getMultilineCommentCount();
			int javadoc = data.getJavadocCommentCount();
			
			// The reported value is the plain sum of the three type counts, with no weighting.
			int total = endOfLine + multiline + javadoc;

			// Both details are built before the scope is resolved, so they describe this holder's
			// own counts even when the result is reported under a collapsed child's scope.
			PercentageDetail percentageDetail = new PercentageDetail("Percentages by type");
			percentageDetail.addValue("end-of-line", endOfLine);		
			percentageDetail.addValue("multi-line", multiline);
			percentageDetail.addValue("javadoc", javadoc);
			BreakdownDetail breakdownDetail = new BreakdownDetail("Breakdown by type");
			breakdownDetail.addLine(null, "end-of-line", Integer.toString(endOfLine));		
			breakdownDetail.addLine(null, "multi-line", Integer.toString(multiline));
			breakdownDetail.addLine(null, "javadoc", Integer.toString(javadoc));
			
			// a scope-less root with a single child is reported under that child's scope
			Object scope = dataHolder.getScope();
			Object reportedScope = scope;
			if ((scope == null) && (children.length == 1))
			{
				reportedScope = children[0].getScope();
				children = children[0].getChildren();
			}
			
			// Unlike the metrics with a bound, every result here is built the same way and only
			// differs by its details.
			MetricResultImpl storedResult = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(total));
			storedResult.addDetail(percentageDetail);
			storedResult.addDetail(breakdownDetail);

			if (!(scope instanceof ICompilationUnit))
			{
				for (int i = 0; i < children.length; i++)
				{
					// Each child is built by this same method, so it gets its own total and its
					// own pair of details.
					MetricResultImpl child = createResultFor(children[i]);
					storedResult.addChild(child);
				}
			}
			return storedResult;
		}
	}
}
