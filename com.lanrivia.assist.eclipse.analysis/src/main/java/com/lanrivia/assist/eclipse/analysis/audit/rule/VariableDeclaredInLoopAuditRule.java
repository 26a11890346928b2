/*
 * Flags local variable declarations found inside do, for or while loops, in Java compilation units
 * and JSP scriptlets. createAnalyzer builds a fresh auditor that walks the syntax tree, keeping a
 * counter raised when a loop is entered and lowered when it is left. While the counter is
 * positive, each declared name gets a violation, using one id for initialized variables and
 * another for uninitialized ones. The show-only-initialized setting, read once when the auditor is
 * built, suppresses the uninitialized kind.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class VariableDeclaredInLoopAuditRule extends CompilationUnitAuditRule {

    /**
     * Configuration key for the show-only-initialized flag; when it is unset the getter falls back
     * to false, so both kinds of declaration are reported.
     */
    protected static final String SHOW_ONLY_INITIALIZED_PARAMETER_NAME = "com.lanrivia.assist.eclipse.audit.variableDeclaredInLoop.showOnlyInitialized";

    /**
     * Returns whether or not the show only initialized configuration is set.
     * 
     * @return <code>true</code> if only initialized variables should be
     *         audited; <code>false</code> if all variables declared inside
     *         of the loops should be audited
     */
    public boolean getShowOnlyInitialized() {
        return getBooleanConfigurationParameter(SHOW_ONLY_INITIALIZED_PARAMETER_NAME, false);
    }

    /**
     * Sets the show only initialized configuration.
     * 
     * @param report
     *            <code>true</code> if only initialized variables should be
     *            audited; <code>false</code> if all variables declared
     *            inside of the loops should be audited
     */
    public void setShowOnlyInitialized(boolean report) {
        setConfigurationParameter(SHOW_ONLY_INITIALIZED_PARAMETER_NAME, report);
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
     */
    public boolean isEnabledByDefault() {
        return true;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#getDefaultSeverity()
     */
    public int getDefaultSeverity() {
        return LOW_SEVERITY;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Java compilation units and JSP scriptlets both qualify; any other type, including null,
        // fails both instanceof checks and returns false.
        if (targetType instanceof CompilationUnitAnalysisTargetType
                || targetType instanceof JSPScriptletAnalysisTargetType) {
            return true;
        }
        return false;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
     */
    public boolean isAppropriateFor(AnalysisTarget target) {
        if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPScriptletAnalysisTarget) {
            return true;
        }
        return false;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        // The rule is passed twice, once as the source of configuration and once as the analysis
        // item the auditor reports for.
        return new VariableDeclaredInLoopCodeAuditor(this, context, this);
    }

    public static class VariableDeclaredInLoopCodeAuditor extends AbstractCodeAuditor {

        /**
         * Depth of loops enclosing the node being visited, zero outside any loop; nesting pushes
         * it above one, and a declaration at any depth is still reported.
         */
        private int inALoopCounter;

        private final boolean showingDeclarations;

        final VariableDeclaredInLoopAuditRule auditRule;

        public VariableDeclaredInLoopCodeAuditor(VariableDeclaredInLoopAuditRule rule, AnalysisContext context,
                AnalysisItem item) {
            super(context, item);
            auditRule = rule;
            inALoopCounter = 0;
            // Inverts the setting, so show-only-initialized set to true means uninitialized
            // declarations are skipped; later configuration changes do not reach an auditor
            // already built.
            showingDeclarations = !rule.getShowOnlyInitialized();
        }

        public boolean visit(DoStatement node) {
            // Returning true lets the visitor descend into the body so declarations inside are
            // seen; the matching endVisit restores the count, and the two must stay paired for it
            // to return to zero.
            inALoopCounter++;
            return true;
        }

        public void endVisit(DoStatement node) {
            inALoopCounter--;
        }

        /**
         * The for initializer is a declaration expression rather than a statement, so a counter
         * like int i = 0 in the header is not reported by the statement visitor below.
         */
        public boolean visit(ForStatement node) {
            inALoopCounter++;
            return true;
        }

        public void endVisit(ForStatement node) {
            inALoopCounter--;
        }

        public boolean visit(WhileStatement node) {
            inALoopCounter++;
            return true;
        }

        public void endVisit(WhileStatement node) {
            inALoopCounter--;
        }

        public boolean visit(VariableDeclarationStatement node) {
            AuditViolationImpl violation;
            String name;
            // Example: in while (x) { int a, b = 1; } the counter is 1, so b gets an initialized
            // violation and a gets a declared violation unless only initialized variables are
            // shown.
            if (inALoopCounter > 0) {
                // within a loop
                Iterator fragments = node.fragments().iterator();
                while (fragments.hasNext()) {
                    VariableDeclarationFragment frag = (VariableDeclarationFragment) fragments.next();
                    name = frag.getName().getIdentifier();
                    if (frag.getInitializer() == null) {
                        // not initialized
                        if (showingDeclarations) {
                            // The range covers the whole statement rather than the fragment, so
                            // names declared together in one statement share the same range.
                            violation = new AuditViolationImpl(
                                    "com.lanrivia.assist.eclipse.audit.variableDeclaredInLoop.declared",
                                    getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(),
                                    new String[] { name });
                            // The name is used both as the message argument and as the
                            // recommendation parameter for the resolution.
                            violation.setResolutionParameter("recommendationParam1", name);
                            addViolation(violation);
                        }
                    } else {
                        // initialized
                        violation = new AuditViolationImpl(
                                "com.lanrivia.assist.eclipse.audit.variableDeclaredInLoop.initialized",
                                getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(),
                                new String[] { name });
                        violation.setResolutionParameter("recommendationParam1", name);
                        addViolation(violation);
                    }
                }
            }
            // Returning false skips the statement's children, so loops or declarations inside an
            // initializer, such as in an anonymous class body, are not visited and do not change
            // the counter.
            return false;
        }
    }
}
