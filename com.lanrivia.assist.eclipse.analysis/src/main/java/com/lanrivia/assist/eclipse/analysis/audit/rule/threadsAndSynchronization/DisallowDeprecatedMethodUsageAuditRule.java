/*
 * Flags calls to resume, stop, suspend or destroy with no arguments, and to stop with one
 * argument, when the receiver's static type is Thread or a subtype, plus a one-argument
 * runFinalizersOnExit call on a Runtime receiver. The rule accepts compilation units and JSP
 * expression targets, and createAnalyzer returns a nested auditor that does the checking as an AST
 * visitor. Each match records a violation that spans only the method name, with one message
 * parameter naming the flagged signature. Calls without an explicit receiver are never reported,
 * so a bare stop() inside a Thread subclass passes.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.threadsAndSynchronization;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

public class DisallowDeprecatedMethodUsageAuditRule extends CompilationUnitAuditRule {
   public boolean isEnabledByDefault() {
      return true;
   }

   /**
    * Accepts compilation-unit and JSP-expression target types and rejects any other type; the
    * instance overload below tests the matching target classes, so the two lists must change
    * together.
    */
   public boolean isAppropriateFor(AnalysisTargetType targetType) {
      if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
          !(targetType instanceof JSPExpressionAnalysisTargetType)) {
         return false;
      }
      
      return true;
   }

   public boolean isAppropriateFor(AnalysisTarget target) {
      if (!(target instanceof CompilationUnitAnalysisTarget) &&
          !(target instanceof JSPExpressionAnalysisTarget)) {
         return false;
      }
      
      return true;
   }
   
   /**
    * The rule is passed twice: once as the rule the auditor keeps, and once as the AnalysisItem
    * handed to the superclass constructor.
    */
   public Analyzer createAnalyzer(AnalysisContext context) {
      return new DisallowDeprecatedMethodUsageCodeAuditor(this, context, this);
   }
   
   public static class DisallowDeprecatedMethodUsageCodeAuditor extends AbstractCodeAuditor {
      final DisallowDeprecatedMethodUsageAuditRule rule;
      
      public DisallowDeprecatedMethodUsageCodeAuditor(DisallowDeprecatedMethodUsageAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
      }

      /**
       * Every path returns true so the visitor keeps descending, which lets calls nested in
       * arguments or receivers be checked too.
       */
      public boolean visit(MethodInvocation node) {
         SimpleName name = node.getName();
         String identifier = name.getIdentifier();
         // An unqualified call has no receiver expression whose type could be resolved, so it is
         // skipped here.
         if (node.getExpression() == null) {
            return true;
         }
         // The receiver's static type picks the branch; for example, t.stop() with t declared as a
         // Thread subclass takes the Thread branch.
         ITypeBinding expressionType = node.getExpression().resolveTypeBinding();
         if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Thread")) {
            // Matching is by identifier and argument count only, not by resolved method, so a
            // user-defined no-argument resume() on a Thread subclass is reported as well; the
            // parameter is built from the name, giving e.g. Thread.suspend().
            if ((identifier.equals("resume") || identifier.equals("stop") || identifier.equals("suspend") || identifier.equals("destroy")) && node.arguments().isEmpty()) {
               // The range covers only the method name: a name at offset 120 with length 4 gives
               // 120..124.
               int startIndex = name.getStartPosition();
               int endIndex = startIndex + name.getLength();
               addViolation(
                  new AuditViolationImpl(
                     "com.lanrivia.assist.eclipse.audit.disallowDeprecatedMethodUsage.usage",
                     getContext(),
                     startIndex,
                     endIndex,
                     new String[] {
                        new StringBuffer("Thread.").append(identifier).append("()").toString()
                     }
                  )
               );
            }
            else if (identifier.equals("stop") && node.arguments().size() == 1) {
               // Reached only for a one-argument stop, so the parameter is the fixed text
               // Thread.stop(Throwable) rather than one built from the identifier.
               int startIndex = name.getStartPosition();
               int endIndex = startIndex + name.getLength();
               addViolation(
                  new AuditViolationImpl(
                     "com.lanrivia.assist.eclipse.audit.disallowDeprecatedMethodUsage.usage",
                     getContext(),
                     startIndex,
                     endIndex,
                     new String[] {
                        "Thread.stop(Throwable)"
                     }
                  )
               );
            }
         }
         else if (ITypeBindingUtilities.isTypeOrSubtype(expressionType, "java.lang", "Runtime")) {
            // Only the single-argument form matches, and its parameter becomes
            // Runtime.runFinalizersOnExit(boolean); a receiver is tested against Runtime only
            // after the Thread test has failed.
            if (identifier.equals("runFinalizersOnExit") && node.arguments().size() == 1) {
               int startIndex = name.getStartPosition();
               int endIndex = startIndex + name.getLength();
               addViolation(
                  new AuditViolationImpl(
                     "com.lanrivia.assist.eclipse.audit.disallowDeprecatedMethodUsage.usage",
                     getContext(),
                     startIndex,
                     endIndex,
                     new String[] {
                        new StringBuffer("Runtime.").append(identifier).append("(boolean)").toString()
                     }
                  )
               );
            }
         }
         
         return true;
      }
   }
}
