package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.IntegerMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * <p>
 * How many semi-colons within a compilation unit?
 * </p>
 */
public class NumberOfSemicolonsMetric extends JDTMetric {

    // ************************************************************************
    // **  FIELDS
    // ************************************************************************

    /** The maximum number of semicolons allowed. */
    protected IntegerMaximumBound maxCount;

    // ************************************************************************
    // **  METHODS
    // ************************************************************************

    /**
     * <p>
     * Returns the minimum value this metric can return.
     * </p>
     * 
     * @return The minimum value this metric can return.
     */
    public double getMinimumValue() {
        return 0;
    }

    /**
     * <p>
     * Returns the maximum value this metric can return.
     * </p>
     * 
     * @return The maximum value this metric can return.
     */
    public double getMaximumValue() {
        return Double.MAX_VALUE;
    }

    /**
     * <p>
     * Returns the maximum number of semicolons allowed.
     * </p>
     * 
     * @return The maximum number of semicolons allowed.
     */
    public IntegerMaximumBound getMaximumCount() {
        return maxCount;
    }

    /**
     * <p>
     * Sets the set of all AnalysisItem objects to which this item should react.
     * </p>
     * 
     * @param newAnalysisItemSet is the set of all AnalysisItem objects to which this item should react. Null can be used
     * to indicate that this AnalysisItem should react to all other AnalysisItems.
     */
    public void setAnalysisItemSet(AnalysisItemSet newAnalysisItemSet) {
        super.setAnalysisItemSet(newAnalysisItemSet);
        // The bound is rebuilt whenever the item set changes and reads its settings from the
        // preference store, with 2000 as its value. maxCount stays null until this runs.
        maxCount = new IntegerMaximumBound(getPreferenceStore(), getPreferenceIdentifier(), true, 2000);
    }

    /**
     * This metric is enabled by default.
     * 
     * @return True.
     */
    public boolean isEnabledByDefault() {
        return true;
    }

    /**
     * <p>
     * Creates any assistants that this metric will need. The assistants defined for a parent metric will also be defined
     * for a metric child that doesn't define the assistants itself.
     * </p>
     * 
     * @param newContext is the context to which all of this metric's assistants belong.
     */
    public void createAnalysisAssistants(AnalysisContext newContext) {
        // The collector class is resolved by name once and cached in the static field.
        // analysisEnded repeats the same lookup.
        Class characterDataCollectorClass = NumberOfSemicolonsMetric.characterDataCollectorClass;
        if (characterDataCollectorClass == null)
            try {
                characterDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        NumberOfSemicolonsMetric.characterDataCollectorClass = characterDataCollectorClass;
        // The assistant is registered under this class; analysisEnded fetches it with the same
        // class as key.
        newContext.createAnalysisAssistant(characterDataCollectorClass);
    }

    /**
     * <p>
     * Used to get the assistants.
     * </p>
     */
    static Class characterDataCollectorClass;

    /**
     * <p>
     * Initializes this analyzer.
     * </P>
     * 
     * @param context is this analyzer's context.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new NumberOfSemicolonsAnalyzer(this, context, this);
    }

    /**
     * <p>
     * Represents an analyzer for this metric.
     * </p>
     */
    static public class NumberOfSemicolonsAnalyzer extends JDTAnalyzer {

        // ********************************************************************
        // **  FIELDS
        // ********************************************************************

        final NumberOfSemicolonsMetric metric; // parent metric of analyzer

        // ********************************************************************
        // **  CONSTRUCTORS
        // ********************************************************************

        /**
         * <p>
         * Creates a new analyzer for the given metric with the given AnalysisContext.
         * </p>
         * 
         * @param newContext is the AnalysisContext on which this AnalysisItem should work.
         */
        public NumberOfSemicolonsAnalyzer(NumberOfSemicolonsMetric metric, AnalysisContext newContext, AnalysisItem item) {
            super(newContext, item);
            this.metric = metric;
        }

        // ********************************************************************
        // **  METHODS
        // ********************************************************************

        /**
         * <p>
         * Adds the appropriate data to the root data holder. This will add everything that was found under a project. This
         * should be overriden if you do any resource-specific (CompilationUnit-specific or ClassFile-specific) searching.
         * </p>
         */
        public void analysisEnded() {

            // get the character data collector
            AnalysisContext context = getContext();
            Class characterDataCollectorClass = NumberOfSemicolonsMetric.characterDataCollectorClass;
            if (characterDataCollectorClass == null)
                try {
                    characterDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.CharacterDataCollector"); //$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            NumberOfSemicolonsMetric.characterDataCollectorClass = characterDataCollectorClass;
            // The assistant is the one registered in createAnalysisAssistants under the same
            // class.
            CharacterDataCollector characterDataCollector = (CharacterDataCollector) context.getAnalysisAssistant(characterDataCollectorClass);

            // create metric result
            MetricResultImpl result = createResultFor(characterDataCollector.getRootDataHolder());
            
            // add result to context
            ((MetricsContext) getContext()).addResult(result);
        }

        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {

            // gather some data
            CharacterData characterData = (CharacterData) dataHolder.getDataObject();
            ScopedDataHolder[] dataHolderChildren = dataHolder.getChildren();
            // Despite its name, this holds the semicolon count.
            int numberOfCharacters = characterData.getSemicolonCount();

            // get scope
            Object rawScope = dataHolder.getScope();
            Object scope = rawScope;
            // When the root holds a single child, that child becomes the top scope and its
            // children are used directly.
            if (rawScope == null && dataHolderChildren.length == 1) {
                scope = dataHolderChildren[0].getScope();
                dataHolderChildren = dataHolderChildren[0].getChildren();
            }

            // add result for this scope (and children if not a CU), with the bound attached when a CU exceeds it
            MetricResultImpl result;
            // The bound is attached only to compilation-unit results, and only when it is enabled
            // and the count fails isValid. Project and package totals never carry it.
            if (rawScope instanceof ICompilationUnit && metric.maxCount.isEnabled()
                    && metric.maxCount.isValid(numberOfCharacters) == false) {
                result = new MetricResultImpl(metric, scope, new SimpleMetricComputer(numberOfCharacters),
                        new MetricResultBound[] { metric.maxCount });
            }
            else result = new MetricResultImpl(metric, scope, new SimpleMetricComputer(numberOfCharacters));
            // Compilation units are leaves, so nothing below them is reported.
            if (rawScope instanceof ICompilationUnit) return result;

            // add children
            for (int i = 0; i < dataHolderChildren.length; i++) {
                // Root, project and package results recurse into every child holder.
                MetricResultImpl child = createResultFor(dataHolderChildren[i]);
                result.addChild(child);
            }

            // return result
            return result;
        }
    }
}
