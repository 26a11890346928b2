/*
 * Flags plain assignments whose left and right sides are structurally identical trees, such as x =
 * x, in compilation units and JSP expressions. The rule reports its defaults and accepted target
 * types, and builds one auditor per analysis context. The auditor walks the tree, compares the two
 * sides of each assignment with a fresh ASTMatcher, and records a violation spanning the whole
 * assignment. Each violation carries parameters for deleting the assignment or for inserting
 * "this." before either side.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;

public class RedundantAssignmentAuditRule extends CompilationUnitAuditRule {

 public boolean isEnabledByDefault() {
  return true;
 }

 public int getDefaultSeverity() {
  return HIGH_SEVERITY;
 }

 /**
  * Only Java compilation unit and JSP expression target types are accepted; any other type,
  * including null, fails both instanceof tests and yields false.
  */
 public boolean isAppropriateFor(AnalysisTargetType targetType) {
  if (!(targetType instanceof CompilationUnitAnalysisTargetType)
    && !(targetType instanceof JSPExpressionAnalysisTargetType)) {
   return false;
  }
  return true;
 }

 public boolean isAppropriateFor(AnalysisTarget target) {
  if (!(target instanceof CompilationUnitAnalysisTarget)
    && !(target instanceof JSPExpressionAnalysisTarget)) {
   return false;
  }
  return true;
 }

 /**
  * The rule passes itself twice: once as the rule the auditor keeps, and once as the analysis item
  * handed to the superclass.
  */
 public Analyzer createAnalyzer(AnalysisContext context) {
  return new RedundantAssignmentCodeAuditor(this, context, this);
 }

 public static class RedundantAssignmentCodeAuditor extends AbstractCodeAuditor {

  // constructor
  public RedundantAssignmentCodeAuditor(RedundantAssignmentAuditRule rule, AnalysisContext context, AnalysisItem auditItem) {
   super(context, auditItem);
   this.rule = rule;
  }

  final RedundantAssignmentAuditRule rule;

  /**
   * Every path returns true so the visitor keeps descending; in a = (a = a) the outer assignment
   * does not match, but the inner one is still visited and flagged.
   */
  public boolean visit(Assignment assignment) {
   // Compound operators change the value even when both sides match, e.g. x += x doubles x, so
   // they are passed over.
   if (assignment.getOperator() != Assignment.Operator.ASSIGN) {
    // only plain '=' assignments are checked
    return true;
   }

   Expression lhs = assignment.getLeftHandSide();
   Expression rhs = assignment.getRightHandSide();
   // ASTMatcher compares node kinds and text, not bindings, so this.x = x does not match
   // (FieldAccess against SimpleName) while a[i] = a[i] does.
   if (lhs.subtreeMatch(new ASTMatcher(), rhs)) {
    // found a redundant assignment
    int startOffset = assignment.getStartPosition();
    // The end offset is exclusive: an assignment at offset 10 with length 5 covers 10 up to 15.
    int endOffset = startOffset + assignment.getLength();
    int lhsStartOffset = lhs.getStartPosition();
    int rhsStartOffset = rhs.getStartPosition();

    // The only message argument is the assignment's own source text.
    AuditViolationImpl violation =
     new AuditViolationImpl(
      "com.lanrivia.assist.eclipse.audit.redundantAssignment.redundant",
      getContext(),
      startOffset,
      endOffset,
      new String[] {
       getSource(assignment) });
    // The deletion range is the same span the violation reports.
    violation.setResolutionParameter("deletionStart", new Integer(startOffset));
    violation.setResolutionParameter("deletionEnd", new Integer(endOffset));

    // qualify left with 'this.'
    violation.setResolutionParameter(
     "com.lanrivia.assist.eclipse.audit.redundantAssignment.redundant.qualifyLeft.replacementStart",
     new Integer(lhsStartOffset));
    violation.setResolutionParameter(
     "com.lanrivia.assist.eclipse.audit.redundantAssignment.redundant.qualifyLeft.replacementEnd",
     new Integer(lhsStartOffset - 1));
    violation.setResolutionParameter(
     "com.lanrivia.assist.eclipse.audit.redundantAssignment.redundant.qualifyLeft.replacementText",
     "this.");

    // qualify right with 'this.'
    violation.setResolutionParameter(
     "com.lanrivia.assist.eclipse.audit.redundantAssignment.redundant.qualifyRight.replacementStart",
     new Integer(rhsStartOffset));
    violation.setResolutionParameter(
     "com.lanrivia.assist.eclipse.audit.redundantAssignment.redundant.qualifyRight.replacementEnd",
     new Integer(rhsStartOffset - 1));
    violation.setResolutionParameter(
     "com.lanrivia.assist.eclipse.audit.redundantAssignment.redundant.qualifyRight.replacementText",
     "this.");

    // Only matching assignments reach this point, so each assignment node yields at most one
    // violation.
    addViolation(violation);
   }

   return true;
  }

 }

}
