/*
 * Reports the total operator count from the Halstead data as a tree of metric results. The metric
 * registers HalsteadDataCollector as an analysis assistant and creates the analyzer. When analysis
 * ends, the analyzer fetches that collector and turns its root data holder into nested results
 * through createResultFor. It then adds the tree to the context. The collector must already be
 * registered by createAnalysisAssistants when analysisEnded runs.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.HalsteadDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

/**
 * Implements the Halstead Number of Operators Metric which is the total occurrences of operators.
 */
public class HalsteadNumberOfOperatorsMetric extends CompilationUnitMetric {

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
        // The metric itself is passed twice: once as the owner recorded on every result, and once
        // as the analysis item given to the base analyzer.
        return new HalsteadNumberOfOperatorsAnalyzer(this, context, this);
    }
    

    public static class HalsteadNumberOfOperatorsAnalyzer extends CompilationUnitAnalyzer {

        final HalsteadNumberOfOperatorsMetric metric;

        public HalsteadNumberOfOperatorsAnalyzer(HalsteadNumberOfOperatorsMetric metric, AnalysisContext context,
                AnalysisItem item) {
            super(context, item);
            this.metric = metric;
        }

        public void analysisEnded() {
            HalsteadDataCollector c = (HalsteadDataCollector) getContext().getAnalysisAssistant(
                    HalsteadDataCollector.class);
            // The cast below throws ClassCastException unless the analyzer's context is a
            // MetricsContext.
            MetricResultImpl mm = createResultFor(c.getRootDataHolder());
            ((MetricsContext) getContext()).addResult(mm);
        }

        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            HalsteadData d = (HalsteadData) (dataHolder.getDataObject());
            ScopedDataHolder children[] = dataHolder.getChildren();

            Object scope = dataHolder.getScope();
            // A root with no scope is skipped through chains of single children until a child's
            // scope is a type. For example, null root → one compilation unit → two types ends with
            // the unit's scope and its two type holders. The count still comes from the holder
            // passed in, not from the descended one.
            if (scope == null)
                while (children.length == 1 && !((children[0].getScope()) instanceof IType)) {
                    scope = children[0].getScope();
                    children = children[0].getChildren();
                }

            boolean children2Results = false;
            // A compilation unit gets child results only when it has two or more children, so a
            // file with one type yields a single unit result. A type is always a leaf, and any
            // other scope, null included, gets one child per holder.
            if (scope instanceof ICompilationUnit) {
                children2Results = children.length > 1;
            } else if (!(scope instanceof IType)) {
                children2Results = true;
            }

            int mvalue = d == null ? 0 : d.getNumberOfOperators();
            MetricResultImpl result = new MetricResultImpl(metric, scope, new SimpleMetricComputer(mvalue));

            if (children2Results)
                for (int i = 0; i < children.length; i++) {
                    MetricResultImpl cmm = createResultFor(children[i]);
                    result.addChild(cmm);
                }
            return result;
        }
    }
}
