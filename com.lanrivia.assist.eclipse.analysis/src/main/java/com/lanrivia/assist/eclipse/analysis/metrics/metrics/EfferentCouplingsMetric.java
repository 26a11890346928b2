package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.IntegerMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CompilationUnitDependencyDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.DependencyData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.AbstractMetric;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.ListDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

import java.util.Arrays;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;

/**
 * Reports the efferent couplings count for each scope, with name-sorted lists of the types
 * involved as details. The maximum bound is judged only on package scopes.
 */
public class EfferentCouplingsMetric extends AbstractMetric
{

	/**
	 * Maximum value bound, checked for package scopes.
	 */
	protected IntegerMaximumBound maxCount;

	/**
	 * The analyzer for EfferentCouplingsMetric.
	 * 
	 * 
	 */
	public static class EfferentCouplingsAnalyzer extends CompilationUnitAnalyzer
	{

		/**
		 * Owns the results built here and supplies the maxCount bound read in createResultFor.
		 */
		final EfferentCouplingsMetric metric;

		/**
		 * The constructor for EfferentCouplingsAnalyzer. Only EfferentCouplingsMetric.createAnalyzer
		 * should construct these.
		 * 
		 * @param metric -
		 *            the metric which created this analyzer.
		 * @param context -
		 *            the context used.
		 * @param item -
		 *            the item being analyzed.
		 */
		public EfferentCouplingsAnalyzer(EfferentCouplingsMetric metric, AnalysisContext context,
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
			JDTDependencyDataCollector collector = (JDTDependencyDataCollector) context
					.getAnalysisAssistant(JDTDependencyDataCollector.class);
			// This collector always exists here, because this analyzer is only built for
			// compilation unit targets and createAnalysisAssistants creates the JDT collector for
			// them.
			MetricResultImpl result = createResultFor(collector.getRootDataHolder());
			((MetricsContext) getContext()).addResult(result);
		}

		/**
		 * Creates a result for a particular ScopedDataHolder returned by a DependencyDataCollector.
		 * This has to be done separately from the MetricResultCollector, because the collector has to
		 * work in multiple scopes at once.
		 * 
		 * @param dataHolder
		 *            the holder containing the current scope, its DependencyData and its children.
		 * @return a result containing the data for the current scope.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{
			DependencyData dependencyData = (DependencyData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			// The count and both detail lists come from this holder's own data, even when the
			// result below is reported under its single child's scope.
			int count = dependencyData.getEfferentCouplings();
			TypeInformation[] types;
			types = dependencyData.getTypesWithExternalReferences();
			// Sorted by name so each detail list appears in a stable, readable order.
			Arrays.sort(types, NodeInformation.SORT_BY_NAME);
			String[] typeNames = new String[types.length];
			for (int i = 0; i < types.length; i++)
				typeNames[i] = types[i].getName();
			ListDetail typesWithExternalReferences = new ListDetail(
					"Types with external references", typeNames);
			types = dependencyData.getExternallyReferencedTypes();
			Arrays.sort(types, NodeInformation.SORT_BY_NAME);
			// A fresh array leaves the names already handed to the first detail untouched.
			typeNames = new String[types.length];
			for (int i = 0; i < types.length; i++)
				typeNames[i] = types[i].getName();
			ListDetail externallyReferencedTypes = new ListDetail("Externally referenced types", typeNames);
			Object scope = dataHolder.getScope();
			Object reportedScope = scope;
			// A null root with exactly one child is reported under that child, and the child's
			// children take its place, so there is no empty top level. The bound check and the
			// recursion test below still see the original null scope.
			if (scope == null && children.length == 1)
			{
				reportedScope = children[0].getScope();
				children = children[0].getChildren();
			}
			MetricResultImpl result;
			EfferentCouplingsMetric metric = this.metric;
			// The bound is attached only when it is enabled and the package count breaks it;
			// otherwise the result carries no bound. maxCount stays null until setAnalysisItemSet
			// runs, and it is only dereferenced for package scopes.
			if (scope instanceof IPackageFragment && metric.maxCount.isEnabled()
				&& !metric.maxCount.isValid(count))
				result = new MetricResultImpl(metric, reportedScope, new NonCombiningMetricComputer(MetricsUtils.printInt(count), count), new MetricResultBound[] {
					metric.maxCount
				});
			else
				result = new MetricResultImpl(metric, reportedScope, new NonCombiningMetricComputer(MetricsUtils.printInt(count), count));
			result.addDetail(typesWithExternalReferences);
			result.addDetail(externallyReferencedTypes);
			// Recursion continues only below a null root or a project, so package results are
			// leaves and nothing under a package gets its own result.
			if (scope == null || scope instanceof IJavaProject)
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
	 * Checks whether this metric is appropriate for the kind of analysis target type.
	 * 
	 * @return true for JDT and compilation unit analysis target types, false otherwise.
	 * @see AnalysisTargetType
	 * @see JDTAnalysisTargetType
	 * @see CompilationUnitAnalysisTargetType
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (targetType instanceof JDTAnalysisTargetType
			|| targetType instanceof CompilationUnitAnalysisTargetType)
			return true;
		else
			return false;
	}

	/**
	 * Checks whether this metric is appropriate for the analysis target.
	 * 
	 * @return true for JDT and compilation unit analysis targets, false otherwise.
	 * @see #isAppropriateFor(AnalysisTargetType)
	 * @see JDTAnalysisTarget
	 * @see CompilationUnitAnalysisTarget
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (target instanceof JDTAnalysisTarget || target instanceof CompilationUnitAnalysisTarget)
			return true;
		else
			return false;
	}

	/**
	 * @param newAnalysisItemSet
	 *            The new analysis item set to set.
	 */
	@Override
	public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet)
	{
		super.setAnalysisItemSet(newAnalysisItemSet);
		// Rebuilt on every item set change so the bound is read from this metric's preference
		// store and identifier.
		maxCount = new IntegerMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 20);
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * Returns the maximum efferent couplings bound.
	 * 
	 * @return the maximum count bound.
	 */
	public IntegerMaximumBound getMaximumCount()
	{
		return maxCount;
	}

	/**
	 * JDT targets need only the JDT collector, compilation unit targets also need a compilation
	 * unit collector, and other targets get none.
	 */
	public void createAnalysisAssistants(AnalysisContext context)
	{
		AnalysisTarget target = context.getCurrentTarget();
		if (target instanceof JDTAnalysisTarget)
			context.createAnalysisAssistant(JDTDependencyDataCollector.class);
		else if (target instanceof CompilationUnitAnalysisTarget)
		{
			JDTDependencyDataCollector jdtCollector = (JDTDependencyDataCollector) context
					.createAnalysisAssistant(JDTDependencyDataCollector.class);
			CompilationUnitDependencyDataCollector cuCollector = (CompilationUnitDependencyDataCollector) context
					.createAnalysisAssistant(CompilationUnitDependencyDataCollector.class);
			// The JDT collector is created first because its dependency analysis is handed to the
			// compilation unit collector, so both work on the same analysis.
			cuCollector.setDependencyAnalysis(jdtCollector.getDependencyAnalysis());
		}
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		AnalysisTarget target = context.getCurrentTarget();
		if (target instanceof CompilationUnitAnalysisTarget)
			// only make the EfferentCouplingsAnalyzer for compilation units, anything else gets the
			// target's null analyzer
			return new EfferentCouplingsAnalyzer(this, context, this);
		else
			return target.createNullAnalyzer(context, this);
	}
}
