/*
 * Flags calls to methods whose resolved binding declares NumberFormatException, or a subtype, in
 * its throws clause, when the call sits where neither the enclosing method's throws clause nor a
 * suitable catch covers it. The auditor keeps a boolean stack whose top entry says whether the
 * current position is covered. Field declarations, initializers, method declarations, try
 * statements, catch clauses and finally blocks push an entry on entry and pop it on exit. A second
 * stack holds, for each open try, the protection of the scope around it, so that catch clauses and
 * finally blocks can revert to that value.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.List;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * Accepts compilation-unit and JSP scriptlet targets, and hands each analysis to a new auditor
 * that receives this rule both as its owner and as the analysis item.
 */
public class HandleNumericParsingErrorsAuditRule extends CompilationUnitAuditRule {

  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType))
      return false;
    return true;
  }

  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTarget target) {
    if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget))
      return false;
    return true;
  }

  /** {@inheritDoc} */
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new EmptyForStatementCodeAuditor(this, context, this);
  }

  /**
   * A code auditor used to detect invocations of methods declaring NumberFormatException that are neither
   * caught nor declared by the enclosing method.
   */
  public static class EmptyForStatementCodeAuditor extends AbstractCodeAuditor {

    /**
     * The top entry is true when a NumberFormatException raised at the current point is covered;
     * the constructor seeds a false base entry so peek works at top level.
     */
    private BooleanStack isProtected;

    /**
     * For each try statement being visited, the protection of the scope enclosing it. Catch
     * clauses and finally blocks use this entry.
     */
    private BooleanStack outerProtection = new BooleanStack();

	final HandleNumericParsingErrorsAuditRule rule;

    /**
     * Create a new {@link EmptyForStatementCodeAuditor EmptyForStatementCodeAuditor}.
     *
     * @param rule the rule that created this auditor
     * @param context the {@link AnalysisContext AnalysisContext} the auditor will use to obtain analysis resources
     * @param item the {@link AnalysisItem AnalysisItem} that will produce the resources analyzed
     */
    public EmptyForStatementCodeAuditor(HandleNumericParsingErrorsAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);
	  this.rule = rule;
      isProtected = new BooleanStack();
      isProtected.push(false);
    }

    /** {@inheritDoc} */
    public boolean visit(FieldDeclaration node) {
      // Pushed as false rather than inherited, so a field or initializer inside an anonymous class
      // within a protected try is judged on its own.
      isProtected.push(false);
      return true;
    }

    /** {@inheritDoc} */
    public void endVisit(FieldDeclaration node) {
      isProtected.pop();
    }

    /** {@inheritDoc} */
    public boolean visit(Initializer node) {
      isProtected.push(false);
      return true;
    }

    /** {@inheritDoc} */
    public void endVisit(Initializer node) {
      isProtected.pop();
    }

    /** {@inheritDoc} */
    public boolean visit(MethodDeclaration node) {
      IMethodBinding methodBinding = node.resolveBinding();
      // An unresolved binding counts as protected, so nothing is reported inside that method; a
      // nested method declaration uses only its own throws clause.
      isProtected.push(methodBinding == null || declaresException(methodBinding.getExceptionTypes()));
      return true;
    }

    /** {@inheritDoc} */
    public void endVisit(MethodDeclaration node) {
      isProtected.pop();
    }

    /** {@inheritDoc} */
    public boolean visit(MethodInvocation node) {
      // Covered calls are skipped, but children are still visited, so nested calls get the same
      // check.
      if (!isProtected.peek()) {
        IMethodBinding methodBinding = node.resolveMethodBinding();
        // For example, Integer.parseInt(s) declares NumberFormatException, so it is reported when
        // the top entry is false.
        if (methodBinding != null && declaresException(methodBinding.getExceptionTypes())) {
          int startIndex = node.getStartPosition();
          int endIndex = startIndex + node.getLength();
          AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.handleNumericParsingErrors.unhandled", getContext(),
              startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
          addViolation(violation);
        }
      }
      return true;
    }

    /** {@inheritDoc} */
    public boolean visit(TryStatement node) {
      // An empty stack means pushes and pops fell out of step; the target name is logged with a
      // fresh exception and processing continues as unprotected.
      if (isProtected.size() == 0) {
        isProtected.push(false);
        Logger.log(new StringBuffer("Invalid state while processing ").append(getAuditContext().getCurrentTarget().getName()).toString(),
            new IllegalStateException());
      }
      // Protection is inherited from the enclosing scope. The catch clauses and finally block
      // push the enclosing scope's protection, since this try's catch clauses cannot cover them.
      outerProtection.push(isProtected.peek());
      // The try body is covered if the surrounding scope already is, or if any catch clause
      // catches a matching type; for example, an unprotected method with catch (Exception e)
      // yields true.
      isProtected.push(isProtected.peek() || catchesException(node.catchClauses()));
      return true;
    }

    /** {@inheritDoc} */
    public void endVisit(TryStatement node) {
      // Both stacks are pushed once in visit, so each is popped once here.
      isProtected.pop();
      outerProtection.pop();
    }

    /** {@inheritDoc} */
    public boolean visit(CatchClause node) {
      // A catch body runs outside its own try's coverage, so parseInt inside catch
      // (NumberFormatException e) in an unprotected method is still reported.
      isProtected.push(outerProtection.peek());
      return true;
    }

    /** {@inheritDoc} */
    public void endVisit(CatchClause node) {
      isProtected.pop();
    }

    /** {@inheritDoc} */
    public boolean visit(Block node) {
      // Only a finally block reverts to the outer value; the try body block falls through and
      // keeps the entry pushed for the try.
      if (node.getLocationInParent() == TryStatement.FINALLY_PROPERTY) {
        isProtected.push(outerProtection.peek());
      }
      return true;
    }

    /** {@inheritDoc} */
    public void endVisit(Block node) {
      if (node.getLocationInParent() == TryStatement.FINALLY_PROPERTY) {
        isProtected.pop();
      }
    }

    /**
     * Returns true at the first clause whose caught type is NumberFormatException or one of its
     * four supertypes named here; an unresolved catch variable also counts as caught. An empty
     * list, as in try-finally, gives false.
     */
    private boolean catchesException(List catchClauses) {
      int count = catchClauses.size();
      for (int i = 0; i < count; i++) {
        CatchClause catchClause = (CatchClause) catchClauses.get(i);
        IVariableBinding variable = catchClause.getException().resolveBinding();
        if (variable == null) {
          return true;
        } else {
          ITypeBinding caughtType = variable.getType();
          if (ITypeBindingUtilities.isType(caughtType, "java.lang", "NumberFormatException") ||
          		ITypeBindingUtilities.isType(caughtType, "java.lang", "IllegalArgumentException") ||
              ITypeBindingUtilities.isType(caughtType, "java.lang", "RuntimeException") ||
              ITypeBindingUtilities.isType(caughtType, "java.lang", "Exception") ||
              ITypeBindingUtilities.isType(caughtType, "java.lang", "Throwable")) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * True if any declared type is NumberFormatException or a subtype; an empty throws clause
     * gives false.
     */
    private boolean declaresException(ITypeBinding[] declaredExceptions) {
      for (int i = 0; i < declaredExceptions.length; i++) {
        if (ITypeBindingUtilities.isTypeOrSubtype(declaredExceptions[i], "java.lang", "NumberFormatException")) {
          return true;
        }
      }
      return false;
    }

  }
}
