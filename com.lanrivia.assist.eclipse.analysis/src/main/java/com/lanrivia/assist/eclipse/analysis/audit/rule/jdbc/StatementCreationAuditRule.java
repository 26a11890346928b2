/*
 * Reports each method call named createStatement whose receiver expression resolves to
 * java.sql.Connection or a subtype of it, in compilation units and JSP expressions. The rule
 * itself only limits the target kinds and creates one auditor per analysis context. The auditor
 * visits every method invocation, resolves the type of the explicit receiver, and records a
 * violation spanning just the method name, with no message parameters. Calls written without a
 * receiver are never checked.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.jdbc;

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
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * A rule that flags Connection.createStatement() calls.
 */
public class StatementCreationAuditRule extends CompilationUnitAuditRule
{
  public boolean isEnabledByDefault()
  {
    return true;
  }

  /**
   * Accepts the same two target kinds as the other JDBC rule; any other type, including null, is
   * rejected.
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType)
  {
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
    // The rule is passed both as the rule and as the analyzed item, in the same way as the other
    // JDBC rule.
    return new StatementCreationCodeAuditor(this, context, this);
  }

  public static class StatementCreationCodeAuditor extends AbstractCodeAuditor
  {
    final StatementCreationAuditRule rule;

    public StatementCreationCodeAuditor(StatementCreationAuditRule rule, AnalysisContext context,
        AnalysisItem analyzedItem)
    {
      super(context, analyzedItem);

      this.rule = rule;
    }

    public boolean visit(MethodInvocation methodInvocation)
    {
      // The receiver is the expression before the dot, for example conn in conn.createStatement().
      Expression expression = methodInvocation.getExpression();
      // An unqualified call such as createStatement() inside a class that implements Connection
      // has no receiver, so it is not reported.
      if (expression == null)
        return true;
      ITypeBinding typeBinding;
      try
      {
        typeBinding = expression.resolveTypeBinding();
      }
      catch (Exception e)
      {
        // Treat a failed binding resolution as an unknown type.
        typeBinding = null;
      }
      // The subtype check makes a call on a variable whose declared type implements Connection
      // count as well.
      if (ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.sql", "Connection"))
      {
        SimpleName sName = methodInvocation.getName();
        // Only the method name is compared, so every createStatement overload matches, whatever
        // its arguments.
        if (sName.getIdentifier().equals("createStatement"))
        {
          // The violation covers only the method name, not the receiver or the arguments.
          int startIndex = sName.getStartPosition();
          int endIndex = startIndex + sName.getLength();
          AuditViolationImpl violation = new AuditViolationImpl(
              "com.lanrivia.assist.eclipse.audit.statementCreation.createStatement",
              getContext(),
              startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
          addViolation(violation);
        }
      }
      // Returning true keeps visiting, so calls nested in the receiver or the arguments are
      // checked too.
      return true;
    }
  }
}
