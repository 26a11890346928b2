package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A code auditor that reports errors for any classes that are public but declare no
 * public methods, no public fields and no protected constructors, while declaring at
 * least one constructor.
 */
public class NoPublicMembersAuditRule extends CompilationUnitAuditRule {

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
    return new NoPublicMembersCodeAuditor(this, context, this);
  }
  
  /**
   * A code audit that performs the actual work of finding violations. 
   */
  public static class NoPublicMembersCodeAuditor extends AbstractCodeAuditor {

    final NoPublicMembersAuditRule owner;

    
    /**
     * Creates a new code auditor to perform the specified work.
     * @param owner the rule that built this auditor.
     * @param context the context in which violations should be reported.
     * @param source the object producing the violations.
     */
    public NoPublicMembersCodeAuditor(NoPublicMembersAuditRule owner, AnalysisContext context, AnalysisItem source) {
      super(context, source);
      this.owner = owner; 
    }
    
    /** 
     * {@inheritDoc}
     */
    public boolean visit(TypeDeclaration node) {
      
      
      // Set when the class declares a constructor that is neither public nor protected
      boolean hasConstructor = false;
      
      // Only public classes are checked; interfaces and non-public classes never produce a
      // violation.
      if(!node.isInterface() && Flags.isPublic(node.getModifiers())) {
        MethodDeclaration[] methods = node.getMethods();
        for (int i = 0; i < methods.length; i++) {
          // Constructors come from getMethods too, so a public constructor ends the check here
          // before the constructor branch runs.
          if (Flags.isPublic(methods[i].getModifiers())) {
            return true;
          }
          if(methods[i].isConstructor()) {
          	// A protected constructor lets subclasses use the class, which is enough reason for it
          	// to be public.
          	if(Flags.isProtected(methods[i].getModifiers())) {
          		return true;
          	}
          	hasConstructor = true;
          }
        }
        
        // A public field justifies the class being public
        FieldDeclaration[] fields = node.getFields();
        // Only fields declared here count; inherited public members are not considered.
        for (int i = 0; i < fields.length; i++) {
          if (Flags.isPublic(fields[i].getModifiers())) {
            return true;
          }
        }
        
        // With no declared constructor, the implicit default constructor of a public class is
        // public, so nothing is reported.
        if(!hasConstructor) {
        	return true;
        }

        int startIndex = node.getName().getStartPosition();
        int endIndex;
        if (startIndex <0) {
	        startIndex = node.getStartPosition();
	        endIndex = startIndex + node.getLength();
        } else {
	        endIndex = startIndex + node.getName().getLength();
        }
        // The quick fix replaces the visibility modifier with an empty string, which leaves the
        // class package-private.
        CharacterRange range = getRangeOfVisibilityModifier(node);
        AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.noPublicMembers.error", getContext(), startIndex, endIndex, new String[] { node.getName().getIdentifier() }); //$NON-NLS-1$
        violation.setResolutionParameter("replacementStart", new Integer(range.getStartIndex())); //$NON-NLS-1$
        violation.setResolutionParameter("replacementEnd", new Integer(range.getEndIndex())); //$NON-NLS-1$
        violation.setResolutionParameter("replacementText", ""); //$NON-NLS-1$ //$NON-NLS-2$
        addViolation(violation);
      }
      return true;
    }

    
  }
}
