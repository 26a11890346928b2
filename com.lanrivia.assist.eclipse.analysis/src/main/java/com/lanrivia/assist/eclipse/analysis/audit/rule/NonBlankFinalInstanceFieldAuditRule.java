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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This audit class finds any instance fields that are declared final and initialized
 * with a literal. These fields could be converted to static.
 */
public class NonBlankFinalInstanceFieldAuditRule extends CompilationUnitAuditRule {
  
  /** {@inheritDoc} */
  public boolean isEnabledByDefault() {
    return true;
  }
  
  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTargetType targetType) {
    // This rule is only appropriate for compilation unit and JSP declaration types
    return (targetType instanceof CompilationUnitAnalysisTargetType ||
    		targetType instanceof JSPDeclarationAnalysisTargetType);
  }

  /** {@inheritDoc} */
  public boolean isAppropriateFor(AnalysisTarget target) {
    // This rule is only appropriate for compilation unit and JSP declaration targets.
    return (target instanceof CompilationUnitAnalysisTarget ||
    		target instanceof JSPDeclarationAnalysisTarget);
  }

  
  /** {@inheritDoc} */
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new NonBlankFinalInstanceFieldCodeAuditor(this, context, this);
  }
  
  /**
   * A code audit that performs the actual work of finding violations. 
   */
  public static class NonBlankFinalInstanceFieldCodeAuditor extends AbstractCodeAuditor {

    final NonBlankFinalInstanceFieldAuditRule owner;

    
    /**
     * Creates a new code auditor to perform the specified work.
     * @param owner the rule that built this auditor.
     * @param context the context in which violations should be reported.
     * @param source the object producing the violations.
     */
    public NonBlankFinalInstanceFieldCodeAuditor(NonBlankFinalInstanceFieldAuditRule owner, AnalysisContext context, AnalysisItem source) {
      super(context, source);
      this.owner = owner; 
    }
    
    /** 
     * {@inheritDoc}
     */
    public boolean visit(FieldDeclaration node) {
      
      // Only final instance fields are checked; static finals already are what this rule suggests.
      if(ASTNodeUtilities.isFinal(node) && !ASTNodeUtilities.isStatic(node)) {
        List fragmentList = node.fragments();
        ArrayList nonBlankFragments = new ArrayList();
        int fragmentCount = fragmentList.size();
        for (int i = 0; i < fragmentCount; i++) {
          VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragmentList.get(i);
          // Blank finals and finals set from non-literal expressions are not reported.
          if(ASTNodeUtilities.isLiteral(fragment.getInitializer())) {
            nonBlankFragments.add(fragment);
          }
        }
        
        int nonBlankCount = nonBlankFragments.size();
        String source = getSource(node);
        
        // The first "final" after leading whitespace is located, and its offset is made absolute
        // by adding the declaration's start.
        int offset = skipWhiteSpace(source, 0);
        offset = source.indexOf("final", offset); //$NON-NLS-1$
        int indexOfFinal = node.getStartPosition() + offset;
        for (int i = 0; i < nonBlankCount; i++) {
          VariableDeclarationFragment fragment = (VariableDeclarationFragment)nonBlankFragments.get(i);
          // One violation is reported per literal-initialized fragment, highlighted on that
          // fragment's name.
          int startIndex = fragment.getName().getStartPosition();
          int endIndex = startIndex + fragment.getName().getLength();
          AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.nonBlankFinalInstanceField.nonBlank", getContext(), startIndex, endIndex, new String[] { fragment.getName().getIdentifier() }); //$NON-NLS-1$
          
          if(fragmentCount == nonBlankCount) {
            // Only offer the fix when every fragment has a literal initializer, since "static" applies to the whole declaration
            violation.setResolutionParameter("replacementStart", new Integer(indexOfFinal)); //$NON-NLS-1$
            // The end is one before the start, so the range covers no characters, and "static " is
            // inserted just ahead of "final" rather than replacing it.
            violation.setResolutionParameter("replacementEnd", new Integer(indexOfFinal - 1)); //$NON-NLS-1$
            violation.setResolutionParameter("replacementText", "static "); //$NON-NLS-1$ //$NON-NLS-2$
          }
          addViolation(violation);
        }
        return true;
      }
      return true;
    }
    

  }
}
