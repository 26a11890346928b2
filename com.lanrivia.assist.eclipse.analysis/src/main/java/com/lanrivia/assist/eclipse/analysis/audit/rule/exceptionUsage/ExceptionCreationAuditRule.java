package com.lanrivia.assist.eclipse.analysis.audit.rule.exceptionUsage;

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
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 *  Rule for ensuring the proper creation of exception objects.
 *  In particular, this rule checks that the <code>java.lang.Throwable</code> 
 *  constructors that have string arguments are being invoked with a string
 *  argument, that the <code>java.lang.Throwable</code> constructors that have
 *  throwable arguments are being invoked with a throwable argument, that
 *  exceptions created in a catch block have a cause exception.
 */
public class ExceptionCreationAuditRule extends CompilationUnitAuditRule {

   /**
    *  Returns whether messages are required on <code>java.lang.Throwable</code>
    *  objects.
    *
    * @return whether messages are required on <code>java.lang.Throwable</code>
    *         objects
    */
   public boolean getRequireMessage() {
      // The preference key is the rule's identifier plus the suffix. The default is set on every
      // read, so an unset preference reads as true.
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(REQUIRE_MESSAGE_PREFERENCE_SUFFIX).toString();
      getPreferenceStore().setDefault(preferenceName, true);
      return getPreferenceStore().getBoolean(preferenceName);
   }

   /**
    *  Sets whether messages are required on <code>java.lang.Throwable</code>
    *  objects.
    *
    * @param required  whether messages are required on 
    *                  <code>java.lang.Throwable</code> objects
    */
   public void setRequireMessage(boolean required) {
      // This must build the same key as getRequireMessage, or the setting written here would never
      // be read.
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(REQUIRE_MESSAGE_PREFERENCE_SUFFIX).toString();
      getPreferenceStore().setValue(preferenceName, required);
   }

   /**
    *  Returns whether messages are required on <code>java.lang.Throwable</code>
    *  objects when there's a cause exception already.
    *
    * @return whether messages are required on <code>java.lang.Throwable</code>
    *         objects when there's a cause exception already
    */
   public boolean getRequireMessageWithCause() {
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(REQUIRE_MESSAGE_WITH_CAUSE_PREFERENCE_SUFFIX).toString();
      getPreferenceStore().setDefault(preferenceName, true);
      return getPreferenceStore().getBoolean(preferenceName);
   }

   /**
    *  Sets whether messages are required on <code>java.lang.Throwable</code>
    *  objects when there's a cause exception already.
    *
    * @param required  whether messages are required on 
    *                  <code>java.lang.Throwable</code> objects when there's a
    *                  cause exception already
    */
   public void setRequireMessageWithCause(boolean required) {
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(REQUIRE_MESSAGE_WITH_CAUSE_PREFERENCE_SUFFIX).toString();
      getPreferenceStore().setValue(preferenceName, required);
   }

   /**
    *  Returns whether causes are required on exceptions created in catch 
    *  clauses.
    *
    * @return whether causes are required on exceptions created in catch clauses
    */
   public boolean getRequireCause() {
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(REQUIRE_CAUSE_PREFERENCE_SUFFIX).toString();
      getPreferenceStore().setDefault(preferenceName, true);
      return getPreferenceStore().getBoolean(preferenceName);
   }

   /**
    *  Sets whether causes are required on exceptions created in catch clauses.
    *
    * @param required  whether causes are required on exceptions created in
    *                  catch clauses
    */
   public void setRequireCause(boolean required) {
      String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier()))
            .append(REQUIRE_CAUSE_PREFERENCE_SUFFIX).toString();
      getPreferenceStore().setValue(preferenceName, required);
   }

   /*
    * (non-Javadoc)
    *
    * @see com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRule#isEnabledByDefault()
    */
   public boolean isEnabledByDefault() {
      return true;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalyzerFactory#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
    */
   public boolean isAppropriateFor(AnalysisTargetType targetType) {
      // Accepts both Java compilation units and JSP expressions; any other target type is
      // rejected.
      if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
          !(targetType instanceof JSPExpressionAnalysisTargetType)) {
         return false;
      }
      return true;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalyzerFactory#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
    */
   public boolean isAppropriateFor(AnalysisTarget target) {
      if (!(target instanceof CompilationUnitAnalysisTarget) &&
          !(target instanceof JSPExpressionAnalysisTarget)) {
         return false;
      }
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
      return new ExceptionCreationCodeAuditor(this, context, this);
   }

   /**
    *  Audits a Java application's use of exceptions, attempting to ensure
    *  proper creation of exception objects.
    */
   public static class ExceptionCreationCodeAuditor extends AbstractCodeAuditor {

      private BooleanStack inCatchClause;
      final ExceptionCreationAuditRule rule;

      /**
       *  Creates a new auditor for auditing a Java application's use of 
       *  exceptions, attempting to ensure proper creation of exception 
       *  objects.
       *
       * @param rule  the rule calling this auditor
       * @param context
       *           The context in which analysis will be done.
       * @param item
       *           the item to use when looking up preferences
       */
      public ExceptionCreationCodeAuditor(ExceptionCreationAuditRule rule,
            AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
         inCatchClause = new BooleanStack();
         // This bottom false entry lets peek() answer for code outside any catch, method, field or
         // initializer, such as a JSP expression. It is never popped.
         inCatchClause.push(false);
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
       */
      public boolean visit(ClassInstanceCreation node) {
         if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveTypeBinding(),
               "java.lang", "Throwable")) {
            // Only a type that declares a constructor taking a String can be faulted, so an
            // exception class offering no message constructor is never reported.
            if (rule.getRequireMessage() && canHaveMessage(node)
                  && !hasMessage(node)) {
               // With the "message with cause" option off, a creation that already passes a
               // Throwable argument is exempt from the message check. With it on, every missing
               // message is reported.
               if (rule.getRequireMessageWithCause() || !hasCause(node)) {
                  ASTNode name;
                  try {
                     // JDT's getName() throws UnsupportedOperationException on ASTs of JLS3 and
                     // later, and getType() throws it on JLS2 ASTs. The whole creation expression
                     // is the last resort, so the violation always gets a source range.
                     name = node.getName();
                  } catch (UnsupportedOperationException e1) {
                     try {
                        name = node.getType();
                     } catch (UnsupportedOperationException e2) {
                        name = node;
                     }
                  }
                  // The reported range covers the chosen node; e.g. a name starting at offset 120
                  // with length 12 gives the range 120 to 132.
                  int startIndex = name.getStartPosition();
                  int endIndex = startIndex + name.getLength();
                  AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.exceptionUsage.exceptionCreation.missingMessage",
                        getContext(), startIndex, endIndex,
                        new String[] { getSource(name) });
                  addViolation(violation);
               }
            }
            // peek() is true only when the nearest enclosing catch clause, method, field or
            // initializer is a catch clause. So an exception created in a method of an anonymous
            // class inside a catch block is not required to have a cause.
            if (inCatchClause.peek() && rule.getRequireCause()
                  && !hasCause(node) && canHaveCause(node)) {
               ASTNode name;
               try {
                  name = node.getName();
               } catch (UnsupportedOperationException e1) {
                  try {
                     name = node.getType();
                  } catch (UnsupportedOperationException e2) {
                     name = node;
                  }
               }
               int startIndex = name.getStartPosition();
               int endIndex = startIndex + name.getLength();
               AuditViolationImpl violation = new AuditViolationImpl(
                     "com.lanrivia.assist.eclipse.audit.exceptionUsage.exceptionCreation.missingCause",
                     getContext(), startIndex, endIndex,
                     new String[] { getSource(name) });
               addViolation(violation);
            }
         }
         // Returning true still visits the arguments, which may create exceptions of their own.
         return true;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CatchClause)
       */
      public boolean visit(CatchClause node) {
         // Every push here has a matching pop in endVisit. An unbalanced pair would leave the
         // wrong flag for the rest of the unit.
         inCatchClause.push(true);
         return true;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CatchClause)
       */
      public void endVisit(CatchClause node) {
         inCatchClause.pop();
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
       */
      public boolean visit(FieldDeclaration node) {
         // Field initializers, initializer blocks and method bodies start a fresh non-catch scope,
         // even when they sit inside a catch clause through an anonymous class.
         inCatchClause.push(false);
         return true;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.FieldDeclaration)
       */
      public void endVisit(FieldDeclaration node) {
         inCatchClause.pop();
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Initializer)
       */
      public boolean visit(Initializer node) {
         inCatchClause.push(false);
         return true;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.Initializer)
       */
      public void endVisit(Initializer node) {
         inCatchClause.pop();
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
       */
      public boolean visit(MethodDeclaration node) {
         inCatchClause.push(false);
         return true;
      }

      /*
       * (non-Javadoc)
       *
       * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
       */
      public void endVisit(MethodDeclaration node) {
         inCatchClause.pop();
      }

      private boolean hasMessage(ClassInstanceCreation node) {
         // Only an argument whose static type is exactly String counts as a message, so an
         // argument typed as Object does not.
         for (Iterator iter = node.arguments().iterator(); iter.hasNext();) {
            Expression argument = (Expression) iter.next();
            if (ITypeBindingUtilities.isType(argument.resolveTypeBinding(),
                  "java.lang", "String")) {
               return true;
            }
         }
         return false;
      }

      /**
       * Constructors are not inherited, so only the created type's own declared constructors are
       * searched. A String parameter in any position counts.
       */
      private boolean canHaveMessage(ClassInstanceCreation node) {
         IMethodBinding[] methods = node.resolveTypeBinding()
               .getDeclaredMethods();
         for (int i = 0; i < methods.length; i++) {
            if (methods[i].isConstructor()) {
               ITypeBinding[] parameterTypes = methods[i].getParameterTypes();
               for (int j = 0; j < parameterTypes.length; j++) {
                  if (ITypeBindingUtilities.isTypeOrSubtype(parameterTypes[j],
                        "java.lang", "String")) {
                     return true;
                  }
               }
            }
         }
         return false;
      }

      /**
       * Any argument whose type is Throwable or a subtype counts as a cause, whatever its
       * position.
       */
      private boolean hasCause(ClassInstanceCreation node) {
         for (Iterator iter = node.arguments().iterator(); iter.hasNext();) {
            Expression argument = (Expression) iter.next();
            if (ITypeBindingUtilities.isTypeOrSubtype(
                  argument.resolveTypeBinding(), "java.lang", "Throwable")) {
               return true;
            }
         }
         return false;
      }

      /**
       * Mirrors canHaveMessage for Throwable parameters, so an exception type without such a
       * constructor is never asked for a cause.
       */
      private boolean canHaveCause(ClassInstanceCreation node) {
         IMethodBinding[] methods = node.resolveTypeBinding()
               .getDeclaredMethods();
         for (int i = 0; i < methods.length; i++) {
            if (methods[i].isConstructor()) {
               ITypeBinding[] parameterTypes = methods[i].getParameterTypes();
               for (int j = 0; j < parameterTypes.length; j++) {
                  if (ITypeBindingUtilities.isTypeOrSubtype(parameterTypes[j],
                        "java.lang", "Throwable")) {
                     return true;
                  }
               }
            }
         }
         return false;
      }

   }

   /**
    *  ID for the preference indicating whether messages are required on
    *  <code>java.lang.Throwable</code> objects.
    */
   protected static final String REQUIRE_MESSAGE_PREFERENCE_SUFFIX = ".requireMessage";

   /**
    *  ID for the preference indicating whether messages are required on
    *  <code>java.lang.Throwable</code> objects when there's a cause exception
    *  already. 
    */
   protected static final String REQUIRE_MESSAGE_WITH_CAUSE_PREFERENCE_SUFFIX = ".requireMessageWithCause";

   /**
    *  ID for the preference indicating whether causes are required on 
    *  exceptions created in catch clauses. 
    */
   protected static final String REQUIRE_CAUSE_PREFERENCE_SUFFIX = ".requireCause";

}
