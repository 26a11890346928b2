/*
 * Reports each invocation whose resolved method is named sleep and whose declaring class matches
 * java.lang.Thread, in compilation units and JSP expressions, with high default severity. It
 * relies on the method binding rather than on the receiver's type, so both the unqualified
 * sleep(100) inside a Thread subclass and the static Thread.sleep(...) are caught, whatever the
 * argument count. Invocations whose binding cannot be resolved are passed over. The violation
 * range spans the whole invocation, not just the name.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class DisallowSleepUsageAuditRule extends CompilationUnitAuditRule {
   /**
    * Only the severity is overridden; whether the rule is enabled by default is left to the
    * superclass.
    */
   public int getDefaultSeverity() {
      return HIGH_SEVERITY;
   }
   
   /**
    * Accepts compilation-unit and JSP-expression target types; the instance overload below tests
    * the matching target classes.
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
   
   public Analyzer createAnalyzer(AnalysisContext context) {
      return new DisallowSleepUsageCodeAuditor(this, context, this);
   }
   
   public static class DisallowSleepUsageCodeAuditor extends AbstractCodeAuditor {
      final DisallowSleepUsageAuditRule rule;
      
      public DisallowSleepUsageCodeAuditor(DisallowSleepUsageAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
      }

      public boolean visit(MethodInvocation node) {
         IMethodBinding methodBinding = null;
         
         // The binding is null when it cannot be resolved, for example in code with errors; such
         // calls are skipped but their children are still visited.
         methodBinding = node.resolveMethodBinding();
         
         if (methodBinding == null) {
            return true;
         }
         
         ITypeBinding typeBinding = methodBinding.getDeclaringClass();
         if (ITypeBindingUtilities.isType(typeBinding, "java.lang.Thread") && methodBinding.getName().equals("sleep")) {
            // The range spans exactly the whole invocation. For
            // example, offset 50 and length 16 give 50..66.
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            addViolation(
               new AuditViolationImpl(
                  "com.lanrivia.assist.eclipse.audit.disallowSleepUsage.invalid",
                  getContext(),
                  startIndex,
                  endIndex,
                  AbstractAuditRule.EMPTY_PARAMETERS
               )
            );
         }
         
         // Returning true continues into the arguments, so a sleep call used as an argument to
         // another call is also reported.
         return true;
      }
   }
}
