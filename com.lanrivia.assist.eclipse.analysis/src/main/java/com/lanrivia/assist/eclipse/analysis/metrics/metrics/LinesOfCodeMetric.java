/*
 * Reports lines of code as a tree of results that follows the scopes gathered by a shared
 * character data collector. createAnalysisAssistants registers the collector with the analysis
 * context. The analyzer from createAnalyzer fetches the collector back from that same context in
 * analysisEnded and walks its root data holder recursively. It then hands the single resulting
 * tree to the metrics context. A compilation unit whose count fails the maximum bound carries that
 * bound on its result. maxCount is assigned only in setAnalysisItemSet, so that call must come
 * before analysis ends.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.IntegerMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;

import org.eclipse.jdt.core.ICompilationUnit;

public class LinesOfCodeMetric extends JDTMetric
{
	/**
	 * Stays null until setAnalysisItemSet runs; the analyzer reads it through its metric reference
	 * on every result it builds.
	 */
	protected IntegerMaximumBound maxCount;

	public LinesOfCodeMetric()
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
	public IntegerMaximumBound getMaximumCount()
	{
		return maxCount;
	}
	public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet)
	{
		super.setAnalysisItemSet(newAnalysisItemSet);
		// A new bound replaces the old one each time the item set changes, built from the
		// preference store under this metric's identifier together with the literal 1600.
		maxCount = new IntegerMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 1600);
	}
	public boolean isEnabledByDefault()
	{
		return true;
	}
	/**
	 * Holds the collector Class once it has been looked up by name. The analyzer reads and fills
	 * this same field, so registration and lookup pass the same Class object to the context.
	 */
	static Class characterDataCollectorClass;
	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class cls;
		if ((cls = characterDataCollectorClass) == null)
			try
			{
				characterDataCollectorClass = cls = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector");
			}
			catch (ClassNotFoundException ex)
			{
				// A missing collector class becomes an unchecked error, so neither this method nor
				// analysisEnded needs a throws clause.
				throw new NoClassDefFoundError(ex.getMessage());
			}
		context.createAnalysisAssistant(cls);
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The metric passes itself both as the owning metric and as the analysis item handed to
		// JDTAnalyzer.
		return new LinesOfCodeAnalyzer(this, context, this);
	}
	public static class LinesOfCodeAnalyzer extends JDTAnalyzer
	{
		final LinesOfCodeMetric metric;
		public LinesOfCodeAnalyzer(LinesOfCodeMetric newMetric, AnalysisContext newContext, AnalysisItem newAnalysisItem)
		{
			super(newContext, newAnalysisItem);
			metric = newMetric;
		}
		public void analysisEnded()
		{
			AnalysisContext context = getContext();
			Class cls;
			if ((cls = LinesOfCodeMetric.characterDataCollectorClass) == null)
				try
				{
					LinesOfCodeMetric.characterDataCollectorClass = cls = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector");
				}
				catch (ClassNotFoundException ex)
				{
					throw new NoClassDefFoundError(ex.getMessage());
				}
			// The cast and lookup depend on createAnalysisAssistants having registered this
			// collector in the same context earlier.
			CharacterDataCollector collector = (CharacterDataCollector)context.getAnalysisAssistant(cls);
			MetricResultImpl storedResult = createResultFor(collector.getRootDataHolder());
			((MetricsContext)getContext()).addResult(storedResult);
		}
		/**
		 * Example: a null-scope root whose one child is a compilation unit of 2000 lines is
		 * reported under that unit's scope. If the bound is enabled and rejects 2000, the bound is
		 * attached. Because the reported scope is a unit, the unit's own children are not visited.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{	
			CharacterData data = (CharacterData)dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
	
			int linesOfCode = data.getLinesOfCodeCount();
			
			// a scope-less root with a single child is reported under that child's scope
			Object scope = dataHolder.getScope();
			Object reportedScope = scope;
			// scope stays null after the collapse. The tests below therefore use reportedScope, so
			// a collapsed compilation unit is still treated as a unit and its children are not
			// expanded.
			if ((scope == null) && (children.length == 1))
			{
				reportedScope = children[0].getScope();
				children = children[0].getChildren();
			}
			
			MetricResultImpl storedResult;
			// The bound goes only on compilation units, and only when it is both enabled and
			// failed. Totals at higher levels never carry it, however large they are.
			if ((reportedScope instanceof ICompilationUnit) && metric.maxCount.isEnabled() && !metric.maxCount.isValid(linesOfCode))
				storedResult = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(linesOfCode), new MetricResultBound[]{metric.maxCount});
			else
				storedResult = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(linesOfCode));
			// Recursion ends at compilation units, so nothing below a unit gets a result of its
			// own.
			if (!(reportedScope instanceof ICompilationUnit))
			{
				for (int index = 0; index < children.length; index++)
				{
					MetricResultImpl child = createResultFor(children[index]);
					storedResult.addChild(child);
				}
			}
			return storedResult;
		}
	}
}
