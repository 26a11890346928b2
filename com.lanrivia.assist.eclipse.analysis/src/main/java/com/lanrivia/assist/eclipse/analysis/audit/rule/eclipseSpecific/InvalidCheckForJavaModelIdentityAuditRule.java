/*
 * Flags == and != comparisons between Java model elements, meaning IJavaElement or any subtype,
 * and offers an equals() call as the replacement. The rule accepts compilation-unit and
 * JSP-expression targets, and createAnalyzer gives each analysis a new auditor. The auditor checks
 * only infix expressions and reports each match through addViolation with a "replacementText"
 * resolution parameter. It returns true in every case, so analysis continues past a match.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific;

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

import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.NullLiteral;

/**
 * A rule that detects invalid checks for Java model element identity:
 * <dl>
 * <dt> Description</dt>
 * <dd>Find places where Java elements are compared using == or !=</dd>
 * <dt> Flaw to kill</dt>
 * <dd>Java element identity is checked using == or != instead of
 * equals()</dd>
 * </dl>
 */
public class InvalidCheckForJavaModelIdentityAuditRule
    extends CompilationUnitAuditRule
{
    /**
     * Returns true only for compilation-unit or JSP-expression target types; null or any other
     * type gives false.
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
     * Same test for a concrete target; a null target gives false.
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
     * The rule serves both as the auditor's rule and as the AnalysisItem passed to the superclass.
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new InvalidCheckForJavaModelIdentityCodeAuditor(this, context,
            this);
    }

    public static class InvalidCheckForJavaModelIdentityCodeAuditor
        extends AbstractCodeAuditor
    {
        /**
         * The rule that created this auditor.
         */
        final InvalidCheckForJavaModelIdentityAuditRule rule;

        public InvalidCheckForJavaModelIdentityCodeAuditor(
            InvalidCheckForJavaModelIdentityAuditRule rule,
            AnalysisContext context, AnalysisItem analysisItem)
        {
            super(context, analysisItem);
            this.rule = rule;
        }

        /**
         * Only == and != are examined, and it is enough for one operand to be an IJavaElement
         * type, so "obj == element" with obj typed Object is still flagged.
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

                // A comparison with the null literal is a presence check, not an identity check
                // between elements, so it is not reported.
                if ((ITypeBindingUtilities.isTypeOrSubtype(leftBinding, "org.eclipse.jdt.core", //$NON-NLS-1$
                    "IJavaElement") || //$NON-NLS-1$
                    ITypeBindingUtilities.isTypeOrSubtype(rightBinding, "org.eclipse.jdt.core", //$NON-NLS-1$
                        "IJavaElement")) && //$NON-NLS-1$
                    !(leftOperand instanceof NullLiteral) &&
                    !(rightOperand instanceof NullLiteral))
                {
                    // The violation spans the whole infix expression, from its start offset to
                    // start plus length.
                    int startPosition = node.getStartPosition();
                    int endPosition = startPosition + node.getLength();
                    // The operator text is the message parameter.
                    AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.invalidCheckForJavaModelIdentity.identityOperator", //$NON-NLS-1$
                        getContext(), startPosition, endPosition,
                        new String[] { operator.toString() });
                    StringBuffer resolution = new StringBuffer();
                    // != is turned into a negated call: "a != b" becomes "!a.equals(b)".
                    if (operator == InfixExpression.Operator.NOT_EQUALS)
                    {
                        resolution.append('!');
                    }
                    // A cast is wrapped in parentheses, so equals binds to the cast value.
                    resolution.append(leftOperand instanceof CastExpression
                        ? "(" + getSource(leftOperand) + ")" : getSource(leftOperand)); //$NON-NLS-1$ //$NON-NLS-2$
                    // The right operand needs no wrapping because it sits inside the argument
                    // parentheses; for "(IType) e == t" the text is "((IType) e).equals(t)".
                    resolution.append(".equals("); //$NON-NLS-1$
                    resolution.append(getSource(rightOperand));
                    resolution.append(')');
                    violation.setResolutionParameter("replacementText", //$NON-NLS-1$
                        resolution.toString());
                    addViolation(violation);
                }
            }
            return true;
        }
    }
}
