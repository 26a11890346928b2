/*
 * Flags qualified method calls made inside a class that is, or is a subtype of,
 * javax.servlet.Servlet, when the receiver's type has certain simple names or lies in certain
 * packages. A stack of booleans tracks the innermost enclosing type. Type and anonymous class
 * declarations push whether their binding is a Servlet subtype, while enum and annotation
 * declarations push false, and each endVisit pops. Each qualified call visited while the top is
 * true is tested by receiver name, where some names also look at the method name, and then by
 * package prefix. The first match records one violation spanning the call.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * This class implements an audit rule that checks for improper calls within <code>Servlet</code> classes.
 */
public class ProperServletUsageAuditRule extends CompilationUnitAuditRule {
  /**
   * Violation id used for every violation recorded by this rule; the message argument names the
   * call to avoid.
   */
  protected static final String AVOID_VIOLATION_ID =
    "com.lanrivia.assist.eclipse.analysis.properServletUsage.avoid";

  /**
   * Accepts compilation units and JSP declarations; any other type returns false.
   */
  public boolean isAppropriateFor(AnalysisTargetType type) {
    if (type instanceof CompilationUnitAnalysisTargetType || type instanceof JSPDeclarationAnalysisTargetType) {
      return true;
    }
    return false;
  }
  
  public boolean isAppropriateFor(AnalysisTarget target) {
    if (target instanceof CompilationUnitAnalysisTarget || target instanceof JSPDeclarationAnalysisTarget) {
      return true;
    }
    return false;
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new ProperServletUsageCodeAuditor(this, context, this);
  }
  
  /**
   * Audit class for ProperServletUsageAuditRule.
   */
  public static class ProperServletUsageCodeAuditor extends AbstractCodeAuditor {
    final ProperServletUsageAuditRule rule;
    
    /**
     * One entry per enclosing type declaration, and only the top entry decides whether a call is
     * checked.
     */
    private BooleanStack inServletClass;
    
    public ProperServletUsageCodeAuditor(
        ProperServletUsageAuditRule rule, AnalysisContext context, AnalysisItem requestor) {
      super(context, requestor);
      this.rule = rule;
      inServletClass = new BooleanStack();
      // The base false entry lets calls outside any type be peeked safely; pushes and pops are
      // paired in visit and endVisit.
      inServletClass.push(false);
    }

    public boolean visit(AnnotationTypeDeclaration node)
    {
      // Annotation types never count as servlets, and pushing false also masks an enclosing
      // servlet's flag for their members.
      inServletClass.push(false);
      return true;
    }
    
    public void endVisit(AnnotationTypeDeclaration node)
    {
      inServletClass.pop();
    }
    
    public boolean visit(AnonymousClassDeclaration node)
    {
      // An anonymous class counts only if its own binding is a Servlet subtype, so a plain
      // Runnable created inside a servlet is not checked.
      inServletClass.push(isServletClass(node.resolveBinding()));
      return true;
    }
    
    public void endVisit(AnonymousClassDeclaration node)
    {
      inServletClass.pop();
    }
    
    public boolean visit(EnumDeclaration node)
    {
      inServletClass.push(false);
      return true;
    }
    
    public void endVisit(EnumDeclaration node)
    {
      inServletClass.pop();
    }
    
    public boolean visit(MethodInvocation node)
    {
      // Only the innermost type matters, so a non-servlet nested class inside a servlet is not
      // checked.
      if (!inServletClass.peek()) {
        // Not in a Servlet class
        return true;
      }
      
      Expression expression = node.getExpression();
      // Calls with no receiver expression, including inherited servlet methods called directly,
      // are skipped.
      if (expression == null) {
        // An unqualified method call
        return true;
      }
      
      ITypeBinding nodeType = expression.resolveTypeBinding();
      if (nodeType == null) {
        // There was an error resolving the binding
        return true;
      }
      
      String nodeName = nodeType.getName();

      IPackageBinding nodePackage = nodeType.getPackage();
      // Unlike the finalize rule, a receiver without a package, such as an array, is skipped
      // instead of using its element type.
      if (nodePackage == null) {
        // No package information available
        return true;
      }

      String nodePackageName = nodePackage.getName();
      String methodName = node.getName().getIdentifier();

      // Thread calls to join and sleep get specific messages; any other Thread method gets the
      // general one.
      if (nodeName.equals("Thread")) {
        if (methodName.equals("join")) {
          createAvoidViolation(node, "Thread.join()");
        } else if (methodName.equals("sleep")) {
          createAvoidViolation(node, "Thread.sleep()");
        } else {
          createAvoidViolation(node, "any Thread methods");
        }
      } else if (nodeName.equals("System")) {
        if (methodName.equals("exit")) {
          createAvoidViolation(node, "System.exit(int)");
        } else {
          createAvoidViolation(node, "any System methods");
        }        
      } else if (nodeName.equals("Runnable")) {
        // Only run() is flagged on Runnable; other Runnable calls match this branch, so the
        // package tests below are never reached for them.
        if (methodName.equals("run")) {
          createAvoidViolation(node, "Runnable.run()");
        }
      } else if (nodeName.equals("Process")) {
        createAvoidViolation(node, "any Process methods");  
      } else if (nodeName.equals("ThreadGroup")) {
        createAvoidViolation(node, "any ThreadGroup methods");
      } else if (nodeName.equals("Compiler")) {
        createAvoidViolation(node, "any Compiler methods");
      } else if (nodeName.equals("Runtime")) {
        createAvoidViolation(node, "any Runtime methods");
      } else if (nodeName.equals("DriverManager")) {
        createAvoidViolation(node, "any DriverManager methods");
      } else if (nodePackageName.startsWith("java.awt")) {
        createAvoidViolation(node, "any java.awt methods");
      } else if (nodePackageName.startsWith("javax.swing")) {
        createAvoidViolation(node, "any javax.swing methods");
      } else if (nodePackageName.startsWith("java.lang.reflect")) {
        createAvoidViolation(node, "any java.lang.reflect methods");
      } else if (nodePackageName.startsWith("javax.sound")) {
        createAvoidViolation(node, "any javax.sound methods");
      } else if (nodePackageName.startsWith("java.util.jar")) {
        createAvoidViolation(node, "any java.util.jar methods");
      } else if (nodePackageName.startsWith("java.util.zip")) {
        createAvoidViolation(node, "any java.util.zip methods");
      }

      // Returning true keeps visiting the arguments, so nested calls are checked too.
      return true;
    }
    
    /**
     * Marks the whole call, from its start to start plus length, with avoidItem as the only
     * message argument.
     */
    public void createAvoidViolation(MethodInvocation node, String avoidItem) {
      int startIndex = node.getStartPosition();
      int endIndex = startIndex + node.getLength();
      AuditViolationImpl violation = new AuditViolationImpl(
          AVOID_VIOLATION_ID, getContext(), startIndex, endIndex, new String[] {avoidItem});
      addViolation(violation);
    }
    
    public boolean visit(TypeDeclaration node)
    {
      // Named classes and interfaces push whether their resolved binding is a Servlet subtype.
      inServletClass.push(isServletClass(node.resolveBinding()));
      return true;
    }
    
    public void endVisit(TypeDeclaration node)
    {
      inServletClass.pop();
    }
    
    /**
     * Tests the binding against Servlet in the javax.servlet package, matching the type itself or
     * any subtype.
     */
    protected boolean isServletClass(ITypeBinding binding)
    {
      return ITypeBindingUtilities.isTypeOrSubtype(binding, "javax.servlet", "Servlet");
    }
  }
}
