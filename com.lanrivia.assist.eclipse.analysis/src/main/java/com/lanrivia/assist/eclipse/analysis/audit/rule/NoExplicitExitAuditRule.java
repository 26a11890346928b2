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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A code auditor that reports invocations of System.exit, Runtime.exit or Runtime.halt
 * outside of the listed types.
 */
public class NoExplicitExitAuditRule extends AuditRuleWithTypeList {
  
  /** {@inheritDoc} */
  public boolean isEnabledByDefault() {
    return true;
  }

  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    // This rule is only appropriate for compilation unit and JSP expression types
    return (targetType instanceof CompilationUnitAnalysisTargetType ||
        targetType instanceof JSPExpressionAnalysisTargetType);
  }

  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTarget target) {
    // This rule is only appropriate for compilation unit and JSP expression targets.
    return (target instanceof CompilationUnitAnalysisTarget ||
        target instanceof JSPExpressionAnalysisTarget);
  }
  
  /** {@inheritDoc} */
  public Analyzer createAnalyzer(AnalysisContext context) {
    // The rule itself is passed as both the owner and the violation source.
    return new NoExplicitExitCodeAuditor(this, context, this);
  }

  /** {@inheritDoc} */
  public AuditRuleWithTypeList.TypeInfo[] getDefaultTypes() {
    // By default the type list is empty, so no type is exempt until one is added.
    return new AuditRuleWithTypeList.TypeInfo[0];
  }

  /**
   * A code audit that performs the actual work of finding violations. 
   */
  public static class NoExplicitExitCodeAuditor extends AbstractCodeAuditor {

    final NoExplicitExitAuditRule owner;
    
    /**
     * Creates a new code auditor to perform the specified work.
     * @param owner the rule that built this auditor.
     * @param context the context in which violations should be reported.
     * @param source the object producing the violations.
     */
    public NoExplicitExitCodeAuditor(NoExplicitExitAuditRule owner, AnalysisContext context, AnalysisItem source) {
      super(context, source);
      this.owner = owner;
    }
    
    /** 
     * {@inheritDoc}
     */
    public boolean visit(MethodInvocation node) {
      IMethodBinding methodBinding = null;
      // This cheap name test runs before any binding is resolved, so most invocations are rejected
      // without binding work.
      if (node.getName().getIdentifier().equals("exit") || node.getName().getIdentifier().equals("halt")) { //$NON-NLS-1$ //$NON-NLS-2$
        // A call inside a type in the rule's type list is exempt. Only named and anonymous classes
        // are matched against the list; any other enclosing node gets no exemption.
        ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
        if (enclosingType instanceof TypeDeclaration) {
          if (owner.getIncludingType(((TypeDeclaration) enclosingType).resolveBinding()) != null) {
            return true;
          }
        } else if (enclosingType instanceof AnonymousClassDeclaration) {
          if (owner.getIncludingType(((AnonymousClassDeclaration) enclosingType).resolveBinding()) != null) {
            return true;
          }
        }
        methodBinding = node.resolveMethodBinding();
        // An unresolved call can't be attributed to System or Runtime, so it is not reported.
        if (methodBinding == null) {
          return true;
        }
        String typeName = ASTNodeUtilities.getFullyQualifiedName(methodBinding.getDeclaringClass());
        // Methods named exit or halt declared on any other type are ignored.
        if (typeName.equals("java.lang.System") || //$NON-NLS-1$
            typeName.equals("java.lang.Runtime")) { //$NON-NLS-1$
          ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
          // One int parameter matches System.exit(int), Runtime.exit(int) and Runtime.halt(int).
          if (parameterTypes.length == 1 && ASTNodeUtilities.getFullyQualifiedName(parameterTypes[0]).equals("int")) { //$NON-NLS-1$
            // The whole invocation is highlighted, including the receiver and the arguments.
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.noExplicitExit.exitInvoked", getContext(), startIndex, endIndex, EMPTY_PARAMETERS); //$NON-NLS-1$
            addViolation(violation);
          }
        }
      }
      return true;
    }
    

  }
}
