/*
 * Reports a normalized distance per scoped element from dependency data, within a declared range
 * of -1 to 1. Both JDT and compilation-unit targets are accepted, but only a compilation-unit
 * target gets a real analyzer; a JDT target gets only the JDT dependency collector and a null
 * analyzer. For compilation-unit targets, the compilation-unit collector is given the JDT
 * collector's dependency analysis. The analyzer later builds results from the JDT collector's
 * holder tree and flags packages whose distance fails the configured maximum.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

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
import com.lanrivia.assist.eclipse.analysis.metrics.bound.DoubleMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CompilationUnitDependencyDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.DependencyData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.AbstractMetric;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;

public class DistanceMetric extends AbstractMetric
{
	/**
	 * Maximum-distance bound created in setAnalysisItemSet. It is null until then and is read
	 * directly by the analyzer.
	 */
	protected DoubleMaximumBound maxDistance;

	public double getMinimumValue()
	{
		return -1;
	}

	public double getMaximumValue()
	{
		return 1;
	}

	public DoubleMaximumBound getMaximumDistance()
	{
		return maxDistance;
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		return targetType instanceof JDTAnalysisTargetType || targetType instanceof CompilationUnitAnalysisTargetType;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		return target instanceof JDTAnalysisTarget || target instanceof CompilationUnitAnalysisTarget;
	}

	public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet)
	{
		super.setAnalysisItemSet(newAnalysisItemSet);

		// The default maximum is 0.5, read through this metric's preference identifier.
		maxDistance = new DoubleMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 0.5);
	}
	
	/**
	 * Each cached class is loaded by name once and reused as the key for creating and fetching its
	 * collector.
	 */
	static Class jdtDependencyDataCollectorClass;
	static Class compilationUnitDependencyDataCollectorClass;
	public void createAnalysisAssistants(AnalysisContext context)
	{
        // Which collectors are created depends on the current target's kind, and a target of
        // neither kind gets none.
        AnalysisTarget target = context.getCurrentTarget();
        if (target instanceof JDTAnalysisTarget) {
        	if (jdtDependencyDataCollectorClass == null)
        	{
        		try
        		{
        			jdtDependencyDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
        		}
        		catch (ClassNotFoundException e)
        		{
        			throw new NoClassDefFoundError(e.getMessage());
        		}
        	}

        	
            // Nothing in this class reads the JDT collector for a JDT target, since createAnalyzer
            // returns a null analyzer there.
            context.createAnalysisAssistant(jdtDependencyDataCollectorClass);
        }
        else if (target instanceof CompilationUnitAnalysisTarget) {

    		if (jdtDependencyDataCollectorClass == null)
        	{
        		try
        		{
        			jdtDependencyDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
        		}
        		catch (ClassNotFoundException e)
        		{
        			throw new NoClassDefFoundError(e.getMessage());
        		}
        	}
        	// The JDT collector must be created first because its dependency analysis is passed to
        	// the compilation-unit collector below.
        	JDTDependencyDataCollector jdtDependencyDataCollector = (JDTDependencyDataCollector)context.createAnalysisAssistant(jdtDependencyDataCollectorClass);

        	if (compilationUnitDependencyDataCollectorClass == null)
        	{
        		try
        		{
        			compilationUnitDependencyDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CompilationUnitDependencyDataCollector");
        		}
        		catch (ClassNotFoundException e)
        		{
        			throw new NoClassDefFoundError(e.getMessage());
        		}
        	}
            CompilationUnitDependencyDataCollector compilationUnitDependencyDataCollector = (CompilationUnitDependencyDataCollector)context.createAnalysisAssistant(compilationUnitDependencyDataCollectorClass);
            // Both collectors now share one dependency analysis object, and the analyzer reads its
            // values from the JDT collector's holders.
            compilationUnitDependencyDataCollector.setDependencyAnalysis(jdtDependencyDataCollector.getDependencyAnalysis());
        }
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		AnalysisTarget target = context.getCurrentTarget();
        // Only compilation-unit targets get a DistanceAnalyzer; other targets get the target's own
        // null analyzer, so they add no distance result from this class.
        if (target instanceof CompilationUnitAnalysisTarget) {			
    		return new DistanceAnalyzer(this, context, this);
        }
        else {
        	return target.createNullAnalyzer(context, this);
        }
	}

	public static class DistanceAnalyzer extends CompilationUnitAnalyzer
	{
		final DistanceMetric metric;
		public DistanceAnalyzer(DistanceMetric newMetric, AnalysisContext newContext, AnalysisItem newAnalysisItem)
		{
			super(newContext, newAnalysisItem);
			metric = newMetric;
		}
		
		public void analysisEnded()
		{
	 		AnalysisContext context = getContext();
			// Loaded here as well, so this lookup does not depend on createAnalysisAssistants
			// having filled the static field.
			if (jdtDependencyDataCollectorClass == null)
			{
				try
				{
					jdtDependencyDataCollectorClass = Class
							.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}

			JDTDependencyDataCollector JDTDependencyDataCollector = (JDTDependencyDataCollector) context.getAnalysisAssistant(jdtDependencyDataCollectorClass);
			MetricResultImpl result = createResultFor(JDTDependencyDataCollector.getRootDataHolder());
			MetricsContext metricsContext = (MetricsContext)getContext();
			metricsContext.addResult(result);

	 		
		}		
		
		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder)
		{
			DependencyData myData = (DependencyData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();

			// Each node shows its holder's own normalized distance; nothing is combined from
			// children.
			double dLocal = myData.getNormalizedDistance();
			Object scope = dataHolder.getScope();
			Object actualScope = scope;

			// A null root with one child is shown as that child, and its children are listed
			// directly beneath it.
			if (scope == null && children.length == 1)
			{
				actualScope = children[0].getScope();
				children = children[0].getChildren();
			}			

			MetricResultImpl result;
			// Only package fragments are tested against the bound, so project and root results
			// never carry it. Whether a distance passes is decided by the bound's isValid, and the
			// bound must also be enabled.
			if (scope instanceof IPackageFragment && metric.maxDistance.isEnabled() && !metric.maxDistance.isValid(dLocal))
			{
				result = new MetricResultImpl(metric, actualScope, new NonCombiningMetricComputer(MetricsUtils.printDouble(dLocal), dLocal), new MetricResultBound[] { metric.maxDistance });
			}
			else
			{
				result = new MetricResultImpl(metric, actualScope, new NonCombiningMetricComputer(MetricsUtils.printDouble(dLocal), dLocal));
			}

			// Recursion descends only from a null scope or a Java project, so the tree goes root,
			// then projects, then packages, with packages as leaves. For example, a null root with
			// one project lists that project's packages directly.
			if (scope == null || scope instanceof IJavaProject)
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
