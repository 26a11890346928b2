/*
 * Flags a method or constructor whose parameter list is longer than a configurable limit. A
 * declaration is exempt when ASTNodeUtilities.overridesMethod reports true for its binding. The
 * limit is kept in the rule's preference store with a default of 5, and the auditor reads it
 * through the rule for each method declaration it visits. Each offending declaration gets one
 * violation spanning its name, with the parameter count as the message argument.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class LargeNumberOfParametersAuditRule extends CompilationUnitAuditRule {
  // **************************** Initializing **************************** //

  protected static final String MAX_PARAMETER_COUNT_PREFERENCE_SUFFIX = ".maxParameterCount";

  // **************************** Methods **************************** //

  public int getMaxParameterCount() {
    final String preferenceName = getPreferenceIdentifier() + MAX_PARAMETER_COUNT_PREFERENCE_SUFFIX;
    // An unset key reads as 5; a value stored by setMaxParameterCount takes precedence.
    getPreferenceStore().setDefault(preferenceName, 5);
    return getPreferenceStore().getInt(preferenceName);
  }

  public void setMaxParameterCount(int max) {
    final String preferenceName = getPreferenceIdentifier() + MAX_PARAMETER_COUNT_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue(preferenceName, max);
  }

  /**
   * Accepts only compilation unit and JSP declaration target types; the other overload applies the
   * same filter to targets.
   */
  public boolean isAppropriateFor(AnalysisTargetType analysisTargetType) {
    if ((!(analysisTargetType instanceof CompilationUnitAnalysisTargetType))
        && (!(analysisTargetType instanceof JSPDeclarationAnalysisTargetType))) { return false; }
    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget analysisTarget) {
    if ((!(analysisTarget instanceof CompilationUnitAnalysisTarget))
        && (!(analysisTarget instanceof JSPDeclarationAnalysisTarget))) { return false; }
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext analysisContext) {
    // The rule is handed over both as the threshold source and as the analysis scope.
    return new LargeNumberOfParametersCodeAuditor(this, analysisContext, this);
  }

  // **************************** Inner Classes **************************** //

  public static class LargeNumberOfParametersCodeAuditor extends AbstractCodeAuditor {
    final LargeNumberOfParametersAuditRule rule;

    // **************************** Initializing **************************** //

    public LargeNumberOfParametersCodeAuditor(LargeNumberOfParametersAuditRule rule,
        AnalysisContext analysisContext,
        AnalysisItem analysisScope) {
      super(analysisContext, analysisScope);
      this.rule = rule;
    }

    // **************************** Visiting **************************** //

    @Override
    public boolean visit(MethodDeclaration node) {
      // A MethodDeclaration also represents a constructor, so constructors are checked too; a
      // varargs parameter counts as one parameter.
      final int parameterCount = node.parameters().size();
      // The count is tested first, so the binding is resolved only for declarations that are
      // already over the limit. With the default 5, a method with six parameters is reported as
      // "6" unless overridesMethod exempts it.
      if ((parameterCount > rule.getMaxParameterCount())
          && (!ASTNodeUtilities.overridesMethod(node.resolveBinding()))) {
        // The marker covers the method name only, not its signature or body.
        final int startPosition = node.getName().getStartPosition();
        final int endPosition = startPosition + node.getName().getLength();
        addViolation(new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.largeNumberOfParameters.tooMany", getContext(),
            startPosition, endPosition, new String[] { Integer.toString(parameterCount) }));
      }
      // Returning true continues into the body, so methods of local and anonymous classes are
      // checked as well.
      return true;
    }
  }
}
