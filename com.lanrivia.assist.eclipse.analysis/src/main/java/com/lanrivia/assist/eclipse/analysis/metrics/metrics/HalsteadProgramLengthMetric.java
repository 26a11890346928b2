/*
 * Reports Halstead program length, taken from HalsteadData.getProgramLength, for each scope in the
 * collector's holder tree. The metric registers HalsteadDataCollector, and its analyzer waits
 * until analysisEnded to read that collector. It then converts the root data holder into nested
 * MetricResultImpl objects and adds them to the MetricsContext. Values are wrapped in a
 * SimpleMetricComputer.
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
 * Implements the Halstead Program Length Metric which is the Number of Operands + Number of Operators.
 */
public class HalsteadProgramLengthMetric extends CompilationUnitMetric {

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
        // this is handed in as both the metric stored on each result and the AnalysisItem required
        // by the base analyzer.
        return new HalsteadProgramLengthAnalyzer(this, context, this);
    }
    
    public static class HalsteadProgramLengthAnalyzer extends CompilationUnitAnalyzer {

        final HalsteadProgramLengthMetric metric;

        public HalsteadProgramLengthAnalyzer(HalsteadProgramLengthMetric metric, AnalysisContext context,
                AnalysisItem item) {
            super(context, item);
            this.metric = metric;
        }

        public void analysisEnded() {
            HalsteadDataCollector c = (HalsteadDataCollector) getContext().getAnalysisAssistant(
                    HalsteadDataCollector.class);
            // Depends on the collector registered in createAnalysisAssistants, and on the context
            // being a MetricsContext for the cast below.
            MetricResultImpl mm = createResultFor(c.getRootDataHolder());
            ((MetricsContext) getContext()).addResult(mm);
        }

        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            HalsteadData d = (HalsteadData) (dataHolder.getDataObject());
            ScopedDataHolder children[] = dataHolder.getChildren();

            Object scope = dataHolder.getScope();
            // With a null root scope, the walk moves down while there is one child whose scope is
            // not a type, replacing scope and children each time. The length value is still read
            // from the top holder's data.
            if (scope == null)
                while (children.length == 1 && !((children[0].getScope()) instanceof IType)) {
                    scope = children[0].getScope();
                    children = children[0].getChildren();
                }

            boolean children2Results = false;
            // Units recurse only when they hold at least two children. Types stop the recursion,
            // and every other scope, null included, recurses into all children.
            if (scope instanceof ICompilationUnit) {
                children2Results = children.length > 1;
            } else if (!(scope instanceof IType)) {
                children2Results = true;
            }

            // Missing data counts as 0.
            int mvalue = d == null ? 0 : d.getProgramLength();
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
