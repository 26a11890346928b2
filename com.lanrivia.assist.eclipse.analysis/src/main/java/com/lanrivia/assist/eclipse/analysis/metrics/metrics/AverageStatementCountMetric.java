/*
 * Computes an average-statements-per-member metric for compilation-unit targets and reports it as
 * a tree of results. The metric registers a statement-count collector as an analysis assistant.
 * When analysis ends, its analyzer fetches that same collector from the context by class. It then
 * walks the collector's scoped data holders recursively from the root and adds one result tree to
 * the metrics context. A configurable maximum bound, built in setAnalysisItemSet, is attached only
 * to results that break it on nodes whose children are not expanded.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.DoubleMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.StatementCountData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.StatementCountDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class AverageStatementCountMetric extends CompilationUnitMetric
{
	/**
	 * Upper bound on the average. It is null until setAnalysisItemSet runs, and the analyzer reads
	 * it directly, so that method must run before createResultFor.
	 */
	private DoubleMaximumBound maxAverage;
	
	public double getMinimumValue()
	{
		return 0;
	}

	public double getMaximumValue()
	{
		return Double.MAX_VALUE;
	}

	public DoubleMaximumBound getMaximumAverage()
	{
		return maxAverage;
	}

	public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet)
	{
		super.setAnalysisItemSet(newAnalysisItemSet);

		double defaultValue = 20;		
		// The bound reads this metric's preference store under its preference identifier, and 20
		// is the default passed in.
		maxAverage = new DoubleMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, defaultValue);
	}

	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	/**
	 * Collector class shared by the metric and its static nested analyzer and loaded by name on
	 * first use. The same Class object is the key for creating the assistant and for looking it up
	 * later.
	 */
	static Class statementCountDataCollectorClass;
	public void createAnalysisAssistants(AnalysisContext context)
	{
		if (statementCountDataCollectorClass == null)
		{
			try
			{
				statementCountDataCollectorClass = Class
						.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.StatementCountDataCollector");
			}
			catch (ClassNotFoundException e)
			{
				// A missing collector class surfaces as an Error rather than a checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		// analysisEnded retrieves the collector by this same class key, so it depends on this
		// registration.
		context.createAnalysisAssistant(statementCountDataCollectorClass);
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The metric is passed twice: once as the metric whose bound and identity the results use,
		// and once as the analysis item for the base analyzer.
		return new AverageStatementCountAnalyzer(this, context, this);
	}
	
	public static class AverageStatementCountAnalyzer extends CompilationUnitAnalyzer
	{
		final AverageStatementCountMetric metric;
		public AverageStatementCountAnalyzer(AverageStatementCountMetric newMetric, AnalysisContext newContext, AnalysisItem newAnalysisItem)
		{
			super(newContext, newAnalysisItem);
			metric = newMetric;
		}

		public void analysisEnded()
		{
			AnalysisContext context = getContext();
			// The lookup is repeated so the analyzer does not depend on createAnalysisAssistants
			// having filled the static field.
			if (statementCountDataCollectorClass == null)
			{
				try
				{
					statementCountDataCollectorClass = Class
							.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.StatementCountDataCollector");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}

			StatementCountDataCollector statementCountDataCollector = (StatementCountDataCollector)context.getAnalysisAssistant(statementCountDataCollectorClass);
			// The whole result tree is built from the collector's root holder, and only the root
			// result is added to the context.
			MetricResultImpl result = createResultFor(statementCountDataCollector.getRootDataHolder());
			MetricsContext metricsContext = (MetricsContext)getContext();
			metricsContext.addResult(result);
		}		
		
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{
			StatementCountData myData = (StatementCountData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();

			Object scope = dataHolder.getScope();
			Object actualScope = scope;

			// A null-scoped root with exactly one child is collapsed: the result takes the child's
			// scope and lists that child's children. The data object is still the root's, and the
			// local scope stays null for the tests below.
			if (scope == null && children.length == 1)
			{
				actualScope = children[0].getScope();
				children = children[0].getChildren();
			}
	
			BreakdownDetail minAndMaxDetail = new BreakdownDetail("Minimum and Maximum");
			minAndMaxDetail.addLine(null, "minimum", Integer.toString(myData.getMinStatementCount()));
			minAndMaxDetail.addLine(null, "maximum", Integer.toString(myData.getMaxStatementCount()));
	
			boolean addChildren;
			// Children are expanded for a compilation unit only when it has more than one, never
			// for a type, and always for any other scope including null. For example, a
			// compilation unit holding one type becomes a leaf result.
			if (scope instanceof ICompilationUnit)
			{
				addChildren = children.length > 1;
			}
			else
			{
				addChildren = !(scope instanceof IType);
			}
	
			int totalStatements = myData.getTotalStatementCount();
			int memberCount = myData.getMemberCount();
			
			MetricComputer averageStatementsComputer;
			// With no members, a fixed value of 0 shown as "0.0" avoids dividing by zero.
			if (memberCount == 0)
			{
				averageStatementsComputer = new NonCombiningMetricComputer("0.0", 0);
			}
			else
			{
				// Otherwise the value is total over members: 45 statements over 6 members gives
				// 7.5.
				averageStatementsComputer = new QuotientMetricComputer(totalStatements, memberCount, false);
			}
			
			MetricResultImpl result;
			// The bound is attached only to non-expanding results whose average fails an enabled
			// bound. Nodes that list children never carry it, even when their own average is high.
			if (addChildren || !metric.maxAverage.isEnabled() || metric.maxAverage.isValid(averageStatementsComputer.getOrderingValue()))
			{
				result = new MetricResultImpl(metric, actualScope, averageStatementsComputer);
			}
			else
			{
				result = new MetricResultImpl(metric, actualScope, averageStatementsComputer, new MetricResultBound[] { metric.maxAverage });
			}
	
			result.addDetail(minAndMaxDetail);
	
			if (addChildren)
			{
				// Each child holder goes through the same rules, so depth follows the collector's
				// holders until addChildren turns false.
				for (int i = 0; i < children.length; i++)
				{
					MetricResultImpl childResult = createResultFor(children[i]);
					result.addChild(childResult);
				}
	
				return result;
			}
			
			return result;
		}
	}
}
