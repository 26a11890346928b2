/*
 * Checks singleton accessors: each static, parameterless getInstance method whose return type is
 * its own declaring class. The field named in the method's final return statement is looked up in
 * the enclosing type. That field's name is reported if its declaration has an initializer other
 * than null. It is also reported if the method body does not open with an if (field == null) test
 * that assigns the field, either directly or as the first statement of a leading try block. Each
 * helper rejects any shape it does not recognize by returning null or false.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This class defines an audit rule that validates that singleton fields
 * returned by a getInstance() method are not initialized when they are
 * declared, but lazily initialized.
 */

public class LazilyInitializeSingletonsAuditRule extends CompilationUnitAuditRule {
   
   public Analyzer createAnalyzer(AnalysisContext context) {
      return new LazilyInitializeSingletonsCodeAuditor(this, context, this);
   }

   /*****************************************************************************
    * Code auditor that validates that singletons are not initialized when they are declared.
    */
   
   public static class LazilyInitializeSingletonsCodeAuditor extends AbstractCodeAuditor {
   
      final LazilyInitializeSingletonsAuditRule rule;
   
      public LazilyInitializeSingletonsCodeAuditor(LazilyInitializeSingletonsAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
      }
            
      public boolean visit(MethodDeclaration method) {
         // Methods with other names or signatures are skipped, but the walk still descends into
         // them because visit always returns true.
         if (isGetInstance(method)) {
            IVariableBinding field = getReturnedField(method);
            if (field != null) {
               VariableDeclarationFragment fragment = ASTNodeUtilities.findFieldVariableDeclarationFragment(ASTNodeUtilities.getEnclosingTypeDeclaration(method), field);
               // A violation needs a fragment to be found and then either an eager initializer or
               // a missing lazy-initialization pattern. No fragment, for example when the returned
               // name is not a field of the enclosing type, means no report.
               if (fragment != null && (hasInvalidInitialization(fragment) || !lazilyInitializesInstance(method, field))) {
                  SimpleName name = fragment.getName();
                  int startIndex = name.getStartPosition();
                  int endIndex = startIndex + name.getLength();
                  AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.lazilyInitializeSingletons.uninitialized", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
                  addViolation(violation);
               }
            }
         }
         return true;
      }

      private boolean isGetInstance(MethodDeclaration method) {
         // An unresolved binding means the method cannot be checked, so it is treated as not being
         // a getInstance method.
         IMethodBinding methodBinding = method.resolveBinding();
         if (methodBinding == null) {
            return false;
         }

         int modifiers = methodBinding.getModifiers();
         // All four conditions must hold. For example, public static Foo getInstance() declared in
         // Foo qualifies, while the same method returning Object or taking an argument does not.
         if (    Modifier.isStatic(modifiers)
              && methodBinding.getName().equals("getInstance")
              && methodBinding.getParameterTypes().length == 0
              && methodBinding.getReturnType().equals(methodBinding.getDeclaringClass())) {
              return true;
         }
         return false;
      }
      
      private IVariableBinding getReturnedField(MethodDeclaration method) {
         Block body = method.getBody();
         if (body == null) {
            return null;
         }
         
         List statements = body.statements();
         int statementCount = statements.size();
         if (statementCount < 1) {
            return null;
         }
         // Only the last statement is examined. A return inside an if or try earlier in the body
         // is not followed, so such methods yield no field.
         Statement lastStatement = (Statement) statements.get(statementCount - 1);

         if (!(lastStatement instanceof ReturnStatement)) {
            return null;
         }

         Expression returnValue = ((ReturnStatement) lastStatement).getExpression();
         if (!(returnValue instanceof Name)) {
            return null;
         }

         // The returned name must resolve to a variable binding; a method, type or unresolved name
         // yields null.
         IBinding field = ((Name) returnValue).resolveBinding();
         if (field instanceof IVariableBinding) {
            return (IVariableBinding) field;
         } else {
            return null;
         }
      }
      
      private boolean hasInvalidInitialization(VariableDeclarationFragment fragment) {
         // A missing initializer and an explicit null both count as lazy. Any other expression
         // counts as eager, so static Foo instance = new Foo(); is reported.
         Expression initializer = fragment.getInitializer();
         if (initializer == null) {
            return false;
         }
         return !(initializer instanceof NullLiteral);
      }
      
      private boolean lazilyInitializesInstance(MethodDeclaration method, IVariableBinding field) {
         Block body = method.getBody();
         if (body == null) {
            return false;
         }
         
         List statements = body.statements();
         // At least two statements are required: the guarding if (or the try holding it) and the
         // final return found by getReturnedField.
         if (statements.size() < 2) {
            return false;
         }
         
         Statement statement = (Statement) statements.get(0);
         // A leading try block is looked into once, and its first statement must be the if.
         // Nothing after the try's first statement is examined.
         if (statement instanceof TryStatement) {
            body = ((TryStatement) statement).getBody();
            if (body == null) {
               return false;
            }
            statements = body.statements();
            if (statements.size() < 1) {
               return false;
            }
            statement = (Statement) statements.get(0);
         }
         
         if (!(statement instanceof IfStatement)) {
            return false;
         }

         Statement thenStatement = ((IfStatement) statement).getThenStatement();
         // With a braced then-branch only its first statement is checked, so the assignment must
         // come first inside the braces.
         if (thenStatement instanceof Block) {
            statements = ((Block) thenStatement).statements();
            if (statements.size() < 1) {
               return false;
            }
            thenStatement = (Statement) statements.get(0);
         }
         
         if (!(thenStatement instanceof ExpressionStatement)) {
            return false;
         }
         Expression expression = ((ExpressionStatement) thenStatement).getExpression();
         
         if (!(expression instanceof Assignment)) {
            return false;
         }
         Expression leftHandSide = ((Assignment) expression).getLeftHandSide();
         if (!(leftHandSide instanceof Name)) {
            return false;
         }
         // The assignment must target the same field binding that the method returns.
         if (!(field.equals(((Name) leftHandSide).resolveBinding()))) {
            return false;
         }
         
         Expression condition = ((IfStatement) statement).getExpression();
         if (!(condition instanceof InfixExpression)) {
            return false;
         }
         InfixExpression test = (InfixExpression) condition;
         // Only == is accepted, so a test written as instance != null with the assignment in an
         // else branch does not qualify.
         if (test.getOperator() != InfixExpression.Operator.EQUALS) {
            return false;
         }
         
         // Either operand order is accepted. For example, both instance == null and null ==
         // instance pass when the name resolves to the returned field, and any other operand shape
         // fails.
         if (    test.getLeftOperand() instanceof Name
              && test.getRightOperand() instanceof NullLiteral) {
                 return ((Name) test.getLeftOperand()).resolveBinding().equals(field);
         } else if (   test.getLeftOperand() instanceof NullLiteral
                    && test.getRightOperand() instanceof Name) {
            return ((Name) test.getRightOperand()).resolveBinding().equals(field);
         } else {
            return false;
         }
      }
   }
}
