/*
 * Reports a qualified call named sleep with exactly one argument, whose receiver resolves to
 * Thread or a subtype, when it sits inside a while loop of the same method or initializer. The
 * auditor keeps a stack of while counters, one per enclosing method declaration or initializer.
 * Visiting such a node pushes a counter and endVisit pops it, while each while statement raises
 * the top counter on entry and lowers it on exit. A call is checked only when the top counter is
 * positive, so a loop in an outer method does not count for a method of a class declared inside
 * that loop. For and do-while loops leave the counters unchanged. The rule applies to compilation
 * units and JSP scriptlet targets.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.threadsAndSynchronization;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.WhileStatement;

public class DisallowSleepInsideWhileAuditRule extends CompilationUnitAuditRule {
   public boolean isEnabledByDefault() {
      return true;
   }

   public boolean isAppropriateFor(AnalysisTargetType targetType) {
      if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
          !(targetType instanceof JSPScriptletAnalysisTargetType)) {
         return false;
      }
      
      return true;
   }

   public boolean isAppropriateFor(AnalysisTarget target) {
      if (!(target instanceof CompilationUnitAnalysisTarget) &&
          !(target instanceof JSPScriptletAnalysisTarget)) {
         return false;
      }
      
      return true;
   }
   
   public Analyzer createAnalyzer(AnalysisContext context) {
      return new DisallowSleepInsideWhileCodeAuditor(this, context, this);
   }
   
   public static class DisallowSleepInsideWhileCodeAuditor extends AbstractCodeAuditor {
      final DisallowSleepInsideWhileAuditRule rule;
      
      // while-loop nesting depth, one entry per enclosing method or initializer scope
      protected int[] whileDepths;
      
      /**
       * Starts with one counter at zero so that code outside any method or initializer still has a
       * top entry; with an empty array, visit(WhileStatement) would index -1 and throw.
       */
      public DisallowSleepInsideWhileCodeAuditor(DisallowSleepInsideWhileAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
         
         whileDepths = new int[0];
         enterScope();
      }

      /**
       * Initializer blocks get their own counter just as methods do, so loops in a static or
       * instance initializer are counted apart from the surrounding code.
       */
      public boolean visit(Initializer node) {
         enterScope();
         
         return true;
      }

      /**
       * Popping restores the enclosing scope's counter together with its current loop count.
       */
      public void endVisit(Initializer node) {
         exitScope();
      }
      
      public boolean visit(MethodDeclaration node) {
         enterScope();
         
         return true;
      }

      public void endVisit(MethodDeclaration node) {
         exitScope();
      }
      
      public boolean visit(MethodInvocation node) {
         // The length test guards the lookup of the top counter, which must be positive; inside
         // two nested while loops of the current method it is 2.
         if (whileDepths.length > 0 && whileDepths[whileDepths.length - 1] > 0) {
            if (node.getExpression() != null) {
               SimpleName name = node.getName();
               String identifier = name.getIdentifier();
               // The receiver's static type selects the match, not the resolved method, and only a
               // one-argument sleep qualifies, so sleep(long, int) is not reported.
               ITypeBinding expressionType = node.getExpression().resolveTypeBinding();
               if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Thread") && identifier.equals("sleep") && node.arguments().size() == 1) {
                  // The range covers the method name only: sleep at offset 90 gives 90..95.
                  int startIndex = name.getStartPosition();
                  int endIndex = startIndex + name.getLength();
                  addViolation(
                     new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.disallowSleepInsideWhile.invalid",
                        getContext(),
                        startIndex,
                        endIndex,
                        AbstractAuditRule.EMPTY_PARAMETERS
                     )
                  );
               }
            }
         }
         
         return true;
      }
      
      public boolean visit(WhileStatement node) {
         // The top counter equals the number of enclosing while loops in the current scope. The
         // condition is visited while it is raised, so a sleep call in the condition is reported
         // as well.
         ++whileDepths[whileDepths.length - 1];
         
         return true;
      }
      
      public void endVisit(WhileStatement node) {
         --whileDepths[whileDepths.length - 1];
      }
      
      /**
       * Grows the stack by one by copying every counter into a longer array; the new last slot is
       * zero because Java zero-fills new int arrays.
       */
      public void enterScope() {
         int oldLength = whileDepths.length;
         int[] newWhileDepths = new int[oldLength + 1];
         
         System.arraycopy(whileDepths, 0, newWhileDepths, 0, oldLength);
         whileDepths = newWhileDepths;
      }
      
      /**
       * Drops the last counter by copying all the others; on an empty stack the negative size
       * would throw, so calls to this method must pair with enterScope.
       */
      public void exitScope() {
         int newSize = whileDepths.length - 1;
         int[] newWhileDepths = new int[newSize];
         
         System.arraycopy(whileDepths, 0, newWhileDepths, 0, newSize);
         
         whileDepths = newWhileDepths;
      }
   }
}
