/*
 * Reports the Halstead program vocabulary, read from HalsteadData.getProgramVocabulary, as a tree
 * of results matching the collector's scoped holders. createAnalysisAssistants registers the
 * HalsteadDataCollector that the analyzer later retrieves in analysisEnded. From the root holder,
 * createResultFor builds results recursively, and the top result is added to the MetricsContext.
 * Values use a NonCombiningMetricComputer holding both the printInt text and the integer.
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
 * Implements the Halstead Program Vocabulary Metric.
 */
public class HalsteadProgramVocabularyMetric extends CompilationUnitMetric {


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
        // Passes this twice: as the metric owning each result and as the analysis item for the
        // base analyzer.
        return new HalsteadProgramVocabularyAnalyzer(this, context, this);
    }
    
    public static class HalsteadProgramVocabularyAnalyzer extends CompilationUnitAnalyzer {

        final HalsteadProgramVocabularyMetric metric;

        public HalsteadProgramVocabularyAnalyzer(HalsteadProgramVocabularyMetric metric, AnalysisContext context,
                AnalysisItem item) {
            super(context, item);
            this.metric = metric;
        }

        public void analysisEnded() {
            HalsteadDataCollector c = (HalsteadDataCollector) getContext().getAnalysisAssistant(
                    HalsteadDataCollector.class);
            // The recursion starts at the collector's root holder; a context that is not a
            // MetricsContext makes the following cast throw.
            MetricResultImpl mm = createResultFor(c.getRootDataHolder());
            ((MetricsContext) getContext()).addResult(mm);
        }

        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            HalsteadData d = (HalsteadData) (dataHolder.getDataObject());
            ScopedDataHolder children[] = dataHolder.getChildren();

            Object scope = dataHolder.getScope();
            // A scopeless root skips single-child levels that are not types. For example, null →
            // unit → (type A) leaves scope = unit with children [A]. The vocabulary value still
            // comes from the holder passed in.
            if (scope == null)
                while (children.length == 1 && !((children[0].getScope()) instanceof IType)) {
                    scope = children[0].getScope();
                    children = children[0].getChildren();
                }

            boolean children2Results = false;
            // Here a unit with only type A produces no child results; two or more children, or a
            // scope that is neither unit nor type, would produce one child result each.
            if (scope instanceof ICompilationUnit) {
                children2Results = children.length > 1;
            } else if (!(scope instanceof IType)) {
                children2Results = true;
            }

            // A holder without data reports a vocabulary of 0.
            int mvalue = d == null ? 0 : d.getProgramVocabulary();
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
