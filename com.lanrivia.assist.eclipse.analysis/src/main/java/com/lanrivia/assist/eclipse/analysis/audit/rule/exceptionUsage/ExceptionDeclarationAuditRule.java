package com.lanrivia.assist.eclipse.analysis.audit.rule.exceptionUsage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 *  Rule for ensuring the proper declaration of exception classes.
 *  A class declaration should be an acceptable subclass of an exception
 *  base class if it's a subclass of <code>java.lang.Exception</code>, but not
 *  a subclass of <code>java.lang.RuntimeException</code> or <code>java.rmi.
 *  RemoteException</code>.
 */
public class ExceptionDeclarationAuditRule extends CompilationUnitAuditRule {

   /*
    * (non-Javadoc)
    *
    * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRule#isEnabledByDefault()
    */
   public boolean isEnabledByDefault() {
      return true;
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
      return new ExceptionDeclarationCodeAuditor(this, context, this);
   }

   /**
    *  Audits a Java application's use of exceptions, attempting to ensure
    *  proper declaration of exception classes.
    */
   public static class ExceptionDeclarationCodeAuditor extends AbstractCodeAuditor {

      final ExceptionDeclarationAuditRule rule;

      /**
       *  Creates a new auditor for auditing a Java application's use of 
       *  exceptions, attempting to ensure proper declaration of exception 
       *  classes.
       *
       * @param rule  the rule calling this auditor
       * @param context
       *           The context in which analysis will be done.
       * @param item
       *           the item to use when looking up preferences 
       */
      public ExceptionDeclarationCodeAuditor(ExceptionDeclarationAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
      }

        /*
          * (non-Javadoc)
          *
          * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
         */
      public boolean visit(TypeDeclaration node) {
         // Classes outside the Throwable hierarchy are never checked.
         if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(),
               "java.lang", "Throwable")) {
            // A Throwable subtype is reported when it extends RuntimeException or RemoteException,
            // or when it is not an Exception at all, such as a subclass of Error or a direct
            // subclass of Throwable. Only other Exception subclasses pass.
            if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(),
                  "java.lang", "RuntimeException")
                  || ITypeBindingUtilities.isTypeOrSubtype(node
                        .resolveBinding(), "java.rmi", "RemoteException")
                  || !ITypeBindingUtilities.isTypeOrSubtype(node
                        .resolveBinding(), "java.lang", "Exception")) {
               // The violation covers just the class name, not the whole declaration.
               SimpleName name = node.getName();
               int startIndex = name.getStartPosition();
               int endIndex = startIndex + name.getLength();
               AuditViolationImpl violation = new AuditViolationImpl(
                     "com.lanrivia.assist.eclipse.audit.exceptionUsage.exceptionDeclaration.invalidSuperclass",
                     getContext(), startIndex, endIndex, new String[] {
                           getSource(name) });
               addViolation(violation);
            }
         }
         // Returning true lets member and local type declarations be checked as well.
         return true;
      }
   }

}
