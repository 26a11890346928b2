package com.lanrivia.assist.eclipse.analysis.audit.rule.exceptionUsage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodList;
import com.lanrivia.assist.eclipse.analysis.audit.util.LoggingUtilities;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.ThrowStatement;

/**
 *  Rule for ensuring the proper logging of caught exception objects.
 *  This rule by default checks that all caught exceptions are logged.
 *  This rule has the option of considering a caught exception object to be
 *  logged if there's a throw statement inside the catch clause.
 */
public class LogExceptionsAuditRule extends AuditRuleWithMethodList {

   /**
    *  Returns whether caught exceptions are exempt from needing to be logged
    *  if an exception is thrown from the catch clause.
    *
    * @return whether caught exceptions are exempt from needing to be logged
    *         if an exception is thrown from the catch clause
    */
   public boolean getExemptIfThrows() {
      // The key is the rule's identifier plus the suffix. The default is set before each read, so
      // an unset preference reads as true and catch clauses that throw are exempt.
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(EXEMPT_IF_THROWS_PREFERENCE_SUFFIX).toString();
      getPreferenceStore().setDefault(preferenceName, true);
      return getPreferenceStore().getBoolean(preferenceName);
   }

   /**
    *  Sets whether caught exceptions are exempt from needing to be logged
    *  if an exception is thrown from the catch clause.
    *
    * @param exempt  whether caught exceptions are exempt from needing to be
    *                logged if an exception is thrown from the catch clause
    */
   public void setExemptIfThrows(boolean exempt) {
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(EXEMPT_IF_THROWS_PREFERENCE_SUFFIX).toString();
      getPreferenceStore().setValue(preferenceName, exempt);
   }

   /**
    *  Gets the default set of methods to include in the list of methods to 
    *  log things with.
    *
    * @return the default set of methods to include in the list of methods to
    *         log things with
    */
   public MethodDescriptor[] getDefaultMethods() {
      // No logging methods are listed by default.
      return new MethodDescriptor[0];
   }

   /**
    *  Create an analyzer for the specified context.
    *
    * @param context
    *           The context in which analysis will be done.
    *
    * @return an ASTVisitor for performing the analysis.
    */
   public Analyzer createAnalyzer(AnalysisContext context) {
      return new LogExceptionsCodeAuditor(this, context, this);
   }

   /**
    *  Audits a Java application's use of exceptions, attempting to ensure
    *  proper logging of caught exception objects.
    */
   public static class LogExceptionsCodeAuditor extends AbstractCodeAuditor {

      private HashSet unloggedExceptions;
      private BooleanStack inLogInvocation;
      final LogExceptionsAuditRule rule;

      /**
        * Creates a new auditor for auditing a Java application's use of
        * exceptions, attempting to ensure proper logging of caught exception 
        * objects.
        *
        * @param rule  the rule calling this auditor
        * @param context
        *           The context in which analysis will be done.
        * @param item
        *           the item to use when looking up preferences
       */
      public LogExceptionsCodeAuditor(LogExceptionsAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
         unloggedExceptions = new HashSet();
         inLogInvocation = new BooleanStack();
         // This bottom false entry lets peek() answer for names outside any invocation. It is
         // never popped.
         inLogInvocation.push(false);
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CatchClause)
       */
      public boolean visit(CatchClause node) {
         // Each caught variable starts out unlogged. It leaves the set once its name is used
         // inside a logging call or, when exempted, once a throw appears in its clause. Whatever
         // remains at endVisit is reported.
         IVariableBinding exceptionVariable = node.getException().resolveBinding();
         unloggedExceptions.add(exceptionVariable);
         return true;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CatchClause)
       */
      public void endVisit(CatchClause node) {
         SingleVariableDeclaration exception = node.getException();
         IVariableBinding exceptionVariable = exception.resolveBinding();
         if (unloggedExceptions.contains(exceptionVariable)) {
            int startIndex = exception.getStartPosition();
            int endIndex = startIndex+exception.getLength();
            AuditViolationImpl violation = new AuditViolationImpl(
                  "com.lanrivia.assist.eclipse.audit.logExceptions.notLogged", getContext(),
                  startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
            addViolation(violation);
            // The set thus holds only variables of catch clauses still being visited.
            unloggedExceptions.remove(exceptionVariable);
         }
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
       */
      public boolean visit(MethodInvocation node) {
         // The flag is inherited from the enclosing invocation, so a caught variable passed
         // through a nested call, e.g. log(format(e)), still counts as logged.
         inLogInvocation.push(inLogInvocation.peek() ||
               LoggingUtilities.isLoggingMethod(node) || 
               rule.getIncludingMethod(node.resolveMethodBinding()) != null);
         return true;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodInvocation)
       */
      public void endVisit(MethodInvocation node) {
         // This must pair with the push in visit so the flag reverts once the invocation and its
         // arguments are done.
         inLogInvocation.pop();
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SimpleName)
       */
      public boolean visit(SimpleName node) {
         if (inLogInvocation.peek()) {
            // Removing a binding that is not a caught variable leaves the set unchanged, so every
            // name inside a logging call can simply be tried.
            unloggedExceptions.remove(node.resolveBinding());
         }
         return true;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ThrowStatement)
       */
      public boolean visit(ThrowStatement node) {
         if (rule.getExemptIfThrows()) {
            ASTNode ancestor = node.getParent();
            // Only the innermost enclosing catch clause is credited, so a throw in a nested catch
            // exempts that nested variable, not the outer one. A throw outside any catch reaches
            // null and removes nothing.
            while ((ancestor != null) && !(ancestor instanceof CatchClause)) {
               ancestor = ancestor.getParent();
            }
            if (ancestor instanceof CatchClause) {
               unloggedExceptions.remove(
                     ((CatchClause) ancestor).getException().resolveBinding());
            }
         }
         return true;
      }

   }

   /**
    *  ID for the preference indicating whether caught exceptions are exempt
    *  from needing to be logged if an exception is thrown from the catch
    *  clause. 
    */
   protected static final String EXEMPT_IF_THROWS_PREFERENCE_SUFFIX = ".exemptIfThrows";

}
