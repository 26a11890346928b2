/*
 * Flags synchronized statements whose body block has no statements, ranking them HIGH_SEVERITY and
 * offering to delete the whole statement. A body with only comments counts as empty, because
 * comments are not statements in the JDT DOM. Deleting the whole statement also removes its lock
 * expression. The rule is enabled by default and applies to compilation units and JSP scriptlets.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.SynchronizedStatement;

/**
 * The audit rule for empty synchronized statements in compilation units and JSPs.
 */
public class EmptySynchronizedStatementAuditRule extends CompilationUnitAuditRule {
    /*********************************************************************************************
     * Overrides
     ********************************************************************************************/

    public boolean isEnabledByDefault() {
        return true;
    }

    public int getDefaultSeverity() {
        // Empty synchronized blocks are raised to HIGH_SEVERITY instead of the inherited default.
        return HIGH_SEVERITY;
    }

    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Only compilation-unit and JSP-scriptlet target types pass.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType)
                && !(targetType instanceof JSPScriptletAnalysisTargetType)) {
            return false;
        }

        return true;
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        // Concrete targets are filtered with the same two kinds.
        if (!(target instanceof CompilationUnitAnalysisTarget)
                && !(target instanceof JSPScriptletAnalysisTarget)) {
            return false;
        }

        return true;
    }

    /*********************************************************************************************
     * Implementations
     ********************************************************************************************/

    public Analyzer createAnalyzer(AnalysisContext context) {
        return new EmptySynchronizedStatementCodeAuditor(this, context, this);
    }

    /**
     * The empty synchronized statement code auditor.
     */
    public static class EmptySynchronizedStatementCodeAuditor extends AbstractCodeAuditor {
        /**
         * The rule reference is stored for the auditor but not consulted during the visit shown.
         */
        final EmptySynchronizedStatementAuditRule rule;

        /**
         * Instantiates a new code auditor that will audit for empty synchronized statements.
         */
        public EmptySynchronizedStatementCodeAuditor(EmptySynchronizedStatementAuditRule rule,
                AnalysisContext context, AnalysisItem originator) {
            super(context, originator);
            this.rule = rule;
        }

        public boolean visit(SynchronizedStatement node) {
            Block body = node.getBody();
            // Emptiness is measured only by statement count, so a single empty statement such as
            // ";" counts as one statement and is not flagged.
            if (body.statements().size() == 0) {
                // The reported range is the full synchronized statement, from the keyword to the
                // closing brace.
                int startIndex = node.getStartPosition();
                int endIndex = startIndex + node.getLength();

                // Create the violation.
                AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.emptySynchronizedStatement.empty",
                        getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);

                // Add any resolutions that are applicable.
                addResolutionToDelete(violation, node);
                // The deletion above targets node, so both the lock expression and the block go.
                addViolation(violation);
            }

            // Traversal goes on into the block, so nested synchronized statements are checked on
            // their own.
            return true;
        }
    }
}
