/*
 * Counts the fields declared in each analysed scope and reports them as a tree of metric results,
 * each carrying percentage and breakdown details. Before analysis the metric registers a
 * FieldDataCollector with the context. When analysis ends, the nested analyzer fetches that same
 * collector by class, converts its tree of scoped data holders starting at the root, and adds the
 * root result to the context, which must be a MetricsContext. A static field caches the collector
 * class for both the metric and the analyzer.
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
import com.lanrivia.assist.eclipse.analysis.metrics.collector.FieldData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.FieldDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class NumberOfFieldsMetric extends JDTMetric
{
	/**
	 * Read only when a leaf result is built, so setAnalysisItemSet must have run before analysis
	 * ends or that read fails on null.
	 */
	protected IntegerMaximumBound maxCount;
	
	public NumberOfFieldsMetric()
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
		// Created after the superclass call from the metric's preference store and identifier;
		// each call replaces any earlier bound.
		maxCount = new IntegerMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 20);
	}

	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Loaded on first use and shared, so that registering and looking up the collector use one
	 * class key.
	 */
	static Class collectorClass;
	/**
	 * Has to run before analysisEnded, which fetches the collector registered here by the same
	 * class and casts it.
	 */
	public void createAnalysisAssistants(AnalysisContext newContext)
	{
		Class clazz;
		if ((clazz = collectorClass) == null)
		{
			try
			{
				collectorClass = clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.FieldDataCollector");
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
		return new NumberOfFieldsAnalyzer(this, newContext, this);
	}
	
	public static class NumberOfFieldsAnalyzer extends JDTAnalyzer
	{
		final NumberOfFieldsMetric metric;
		
		public NumberOfFieldsAnalyzer(NumberOfFieldsMetric newMetric, AnalysisContext newContext, AnalysisItem newItem)
		{
			super(newContext, newItem);
			metric = newMetric;
		}
		
		/**
		 * The whole holder tree becomes one result tree, and only its root is added to the
		 * context.
		 */
		public void analysisEnded()
		{
			AnalysisContext context = getContext();
			Class clazz;
			if ((clazz = collectorClass) == null)
			{
				try
				{
					collectorClass = clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.FieldDataCollector");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}

			FieldDataCollector collector =
				(FieldDataCollector) context.getAnalysisAssistant(clazz);
	
			MetricResultImpl result = createResultFor(collector.getRootDataHolder());
			((MetricsContext) getContext()).addResult(result);
		}
		
		/**
		 * Builds one result per holder from that holder's field counts, then recurses into child
		 * holders only above the type level.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{
			FieldData fieldData = (FieldData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			
			// The collector's eight counters are read by index: 0 to 3 as public, protected,
			// package and private instance fields, and 4 to 7 as the same visibilities for static
			// fields.
			int publicInstanceCount = fieldData.getFieldCount(0);
			int protectedInstanceCount = fieldData.getFieldCount(1);
			int packageInstanceCount = fieldData.getFieldCount(2);
			int privateInstanceCount = fieldData.getFieldCount(3);
			
			int publicStaticCount = fieldData.getFieldCount(4);
			int protectedStaticCount = fieldData.getFieldCount(5);
			int packageStaticCount = fieldData.getFieldCount(6);
			int privateStaticCount = fieldData.getFieldCount(7);

			int publicCount = publicInstanceCount + publicStaticCount;
			int protectedCount = protectedInstanceCount + protectedStaticCount;
			int packageCount = packageInstanceCount + packageStaticCount;
			int privateCount = privateInstanceCount + privateStaticCount;

			// totalCount is the metric value and equals the sum of the four visibility totals. For
			// example, 3 public instance, 5 private instance and 2 public static fields give
			// instanceCount 8, staticCount 2, publicCount 5 and totalCount 10.
			int instanceCount = publicInstanceCount + protectedInstanceCount + packageInstanceCount + privateInstanceCount;
			int staticCount = publicStaticCount + protectedStaticCount + packageStaticCount + privateStaticCount;
			int totalCount = instanceCount + staticCount;
			
			PercentageDetail scopePercentages = new PercentageDetail("Percentages by scope");				
			scopePercentages.addValue("instance", instanceCount);
			scopePercentages.addValue("static", staticCount);

			// Each top-level addLine returns a handle, which is passed as the parent of the lines
			// nested under that group.
			BreakdownDetail scopeBreakdown = new BreakdownDetail("Breakdown by scope");
			Object parent = scopeBreakdown.addLine(null, "instance", Integer.toString(instanceCount));
			scopeBreakdown.addLine(parent, "public", Integer.toString(publicInstanceCount));
			scopeBreakdown.addLine(parent, "protected", Integer.toString(protectedInstanceCount));
			scopeBreakdown.addLine(parent, "package", Integer.toString(packageInstanceCount));
			scopeBreakdown.addLine(parent, "private", Integer.toString(privateInstanceCount));
			parent = scopeBreakdown.addLine(null, "static", Integer.toString(staticCount));
			scopeBreakdown.addLine(parent, "public", Integer.toString(publicStaticCount));
			scopeBreakdown.addLine(parent, "protected", Integer.toString(protectedStaticCount));
			scopeBreakdown.addLine(parent, "package", Integer.toString(packageStaticCount));
			scopeBreakdown.addLine(parent, "private", Integer.toString(privateStaticCount));
			
			PercentageDetail visibilityPercentages = new PercentageDetail("Percentages by visibility");				
			visibilityPercentages.addValue("public", publicCount);
			visibilityPercentages.addValue("protected", protectedCount);
			visibilityPercentages.addValue("package", packageCount);
			visibilityPercentages.addValue("private", privateCount);

			BreakdownDetail visibilityBreakdown = new BreakdownDetail("Breakdown by visibility");
			parent = visibilityBreakdown.addLine(null, "public", Integer.toString(publicCount));
			visibilityBreakdown.addLine(parent, "instance", Integer.toString(publicInstanceCount));
			visibilityBreakdown.addLine(parent, "static", Integer.toString(publicStaticCount));
			parent = visibilityBreakdown.addLine(null, "protected", Integer.toString(protectedCount));
			visibilityBreakdown.addLine(parent, "instance", Integer.toString(protectedInstanceCount));
			visibilityBreakdown.addLine(parent, "static", Integer.toString(protectedStaticCount));
			parent = visibilityBreakdown.addLine(null, "package", Integer.toString(packageCount));
			visibilityBreakdown.addLine(parent, "instance", Integer.toString(packageInstanceCount));
			visibilityBreakdown.addLine(parent, "static", Integer.toString(packageStaticCount));
			parent = visibilityBreakdown.addLine(null, "private", Integer.toString(privateCount));
			visibilityBreakdown.addLine(parent, "instance", Integer.toString(privateInstanceCount));
			visibilityBreakdown.addLine(parent, "static", Integer.toString(privateStaticCount));

			Object scope = dataHolder.getScope();
			Object reportedScope = scope;
			boolean addChild;
			// An unscoped root with a single child is reported under that child's scope
			if (scope == null && children.length == 1)
			{
				// The counts above still come from the root's own data; only the reported scope
				// and the children to walk come from the single child.
				reportedScope = children[0].getScope();
				children = children[0].getChildren();
			}
			
			// The choice tests the original scope, so a collapsed unscoped root is neither a unit
			// nor a type and always lists the grandchildren. A compilation unit lists its children
			// only when it has two or more, and a type never does.
			if (scope instanceof ICompilationUnit)
	            addChild = children.length > 1;
			else
				addChild = !(scope instanceof IType);

			MetricResultImpl result;
			// The bound is attached only to leaf results, and only when it is enabled and rejects
			// totalCount.
			if ((!addChild) && (metric.maxCount.isEnabled()) && (!metric.maxCount.isValid(totalCount)))
				result = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(totalCount), new MetricResultBound[] { metric.maxCount });
			else
				result = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(totalCount));
			
			result.addDetail(scopePercentages);
			result.addDetail(scopeBreakdown);
			result.addDetail(visibilityPercentages);
			result.addDetail(visibilityBreakdown);
			
			// Each child follows the same rules, so the tree stops at types or at compilation
			// units with a single child holder.
			if (addChild)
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
