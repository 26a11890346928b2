/*
 * Computes the average number of methods per type over a tree of scoped type data and reports it
 * as a nested metric result. The metric asks the context for a TypeDataCollector. When analysis
 * ends, its analyzer reads that collector's root holder and recurses through createResultFor,
 * building one result per holder. Each result carries a quotient, or a fixed 0.0 when no types
 * were counted, a histogram of types by method count and a minimum/maximum breakdown. A stored
 * preference decides whether accessor methods are left out of every count, and the bound on the
 * average is assigned only in setAnalysisItemSet.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.DoubleMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByMethodSizeDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class AverageMethodsPerTypeMetric extends JDTMetric {

    /**
     * Upper bound on the average, checked in createResultFor; it stays null until
     * setAnalysisItemSet has run.
     */
    protected DoubleMaximumBound maxAverage;

    /**
     * Suffix appended to the preference identifier to form the key of the accessor-exclusion flag.
     */
    private static final String EXCLUDE_ACCESSOR_METHODS = ".excludeAccessorMethods";       

    @Override
    public double getMinimumValue() { return 0; }
    @Override
    public double getMaximumValue() { return Double.MAX_VALUE; }

    /**
     * Registers false as the store default before each read, so the flag reads false until
     * setExcludeAccessorMethods has stored a value.
     */
    public boolean getExcludeAccessorMethods() {
        String key = getPreferenceIdentifier() + EXCLUDE_ACCESSOR_METHODS;
        getPreferenceStore().setDefault(key, false);
        return getPreferenceStore().getBoolean(key);
    }

    /**
     * Writes under the same key that getExcludeAccessorMethods reads, and createResultFor reads
     * the flag again for every holder.
     */
    public void setExcludeAccessorMethods(boolean excludeAccessorMethods) {
        String key = getPreferenceIdentifier() + EXCLUDE_ACCESSOR_METHODS;
        getPreferenceStore().setValue(key,excludeAccessorMethods);
    }
    
    public DoubleMaximumBound getMaximumAverage() { return this.maxAverage; }
    
    @Override
    public void setAnalysisItemSet(AnalysisItemSet analysisItemSet) {
        super.setAnalysisItemSet(analysisItemSet);
        // The bound is built after the superclass has taken the item set, from this metric's store
        // and identifier with the arguments true and 10.
        this.maxAverage = new DoubleMaximumBound(getPreferenceStore(),getPreferenceIdentifier(),true,10);
    }

    @Override
    public boolean isEnabledByDefault() {
        return true;
    }
    
    @Override
    public void createAnalysisAssistants(AnalysisContext context) {
        // Registers the collector that analysisEnded later fetches by the same class and casts
        // without a check, so this call has to come first.
        context.createAnalysisAssistant(TypeDataCollector.class);
    }
    
    @Override
    public Analyzer createAnalyzer(AnalysisContext context) {
        // The metric is passed twice, once as the metric and once as the analysis item.
        return new AverageMethodsPerTypeAnalyzer(this, context, this);
    }

    public static class AverageMethodsPerTypeAnalyzer extends JDTAnalyzer {
        
        /**
         * Supplies the accessor flag and the bound that createResultFor reads.
         */
        final AverageMethodsPerTypeMetric metric;
        
        public AverageMethodsPerTypeAnalyzer(AverageMethodsPerTypeMetric metric, AnalysisContext context, AnalysisItem item) { 
            super(context,item);
            this.metric = metric;
        }
        
        @Override
        public void analysisEnded() {
            AnalysisContext context = getContext();
            // The whole result tree comes from one call on the root holder, and only its top
            // result is handed to the context.
            TypeDataCollector Collector = (TypeDataCollector)context.getAnalysisAssistant(TypeDataCollector.class);
            MetricResultImpl result = createResultFor(Collector.getRootDataHolder());            
            ((MetricsContext)getContext()).addResult(result);                        
        }
        
        /**
         * Builds the result for one holder and, when addChildren holds, recurses into the
         * children, so a single call from analysisEnded yields the full tree.
         */
        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            
            boolean excludeAccessors = metric.getExcludeAccessorMethods();
            
            TypeData typeData = (TypeData)dataHolder.getDataObject();

            ScopedDataHolder[] children = dataHolder.getChildren();

            // Totals come from the holder's own data, and every count below follows the same
            // accessor choice.
            int methodCount = excludeAccessors ? typeData.getTotalNonAccessorMethodCount() :  typeData.getTotalMethodCount();
            int typeCount   = typeData.getTypeCount();
            
            int minimum = 0;
            int maximum = 0;
            
            MetricComputer computer;
            
            // With no types the quotient is skipped and minimum and maximum stay 0. For example,
            // 30 methods over 4 types gives 30 / 4 = 7.5.
            if(typeCount > 0) {                
                computer = new QuotientMetricComputer(methodCount,typeCount,false);
                minimum  = excludeAccessors ? typeData.getMinNonAccessorMethodCount() : typeData.getMinMethodCount();
                maximum  = excludeAccessors ? typeData.getMaxNonAccessorMethodCount() : typeData.getMaxMethodCount();
            }
            else {
                computer = new NonCombiningMetricComputer("0.0",0.0);
            }            

            TypeCountByMethodSizeDetail detail = excludeAccessors ?
                new TypeCountByMethodSizeDetail("Types by Method Count",typeData.getTypeCountsByNonAccessorMethodSize()) :
                new TypeCountByMethodSizeDetail("Types by Method Count",typeData.getTypeCountsByMethodSize());
            
            // Minimum and maximum are written as plain integers, with null as the first argument
            // of each line.
            BreakdownDetail breakDown = new BreakdownDetail("Minimum and Maximum");            
            breakDown.addLine(null,"minimum",Integer.toString(minimum));
            breakDown.addLine(null,"maximum",Integer.toString(maximum));
            
            Object scope = dataHolder.getScope();
            Object reportedScope = scope;
            
             // If the scope of this leaf-node is null, and it
             // has only one child, move them up a Level
            if(scope == null && children.length == 1) {
                // Only the reported scope and the children change here. The computer and details
                // still come from the null-scope holder, and addChildren is decided from the
                // reported scope.
                reportedScope = children[0].getScope();
                // For example, a null-scope root with a single compilation-unit child is reported
                // as that unit, and the unit's children become the candidates for recursion.
                children = children[0].getChildren();
            }
            
            // If this leaf is at the type level or deeper,
            // don't report children. But if this is on the compilation
            // unit, report children if there are more than one
            
            boolean addChildren =
                (reportedScope instanceof ICompilationUnit ? children.length > 1 : !(reportedScope instanceof IType));            
            
            // A holder scoped to a type gets no children; a compilation unit gets them only when
            // it has two or more; any other scope, including null, gets them.
            MetricResultImpl result;
            
            // The bound is attached only to results that get no children, and only when it is
            // enabled and rejects the ordering value.
            if(!addChildren && metric.maxAverage.isEnabled() && !metric.maxAverage.isValid(computer.getOrderingValue())) {                    
                result = new MetricResultImpl(metric,reportedScope,computer,new MetricResultBound[] { metric.maxAverage });
            }
            else {
                result = new MetricResultImpl(metric,reportedScope,computer);
            }               
            
            // Both details are attached whether or not children are added.
            result.addDetail(detail);
            result.addDetail(breakDown);            

            if(addChildren) {
                // Each child repeats the flag read, bound check and details on its own holder.
                for(int i = 0; i < children.length; i++) {
                    MetricResultImpl child = createResultFor(children[i]);
                    result.addChild(child);
                }            
            }
            
            return result;
        }
    }
}
