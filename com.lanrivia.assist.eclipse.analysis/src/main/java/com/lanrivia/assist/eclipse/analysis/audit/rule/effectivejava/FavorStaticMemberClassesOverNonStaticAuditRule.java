package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reports non-static member classes that never use an instance field or method of an enclosing
 * type, so they could be static.
 */
public class FavorStaticMemberClassesOverNonStaticAuditRule extends CompilationUnitAuditRule {
  public FavorStaticMemberClassesOverNonStaticAuditRule() {
    super();
  }
  public boolean isEnabledByDefault() {
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new FavorStaticMemberClassesOverNonStaticCodeAuditor(this, context, this);
  }

  /**
   * Keeps one flag per open type declaration. A flag is true while the type is still reportable
   * and no outer instance access has been seen. outerTypes holds the matching bindings, innermost
   * last, so both must be pushed and popped together.
   */
  public static class FavorStaticMemberClassesOverNonStaticCodeAuditor extends AbstractCodeAuditor {
    private BooleanStack outerAccessExprLists;
    private ArrayList outerTypes;
    final FavorStaticMemberClassesOverNonStaticAuditRule rule;

    public FavorStaticMemberClassesOverNonStaticCodeAuditor(FavorStaticMemberClassesOverNonStaticAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);

      this.rule = rule;
      // The base false entry means peek, pop and push never find an empty stack for names outside
      // any type.
      outerAccessExprLists = new BooleanStack();
      outerTypes = new ArrayList();

      //  Push top-level list
      outerAccessExprLists.push(false);
    }

    /**
     * Types that are never reported still push false and their binding. Accesses inside them then
     * clear their own entry and those of enclosing types up to the accessed one, and isOuterType
     * treats them as enclosing types.
     */
    public boolean visit(AnnotationTypeDeclaration node) {
      outerAccessExprLists.push(false);
      outerTypes.add(node.resolveBinding());

      return true;
    }

    /**
     * Undoes exactly what the matching visit pushed; otherwise every later flag and outer lookup
     * is off by one.
     */
    public void endVisit(AnnotationTypeDeclaration node) {
      outerTypes.remove(outerTypes.size() - 1);
      outerAccessExprLists.pop();
    }

    public boolean visit(AnonymousClassDeclaration node) {
      outerAccessExprLists.push(false);
      outerTypes.add(node.resolveBinding());

      return true;
    }

    public void endVisit(AnonymousClassDeclaration node) {
      outerTypes.remove(outerTypes.size() - 1);
      outerAccessExprLists.pop();
    }

    public boolean visit(EnumDeclaration node) {
      outerAccessExprLists.push(false);
      outerTypes.add(node.resolveBinding());

      return true;
    }

    public void endVisit(EnumDeclaration node) {
      outerTypes.remove(outerTypes.size() - 1);
      outerAccessExprLists.pop();
    }

    public boolean visit(FieldAccess node) {
      IVariableBinding field = ASTNodeUtilities.resolveFieldBinding(node);
      if (field != null && !Modifier.isStatic(field.getModifiers())) {
        ITypeBinding declaringClass = field.getDeclaringClass();
        if (declaringClass != null && isOuterType(declaringClass)) {
          // Clears the flags of every type nested inside the accessed enclosing type because they
          // use its instance state.
          clearOuterAccessFlags(declaringClass);
        }
      }

      return true;
    }

    public boolean visit(MethodInvocation node) {
      if (hasOpenCandidate()) {
        IMethodBinding methodBinding = node.resolveMethodBinding();
        // An unresolved call cannot be classified, so it is recorded as an incomplete-bindings
        // violation and the flag is left unchanged.
        if (methodBinding == null) {
          addIncompleteBindingsViolation();
          return true;
        }
        if (!Modifier.isStatic(methodBinding.getModifiers())) {
          ITypeBinding declaringClass = methodBinding.getDeclaringClass();
          if (declaringClass != null && isOuterType(declaringClass)) {
            clearOuterAccessFlags(declaringClass);
          }
        }
      }

      return true;
    }

    /**
     * Handles field uses not written as a FieldAccess, such as a bare "count" inside the member
     * class.
     */
    public boolean visit(SimpleName node) {
      if (hasOpenCandidate()) {
        IBinding binding = node.resolveBinding();
        if (binding instanceof IVariableBinding) {
          IVariableBinding variable = (IVariableBinding) binding;
          if (variable.isField() && !Modifier.isStatic(variable.getModifiers())) {
            ITypeBinding declaringClass = variable.getDeclaringClass();
            if (declaringClass != null && isOuterType(declaringClass)) {
              clearOuterAccessFlags(declaringClass);
            }
          }
        }
      }

      return true;
    }

    public boolean visit(TypeDeclaration node) {
      outerAccessExprLists.push(isCandidate(node));
      outerTypes.add(node.resolveBinding());

      return true;
    }

    public void endVisit(TypeDeclaration node) {
      outerTypes.remove(outerTypes.size() - 1);

      // Reported only if no outer instance field or method was used anywhere in the body.
      if (outerAccessExprLists.pop()) {
        createNonStaticMemberClassViolation(node.getName());
      }
    }

    /**
     * A candidate is a non-static class declared directly in a class body. Local
     * classes and members of enums, annotation types or anonymous classes are excluded, and so are
     * members of a non-static member class.
     */
    private boolean isCandidate(TypeDeclaration node) {
      //  Interfaces must be static so always skip
      if (node.isInterface()) {
        return false;
      }

      //  Skip if already static
      if (Modifier.isStatic(node.getModifiers())) {
        return false;
      }

      //  Skip if package member type-declaration
      if (node.isPackageMemberTypeDeclaration()) {
        return false;
      }

      //  Only member types declared directly in a class or interface are considered
      ASTNode parent = node.getParent();
      if (!(parent instanceof TypeDeclaration)) {
        return false;
      }

      //  As long as parent is top-level or is static then must be candidate
      TypeDeclaration enclosingType = (TypeDeclaration) parent;
      //  Members of an interface are implicitly static
      if (enclosingType.isInterface()) {
        return false;
      }
      if (enclosingType.isPackageMemberTypeDeclaration() || Modifier.isStatic(enclosingType.getModifiers())) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Starts at size - 2 to skip the type being visited, which is always last.
     */
    private boolean isOuterType(ITypeBinding type) {
      //  Exclude current type
      for (int i = outerTypes.size() - 2; i >= 0; i--) {
        ITypeBinding outerType = (ITypeBinding) outerTypes.get(i);
        if (ITypeBindingUtilities.isTypeOrSubtype(outerType, type)) {
          return true;
        }
      }

      return false;
    }

    private boolean hasOpenCandidate() {
      for (int i = 0; i < outerAccessExprLists.size(); i++) {
        if (outerAccessExprLists.get(i)) {
          return true;
        }
      }
      return false;
    }

    private void clearOuterAccessFlags(ITypeBinding type) {
      for (int i = outerTypes.size() - 2; i >= 0; i--) {
        if (ITypeBindingUtilities.isTypeOrSubtype((ITypeBinding) outerTypes.get(i), type)) {
          // Stack entry i + 1 belongs to outerTypes[i], above the base entry; the types nested
          // inside it follow.
          for (int j = i + 2; j < outerAccessExprLists.size(); j++) {
            outerAccessExprLists.set(j, false);
          }
          return;
        }
      }
    }

    private void createNonStaticMemberClassViolation(SimpleName node) {
      String name = node.getIdentifier();
      int startIndex = node.getStartPosition();
      // Only the name is marked: a name at offset 120 with length 5 spans 120 to 125.
      int endIndex = startIndex + node.getLength();

      AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.favorStaticMemberClassesOverNonStatic.nonStaticMemberClass", getContext(), startIndex, endIndex, new String[]{name});
      violation.setResolutionParameter("recommendationParam1", name);
      addViolation(violation);
    }
  }
}
