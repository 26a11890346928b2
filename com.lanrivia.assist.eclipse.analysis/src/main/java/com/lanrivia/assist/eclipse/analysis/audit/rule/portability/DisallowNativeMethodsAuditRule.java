/*
 * Reports every method declaration that carries the native modifier. The rule accepts compilation
 * units and JSP declaration targets and creates one auditor per analysis context. The auditor
 * checks the modifier flags of each method declaration it visits and records a violation that
 * covers the whole declaration.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;

public class DisallowNativeMethodsAuditRule extends CompilationUnitAuditRule
{
  public boolean isEnabledByDefault()
  {
    return true;
  }

  /**
   * Compilation-unit and JSP-declaration target types are accepted; JSP expression types and all
   * others return false.
   */
  public boolean isAppropriateFor( AnalysisTargetType targetType )
  {
    if( !( targetType instanceof CompilationUnitAnalysisTargetType ) &&
        !( targetType instanceof JSPDeclarationAnalysisTargetType ) )
      return false;

    return true;
  }

  public boolean isAppropriateFor( AnalysisTarget target )
  {
    if( !( target instanceof CompilationUnitAnalysisTarget ) &&
        !( target instanceof JSPDeclarationAnalysisTarget ) )
      return false;

    return true;
  }

  public Analyzer createAnalyzer( AnalysisContext context )
  {
    // The rule is passed both as the rule and as the analysis item that violations are reported
    // against.
    return new DisallowNativeMethodsCodeAuditor( this, context, this );
  }

  public static class DisallowNativeMethodsCodeAuditor
    extends
      AbstractCodeAuditor
  {
    final DisallowNativeMethodsAuditRule rule;

    public DisallowNativeMethodsCodeAuditor( DisallowNativeMethodsAuditRule rule,
        AnalysisContext context, AnalysisItem item )
    {
      super( context, item );
      this.rule = rule;
    }

    public boolean visit( MethodDeclaration node )
    {
      // getModifiers returns a bit mask and Modifier.isNative tests only the native bit, so public
      // static native int f(); is reported whatever other modifiers it has.
      if( Modifier.isNative( node.getModifiers() ) )
      {
        int startIndex = node.getStartPosition();
        // The end offset is exclusive, so a declaration at offset 50 with length 30 covers 50 to
        // 80.
        int endIndex = startIndex + node.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.disallowNativeMethods.native",
            getContext(),
            startIndex,
            endIndex,
            AbstractAuditRule.EMPTY_PARAMETERS );
        addViolation( violation );
      }

      // Returning true keeps the traversal going, so methods declared in nested and anonymous
      // classes are checked as well.
      return true;
    }
  }
}
