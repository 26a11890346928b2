/*
 * Flags source that compares JDT DOM bindings with ==, != or equals() and proposes an isEqualTo()
 * call in its place. The rule accepts compilation-unit and JSP-expression targets and gives each
 * analysis a new auditor from createAnalyzer. The auditor's two visit methods inspect infix
 * expressions and method invocations, and build an AuditViolationImpl for each match with a
 * message key, source offsets and a "replacementText" resolution parameter. Each violation is then
 * reported through addViolation. Both visitors always return true, so analysis goes on past a
 * match.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific;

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

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NullLiteral;

/**
 * A rule that detects invalid checks for binding equality:
 * <dl>
 * <dt> Description</dt>
 * <dd>Find places where binding equality is checked using ==, != or
 * equals()</dd>
 * <dt> Flaw to kill</dt>
 * <dd>Binding equality is checked using ==, != or equals() instead of
 * isEqualTo()</dd>
 * </dl>
 */
public class InvalidCheckForBindingEqualityAuditRule
    extends CompilationUnitAuditRule
{
    /**
     * Returns true only for compilation-unit or JSP-expression target types; any other type,
     * including null, fails both instanceof tests and gives false.
     */
    public boolean isAppropriateFor(AnalysisTargetType type)
    {
        if ((type instanceof CompilationUnitAnalysisTargetType)
            || (type instanceof JSPExpressionAnalysisTargetType))
        {
            return true;
        }
        return false;
    }

    /**
     * Same test as the type overload, applied to a concrete target; a null target gives false.
     */
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if ((target instanceof CompilationUnitAnalysisTarget)
            || (target instanceof JSPExpressionAnalysisTarget))
        {
            return true;
        }
        return false;
    }

    /**
     * The rule is passed twice: once as the rule the auditor keeps, and once as the AnalysisItem
     * handed to the superclass.
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new InvalidCheckForBindingEqualityCodeAuditor(this, context,
            this);
    }

    public static class InvalidCheckForBindingEqualityCodeAuditor
        extends AbstractCodeAuditor
    {
        /**
         * The rule that created this auditor.
         */
        final InvalidCheckForBindingEqualityAuditRule rule;

        public InvalidCheckForBindingEqualityCodeAuditor(
            InvalidCheckForBindingEqualityAuditRule rule,
            AnalysisContext context, AnalysisItem analysisItem)
        {
            super(context, analysisItem);
            this.rule = rule;
        }

        /**
         * Only == and != are examined; any other operator falls straight through to return true.
         * Both operand types are resolved first because a match on either side is enough, e.g. an
         * Object compared with an IMethodBinding is still flagged.
         */
        public boolean visit(InfixExpression node)
        {
            InfixExpression.Operator operator = node.getOperator();
            if ((operator == InfixExpression.Operator.EQUALS)
                || (operator == InfixExpression.Operator.NOT_EQUALS))
            {
                Expression leftOperand = node.getLeftOperand();
                ITypeBinding leftBinding = leftOperand.resolveTypeBinding();
                Expression rightOperand = node.getRightOperand();
                ITypeBinding rightBinding = rightOperand.resolveTypeBinding();

                // A comparison with the null literal tests for a missing binding rather than
                // equality of two bindings, so it is never reported.
                if ((ITypeBindingUtilities.isTypeOrSubtype(leftBinding, "org.eclipse.jdt.core.dom",
                    "IBinding") || //$NON-NLS-1$ //$NON-NLS-2$
                    ITypeBindingUtilities.isTypeOrSubtype(rightBinding, "org.eclipse.jdt.core.dom",
                        "IBinding")) && //$NON-NLS-1$ //$NON-NLS-2
                    !(leftOperand instanceof NullLiteral) &&
                    !(rightOperand instanceof NullLiteral))
                {
                    // The violation covers the whole expression: for "a == b" starting at offset
                    // 100, the span is 100 to 106.
                    int startPosition = node.getStartPosition();
                    int endPosition = startPosition + node.getLength();
                    // The operator text ("==" or "!=") is the single message parameter.
                    AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.invalidCheckForBindingEquality.identityOperator", //$NON-NLS-1$
                        getContext(), startPosition, endPosition,
                        new String[] { operator.toString() });
                    StringBuffer resolution = new StringBuffer();
                    // != becomes a negated call, so "a != b" is rewritten as "!a.isEqualTo(b)".
                    if (operator == InfixExpression.Operator.NOT_EQUALS)
                    {
                        resolution.append('!');
                    }
                    // Operands are copied as their source text, left operand as receiver and right
                    // operand as the argument.
                    resolution.append(getSource(leftOperand));
                    resolution.append(".isEqualTo("); //$NON-NLS-1$
                    resolution.append(getSource(rightOperand));
                    resolution.append(')');
                    violation.setResolutionParameter("replacementText", //$NON-NLS-1$
                        resolution.toString());
                    addViolation(violation);
                }
            }
            return true;
        }

        /**
         * An unresolved invocation is skipped without a report.
         */
        public boolean visit(MethodInvocation node)
        {
            IMethodBinding methodBinding = node.resolveMethodBinding();
            if (methodBinding == null)
            {
                return true;
            }
            // Any one-argument method named equals matches; its parameter type is not checked,
            // only that the declaring class is IBinding or a subtype.
            if (methodBinding.getName().equals("equals") && //$NON-NLS-1$
                (methodBinding.getParameterTypes().length == 1))
            {
                ITypeBinding binding = methodBinding.getDeclaringClass();
                if (ITypeBindingUtilities.isTypeOrSubtype(binding, "org.eclipse.jdt.core.dom", //$NON-NLS-1$
                    "IBinding")) //$NON-NLS-1$
                {
                    // Only the method name is marked, so the replacement swaps the name alone:
                    // "b.equals(c)" becomes "b.isEqualTo(c)" with receiver and argument untouched.
                    int startPosition = node.getName().getStartPosition();
                    int endPosition = startPosition +
                        node.getName().getLength();
                    // This message takes no parameters.
                    AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.invalidCheckForBindingEquality.equalsMethod", //$NON-NLS-1$
                        getContext(), startPosition, endPosition, AbstractAuditRule.EMPTY_PARAMETERS);
                    violation.setResolutionParameter("replacementText", //$NON-NLS-1$
                        "isEqualTo"); //$NON-NLS-1$
                    addViolation(violation);
                }
            }
            return true;
        }
    }
}
