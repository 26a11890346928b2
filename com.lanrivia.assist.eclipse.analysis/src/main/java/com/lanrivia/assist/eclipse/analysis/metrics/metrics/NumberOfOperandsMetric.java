package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.IntStack;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * <p>
 * How many "operands" are within a member?
 * </p>
 */
public class NumberOfOperandsMetric extends CompilationUnitMetric {

    // ************************************************************************
    // **  FIELDS
    // ************************************************************************

    /** The preference key for whether or not to include case clauses in the metric statistics. */
    protected static final String INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX = ".includeCaseClauses"; //$NON-NLS-1$

    /** The preference key for whether or not to include catch clauses in the metric statistics. */
    protected static final String INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX = ".includeCatchClauses"; //$NON-NLS-1$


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
     * Returns true if case clauses should be included in the metric's statistics. The default value is
     * <code>true</code>.
     * </p>
     *
     * @return True if case clauses should be included in the metric's statistics.
     */
    public boolean getIncludeCaseClauses() {

        // determine if our setting has been recorded yet
        String preferenceKey = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX).toString();
        // The default is registered on every read so getBoolean returns true until a value is
        // stored. The key is the preference identifier plus the suffix; a null identifier still
        // yields a key, starting with "null".
        getPreferenceStore().setDefault(preferenceKey, true);

        // return our setting
        return getPreferenceStore().getBoolean(preferenceKey);
    }

    /**
     * <p>
     * Sets whether or not case clauses should be included in the metric's statistics.
     * </p>
     *
     * @param newIncludeCaseClauses is <code>true</code> if case clauses should be included in the metric's statistics.
     */
    public void setIncludeCaseClauses(boolean newIncludeCaseClauses) {
        // This key must be built exactly as in getIncludeCaseClauses, or the stored value is never
        // read back.
        String preferenceKey = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX).toString();
        getPreferenceStore().setValue(preferenceKey, newIncludeCaseClauses);
    }

    /**
     * <p>
     * Returns true if catch clauses should be included in the metric's statistics. The default value is
     * <code>true</code>.
     * </p>
     *
     * @return True if catch clauses should be included in the metric's statistics.
     */
    public boolean getIncludeCatchClauses() {

        // determine if our setting has been recorded yet
        String preferenceKey = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX).toString();
        getPreferenceStore().setDefault(preferenceKey, true);

        // return our setting
        return getPreferenceStore().getBoolean(preferenceKey);
    }

    /**
     * <p>
     * Sets whether or not catch clauses should be included in the metric's statistics.
     * </p>
     *
     * @param newIncludeCatchClauses is <code>true</code> if catch clauses should be included in the metric's statistics.
     */
    public void setIncludeCatchClauses(boolean newIncludeCatchClauses) {
        // This key must be built exactly as in getIncludeCatchClauses, or the stored value is
        // never read back.
        String preferenceKey = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX).toString();
        getPreferenceStore().setValue(preferenceKey, newIncludeCatchClauses);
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
     * Initializes this analyzer.
     * </P>
     *
     * @param context is this analyzer's context.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        // The metric is passed both as the owning metric and as the analysis item the analyzer
        // works for.
        return new NumberOfOperandsAnalyzer(this, context, this);
    }

    // ************************************************************************
    // **  INNER CLASSES
    // ************************************************************************

    /**
     * <p>
     * Represents an analyzer for this metric.
     * </p>
     */
    static public class NumberOfOperandsAnalyzer extends CompilationUnitAnalyzer {

        // ********************************************************************
        // **  FIELDS
        // ********************************************************************

        /** <strong>Child Pattern (Tree of ScopedDataHolders)</strong>: This is the object that acts as the parent root of the tree. */
        protected ScopedDataHolder rootDataHolder;

        /** <strong>Child Pattern (Tree of ScopedDataHolders)</strong>: This map retrieves scope objects by their Java element. Subclasses can add to or remove from this map. */
        protected HashMap scopeMap;

        /** <strong>Visitor Information</strong>: Nested scopes are pushed and popped on here as they are visited. */
        protected Stack scopeStack;

        /** <strong>Visitor Information</strong>: Complexities in other scopes that are not yet finished. */
        protected IntStack complexities;
        
        /**
         * Read during visiting for the case and catch preferences, so those settings are fetched
         * from the preference store on every switch, case and catch.
         */
        final NumberOfOperandsMetric metric; // parent metric of analyzer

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
        public NumberOfOperandsAnalyzer(NumberOfOperandsMetric metric, AnalysisContext newContext, AnalysisItem item) {
            super(newContext, item);
            this.metric = metric;
            // The root has a null scope. Projects hang below it, then packages, compilation units
            // and types, built lazily by findScopeFor.
            this.rootDataHolder = new ScopedDataHolder(null);
            this.scopeMap = new HashMap();
            this.scopeStack = new Stack();
            this.complexities = new IntStack();
        }

        // ********************************************************************
        // **  ASTVISITOR METHODS
        // ********************************************************************

        /**
         * Visits an anonymous class declaration.
         */
        public boolean visit(AnonymousClassDeclaration node) {
            // Each enterType pushes a scope that the matching exitType pops. Every type kind needs
            // both a visit and an endVisit, or member counts land in the wrong type.
            return enterType(node);
        }

        /**
         * Visits an anonymous class declaration.
         */
        public void endVisit(AnonymousClassDeclaration node) {
            exitType(node);
        }

        /**
         * Visits an annotation type declaration.
         */
        public boolean visit(AnnotationTypeDeclaration node) {
            return enterType(node);
        }

        /**
         * Visits an annotation type declaration.
         */
        public void endVisit(AnnotationTypeDeclaration node) {
            exitType(node);
        }

        /**
         * Visits an enum declaration.
         */
        public boolean visit(EnumDeclaration node) {
            return enterType(node);
        }

        /**
         * Visits an enum declaration.
         */
        public void endVisit(EnumDeclaration node) {
            exitType(node);
        }

        public boolean visit(TypeDeclaration node) {
            return enterType(node);
        }

        public void endVisit(TypeDeclaration node) {
            exitType(node);
        }

        /**
         * Every fragment, including local variables inside method bodies, opens its own count
         * starting at 1. Decision points inside its initializer count toward the fragment, not the
         * enclosing method.
         */
        public boolean visit(VariableDeclarationFragment node) {
            complexities.push(1);
            return true;
        }

        public void endVisit(VariableDeclarationFragment node) {
            // Pops the entry pushed in visit and records it as one member of the innermost open
            // type. peek fails if no type has been entered.
            int complexity = complexities.pop();
            ScopedDataHolder currentScope = (ScopedDataHolder) scopeStack.peek();
            ((ComplexityData) currentScope.getDataObject()).addComplexity(complexity);
        }

        public boolean visit(Initializer node) {
            complexities.push(1);
            return true;
        }

        public void endVisit(Initializer node) {
            int complexity = complexities.pop();
            ScopedDataHolder currentScope = (ScopedDataHolder) scopeStack.peek();
            ((ComplexityData) currentScope.getDataObject()).addComplexity(complexity);
        }

        /**
         * Starts the method at 1. Decision points in its body add to this entry until a nested
         * member pushes its own.
         */
        public boolean visit(MethodDeclaration node) {
            complexities.push(1);
            return true;
        }

        public void endVisit(MethodDeclaration node) {
            // The pop must balance the push in visit(MethodDeclaration), or later members read the
            // wrong count.
            int complexity = complexities.pop();
            ScopedDataHolder currentScope = (ScopedDataHolder) scopeStack.peek();
            ((ComplexityData) currentScope.getDataObject()).addComplexity(complexity);
        }

        public boolean visit(ForStatement node) {
            // Each decision point adds one to the innermost member still open, the entry pushed
            // last.
            complexities.increment(1);
            return true;
        }

        public boolean visit(DoStatement node) {
            complexities.increment(1);
            return true;
        }

        public boolean visit(IfStatement node) {
            complexities.increment(1);
            return true;
        }

        public boolean visit(ConditionalExpression node) {
            complexities.increment(1);
            return true;
        }

        public boolean visit(WhileStatement node) {
            complexities.increment(1);
            return true;
        }

        public boolean visit(CatchClause node) {
            // Catch clauses count only when the preference is on, which is the default.
            if (metric.getIncludeCatchClauses()) {
                complexities.increment(1);
            }
            return true;
        }

        public boolean visit(SwitchStatement node) {
            // Switches and cases are exclusive. With case clauses excluded, the whole switch
            // counts once. Otherwise each SwitchCase, including default, counts instead. For three
            // cases plus default that is 4 when included and 1 when excluded.
            if (!metric.getIncludeCaseClauses()) {
                complexities.increment(1);
            }
            return true;
        }

        public boolean visit(SwitchCase node) {
            if (metric.getIncludeCaseClauses()) {
                complexities.increment(1);
            }
            return true;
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

            // create metric result object
            MetricResultImpl result = createResultFor(rootDataHolder);
            
            // add result to context
            ((MetricsContext) getContext()).addResult(result);
        }

        /**
         * Builds the result for one holder and, where allowed, recurses into its children. The
         * value is the average count per member.
         */
        public MetricResultImpl createResultFor(ScopedDataHolder dataHolder) {

            // gather some data
            ComplexityData complexityData = (ComplexityData) dataHolder.getDataObject();
            ScopedDataHolder[] dataHolderChildren = dataHolder.getChildren();

            // create computer
            int totalMetricValue = complexityData.getTotalComplexity();
            int typeCount = complexityData.getMemberCount();
            MetricComputer computer;
            // A scope with no members gets a fixed 0.0 result, avoiding a division by zero.
            // Otherwise the value is total over members, e.g. 12 over 4 members gives 3.0.
            if (typeCount == 0) computer = new NonCombiningMetricComputer("0.0", 0.0); //$NON-NLS-1$
            else computer = new QuotientMetricComputer(totalMetricValue, typeCount, false);

            // get scope
            Object rawElement = dataHolder.getScope();
            Object element = rawElement;
            // When the root holds a single project, that project is reported at the top and its
            // children are used directly, skipping one level.
            if (rawElement == null && dataHolderChildren.length == 1) {
                element = dataHolderChildren[0].getScope();
                dataHolderChildren = dataHolderChildren[0].getChildren();
            }

            // create breakdown detail
            BreakdownDetail countsDetail = new BreakdownDetail("Minimum and Maximum"); //$NON-NLS-1$
            // If no member was recorded below this scope, these show the starting values
            // Integer.MAX_VALUE and Integer.MIN_VALUE.
            countsDetail.addLine(null, "minimum", Integer.toString(complexityData.getMinComplexity())); //$NON-NLS-1$
            countsDetail.addLine(null, "maximum", Integer.toString(complexityData.getMaxComplexity())); //$NON-NLS-1$

            // create result
            MetricResultImpl result = new MetricResultImpl(metric, element, computer);
            result.addDetail(countsDetail);

            // add children
            boolean hasChildren;
            // The test uses the raw scope, so a collapsed root still expands. A compilation unit
            // expands only when it declares more than one type, and types are always leaves. Root,
            // projects and packages always expand.
            if (rawElement instanceof ICompilationUnit) hasChildren = dataHolderChildren.length > 1;
            else hasChildren = (rawElement instanceof IType == false);
            if (hasChildren) {
                for (int i = 0; i < dataHolderChildren.length; i++) {
                    MetricResultImpl child = createResultFor(dataHolderChildren[i]);
                    result.addChild(child);
                }
            }

            // return result
            return result;
        }

        /**
         * <p>
         * This method should be called by <code>visit()</code> methods that visit new type scopes.
         * </p>
         *
         * @param node is the AST node.
         */
        private boolean enterType(ASTNode node) {

            // this node's target must be a CompilationUnitAnalysisTarget object
            CompilationUnitAnalysisTarget target = (CompilationUnitAnalysisTarget) getContext().getCurrentTarget();
            // The cast requires the current target to be a CompilationUnitAnalysisTarget.
            ICompilationUnit compilationUnit = target.getCompilationUnit();

            // get the IType the represents this type
            IType type = (IType) ASTNodeUtilities.getJavaElement(compilationUnit, node);
            // Nested and anonymous types get their own holder directly under the compilation unit,
            // not under the enclosing type.
            ScopedDataHolder currentScope = findScopeFor(type);

            // add a new ComplexityData for this type
            new ComplexityData(currentScope);
            scopeStack.push(currentScope);

            // continue with visitation
            return true;
        }

        /**
         * <p>
         * This method should be called by <code>endVisit()</code> methods that visit new type scopes.
         * </p>
         *
         * @param node is the AST node.
         */
        private void exitType(ASTNode node) {
            // Must balance the push in enterType; the node itself is not needed.
            scopeStack.pop();
        }

        /**
         * <p>
         * This returns the scope holder associated with the Java element that is represented by the given argument. This
         * will be registered as a child of the resource's parent. If the scope does not already exist, it will be created.
         * </p>
         *
         * @param javaElement is the Java element whose appropriate scope object should be returned.
         */
        protected ScopedDataHolder findScopeFor(IType javaElement) {
            // Holders are created once per element and cached in scopeMap. A missing parent chain
            // is created on the way up: compilation unit, package, project, then root.
            ScopedDataHolder scope = (ScopedDataHolder) scopeMap.get(javaElement);
            if (scope == null) {
                scope = new ScopedDataHolder(javaElement);
                ScopedDataHolder parent = findScopeFor(javaElement.getCompilationUnit());
                parent.addChild(scope);
                scopeMap.put(javaElement, scope);
            }
            return scope;
        }

        /**
         * <p>
         * This returns the scope holder associated with the Java element that is represented by the given argument. This
         * will be registered as a child of the resource's parent. If the scope does not already exist, it will be created.
         * </p>
         *
         * @param javaElement is the Java element whose appropriate scope object should be returned.
         */
        protected ScopedDataHolder findScopeFor(ICompilationUnit javaElement) {
            ScopedDataHolder scope = (ScopedDataHolder) scopeMap.get(javaElement);
            if (scope == null) {
                scope = new ScopedDataHolder(javaElement);
                // The package fragment ancestor becomes the parent holder of the compilation unit.
                ScopedDataHolder parent = findScopeFor((IPackageFragment) javaElement.getAncestor(IJavaElement.PACKAGE_FRAGMENT));
                parent.addChild(scope);
                scopeMap.put(javaElement, scope);
            }
            return scope;
        }

        /**
         * <p>
         * This returns the scope holder associated with the Java element that is represented by the given argument. This
         * will be registered as a child of the resource's parent. If the scope does not already exist, it will be created.
         * </p>
         *
         * @param javaElement is the Java element whose appropriate scope object should be returned.
         */
        protected ScopedDataHolder findScopeFor(IPackageFragment javaElement) {
            ScopedDataHolder scope = (ScopedDataHolder) scopeMap.get(javaElement);
            if (scope == null) {
                scope = new ScopedDataHolder(javaElement);
                ScopedDataHolder parent = findScopeFor(javaElement.getJavaProject());
                parent.addChild(scope);
                scopeMap.put(javaElement, scope);
            }
            return scope;
        }

        /**
         * <p>
         * This returns the scope holder associated with the Java element that is represented by the given argument. This
         * will be registered as a child of the resource's parent. If the scope does not already exist, it will be created.
         * </p>
         *
         * @param javaElement is the Java element whose appropriate scope object should be returned.
         */
        protected ScopedDataHolder findScopeFor(IJavaProject javaElement) {
            ScopedDataHolder scope = (ScopedDataHolder) scopeMap.get(javaElement);
            if (scope == null) {
                scope = new ScopedDataHolder(javaElement);
                // Projects are the only holders attached directly to the root.
                rootDataHolder.addChild(scope);
                scopeMap.put(javaElement, scope);
            }
            return scope;
        }
    }

    /**
     * <p>
     * This data object holds the data related to the metric for a Java element.
     * </p>
     */
    static public class ComplexityData extends DataObject {

        // ********************************************************************
        // **  FIELDS
        // ********************************************************************

        /** <strong>Data</strong>: The cumulative complexities for all type definitions below this scope. */
        protected int totalComplexity = 0;
        /** <strong>Data</strong>: The smallest complexity of any member below this scope. */
        protected int minComplexity = Integer.MAX_VALUE;
        /** <strong>Data</strong>: The largest complexity of any member below this scope. */
        protected int maxComplexity = Integer.MIN_VALUE;
        /** <strong>Data</strong>: The number of members below this scope. */
        protected int memberCount = 0;

        /** <strong>Factory</strong>: The singleton data factory that should be used when data objects of this class are needed. */
        public static final DataFactory FACTORY = new DataFactory() {
            // Merges child data. Totals and member counts add, minimum and maximum take the
            // extremes. For (total 5, 2 members, min 1, max 4) and (3, 1, 3, 3) the result is (8,
            // 3, 1, 4). With no children all fields keep their starting values.
            public DataObject fromData(ScopedDataHolder owner, DataObject[] children) {
                ComplexityData newObject = new ComplexityData(owner);
                for (int i = 0; i < children.length; i++) {
                    ComplexityData old = (ComplexityData) children[i];
                    newObject.totalComplexity += old.totalComplexity;
                    newObject.minComplexity = Math.min(newObject.minComplexity, old.minComplexity);
                    newObject.maxComplexity = Math.max(newObject.maxComplexity, old.maxComplexity);
                    newObject.memberCount += old.memberCount;
                }
                return newObject;
            }
        };

        // ********************************************************************
        // **  CONSTRUCTORS
        // ********************************************************************

        /**
         * <p>
         * Creates a new object of this class with the given reference to the data holder that owns it.
         * </p>
         *
         * @param newOwner is the data holder that owns this object.
         */
        public ComplexityData(ScopedDataHolder newOwner) {
            super(newOwner);
        }

        // ********************************************************************
        // **  ACCESSORS/MUTATORS
        // ********************************************************************

        /**
         * <p>
         * Returns the total complexity. Subclasses can override this method to allow the use of custom types as the data
         * field of the data holder.
         * </p>
         *
         * @return The total complexity.
         */
        public int getTotalComplexity() {
            return totalComplexity;
        }

        /**
        * <p>
        * Returns the minimum complexity. Subclasses can override this method to allow the use of custom types as the
        * data field of the data holder.
        * </p>
        *
        * @return The minimum complexity.
        */
        public int getMinComplexity() {
            return minComplexity;
        }

        /**
        * <p>
        * Returns the maximum complexity. Subclasses can override this method to allow the use of custom types as the
        * data field of the data holder.
        * </p>
        *
        * @return The maximum complexity.
        */
        public int getMaxComplexity() {
            return maxComplexity;
        }

        /**
         * <p>
         * Returns the number of members. Subclasses can override this method to allow the use of custom types as the
         * data field of the data holder.
         * </p>
         *
         * @return The number of members.
         */
        public int getMemberCount() {
            return memberCount;
        }

        /**
        * <p>
        * Returns the average complexity per member, or 0 if there are no members. Subclasses can override this method to
        * allow the use of custom types as the data field of the data holder.
        * </p>
        *
        * @return The average complexity.
        */
        public double getAverageComplexity() {
            // A scope with no members averages 0 instead of dividing by zero.
            if (memberCount == 0) return 0;
            return (double) totalComplexity / (double) memberCount;
        }

        // ********************************************************************
        // **  METHODS
        // ********************************************************************

        /**
         * <p>
         * Adds the counts to this object.
         * </p>
         *
         * @param newValue is the value to add.
         */
        public void addComplexity(int newValue) {
            totalComplexity += newValue;
            // The first call replaces both starting values, since any int is at most MAX_VALUE and
            // at least MIN_VALUE.
            minComplexity = Math.min(minComplexity, newValue);
            maxComplexity = Math.max(maxComplexity, newValue);
            ++memberCount;
        }

        // ********************************************************************
        // **  OVERRIDDEN METHODS
        // ********************************************************************

        /**
         * <p>
         * Returns the data factory that should be used to create new instances of this class.
         * </p>
         *
         * @return The data factory that should be used to create new instances of this class.
         */
        public DataFactory getFactory() {
            // A single shared factory serves every instance.
            return FACTORY;
        }
    }
}
