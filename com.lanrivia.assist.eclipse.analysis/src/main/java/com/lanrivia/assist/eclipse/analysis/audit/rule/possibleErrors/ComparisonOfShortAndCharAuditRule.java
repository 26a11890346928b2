/*
 * Reports a boolean infix expression whose left and right operands are a char and a short, in
 * either order. The rule applies to compilation units and JSP expressions. Its auditor visits
 * every infix expression. It first requires the expression's resolved type to be boolean, then
 * tests the two operand types through ITypeBindingUtilities. The violation spans from the start of
 * the left operand to the end of the right operand.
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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;

public class ComparisonOfShortAndCharAuditRule extends CompilationUnitAuditRule {

  /**
   * Compilation units and JSP expressions are accepted; every other target type is refused.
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
 * The method invoked to get an <code>Analyzer</code> appropriate
 * for this rule.
 * @param anAnalysisContext An <code>AnalysisContext</code>.
 * @return Analyzer
 */
public Analyzer createAnalyzer(AnalysisContext anAnalysisContext) {
  // The rule object also serves as the analysis item that owns the reported violations.
  return new ComparisonOfShortAndCharAuditor(this, anAnalysisContext, this);
}

//--- NESTED CLASS
public static class ComparisonOfShortAndCharAuditor extends AbstractCodeAuditor {
  
  /**
   * The rule for the analyzer
   */
  final ComparisonOfShortAndCharAuditRule rule;

  public ComparisonOfShortAndCharAuditor(ComparisonOfShortAndCharAuditRule theRule, 
      AnalysisContext theContext,
      AnalysisItem theItem) {
    super(theContext, theItem);
    rule = theRule;
  }

  /**
   * The boolean test keeps out arithmetic such as c + s, where mixing char and short is not a
   * comparison. So for char c and short s, c == s is reported but c + s is not.
   */
  public boolean visit(InfixExpression node) {
    if (ITypeBindingUtilities.isBoolean(node.resolveTypeBinding())) {
      Expression left = node.getLeftOperand();
      Expression right = node.getRightOperand();

      if (isMixed(left, right)) {
        int startIndex = left.getStartPosition();
        // The end is taken from the right operand rather than the node's own length. Any extended
        // operands after it fall outside the reported range.
        int endIndex = right.getStartPosition() + right.getLength();

        AuditViolationImpl violation = 
          new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.comparisonOfShortAndChar.compared",  //$NON-NLS-1$
            getContext(),
            startIndex,
            endIndex,
            AbstractAuditRule.EMPTY_PARAMETERS);
        addViolation(violation);         
      }
    }

    return true;
  }
  
  /**
   * The test is symmetric: whichever operand is a char, the other must be a short. Two chars or
   * two shorts return false.
   */
  private boolean isMixed(Expression left, Expression right) {
    if (ITypeBindingUtilities.isCharacter(left.resolveTypeBinding())) {
      return ITypeBindingUtilities.isShort(right.resolveTypeBinding());
    } else if (ITypeBindingUtilities.isCharacter(right.resolveTypeBinding())) {
      return ITypeBindingUtilities.isShort(left.resolveTypeBinding());
    }
    
    return false;
  }
}
}
