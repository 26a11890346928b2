/*
 * Flags try statements that have a finally block with zero statements, and offers to delete just
 * that block. A finally block holding only comments still has no statements, so it is flagged too.
 * The violation range spans the whole try statement, while the resolution removes only the finally
 * block. The rule is enabled by default and applies to compilation units and JSP scriptlets.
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
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * The audit rule for empty finally clauses in compilation units and JSPs.
 */
public class EmptyFinallyClauseAuditRule extends CompilationUnitAuditRule {
    /*********************************************************************************************
     * Overrides
     ********************************************************************************************/

    public boolean isEnabledByDefault() {
        // On by default; severity is not overridden here.
        return true;
    }

    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Accepts compilation-unit and JSP-scriptlet target types only.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType)
                && !(targetType instanceof JSPScriptletAnalysisTargetType)) {
            return false;
        }

        return true;
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        // The same filter is applied to actual targets.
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
        return new EmptyFinallyClauseCodeAuditor(this, context, this);
    }

    /**
     * The empty finally clause code auditor.
     */
    public static class EmptyFinallyClauseCodeAuditor extends AbstractCodeAuditor {
        /**
         * The rule is stored for the auditor but not read in the shown visit method.
         */
        final EmptyFinallyClauseAuditRule rule;

        /**
         * Instantiates a new code auditor that will audit for empty finally clauses.
         */
        public EmptyFinallyClauseCodeAuditor(EmptyFinallyClauseAuditRule rule,
                AnalysisContext context, AnalysisItem originator) {
            super(context, originator);
            this.rule = rule;
        }

        public boolean visit(TryStatement node) {
            // getFinally returns null when the try has no finally clause.
            Block finallyBlock = node.getFinally();
            // The null test comes first so a try without a finally is skipped before statements()
            // is called.
            if (finallyBlock != null && finallyBlock.statements().size() == 0) {
                // The range covers the entire try statement, including its body and catch clauses,
                // not only the finally block.
                int startIndex = node.getStartPosition();
                int endIndex = startIndex + node.getLength();

                // Create the violation.
                AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.emptyFinallyClause.empty",
                        getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);

                // Add any resolutions that are applicable.
                addResolutionToDelete(violation, finallyBlock);
                // The resolution targets finallyBlock rather than node, so accepting it keeps the
                // try body and its catch clauses.
                addViolation(violation);
            }

            // Returning true keeps visiting nested statements, so an inner try is checked
            // separately.
            return true;
        }
    }
}
