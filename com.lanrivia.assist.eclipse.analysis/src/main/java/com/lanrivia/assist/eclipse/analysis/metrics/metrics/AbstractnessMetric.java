/*
 * Computes abstractness: the share of abstract types among all types, from 0.0 to 1.0, for each
 * scope. Before analysis, createAnalysisAssistants registers a TypeDataCollector with the context.
 * When analysis ends, AbstractnessAnalyzer fetches that same collector and walks its tree of
 * scoped data holders from the root. It then adds one nested MetricResultImpl tree to the
 * MetricsContext. The collector's Class is resolved by name only while the shared static field
 * below is still null.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;

import org.eclipse.jdt.core.IJavaProject;

/**
 * This metric calculates the percentage of abstraction.
 */
public class AbstractnessMetric extends JDTMetric {

    /**
     * Cached TypeDataCollector class, null until first resolved. It is written without
     * synchronization, so concurrent first calls may each resolve it, which only repeats the
     * lookup.
     */
    static Class typeDataCollectorClass;
    
    public AbstractnessMetric() {
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
     */
    public boolean isEnabledByDefault() {
        return true;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.metrics.core.Metric#getMinimumValue()
     */
    public double getMinimumValue() {
        return 0.0;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.metrics.core.Metric#getMaximumValue()
     */
    public double getMaximumValue() {
        return 1.0;
    }
    
    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalysisAssistants(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void createAnalysisAssistants(AnalysisContext context) {
        // The static is copied to a local so the rest of the method works with one value. A failed
        // lookup is turned into a NoClassDefFoundError, an unchecked Error.
        Class typeDataCollectorClass = AbstractnessMetric.typeDataCollectorClass; 
        if (typeDataCollectorClass == null) {
            try {
                typeDataCollectorClass = 
                    Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            AbstractnessMetric.typeDataCollectorClass = typeDataCollectorClass;
        }
        // This registration must happen before analysisEnded, which looks the assistant up by the
        // same class.
        context.createAnalysisAssistant(typeDataCollectorClass);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        // The metric is passed twice: once typed, for building results, and once as the
        // AnalysisItem the base analyzer needs.
        return new AbstractnessAnalyzer(this, context, this);
    }
    
    
    static public class AbstractnessAnalyzer extends JDTAnalyzer {

        final AbstractnessMetric metric;
        
        public AbstractnessAnalyzer(AbstractnessMetric metric, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.metric = metric;
        }
        
        /**
         * @see com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer#analysisEnded()
         */
        public void analysisEnded() {
            AnalysisContext context = getContext();
            Class typeDataCollectorClass = AbstractnessMetric.typeDataCollectorClass; 
            if (typeDataCollectorClass == null) {
                try {
                    typeDataCollectorClass = 
                        Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                AbstractnessMetric.typeDataCollectorClass = typeDataCollectorClass;
            }
            // The cast relies on createAnalysisAssistants having registered a TypeDataCollector in
            // this same context.
            TypeDataCollector collector = (TypeDataCollector) 
                context.getAnalysisAssistant(typeDataCollectorClass);
            // we need to create all metric results
            MetricResultImpl result = createResultFor(collector.getRootDataHolder());
            ((MetricsContext) getContext()).addResult(result);
        }

        /**
         * Builds the result for one holder from its TypeData counts, then recurses into child
         * holders under the rules below.
         */
        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            TypeData typeData = (TypeData) dataHolder.getDataObject(); 
            ScopedDataHolder[] children = dataHolder.getChildren();
            // calculate the value
            int abstractCount = typeData.getAbstractTypeCount();
            int concreteCount = typeData.getConcreteTypeCount();
            int total = abstractCount + concreteCount;
            MetricComputer computer;
            // With no types at all, a quotient would divide by zero, so a fixed value of 0.0
            // labelled "0.0" is used instead.
            if (total == 0) {
                computer = new NonCombiningMetricComputer("0.0", 0.0);
            } else {
                // Example: 3 abstract and 9 concrete types give 3 / 12 = 0.25, which lies within
                // the declared 0.0 to 1.0 range.
                computer = new QuotientMetricComputer(abstractCount, 
                    abstractCount + concreteCount, true);
            }
            // create the detail
            PercentageDetail percentages = new PercentageDetail("Percentages by kind");
            percentages.addValue("abstract", abstractCount);
            percentages.addValue("concrete", concreteCount);
            // create the result
            Object scope = dataHolder.getScope();
            Object reportedScope = scope;
            // result has no scope and only one child, copy the child values
            if (scope == null && children.length == 1) {
                reportedScope = children[0].getScope();
                children = children[0].getChildren();
            }
            MetricResultImpl result = new MetricResultImpl(metric, reportedScope, computer);
            result.addDetail(percentages);
            // if it is a project or has no scope then continue
            if (scope == null || scope instanceof IJavaProject) {
                // for all children
                for (int i = 0; i < children.length; i++) {
                    // Recursion continues only below an unscoped holder or a Java project, so
                    // results for deeper scopes such as packages have no children. The test uses
                    // the original scope, so a collapsed root still recurses.
                    MetricResultImpl child = createResultFor(children[i]);
                    result.addChild(child);
                }
            }
            return result;            
        }
    }
}
