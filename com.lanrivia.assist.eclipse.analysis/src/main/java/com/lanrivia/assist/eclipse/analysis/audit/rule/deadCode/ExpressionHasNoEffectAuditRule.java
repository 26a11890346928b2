package com.lanrivia.assist.eclipse.analysis.audit.rule.deadCode;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * Audit rule for infix expressions that have no effect.
 * Its auditor inspects the operator but does not report any violations.
 */
public class ExpressionHasNoEffectAuditRule extends CompilationUnitAuditRule {

    /**
     * Code auditor for this audit rule.
     */
    public static class ExpressionHasNoEffectCodeAuditor extends AbstractCodeAuditor {
        
        final ExpressionHasNoEffectAuditRule rule;

	    /**
	     * Constructs a code auditor for this rule.
	     * 
	     * @param rule the rule requesting the code auditor
	     * @param context context for an analysis operation.
	     * @param analysisItem the thing doing the analysis.
	     */
        public ExpressionHasNoEffectCodeAuditor(ExpressionHasNoEffectAuditRule rule, AnalysisContext context,
                AnalysisItem analysisItem) {
            super(context, analysisItem);
            this.rule = rule;
        }
        
        /**
	     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.InfixExpression)
	     */
	    public boolean visit(InfixExpression node) {
	        
	        // The operator is read on every infix expression, including nested ones, but no
	        // violation is recorded here.
	        InfixExpression.Operator oper = node.getOperator();
	        if (oper == InfixExpression.Operator.PLUS ||
	        	oper == InfixExpression.Operator.TIMES ||
	        	oper == InfixExpression.Operator.MINUS ||
	            oper == InfixExpression.Operator.OR ||
	        	oper == InfixExpression.Operator.CONDITIONAL_OR ||
	        	oper == InfixExpression.Operator.LEFT_SHIFT ||
	        	oper == InfixExpression.Operator.RIGHT_SHIFT_SIGNED ||
	        	oper == InfixExpression.Operator.RIGHT_SHIFT_UNSIGNED ||
	        	oper == InfixExpression.Operator.DIVIDE ||
	        	oper == InfixExpression.Operator.REMAINDER) {
	        }
	        // Returning true lets the visitor descend into the operands, so nested infix
	        // expressions are visited too.
	        return true;
	    }
        
    }

	/**
	 * Constructs an instance of this rule.
	 */
	public ExpressionHasNoEffectAuditRule() {
	}

	/**
	 * Creates an analyzer that will perform the analysis for this rule.
	 * 
	 * @see com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
	    // The rule passes itself both as the rule and as the analysis item.
	    return new ExpressionHasNoEffectCodeAuditor(this, context, this);
	}

}
