/*
 * Reports every instanceof test whose left operand is a this expression, in compilation units and
 * JSP expressions. createAnalyzer gives each analysis context a
 * UseOfInstanceOfWithThisCodeAuditor. That auditor's InstanceofExpression visitor records one
 * violation per matching test, with no message parameters and no resolution parameters. Visiting
 * always continues into child nodes.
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

import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.ThisExpression;

public class UseOfInstanceOfWithThisAuditRule extends CompilationUnitAuditRule
{
  //----------------
  // Public Methods
  //----------------
  /**
   * Answers true to indicate that "this-instanceof" should be enabled by default.
   * 
   * @return True to indicate that "this-instanceof" should be enabled by default.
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
    return new UseOfInstanceOfWithThisCodeAuditor(this, context, this);
  }


  //-----------------------------------------------------------------
  // UseOfInstanceOfWithThisCodeAuditor
  //-----------------------------------------------------------------
  public static class UseOfInstanceOfWithThisCodeAuditor extends AbstractCodeAuditor
  {
    //----------------
    // Instance Fields
    //----------------
    final UseOfInstanceOfWithThisAuditRule rule;


    //--------------
    // Constructors
    //--------------
    public UseOfInstanceOfWithThisCodeAuditor(
      UseOfInstanceOfWithThisAuditRule rule,
      AnalysisContext context,
      AnalysisItem item)
    {
      super(context, item);
      this.rule = rule;
    }


    //-------------------------------------------------------------------
    // Method implementations of org.eclipse.jdt.core.dom.ASTVisitor
    //-------------------------------------------------------------------
    public boolean visit(InstanceofExpression node)
    {
      // Only interested in 'this instanceof something'...
      if (!(node.getLeftOperand() instanceof ThisExpression))
        return true;

      // Determine the starting and ending indeces of the instanceof expression node.
      int startIndex = node.getStartPosition();
      // The span ends just past the tested type, so the violation covers the whole test. A
      // qualified 'Outer.this instanceof T' is also a ThisExpression and is reported the same way.
      // '(this) instanceof T' is not reported, because its left operand is a
      // ParenthesizedExpression.
      int endIndex = startIndex + node.getLength();

      // Generate the violation.
      addViolation(
        new AuditViolationImpl(
          "com.lanrivia.assist.eclipse.audit.useOfInstanceOfWithThis.invalid",
          getContext(),
          startIndex,
          endIndex,
          EMPTY_PARAMETERS));

      // Done.
      return true;
    }
  }
}
