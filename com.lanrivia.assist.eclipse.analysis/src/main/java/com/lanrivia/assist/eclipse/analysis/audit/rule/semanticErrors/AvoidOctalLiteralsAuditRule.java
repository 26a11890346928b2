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
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * Check for octal (base 8) literal numbers in the code.
 */
public class AvoidOctalLiteralsAuditRule extends CompilationUnitAuditRule {

  /** Create a new Audit rule for checking for octal literal usage. **/
  public AvoidOctalLiteralsAuditRule() {
    super();
  }

  /**
   * @see AbstractAuditRule.getDefaultSeverity()
   */
  public int getDefaultSeverity() {
    return LOW_SEVERITY;
  }

  /**
   * @see AbstractAuditRule#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType) */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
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
    return new AvoidOctalLiteralsCodeAuditor(this, context, this);
  }

  /**
   * Visitor class for the AvoidOctalLiteralsAuditRule.
   */
  public static class AvoidOctalLiteralsCodeAuditor extends AbstractCodeAuditor {

    final AvoidOctalLiteralsAuditRule auditRule;

    /**
     * Create a new code auditor.
     *
     * @param context  The analysis context in which the analyzer is used.
     * @param analysisItem  The analysis item the analyzer was created for.
     */
    public AvoidOctalLiteralsCodeAuditor(AvoidOctalLiteralsAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
      super(context, analysisItem);
      auditRule = rule;
    }

    /**
     * Check whether the given literal is a floating point literal.
     *
     * @param num The numeric literal to check.
     * @return true if the literal is a floating point literal.
     */
    private boolean isFloat(String num) {

      // Hex literals are ruled out first, because hex digits such as E, D and F in 0x1E or 0xFD
      // would otherwise pass the exponent and suffix tests below. A one-character literal is never
      // a float.
      int n = num.length();

      // Check if the literal is in fact a floating point number and return if so.
      // We do this since visit(NumberLiteral) will be called for Doubles and Floats as well as
      // Longs and Integers.

      // Hexadecimal literals and literals shorter than two characters are not treated as floats.
      if (n < 2 || num.indexOf('x') >= 0 || num.indexOf('X') >= 0) {
        return false;
      }

      // If the literal contains a '.' or an exponent, or ends with a float or double suffix, then
      // we have a floating point number.
      char lastC = num.charAt(n - 1);
      // A trailing d or f with no dot or exponent, e.g. 012d, still counts as floating point, so
      // such a literal is never reported.
      if (num.indexOf('.') >= 0 || num.indexOf('e') >= 0 || num.indexOf('E') >= 0 || lastC == 'f' || lastC == 'F'
          || lastC == 'd' || lastC == 'D') {
        return true;
      }

      return false;
    }

    /**
     * Find the first non zero character in the given string.
     *
     * @param num  The string to find the first non zero character in.
     * @return the position of the first non zero character or -1 of no non zero character was found.
     */
    private int firstNonZero(String num) {
      // An all-zero string such as "000" returns -1, and the caller reports only a positive index,
      // so zero literals are skipped.
      int n = num.length();
      for (int i = 0; i < n; i++) {
        if (num.charAt(i) != '0')
          return i;
      }

      return -1;
    }



    /**
     * Visit number literals - checking for literals containing one or more leading zeros.
     *
     * @param nl  The Java DOM NumberLiteral node.
     */
    public boolean visit(NumberLiteral nl) {

      String num = getSource(nl);

      // Floating point numbers are not checked since they can have zeroes following the
      // initial zero. Check all other numbers and report on those that have
      // non zero digits following 1 or more leading 0 chars.

      // Ensure we are not visiting a floating point literal.
      if (isFloat(num)) {
        return true;
      }

      // This is not a float, check if we are visiting an octal literal.

      int n = num.length();
      // The long suffix is left out of n, so "0L" (n becomes 1) is not treated as a multi-digit
      // literal.
      boolean isLong = (num.endsWith("L") || num.endsWith("l"));
      if (isLong) {
        n--;
      }

      // This is an integer of some sort including Longs
      if (n > 1 && num.charAt(0) == '0' && num.charAt(1) != 'x' && num.charAt(1) != 'X' && num.charAt(1) != 'b'
          && num.charAt(1) != 'B') {
        int firstNonZeroChar = this.firstNonZero(num);
        // A positive index means at least one leading zero comes before another character; for
        // example, "017" gives 1 and octalValue becomes "17".
        if (firstNonZeroChar > 0) {

          int position = nl.getStartPosition();
          int length = position + nl.getLength();

          // Found one, record the AuditViolation.
          AuditViolationImpl av = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.avoidOctalLiterals.octal", getContext(), position, length, AbstractAuditRule.EMPTY_PARAMETERS);

          // The existing literal with its leading zeros removed.
          String octalValue = num.substring(firstNonZeroChar);

          // Construct the decimal equivalent of the literal.
          String decimalValue;
          try {
            if (isLong) {
              // The suffix is stripped before parsing and put back afterwards, so 017L becomes
              // "15L".
              decimalValue = Long.toString(Long.parseLong(num.substring(0, num.length() - 1), 8)) + num.charAt(num.length() - 1);
            } else {
              // Leading zeros do not affect parsing in base 8, so "017" gives 15. Int literals are
              // parsed as long too.
              decimalValue = Long.toString(Long.parseLong(num, 8));
            }

            av.setResolutionParameter("com.lanrivia.assist.eclipse.audit.avoidOctalLiterals.octal.removeLeadingZeros.replacementText", octalValue);
            av.setResolutionParameter("com.lanrivia.assist.eclipse.audit.avoidOctalLiterals.octal.replaceWithDecimalEquivalent.replacementText", decimalValue);
          } catch (NumberFormatException e) {
            // Digits 8 or 9 (e.g. 019), or a value outside the long range, make parsing fail. The
            // violation is still added, but without any replacement texts.
            Logger.log("Could not parse numeric literal: " + getSource(nl), e);
          }

          // Finally, add the new AuditViolation to the report.
          addViolation(av);
        }
      }
      return true;
    }
  }

}
