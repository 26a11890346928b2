/*
 * Reports ordering comparisons (<, <=, >=, >) whose two operands both have character types, in
 * Java compilation units and JSP expressions. createAnalyzer hands this rule to a
 * CharacterComparisonCodeAuditor, which inspects every infix expression it visits. The auditor
 * tests both operand bindings with ITypeBindingUtilities.isCharacter. On a match it records a
 * violation that covers the whole comparison, with a readable operator name as its only parameter.
 * Equality operators are never examined.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

public class CharacterComparisonAuditRule
	extends CompilationUnitAuditRule
{
/* (non-Javadoc)
 * @see com.lanrivia.assist.eclipse.analysis.audit.core.IAuditRule#isEnabledByDefault()
 */
public boolean isEnabledByDefault()
{
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTargetType)
 */
public boolean isAppropriateFor(AnalysisTargetType targetType)
{
	// Widens the inherited compilation-unit check so JSP expression target types are accepted as
	// well; everything else returns false.
	if (!(targetType instanceof CompilationUnitAnalysisTargetType)
		&& !(targetType instanceof JSPExpressionAnalysisTargetType))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#isAppropriateFor(AnalysisTarget)
 */
public boolean isAppropriateFor(AnalysisTarget target)
{
	// The same two kinds are accepted at the target level, so the type check and the target check
	// agree.
	if (!(target instanceof CompilationUnitAnalysisTarget)
		&& !(target instanceof JSPExpressionAnalysisTarget))
		return false;
	return true;
}

/*
 * @see com.lanrivia.assist.eclipse.analysis.engine.core.IAnalyzerFactory#createAnalyzer(AnalysisContext)
 */
public Analyzer createAnalyzer(AnalysisContext context)
{
	// The rule also serves as the analysis item for the new auditor.
	return new CharacterComparisonCodeAuditor(this, context, this);
}


/**
 * This analyzer is responsible for locating relational comparisons between two characters.
 */
public static class CharacterComparisonCodeAuditor
	extends AbstractCodeAuditor
{
	final CharacterComparisonAuditRule auditRule;

	/**
	 * @param	rule					The audit rule that this analyzer implements.
	 * @param	context					The analysis context; cannot be <code>null</code>.
	 * @param	item					The analysis item being analyzed.
	 */
	public CharacterComparisonCodeAuditor(CharacterComparisonAuditRule rule, AnalysisContext context, AnalysisItem item)
	{
		super(context, item);
		auditRule = rule;
	}

	public boolean visit(InfixExpression node) {
		// Only the four ordering operators are considered, so a == or != between two characters is
		// never reported.
		if (node.getOperator() == InfixExpression.Operator.LESS
			|| node.getOperator() == InfixExpression.Operator.LESS_EQUALS
			|| node.getOperator() == InfixExpression.Operator.GREATER_EQUALS
			|| node.getOperator() == InfixExpression.Operator.GREATER) {
			// Both operand bindings are resolved from the AST, and both must pass isCharacter
			// before anything is reported.
			ITypeBinding leftType = node.getLeftOperand().resolveTypeBinding();
			ITypeBinding rightType = node.getRightOperand().resolveTypeBinding();
			if (ITypeBindingUtilities.isCharacter(leftType)
				&& ITypeBindingUtilities.isCharacter(rightType)) {
				String operator;
				// By this point the operator must be one of the four above, so the final else can
				// only be GREATER. For c <= 'z' the parameter becomes "less than or equals (<=)".
				if (node.getOperator() == InfixExpression.Operator.LESS)
					operator = "less than (<)";
				else if (node.getOperator() == InfixExpression.Operator.LESS_EQUALS)
					operator = "less than or equals (<=)";
				else if (node.getOperator() == InfixExpression.Operator.GREATER_EQUALS)
					operator = "greater than or equals (>=)";
				else
					operator = "greater than (>)";
				String[] parameters = {operator};
				// The violation spans the entire infix expression, from the start of the left
				// operand to the end of the right operand.
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
				addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.characterComparison.invalid", getContext(), startIndex, endIndex, parameters));
			}
		}
		// Returning true continues into the operands, so comparisons nested inside them are
		// checked as well.
		return true;
	}
}
}
