/*
 * Reports, for each scope, the total cyclomatic complexity recorded by a
 * CyclomaticComplexityDataCollector. Before analysis the metric creates that collector and copies
 * its four counting options from the AverageCyclomaticComplexityMetric in the same item set. When
 * analysis ends, the analyzer retrieves the collector and turns its tree of scoped holders into a
 * matching tree of results. Types are always leaves; a compilation unit gets child results only
 * when it holds more than one child.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CyclomaticComplexityData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CyclomaticComplexityDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class WeightedMethodsMetric extends CompilationUnitMetric {
	
	public WeightedMethodsMetric(){
		super();
	}
	
	public double getMinimumValue() {
		return 0.0d;
	}

	public double getMaximumValue() {
		return Double.MAX_VALUE;
	}
	
	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * Both classes are loaded by name on first use and cached statically across instances; the
	 * analyzer repeats the null check for collectorClass.
	 */
	static Class collectorClass;
	static Class averageMetricClass;

	public void createAnalysisAssistants(AnalysisContext analysisContext) {

		AnalysisItemSet analysisItemSet = getAnalysisItemSet();
		// the collector options are taken from the average cyclomatic complexity metric
		if (averageMetricClass == null) {
			try {
				averageMetricClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.metrics.AverageCyclomaticComplexityMetric");
			}
			catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
		
		// The returned item is cast and then dereferenced with no null check, so this metric needs
		// that metric to be in the same item set.
		AverageCyclomaticComplexityMetric avgMetric = (AverageCyclomaticComplexityMetric) 
			analysisItemSet.getAnalysisItemOfClass(averageMetricClass);

		if (collectorClass == null) {
			try {
				collectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CyclomaticComplexityDataCollector");
			}
			catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}

		// The collector is configured here, before analysis runs; analysisEnded later fetches the
		// same instance by class.
		CyclomaticComplexityDataCollector cycCompDataCollector = (CyclomaticComplexityDataCollector) 
				analysisContext.createAnalysisAssistant(collectorClass);

		// Copying all four options makes complexity here count the same constructs as the average
		// metric does.
		cycCompDataCollector.setIncludeCaseClauses(avgMetric.getIncludeCaseClauses());
		cycCompDataCollector.setIncludeCatchClauses(avgMetric.getIncludeCatchClauses());
		cycCompDataCollector.setIncludeConditionalOperator(avgMetric.getIncludeConditionalOperator());
		cycCompDataCollector.setIncludeConditionalLogicOperators(avgMetric.getIncludeConditionalLogicOperators());
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new WeightedMethodsAnalyzer(this, context, this);
	}

	static public class WeightedMethodsAnalyzer
		extends
			CompilationUnitAnalyzer {
		final WeightedMethodsMetric metric;

		public WeightedMethodsAnalyzer(WeightedMethodsMetric metric, AnalysisContext context, AnalysisItem analysisItem) {
			super(context, analysisItem);
			this.metric = metric;
		}

		public void analysisEnded() {
			AnalysisContext context = getContext();
			if (collectorClass == null) {
				try {
					collectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CyclomaticComplexityDataCollector");
				}
				catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
			}

			CyclomaticComplexityDataCollector cycCompDataCollector = 
					(CyclomaticComplexityDataCollector) context
							.getAnalysisAssistant(collectorClass);

			MetricResultImpl result =
				createResultFor(cycCompDataCollector.getRootDataHolder());

			((MetricsContext) getContext()).addResult(result);
		}
		
		public MetricResultImpl createResultFor(ScopedDataHolder rootData){
			CyclomaticComplexityData cycCompData =
					(CyclomaticComplexityData) rootData.getDataObject();
								
			ScopedDataHolder[] children = rootData.getChildren();
	
			Object scope = rootData.getScope();
			Object reportedScope = scope;
			// Only reportedScope is promoted; scope stays null, which is neither ICompilationUnit
			// nor IType, so includeChildren becomes true below.
			if (scope == null && children.length == 1) {
				// promote single child
				reportedScope = children[0].getScope();
				children = children[0].getChildren();
			}
	
			boolean includeChildren = false;
			// A compilation unit with a single child gets no child result, its own result standing
			// for it. E.g. a unit with two types gets two child results.
			if (scope instanceof ICompilationUnit) {
				includeChildren = children.length > 1;
			}
			else {
				// Types are leaves; every other scope, including null, always recurses into its
				// children.
				includeChildren = !(scope instanceof IType);
			}
			
			// The value is the holder's own total, taken as recorded rather than summed from child
			// results; after promotion it still comes from the scopeless root.
			int totalComplexity = cycCompData.getTotalComplexity();
			MetricResultImpl result;

			result =
			    new MetricResultImpl(metric, reportedScope,
			        new SimpleMetricComputer(totalComplexity));

			if (includeChildren) {
				// Each child holder yields its own child result through recursion.
				for(int i=0;i<children.length;i++){
					MetricResultImpl childResult = createResultFor(children[i]);
					result.addChild(childResult);	
				}
				return result;
			}
			else {
				return result;
			}
			
		}
	}
}
