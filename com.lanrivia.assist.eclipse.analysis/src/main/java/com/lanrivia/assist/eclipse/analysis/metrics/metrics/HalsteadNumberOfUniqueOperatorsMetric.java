/*
 * Reports the number of distinct operators, producing a result tree shaped after the collector's
 * scoped data holders. The metric asks the context for a HalsteadDataCollector, and that collector
 * must exist before the analyzer finishes. When analysisEnded runs, the analyzer starts from the
 * collector's root holder, builds results recursively, and registers the top result with the
 * MetricsContext. Each value is wrapped in a NonCombiningMetricComputer along with its printInt
 * form.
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
 * Implements the Halstead Number of Unique Operators Metric which is the number of
 * different operators.
 */
public class HalsteadNumberOfUniqueOperatorsMetric extends CompilationUnitMetric {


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
        // The same metric object serves as the result owner and as the analysis item for
        // CompilationUnitAnalyzer.
        return new HalsteadNumberOfUniqueOperatorsAnalyzer(this, context, this);
    }
    
    public static class HalsteadNumberOfUniqueOperatorsAnalyzer extends CompilationUnitAnalyzer {

        final HalsteadNumberOfUniqueOperatorsMetric metric;

        public HalsteadNumberOfUniqueOperatorsAnalyzer(HalsteadNumberOfUniqueOperatorsMetric metric,
                AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.metric = metric;
        }

        public void analysisEnded() {
            HalsteadDataCollector c = (HalsteadDataCollector) getContext().getAnalysisAssistant(
                    HalsteadDataCollector.class);
            // Reads the collector created by createAnalysisAssistants; the result tree is built in
            // one recursive pass from its root.
            MetricResultImpl mm = createResultFor(c.getRootDataHolder());
            ((MetricsContext) getContext()).addResult(mm);
        }

        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            HalsteadData d = (HalsteadData) (dataHolder.getDataObject());
            ScopedDataHolder children[] = dataHolder.getChildren();

            Object scope = dataHolder.getScope();
            // An unscoped root is collapsed through single-child levels until it reaches a type
            // child or a level with zero or several children. For example, null → unit → (types A,
            // B) yields scope = unit with children A and B. The operator value is taken from the
            // original holder.
            if (scope == null)
                while (children.length == 1 && !((children[0].getScope()) instanceof IType)) {
                    scope = children[0].getScope();
                    children = children[0].getChildren();
                }

            boolean children2Results = false;
            // Example: a unit with types A and B gives a unit result with two type children, while
            // a unit with only A gives no children.
            if (scope instanceof ICompilationUnit) {
                children2Results = children.length > 1;
            } else if (!(scope instanceof IType)) {
                children2Results = true;
            }

            // A null data object yields 0 rather than an exception.
            int mvalue = d == null ? 0 : d.getNumberOfUniqueOperators();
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
