/*
 * Reports a method in an ActionForm subclass that is not a setter, a getter or one of the listed
 * framework methods with its expected parameter count. Each visited class is checked directly
 * through its declared methods rather than by visiting its children, and at most one violation,
 * for the first such method in declaration order, is raised per class.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * The ActionForm should only hold data. Any business logic should be in the execute method of the Action.
 */
public class DontUseBusinessLogicInActionFormAuditRule extends CompilationUnitAuditRule
{
	// the audit rule violation ids
	protected static final String BUSINESS_LOGIC_VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.businessLogicInActionForm.businessLogicInMethod"; //$NON NLS-1$
	
	  // the base class name for this check
  protected static final String ACTION_FORM_CLASS_NAME = "org.apache.struts.action.ActionForm"; //$NON NLS-1$

  
  /**
   * Names are paired by index with SPECIFIC_METHODS_PARAMS_COUNT, so both arrays must keep the
   * same length and order; reset is exempt only with two parameters, toSession only with one.
   */
  protected String[] SPECIFIC_METHODS = new String[] 
  { 
  	"validate",  //$NON NLS-1$
  	"reset",  //$NON NLS-1$
  	"toSession",  //$NON NLS-1$
  	"fromSession",  //$NON NLS-1$
  };
  
  protected int[] SPECIFIC_METHODS_PARAMS_COUNT = new int[] 
  { 
    2,
    2,
    1,
    1,
  };
	
  public Analyzer createAnalyzer(AnalysisContext context)
  {
    return new DontUseBusinessLogicInActionFormCodeAuditor(this, context, this);
  }

  public static class DontUseBusinessLogicInActionFormCodeAuditor extends AbstractCodeAuditor
  {
		final DontUseBusinessLogicInActionFormAuditRule rule;
  	
    public DontUseBusinessLogicInActionFormCodeAuditor(DontUseBusinessLogicInActionFormAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
			this.rule = rule;
  	    
    }

    public boolean visit(TypeDeclaration node)
    {
		  if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME))
		  {
			checkActionFormClass(node);
		  }
      
      // Returning false means member types declared inside a class are not visited, so a nested
      // ActionForm there is not checked.
      return false;
    }

    
    public void checkActionFormClass(TypeDeclaration node)
    {
      // getMethods returns only methods declared in this type, not inherited ones.
      MethodDeclaration[] methods = node.getMethods();
      
      for (int i = 0; i < methods.length; i++)
	  {
        if (!ASTNodeUtilities.isSetter(methods[i]) && !ASTNodeUtilities.isGetter(methods[i]) && !isSpecific(methods[i]))
        {
        	createViolation(methods[i]);
        	// Stops at the first offending method, so a form with three such methods gets one
        	// violation.
        	return;
        }
	  }
    }

	private boolean isSpecific(MethodDeclaration declaration)
	{
		for (int i = 0; i < rule.SPECIFIC_METHODS.length; i++)
		{
			// Only name and parameter count are compared: validate with any two parameters is
			// exempt, validate() is not.
			if (declaration.getName().getIdentifier().equals(rule.SPECIFIC_METHODS[i]) && declaration.parameters().size() == rule.SPECIFIC_METHODS_PARAMS_COUNT[i])
				return true;
		}

		return false;
	}
    
    private void createViolation(MethodDeclaration method)
    {
      // The violation covers the method name; the end offset is the start plus the name's length.
      int startIndex = method.getName().getStartPosition();
      int endIndex = startIndex + method.getName().getLength();
      
      AuditViolationImpl violation = new AuditViolationImpl(BUSINESS_LOGIC_VIOLATION_ID, getContext(),
              startIndex,
              endIndex,
              new String[] { method.getName().getIdentifier() });
      
      addViolation(violation);
    }
  }
}
