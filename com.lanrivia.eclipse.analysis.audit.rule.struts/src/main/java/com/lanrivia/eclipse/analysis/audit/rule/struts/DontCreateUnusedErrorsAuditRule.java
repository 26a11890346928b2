/*
 * Reports ActionError or ActionMessage objects that a two-parameter validate method of an
 * ActionForm subclass creates and stores in a variable but never passes to an add call on an
 * ActionErrors variable. Each type pushes its form flag, a false in-validate flag and a null error
 * list; each method pushes a fresh list and whether it is such a validate method. Inside validate,
 * each matching creation records the binding of the variable it is stored in, and each matching
 * add call removes that binding. When the method ends, each binding still in its list is reported.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class DontCreateUnusedErrorsAuditRule extends CompilationUnitAuditRule
{
	// the audit rule violation id
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.dontCreateUnusedErrors.unusedError"; //$NON NLS-1$
	
	  // the base class name for this check
  protected static final String ACTION_FORM_CLASS_NAME = "org.apache.struts.action.ActionForm"; //$NON NLS-1$
  // the base class name for this check
  protected static final String ACTION_ERROR_CLASS_NAME = "org.apache.struts.action.ActionError"; //$NON NLS-1$
 // the base class name for this check
  protected static final String ACTION_ERRORS_CLASS_NAME = "org.apache.struts.action.ActionErrors"; //$NON NLS-1$
    // the base class name for this check
  protected static final String ACTION_MESSAGE_CLASS_NAME = "org.apache.struts.action.ActionMessage"; //$NON NLS-1$
	
  public Analyzer createAnalyzer(AnalysisContext context)
  {
    return new DontCreateUnusedErrorsCodeAuditor(this, context, this);
  }
  
  public static class DontCreateUnusedErrorsCodeAuditor extends AbstractCodeAuditor
  {
    // keep track of whether we are currently inside a ActionForm
    private BooleanStack isActionForm;
    
    // keep track of whether we are currently inside the validate method on ActionForm
    private BooleanStack inValidateMethod;
    
  	// keep errors
    private SimpleStack errorsStack;
			final DontCreateUnusedErrorsAuditRule rule;
  	
    public DontCreateUnusedErrorsCodeAuditor(DontCreateUnusedErrorsAuditRule rule, AnalysisContext context, AnalysisItem item)
    {
      super(context, item);
			this.rule = rule;
  	    
      // The stacks start empty; type visits push on all three and method visits on the last two,
      // each popped by the matching endVisit, so peek always sees the innermost type or method.
      isActionForm = new BooleanStack();
      inValidateMethod = new BooleanStack();
      errorsStack = new SimpleStack();
    }
  
    /**
     * Visits an interface or class.
     * 
     * @param node
     * MUST NOT be <code>null</code>.
     * @return <code>true</code> if this analyzer should visit the children of this node.
     */
    
    public boolean visit(AnnotationTypeDeclaration node)
    {
      // Nested annotation types, anonymous classes and enums are tested against ActionForm like
      // classes, and the in-validate flag is reset so creations in their field initializers are
      // not credited to an enclosing validate method.
      isActionForm.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
      inValidateMethod.push(false);
      // A null list marks a type body outside any method, where nothing is recorded.
      errorsStack.push(null);
      
      return true;
    }
    
    public void endVisit(AnnotationTypeDeclaration node)
    {
      // Pops run in reverse order of the pushes in visit.
      errorsStack.pop();
      inValidateMethod.pop();
      isActionForm.pop();
    }
    
    public boolean visit(AnonymousClassDeclaration node)
    {
      isActionForm.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
      inValidateMethod.push(false);
      errorsStack.push(null);
      
      return true;
    }
    
    public void endVisit(AnonymousClassDeclaration node)
    {
      errorsStack.pop();
      inValidateMethod.pop();
      isActionForm.pop();
    }
    
    public boolean visit(EnumDeclaration node)
    {
      isActionForm.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
      inValidateMethod.push(false);
      errorsStack.push(null);
      
      return true;
    }
    
    public void endVisit(EnumDeclaration node)
    {
      errorsStack.pop();
      inValidateMethod.pop();
      isActionForm.pop();
    }
    
    public boolean visit(TypeDeclaration node)
    {
      isActionForm.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
      inValidateMethod.push(false);
      errorsStack.push(null);
      
      return true;
    }
    
    public void endVisit(TypeDeclaration node)
    {
    	errorsStack.pop();
      inValidateMethod.pop();
      isActionForm.pop();
    }
    
    public boolean visit(MethodDeclaration node)
    {
      // Every method gets its own list, so an error created in one method can only be cleared by
      // an add call in that same method.
      errorsStack.push(new ArrayList());
      // Example: validate(ActionMapping mapping, HttpServletRequest request) in an ActionForm
      // subclass gives true; validate(), a three-parameter validate, or any validate in a class
      // not extending ActionForm gives false. Parameter types are not checked.
      inValidateMethod.push((isActionForm.peek() && node.getName().getIdentifier().equals("validate") && node.parameters().size() == 2)); //$NON NLS-1$
      
      return true;
    }
    
    public void endVisit(MethodDeclaration node)
    {
      // Whatever remains was created but never added.
      List errorsList = (List)errorsStack.pop();
      inValidateMethod.pop();
      
      if (errorsList != null)
      {
        Iterator iter = errorsList.iterator();
        
        while (iter.hasNext())
        {
          IVariableBinding element = (IVariableBinding)iter.next();
          
          createViolation(node, element);
        }
      }
    }
    
    public boolean visit(ClassInstanceCreation node)
    {
      // Outside validate, this creation is not tracked, but its children, including any anonymous
      // class body, are still visited.
      if (!inValidateMethod.peek())
        return true;
        
      // Only these exact qualified names match, not their subclasses; a creation whose type does
      // not resolve is ignored.
      if (node.resolveTypeBinding() != null &&
          (node.resolveTypeBinding().getQualifiedName().equals(ACTION_ERROR_CLASS_NAME) || 
          node.resolveTypeBinding().getQualifiedName().equals(ACTION_MESSAGE_CLASS_NAME)))
      {
        List errorsList = (List)errorsStack.peek();
        
        if (errorsList != null)
        {
          // A creation not stored in a variable, such as new ActionError(key) passed straight to
          // errors.add, yields no binding and is not tracked.
          IVariableBinding variable = getVariable(node);
          
          if (variable != null)
            errorsList.add(variable);
        }
      }
      
      return true;
    }
    
    public boolean visit(MethodInvocation node)
    {
      // Outside validate the call and its arguments are not visited, including any anonymous class
      // passed as an argument.
      if (!inValidateMethod.peek())
        return false;
      
      // Matches only errors.add(key, e) where errors is a simple name of exact type ActionErrors
      // and e is a simple name; this.errors.add or an expression as the second argument clears
      // nothing.
      if (node.getName().getIdentifier().equals("add") && node.arguments().size() == 2 && node.getExpression() instanceof SimpleName && ((SimpleName)node.getExpression()).resolveTypeBinding() != null && ((SimpleName)node.getExpression()).resolveTypeBinding().getQualifiedName().equals(ACTION_ERRORS_CLASS_NAME) && node.arguments().get(1) instanceof SimpleName) //$NON NLS-1$
      {
        List list = (List)errorsStack.peek();
        
        if (list != null)
        {
          SimpleName name = (SimpleName)node.arguments().get(1);
    
          IVariableBinding binding = (IVariableBinding)name.resolveBinding();
          // List.remove drops one occurrence, so a variable given two new errors before a single
          // add still leaves one entry and is reported.
          list.remove(binding);
        }
      }
      
      return true;
    }
   
    private IVariableBinding getVariable(ClassInstanceCreation node)
    {
      // ActionError e = new ActionError(key) yields the binding of e; an assignment yields its
      // left side's binding when that is a field access or a name; any other parent gives null.
      if (node.getParent() instanceof VariableDeclarationFragment)
      {
        VariableDeclarationFragment fragment = (VariableDeclarationFragment)node.getParent();
        
        return (IVariableBinding)fragment.resolveBinding();
      }
      else if (node.getParent() instanceof Assignment)
      {
        Assignment assignment = (Assignment)node.getParent();
        
        if (assignment.getLeftHandSide() instanceof FieldAccess)
          return ((FieldAccess)assignment.getLeftHandSide()).resolveFieldBinding();
        if (assignment.getLeftHandSide() instanceof Name)
          return (IVariableBinding)((Name)assignment.getLeftHandSide()).resolveBinding();
      }
      
      return null;
    }
    
    private void createViolation(MethodDeclaration node, IVariableBinding binding)
    {
      // The range comes from the inherited highlight helper applied to the variable's name within
      // the method; the method name is the message argument.
      int startIndex = highlight(node, binding.getName()).getStartIndex();
      int endIndex = highlight(node, binding.getName()).getEndIndex();
      
      AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(),
              startIndex,
              endIndex,
              new String[] { node.getName().getIdentifier() });
      
      addViolation(violation);
    }
  }
}
