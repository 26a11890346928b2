/*
 * Flags qualified method calls made inside a finalize() method when the receiver's type has one of
 * a fixed set of simple names or lies in one of a fixed set of packages, for both compilation
 * units and JSP declarations. The auditor keeps a stack of booleans. Entering a field declaration,
 * an initializer or a method declaration pushes one entry, and leaving it pops that entry, so the
 * top entry tells whether the code being visited belongs directly to a finalize method. Each
 * qualified call visited while the top is true is checked against the name tests and then the
 * package prefixes. The first match records one violation spanning the call.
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

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * This class implements an audit rule that checks for improper calls within <pre>finalize()</pre> methods.<br/>
 * Rule: Calls to methods from ClassLoaders, Runnables, Applets, Beans, PortableRemoteObjects,
 * java.io, java.lang.ref, java.net, java.rmi, java.security, java.sql, javax.naming, javax.sql, 
 * javax.transaction, and org.omg classes are not recommended within a <pre>finalize()</pre> method.<br/>
 */
public class ProperFinalizeUsageAuditRule extends CompilationUnitAuditRule {
  /**
   * Violation id shared by every violation this rule records; the text passed with each one names
   * what to avoid.
   */
  protected static final String AVOID_VIOLATION_ID =
    "com.lanrivia.assist.eclipse.analysis.properFinalizeUsage.avoid";

  /**
   * Accepts plain compilation units and JSP declarations alike; any other target type yields
   * false.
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

  /**
   * A new auditor is built for each context, so the stack state never carries over between
   * analyses; this rule is passed both as the rule and as the requestor.
   */
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new ProperFinalizeUsageCodeAuditor(this, context, this);
  }
  
  /**
   * Audit class for ProperFinalizeUsageAuditRule.
   */
  public static class ProperFinalizeUsageCodeAuditor extends AbstractCodeAuditor {
    final ProperFinalizeUsageAuditRule rule;
    
    /**
     * One entry per enclosing field declaration, initializer or method declaration, and only the
     * top entry is ever read.
     */
    private BooleanStack inFinalizeMethod;
    
    public ProperFinalizeUsageCodeAuditor(
        ProperFinalizeUsageAuditRule rule, AnalysisContext context, AnalysisItem requestor) {
      super(context, requestor);
      this.rule = rule;
      inFinalizeMethod = new BooleanStack();
      // The base false entry lets peek() work for calls outside any member; each later push is
      // matched by a pop in the corresponding endVisit, so this entry stays at the bottom.
      inFinalizeMethod.push(false);
    }
    
    public boolean visit(FieldDeclaration node)
    {
      // Field initializers never belong to finalize, so false is pushed; this also masks the flag
      // of an enclosing finalize for fields of an anonymous class declared inside it.
      inFinalizeMethod.push(false);
      return true;
    }
    
    public void endVisit(FieldDeclaration node)
    {
      inFinalizeMethod.pop();
    }
    
    public boolean visit(Initializer node)
    {
      // Initializer blocks are treated like fields, so a call in a static or instance block is
      // never flagged.
      inFinalizeMethod.push(false);
      return true;
    }
    
    public void endVisit(Initializer node)
    {
      inFinalizeMethod.pop();
    }
    
    public boolean visit(MethodDeclaration node)
    {
      // A method declared in an anonymous class inside finalize pushes its own flag, so calls in
      // that method are judged by that method and not by the outer finalize.
      inFinalizeMethod.push(isFinalizeMethod(node));
      return true;
    }
    
    public void endVisit(MethodDeclaration node)
    {
      inFinalizeMethod.pop();
    }
    
    public boolean visit(MethodInvocation node)
    {
      if (!inFinalizeMethod.peek()) {
        // Not in a finalize method
        return true;
      }
      
      Expression expression = node.getExpression();
      // Calls with no receiver expression, such as a bare close(), are not checked at all.
      if (expression == null) {
        // An unqualified method call
        return true;
      }
      
      // The binding is null when it cannot be resolved, and the call is then passed over.
      ITypeBinding nodeType = expression.resolveTypeBinding();
      if (nodeType == null) {
        // There was an error resolving the binding
        return true;
      }
      
      // getName() gives the simple name, so any type named ClassLoader, Runnable or
      // PortableRemoteObject matches, whatever its package.
      String nodeName = nodeType.getName();

      IPackageBinding nodePackage = nodeType.getPackage();
      // Array types have no package, so the element type's package is used instead; a receiver of
      // type java.io.File[] is therefore tested as java.io.
      if (nodePackage == null && nodeType.isArray()) {
        nodePackage = nodeType.getElementType().getPackage();
      }

      // Use a value instead of null to simplify the tests below in case
      // the package does not exist
      String nodePackageName = (nodePackage == null ? "" : nodePackage.getName());

      // The tests run in order and stop at the first match, so each call yields at most one
      // violation, and the name tests take priority over the package tests.
      if (nodeName.equals("ClassLoader")) {
        createAvoidViolation(node, "any ClassLoader methods");
      } else if (nodeName.equals("Runnable")) {
        createAvoidViolation(node, "any Runnable methods");
      } else if (nodeName.equals("PortableRemoteObject")) {
        createAvoidViolation(node, "any PortableRemoteObject methods");
      } else if (nodePackageName.startsWith("java.applet")) {
        createAvoidViolation(node, "any java.applet methods");  
      } else if (nodePackageName.startsWith("java.beans")) {
        createAvoidViolation(node, "any java.beans methods");
      } else if (nodePackageName.startsWith("java.io")) {
        createAvoidViolation(node, "any java.io methods");
      } else if (nodePackageName.startsWith("java.lang.ref")) {
        createAvoidViolation(node, "any java.lang.ref methods");
      } else if (nodePackageName.startsWith("java.net")) {
        createAvoidViolation(node, "any java.net methods");
      } else if (nodePackageName.startsWith("java.rmi")) {
        createAvoidViolation(node, "any java.rmi methods");
      } else if (nodePackageName.startsWith("java.security")) {
        createAvoidViolation(node, "any java.security methods");
      } else if (nodePackageName.startsWith("java.sql")) {
        createAvoidViolation(node, "any java.sql methods");
      } else if (nodePackageName.startsWith("javax.naming")) {
        createAvoidViolation(node, "any javax.naming methods");
      } else if (nodePackageName.startsWith("javax.sql")) {
        createAvoidViolation(node, "any javax.sql methods");
      } else if (nodePackageName.startsWith("javax.transaction")) {
        createAvoidViolation(node, "any javax.transaction methods");
      } else if (nodePackageName.startsWith("org.omg")) {
        createAvoidViolation(node, "any org.omg methods");
      }
      // Always returns true so that calls nested in the arguments, as in in.read(buf.get()), are
      // visited and checked as well.
      return true;
    }
    
    /**
     * A method counts as finalize only when it is named finalize, takes no parameters and its
     * resolved return type is void.
     */
    private boolean isFinalizeMethod(MethodDeclaration node) {
      if (node.getName().getIdentifier().equals("finalize")
          && node.parameters().size() == 0
          && ITypeBindingUtilities.isVoid(node.resolveBinding().getReturnType())) {
        return true;
      }
      return false;
    }
    
    /**
     * The span runs from the start of the call to start plus length, covering the receiver, the
     * method name and the arguments, and avoidItem is the single message argument.
     */
    private void createAvoidViolation(MethodInvocation node, String avoidItem) {
      int startIndex = node.getStartPosition();
      int endIndex = startIndex + node.getLength();
      AuditViolationImpl violation = new AuditViolationImpl(
          AVOID_VIOLATION_ID, getContext(), startIndex, endIndex, new String[] {avoidItem});
      addViolation(violation);
    }
  }
}
