/*
 * Reports each element's instability, a value between 0 and 1 read from dependency data, for JDT
 * and compilation-unit targets. createAnalysisAssistants registers the collectors that the current
 * target needs. For compilation-unit targets it also gives the unit collector the JDT collector's
 * dependency analysis, so both work from one set of dependency data. Only compilation-unit targets
 * get a real analyzer; its analysisEnded reads the JDT collector's root data holder, converts it
 * recursively into a result tree and adds that tree to the MetricsContext. Collector classes are
 * resolved by name on first use and cached in static fields.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CompilationUnitDependencyDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.DependencyData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.AbstractMetric;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

import org.eclipse.jdt.core.IJavaProject;

public class InstabilityMetric extends AbstractMetric {
	/**
	 * Collector classes resolved lazily and shared by the metric and its analyzer. Each stays null
	 * until it is first needed.
	 */
	static Class jdtDependencyDataCollectorClass;
	static Class compilationUnitDependencyDataCollectorClass;

	/**
	 * @see IPredefinedMetric#getMinimumValue()
	 */
	public double getMinimumValue() {
		return 0.0;
	}
	
	/**
	 * @see IPredefinedMetric#getMaximumValue()
	 */
	public double getMaximumValue() {
		return 1.0;
	}

	/**
	 * @see IMetric#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		// Accepts both JDT and compilation-unit target types. Any other type, including null,
		// yields false.
		if (	(targetType instanceof JDTAnalysisTargetType) ||
				(targetType instanceof CompilationUnitAnalysisTargetType)	) {
			return true;
		}
		return false;
	}

	/**
	 * @see IMetric#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		if ((target instanceof JDTAnalysisTarget) || (target instanceof CompilationUnitAnalysisTarget)) {
			return true;
		}
		return false;
	}

	/**
	 * @see IPredefinedMetric#createAnalysisAssistants()
	 */
	public void createAnalysisAssistants(AnalysisContext context) {
		AnalysisTarget target = context.getCurrentTarget();
		// JDT targets need only the dependency collector itself.
		if (target instanceof JDTAnalysisTarget) {
			if (jdtDependencyDataCollectorClass == null) {
				try {
					jdtDependencyDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			context.createAnalysisAssistant(jdtDependencyDataCollectorClass);
		} else if (target instanceof CompilationUnitAnalysisTarget) {
			if (jdtDependencyDataCollectorClass == null) {
				try {
					jdtDependencyDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			// The created JDT collector is kept because the unit collector below must be given its
			// dependency analysis. For that reason the JDT collector has to be created first.
			JDTDependencyDataCollector jdtCollector = (JDTDependencyDataCollector) context.createAnalysisAssistant(jdtDependencyDataCollectorClass);
			if (compilationUnitDependencyDataCollectorClass == null) {
				try {
					compilationUnitDependencyDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CompilationUnitDependencyDataCollector");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			CompilationUnitDependencyDataCollector cuCollector = (CompilationUnitDependencyDataCollector) context.createAnalysisAssistant(compilationUnitDependencyDataCollectorClass);
			// Links the unit collector to the dependency analysis that the JDT collector returns,
			// so both read the same dependency data.
			cuCollector.setDependencyAnalysis(jdtCollector.getDependencyAnalysis());
		}
	}

	/**
	 * @see IPredefinedMetric#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		AnalysisTarget target = context.getCurrentTarget();
		// Only unit targets get a real analyzer. Every other target receives its own null
		// analyzer, so for those targets this metric only sets up collectors.
		if (target instanceof CompilationUnitAnalysisTarget)
			return new InstabilityAnalyzer(this, context, this);
		else
			return target.createNullAnalyzer(context, this);
	}

	public static class InstabilityAnalyzer extends CompilationUnitAnalyzer {
		final InstabilityMetric metric;

		public InstabilityAnalyzer(InstabilityMetric metric, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.metric = metric;
		}

		/**
		 * @see AbstractAnalyzer#analysisEnded()
		 */
		public void analysisEnded() {
			AnalysisContext context = getContext();
			if (jdtDependencyDataCollectorClass == null) {
				try {
					jdtDependencyDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			// Results come from the JDT collector's tree even on unit targets, which is why both
			// collectors are registered for those targets.
			JDTDependencyDataCollector collector = (JDTDependencyDataCollector) context.getAnalysisAssistant(jdtDependencyDataCollectorClass);
			MetricResultImpl result = createResultFor(collector.getRootDataHolder());
			((MetricsContext) getContext()).addResult(result);
		}

		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
			DependencyData dependencyData = (DependencyData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			double instability = dependencyData.getInstability();
			Object elementScope = dataHolder.getScope();
			Object metricElementScope = elementScope;
			// A root with no scope and exactly one child is reported under that child's scope, and
			// the child's own children take its place. The value still comes from this root's
			// data. For example, a null root with one project holding four packages yields a
			// project-scoped result with four children.
			if (elementScope == null && children.length == 1) {
				metricElementScope = children[0].getScope();
				children = children[0].getChildren();
			}
			MetricResultImpl result = new MetricResultImpl(metric, metricElementScope, new NonCombiningMetricComputer(MetricsUtils.printDouble(instability), instability));
			// Only the root level and project level expand. Holders with any other scope, such as
			// packages, become leaf results.
			if (elementScope == null || elementScope instanceof IJavaProject) {
				for (int i = 0; i < children.length; i++) {
					MetricResultImpl child = createResultFor(children[i]);
					result.addChild(child);
				}
			}
			return result;
		}
	}
}
