package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Reports every field declared in a class that is or extends the Struts Action class. Annotation
 * types, anonymous classes and enums push false, so fields inside them are never reported, even
 * when they sit within an Action.
 */
public class AvoidUsingInstanceFieldsAuditRule extends CompilationUnitAuditRule
{
	// the audit rule violation ids
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.avoidFieldsInActionClasses.fieldFound"; //$NON NLS-1$

  // the action class name
  protected static final String ACTION_CLASS_NAME = "org.apache.struts.action.Action"; //$NON NLS-1$

	private static final String IGNORE_FINAL_PREFERENCE_SUFFIX = ".ignoreFinal"; //$NON NLS-1$
	
	public boolean getIgnoreFinal()
	{
		String preferenceName = getPreferenceIdentifier() + IGNORE_FINAL_PREFERENCE_SUFFIX;
		// The default is set before reading, so an unset preference reads as false and final
		// fields are reported too.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * The value is stored as the ignore-final flag: true makes the auditor skip final fields.
	 */
	public void setIgnoreFinal(boolean checkFinalFields)
	{
		String preferenceName = getPreferenceIdentifier() + IGNORE_FINAL_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, checkFinalFields);
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new AvoidUsingInstanceFieldsCodeAuditor(this, context, this);
	}
	
  public static class AvoidUsingInstanceFieldsCodeAuditor extends AbstractCodeAuditor
  {
    // flag to indicate whether we are currently visiting an action class
    private BooleanStack inActionClass;
		final AvoidUsingInstanceFieldsAuditRule rule;
		
    public AvoidUsingInstanceFieldsCodeAuditor(AvoidUsingInstanceFieldsAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
			this.rule = rule;
			
      inActionClass = new BooleanStack();
      
      // This is the bottom entry, so peek always has a value. Every visit push is matched by an
      // endVisit pop, so this entry stays for the auditor's whole life.
      inActionClass.push(false);
    }
    
    //
    // inner type support:
    //  annotation types, anonymous classes and enums are never treated
    //  as action classes, so fields declared in them are not reported
    //
    public boolean visit(AnnotationTypeDeclaration node)
    {
      inActionClass.push(false);
      
      return true;
    }
    
    public void endVisit(AnnotationTypeDeclaration node)
    {
      inActionClass.pop();
    }
    
    public boolean visit(AnonymousClassDeclaration node)
    {
      inActionClass.push(false);
      
      return true;
    }
    
    public void endVisit(AnonymousClassDeclaration node)
    {
      inActionClass.pop();
    }
    
    public boolean visit(EnumDeclaration node)
    {
      inActionClass.push(false);
      
      return true;
    }
    
    public void endVisit(EnumDeclaration node)
    {
      inActionClass.pop();
    }

    /**
     * Visits an interface or class.
     * 
     * @param node
     * MUST NOT be <code>null</code>.
     * @return <code>true</code> if this analyzer should visit the children of this node.
     */
    public boolean visit(TypeDeclaration node)
    {
      // Each named class, nested or not, gets its own entry. A plain class nested in an Action is
      // therefore not reported, and an Action nested in a plain class is.
      inActionClass.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_CLASS_NAME));
      
      return true;
    }

    public void endVisit(TypeDeclaration node)
    {
       inActionClass.pop();
    }

    public boolean visit(FieldDeclaration node)
    {
    	// Skipping the children costs nothing: an anonymous class in an initializer would push
    	// false anyway.
    	if (!inActionClass.peek())
    		return false;
    
			// The preference is read again for every field declaration.
			if (rule.getIgnoreFinal() && Modifier.isFinal(node.getModifiers()))
				return true;
    		
			// There is one violation per fragment, so "private int a, b;" yields two violations.
			for (int j = 0; j < node.fragments().size(); j++)
			{
			  VariableDeclarationFragment declarationFragment = (VariableDeclarationFragment) node.fragments().get(j);
			  
			  createViolation(declarationFragment.getName());
			}
			
      return true;
    }


    /**
     * Helper method to create and add a violation marker.
     * 
     * @param node the AST node to use as the basis for the markers.
     */
    private void createViolation(SimpleName node)
    {
      int startIndex = node.getStartPosition();
      // The end offset is exclusive. A name at offset 40 with length 5 covers 40..45.
      int endIndex = startIndex + node.getLength();
      
      AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(),
              startIndex,
              endIndex,
              new String[] { node.getIdentifier() });
      
      addViolation(violation);
    }
  }
}
