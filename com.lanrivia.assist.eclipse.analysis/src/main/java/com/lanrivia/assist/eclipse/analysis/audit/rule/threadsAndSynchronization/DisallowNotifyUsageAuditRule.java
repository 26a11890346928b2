/*
 * Reports every call named notify that takes no arguments, in compilation units and JSP
 * expressions, through a nested AST-visitor auditor created for each analysis context. It matches
 * on the method name alone, whether the call is qualified or not and whatever the receiver's type,
 * so a user-defined notify() on any class is flagged too. Each violation covers the method name
 * and carries no message parameters. notifyAll is not matched, because the identifier must equal
 * notify exactly.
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

import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;

public class DisallowNotifyUsageAuditRule extends CompilationUnitAuditRule {
   public boolean isEnabledByDefault() {
      return true;
   }

   /**
    * Accepts compilation-unit and JSP-expression target types; the instance overload below checks
    * the matching target classes and must be kept in step with this one.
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
      return new DisallowNotifyUsageCodeAuditor(this, context, this);
   }
   
   public static class DisallowNotifyUsageCodeAuditor extends AbstractCodeAuditor {
      final DisallowNotifyUsageAuditRule rule;
      
      public DisallowNotifyUsageCodeAuditor(DisallowNotifyUsageAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
      }

      public boolean visit(MethodInvocation node) {
         SimpleName name = node.getName();
         // Name and argument count are the only tests and no binding is resolved, so the check
         // does not depend on binding resolution.
         if (name.getIdentifier().equals("notify") && node.arguments().isEmpty()) {
            // The range is the name only: notify at offset 200 gives 200..206.
            int startIndex = name.getStartPosition();
            int endIndex = startIndex + name.getLength();
            addViolation(
               new AuditViolationImpl(
                  "com.lanrivia.assist.eclipse.audit.disallowNotifyUsage.usage",
                  getContext(),
                  startIndex,
                  endIndex,
                  AbstractAuditRule.EMPTY_PARAMETERS
               )
            );
         }
         
         // Returning true lets the visitor enter the receiver and arguments, so a notify() nested
         // inside another call is still found.
         return true;
      }
   }
}
