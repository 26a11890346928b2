/*
 * Reports each element's efferent coupling count from dependency data. Each result also carries
 * two name-sorted lists: the types that have external references and the types that are referenced
 * externally. JDT targets get only the JDT collector, while compilation-unit targets also get a
 * unit collector linked to the JDT collector's dependency analysis. Only compilation-unit targets
 * get a real analyzer, whose analysisEnded converts the JDT collector's root data holder into a
 * result tree. A preference-backed maximum bound is rebuilt each time the analysis item set
 * changes and is attached to package results whose count it rejects.
 */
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
import com.lanrivia.assist.eclipse.analysis.metrics.bound.DoubleMaximumBound;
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

public class LackOfCohesionOfMethods3Metric extends AbstractMetric {
	/**
	 * The bound checked against the efferent coupling count of packages.
	 */
	private DoubleMaximumBound bound;
	/**
	 * Collector classes resolved by name on first use and cached for both the metric and its
	 * analyzer.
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
		return Double.MAX_VALUE;
	}

	/**
	 * Returns the current bound, which stays null until setAnalysisItemSet has run.
	 */
	public DoubleMaximumBound getMaximumCount() {
		return bound;
	}

	/**
	 * @see IMetric#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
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
	 * @see AbstractMetric#setAnalysisItemSet(AnalysisItemSet)
	 */
	public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet) {
		super.setAnalysisItemSet(newAnalysisItemSet);
		// The bound is built after the superclass call, from the preference store and identifier,
		// with 1.0 given to its constructor. Each new item set replaces the previous bound.
		bound = new DoubleMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 1.0);
	}

	/**
	 * @see IPredefinedMetric#createAnalysisAssistants()
	 */
	public void createAnalysisAssistants(AnalysisContext context) {
		AnalysisTarget target = context.getCurrentTarget();
		// JDT targets need only the dependency collector.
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
			// Kept so the unit collector below can be given this collector's dependency analysis.
			JDTDependencyDataCollector jdtCollector = (JDTDependencyDataCollector) context.createAnalysisAssistant(jdtDependencyDataCollectorClass);
			if (compilationUnitDependencyDataCollectorClass == null) {
				try {
					compilationUnitDependencyDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CompilationUnitDependencyDataCollector");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			CompilationUnitDependencyDataCollector cuCollector = (CompilationUnitDependencyDataCollector) context.createAnalysisAssistant(compilationUnitDependencyDataCollectorClass);
			cuCollector.setDependencyAnalysis(jdtCollector.getDependencyAnalysis());
		}
	}

	/**
	 * @see IPredefinedMetric#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		AnalysisTarget target = context.getCurrentTarget();
		// Only unit targets get a real analyzer; every other target receives its own null
		// analyzer.
		if (target instanceof CompilationUnitAnalysisTarget)
			return new LackOfCohesionOfMethods3Analyzer(this, context, this);
		else
			return target.createNullAnalyzer(context, this);
	}

	public static class LackOfCohesionOfMethods3Analyzer extends CompilationUnitAnalyzer {
		final LackOfCohesionOfMethods3Metric metric;

		public LackOfCohesionOfMethods3Analyzer(LackOfCohesionOfMethods3Metric metric, AnalysisContext context, AnalysisItem item) {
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
			// Reads the JDT collector even on unit targets, which is why both collectors are
			// registered for them.
			JDTDependencyDataCollector collector = (JDTDependencyDataCollector) context.getAnalysisAssistant(jdtDependencyDataCollectorClass);
			MetricResultImpl result = createResultFor(collector.getRootDataHolder());
			((MetricsContext) getContext()).addResult(result);
		}

		public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
			DependencyData dependencyData = (DependencyData) dataHolder.getDataObject();
			ScopedDataHolder[] children = dataHolder.getChildren();
			// The reported value is this holder's efferent coupling count, printed as an integer.
			int efferentCoupling = dependencyData.getEfferentCouplings();

			TypeInformation[] typesWithExternalReferences = dependencyData.getTypesWithExternalReferences();
			// Sorting by name makes each detail list come out in a stable order. The names are
			// then copied into a plain string array for the list.
			Arrays.sort(typesWithExternalReferences, NodeInformation.SORT_BY_NAME);
			String[] elementExpressions = new String[typesWithExternalReferences.length];
			for (int i = 0; i < typesWithExternalReferences.length; i++) {
				elementExpressions[i] = typesWithExternalReferences[i].getName();
			}
			ListDetail typesWithExternalReferencesDetail = new ListDetail("Types with external references", elementExpressions);

			TypeInformation[] externallyReferencedTypes = dependencyData.getExternallyReferencedTypes();
			Arrays.sort(externallyReferencedTypes, NodeInformation.SORT_BY_NAME);
			// The same variable is reused for the second list. The first ListDetail already holds
			// the earlier array, so reassigning the variable leaves that list unchanged.
			elementExpressions = new String[externallyReferencedTypes.length];
			for (int i = 0; i < externallyReferencedTypes.length; i++) {
				elementExpressions[i] = externallyReferencedTypes[i].getName();
			}
			ListDetail efferentDetail = new ListDetail("Externally referenced types", elementExpressions);

			Object elementScope = dataHolder.getScope();
			Object metricElementScope;
			// A root with no scope and one child is shown under the child's scope, with the
			// grandchildren as its children. The count and both lists still come from the root's
			// data. For example, a null root with one project holding five packages gives a
			// project result with five package children.
			if (elementScope == null && children.length == 1) {
				metricElementScope = children[0].getScope();
				children = children[0].getChildren();
			} else
				metricElementScope = elementScope;

			MetricResultImpl result;
			// The bound is attached only when the original holder is a package, the bound is
			// enabled and it rejects the count. A collapsed root is never checked, even when its
			// displayed scope is a package, because the test uses elementScope and not
			// metricElementScope.
			if (elementScope instanceof IPackageFragment && metric.bound.isEnabled() && !metric.bound.isValid(efferentCoupling)) {
				result = new MetricResultImpl(metric, metricElementScope, new NonCombiningMetricComputer(MetricsUtils.printInt(efferentCoupling), efferentCoupling), new MetricResultBound[] { metric.bound });
			} else {
				result = new MetricResultImpl(metric, metricElementScope, new NonCombiningMetricComputer(MetricsUtils.printInt(efferentCoupling), efferentCoupling));
			}
			// Both lists are added to every result, leaves included.
			result.addDetail(typesWithExternalReferencesDetail);
			result.addDetail(efferentDetail);
			// Only the root level and project level expand. Packages and any other scopes become
			// leaves.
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
