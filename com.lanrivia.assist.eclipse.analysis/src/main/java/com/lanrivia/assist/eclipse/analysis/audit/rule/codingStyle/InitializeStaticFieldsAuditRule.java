/*
 * Reports static fields that have no initializer in their declaration and are not assigned inside
 * a static initializer block. On entering each type, processMembers maps the binding of every such
 * static field fragment to that fragment and pushes the map onto a stack. A parallel boolean stack
 * records whether the walk is inside a static initializer. Assignments to a name found there
 * remove that binding from the innermost map. When a class or interface declaration ends, whatever
 * remains in its map is reported at the field's name. visit(CompilationUnit) must run first,
 * because it creates both stacks.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This class defines an audit rule that validates
 * that static fields are initialized, either when they are declared
 * or in a static initializer.
 */

public class InitializeStaticFieldsAuditRule extends CompilationUnitAuditRule {
   
   public Analyzer createAnalyzer(AnalysisContext context) {
      return new InitializeStaticFieldsCodeAuditor(this, context, this);
   }

   /*****************************************************************************
    * Code auditor that validates that static fields are initialized, either when
    * they are declared or in a static initializer.
    */
   
   public static class InitializeStaticFieldsCodeAuditor extends AbstractCodeAuditor {
   
      final InitializeStaticFieldsAuditRule rule;
      /**
       * Holds one map per enclosing type declaration, mapping a field binding to its declaration
       * fragment. The top entry belongs to the innermost type being visited.
       */
      private Stack uninitializedFieldsStack;
      /**
       * True on top only while inside a static initializer block. Each type declaration pushes
       * false, so assignments in a type nested within a static block are not counted for the outer
       * type.
       */
      private BooleanStack inInitializer;
   
      public InitializeStaticFieldsCodeAuditor(InitializeStaticFieldsAuditRule rule, AnalysisContext context, AnalysisItem item) {
         super(context, item);
         this.rule = rule;
      }
            
      public boolean visit(AnnotationTypeDeclaration node) {
         // Annotation, anonymous-class and enum bodies get their own map and flag, so their fields
         // are kept apart from the enclosing type's fields.
         inInitializer.push(false);
         processMembers(node.bodyDeclarations());
         return true;
      }

      public void endVisit(AnnotationTypeDeclaration node) {
         // This map is discarded without reporting; only endVisit(TypeDeclaration) produces
         // violations.
         uninitializedFieldsStack.pop();
         inInitializer.pop();
      }

      public boolean visit(AnonymousClassDeclaration node) {
         inInitializer.push(false);
         processMembers(node.bodyDeclarations());
         return true;
      }

      public void endVisit(AnonymousClassDeclaration node) {
         uninitializedFieldsStack.pop();
         inInitializer.pop();
      }

      public boolean visit(Assignment node) {
         // Only assignments inside a static initializer count. Only a Name on the left, simple or
         // qualified, is considered, so a form such as a field access leaves the field listed. For
         // example, with static int a, b = 1; static { a = 2; }, field a is removed and nothing is
         // reported.
         if (inInitializer.peek()) {
            Expression lhs = node.getLeftHandSide();
            if (lhs instanceof Name) {
               HashMap uninitializedFields = (HashMap) uninitializedFieldsStack.peek();
               uninitializedFields.remove(((Name) lhs).resolveBinding());
            }
         }
         return true;
      }
      
      public boolean visit(CompilationUnit node) {
         // Fresh stacks are made for each compilation unit. The base false entry means code
         // outside any type is not treated as a static initializer.
         uninitializedFieldsStack = new Stack();
         inInitializer = new BooleanStack();
         inInitializer.push(false);
         return true;
      }

      public void endVisit(CompilationUnit node) {
         inInitializer = null;
         uninitializedFieldsStack = null;
      }

      public boolean visit(EnumDeclaration node) {
         inInitializer.push(false);
         processMembers(node.bodyDeclarations());
         return true;
      }

      public void endVisit(EnumDeclaration node) {
         uninitializedFieldsStack.pop();
         inInitializer.pop();
      }

      public boolean visit(Initializer node) {
         // Static blocks push true and instance initializer blocks push false, so an assignment in
         // an instance block does not clear a field.
         inInitializer.push(Modifier.isStatic(node.getModifiers()));
         return true;
      }

      public void endVisit(Initializer node) {
         inInitializer.pop();
      }

      public boolean visit(TypeDeclaration node) {
         inInitializer.push(false);
         processMembers(node.bodyDeclarations());
         return true;
      }

      public void endVisit(TypeDeclaration node) {
         // Popping removes this type's map, so the enclosing type's map becomes the top again for
         // the rest of its body. Each fragment still in the map was never assigned in a static
         // block of this type.
         Iterator uninitializedFields = ((HashMap) uninitializedFieldsStack.pop()).values().iterator();
         while (uninitializedFields.hasNext()) {
            VariableDeclarationFragment field = (VariableDeclarationFragment) uninitializedFields.next();
            SimpleName name = field.getName();
            int startIndex = name.getStartPosition();
            int endIndex = startIndex + name.getLength();
            AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.initializeStaticFields.uninitialized", getContext(), startIndex, endIndex, new String[] {name.getIdentifier()});
            addViolation(violation);
         }
         // This pop matches the false pushed in visit(TypeDeclaration), which restores the
         // enclosing flag.
         inInitializer.pop();
      }

      private void processMembers(List members) {
         // Only static fields whose fragment has no initializer are recorded. In static int a, b =
         // 1; only a goes in, because fragments of one declaration are checked one by one.
         HashMap uninitializedFields = new HashMap();
         int memberCount = members.size();
         for (int i = 0; i < memberCount; i++) {
            BodyDeclaration member = (BodyDeclaration) members.get(i);
            if (member instanceof FieldDeclaration) {
               FieldDeclaration fieldDeclaration = (FieldDeclaration) member;
               int modifiers = fieldDeclaration.getModifiers();
               if (Modifier.isStatic(modifiers)) {
                  List fields = fieldDeclaration.fragments();
                  int fieldCount = fields.size();
                  for (int j = 0; j < fieldCount; j++) {
                     VariableDeclarationFragment field = (VariableDeclarationFragment) fields.get(j);
                     if (field.getInitializer() == null) {
                        uninitializedFields.put(field.resolveBinding(), field);
                     }
                  }
               }
            }
         }
         // Pushing after the scan means the map is ready before any of the type's members are
         // visited.
         uninitializedFieldsStack.push(uninitializedFields);
      }
   }
}
