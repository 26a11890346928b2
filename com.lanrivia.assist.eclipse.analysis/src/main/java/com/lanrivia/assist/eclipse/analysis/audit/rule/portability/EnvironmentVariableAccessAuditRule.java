/*
 * Reports calls written as System.getenv with exactly one argument, at high default severity. The
 * rule accepts compilation units and JSP expressions and creates one auditor per analysis context.
 * The auditor matches each method invocation by its source text alone, without resolving bindings,
 * and records a violation over the whole call.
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

import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

public class EnvironmentVariableAccessAuditRule extends CompilationUnitAuditRule
{
  public boolean isEnabledByDefault()
  {
    return true;
  }

  public int getDefaultSeverity()
  {
    // Overrides the default severity with the inherited HIGH_SEVERITY constant.
    return HIGH_SEVERITY;
  }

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
    // The rule is passed as the auditor's rule and also as the analysis item that violations are
    // attributed to.
    return new EnvironmentVariableAccessCodeAuditor( this, context, this );
  }

  public static class EnvironmentVariableAccessCodeAuditor
    extends
      AbstractCodeAuditor
  {
    final EnvironmentVariableAccessAuditRule rule;

    public EnvironmentVariableAccessCodeAuditor( EnvironmentVariableAccessAuditRule rule,
        AnalysisContext context, AnalysisItem item )
    {
      super( context, item );
      this.rule = rule;
    }

    public boolean visit( MethodInvocation node )
    {
      // The receiver must be the bare name System, so System.getenv("HOME") is reported. The
      // qualified java.lang.System.getenv("HOME") and the no-argument System.getenv() are not. Any
      // receiver spelled System matches, whatever it resolves to.
      if( node.getExpression() instanceof SimpleName &&
          ( (SimpleName) node.getExpression() ).getIdentifier().equals(
              "System" ) &&
          node.getName().getIdentifier().equals( "getenv" ) && node.arguments().size() == 1 )
      {
        int startIndex = node.getStartPosition();
        // The end offset is one past the call's last character, so a call at offset 200 with
        // length 22 spans 200 to 222.
        int endIndex = startIndex + node.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.environmentVariableAccess.getenv",
            getContext(),
            startIndex,
            endIndex,
            AbstractAuditRule.EMPTY_PARAMETERS );
        addViolation( violation );
      }

      // Returning true lets the visitor continue into the call's arguments.
      return true;
    }
  }
}
