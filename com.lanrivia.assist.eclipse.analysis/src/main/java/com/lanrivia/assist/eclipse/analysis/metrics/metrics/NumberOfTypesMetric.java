/*
 * Reports, for each scope of the analyzed code, how many types were found, split by kind
 * (interface or class) and by visibility. Before analysis the metric registers a TypeDataCollector
 * with the context. When analysis ends, its analyzer fetches that same collector, walks the
 * collector's tree of scoped data holders from the root, and builds one result per holder with
 * percentage and breakdown details. Package results carry the maximum-count bound only when that
 * bound is enabled and rejects the total. Recursion stops at compilation units.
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
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;

/**
 * This metric type counts the number of types seen in the code base.
 * 
 * <p>The data collected reflects counts of specific types seen, and the sum should cover all types
 * seen across the input set.
 * 
 */
public class NumberOfTypesMetric extends JDTMetric {
	/**
	 * Null until setAnalysisItemSet runs; createResultFor dereferences it only for package scopes,
	 * so that call must come before results for packages are built.
	 */
	protected IntegerMaximumBound maxCount;
	
	public NumberOfTypesMetric(){
		super();
	}
	
	public double getMinimumValue() {
		return 0.0d;
	}

	/**
	 * Double.MAX_VALUE leaves the range open above; any limit comes only through maxCount.
	 */
	public double getMaximumValue() {
		return Double.MAX_VALUE;
	}
	
	public IntegerMaximumBound getMaximumCount() {
		return maxCount;
	}
	
	public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet) {
		super.setAnalysisItemSet(newAnalysisItemSet);
		// Recreated on every item-set change, so the bound always reads this metric's own
		// preference store under its identifier.
		maxCount = new IntegerMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 30);
	}

	public boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * Loaded by name on first use and cached statically, shared by the metric and its analyzer;
	 * both check for null, so whichever runs first loads it.
	 */
	static Class typeDataCollectorClass;

	public void createAnalysisAssistants(AnalysisContext analysisContext) {
		if (typeDataCollectorClass == null) {
			try {
				typeDataCollectorClass = Class
						.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector");
			}
			catch (ClassNotFoundException ex) {
				// Rethrown as NoClassDefFoundError, an Error, so no checked exception reaches
				// callers.
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
		// The analyzer later retrieves this same instance by class in analysisEnded, so
		// registration must happen before analysis ends.
		analysisContext.createAnalysisAssistant(typeDataCollectorClass);
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		// The metric is passed twice, once as the metric that owns results and once as the
		// analysis item.
		return new NumberOfTypesAnalyzer(this, context, this);
	}

	static public class NumberOfTypesAnalyzer
		extends
			JDTAnalyzer {
		final NumberOfTypesMetric metric;
		public NumberOfTypesAnalyzer(NumberOfTypesMetric metric, AnalysisContext context, AnalysisItem analysisItem) {
			super(context, analysisItem);
			this.metric = metric;
		}

		public void analysisEnded() {
			AnalysisContext context = getContext();
			if (typeDataCollectorClass == null) {
				try {
					typeDataCollectorClass = Class
							.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector");
				}
				catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
			}
			// The cast assumes the collector registered in createAnalysisAssistants lives in this
			// same context.
			TypeDataCollector typeDataCollector = (TypeDataCollector) context
					.getAnalysisAssistant(typeDataCollectorClass);
		
			MetricResultImpl result = createResultFor(typeDataCollector.getRootDataHolder());

			((MetricsContext) getContext()).addResult(result);
		}

		/**
		 * Builds the result for one holder and, below scopes other than compilation units,
		 * recursively for its children, so the result tree mirrors the holder tree.
		 */
		public MetricResultImpl createResultFor(ScopedDataHolder rootData){
			TypeData typeData = (TypeData)rootData.getDataObject();
			
			ScopedDataHolder[] children = rootData.getChildren();
			
			// Indices 0–3 hold interface counts and 4–7 class counts, each in public, protected,
			// package, private order. E.g. 2 public interfaces, 5 public classes and 1 private
			// class give publicCount 7, privateCount 1, interfaceCount 2, classCount 6, totalCount
			// 8.
			int publicInterfaceCount = typeData.getTypeCount(0);
			int protectedInterfaceCount = typeData.getTypeCount(1);
			int defaultInterfaceCount = typeData.getTypeCount(2);
			int privateInterfaceCount = typeData.getTypeCount(3);
			int publicClassCount = typeData.getTypeCount(4);
			int protectedClassCount = typeData.getTypeCount(5);
			int defaultClassCount = typeData.getTypeCount(6);
			int privateClassCount = typeData.getTypeCount(7);
			int publicCount = publicInterfaceCount + publicClassCount;
			int protectedCount = protectedInterfaceCount + protectedClassCount;
			int defaultCount = defaultInterfaceCount + defaultClassCount;
			int privateCount = privateInterfaceCount + privateClassCount;
			int interfaceCount = publicInterfaceCount + protectedInterfaceCount + defaultInterfaceCount + privateInterfaceCount;
			int classCount = publicClassCount + protectedClassCount + defaultClassCount + privateClassCount;
			int totalCount = interfaceCount + classCount;
	
			// Raw counts are passed here, not ratios.
			PercentageDetail byKindPercentages = new PercentageDetail("Percentages by kind");
			byKindPercentages.addValue("interface",interfaceCount);
			byKindPercentages.addValue("class",classCount);
	
			BreakdownDetail byKind = new BreakdownDetail("Breakdown by kind");
			{
				// addLine returns a handle; passing it as the first argument nests later lines
				// under that line, while null makes a top-level line.
				Object interfaceByKind = byKind.addLine(null, "interface", Integer.toString(interfaceCount));
				byKind.addLine(interfaceByKind, "public", Integer.toString(publicInterfaceCount));
				byKind.addLine(interfaceByKind, "protected", Integer.toString(protectedInterfaceCount));
				// Default (package-private) visibility is labelled "package" in every detail.
				byKind.addLine(interfaceByKind, "package", Integer.toString(defaultInterfaceCount));
				byKind.addLine(interfaceByKind, "private", Integer.toString(privateInterfaceCount));
		
				Object classByKind = byKind.addLine(null, "class", Integer.toString(classCount));
				byKind.addLine(classByKind, "public", Integer.toString(publicClassCount));
				byKind.addLine(classByKind, "protected", Integer.toString(protectedClassCount));
				byKind.addLine(classByKind, "package", Integer.toString(defaultClassCount));
				byKind.addLine(classByKind, "private", Integer.toString(privateClassCount));
			}
			
			// The same counts regrouped by visibility, so the visibility and kind views both sum
			// to totalCount.
			PercentageDetail byVisibilityPercentages = new PercentageDetail("Percentages by visibility");
			byVisibilityPercentages.addValue("public",publicCount);
			byVisibilityPercentages.addValue("protected",protectedCount);
			byVisibilityPercentages.addValue("package",defaultCount);
			byVisibilityPercentages.addValue("private",privateCount);
			
			BreakdownDetail byVisibility =
			    new BreakdownDetail("Breakdown by visibility");
			{
				Object publicByVisibility = byVisibility.addLine(null, "public", Integer.toString(publicCount));
				byVisibility.addLine(publicByVisibility, "interface", Integer.toString(publicInterfaceCount));
				byVisibility.addLine(publicByVisibility, "class", Integer.toString(publicClassCount));
		
				Object protectedByVisibility = byVisibility.addLine(null, "protected", Integer.toString(protectedCount));
				byVisibility.addLine(protectedByVisibility, "interface", Integer.toString(protectedInterfaceCount));
				byVisibility.addLine(protectedByVisibility, "class", Integer.toString(protectedClassCount));
		
				Object defaultByVisibility = byVisibility.addLine(null, "package", Integer.toString(defaultCount));
				byVisibility.addLine(defaultByVisibility, "interface", Integer.toString(defaultInterfaceCount));
				byVisibility.addLine(defaultByVisibility, "class", Integer.toString(defaultClassCount));
		
				Object privateByVisibility = byVisibility.addLine(null, "private", Integer.toString(privateCount));
				byVisibility.addLine(privateByVisibility, "interface", Integer.toString(privateInterfaceCount));
				byVisibility.addLine(privateByVisibility, "class", Integer.toString(privateClassCount));
			}
			
			Object scope = rootData.getScope();
			Object reportedScope = scope;
			
			// A scopeless root with one child reports that child's scope and children, so the
			// single level is not shown twice. The counts still come from the root, and the
			// checks below use the promoted scope.
			if (scope == null && children.length == 1) {
				// promote single child
				reportedScope = children[0].getScope();
				scope = reportedScope;
				// The grandchildren become the children, so recursion continues below the promoted
				// child; that child's own data object is never read.
				children = children[0].getChildren();
			}
			
			MetricResultImpl result;
			
			// The && order means maxCount is only touched for package scopes; a bound is attached
			// only when it is enabled and isValid rejects totalCount, otherwise the result has
			// none.
			if (scope instanceof IPackageFragment && metric.maxCount.isEnabled() && !metric.maxCount.isValid(totalCount)) {
				result  =
					new MetricResultImpl(metric, reportedScope,
							new SimpleMetricComputer(totalCount),
						new MetricResultBound[] { metric.maxCount });
			}
			else {
				result  =
					new MetricResultImpl(metric, reportedScope, 
						new SimpleMetricComputer(totalCount)
					);
			}
			
			// Details are added kind first, then visibility, each percentage detail before its
			// breakdown.
			result.addDetail(byKindPercentages);
			result.addDetail(byKind);
			result.addDetail(byVisibilityPercentages);
			result.addDetail(byVisibility);
			
			// Compilation units are leaves: the holders beneath them get no results.
			if (scope instanceof ICompilationUnit) {
				return result;
			}
			else {
				// Each child holder yields its own child result through recursion.
				for(int i=0;i<children.length;i++){
					MetricResultImpl childResult = createResultFor(children[i]);
					result.addChild(childResult);
				}
				return result;
			}
		}
	}
}
