/*
 * Reports the average number of parameters per method over the scoped tree that a
 * MethodDataCollector gathers. The metric registers that collector. Its analyzer reads the
 * collector's root holder when analysis ends, and createResultFor recurses down the holders. Each
 * result gets parameter count over method count, a histogram of methods by parameter count and a
 * minimum/maximum breakdown. The bound on the average is assigned only in setAnalysisItemSet and
 * is attached only to results without children whose average it rejects.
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
import com.lanrivia.assist.eclipse.analysis.metrics.collector.MethodData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.MethodDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.MethodCountByParameterSizeDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class AverageParametersPerMethodMetric extends JDTMetric {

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
        // The bound is rebuilt after the superclass has taken the item set, from this metric's
        // store and identifier with the arguments true and 6.
        this.maxAverage = new DoubleMaximumBound(getPreferenceStore(),getPreferenceIdentifier(),true,6);
    }
    
    @Override
    public boolean isEnabledByDefault() {
       return true;    
    }
    
    @Override
    public void createAnalysisAssistants(AnalysisContext context) {
        // Registers the collector that analysisEnded fetches and casts, so this call has to come
        // first.
        context.createAnalysisAssistant(MethodDataCollector.class);
    }
    
    @Override
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new AverageParametersPerMethodAnalyzer(this, context, this);
    }

    public static class AverageParametersPerMethodAnalyzer extends JDTAnalyzer {
        
        /**
         * Supplies the bound that createResultFor checks.
         */
        final AverageParametersPerMethodMetric metric;
        
        public AverageParametersPerMethodAnalyzer(AverageParametersPerMethodMetric metric, AnalysisContext context, AnalysisItem item) { 
            super(context,item);
            this.metric = metric;
        }
        
        @Override
        public void analysisEnded() {
            AnalysisContext context = getContext();
            MethodDataCollector Collector = (MethodDataCollector)context.getAnalysisAssistant(MethodDataCollector.class);
            // One recursive call on the root holder builds the whole tree, and only the top result
            // is added to the context.
            MetricResultImpl result = createResultFor(Collector.getRootDataHolder());            
            ((MetricsContext)getContext()).addResult(result);                        
        }
        
        /**
         * Builds the result for one holder and recurses into the children when addChildren holds.
         */
        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {
            
            MethodData methodData = (MethodData)dataHolder.getDataObject();
                                 
            ScopedDataHolder[] children = dataHolder.getChildren();
            
            int methodCount    = methodData.getMethodCount();
            int parameterCount = methodData.getParameterCount();
            
            MetricComputer computer;
            
            // The quotient is built only when the method count is positive. For example, 10
            // parameters over 4 methods gives 2.5.
            if(methodCount == 0) {
                computer = new NonCombiningMetricComputer("0.0",0.0);            
            }
            else {
                computer = new QuotientMetricComputer(parameterCount,methodCount,false);
            }          
            
            BreakdownDetail breakDown = new BreakdownDetail("Minimum and Maximum");            
            
            MethodCountByParameterSizeDetail detail =
                new MethodCountByParameterSizeDetail("Methods by Parameter Count",methodData.getMethodCountsByParameterSize());            
            
            // Minimum and maximum are read straight from the data, whatever the method count.
            breakDown.addLine(null,"minimum",Integer.toString(methodData.getMinParameterCount()));
            breakDown.addLine(null,"maximum",Integer.toString(methodData.getMaxParameterCount()));
            
            Object scope = dataHolder.getScope();
            Object reportedScope = scope;
            
             // If the scope of this leaf-node is null, and it
             // has only one child, move them up a Level
            if(scope == null && children.length == 1) {
                // Only the reported scope and the children come from the single child; the
                // computer and details stay those of the null-scope holder.
                reportedScope = children[0].getScope();
                children = children[0].getChildren();
            }
            
            // If this leaf is at the type level or deeper,
            // don't report children. But if this is on the compilation
            // unit, report children if there are more than one
            
            boolean addChildren =
                (scope instanceof ICompilationUnit ? children.length > 1 : !(scope instanceof IType));           
            
            // addChildren above tests the holder's own scope, not reportedScope, so a lifted null
            // scope counts as neither ICompilationUnit nor IType, and children are added.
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
