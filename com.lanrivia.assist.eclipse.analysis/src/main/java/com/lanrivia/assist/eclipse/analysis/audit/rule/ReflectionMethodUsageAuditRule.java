/*
 * Reports calls to getMethod, getField, getDeclaredMethod and getDeclaredField whose receiver
 * expression resolves to java.lang.Class, in compilation units and JSP expressions. The rule
 * supplies a low default severity and target filters, and creates one auditor per context. For
 * each method invocation, the auditor resolves and erases the receiver's type binding. On a name
 * match it records a violation spanning the whole call, with the class and method names as message
 * arguments.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Audit rule that flags calls to the reflective method and field lookups of Class.
 */
public class ReflectionMethodUsageAuditRule extends CompilationUnitAuditRule {

 // violation identifiers
 protected static final String AVOID_VIOLATION_ID =
  "com.lanrivia.assist.eclipse.analysis.reflectionMethodUsage.avoid";

 public int getDefaultSeverity() {
  return LOW_SEVERITY;
 }

 /**
  * Any target type other than compilation units or JSP expressions, including null, fails both
  * instanceof tests and returns false.
  */
 public boolean isAppropriateFor(AnalysisTargetType targetType) {
  if (!(targetType instanceof CompilationUnitAnalysisTargetType)
    && !(targetType instanceof JSPExpressionAnalysisTargetType)) {
   return false;
  }
  return true;
 }

 public boolean isAppropriateFor(AnalysisTarget target) {
  if (!(target instanceof CompilationUnitAnalysisTarget)
    && !(target instanceof JSPExpressionAnalysisTarget)) {
   return false;
  }
  return true;
 }

 /**
  * The rule serves both as the auditor's rule and as the analysis item given to the superclass.
  */
 public Analyzer createAnalyzer(AnalysisContext context) {
  return new ReflectionMethodUsageCodeAuditor(this, context, this);
 }

 public static class ReflectionMethodUsageCodeAuditor extends AbstractCodeAuditor {

  // constructor
  public ReflectionMethodUsageCodeAuditor(ReflectionMethodUsageAuditRule rule, AnalysisContext context,
   AnalysisItem auditItem) {
   super(context, auditItem);
   this.rule = rule;
  }

  final ReflectionMethodUsageAuditRule rule;

  /**
   * Unqualified calls such as a plain getMethod() have no receiver and are skipped, as are
   * receivers whose type cannot be resolved; traversal continues in every case.
   */
  public boolean visit(MethodInvocation node) {

   // Invocations without a receiver expression are ignored.
   Expression expression = node.getExpression();
   if (expression == null)
    return true;
   ITypeBinding type = null;
   try {
    // Binding resolution can throw on broken source; the exception is treated like a null binding,
    // so one bad expression does not end the audit.
    type = expression.resolveTypeBinding();
   } catch (Exception exp) {
    // the code is broken for some reason
    type = null;
   }

   if (type == null) {
    return true;
   }

   // Get the class and method name to check for its type
   String className = type.getErasure().getQualifiedName();
   String methodName = node.getName().getIdentifier();

   // The erasure is taken first because a parameterized receiver such as Class<Foo> would
   // otherwise give a qualified name with its type arguments and fail this exact comparison.
   if (className.equals("java.lang.Class")) { //$NON-NLS-1$
    // Only these four names are flagged, matched exactly and case-sensitively; getMethods,
    // getConstructor and the rest fall through without a violation.
    if (methodName.equals("getMethod")) { //$NON-NLS-1$
     createAvoidViolation(node, "getMethod", "Class"); //$NON-NLS-1$ //$NON-NLS-2$
    } else if (methodName.equals("getField")) { //$NON-NLS-1$
     createAvoidViolation(node, "getField", "Class"); //$NON-NLS-1$ //$NON-NLS-2$
    } else
     if (methodName.equals("getDeclaredMethod")) { //$NON-NLS-1$
      createAvoidViolation(node, "getDeclaredMethod", "Class"); //$NON-NLS-1$ //$NON-NLS-2$
     } else if (methodName.equals("getDeclaredField")) { //$NON-NLS-1$
      createAvoidViolation(node, "getDeclaredField", "Class"); //$NON-NLS-1$ //$NON-NLS-2$
     }
   }
   return true;

  }

  /**
   * The span covers the whole invocation including its receiver, e.g. a call at offset 40 with
   * length 25 covers 40 up to 65. The message arguments are ordered class name first, the reverse
   * of this method's parameters.
   */
  public void createAvoidViolation(MethodInvocation node, String methodName, String className) {
   int startOffset = node.getStartPosition();
   int endOffset = startOffset + node.getLength();
   // AVOID_VIOLATION_ID is static, so reading it through rule does not depend on which rule
   // instance is held.
   AuditViolationImpl violation = new AuditViolationImpl(rule.AVOID_VIOLATION_ID, getContext(), startOffset,
    endOffset, new String[] { className, methodName });
   addViolation(violation);
  }

 }

}
