/*
 * Reports each `new` expression whose resolved constructor is declared by java.lang.Thread and
 * whose arguments include no expression of type String, so `new Thread(task)` is flagged while
 * `new Thread(task, "worker")` is not. The rule accepts Java compilation units and JSP expression
 * targets. createAnalyzer builds one auditor per analysis context, passing the rule as both its
 * typed back-reference and its AnalysisItem. The auditor keeps no state between visits.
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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class DisallowUnnamedThreadUsageAuditRule extends CompilationUnitAuditRule {

    /* inherit JavaDoc */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Both overloads accept the same two kinds, compilation units and JSP expressions, and
        // must be kept in step when a kind is added.
        if ((targetType instanceof CompilationUnitAnalysisTargetType)
            || (targetType instanceof JSPExpressionAnalysisTargetType))
            return true;
        else
            return false;
    }

    /* inherit JavaDoc */
    public boolean isAppropriateFor(AnalysisTarget target) {
        if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) return true;
        return false;
    }

    /* inherit JavaDoc */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new DisallowUnnamedThreadUsageCodeAuditor(this, context, this);
    }

    public static class DisallowUnnamedThreadUsageCodeAuditor extends AbstractCodeAuditor {

        /**
         * Held as the concrete rule type; the visit method does not read it.
         */
        final DisallowUnnamedThreadUsageAuditRule rule;

        public DisallowUnnamedThreadUsageCodeAuditor(DisallowUnnamedThreadUsageAuditRule rule,
            AnalysisContext context, AnalysisItem item) {
            super(context, item);

            this.rule = rule;

        }

        /* inherit JavaDoc */
        public boolean visit(ClassInstanceCreation node) {

            /* ---- Check if calling method is java.lang.Thread.? */

            IMethodBinding methodBinding = node.resolveConstructorBinding();
            // Without a resolved constructor binding, for example where types do not resolve,
            // nothing can be checked, so the node is skipped but its children are still visited.
            if (methodBinding == null) return true;

            ITypeBinding declaringClass = methodBinding.getDeclaringClass();

            // Only the class that declares the constructor is tested, so a creation whose
            // constructor belongs to another class is left alone.
            if (!ITypeBindingUtilities.isType(declaringClass, Thread.class)) return true;

            /* ---- Look for some string in the arguments of the method */

            List list = node.arguments();
            boolean foundSomeString = false;

            // Only the static type of each argument counts, not its value: a String variable or a
            // String-returning call satisfies the check just like a literal, and the loop stops at
            // the first match.
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Expression element = (Expression) iter.next();
                ITypeBinding typeBinding = element.resolveTypeBinding();
                if (ITypeBindingUtilities.isString(typeBinding)) {
                    foundSomeString = true;
                    break;
                }
            }

            /* ---- If none found then report type violation */

            if (!foundSomeString) {
                // The violation spans the whole creation expression, from its start offset to
                // start plus length; offset 120 and length 18 give 120 to 138. Visiting continues
                // afterwards, so creations nested in the arguments are checked too.
                final int startIndex = node.getStartPosition();
                final int endIndex = startIndex + node.getLength();
                addViolation(new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.audit.disallowUnnamedThreadUsage.usage",
                    getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
            }

            /* ---- navigate to children (if any) */

            return true;
        }

    }
}
