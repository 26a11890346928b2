/*
 * Counts methods per scope, split by visibility and by instance versus static, and reports them as
 * a tree of metric results with percentage and breakdown details. Before analysis the metric
 * registers a MethodDataCollector with the context. At the end of analysis, the nested analyzer
 * retrieves that collector by class, converts its holder tree from the root, and adds the root
 * result to the context as a MetricsContext. A stored preference can remove getters and setters
 * from the public instance count.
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
import com.lanrivia.assist.eclipse.analysis.metrics.collector.MethodData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.MethodDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class NumberOfMethodsMetric extends JDTMetric
{
	/**
	 * Private, yet the nested analyzer reads it directly, which Java allows within the enclosing
	 * class. It is null until setAnalysisItemSet runs.
	 */
	private IntegerMaximumBound maxCount;

	/**
	 * Appended to the metric's preference identifier to form the key of the accessor-exclusion
	 * flag.
	 */
	private static final String EXCLUDE_ACCESSORS_SUFFIX = ".excludeAccessors";
	public NumberOfMethodsMetric()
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
	
	/**
	 * Registers false as the default on every read, so an unset key yields false. The analyzer
	 * calls this once per holder, so a change is seen by the next holder converted.
	 */
	public boolean getExcludeAccessors()
	{
		String preferenceName = getPreferenceIdentifier() + EXCLUDE_ACCESSORS_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Only writes the flag; results that were already built are not recomputed.
	 */
	public void setExcludeAccessors(boolean exclude)
	{
		String preferenceName = getPreferenceIdentifier() + EXCLUDE_ACCESSORS_SUFFIX;
		getPreferenceStore().setValue(preferenceName, exclude);
	}
	
	public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet)
	{
		super.setAnalysisItemSet(newAnalysisItemSet);		
		maxCount = new IntegerMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 60);
	}

	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Loaded on first use and shared, so that registration and lookup use the same class key.
	 */
	static Class collectorClass;
	/**
	 * Must precede analysisEnded, which fetches the collector registered here by this class.
	 */
	public void createAnalysisAssistants(AnalysisContext newContext)
	{
		Class clazz;
		if ((clazz = collectorClass) == null)
		{
			try
			{
				collectorClass = clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.MethodDataCollector");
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
		return new NumberOfMethodsAnalyzer(this, newContext, this);
	}
	
	public static class NumberOfMethodsAnalyzer extends JDTAnalyzer
	{
		final NumberOfMethodsMetric metric;
		
		public NumberOfMethodsAnalyzer(NumberOfMethodsMetric newMetric, AnalysisContext newContext, AnalysisItem newItem)
		{
			super(newContext, newItem);
			metric = newMetric;
		}
		
		/**
		 * Converts the collector's whole holder tree; only the root result is added to the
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
					collectorClass = clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.MethodDataCollector");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}

			MethodDataCollector collector =
				(MethodDataCollector) context.getAnalysisAssistant(clazz);
	
			MetricResultImpl result = createResultFor(collector.getRootDataHolder());
			((MetricsContext) getContext()).addResult(result);
		}
		
		/**
		 * One result per holder: the method counts give the value and four details, and child
		 * holders become child results above the type level.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{
			MethodData methodData = (MethodData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			
			// Index 0 is read as public instance methods, 1 to 3 as protected, package and private
			// instance methods, and 4 to 7 as the same visibilities for static methods.
			int publicInstanceCount = methodData.getMethodCount(0);
			// Accessors are subtracted only from the public instance count, and every total below
			// uses the reduced value. For example, 10 public instance methods with 3 getters and 2
			// setters count as 5.
			if (metric.getExcludeAccessors())
				publicInstanceCount = publicInstanceCount - methodData.getGetterCount() - methodData.getSetterCount();

			int protectedInstanceCount = methodData.getMethodCount(1);
			int packageInstanceCount = methodData.getMethodCount(2);
			int privateInstanceCount = methodData.getMethodCount(3);
			
			int publicStaticCount = methodData.getMethodCount(4);
			int protectedStaticCount = methodData.getMethodCount(5);
			int packageStaticCount = methodData.getMethodCount(6);
			int privateStaticCount = methodData.getMethodCount(7);

			int publicCount = publicInstanceCount + publicStaticCount;
			int protectedCount = protectedInstanceCount + protectedStaticCount;
			int packageCount = packageInstanceCount + packageStaticCount;
			int privateCount = privateInstanceCount + privateStaticCount;

			// For example, 5 public, 2 protected and 4 private instance methods plus 1 public
			// static method give instanceCount 11, staticCount 1, totalCount 12 and publicCount 6.
			int instanceCount = publicInstanceCount + protectedInstanceCount + packageInstanceCount + privateInstanceCount;
			int staticCount = publicStaticCount + protectedStaticCount + packageStaticCount + privateStaticCount;
			int totalCount = instanceCount + staticCount;
			
			PercentageDetail scopePercentages = new PercentageDetail("Percentages by scope");				
			scopePercentages.addValue("instance", instanceCount);
			scopePercentages.addValue("static", staticCount);

			BreakdownDetail scopeBreakdown = new BreakdownDetail("Breakdown by scope");
			// addLine returns the new line's handle, which serves as the parent for the
			// per-visibility lines of that group.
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
				// The counts still come from the root's data; only the reported scope and the
				// children walked are taken from the single child.
				reportedScope = children[0].getScope();
				children = children[0].getChildren();
			}
			
			// Decided on the original scope. A compilation unit lists children only when it has
			// more than one, a type is always a leaf, and any other scope, including a collapsed
			// null root, lists its children.
			if (scope instanceof ICompilationUnit)
	            addChild = children.length > 1;
			else
				addChild = !(scope instanceof IType);

			MetricResultImpl result;
			// The bound is attached only to a leaf result, and only when it is enabled and rejects
			// totalCount.
			if ((!addChild) && (metric.maxCount.isEnabled()) && (!metric.maxCount.isValid(totalCount)))
				result = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(totalCount), new MetricResultBound[] { metric.maxCount });
			else
				result = new MetricResultImpl(metric, reportedScope, new SimpleMetricComputer(totalCount));
			
			result.addDetail(scopePercentages);
			result.addDetail(scopeBreakdown);
			result.addDetail(visibilityPercentages);
			result.addDetail(visibilityBreakdown);
			
			// A compilation unit with a single child holder gets no child result and carries its
			// own count as the value.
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
