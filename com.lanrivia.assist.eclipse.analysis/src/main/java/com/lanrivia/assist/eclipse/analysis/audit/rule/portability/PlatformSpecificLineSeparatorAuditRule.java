/*
 * Reports string and character literals whose decoded value contains a carriage return or a line
 * feed, at high default severity. The rule accepts compilation units and JSP expressions and
 * creates one auditor per analysis context. The auditor has one visit method for character
 * literals and one for string literals; the string case uses containsEndOfLineCharacter to scan
 * the decoded text. Each matching literal yields exactly one violation over its source range.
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

import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.StringLiteral;

public class PlatformSpecificLineSeparatorAuditRule extends CompilationUnitAuditRule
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
    // The rule is passed both as the rule and as the analysis item that owns the reported
    // violations.
    return new PlatformSpecificLineSeparatorCodeAuditor( this, context, this );
  }

  public static class PlatformSpecificLineSeparatorCodeAuditor
    extends
      AbstractCodeAuditor
  {
    final PlatformSpecificLineSeparatorAuditRule rule;

    public PlatformSpecificLineSeparatorCodeAuditor( PlatformSpecificLineSeparatorAuditRule rule,
        AnalysisContext context, AnalysisItem item )
    {
      super( context, item );
      this.rule = rule;
    }

    public boolean visit( CharacterLiteral node )
    {
      // charValue decodes the escape sequence, so the source text '\n' gives the line-feed
      // character and is caught by the test below.
      char value = node.charValue();

      if( value == '\r' || value == '\n' )
      {
        int startIndex = node.getStartPosition();
        // The end offset is exclusive, so the four-character literal '\n' at offset 80 spans 80 to
        // 84.
        int endIndex = startIndex + node.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.platformSpecificLineSeparator.eol",
            getContext(),
            startIndex,
            endIndex,
            AbstractAuditRule.EMPTY_PARAMETERS );
        addViolation( violation );
      }

      return true;
    }

    public boolean visit( StringLiteral node )
    {
      // getLiteralValue returns the unescaped contents without quotes, so the source "a\nb"
      // becomes three characters with a line feed in the middle.
      String value = node.getLiteralValue();

      // A literal with several line breaks still produces a single violation, because the check
      // only answers whether one exists.
      if( containsEndOfLineCharacter( value ) )
      {
        int startIndex = node.getStartPosition();
        int endIndex = startIndex + node.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.platformSpecificLineSeparator.eol",
            getContext(),
            startIndex,
            endIndex,
            AbstractAuditRule.EMPTY_PARAMETERS );
        addViolation( violation );
      }

      return true;
    }

    /**
     * Scans character by character and returns at the first carriage return or line feed. For
     * "a\nb" it returns true at index 1; for the empty string the loop never runs and the result
     * is false.
     */
    public boolean containsEndOfLineCharacter( String string )
    {
      int length = string.length();

      for( int i = 0; i < length; i++ )
      {
        char currentChar = string.charAt( i );
        if( currentChar == '\r' || currentChar == '\n' )
          return true;
      }

      // Reached only when no character in the string is a carriage return or line feed.
      return false;
    }
  }
}
