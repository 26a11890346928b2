/*
 * Reports the line count of each scope as a tree of metric results. Before analysis the metric
 * registers a CharacterDataCollector with the context. When analysis ends, the nested analyzer
 * takes that collector's root data holder, builds results recursively, and adds the root result to
 * the context, cast to MetricsContext. A static field caches the collector class for both classes.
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

public class NumberOfLinesMetric extends JDTMetric
{
	/**
	 * Checked only for compilation-unit results; it stays null until setAnalysisItemSet runs.
	 */
	protected IntegerMaximumBound maxCount;
	
	public NumberOfLinesMetric()
	{
		super();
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
		maxCount = new IntegerMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 2000);
	}

	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Loaded once and shared, so that registration and lookup of the collector use the same class
	 * key.
	 */
	static Class collectorClass;
	public void createAnalysisAssistants(AnalysisContext newContext)
	{
		Class clazz;
		if ((clazz = collectorClass) == null)
		{
			try
			{
				collectorClass = clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		
		newContext.createAnalysisAssistant(clazz);
	}

	public Analyzer createAnalyzer(AnalysisContext newContext)
	{
		return new NumberOfLinesAnalyzer(this, newContext, this);
	}
	
	public static class NumberOfLinesAnalyzer extends JDTAnalyzer
	{
		final NumberOfLinesMetric metric;
		
		public NumberOfLinesAnalyzer(NumberOfLinesMetric newMetric, AnalysisContext newContext, AnalysisItem newItem)
		{
			super(newContext, newItem);
			metric = newMetric;
		}
		
		/**
		 * The collector must already have been registered by createAnalysisAssistants, since this
		 * fetches that instance by class and casts it.
		 */
		public void analysisEnded()
		{
			AnalysisContext context = getContext();
			Class clazz;
			if ((clazz = collectorClass) == null)
			{
				try
				{
					collectorClass = clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}

			CharacterDataCollector collector =
				(CharacterDataCollector) context.getAnalysisAssistant(clazz);
	
			MetricResultImpl result = createResultFor(collector.getRootDataHolder());
			((MetricsContext) getContext()).addResult(result);
		}
		
		/**
		 * Recursion stops at compilation units, so results go no deeper than files.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{
			CharacterData characterData = (CharacterData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			
			// Read from this holder's own data, even when the reported scope below comes from its
			// single child.
			int numberOfLines = characterData.getLineCount();

			Object scope = dataHolder.getScope();
			Object reportedScope = scope;
			// An unscoped root with a single child is reported under that child's scope
			if (scope == null && children.length == 1)
			{
				// scope itself stays null, so the checks below use reportedScope.
				reportedScope = children[0].getScope();
				children = children[0].getChildren();
			}

			MetricResultImpl result;
			// Only a compilation-unit result carries the bound, and only when the bound is enabled
			// and rejects the line count.
			if ((reportedScope instanceof ICompilationUnit) && (metric.maxCount.isEnabled()) && (!metric.maxCount.isValid(numberOfLines)))
				result = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(numberOfLines), new MetricResultBound[] { metric.maxCount });
			else
				result = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(numberOfLines));

			// A compilation unit is a leaf. Any other reported scope lists one result per child;
			// for a collapsed root these are the grandchildren taken above.
			if (!(reportedScope instanceof ICompilationUnit))
			{
				for (int i = 0; i < children.length; i++)
				{
					MetricResultImpl child = createResultFor(children[i]);
					result.addChild(child);
				}
			}
			
			return result;
		}
	}
}
