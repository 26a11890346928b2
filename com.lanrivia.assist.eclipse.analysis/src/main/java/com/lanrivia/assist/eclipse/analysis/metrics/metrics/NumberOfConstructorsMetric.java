/*
 * Reports constructor counts as a tree of results taken from a constructor data collector. The
 * counts are split by visibility into percentage and breakdown details. createAnalysisAssistants
 * registers the collector, and the analyzer fetches it from the same context in analysisEnded. The
 * analyzer then converts the root data holder recursively and adds the tree to the metrics
 * context. A result that does not expand into children can carry the maximum bound when its total
 * fails it. maxCount is only assigned in setAnalysisItemSet, which must therefore precede
 * analysis.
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
import com.lanrivia.assist.eclipse.analysis.metrics.collector.ConstructorData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.ConstructorDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class NumberOfConstructorsMetric extends JDTMetric
{
	/**
	 * Null until setAnalysisItemSet runs; createResultFor reads it for every result that does not
	 * expand.
	 */
	protected IntegerMaximumBound maxCount;

	public NumberOfConstructorsMetric()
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
		// Replaced on each item-set change, built from the preference store under this metric's
		// identifier with the literal 4.
		maxCount = new IntegerMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 4);
	}
	public boolean isEnabledByDefault()
	{
		return true;
	}
	/**
	 * Cache for the collector Class, filled lazily by whichever of the metric or the analyzer
	 * looks it up first, so registration and lookup use one Class object.
	 */
	static Class constructorDataCollectorClass;
	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class cls;
		if ((cls = constructorDataCollectorClass) == null)
			try
			{
				constructorDataCollectorClass = cls = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.ConstructorDataCollector");
			}
			catch (ClassNotFoundException ex)
			{
				// Raises an unchecked error for a missing collector class, so callers need no
				// throws clause.
				throw new NoClassDefFoundError(ex.getMessage());
			}
		context.createAnalysisAssistant(cls);
	}
	public Analyzer createAnalyzer(AnalysisContext context)
	{
	    return new NumberOfConstructorsAnalyzer(this, context, this);
	}
	
	public static class NumberOfConstructorsAnalyzer extends JDTAnalyzer
	{
		final NumberOfConstructorsMetric metric;
		public NumberOfConstructorsAnalyzer(NumberOfConstructorsMetric newMetric, AnalysisContext newContext, AnalysisItem newAnalysisItem)
		{
			super(newContext, newAnalysisItem);
			metric = newMetric;
		}
		public void analysisEnded()
		{
			AnalysisContext context = getContext();
			Class cls;
			if ((cls = NumberOfConstructorsMetric.constructorDataCollectorClass) == null)
				try
				{
					NumberOfConstructorsMetric.constructorDataCollectorClass = cls = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.ConstructorDataCollector");
				}
				catch (ClassNotFoundException ex)
				{
					throw new NoClassDefFoundError(ex.getMessage());
				}
			// The lookup only succeeds if createAnalysisAssistants registered this collector in
			// the same context.
			ConstructorDataCollector collector = (ConstructorDataCollector)context.getAnalysisAssistant(cls);
			MetricResultImpl storedResult = createResultFor(collector.getRootDataHolder());
			((MetricsContext)getContext()).addResult(storedResult);
		}
		/**
		 * Example: a type with 3 public and 2 private constructors totals 5. Since its scope is a
		 * type, hasChildren is false. If the bound is enabled and rejects 5, the bound is
		 * attached. The percentage detail holds 3, 0, 0 and 2 in visibility order.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{	
			ConstructorData data = (ConstructorData)dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			// visibility indices: 0 public, 1 protected, 2 package, 3 private
			int publics = data.getConstructorCount(0);
			int protecteds = data.getConstructorCount(1);
			int packages = data.getConstructorCount(2);
			int privates = data.getConstructorCount(3);
			
			// The value is the sum of all four visibility counts; the details only split it up.
			int total = publics + protecteds + packages + privates;

			PercentageDetail percentageDetail = new PercentageDetail("Percentages by visibility");
			percentageDetail.addValue("public", publics);		
			percentageDetail.addValue("protected", protecteds);
			percentageDetail.addValue("package", packages);
			percentageDetail.addValue("private", privates);
			BreakdownDetail breakdownDetail = new BreakdownDetail("Breakdown by visibility");
			breakdownDetail.addLine(null, "public", Integer.toString(publics));		
			breakdownDetail.addLine(null, "protected", Integer.toString(protecteds));
			breakdownDetail.addLine(null, "package", Integer.toString(packages));
			breakdownDetail.addLine(null, "private", Integer.toString(privates));
			
			// a scope-less root with a single child is reported under that child's scope
			Object scope = dataHolder.getScope();
			Object reportedScope = scope;
			if ((scope == null) && (children.length == 1))
			{
				reportedScope = children[0].getScope();
				children = children[0].getChildren();
			}
			
			// A compilation unit expands only when more than one child holder remains, and a type
			// never expands. Any other scope, null included, always expands. This one flag drives
			// both the bound check and the recursion below.
			boolean hasChildren = scope instanceof ICompilationUnit ? (children.length > 1) : !(scope instanceof IType);
			
			MetricResultImpl storedResult;
			// Only results that do not expand can carry the bound, and only when it is both
			// enabled and failed.
			if (!hasChildren && metric.maxCount.isEnabled() && !metric.maxCount.isValid(total))
				storedResult = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(total), new MetricResultBound[]{metric.maxCount});
			else
				storedResult = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(total));
			// Details are attached whether or not the bound is, so every result shows its
			// visibility split.
			storedResult.addDetail(percentageDetail);
			storedResult.addDetail(breakdownDetail);

			// When this is false the children are not visited at all, so nothing below that level
			// gets a result.
			if (hasChildren)
			{
				for (int i = 0; i < children.length; i++)
				{
					MetricResultImpl child = createResultFor(children[i]);
					storedResult.addChild(child);
				}
			}
			return storedResult;
		}
	}
}
