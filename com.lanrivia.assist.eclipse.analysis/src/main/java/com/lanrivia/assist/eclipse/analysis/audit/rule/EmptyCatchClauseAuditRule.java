/*
 * Flags catch clauses whose body isEmptyBlock judges empty, and offers to delete the whole clause.
 * A per-rule preference, read through getAllowsCommentOnly, is passed to that check on each catch
 * clause visited. This lets users decide whether a body holding only a comment should be accepted.
 * The rule is on by default and applies to compilation units and JSP scriptlets. The auditor keeps
 * a reference to its rule so it can read the current preference while traversing.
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

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CatchClause;

/**
 * The audit rule for empty catch clauses in compilation units and JSPs.
 */
public class EmptyCatchClauseAuditRule extends CompilationUnitAuditRule {
    /*********************************************************************************************
     * Static pseudo-constants
     ********************************************************************************************/

    /** The preference property suffix. */
    protected static final String ALLOWS_COMMENT_ONLY = ".allowsCommentOnly";

    /*********************************************************************************************
     * Preference methods
     ********************************************************************************************/

    /**
     * Returns whether catch clauses containing only a comment are allowed.
     * 
     * @return <code>true</code> if such catch clauses are allowed, otherwise
     *         <code>false</code>
     */
    public boolean getAllowsCommentOnly() {
        // The key is the rule's preference identifier followed by ".allowsCommentOnly"; for an
        // identifier "p.catch" the key is "p.catch.allowsCommentOnly".
        String preferenceName = new StringBuffer(getPreferenceIdentifier()).append(
                ALLOWS_COMMENT_ONLY).toString();
        // A default of false is registered on every read, so a key never stored reads as false.
        getPreferenceStore().setDefault(preferenceName, false);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    /**
     * Sets whether catch clauses containing only a comment are allowed.
     * 
     * @param allowed <code>true</code> if such catch clauses are to be allowed, otherwise
     *            <code>false</code>
     */
    public void setAllowsCommentOnly(boolean allowed) {
        // The key must be built exactly as in the getter, or the stored value and the value read
        // would use different keys.
        String preferenceName = new StringBuffer(getPreferenceIdentifier()).append(
                ALLOWS_COMMENT_ONLY).toString();
        // Only the value is written; the default comes from the getter.
        getPreferenceStore().setValue(preferenceName, allowed);
    }

    /*********************************************************************************************
     * Overrides
     ********************************************************************************************/

    public boolean isEnabledByDefault() {
        return true;
    }

    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Compilation units and JSP scriptlets qualify; other target types are rejected.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType)
                && !(targetType instanceof JSPScriptletAnalysisTargetType)) {
            return false;
        }

        return true;
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        // The same check is applied to concrete targets.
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
        return new EmptyCatchClauseCodeAuditor(this, context, this);
    }

    /**
     * The empty catch clause code auditor.
     */
    public static class EmptyCatchClauseCodeAuditor extends AbstractCodeAuditor {
        /**
         * The rule is kept so the preference can be read during traversal rather than fixed when
         * the auditor is created.
         */
        final EmptyCatchClauseAuditRule rule;

        /**
         * Instantiates a new code auditor that will audit for empty catch clauses.
         */
        public EmptyCatchClauseCodeAuditor(EmptyCatchClauseAuditRule rule, AnalysisContext context,
                AnalysisItem originator) {
            super(context, originator);
            this.rule = rule;
        }

        public boolean visit(CatchClause node) {
            Block body = node.getBody();
            // The preference is read for each catch clause, so a change takes effect on the next
            // clause visited.
            if (isEmptyBlock(body, rule.getAllowsCommentOnly())) {
                // The violation range covers the whole clause, including the catch parameter, not
                // only its body.
                int startIndex = node.getStartPosition();
                int endIndex = startIndex + node.getLength();

                // Create the violation.
                AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.emptyCatchClause.empty",
                        getContext(), startIndex, endIndex, new String[] { node.getException()
                                .getName().getIdentifier() });
                // The deletion resolution targets the whole catch clause node. The message
                // parameter above is the exception variable's identifier, for example "e" in catch
                // (IOException e).
                addResolutionToDelete(violation, node);
                addViolation(violation);
            }

            // Traversal continues into the body, so a nested try inside the catch is audited too.
            return true;
        }
    }
}
