package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Flags every call to System.gc() or Runtime.gc() in Java compilation units and JSP expressions.
 * Each call is reported over its full source range, with a resolution that deletes the call.
 */
public class NoExplicitGarbageCollectorAuditRule extends CompilationUnitAuditRule {

  // Lazily resolved classes used for the type binding checks
  static Class systemClass;
  static Class runtimeClass;

  protected static final String GCFOUND_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.noExplicitGC.gcInvoked";
      
  public NoExplicitGarbageCollectorAuditRule() {
    super();
  }
    
  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    // Any other target type is excluded, so no auditor is created for it.
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPExpressionAnalysisTargetType))
      return false;

    return true;
  }

  @Override
  public boolean isAppropriateFor(AnalysisTarget target) {
    if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPExpressionAnalysisTarget))
      return false;
    return true;
  }

  public com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer createAnalyzer(AnalysisContext context) {
    // The rule itself is passed twice: once as the owning rule and once as the analysis item.
    return new NoExplicitGarbageCollectorAuditor(this, context, this);
  }

  /**
   * Code auditor for this rule
   */
  public static class NoExplicitGarbageCollectorAuditor extends AbstractCodeAuditor {
    final NoExplicitGarbageCollectorAuditRule rule;

    public NoExplicitGarbageCollectorAuditor(NoExplicitGarbageCollectorAuditRule rule, AnalysisContext context,
                                             AnalysisItem analysisItem) {
      super(context, analysisItem);
      this.rule = rule;
    }
       
    /**
     * Visit a MethodInvocation checking for calls to <code>System.gc()</code> or
     * <code>Runtime.getRuntime().gc()</code>.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
     */
    @Override
    public boolean visit(MethodInvocation node) {
      IMethodBinding methodBinding = node.resolveMethodBinding();
      // Without a binding the declaring class cannot be checked, so the call is skipped but its
      // children are still visited.
      if(methodBinding == null){
        return true;
      }
      if (isSystemGC(node, methodBinding) || isRuntimeGC(node, methodBinding)) {
        createGCInvokedViolation(node);
      }

      // Returning true keeps the visitor descending, so calls nested in the arguments are also
      // checked.
      return true;
    }

    /** 
     * Check if the supplied MethodInvocation is a call to <code>System.gc()</code>
     * @param methodInvocation the node on which we are doing the check
     * @param methodBinding the binding for the method
     * @return <code>true</code> if a System.gc() call was found
     */
    private boolean isSystemGC(MethodInvocation methodInvocation, IMethodBinding methodBinding) {
      ITypeBinding typeBinding = methodBinding.getDeclaringClass();

      // Check the declaring class - this is done by type binding rather than
      // by name.

      Class systemClass = NoExplicitGarbageCollectorAuditRule.systemClass;

      if(systemClass == null){
        try {
          // The name is a fixed JDK class. The checked exception is rethrown as an unchecked error
          // so the caller needs no handler.
          systemClass = Class.forName("java.lang.System");
        } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        NoExplicitGarbageCollectorAuditRule.systemClass = systemClass;
      }

      // Only the declaring type and the method name are compared, so the argument list is not part
      // of the match.
      if(!ITypeBindingUtilities.isType(typeBinding, systemClass)){
        return false;
      }

      // The method is declared in System. Now we check if the method
      // is gc()
      if (!methodInvocation.getName().getIdentifier().equals("gc")) {
        return false;
      }
      return true;
    }

    /** 
     * Check if the supplied MethodInvocation is a call to
     * <code>Runtime.getRuntime().gc()</code>.
     * @param methodInvocation the node on which we are doing the check
     * @param methodBinding the binding for the method
     * @return <code>true</code> if a Runtime.getRuntime().gc() call was
     * found
     */
    private boolean isRuntimeGC(MethodInvocation methodInvocation, IMethodBinding methodBinding) {
      ITypeBinding typeBinding = methodBinding.getDeclaringClass();

      // Check the declaring class - this is done by type binding rather than
      // by name.

      Class runtimeClass = NoExplicitGarbageCollectorAuditRule.runtimeClass;

      if(runtimeClass==null){
        try {
          // A missing JDK class is reported as an unchecked error, not a checked exception.
          runtimeClass = Class.forName("java.lang.Runtime");
        } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        NoExplicitGarbageCollectorAuditRule.runtimeClass = runtimeClass;
      }

      // The receiver expression is not checked. A call through a stored Runtime variable, such as
      // rt.gc(), matches just like Runtime.getRuntime().gc().
      if(!ITypeBindingUtilities.isType(typeBinding, runtimeClass)){
        return false;
      }

      // The method is declared in Runtime. Now we check if the
      // method is gc().
      if (!methodInvocation.getName().getIdentifier().equals("gc")) {
        return false;
      }
      return true;
    }
    
    /**
     * Creates a new violation for the <code>MethodInvocation</code> calls
     * found to be a <code>System.gc()</code> or <code>Runtime.getRuntime().gc()</code>
     * @param node the <code>MethodInvocation</code> to build the violation at
     */
    private void createGCInvokedViolation(MethodInvocation node) {
        int startIndex = node.getStartPosition();
        // The end offset is exclusive: start plus length covers exactly the invocation text.
        int endIndex = startIndex + node.getLength();
        AuditViolationImpl avi = new AuditViolationImpl(GCFOUND_VIOLATION_ID, getContext(),
                startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
        addResolutionToDelete(avi, node);
        addViolation(avi);
    }
  }
}
