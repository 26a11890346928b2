/*
 * Flags calls named exec whose receiver has the type java.lang.Runtime or a subtype, as checked by
 * ITypeBindingUtilities.isTypeOrSubtype. The rule accepts compilation units and JSP expressions,
 * both as target types and as targets, and creates one auditor per analysis context. The auditor
 * checks each method invocation, resolves its receiver's type, and records a violation that spans
 * the whole call.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.portability;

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

public class CommandExecutionAuditRule extends CompilationUnitAuditRule
{
  public boolean isEnabledByDefault()
  {
    return true;
  }

  /**
   * Any target type other than a compilation-unit or JSP-expression type gives false.
   */
  public boolean isAppropriateFor( AnalysisTargetType targetType )
  {
    if( !( targetType instanceof CompilationUnitAnalysisTargetType ) &&
        !( targetType instanceof JSPExpressionAnalysisTargetType ) )
      return false;

    return true;
  }

  public boolean isAppropriateFor( AnalysisTarget target )
  {
    if( !( target instanceof CompilationUnitAnalysisTarget ) &&
        !( target instanceof JSPExpressionAnalysisTarget ) )
      return false;

    return true;
  }

  public Analyzer createAnalyzer( AnalysisContext context )
  {
    // The rule is passed twice: once as the rule and once as the analysis item that violations are
    // attributed to.
    return new CommandExecutionCodeAuditor( this, context, this );
  }

  public static class CommandExecutionCodeAuditor
    extends
      AbstractCodeAuditor
  {
    final CommandExecutionAuditRule rule;

    public CommandExecutionCodeAuditor( CommandExecutionAuditRule rule, AnalysisContext context,
        AnalysisItem item )
    {
      super( context, item );
      this.rule = rule;
    }

    public boolean visit( MethodInvocation node )
    {
      Expression expression = node.getExpression();
      // An unqualified call such as exec(...) has no receiver expression, so it is never reported.
      if( expression == null )
        return true;

      ITypeBinding expressionType;
      // Any exception during resolution is treated as a missing binding, so this node is skipped
      // instead of ending the audit.
      try
      {
        expressionType = expression.resolveTypeBinding();
      }
      catch( Exception e )
      {
        expressionType = null;
      }

      if( expressionType == null )
        return true;

      // For Runtime.getRuntime().exec("ls"), the receiver Runtime.getRuntime() resolves to Runtime
      // and the name is exec, so the call is reported.
      if( ITypeBindingUtilities.isTypeOrSubtype( expressionType, "java.lang", "Runtime" ) &&
          node.getName().getIdentifier().equals( "exec" ) )
      {
        int startIndex = node.getStartPosition();
        // The end offset is one past the last character, so a call at offset 120 with length 25
        // covers 120 to 145.
        int endIndex = startIndex + node.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.commandExecution.exec",
            getContext(),
            startIndex,
            endIndex,
            AbstractAuditRule.EMPTY_PARAMETERS );
        addViolation( violation );
      }

      // Returning true continues into the arguments, so nested invocations are checked too.
      return true;
    }
  }
}
