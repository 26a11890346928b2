/*
 * Reports each declaration whose declared type is ThreadGroup: fields, parameters, local variable
 * statements and declaration expressions. Every visit method resolves the declaration's type node
 * and passes that binding, with the declaration itself, to checkType. checkType adds a violation
 * spanning the whole declaration when the binding matches java.lang.ThreadGroup. Only declared
 * types are examined, so a ThreadGroup reached through a chain of calls with no variable of that
 * type, as in Thread.currentThread().getThreadGroup().getName(), is not reported. The rule applies
 * to compilation units and JSP scriptlet targets.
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

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class DisallowThreadGroupUsageAuditRule extends CompilationUnitAuditRule {
   public boolean isEnabledByDefault() {
      return true;
   }

   /**
    * Accepts compilation-unit and JSP-scriptlet target types and rejects all others; the overload
    * below makes the same choice for target instances.
    */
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
      return new DisallowThreadGroupUsageCodeAuditor(this, context, this);
   }
   
   public static class DisallowThreadGroupUsageCodeAuditor extends AbstractCodeAuditor {
      final DisallowThreadGroupUsageAuditRule rule;
      
      public DisallowThreadGroupUsageCodeAuditor(DisallowThreadGroupUsageAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
      }
      
      /**
       * A field declaration with several fragments, such as ThreadGroup a, b;, produces one
       * violation for the whole declaration rather than one per variable.
       */
      public boolean visit(FieldDeclaration node) {
         checkType(node.getType().resolveBinding(), node);
         
         return true;
      }

       /**
        * Covers method, constructor and catch-clause parameters as well as the variable of an
        * enhanced for loop.
        */
       public boolean visit(SingleVariableDeclaration node) {
         checkType(node.getType().resolveBinding(), node);
         
         return true;
      }

      /**
       * Declaration expressions appear, for example, as the initializer part of a classic for
       * loop.
       */
      public boolean visit(VariableDeclarationExpression node) {
         checkType(node.getType().resolveBinding(), node);
         
         return true;
      }

      /**
       * Local variable statements inside method bodies and initializers are checked here, and with
       * several fragments there is again one violation per statement.
       */
      public boolean visit(VariableDeclarationStatement node) {
         checkType(node.getType().resolveBinding(), node);
         
         return true;
      }

      /**
       * The range is the whole declaration node, not only its type: a statement at offset 300 with
       * length 28 gives 300..328, which includes the initializer.
       */
      public void checkType(ITypeBinding type, ASTNode node) {
         if (ITypeBindingUtilities.isType(type, "java.lang", "ThreadGroup")) {
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            
            AuditViolationImpl violation =
               new AuditViolationImpl(
                  "com.lanrivia.assist.eclipse.audit.disallowThreadGroupUsage.usage",
                  getContext(),
                  startIndex,
                  endIndex,
                  AbstractAuditRule.EMPTY_PARAMETERS
               );
            
            // Returning true from each visit lets the visitor reach declarations nested inside
            // initializers, such as those in an anonymous class body.
            addViolation(violation);
         }
      }
   }
}
