/*
 * Reports each reference to a type that ITypeBindingUtilities.isTypeOrSubtype matches against the
 * java.awt.peer package, at high default severity. The rule accepts compilation units and JSP
 * expressions and creates one auditor per analysis context. The auditor visits simple type
 * references, resolves their bindings, and records one violation for each matching reference over
 * that reference's source range.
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

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SimpleType;

public class DisallowAWTPeerUsageAuditRule extends CompilationUnitAuditRule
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

  /**
   * Only compilation-unit and JSP-expression target types are accepted; every other type returns
   * false.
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
    // The rule serves both as the auditor's rule and as the analysis item that violations are
    // attributed to.
    return new DisallowAWTPeerUsageCodeAuditor( this, context, this );
  }

  public static class DisallowAWTPeerUsageCodeAuditor
    extends
      AbstractCodeAuditor
  {
    final DisallowAWTPeerUsageAuditRule rule;

    public DisallowAWTPeerUsageCodeAuditor( DisallowAWTPeerUsageAuditRule rule,
        AnalysisContext context, AnalysisItem item )
    {
      super( context, item );
      this.rule = rule;
    }

    /**
     * Each SimpleType occurrence is checked on its own, so a peer type written in three places
     * yields three violations.
     */
    public boolean visit( SimpleType node )
    {
      ITypeBinding type = node.resolveBinding();

      // flag any type from the java.awt.peer package
      if( ITypeBindingUtilities.isTypeOrSubtype( type, "java.awt.peer", "*" ) )
      {
        int startIndex = node.getStartPosition();
        // The end offset is exclusive, so a reference at offset 300 with length 13 spans 300 to
        // 313.
        int endIndex = startIndex + node.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.disallowAWTPeerUsage.usage",
            getContext(),
            startIndex,
            endIndex,
            AbstractAuditRule.EMPTY_PARAMETERS );
        addViolation( violation );
      }

      // Returning true lets the visitor continue into child nodes.
      return true;
    }
  }
}
