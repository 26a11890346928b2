/*
 * Flags each variable in a non-static field declared directly in a type that is, or extends,
 * `javax.servlet.Servlet`. Every kind of type declaration (class, interface, enum, anonymous class
 * and annotation) pushes one flag onto `inServlet` on entry and pops it on exit. The field visitor
 * therefore tests the innermost enclosing type, and a nested non-servlet class inside a servlet is
 * not flagged.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.servlet;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * <p>
 * The AuditRule checks to ensure that servlets do not
 * declare instance fields.
 * This audit only checks for declaration, not usage.
 * </p>
 *
 */
public class NoInstanceFieldsInServletsAuditRule extends CompilationUnitAuditRule {


  /**
   * Create the NoInstanceVariables code auditor for this audit rule
   *
   * @param context  the analysis context for this audit
   *
   * @return an instance of NoInstanceVariablesInServletsCodeAuditor
   */
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new NoInstanceVariablesInServletsCodeAuditor(this, context, this);
  }

  /**
   * Auditor that flags non-static fields declared in servlet classes
   */
  public static class NoInstanceVariablesInServletsCodeAuditor extends AbstractCodeAuditor {

    /**
     * One flag per enclosing type. It has no base entry because fields only appear inside a type
     * body, which has already pushed its flag.
     */
    private BooleanStack inServlet;

    final NoInstanceFieldsInServletsAuditRule rule;

    public NoInstanceVariablesInServletsCodeAuditor(NoInstanceFieldsInServletsAuditRule rule, AnalysisContext context, AnalysisItem item) {
      super(context, item);
      this.rule = rule;
      inServlet = new BooleanStack();
    }

    public boolean visit(AnnotationTypeDeclaration node) {
      // Annotation types are never servlets, but they still push a flag to keep pushes and pops
      // balanced for their members.
      inServlet.push(false);
      return true;
    }

    public void endVisit(AnnotationTypeDeclaration node) {
      inServlet.pop();
    }

    public boolean visit(AnonymousClassDeclaration node) {
      // Anonymous classes are tested on their own binding, so an anonymous servlet inside an
      // ordinary class is checked.
      inServlet.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "javax.servlet.Servlet"));
      return true;
    }

    public void endVisit(AnonymousClassDeclaration node) {
      inServlet.pop();
    }

    public boolean visit(EnumDeclaration node) {
      inServlet.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "javax.servlet.Servlet"));
      return true;
    }

    public void endVisit(EnumDeclaration node) {
      inServlet.pop();
    }

    public boolean visit(TypeDeclaration node) {
      // The type test includes subtypes, so classes that extend a servlet base class as well as
      // direct implementations count.
      inServlet.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), "javax.servlet.Servlet"));
      return true;
    }

    public void endVisit(TypeDeclaration node) {
      inServlet.pop();
    }

    /**
     * <p>
     * If the field is a non-static field of a servlet, tag each declared variable.
     * </p>
     * @param node  A field declaration
     */
    public boolean visit(FieldDeclaration node) {
      // Only `static` excludes a field, so non-static `final` fields are reported as well.
      if ( inServlet.peek() && !Modifier.isStatic(node.getModifiers())) {
        List fragments = node.fragments();
        int fragmentCount = fragments.size();
        // Each fragment gets its own violation. For example, `private int a, b;` yields two
        // violations, one on `a` and one on `b`.
        for (int i = 0; i < fragmentCount; i++) {
          VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
          SimpleName name = fragment.getName();
          int startIndex = name.getStartPosition();
          // The range covers only the variable's name, not its type or initializer.
          int endIndex = startIndex + name.getLength();
          AuditViolationImpl violation = new AuditViolationImpl(
                                           "com.lanrivia.assist.eclipse.audit.noInstanceFieldsInServlets.declared",
                                           getContext(),
                                           startIndex,
                                           endIndex,
                                           AbstractAuditRule.EMPTY_PARAMETERS);
          addViolation(violation);
        }
        // Children are visited in both cases, so types declared inside field initializers still
        // push their own flags.
        return true;
      }
      return true;
    }
  }
}
