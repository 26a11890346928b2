/*
 * Reports a loop or if condition that ExpressionUtilities judges constant, since its outcome never
 * changes. The rule applies to compilation units and JSP expressions. The auditor visits while,
 * if, do and for statements and passes each condition to a single check. That check adds a
 * violation spanning just the condition. Every visit returns true, so conditions in nested
 * statements are checked too.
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

import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class ConstantConditionalExpressionAuditRule extends CompilationUnitAuditRule {

  /**
   * The target checks match the other expression-level rules: compilation units and JSP
   * expressions only.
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
  // The same rule instance is handed over as both the rule and the analysis item.
  return new ConstantConditionalExpressionCodeAuditor(this, anAnalysisContext, this);
}

//--- NESTED CLASS
public static class ConstantConditionalExpressionCodeAuditor extends AbstractCodeAuditor {

  /**
   * The rule for the analyzer
   */
  final ConstantConditionalExpressionAuditRule rule;

  public ConstantConditionalExpressionCodeAuditor(
      ConstantConditionalExpressionAuditRule theRule, AnalysisContext theContext,
      AnalysisItem theItem) {
    super(theContext, theItem);
    rule = theRule;
  }
  
  public boolean visit(WhileStatement node) {
    checkExpression(node.getExpression());
    return true;
  }
  
  public boolean visit(IfStatement node) {
    checkExpression(node.getExpression());
    return true;
  }
  
  public boolean visit(DoStatement node) {
    checkExpression(node.getExpression());
    return true;
  }
  
  /**
   * In for (;;) there is no condition, so getExpression returns null and checkExpression reports
   * nothing.
   */
  public boolean visit(ForStatement node) {
    checkExpression(node.getExpression());
    return true;
  }
  
  /**
   * The null guard is needed for the for statement case, and the range covers only the condition,
   * not the whole statement.
   */
  private void checkExpression(Expression expression) {
    if (expression != null && ExpressionUtilities.isConstantExpression(expression)) {
      int startIndex = expression.getStartPosition();
      int endIndex = startIndex + expression.getLength();

      AuditViolationImpl violation = 
        new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.constantConditionalExpression.used",  //$NON-NLS-1$
          getContext(),
          startIndex,
          endIndex,
          AbstractAuditRule.EMPTY_PARAMETERS);
      addViolation(violation);      
    }
  }
}
}
