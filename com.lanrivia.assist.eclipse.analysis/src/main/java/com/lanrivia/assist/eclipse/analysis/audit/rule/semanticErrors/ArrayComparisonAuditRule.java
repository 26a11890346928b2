package com.lanrivia.assist.eclipse.analysis.audit.rule.semanticErrors;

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

import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Check for incorrect usage of ==, != or equals() to compare arrays. The == operator can only be used to
 * determine if two references refer to the same array. To
 * compare the contents (elements) of two arrays, the java.util.Arrays.equals() method should be used.
 */
public class ArrayComparisonAuditRule extends CompilationUnitAuditRule {

  /**
   * @see AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType) */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    // Plain compilation units and JSP expressions are both audited; every other target type is
    // skipped.
    if ((targetType instanceof CompilationUnitAnalysisTargetType) || (targetType instanceof JSPExpressionAnalysisTargetType)) {
      return true;
    }
    return false;
  }

  /**
   * @see AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget) */
  public boolean isAppropriateFor(AnalysisTarget target) {
    if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPExpressionAnalysisTarget)) {
      return true;
    }
    return false;
  }

  /**
   * @see AbstractAuditRule#createAnalyzer(AnalysisContext)
   */
  public Analyzer createAnalyzer(AnalysisContext context) {
    // The rule is passed twice: once as the rule the auditor reports for, and once as the analysis
    // item the auditor belongs to.
    return new ArrayComparisonCodeAuditor(this, context, this);
  }

  /**
   * Visitor code auditor for the array comparison rule.
   */
  public static class ArrayComparisonCodeAuditor extends AbstractCodeAuditor {

    final ArrayComparisonAuditRule auditRule;

    /**
     * Create a new code auditor.
     *
     * @param context  The analysis context in which the analyzer is used.
     * @param analysisItem  The analysis item the analyzer was created for.
     */
    public ArrayComparisonCodeAuditor(ArrayComparisonAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
      super(context, analysisItem);
      auditRule = rule;
    }

    /**
     * Visit method invocations - look for invocations of the form <op>.equals(<arg>).
     *
     * @param mi  The Java DOM MethodInvocation node.
     */
    public boolean visit(MethodInvocation mi) {

      // Get the expression that is being invoked.
      Expression e = mi.getExpression();

      // Ensure the name of the method call is equals.
      if (!(mi.getName().getIdentifier().equals("equals")) || e == null) {
        return true;
      }

      List parameters = mi.arguments();
      // Only the one-argument form is checked; equals calls with zero or several arguments return
      // early.
      boolean singleParameter = parameters.size() == 1;
      if (!singleParameter){
        return true;
      }

      //
      // Sanity checks on the parameters.
      //

      // This is of the form <expression>.equals(<expression>)
      Expression firstParameter = (Expression)parameters.get(0);

      // Get the TypeBinding of the expressions and ensure we have non null type bindings.
      ITypeBinding expressionBinding = e.resolveTypeBinding();
      ITypeBinding firstParameterBinding = firstParameter.resolveTypeBinding();
      // When either binding cannot be resolved, an incomplete-bindings violation is recorded
      // instead of guessing the types. The children are still visited.
      if (expressionBinding == null || firstParameterBinding == null) {
        addIncompleteBindingsViolation();
        return true;
      }

      // If the expression or parameter type is not an array type then we are fine.
      if (e.resolveTypeBinding().isArray() && firstParameter.resolveTypeBinding().isArray()) {
        int position = mi.getStartPosition();
        // This holds the end offset (start plus node length), not a length; for example, start 40
        // and node length 12 give 52.
        int length = position + mi.getLength();

        // Construct an AuditViolation to record the location of the problem.
        AuditViolationImpl av = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.arrayComparison.method", getContext(), position, length, AbstractAuditRule.EMPTY_PARAMETERS);

        // Construct a string containing the correct replacement array comparison code.
        av.setResolutionParameter("replacementText", new StringBuffer("Arrays.equals(").append(getSource(e)).append(", ").append(getSource(firstParameter)).append(")").toString());

        // Finally, add the new AuditViolation to the report.
        addViolation(av);
      }
      // Always returns true so that nested calls, such as an equals call inside an argument, are
      // also visited.
      return true;
    }

    /**
     * Visit infix expression nodes - looking for operations where the left and right operands
     * both have array types and the operator is == or !=.
     */
    public boolean visit(InfixExpression ie) {

      // Operators are compared by identity because InfixExpression.Operator values are shared
      // constants.
      InfixExpression.Operator op = ie.getOperator();
      // Check for equals or not equals operator.
      if (op == InfixExpression.Operator.EQUALS || op == InfixExpression.Operator.NOT_EQUALS) {
        //
        // Get the left and right operands and ensure their type bindings are not null.
        //
        Expression left = ie.getLeftOperand();
        Expression right = ie.getRightOperand();
        ITypeBinding leftBinding = left.resolveTypeBinding();
        ITypeBinding rightBinding = right.resolveTypeBinding();
        // As in the method form, unresolved operand types are recorded as incomplete bindings and
        // not reported as array comparisons.
        if (leftBinding == null || rightBinding == null) {
          addIncompleteBindingsViolation();
          return true;
        }

        // If the type bindings of the left and right operands are both arrays then
        // we have a potential array comparison problem.
        boolean isLeftArray = leftBinding.isArray();
        boolean isRightArray = rightBinding.isArray();
        // A comparison with null is not reported, because the null literal's type is not an array
        // type.
        if (isLeftArray && isRightArray) {

          // Construct a string describing the operator found so we can output the correct text
          // for the AuditViolation.
          String operator;

          // Construct a string containing the correct replacement array comparison code.
          String codeFix;
          // The != replacement is negated so the fix keeps the original truth value, e.g. a != b
          // becomes !Arrays.equals(a, b).
          if (op == InfixExpression.Operator.EQUALS) {
            operator = "equals (==)";
            codeFix = new StringBuffer("Arrays.equals(").append(getSource(left)).append(", ").append(getSource(right)).append(")").toString();
          } else {
            operator = "not equals (!=)";
            codeFix = new StringBuffer("!Arrays.equals(").append(getSource(left)).append(", ").append(getSource(right)).append(")").toString();
          }

          int position = ie.getStartPosition();
          int length = position + ie.getLength();

          // The operator description is the only message parameter. The end offset is computed the
          // same way as in the method form.
          AuditViolationImpl av = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.arrayComparison.operator", getContext(), position, length, new String[] { operator });
          av.setResolutionParameter("replacementText", codeFix);
          addViolation(av);
        }
      }
      return true;
    }
  }
}
