/*
 * Flags primitive casts that can narrow a value. The rule accepts compilation-unit and JSP
 * expression targets and creates one auditor per context. For each cast whose operand type and
 * target type are both primitive, the auditor first skips casts in a conditional-expression branch
 * whose other branch has an unrelated type. It then checks a fixed table of narrowing type pairs,
 * and a match reports the cast with the operand and target type names.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.InheritanceContext;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Type;

/**
 * com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors LossOfPrecisionInCastAuditRule
 * Ensure the cast of a number to a different type does not result in a loss of precision.
 * 
 */
@SuppressWarnings("rawtypes")
public class LossOfPrecisionInCastAuditRule extends CompilationUnitAuditRule {
    /**
     * Applies to target types for whole compilation units and JSP expressions; any other target
     * type is rejected.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType))
            return false;
        return true;
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget))
            return false;
        return true;
    }

    /**
     * The rule itself is passed as the analyzed item given to the auditor.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new LossOfPrecisionInCastAuditRuleCodeAuditor(this, context, this);
    }

    /**
     * com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors LossOfPrecisionInCastAuditRule CodeAuditor
     */
    public static class LossOfPrecisionInCastAuditRuleCodeAuditor extends AbstractCodeAuditor {
        final LossOfPrecisionInCastAuditRule rule;

        /**
         * @param rule -- the rule that owns this auditor.
         * @param context -- the analysis context.
         * @param analyzedItem -- the item being analyzed.
         */
        public LossOfPrecisionInCastAuditRuleCodeAuditor(LossOfPrecisionInCastAuditRule rule, AnalysisContext context, AnalysisItem analyzedItem) {
            super(context, analyzedItem);
            this.rule = rule;
        }

        /**
         * Both bindings must resolve. An operand or cast type that does not resolve, or a
         * reference type on either side such as Integer, makes the cast be skipped without a
         * report. The violation range runs from the start of the cast to the start of the operand,
         * so for (byte) count it covers just the (byte) prefix and any space after it. Returning
         * true in every case lets nested casts such as (short) (int) x be visited too.
         */
        public boolean visit(CastExpression node) {
            Expression expression;
            Type type;
            ITypeBinding expressionType;
            ITypeBinding castType;

            expression = node.getExpression();
            if (expression == null)
                return true;
            expressionType = expression.resolveTypeBinding();
            if (expressionType == null)
                return true;
            type = node.getType();
            if (type == null)
                return true;
            castType = type.resolveBinding();
            if (castType == null)
                return true;
            if (expressionType.isPrimitive() && castType.isPrimitive()) {
                // expressionType is the operand's type before the cast, so the branch relation is
                // tested on that type, not on the cast type.
                if (isNecessaryForConditional(node, expressionType)) {
                    return true;
                }
                else if (couldResultInLossOfData(expressionType, castType)) {
                    int startIndex = node.getStartPosition();
                    int endIndex = expression.getStartPosition();
                    this.addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.lossOfPrecisionInCast.invalid", getContext(), startIndex, endIndex, new String[] { 
                            expressionType.getName(), castType.getName()
                        }));
                    return true;
                }
                return true;
            }
            else {
                return true;
            }
        }

        /**
         * If the cast is the then or else expression of a ConditionalExpression
         * and the type of the other branch is unrelated to the given type,
         * return true.
         * 
         * @param expression
         * @param expressionType
         * @return true if the cast is a branch of a ConditionalExpression whose
         *         other branch has a type that is neither a subtype nor a
         *         supertype of the given type, and false otherwise.
         */
        protected boolean isNecessaryForConditional(CastExpression expression, ITypeBinding expressionType) {
            Expression otherExpression;
            ITypeBinding otherType;
            ConditionalExpression conditional;
            InheritanceContext context;

            // Only a direct parent counts; a cast wrapped in parentheses inside a branch has a
            // ParenthesizedExpression parent and is not exempt.
            if (!(expression.getParent() instanceof ConditionalExpression)) {
                return false;
            }
            conditional = (ConditionalExpression) expression.getParent();
            // Identity comparison decides which branch the cast is. A cast used as the condition
            // itself matches neither branch, so it returns false.
            if (expression == conditional.getThenExpression()) {
                otherExpression = conditional.getElseExpression();
            }
            else if (expression == conditional.getElseExpression()) {
                otherExpression = conditional.getThenExpression();
            }
            else {
                return false;
            }
            otherType = otherExpression.resolveTypeBinding();
            if (otherType == null) {
                return false;
            }
            // The relation is tested in both directions with InheritanceContext; success in either
            // direction means the branches are related, and the cast is not exempt.
            context = new InheritanceContext(expressionType);
            if (context.typeInstanceof(otherType)) {
                return false;
            }
            context = new InheritanceContext(otherType);
            if (context.typeInstanceof(expressionType)) {
                return false;
            }
            return true;
        }

        /**
         * Returns true if converting a value of the old primitive type to the
         * new primitive type could lose data.
         */
        protected boolean couldResultInLossOfData(ITypeBinding oldType, ITypeBinding newType) {
            // For primitives, ITypeBinding.getName gives the keyword, such as int. The table lists
            // only narrowing pairs: int to byte, long to int and double to float are true.
            // Widening such as int to long, identity casts, int to float, long to double and
            // anything involving boolean fall through to false. Byte to char is listed because
            // char cannot hold negative byte values.
            String oldTypeName = oldType.getName();
            String newTypeName = newType.getName();
            if (oldTypeName.equals("byte") && newTypeName.equals("char")) {
                return true;
            }
            if (oldTypeName.equals("short") && (newTypeName.equals("byte") || (newTypeName.equals("char")))) {
                return true;
            }
            if (oldTypeName.equals("char") && (newTypeName.equals("byte") || (newTypeName.equals("short")))) {
                return true;
            }
            // For example, (byte) 300 keeps only the low 8 bits and yields 44, so int to byte is
            // reported.
            if (oldTypeName.equals("int") && (newTypeName.equals("byte") || (newTypeName.equals("short")) || (newTypeName.equals("char")))) {
                return true;
            }
            if (oldTypeName.equals("long")
                    && (newTypeName.equals("byte") || (newTypeName.equals("short")) || (newTypeName.equals("char")) || (newTypeName.equals("int")))) {
                return true;
            }
            // Floating types narrow to every integral type because the fractional part is dropped;
            // for example, (int) 2.7f is 2.
            if (oldTypeName.equals("float")
                    && (newTypeName.equals("byte") || (newTypeName.equals("short")) || (newTypeName.equals("char")) || (newTypeName.equals("int")) || (newTypeName
                            .equals("long")))) {
                return true;
            }
            // Double to float is the only floating-to-floating pair in the table.
            if (oldTypeName.equals("double")
                    && (newTypeName.equals("byte")
                            || (newTypeName.equals("short"))
                            || (newTypeName.equals("char"))
                            || (newTypeName.equals("int")) || (newTypeName.equals("long")) || (newTypeName.equals("float")))) {
                return true;
            }
            return false;
        }
    }
}
