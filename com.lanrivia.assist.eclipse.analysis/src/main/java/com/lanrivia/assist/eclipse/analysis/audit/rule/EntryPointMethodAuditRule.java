/*
 * Reports any method named main that is not a public static void method taking exactly one String
 * array. The rule accepts compilation units and JSP declarations and builds one auditor per
 * analysis context. The auditor visits each method declaration and checks its modifiers, return
 * type and single parameter. On a mismatch it records a violation over the method's name and
 * attaches the declaration's Java element as the thing to rename.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;

public class EntryPointMethodAuditRule extends CompilationUnitAuditRule {
  private static final String MAIN_METHOD = "main"; //$NON-NLS-1$
  private static final String STRING_TYPE = "String"; //$NON-NLS-1$
  private static final String STRING_ARRAY_TYPE = "String[]"; //$NON-NLS-1$

  public static class EntryPointMethodAuditRuleCodeAuditor extends AbstractCodeAuditor {
    final EntryPointMethodAuditRule rule;

    public EntryPointMethodAuditRuleCodeAuditor(EntryPointMethodAuditRule rule, AnalysisContext context, AnalysisItem	analysisItem) {
      super(context, analysisItem);
      this.rule = rule;
    }

    
     /**
      * Methods with any other name are passed over at once. Every path returns true, so the
      * visitor still walks into the method's body.
      */
     @SuppressWarnings("unchecked") public boolean visit(MethodDeclaration node) {
      if (!node.getName().getIdentifier().equals(MAIN_METHOD)) {
        return true;
      }

      int modifiers = node.getModifiers();
      List parameters = node.parameters();
      IMethodBinding methodBinding = node.resolveBinding();
      boolean isVoid;
      // Without a binding, void is judged from the written return type. Only the primitive keyword
      // void counts; any other written type is treated as non-void.
      if (methodBinding == null) {
        Type returnType = ASTNodeUtilities.getReturnType(node);
        if (returnType instanceof PrimitiveType) {
          isVoid = ((PrimitiveType) returnType).getPrimitiveTypeCode() == PrimitiveType.VOID;
        } else {
          isVoid = false;
        }
      } else {
        isVoid = ITypeBindingUtilities.isVoid(methodBinding.getReturnType());
      }

      // Only a public static void method with one parameter can pass. Failing any of these falls
      // through to the violation below.
      if (Flags.isPublic(modifiers) && Flags.isStatic(modifiers) && isVoid && parameters.size() == 1) {
        SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameters.get(0);
        ITypeBinding parameterType = parameter.getType().resolveBinding();
        // An unresolved parameter type reports an incomplete-bindings problem instead of judging
        // the method, and no entry-point violation is added.
        if (parameterType == null) {
          addIncompleteBindingsViolation();
          return true;
        }
        String parameterTypeName = parameterType.getName();
        // A binding names a String array "String[]", so the usual "String[] args" form passes
        // here.
        if (parameterTypeName.equals(STRING_ARRAY_TYPE)) {
          return true;
        }
        // Covers the C-style form "String args[]", where the array dimension sits on the variable
        // name and not on the type, and the variable-arity form "String... args".
        if (parameterTypeName.equals(STRING_TYPE) && parameter.getExtraDimensions() + (parameter.isVarargs() ? 1 : 0) == 1) {
          // For "String args[]" the sum is 1 extra dimension plus 0, and for "String... args" it
          // is 0 plus 1. A plain "String args" sums to 0 and is reported.
          return true;
        }
      }

      // The violation normally spans just the name: a name starting at offset 120 gives 120 to
      // 124. A negative start means the name has no source position, so the whole declaration's
      // range is used instead.
      int startIndex = node.getName().getStartPosition();
      int endIndex;
      if (startIndex < 0) {
        startIndex = node.getStartPosition();
        endIndex = startIndex + node.getLength();
      } else {
        endIndex = startIndex + node.getName().getLength();
      }
      AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.entryPointMethod.main", getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS); //$NON-NLS-1$
      violation.setResolutionParameter("elementToRename", getJavaElement(node)); //$NON-NLS-1$
      addViolation(violation);
      return true;
    }
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  public boolean isAppropriateFor(AnalysisTargetType analysisTargetType) {
    if (analysisTargetType instanceof CompilationUnitAnalysisTargetType) {
      return true;
    }
    if (analysisTargetType instanceof JSPDeclarationAnalysisTargetType) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isAppropriateFor(AnalysisTarget analysisTarget) {
    if (analysisTarget instanceof CompilationUnitAnalysisTarget) {
      return true;
    }
    if (analysisTarget instanceof JSPDeclarationAnalysisTarget) {
      return true;
    }
    return false;
  }

  @Override
  public Analyzer createAnalyzer(AnalysisContext context) {
    // The rule passes itself twice: as the owning rule and as the AnalysisItem handed to the base
    // auditor.
    return new EntryPointMethodAuditRuleCodeAuditor(this, context, this);
  }
}
