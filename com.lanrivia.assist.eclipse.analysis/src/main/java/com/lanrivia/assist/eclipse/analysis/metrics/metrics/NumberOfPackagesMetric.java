package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.PackageData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.PackageDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;

import org.eclipse.jdt.core.IJavaProject;

/**
 * <p>
 * How many packages?
 * </p>
 */
public class NumberOfPackagesMetric extends JDTMetric {

    // ************************************************************************
    // **  FIELDS
    // ************************************************************************

    /** Cached class of the package data collector assistant. */
    static Class packageDataCollectorClass;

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
        Class packageDataCollectorClass = NumberOfPackagesMetric.packageDataCollectorClass;
        if (packageDataCollectorClass == null)
            try {
                packageDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.PackageDataCollector"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                // Rethrown as an Error so callers need not declare ClassNotFoundException.
                throw new NoClassDefFoundError(e.getMessage());
            }
        NumberOfPackagesMetric.packageDataCollectorClass = packageDataCollectorClass;
        // The assistant is registered under this class; analysisEnded fetches it with the same
        // class as key.
        newContext.createAnalysisAssistant(packageDataCollectorClass);
    }

    /**
     * <p>
     * Initializes this analyzer.
     * </P>
     *
     * @param context is this analyzer's context.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new NumberOfPackagesAnalyzer(this, context, this);
    }

    /**
     * <p>
     * Represents an analyzer for this metric.
     * </p>
     */
    static public class NumberOfPackagesAnalyzer extends JDTAnalyzer {

        // ********************************************************************
        // **  FIELDS
        // ********************************************************************

        final NumberOfPackagesMetric metric; // parent metric of analyzer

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
        public NumberOfPackagesAnalyzer(NumberOfPackagesMetric metric, AnalysisContext newContext, AnalysisItem item) {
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

            // get the package data collector
            AnalysisContext context = getContext();
            Class packageDataCollectorClass = NumberOfPackagesMetric.packageDataCollectorClass;
            if (packageDataCollectorClass == null)
                try {
                    packageDataCollectorClass = Class.forName("com.lanrivia.assist.eclipse.analysis.metrics.collector.PackageDataCollector"); //$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            NumberOfPackagesMetric.packageDataCollectorClass = packageDataCollectorClass;
            // The assistant is the one registered in createAnalysisAssistants under the same
            // class.
            PackageDataCollector packageDataCollector = (PackageDataCollector) context.getAnalysisAssistant(packageDataCollectorClass);

            // create metric result object
            MetricResultImpl result = createResultFor(packageDataCollector.getRootDataHolder());
            
            // add result to context
            ((MetricsContext) getContext()).addResult(result);
        }

        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {

            // gather some data
            PackageData packageData = (PackageData) dataHolder.getDataObject();
            ScopedDataHolder[] dataHolderChildren = dataHolder.getChildren();

            // create data
            int packageCount = packageData.getPackageCount();
            int compilationUnitCount = packageData.getCompilationUnitCount();
            int classFileCount = packageData.getClassFileCount();
            int averageCompilationUnits;
            int averageClassFiles;
            // Integer division truncates: 7 compilation units over 3 packages average 2. With no
            // packages both averages are 0.
            if (packageCount == 0) {
                averageCompilationUnits = 0;
                averageClassFiles = 0;
            } else {
                averageCompilationUnits = compilationUnitCount / packageCount;
                averageClassFiles = classFileCount / packageCount;
            }
            int minCompilationUnits, maxCompilationUnits;
            // With no compilation units, minimum and maximum are shown as 0 rather than read from
            // the data. Class files below are handled the same way.
            if (compilationUnitCount == 0) minCompilationUnits = maxCompilationUnits = 0;
            else {
                minCompilationUnits = packageData.getMinCompilationUnitCount();
                maxCompilationUnits = packageData.getMaxCompilationUnitCount();
            }
            int minClassFiles, maxClassFiles;
            if (classFileCount == 0) minClassFiles = maxClassFiles = 0;
            else {
                minClassFiles = packageData.getMinClassFileCount();
                maxClassFiles = packageData.getMaxClassFileCount();
            }

            // create breakdown detail
            BreakdownDetail countsDetail = new BreakdownDetail("Package Contents"); //$NON-NLS-1$
            // addLine returns an id; the minimum, average and maximum lines use it as their
            // parent.
            Object compilationUnitsParentId = countsDetail.addLine(null, "compilation units", Integer.toString(compilationUnitCount)); //$NON-NLS-1$
            countsDetail.addLine(compilationUnitsParentId, "minimum", Integer.toString(minCompilationUnits)); //$NON-NLS-1$
            countsDetail.addLine(compilationUnitsParentId, "average", Integer.toString(averageCompilationUnits)); //$NON-NLS-1$
            countsDetail.addLine(compilationUnitsParentId, "maximum", Integer.toString(maxCompilationUnits)); //$NON-NLS-1$
            Object classFilesParentId = countsDetail.addLine(null, "class files", Integer.toString(classFileCount)); //$NON-NLS-1$
            countsDetail.addLine(classFilesParentId, "minimum", Integer.toString(minClassFiles)); //$NON-NLS-1$
            countsDetail.addLine(classFilesParentId, "average", Integer.toString(averageClassFiles)); //$NON-NLS-1$
            countsDetail.addLine(classFilesParentId, "maximum", Integer.toString(maxClassFiles)); //$NON-NLS-1$

            // get scope
            Object rawScope = dataHolder.getScope();
            Object scope = rawScope;
            // When the root holds a single project, that project becomes the top scope and its
            // children are used directly.
            if (rawScope == null && dataHolderChildren.length == 1) {
                scope = dataHolderChildren[0].getScope();
                dataHolderChildren = dataHolderChildren[0].getChildren();
            }

            // create result
            MetricResultImpl result = new MetricResultImpl(metric, scope, new SimpleMetricComputer(packageCount));
            result.addDetail(countsDetail);

            // add children
            if (scope instanceof IJavaProject) {
                for (int i = 0; i < dataHolderChildren.length; i++) {
                    MetricResultImpl child = createResultFor(dataHolderChildren[i]);
                    result.addChild(child);
                }
            }

            // return result
            return result;
        }
    }
}
