/*
 * Reports `next()` methods of `java.util.Iterator` implementations whose bodies show no way to
 * raise `NoSuchElementException`, in compilation units and JSP declarations. While the AST is
 * walked, `inIterator` holds one flag per enclosing type declaration, and
 * `visit(MethodDeclaration)` reads the top flag. A no-argument `next` found inside an Iterator
 * type is scanned by `findThrowsOf`. A violation is reported on the method name only when that
 * scan returns an empty set.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.semanticErrors;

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
import com.lanrivia.assist.eclipse.analysis.util.SetGatherer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Audit rule for finding implementations of java.util.Iterator that don't throw NoSuchElementException
 */
public class UseNoSuchElementExceptionAuditRule extends CompilationUnitAuditRule {

  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    if ( !(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPDeclarationAnalysisTargetType) ) return false;

    return true;
  }

  public boolean isAppropriateFor(AnalysisTarget target) {
    if ( !(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget) ) return false;

    return true;
  }

  public int getDefaultSeverity() {
    return MEDIUM_SEVERITY;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new NoSuchElementCodeAuditor(this, context, this);
  }

  /**
   * NoSuchElementCodeAuditor
   * auditor for UseNoSuchElementExceptionAuditRule
   */
  public static class NoSuchElementCodeAuditor extends AbstractCodeAuditor {
    /**
     * Stack of "enclosing type is an Iterator" flags, pushed and popped in step with
     * `TypeDeclaration` visits so that `peek()` reflects the innermost type.
     */
    public BooleanStack inIterator;

    final UseNoSuchElementExceptionAuditRule rule;

    public NoSuchElementCodeAuditor(UseNoSuchElementExceptionAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);
      this.rule = rule;
      inIterator = new BooleanStack();
      // The base `false` keeps `peek()` valid for methods reached before any type declaration has
      // been pushed.
      inIterator.push(false);
    }

    public boolean visit(TypeDeclaration node) {
      boolean isIterator = ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "java.util.Iterator");
      inIterator.push(isIterator);
      // Returning the flag prunes the walk: members of a type that is not an Iterator, including
      // any nested types, are never visited.
      return isIterator;
    }

    public void endVisit(TypeDeclaration node) {
      inIterator.pop();
    }

    public boolean visit(MethodDeclaration node) {
      // `isNext` runs before `canThrow`, so the subtree scan happens only for a no-argument `next`
      // inside an Iterator type.
      if ( inIterator.peek() && isNext(node) && !canThrow(node, "java.util.NoSuchElementException") )
        addViolation(makeViolation(node));
      return true;
    }

    /**
     * Matches by name and arity only, whatever the return type. An unresolved binding is treated
     * as not a match.
     */
    public boolean isNext(MethodDeclaration node) {
      IMethodBinding bind = node.resolveBinding();
      if ( bind != null ) {
        if ( bind.getName().equals("next") && bind.getParameterTypes().length == 0)
          return true;
        else
          return false;
      } else {
        return false;
      }
    }

    /**
     * True when `findThrowsOf` gathers at least one node.
     */
    public boolean canThrow(ASTNode node, String exceptionName) {
      if (findThrowsOf(node, exceptionName).size()>0)
        return true;
      else
        return false;
    }

    /**
     * Collects the invocations and throw statements below the node that may raise the named exception.
     * A call to Iterator.next() counts as one.
     */
    public Set findThrowsOf(ASTNode node, String exceptionName) {
      // Node visitor that records qualifying nodes in a set, so a call matched by more than one
      // rule is held once.
      SetGatherer gatherer = new SetGatherer() {
       public boolean visit(TypeDeclaration node) {
          // Stops at nested type declarations, so throws inside local or member classes do not
          // count for the enclosing method.
          return false;
        }

        public boolean visit(MethodInvocation node) {
          IMethodBinding methodBinding = node.resolveMethodBinding();
          if ( methodBinding != null ) {
            // A nested call to `Iterator.next()` (or a subtype's `next()`) is counted as a source
            // of the exception without looking at its declared exceptions.
            if (methodBinding.getName().equals("next")
              && methodBinding.getParameterTypes().length == 0
              && ITypeBindingUtilities.isTypeOrSubtype(methodBinding.getDeclaringClass(), "java.util", "Iterator")) {
              addResult(node);
              return true;
            }
            // Otherwise the call counts only when its `throws` clause names the exception or a
            // subtype of it. The exception is unchecked, so callees that throw it without
            // declaring it are not seen here.
            ITypeBinding [] exceptions = methodBinding.getExceptionTypes();
            for (int i = 0; i < exceptions.length; i++) {
              if ( ITypeBindingUtilities.isTypeOrSubtype(exceptions[i], exceptionName) ) {
                addResult(node);
              }
            }
            return true;
          } else {
            // Unresolved calls are not recorded, but their arguments are still visited.
            return true;
          }
        }

        public boolean visit(ThrowStatement node) {
          // Uses the static type of the thrown expression. For example, `throw new
          // NoSuchElementException()` matches, while throwing a variable typed `RuntimeException`
          // does not.
          ITypeBinding type = node.getExpression().resolveTypeBinding();
          if (ITypeBindingUtilities.isTypeOrSubtype(type, exceptionName))
            addResult(node);
          return true;
        }
      };
      node.accept(gatherer);
      return gatherer.getResultSet();
    }

    /**
     * Called only after `isNext` has succeeded, so the method binding is non-null here.
     */
    private AuditViolationImpl makeViolation(MethodDeclaration node) {
      Name name = node.getName();
      IMethodBinding bind = node.resolveBinding();
      String methodName = bind.getName();
      // The marked range spans just the method name. A name at offset 120 with length 4 gives the
      // range 120 to 124.
      AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.useNoSuchElementException.violation",
                                       getContext(),
                                       name.getStartPosition(),
                                       name.getStartPosition()+name.getLength(),
                                       new String[] {methodName} );
      // The method name, which is always "next" here, is passed both as the message argument and
      // as the resolution parameter.
      violation.setResolutionParameter("recommendationParam1", methodName);
      return violation;
    }

  }
}
