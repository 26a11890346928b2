/*
 * Checks whether opening and closing braces sit on their own line, as set by six boolean
 * preferences. There are separate settings for method and constructor bodies, for type
 * declarations, and for all other blocks and switch statements. The getters register a default and
 * read the store on every call with no caching, so a changed setting applies to the next visit.
 * The BracePositionCodeAuditor made by createAnalyzer visits blocks, switch statements and type
 * declarations, finds each brace offset in the context source, and hands it to checkBrace.
 * checkBrace compares the preference with what isBraceOnNewLine finds and reports a violation
 * whose id ends with the matching preference suffix.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class BracePositionAuditRule extends CompilationUnitAuditRule {
  /**
   * Each suffix is appended both to the preference identifier, to name a preference, and to the
   * bracePosition id, to name the violation, so changing a suffix changes both.
   */
  protected static final String OPENING_BRACE_PREFERENCE_SUFFIX = ".openingBrace";
  protected static final String CLOSING_BRACE_PREFERENCE_SUFFIX = ".closingBrace";

  protected static final String OPENING_BRACE_METHOD_PREFERENCE_SUFFIX = ".openingBraceMethod";
  protected static final String CLOSING_BRACE_METHOD_PREFERENCE_SUFFIX = ".closingBraceMethod";

  protected static final String OPENING_BRACE_TYPE_PREFERENCE_SUFFIX = ".openingBraceType";
  protected static final String CLOSING_BRACE_TYPE_PREFERENCE_SUFFIX = ".closingBraceType";

  /**
   * Defaults to false, so a brace opening an ordinary block is expected on the same line as the
   * code before it; the other five preferences default to true.
   */
  public boolean getOpeningBraceOnNewLine() {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(OPENING_BRACE_PREFERENCE_SUFFIX).toString();

    //
    // Setup the preference store default
    //
    getPreferenceStore().setDefault(preferenceName, false);

    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setOpeningBraceOnNewLine(boolean newLine) {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(OPENING_BRACE_PREFERENCE_SUFFIX).toString();

    getPreferenceStore().setValue(preferenceName, newLine);
  }

  /**
   * True means only whitespace may come before the closing brace on its line.
   */
  public boolean getClosingBraceOnNewLine() {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CLOSING_BRACE_PREFERENCE_SUFFIX).toString();

    //
    // Setup the preference store default
    //
    getPreferenceStore().setDefault(preferenceName, true);

    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setClosingBraceOnNewLine(boolean newLine) {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CLOSING_BRACE_PREFERENCE_SUFFIX).toString();

    getPreferenceStore().setValue(preferenceName, newLine);
  }

  public boolean getOpeningBraceMethodOnNewLine() {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(OPENING_BRACE_METHOD_PREFERENCE_SUFFIX).toString();

    //
    // Setup the preference store default
    //
    getPreferenceStore().setDefault(preferenceName, true);

    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setOpeningBraceMethodOnNewLine(boolean newLine) {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(OPENING_BRACE_METHOD_PREFERENCE_SUFFIX).toString();

    getPreferenceStore().setValue(preferenceName, newLine);
  }

  public boolean getClosingBraceMethodOnNewLine() {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CLOSING_BRACE_METHOD_PREFERENCE_SUFFIX).toString();

    //
    // Setup the preference store default
    //
    getPreferenceStore().setDefault(preferenceName, true);

    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setClosingBraceMethodOnNewLine(boolean newLine) {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CLOSING_BRACE_METHOD_PREFERENCE_SUFFIX).toString();

    getPreferenceStore().setValue(preferenceName, newLine);
  }

  public boolean getOpeningBraceTypeOnNewLine() {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(OPENING_BRACE_TYPE_PREFERENCE_SUFFIX).toString();

    //
    // Setup the preference store default
    //
    getPreferenceStore().setDefault(preferenceName, true);

    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setOpeningBraceTypeOnNewLine(boolean newLine) {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(OPENING_BRACE_TYPE_PREFERENCE_SUFFIX).toString();

    getPreferenceStore().setValue(preferenceName, newLine);
  }

  public boolean getClosingBraceTypeOnNewLine() {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CLOSING_BRACE_TYPE_PREFERENCE_SUFFIX).toString();

    //
    // Setup the preference store default
    //
    getPreferenceStore().setDefault(preferenceName, true);

    return getPreferenceStore().getBoolean(preferenceName);
  }

  public void setClosingBraceTypeOnNewLine(boolean newLine) {
    //
    // Setup the preference name
    //
    String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(CLOSING_BRACE_TYPE_PREFERENCE_SUFFIX).toString();

    getPreferenceStore().setValue(preferenceName, newLine);
  }

  public int getDefaultSeverity() {
    return LOW_SEVERITY;
  }

  /**
   * Unlike the boolean-method rule, this rule accepts JSP scriptlet targets rather than JSP
   * declaration targets, along with compilation units.
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType)) {
      return false;
    }
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget target) {
    if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget)) {
      return false;
    }
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new BracePositionCodeAuditor(this, context, this);
  }

  public static class BracePositionCodeAuditor extends AbstractCodeAuditor {
    final BracePositionAuditRule rule;

    public BracePositionCodeAuditor(BracePositionAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);

      this.rule = rule;
    }

    /**
     * For a block, startIndex is the opening brace, and endIndex, which is start plus length minus
     * one, is the closing brace. For example, a block at offset 10 with length 5 closes at 14.
     * Blocks without a position, and analyses without source, are skipped.
     */
    public boolean visit(Block node) {
      int startIndex = node.getStartPosition();
      // Skip nodes without a valid source position
      if (startIndex < 0) return true;
      String source = getAuditContext().getSource();
      // If there is no source then just bail without checking
      if (source == null) return true;
      int endIndex = startIndex + node.getLength() - 1;

      // If the block is the body of a method or a constructor
      // just use the next opening brace...
      if (node.getParent().getNodeType() == ASTNode.METHOD_DECLARATION) {
        checkBrace(OPENING_BRACE_METHOD_PREFERENCE_SUFFIX, rule.getOpeningBraceMethodOnNewLine(), source, skipWhiteSpace(source, startIndex), node);
        checkBrace(CLOSING_BRACE_METHOD_PREFERENCE_SUFFIX, rule.getClosingBraceMethodOnNewLine(), source, endIndex, node);
      } else if (node.getParent().getNodeType() != ASTNode.INITIALIZER) {
        checkBrace(OPENING_BRACE_PREFERENCE_SUFFIX, rule.getOpeningBraceOnNewLine(), source, startIndex, node);
        checkBrace(CLOSING_BRACE_PREFERENCE_SUFFIX, rule.getClosingBraceOnNewLine(), source, endIndex, node);
      }

      return true;
    }

    /**
     * A switch node starts at its keyword, so the opening brace is searched for forward, while the
     * closing brace is the node's last character. If no opening brace is found, only the closing
     * brace is checked.
     */
    public boolean visit(SwitchStatement node) {
      int startIndex = node.getStartPosition();
      // Skip nodes without a valid source position
      if (startIndex < 0) return true;
      String source = getAuditContext().getSource();
      // If there is no source then just bail without checking
      if (source == null) return true;
      int endIndex = startIndex + node.getLength() - 1;

      // Look for and check the opening brace
      startIndex = findNextOpeningBrace(source, startIndex);
      if (startIndex >= 0) checkBrace(OPENING_BRACE_PREFERENCE_SUFFIX, rule.getOpeningBraceOnNewLine(), source, startIndex, node);

      checkBrace(CLOSING_BRACE_PREFERENCE_SUFFIX, rule.getClosingBraceOnNewLine(), source, endIndex, node);
      return true;
    }

    /**
     * The type's last character is its closing brace, checked against the type preference; the
     * opening search starts at the type name.
     */
    public boolean visit(TypeDeclaration node) {
      int startIndex = node.getStartPosition();
      // Skip nodes without a valid source position
      if (startIndex < 0) return true;
      String source = getAuditContext().getSource();
      // If there is no source then just bail without checking
      if (source == null) return true;
      int endIndex = startIndex + node.getLength() - 1;

      // Look for and check the opening brace, starting at the type name so that
      // braces in the javadoc or annotations are not taken for the body brace
      startIndex = findNextOpeningBrace(source, node.getName().getStartPosition());
      if (startIndex >= 0) checkBrace(OPENING_BRACE_TYPE_PREFERENCE_SUFFIX, rule.getOpeningBraceTypeOnNewLine(), source, startIndex, node);

      checkBrace(CLOSING_BRACE_TYPE_PREFERENCE_SUFFIX, rule.getClosingBraceTypeOnNewLine(), source, endIndex, node);
      return true;
    }

    /**
     * Walks backward from the character before the brace until it reaches a line terminator or
     * offset 0. Any non-whitespace character seen means the brace follows code on the same line.
     * For example, "foo() {" gives false, while a newline followed by spaces and then the brace
     * gives true.
     */
    private boolean isBraceOnNewLine(String source, int bracePosition) {
      int start = bracePosition - 1;

      boolean braceOnNewLine = true;
      char currentChar = source.charAt(start);
      while (start > 0 && !isLineTerminator(currentChar)) {
        if (!Character.isWhitespace(currentChar)) braceOnNewLine = false;

        start -= 1;
        currentChar = source.charAt(start);
      }

      return braceOnNewLine;
    }

    /**
     * Reports only a mismatch. The violation spans the single character before the brace, and its
     * message argument and resolution parameter say whether the brace should move to the next or
     * the previous line.
     */
    private void checkBrace(String violationPostfix, boolean shouldBeOnNewLine, String source, int bracePosition, ASTNode node) {
      // If the brace policy does not match the actual brace position
      // add a violation...
      if (shouldBeOnNewLine != isBraceOnNewLine(source, bracePosition)) {
        // The id is the bracePosition base plus the suffix, e.g. the method opening check yields
        // an id ending in bracePosition.openingBraceMethod.
        AuditViolationImpl violation = new AuditViolationImpl(new StringBuffer("com.lanrivia.assist.eclipse.audit.bracePosition").append(violationPostfix).toString(),
            getContext(), bracePosition - 1, bracePosition, new String[] { (shouldBeOnNewLine ? "should" : "should not") });
        violation.setResolutionParameter("recommendationParam1", (shouldBeOnNewLine ? "next" : "previous"));
        addViolation(violation);
      }
    }

    /**
     * Skips whitespace, then scans forward to the first '{' character, returning its offset, or -1
     * when the end of the source comes first. The 0 sentinel keeps currentChar from matching '{'
     * once the index is past the end.
     */
    private int findNextOpeningBrace(String source, int startIndex) {
      // Find the first opening brace at or after the start index
      int endIndex = source.length();
      int index = skipWhiteSpace(source, startIndex);
      char currentChar = index < endIndex ? source.charAt(index) : 0;
      while (index < endIndex && currentChar != '{') {
        index += 1;
        currentChar = index < endIndex ? source.charAt(index) : 0;
      }

      if (currentChar != '{') return -1;

      return index;
    }
  }
}
