/*
 * Reports a comparison whose two operands are both constant expressions, as judged by
 * ExpressionUtilities, because its result is fixed. The rule applies to compilation units and JSP
 * expressions. Its auditor visits each infix expression, tests the operator against six comparison
 * operators, tests both operands, and adds one violation spanning the whole expression. Only the
 * left and right operands are tested.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;

import org.eclipse.jdt.core.dom.InfixExpression;

public class ComparisonOfConstantsAuditRule extends CompilationUnitAuditRule {

  /**
   * Compilation units and JSP expressions are the only targets. JSP declarations are not included
   * here, unlike in the close-where-created rule.
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if (targetType instanceof CompilationUnitAnalysisTargetType 
        || targetType instanceof JSPExpressionAnalysisTargetType) {
      return true;
    }

    return false;
  }

  public boolean isAppropriateFor(AnalysisTarget target) {
    if (target instanceof CompilationUnitAnalysisTarget
        || target instanceof JSPExpressionAnalysisTarget) {
      return true;
    }

    return false;
  }

/**
 * The method invoked to get an <code>Analyzer</code> appropriate for this
 * rule.
 * 
 * @param anAnalysisContext
 *            An <code>AnalysisContext</code>.
 * @return Analyzer
 */
public Analyzer createAnalyzer(AnalysisContext anAnalysisContext) {
  // The rule is passed both as the auditor's rule and as the analysis item that violations are
  // recorded against.
  return new ComparisonOfConstantsCodeAuditor(this, anAnalysisContext, this);
}

//--- NESTED CLASS ---
public static class ComparisonOfConstantsCodeAuditor extends AbstractCodeAuditor {

  /**
   * The rule for the analyzer
   */
  final ComparisonOfConstantsAuditRule rule;

  public ComparisonOfConstantsCodeAuditor(ComparisonOfConstantsAuditRule theRule, AnalysisContext theContext, AnalysisItem theItem) {
    super(theContext, theItem);
    rule = theRule;
  }

  /**
   * For 3 == 3 the operator is EQUALS and both operands are constant, so the range from the start
   * of the expression to start plus length is reported. For a && b the operator fails isComparison
   * and nothing is reported. Returning true still visits the operands, so nested comparisons are
   * checked as well.
   */
  public boolean visit(InfixExpression node) {
    InfixExpression.Operator operator = node.getOperator();
    if (isComparison(operator)
        && ExpressionUtilities.isConstantExpression(node.getLeftOperand())
        && ExpressionUtilities.isConstantExpression(node.getRightOperand())) {   
      int startIndex = node.getStartPosition();
      int endIndex = startIndex + node.getLength();

      AuditViolationImpl violation = 
        new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.comparisonOfConstants.compared",  //$NON-NLS-1$
          getContext(),
          startIndex,
          endIndex,
          AbstractAuditRule.EMPTY_PARAMETERS);
      addViolation(violation);
    }

    return true;
  }

  /**
   * Covers equality and all four orderings. Logical, bitwise and arithmetic infix operators return
   * false.
   */
  private boolean isComparison(InfixExpression.Operator operator) {
    if (operator == InfixExpression.Operator.EQUALS
        || operator == InfixExpression.Operator.NOT_EQUALS
        || operator == InfixExpression.Operator.GREATER
        || operator == InfixExpression.Operator.GREATER_EQUALS
        || operator == InfixExpression.Operator.LESS_EQUALS
        || operator == InfixExpression.Operator.LESS) {
      return true;
    }

    return false;
  }
}
}
