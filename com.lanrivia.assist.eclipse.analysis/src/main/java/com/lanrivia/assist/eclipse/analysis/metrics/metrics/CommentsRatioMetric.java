/*
 * Computes a comments-to-code ratio for Java-element targets and reports it as a tree of results.
 * The metric registers a character-data collector before analysis. At the end, the analyzer
 * retrieves the collector by class, converts its scoped holder tree into results recursively, and
 * adds the root result to the metrics context. End-of-line, multi-line and Javadoc comments are
 * counted together against lines of code, and no bound is applied.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;

import org.eclipse.jdt.core.ICompilationUnit;

public class CommentsRatioMetric extends JDTMetric
{ 
	public boolean isEnabledByDefault()
	{
		return true;
	} 

	public double getMinimumValue()
	{
		return 0;
	}

	public double getMaximumValue()
	{
		return Double.MAX_VALUE;
	}

	/**
	 * Cached collector class shared with the nested analyzer. It is the key both for creating the
	 * collector and for fetching it in analysisEnded.
	 */
	static Class characterDataCollectorClass;
	public void createAnalysisAssistants(AnalysisContext context)
	{
		if (characterDataCollectorClass == null)
		{
			try
			{
				characterDataCollectorClass = Class
						.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		context.createAnalysisAssistant(characterDataCollectorClass);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new CommentsRatioAnalyzer(this, context, this);
	}
	
	public static class CommentsRatioAnalyzer extends JDTAnalyzer
	{
		final CommentsRatioMetric metric;
		public CommentsRatioAnalyzer(CommentsRatioMetric newMetric, AnalysisContext newContext, AnalysisItem newAnalysisItem)
		{
			super(newContext, newAnalysisItem);
			metric = newMetric;
		}

		public void analysisEnded()
		{
			AnalysisContext context = getContext();
			// Loaded here too, so the lookup does not rely on createAnalysisAssistants having
			// filled the static field.
			if (characterDataCollectorClass == null)
			{
				try
				{
					characterDataCollectorClass = Class
							.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}

			CharacterDataCollector characterDataCollector = (CharacterDataCollector) context.getAnalysisAssistant(characterDataCollectorClass);
			MetricResultImpl result = createResultFor(characterDataCollector.getRootDataHolder());
			MetricsContext metricsContext = (MetricsContext) getContext();
			
			metricsContext.addResult(result);
		}

		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{
			CharacterData myData = (CharacterData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			
			// Despite its name, this variable holds the summed comment count, not yet a quotient.
			int ratio = myData.getEndOfLineCommentCount();
			ratio += myData.getMultilineCommentCount();
			ratio += myData.getJavadocCommentCount();
				
			int loc = myData.getLinesOfCodeCount();
	
			MetricComputer commentsRatioComputer;
			// Zero lines of code yields a fixed 0 shown as "0.0" instead of a division.
			if (loc == 0){
				commentsRatioComputer = new NonCombiningMetricComputer("0.0", 0);
			}
			else
			{
				// For example, 30 comments over 120 lines of code gives 30 / 120 = 0.25.
				commentsRatioComputer = new QuotientMetricComputer(ratio, loc, true);
			}
			
			Object scope = dataHolder.getScope();
			Object actualScope = scope;

			// A null-scoped root with a single child is shown as that child and lists the
			// grandchildren. The value was already computed from the root's own data.
			if (scope == null && children.length == 1)
			{
				actualScope = children[0].getScope();
				children = children[0].getChildren();
			}			

			
			MetricResultImpl result = new MetricResultImpl(metric, actualScope, commentsRatioComputer);
			// Recursion stops at compilation units, which become leaves. The test uses the
			// holder's original scope, so a collapsed null root still descends.
			if (!(scope instanceof ICompilationUnit))
			{
				for (int i = 0; i < children.length; i++)
				{
					MetricResultImpl childResult = createResultFor(children[i]);
					result.addChild(childResult);
				}
			}

			return result;
		}
	}
}
