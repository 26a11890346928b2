/*
 * Flags == and != comparisons between object references and suggests a call to equals in their
 * place. The rule covers compilation units and JSP expressions, and createAnalyzer gives each
 * analysis context a UseEqualsCodeAuditor. For each InfixExpression, the auditor skips a
 * comparison if either operand type is unresolved, primitive, the null type or an enum. It also
 * skips the identity shortcut 'this == param' inside a one-argument boolean equals method. Each
 * remaining comparison becomes one violation spanning the whole expression, with the suggested
 * rewrite stored as the replacementText resolution parameter.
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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.ThisExpression;

public class UseEqualsAuditRule extends CompilationUnitAuditRule
{
  //----------------
  // Public Methods
  //----------------
  /**
   * Answers true to indicate that this rule should be enabled by default.
   * 
   * @return True to indicate that this rule should be enabled by default.
   */
  public boolean isEnabledByDefault()
  {
    return true;
  }

  public boolean isAppropriateFor(AnalysisTargetType targetType)
  {
    // Only compilation-unit and JSP-expression target types qualify, so JSP scriptlets and any
    // other target type are rejected.
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
        !(targetType instanceof JSPExpressionAnalysisTargetType))
      return false;
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget target)
  {
    if (!(target instanceof CompilationUnitAnalysisTarget) &&
        !(target instanceof JSPExpressionAnalysisTarget))
      return false;
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context)
  {
    // The rule object is passed twice: once as the rule the auditor reads and once as its analysis
    // item.
    return new UseEqualsCodeAuditor(this, context, this);
  }


  //---------------------------------------------------
  // UseEqualsCodeAuditor
  //---------------------------------------------------
  public static class UseEqualsCodeAuditor extends AbstractCodeAuditor
  {
    //----------------
    // Instance Fields
    //----------------
    final UseEqualsAuditRule rule;


    //--------------
    // Constructors
    //--------------
    public UseEqualsCodeAuditor(
      UseEqualsAuditRule rule,
      AnalysisContext context,
      AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
    }


    //-------------------------------------------------------------------
    // Method implementations of org.eclipse.jdt.core.dom.ASTVisitor
    //-------------------------------------------------------------------
    public boolean visit(InfixExpression node)
    {
      // Check for anything other than '==' or '!='
      if (node.getOperator() != InfixExpression.Operator.EQUALS &&
          node.getOperator() != InfixExpression.Operator.NOT_EQUALS)
        return true;

      // Get the operand type bindings.
      ITypeBinding leftType = node.getLeftOperand().resolveTypeBinding();
      // Either binding is null when the operand's type cannot be resolved, and the comparison is
      // then left unreported rather than guessed at.
      ITypeBinding rightType = node.getRightOperand().resolveTypeBinding();

      // Are any of the types missing?
      if (leftType == null || rightType == null)
      {
        return true;
      }

      // No primitives.
      if (leftType.isPrimitive() || rightType.isPrimitive())
        return true;

      // Allow nulls.
      if (leftType.isNullType() || rightType.isNullType())
        return true;

      // No enums.
      if (leftType.isEnum()
          || rightType.isEnum())
        return true;

      // Allow the test in an Object.equals(Object) method.
      if (inEqualsMethod(node))
        return true;

      // Determine the starting and ending indeces of the expression node.
      int startIndex = node.getStartPosition();
      // The end offset is exclusive (start plus length), so the violation covers both operands and
      // the operator.
      int endIndex = startIndex + node.getLength();

      // Generate the violation.
      String identifier;
      String replacementText;
      // Each operator has its own violation identifier. For 'a == b' the text is the left
      // operand's receiver source followed by '.equals(b)'. For 'a != b' the same text is prefixed
      // with '!', giving the negated call.
      if (node.getOperator() == InfixExpression.Operator.EQUALS)
      {
        identifier = "com.lanrivia.assist.eclipse.audit.useEquals.equals";
        replacementText =
          getReceiverSource(node.getLeftOperand()) + ".equals(" + getSource(node.getRightOperand()) + ")";
      }
      else
      {
        identifier = "com.lanrivia.assist.eclipse.audit.useEquals.notEquals";
        replacementText =
          "!" + getReceiverSource(node.getLeftOperand()) + ".equals(" + getSource(node.getRightOperand()) + ")";
      }
      // No message parameters are supplied, so the suggested rewrite travels only through the
      // replacementText resolution parameter.
      AuditViolationImpl violation =
        new AuditViolationImpl(identifier, getContext(), startIndex, endIndex, EMPTY_PARAMETERS);
      violation.setResolutionParameter("replacementText", replacementText);
      addViolation(violation);

      // Done.
      return true;
    }

    /**
     * Answers true only for 'this == p' or 'p == this', where p is the sole parameter of the
     * enclosing method named equals that returns boolean. This exempts the usual identity shortcut
     * at the top of an equals implementation. An != in the same place is still reported.
     */
    private boolean inEqualsMethod(InfixExpression node)
    {
      // Reject anything other than an equality test...
      if (node.getOperator() != InfixExpression.Operator.EQUALS)
        return false;

      // Get enclosing method.
      MethodDeclaration method = ASTNodeUtilities.getEnclosingMethod(node);
      // With no enclosing method found, the comparison is never exempt.
      if (method == null)
        return false;
      IMethodBinding methodBinding = method.resolveBinding();
      if (methodBinding == null)
      {
        // An unresolved method binding is recorded as an incomplete-bindings violation, and the
        // comparison is then treated as not exempt, so it is reported as well.
        addIncompleteBindingsViolation();
        return false;
      }
      // ...that are within a method called "equals"...
      if (!methodBinding.getName().equals("equals"))
        return false;

      // ...that has a single parameter...
      ITypeBinding parameters[] = methodBinding.getParameterTypes();
      // The parameter's type is not checked, so equals(Foo) qualifies just as equals(Object) does.
      if (parameters.length != 1)
        return false;

      // ...and the method returns a boolean...
      if (!ITypeBindingUtilities.isBoolean(methodBinding.getReturnType()))
        return false;

      // ...and the two operands are 'this' and whatever is passed into 'equals'.
      IVariableBinding parameterBinding =
        ((SingleVariableDeclaration) method.parameters().get(0)).resolveBinding();
      Expression left = node.getLeftOperand();
      Expression right = node.getRightOperand();

      // Bindings are compared rather than names, so only a reference to that exact parameter
      // matches, not another variable that happens to share its name.
      if (left instanceof ThisExpression)
      {
        if (right instanceof SimpleName && ((SimpleName) right).resolveBinding().equals(parameterBinding))
          return true;
      }
      else if (right instanceof ThisExpression)
      {
        if (left instanceof SimpleName && ((SimpleName) left).resolveBinding().equals(parameterBinding))
          return true;
      }
      return false;
    }
  }
}
