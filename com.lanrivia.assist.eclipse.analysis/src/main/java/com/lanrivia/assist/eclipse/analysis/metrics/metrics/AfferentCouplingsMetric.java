/*
 * Reports afferent couplings: for each scope, a count taken from DependencyData, plus the names of
 * the external referencing types, sorted, as a detail. Only JDT and compilation-unit targets are
 * accepted. For a JDT target, only a JDTDependencyDataCollector is registered and createAnalyzer
 * returns the target's null analyzer. For a compilation-unit target, a
 * CompilationUnitDependencyDataCollector is also registered and given the JDT collector's
 * dependency analysis. AfferentCouplingsAnalyzer then builds the result tree from the JDT
 * collector's data when analysis ends. Collector classes are resolved by name and cached in static
 * fields.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;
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
import com.lanrivia.assist.eclipse.analysis.metrics.detail.ListDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.util.MetricsUtils;

import java.util.Arrays;

import org.eclipse.jdt.core.IJavaProject;

/**
 * This metric calculates the number of afferent couplings.
 */
public class AfferentCouplingsMetric extends AbstractMetric {

    /**
     * Cached JDTDependencyDataCollector class, null until first resolved. It is shared by
     * createAnalysisAssistants and the analyzer and is written without synchronization.
     */
    static Class jdtDependencyDataCollectorClass;
    /**
     * Cached CompilationUnitDependencyDataCollector class, resolved only on the compilation-unit
     * branch.
     */
    static Class compilationUnitDependencyDataCollectorClass;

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
        // Couplings have no fixed upper bound, so the largest double stands in for an open-ended
        // maximum.
        return Double.MAX_VALUE;
    }
    
    /**
     * @see com.lanrivia.assist.eclipse.analysis.metrics.core.Metric#isAppropriateFor(AnalysisTargetType)
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // A target type is rejected only when it is neither a JDT type nor a compilation-unit
        // type. Both accepted kinds then need their own handling in createAnalysisAssistants and
        // createAnalyzer.
        if ( !(targetType instanceof JDTAnalysisTargetType) &&
            !(targetType instanceof CompilationUnitAnalysisTargetType)) {
            return false;
        }
        return true;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.metrics.core.Metric#isAppropriateFor(AnalysisTarget)
     */
    public boolean isAppropriateFor(AnalysisTarget target) {
        if ( !(target instanceof JDTAnalysisTarget) &&
            !(target instanceof CompilationUnitAnalysisTarget)) {
            return false;
        }
        return true;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalysisAssistants(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public void createAnalysisAssistants(AnalysisContext context) {
        // Which collectors are registered depends on the current target. Any other target kind
        // gets no assistants, which fits isAppropriateFor accepting only these two kinds.
        AnalysisTarget target = context.getCurrentTarget();
        if (target instanceof JDTAnalysisTarget) {
            Class jdtDependencyDataCollectorClass = AfferentCouplingsMetric.jdtDependencyDataCollectorClass; 
            if (jdtDependencyDataCollectorClass == null) {
                try {
                    jdtDependencyDataCollectorClass =
                        Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                AfferentCouplingsMetric.jdtDependencyDataCollectorClass = jdtDependencyDataCollectorClass;
            }
            context.createAnalysisAssistant(jdtDependencyDataCollectorClass);
        } else if (target instanceof CompilationUnitAnalysisTarget) {
            // Resolves the same cached JDT collector class as the other branch, because the
            // compilation-unit path needs that collector too.
            Class jdtDependencyDataCollectorClass = AfferentCouplingsMetric.jdtDependencyDataCollectorClass; 
            if (jdtDependencyDataCollectorClass == null) {
                try {
                    jdtDependencyDataCollectorClass =
                        Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                AfferentCouplingsMetric.jdtDependencyDataCollectorClass = jdtDependencyDataCollectorClass;
            }
            // createAnalysisAssistant returns the assistant it created, and it is kept here so its
            // dependency analysis can be passed on below.
            JDTDependencyDataCollector jdtDependencyDataCollector = (JDTDependencyDataCollector)
                context.createAnalysisAssistant(jdtDependencyDataCollectorClass);

            Class compilationUnitDependencyDataCollectorClass = AfferentCouplingsMetric.compilationUnitDependencyDataCollectorClass; 
            if (compilationUnitDependencyDataCollectorClass == null) {
                try {
                    compilationUnitDependencyDataCollectorClass =
                        Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CompilationUnitDependencyDataCollector");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                AfferentCouplingsMetric.compilationUnitDependencyDataCollectorClass = compilationUnitDependencyDataCollectorClass;
            }
            CompilationUnitDependencyDataCollector compilationUnitDependencyDataCollector = (CompilationUnitDependencyDataCollector)
                context.createAnalysisAssistant(compilationUnitDependencyDataCollectorClass);
            // The JDT collector's dependency analysis is handed to the compilation-unit collector.
            // This is why the JDT collector is created first in this branch; reversing the order
            // would leave nothing to pass.
            compilationUnitDependencyDataCollector.setDependencyAnalysis(jdtDependencyDataCollector.getDependencyAnalysis());
        }
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        AnalysisTarget target = context.getCurrentTarget();
        if (target instanceof CompilationUnitAnalysisTarget) {
            return new AfferentCouplingsAnalyzer(this, context, this);
        } else {
            // JDT targets get the target's null analyzer, so only compilation-unit targets reach
            // the result-building code below.
            return target.createNullAnalyzer(context, this);
        }
    }
    
    
    static public class AfferentCouplingsAnalyzer extends CompilationUnitAnalyzer {

        final AfferentCouplingsMetric metric;
        
        public AfferentCouplingsAnalyzer(AfferentCouplingsMetric metric, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.metric = metric;
        }
        
        /**
         * @see com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer#analysisEnded()
         */
        public void analysisEnded() {
            // Results are read from the JDT collector, not the compilation-unit one. Its
            // registration in createAnalysisAssistants is therefore required on this path.
            AnalysisContext context = getContext();
            Class jdtDependencyDataCollectorClass = AfferentCouplingsMetric.jdtDependencyDataCollectorClass; 
            if (jdtDependencyDataCollectorClass == null) {
                try {
                    jdtDependencyDataCollectorClass =
                        Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.JDTDependencyDataCollector");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                AfferentCouplingsMetric.jdtDependencyDataCollectorClass = jdtDependencyDataCollectorClass;
            }
            // The cast relies on a JDTDependencyDataCollector having been registered in this
            // context under the cached class.
            JDTDependencyDataCollector collector = (JDTDependencyDataCollector) 
                context.getAnalysisAssistant(jdtDependencyDataCollectorClass);
            // we need to create all metric results
            MetricResultImpl result = createResultFor(collector.getRootDataHolder());
            ((MetricsContext) getContext()).addResult(result);
        }

        /**
         * Builds the result for one holder: the coupling count as its value and the referencing
         * type names as a list detail, then recurses into children under the scope rules below.
         */
        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            DependencyData dependencyData = (DependencyData) dataHolder.getDataObject(); 
            ScopedDataHolder[] children = dataHolder.getChildren();
            // calculate the value
            int count = dependencyData.getAfferentCouplings();
            TypeInformation[] types = dependencyData.getExternalReferencingTypes();
            // The array returned by getExternalReferencingTypes is sorted in place by name, so the
            // detail list is in name order.
            Arrays.sort(types, NodeInformation.SORT_BY_NAME);
            String[] typeNames = new String[types.length];
            // Names are copied in sorted order. An empty type array gives an empty list detail.
            for (int i = 0; i < types.length; i++) typeNames[i] = types[i].getName();
            // create the detail
            ListDetail externalReferencingTypes = new ListDetail("External types with references", typeNames);
            // create the result
            Object scope = dataHolder.getScope();
            Object reportedScope = scope;
            // result has no scope and only one child, copy the child values
            if (scope == null && children.length == 1) {
                reportedScope = children[0].getScope();
                children = children[0].getChildren();
            }
            // The value is not combined from children: each scope shows its own count as both text
            // and number. For example, a count of 7 gives the text from MetricsUtils.printInt(7)
            // and the value 7.0.
            MetricResultImpl result = new MetricResultImpl(metric, reportedScope,
                    new NonCombiningMetricComputer(MetricsUtils.printInt(count), count));
            result.addDetail(externalReferencingTypes);
            // if it is a project or has no scope then continue
            if (scope == null || scope instanceof IJavaProject) {
                // for all children
                for (int i = 0; i < children.length; i++) {
                    // Recursion goes on only below an unscoped holder or a Java project, so
                    // results for deeper scopes stay leaves. The check uses the original scope, so
                    // a collapsed root still recurses into its grandchildren.
                    MetricResultImpl child = createResultFor(children[i]);
                    result.addChild(child);
                }
            }
            return result;            
        }
    }
}
