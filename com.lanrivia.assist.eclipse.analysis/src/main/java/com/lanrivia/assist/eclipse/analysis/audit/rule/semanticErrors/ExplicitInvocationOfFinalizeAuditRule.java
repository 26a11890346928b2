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

import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Check for explicit calls to finalize. Execution of finalize is under the control of the JVM
 * (JVM may run it without invoking the method explicitly). Moreover, There is no guarantee as to
 * if or when it will run. Resource de-allocation should be done in other methods than finalize.
 */
public class ExplicitInvocationOfFinalizeAuditRule extends CompilationUnitAuditRule {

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
    // The rule is passed both as the rule reported for and as the analysis item.
    return new ExplicitInvocationOfFinalizeAuditor(this, context, this);
  }

  /**
   * Visitor code auditor for the explicit finalize method check.
   */
  public static class ExplicitInvocationOfFinalizeAuditor extends AbstractCodeAuditor {

    final ExplicitInvocationOfFinalizeAuditRule auditRule;

    /**
     * Create a new code auditor.
     *
     * @param context  The analysis context in which the analyzer is used.
     * @param analysisItem  The analysis item the analyzer was created for.
     */
    public ExplicitInvocationOfFinalizeAuditor(ExplicitInvocationOfFinalizeAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
      super(context, analysisItem);
      auditRule = rule;
    }

    /**
     * Visit method invocations for explicit invocations of the finalize method.
     *
     * @param mi  The Java DOM MethodInvocation node.
     */
    public boolean visit(MethodInvocation mi) {

      // Get the name of the method invoked and check it is finalize.
      if (!mi.getName().getIdentifier().equals("finalize")) {
        // Matching is by name only, with no binding check, so a finalize() call on any receiver
        // counts. super.finalize() is a SuperMethodInvocation node and never reaches this method.
        return true;
      }

      // Only a call without arguments is an invocation of finalize().
      if (mi.arguments().isEmpty()) {
        int position = mi.getStartPosition();
        // The end offset is one past the invocation; for example, start 10 and length 13 give 24,
        // so the character right after the call is inside the range.
        int length = position + mi.getLength() + 1;

        // Construct an AuditViolation to record the location of the problem.
        AuditViolationImpl av = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.explicitInvocationOfFinalize.used", getContext(), position, length, AbstractAuditRule.EMPTY_PARAMETERS);
        // The replacement is a single space, so applying it removes the call together with that
        // following character.
        av.setResolutionParameter("replacementText", " ");

        // Finally, add the new AuditViolation to the report.
        addViolation(av);
      }
      return true;
    }
  }
}
