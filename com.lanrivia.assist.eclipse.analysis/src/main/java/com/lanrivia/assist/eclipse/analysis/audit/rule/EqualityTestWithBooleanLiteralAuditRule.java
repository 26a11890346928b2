/*
 * Finds == and != tests where one operand is the literal true or false, and records a violation
 * carrying a replacement for the whole comparison. The auditor visits each infix expression. If
 * the left operand is a boolean literal the right operand is kept, otherwise if the right is a
 * literal the left is kept. The kept operand's source becomes the replacement, either as is or
 * negated. The four literal and operator pairings give four message identifiers. The highlighted
 * range is only the literal, while the replacement range covers the whole expression. The rule
 * applies to compilation units and JSP expressions.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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

import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InfixExpression.Operator;

public class EqualityTestWithBooleanLiteralAuditRule extends CompilationUnitAuditRule {
  public static class EqualityTestWithBooleanLiteralCodeAuditor extends AbstractCodeAuditor {
    final EqualityTestWithBooleanLiteralAuditRule rule;

    public EqualityTestWithBooleanLiteralCodeAuditor(EqualityTestWithBooleanLiteralAuditRule rule, AnalysisContext context, AnalysisItem	analysisItem) {
      super(context, analysisItem);
      this.rule = rule;
    }

    
     /**
      * Other operators, including && and ||, leave the node alone. The visit returns true either
      * way, so comparisons nested in the operands are checked too.
      */
     public boolean visit(InfixExpression node) {
      Operator operator = node.getOperator();
      if (operator != Operator.EQUALS && operator != Operator.NOT_EQUALS) {
        return true;
      }
  
      boolean equalComparison = operator == Operator.EQUALS;
  
      Expression left = node.getLeftOperand();
      Expression right = node.getRightOperand();
      // When both operands are literals, as in "true == false", this left branch wins and the
      // right literal's source becomes the replacement.
      if (left instanceof BooleanLiteral) {
        // The literal is told apart by its source text; any text other than "true" is handled as
        // false.
        boolean comparedToTrue= "true".equals(getSource(left)); //$NON-NLS-1$
  
        // The highlight covers only the literal, for example just "true" in "true == x".
        int startIndex = left.getStartPosition();
        int endIndex = startIndex + left.getLength();
  
        String identifier;
        String replacementText;
        // Comparing with true under == or with false under != keeps the operand unchanged; the
        // other two pairings negate it. For example, "true == ready" gives "ready", while "true !=
        // ready" and "false == ready" both give "!(ready)".
        if (comparedToTrue) {
          if (equalComparison) {
            identifier= "com.lanrivia.assist.eclipse.audit.equalityTestWithBooleanLiteral.equalTrue"; //$NON-NLS-1$
            replacementText= getSource(right);
          } else {
            identifier= "com.lanrivia.assist.eclipse.audit.equalityTestWithBooleanLiteral.notEqualTrue"; //$NON-NLS-1$
            // Since needsParentheses returns true, the negated form is always "!(...)". This keeps
            // an operand such as "a && b" negated as a whole.
            if (needsParentheses(right)) {
              replacementText= new StringBuffer("!(").append(getSource(right)).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
              replacementText= new StringBuffer("!").append(getSource(right)).toString(); //$NON-NLS-1$
            }
          }
        } else {
          if (equalComparison) {
            identifier= "com.lanrivia.assist.eclipse.audit.equalityTestWithBooleanLiteral.equalFalse"; //$NON-NLS-1$
            if (needsParentheses(right)) {
              replacementText= new StringBuffer("!(").append(getSource(right)).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
              replacementText= new StringBuffer("!").append(getSource(right)).toString(); //$NON-NLS-1$
            }
          } else {
            identifier= "com.lanrivia.assist.eclipse.audit.equalityTestWithBooleanLiteral.notEqualFalse"; //$NON-NLS-1$
            replacementText= getSource(right);
          }
        }
        AuditViolationImpl violation = new AuditViolationImpl(identifier, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
        // The end is inclusive, the offset of the expression's last character: "x == true" at
        // offset 10 with length 9 gives start 10 and end 18.
        violation.setResolutionParameter("replacementStart", new Integer(node.getStartPosition())); //$NON-NLS-1$
        violation.setResolutionParameter("replacementEnd", new Integer(node.getStartPosition() + node.getLength() - 1)); //$NON-NLS-1$
        violation.setResolutionParameter("replacementText", replacementText); //$NON-NLS-1$
        addViolation(violation);
      } else if (right instanceof BooleanLiteral) {
        boolean comparedToTrue= "true".equals(getSource(right)); //$NON-NLS-1$
  
        // Here the highlight is the right-hand literal, for example "false" in "done == false".
        int startIndex = right.getStartPosition();
        int endIndex = startIndex + right.getLength();
  
        String identifier;
        String replacementText;
        if (comparedToTrue) {
          if (equalComparison) {
            identifier= "com.lanrivia.assist.eclipse.audit.equalityTestWithBooleanLiteral.equalTrue"; //$NON-NLS-1$
            replacementText= getSource(left);
          } else {
            identifier= "com.lanrivia.assist.eclipse.audit.equalityTestWithBooleanLiteral.notEqualTrue"; //$NON-NLS-1$
            if (needsParentheses(left)) {
              replacementText= new StringBuffer("!(").append(getSource(left)).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
              replacementText= new StringBuffer("!").append(getSource(left)).toString(); //$NON-NLS-1$
            }
          }
        } else {
          if (equalComparison) {
            identifier= "com.lanrivia.assist.eclipse.audit.equalityTestWithBooleanLiteral.equalFalse"; //$NON-NLS-1$
            if (needsParentheses(left)) {
              replacementText= new StringBuffer("!(").append(getSource(left)).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
              replacementText= new StringBuffer("!").append(getSource(left)).toString(); //$NON-NLS-1$
            }
          } else {
            identifier= "com.lanrivia.assist.eclipse.audit.equalityTestWithBooleanLiteral.notEqualFalse"; //$NON-NLS-1$
            replacementText= getSource(left);
          }
        }
  
        AuditViolationImpl violation = new AuditViolationImpl(identifier, getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
        // Same inclusive replacement range over the whole comparison as in the left-literal
        // branch, not just the highlighted literal.
        violation.setResolutionParameter("replacementStart", new Integer(node.getStartPosition())); //$NON-NLS-1$
        violation.setResolutionParameter("replacementEnd", new Integer(node.getStartPosition() + node.getLength() - 1)); //$NON-NLS-1$
        violation.setResolutionParameter("replacementText", replacementText); //$NON-NLS-1$
        addViolation(violation);
      }
      return true;
    }
  
    /**
     * Answers true if <code>node</code> needs to be enclosed by parentheses when it is negated
     * in the replacement text.
     * 
     * @param node The node to be tested
     * @return whether parentheses are needed; always true here
     */
    protected boolean needsParentheses(Expression node) {
      // An override returning false would produce "!flag" rather than "!(flag)" in every negating
      // case above.
      return true;
    }
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  public boolean isAppropriateFor(AnalysisTargetType analysisTargetType) {
    if (analysisTargetType instanceof CompilationUnitAnalysisTargetType) {
      return true;
    }
    // JSP expression targets are accepted as well as compilation units.
    if (analysisTargetType instanceof JSPExpressionAnalysisTargetType) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isAppropriateFor(AnalysisTarget analysisTarget) {
    if (analysisTarget instanceof CompilationUnitAnalysisTarget) {
      return true;
    }
    if (analysisTarget instanceof JSPExpressionAnalysisTarget) {
      return true;
    }
    return false;
  }

  @Override
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new EqualityTestWithBooleanLiteralCodeAuditor(this, context, this);
  }
}
