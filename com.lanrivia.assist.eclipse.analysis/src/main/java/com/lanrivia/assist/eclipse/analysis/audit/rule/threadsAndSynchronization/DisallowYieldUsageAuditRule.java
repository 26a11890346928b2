/*
 * Reports calls written as `Thread.yield()` by matching the syntax tree alone, with no binding
 * resolution: the qualifier must be the simple name Thread, the method name must be yield, and the
 * argument list must be empty. Because matching is by name, `java.lang.Thread.yield()` (a
 * qualified name) and an unqualified `yield()` with no expression are not reported, while a
 * variable named Thread calling a no-argument yield is. The rule is enabled by default and applies
 * to compilation units and JSP expressions. Each match becomes one violation.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.threadsAndSynchronization;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

public class DisallowYieldUsageAuditRule extends CompilationUnitAuditRule {

    /* inherit JavaDoc */
    public boolean isEnabledByDefault() {
        return true;
    }

    /* inherit JavaDoc */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if ((targetType instanceof CompilationUnitAnalysisTargetType)
            || (targetType instanceof JSPExpressionAnalysisTargetType))
            return true;
        else
            return false;
    }

    /* inherit JavaDoc */
    public boolean isAppropriateFor(AnalysisTarget target) {
        // Matches the target-type overload above; both must accept the same kinds.
        if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) return true;
        return false;
    }

    /* inherit JavaDoc */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new DisallowYieldUsageCodeAuditor(this, context, this);
    }

    public static class DisallowYieldUsageCodeAuditor extends AbstractCodeAuditor {

        /**
         * Kept for the auditor's lifetime; the visit method does not read it.
         */
        final DisallowYieldUsageAuditRule rule;

        public DisallowYieldUsageCodeAuditor(DisallowYieldUsageAuditRule rule, AnalysisContext context,
            AnalysisItem item) {
            super(context, item);

            this.rule = rule;
        }

        /* inherit JavaDoc */
        public boolean visit(MethodInvocation node) {

            /* ---- is the target Thread? */
            if (!(node.getExpression() instanceof SimpleName)
                || !(((SimpleName) node.getExpression()).getIdentifier().equals("Thread"))) return true;

            /* ---- is method name 'yield'? */
            if (!node.getName().getIdentifier().equals("yield")) return true;

            /* ---- are there no arguments? */
            if (node.arguments().size() != 0) return true;

            /* ---- add a violation */
            final int startIndex = node.getStartPosition();
            // The violation covers the whole invocation, qualifier and parentheses included, from
            // its start offset to start plus length.
            final int endIndex = startIndex + node.getLength();

            AuditViolationImpl violation = new AuditViolationImpl(
                "com.lanrivia.assist.eclipse.audit.disallowYieldUsage.usage", getContext(), startIndex, endIndex,
                AbstractAuditRule.EMPTY_PARAMETERS);

            // The method still returns true afterwards, so invocations nested in this one are
            // visited as well.
            addViolation(violation);

            /* ---- navigate to children (if any) */
            return true;
        }
    }
}
