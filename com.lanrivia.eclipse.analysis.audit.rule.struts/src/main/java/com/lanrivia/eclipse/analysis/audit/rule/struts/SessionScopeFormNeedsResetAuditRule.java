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
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * SessionScopeFormNeedsResetAuditRule will issue violations for ActionForm classes which 
 * are configured with session scope and do not implement a reset method taking two 
 * parameters.
 * <p>
 * This class uses an AnalysisAssistant to access the Struts configuration data.
 */
public class SessionScopeFormNeedsResetAuditRule extends CompilationUnitAuditRule 
{
	//--------------------------------------------------------------------------------
	// Class Data 
	//--------------------------------------------------------------------------------
	
	/**
	 * The unique ID for the violation type.
	 */
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.sessionScopeFormNeedsReset.noReset";
	
	/**
	 * The name of the ActionForm class 
	 */
	protected static final String ACTION_FORM_CLASS_NAME = "org.apache.struts.action.ActionForm";

	
    //--------------------------------------------------------------------------------
	// ABSTRACT METHOD implementations 
	//--------------------------------------------------------------------------------
    
	/*
	 * (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule#createAnalysisAssistants(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public void createAnalysisAssistants(AnalysisContext analysisContext)
	{
		// Registers the Struts config assistant that the auditor's constructor looks up.
		analysisContext.createAnalysisAssistant(StrutsConfigAssistant.class);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext analysisContext)
	{
		return new ResetMethodInActionFormCodeAuditor(this, analysisContext, this);
	}
	
	//--------------------------------------------------------------------------------
	// INNER TYPES 
	//--------------------------------------------------------------------------------
	
	/**
	 * ResetMethodInActionFormCodeAuditor is responsible for traversing the AST to gather the 
	 * information required by this violation.
	 */
	public static class ResetMethodInActionFormCodeAuditor extends AbstractCodeAuditor 
	{
	    //--------------------------------------------------------------------------------
	    // MEMBER data  
	    //--------------------------------------------------------------------------------
	    
		/**
		 * Cached reference to violation type.
		 */
		final private SessionScopeFormNeedsResetAuditRule rule;
		
		/**
		 * A flag denoting if the current class declaration has a 'reset' method.
		 */
		private BooleanStack hasResetMethod;
		
		/**
		 * The Struts config analysis assistant.
		 */
		private StrutsConfigAssistant assistant;
		
	    //--------------------------------------------------------------------------------
	    // CONSTRUCTORS  
	    //--------------------------------------------------------------------------------
		
		/**
		 * Create a new ResetMethodInActionFormCodeAuditor instance.
		 * 
		 * @param	rule an instance of the SessionScopeFormNeedsResetAuditRule that contains this auditor.
		 */
		public ResetMethodInActionFormCodeAuditor(SessionScopeFormNeedsResetAuditRule rule, AnalysisContext analysisContext, AnalysisItem item)
		{
			super(analysisContext, item);
			
			this.rule = rule;
			this.hasResetMethod = new BooleanStack();
			
			// get the analysis assistant
			analysisContext.getAnalysisAssistant(StrutsConfigAssistant.class);
			this.assistant = (StrutsConfigAssistant)analysisContext.getAnalysisAssistant(StrutsConfigAssistant.class);
			// The assistant is given this run's context before any session-scope lookup.
			this.assistant.setContext(analysisContext);
			
			// set the initial value
			this.hasResetMethod.push(false);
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
			hasResetMethod.push(false);		
			
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration node)
		{
			hasResetMethod.pop();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node)
		{
			hasResetMethod.push(false);
			
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public void endVisit(AnonymousClassDeclaration node)
		{
			hasResetMethod.pop();
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration enumDeclaration)
		{
			// push onto the stacks
            hasResetMethod.push(false);
            
            return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration enumDeclaration)
		{
			hasResetMethod.pop();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node)
		{
			// Each type has its own flag, so a reset method in a nested or anonymous type does not
			// satisfy the enclosing form.
			hasResetMethod.push(false);
			
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node)
		{
			// check for binding.
			ITypeBinding typeBinding = node.resolveBinding();
			
			// Without a binding the qualified name cannot be looked up in the Struts config, so an
			// incomplete-bindings violation is reported instead.
			if (typeBinding == null)
			{
				addIncompleteBindingsViolation();
				hasResetMethod.pop();
				return;
			}	
			// skip classes that are not session scoped Action Forms
			else if (! assistant.getSessionScopeForms().contains(typeBinding.getQualifiedName()) || 
			            ! ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME))
			{
				// Only classes that are both listed as session scoped and ActionForm subtypes are
				// checked.
				; // do nothing for non-ActionForm classes
			}
			// look for the presence of a reset method
			else if (! hasResetMethod.peek())
			{
			    // The violation covers the type's name. The name is also passed as the message
			    // parameter.
			    createViolation(node.getName());
			}
			
			// pop of the stack
			hasResetMethod.pop();
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node)
		{
			// Any method named reset with exactly two parameters satisfies the rule. Parameter
			// types are not checked.
			if (node.getName().getIdentifier().equals("reset") && 
			        node.parameters().size() == 2)
			{
			    // This marks the innermost enclosing type, so a method in an anonymous class marks
			    // only that class.
			    hasResetMethod.replaceTop(true);
			}
			
			// Returning true visits method bodies, so local and anonymous classes get their own
			// flags.
			return true;
		}
		
	    //--------------------------------------------------------------------------------
	    // HELPER methods  
	    //--------------------------------------------------------------------------------
	    
		/**
		 * Create a violation on the given node
		 * 
		 * @param node the node for which to create the violation.
		 */
		private void createViolation(SimpleName node)
		{
			// Create the violation and add it
			int startIndex = node.getStartPosition();
			// The end is exclusive: start plus the length of the name.
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(),  
																  startIndex, endIndex, 																  
																  new String[] {node.getIdentifier()});
			addViolation(violation);
		}
    }
}
