/*
 * Reports the average number of child types per type over the scoped tree that a
 * TypeHierarchyDataCollector gathers. The metric registers that collector. Its analyzer reads the
 * collector's root holder when analysis ends, and createResultFor recurses down the holders. Each
 * result gets total child count over type count, a histogram of types by subtype count and a
 * minimum/maximum breakdown. Results without children whose average fails the enabled bound carry
 * that bound, which is assigned only in setAnalysisItemSet.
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
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeHierarchyData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeHierarchyDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountBySubtypeSizeDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

/**
 * The Average Number of Subtypes Metric
 */
public class AverageNumberOfSubtypesMetric extends JDTMetric {

    /**
     * Bound on the average; it stays null until setAnalysisItemSet has run.
     */
    protected DoubleMaximumBound maxAverage;

    @Override
    public double getMinimumValue() { return 0; }
    @Override
    public double getMaximumValue() { return Double.MAX_VALUE; }

    public DoubleMaximumBound getMaximumAverage() { return this.maxAverage; }
    
    @Override
    public void setAnalysisItemSet(AnalysisItemSet analysisItemSet) {
        super.setAnalysisItemSet(analysisItemSet);
        // The bound is rebuilt each time an item set is set, from this metric's store and
        // identifier with the arguments true and 6.
        this.maxAverage = new DoubleMaximumBound(getPreferenceStore(),getPreferenceIdentifier(),true,6);
    }

    @Override
    public void createAnalysisAssistants(AnalysisContext context) {
        // Registers the collector that analysisEnded fetches and casts, so this call has to come
        // first.
        context.createAnalysisAssistant(TypeHierarchyDataCollector.class);
    }
    
    @Override
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new AverageNumberOfSubtypesAnalyzer(this, context, this);
    }
    
    public static class AverageNumberOfSubtypesAnalyzer extends JDTAnalyzer  {
        
        /**
         * Supplies the bound that createResultFor checks.
         */
        final AverageNumberOfSubtypesMetric metric;
        
        public AverageNumberOfSubtypesAnalyzer(AverageNumberOfSubtypesMetric metric, AnalysisContext context, AnalysisItem item) { 
            super(context,item);
            this.metric = metric;
        }
        
        @Override
        public void analysisEnded() {
            AnalysisContext context = getContext();        
            TypeHierarchyDataCollector hierarchyCollector = (TypeHierarchyDataCollector)
                context.getAnalysisAssistant(TypeHierarchyDataCollector.class);
            // One recursive call on the root holder builds the whole tree, and only the top result
            // is added to the context.
            MetricResultImpl result = createResultFor(hierarchyCollector.getRootDataHolder());
            ((MetricsContext)getContext()).addResult(result);                        
        }
        
        /**
         * Builds the result for one holder and recurses into the children when addChildren holds.
         */
        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {

            TypeHierarchyData hierarchyData  = (TypeHierarchyData)dataHolder.getDataObject();
            
            ScopedDataHolder[] children = dataHolder.getChildren();          
            
            int totalChildTypes = hierarchyData.getTotalChildCount();
            int typeCount       = hierarchyData.getTypeCount();
            
            MetricComputer computer;    
            
            // The quotient is built only when the type count is positive. For example, 9 child
            // types across 3 types gives 3.0.
            if(typeCount == 0) {
                computer = new NonCombiningMetricComputer("0.0",0.0);
            }
            else {
                computer = new QuotientMetricComputer(totalChildTypes,typeCount,false);            
            }
            
            // These are read even when typeCount is 0, unlike the methods-per-type metric, which
            // leaves them at 0 in that case.
            int minimum = hierarchyData.getMinChildCount();       
            int maximum = hierarchyData.getMaxChildCount();

            TypeCountBySubtypeSizeDetail detail =
                new TypeCountBySubtypeSizeDetail("Types by Subtype Count",hierarchyData.getTypeCountsBySubtypeSize());
            
            BreakdownDetail breakDown = new BreakdownDetail("Minimum and Maximum");            
            breakDown.addLine(null,"minimum",Integer.toString(minimum));
            breakDown.addLine(null,"maximum",Integer.toString(maximum));
            
            Object scope = dataHolder.getScope();
            Object reportedScope = scope;
            
             // If the scope of this leaf-node is null, and it
             // has only one child, move them up a Level
            if(scope == null && children.length == 1) {
                // Only the reported scope and the children come from the single child; the
                // computer, the details and min/max stay those of the null-scope holder.
                reportedScope = children[0].getScope();
                children = children[0].getChildren();
            }
            
            // If this leaf is at the type level or deeper,
            // don't report children. But if this is on the compilation
            // unit, report children if there are more than one
            
            boolean addChildren =
                (scope instanceof ICompilationUnit ? children.length > 1 : !(scope instanceof IType));           
            
            // addChildren above tests the holder's own scope, not reportedScope, so after a null
            // scope is lifted the test sees null, which is neither ICompilationUnit nor IType, and
            // children are added.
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
                // Each child gets its own computer, details and bound check.
                for(int i = 0; i < children.length; i++) {
                    MetricResultImpl child = createResultFor(children[i]);
                    result.addChild(child);
                }            
            }
            
            return result;
        }        
    }    
}
