/*
 * Reports the number of distinct operands from the Halstead data, building one result per scope in
 * a tree. createAnalysisAssistants makes the HalsteadDataCollector available, and createAnalyzer
 * builds the analyzer that reads it. At analysisEnded, the analyzer walks the collector's root
 * holder recursively through createResultFor and adds the finished tree to the MetricsContext.
 * Results carry their value in a NonCombiningMetricComputer, together with the
 * MetricsUtils.printInt text of the same integer.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

/**
 * Implements the Halstead Number of Unique Operands Metric which is the number of
 * different operands.
 */
public class HalsteadNumberOfUniqueOperandsMetric extends CompilationUnitMetric {


    /**
     * Declares the value range as zero upward, with no practical upper bound.
     */
    public double getMinimumValue() {
        return 0.0;
    }

    public double getMaximumValue() {
        return Double.MAX_VALUE;
    }

    public void createAnalysisAssistants(AnalysisContext context) {
        context.createAnalysisAssistant(HalsteadDataCollector.class);
    }

    public Analyzer createAnalyzer(AnalysisContext context) {
        // Passing this as both the metric and the AnalysisItem ties every result to this metric
        // instance.
        return new HalsteadNumberOfUniqueOperandsAnalyzer(this, context, this);
    }
    
    public static class HalsteadNumberOfUniqueOperandsAnalyzer extends CompilationUnitAnalyzer {

        final HalsteadNumberOfUniqueOperandsMetric metric;

        public HalsteadNumberOfUniqueOperandsAnalyzer(HalsteadNumberOfUniqueOperandsMetric metric,
                AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.metric = metric;
        }

        public void analysisEnded() {
            HalsteadDataCollector c = (HalsteadDataCollector) getContext().getAnalysisAssistant(
                    HalsteadDataCollector.class);
            // Looks up the collector registered earlier by the metric; the context must also be a
            // MetricsContext, or the cast below fails.
            MetricResultImpl mm = createResultFor(c.getRootDataHolder());
            ((MetricsContext) getContext()).addResult(mm);
        }

        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            HalsteadData d = (HalsteadData) (dataHolder.getDataObject());
            ScopedDataHolder children[] = dataHolder.getChildren();

            Object scope = dataHolder.getScope();
            // When the root has no scope, descends while exactly one child exists and that child
            // is not a type, adopting the child's scope and children at each step. If the single
            // child is a type, the scope stays null and that type becomes a child result.
            if (scope == null)
                while (children.length == 1 && !((children[0].getScope()) instanceof IType)) {
                    scope = children[0].getScope();
                    children = children[0].getChildren();
                }

            boolean children2Results = false;
            if (scope instanceof ICompilationUnit) {
                // Children become results only for a compilation unit with more than one child, or
                // for a scope that is neither a unit nor a type. Types never expand further.
                children2Results = children.length > 1;
            } else if (!(scope instanceof IType)) {
                children2Results = true;
            }

            // A holder without a data object reports 0.
            int mvalue = d == null ? 0 : d.getNumberOfUniqueOperands();
            MetricResultImpl result = new MetricResultImpl(metric, scope, new NonCombiningMetricComputer(MetricsUtils
                    .printInt(mvalue), mvalue));

            if (children2Results)
                for (int i = 0; i < children.length; i++) {
                    MetricResultImpl cmm = createResultFor(children[i]);
                    result.addChild(cmm);
                }
            return result;
        }
    }
}
