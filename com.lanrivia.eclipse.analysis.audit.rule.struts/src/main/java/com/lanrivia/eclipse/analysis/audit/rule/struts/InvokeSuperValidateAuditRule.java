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

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * InvokeSuperValidateAuditRule checks for action form subclasses which does not invoke 
 * super validate inside the validate method OR the super validate method is invoked, but
 * checking of '<code>null</code>' before errors are added is missing.
 */
public class InvokeSuperValidateAuditRule extends CompilationUnitAuditRule 
{
	//--------------------------------------------------------------------------------
	// Class Data 
	//--------------------------------------------------------------------------------
	
	/**
	 * The unique ID for no super validate violation type.
	 */
	 protected static final String VIOLATION_ID1 = "com.lanrivia.assist.eclipse.struts.invokeSuperValidate.noCallSuper";
	 
	/**
	 * The unique ID for non-assigned ActonErrors invocation.
	 */	
	 protected static final String VIOLATION_ID2 = "com.lanrivia.assist.eclipse.struts.invokeSuperValidate.noAssign";
	
	/**
	 * The unique ID for no check for null.
	 */ 
	 protected static final String VIOLATION_ID3 = "com.lanrivia.assist.eclipse.struts.invokeSuperValidate.noCheck";

	/**
	 * The name of the ActionForm class 
	 */
	 protected static final String ACTION_FORM_CLASS_NAME = "org.apache.struts.action.ActionForm";
	 
    //--------------------------------------------------------------------------------
	// ABSTRACT METHOD implementations 
	//--------------------------------------------------------------------------------
    
	/*
	 * (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext analysisContext)
	{
		// The rule passes itself as both the owning rule and the analysis item.
		return new InvokeSuperValidateCodeAuditor(this, analysisContext, this);
	}
	
	//--------------------------------------------------------------------------------
	// INNER TYPES 
	//--------------------------------------------------------------------------------
	
	/**
	 * InvokeSuperValidateCodeAuditor is responsible for traversing the AST to gather the 
	 * information required by this violation.
	 */
	public static class InvokeSuperValidateCodeAuditor extends AbstractCodeAuditor 
	{
	    //--------------------------------------------------------------------------------
	    // MEMBER data  
	    //--------------------------------------------------------------------------------
	    
		/**
		 * Cached reference to violation type.
		 */
		final private InvokeSuperValidateAuditRule rule;

		/**
		 * Flag denoting if the source is an Action Form or not.
		 */
		private BooleanStack isActionForm;

		/**
		 * Flag indicating if we are in a validate method.
		 */
		private BooleanStack inValidate;
		
		/**
		 * Stack of variables to which ActionErrors are assigned.
		 */
		private SimpleStack assignedVariableStack;
		
		/**
		 * Flag indicating if the result of super validate is assigned
		 * to a variable.
		 */
	    private BooleanStack hasAssignment;

	    /**
	     * Flag indicating if super validate has been invoked.
	     */
	    private BooleanStack invokedSuperValidate;

	    /**
	     * Flag indicating if a null check which creates new errors
	     * has been found.
	     */
	    private BooleanStack hasCorrectIfStatement;
	    
	    //--------------------------------------------------------------------------------
	    // CONSTRUCTORS  
	    //--------------------------------------------------------------------------------
		
		/**
		 * Create a new InvokeSuperValidateCodeAuditor instance.
		 * 
		 * @param	rule an instance of the InvokeSuperValidateAuditRule that contains this auditor.
		 */
		public InvokeSuperValidateCodeAuditor(InvokeSuperValidateAuditRule rule, AnalysisContext analysisContext, AnalysisItem item)
		{
			super(analysisContext, item);
			
			this.rule = rule;
			this.isActionForm = new BooleanStack();	
			this.inValidate = new BooleanStack();
			this.assignedVariableStack = new SimpleStack();
			this.hasAssignment = new BooleanStack();
			this.invokedSuperValidate = new BooleanStack();
			this.hasCorrectIfStatement = new BooleanStack();

			this.isActionForm.push(false);
			// These bottom entries let peek() work before any type has been entered.
			this.inValidate.push(false);
		}

		
	    //--------------------------------------------------------------------------------
	    // ABSTRACT METHOD implementations 
	    //--------------------------------------------------------------------------------
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node)
		{
			// Each type records its own ActionForm status. inValidate is reset so the type's
			// methods start outside validate().
			isActionForm.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
			inValidate.push(false);
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration node)
		{
			inValidate.pop();
			isActionForm.pop();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node)
		{
			isActionForm.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
			inValidate.push(false);
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public void endVisit(AnonymousClassDeclaration node)
		{
			inValidate.pop();
			isActionForm.pop();
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node)
		{
			isActionForm.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
			inValidate.push(false);
            
            return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration node)
		{
			inValidate.pop();
			isActionForm.pop();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node)
		{
			// Set the flag saying whether or not we are in an action form
			isActionForm.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
			inValidate.push(false);
			
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node)
		{
			inValidate.pop();
			isActionForm.pop();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node)
		{
			// Methods outside an ActionForm push nothing and their bodies are skipped. endVisit
			// tests the same flag before popping, so the per-method stacks stay balanced.
			if (isActionForm.peek())
			{
				// The method counts as validate() when it has that name and exactly two
				// parameters, of any type.
				inValidate.push(node.getName().getIdentifier().equals("validate") && node.parameters().size() == 2);
				invokedSuperValidate.push(false);
				hasAssignment.push(false);
				hasCorrectIfStatement.push(false);
				// A null entry means no variable has yet received super.validate's result.
				// visit(IfStatement) treats that as "nothing to check against".
				assignedVariableStack.push(null);
				
				return true;
			}
			else
			{
				return false;
			}
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public void endVisit(MethodDeclaration node)
		{
			if(isActionForm.peek())
			{
				// Only inValidate is popped conditionally. The four per-method stacks below are
				// popped for every ActionForm method.
				if (inValidate.pop())
				{
					// At most one violation is reported per method, in priority order: no super
					// call, then no assignment, then no null check.
					if (!invokedSuperValidate.peek())
					{
						createViolation(node.getName(), VIOLATION_ID1);
					}
					else if (!hasAssignment.peek()) 
					{
						createViolation(node.getName(), VIOLATION_ID2);
					}
					else if (!hasCorrectIfStatement.peek())
					{
						createViolation(node.getName(), VIOLATION_ID3);
					}
				}
				
				invokedSuperValidate.pop();
				hasAssignment.pop();
				hasCorrectIfStatement.pop();
				assignedVariableStack.pop();
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationFragment)
		 */
		public boolean visit(VariableDeclarationFragment node)
		{
			if (isActionForm.peek())
			{
				if (inValidate.peek())
				{
					// Only a declaration initializer counts here, as in "ActionErrors e =
					// super.validate(m, r);". Assigning the result to an existing variable does
					// not set hasAssignment.
					if (node.getInitializer() instanceof SuperMethodInvocation)
					{
						SuperMethodInvocation invocation = (SuperMethodInvocation)node.getInitializer();									
						
						if (invocation.getName().getIdentifier().equals("validate") &&
						    invocation.arguments().size() == 2)
						{
							hasAssignment.replaceTop(true);
							
							assignedVariableStack.pop();
							assignedVariableStack.push(node.getName());
						}
					}
				}
			}
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperMethodInvocation)
		 */
		public boolean visit(SuperMethodInvocation node)
		{
			// Only super.validate with two arguments sets the flag. Returning true lets its
			// arguments be visited; other super calls are not descended into.
			if(isActionForm.peek() && inValidate.peek())
			{							
				if (node.getName().getIdentifier().equals("validate") &&
						    node.arguments().size() == 2)
				{
					invokedSuperValidate.replaceTop(true);
					
					return true;
				}
			}
			return false;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.IfStatement)
		 */
		public boolean visit(IfStatement node)
		{
			boolean hasChecking = false;
			boolean hasNewActionErrors = false;
			
			
			//Only if statements within the validate method of an action form are checked
			if(isActionForm.peek() && inValidate.peek() ) 
			{
				// This is the most recent variable holding super.validate's result, or the
				// method's null placeholder.
				SimpleName assignedVariable = (SimpleName)assignedVariableStack.peek();
				
				// Only a comparison against an already assigned variable can be the null check
				if (!(node.getExpression() instanceof InfixExpression) || assignedVariable == null)
				{
					return true;
				}
				// Only an infix condition can hold the null test, so other conditions return
				// early.
				InfixExpression infixExpression = (InfixExpression)node.getExpression();
				
				//Checks if null check is there for the above assigned variable
				if(infixExpression.getLeftOperand() instanceof SimpleName)
				{
					// Both "e == null" and "null == e" are accepted, compared by binding. A "!="
					// test does not count.
					if(assignedVariable.resolveBinding().equals(((SimpleName)infixExpression.getLeftOperand()).resolveBinding()) && 
							infixExpression.getRightOperand() instanceof NullLiteral && 
							infixExpression.getOperator().toString().equals("==")) 
					{
						hasChecking = true;
					}
				}
				else if(infixExpression.getLeftOperand() instanceof NullLiteral && 
						infixExpression.getRightOperand() instanceof SimpleName && 
						assignedVariable.resolveBinding().equals(((SimpleName)infixExpression.getRightOperand()).resolveBinding()) && 
						infixExpression.getOperator().toString().equals("=="))
				{
					hasChecking = true;
				}

				// The then-part may be a block or a single expression statement. The else branch
				// is never examined.
				if(node.getThenStatement() instanceof Block) 
				{
					Block thenStatement = (Block)node.getThenStatement();
					List statements = thenStatement.statements();
					
					for(int i = 0; i < statements.size(); i++)
					{
						if(statements.get(i) instanceof ExpressionStatement)
						{
							ExpressionStatement expressionStatement = (ExpressionStatement)statements.get(i);
							hasNewActionErrors = checkForNewAction(hasNewActionErrors,
									expressionStatement);
						}
					}
				}
				else if (node.getThenStatement() instanceof ExpressionStatement)
				{
					hasNewActionErrors = checkForNewAction(hasNewActionErrors,
							(ExpressionStatement)node.getThenStatement());
				}
				
				// The null test and the new-object assignment must occur in the same if statement.
				if(hasNewActionErrors && hasChecking) 
				{
					hasCorrectIfStatement.replaceTop(true);
				}		
				
				// Returning true lets nested if statements be examined as well.
				return true;
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * Checks if a new action error is assigned to the variable.
		 * 
		 * @param hasNewActionErrors	the flag indicating if it has a new action error
		 * @param expressionStatement	the Expression Statement we're probing into
		 * @return the updated flag indicating if there is a new action error assignment
		 */
		private boolean checkForNewAction(boolean hasNewActionErrors, ExpressionStatement expressionStatement)
		{
			if (expressionStatement.getExpression() instanceof Assignment) 
			{
				Assignment assignment = (Assignment)expressionStatement.getExpression();
				
				if(assignment.getLeftHandSide() instanceof SimpleName)
				{
					SimpleName variable = (SimpleName)assignment.getLeftHandSide();
					SimpleName assignedVariable = (SimpleName)assignedVariableStack.peek();
							
					// assignedVariable is non-null here, because visit(IfStatement) returns early
					// on null. The created type must equal the variable's declared type exactly.
					if (assignedVariable.resolveBinding().equals(variable.resolveBinding()) &&
						assignment.getRightHandSide() instanceof ClassInstanceCreation &&
						assignedVariable.resolveTypeBinding().equals(((ClassInstanceCreation)assignment.getRightHandSide()).resolveTypeBinding())) 
					{
					
						hasNewActionErrors = true;
					}
				}
			}
			return hasNewActionErrors;
		}
		
		/**
		 * Create a violation on the given node.
		 * 
		 * @param node the node for which to create the violation.
		 * @param violationId   The violationId of the violation.
		 */
		private void createViolation(ASTNode node, String violationId)
		{
			int startIndex = node.getStartPosition();
			// The end is exclusive: start plus the node's length.
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(violationId, getContext(),  
																  startIndex, endIndex, 
																  EMPTY_PARAMETERS);

			addViolation(violation);
		}
	}
}
