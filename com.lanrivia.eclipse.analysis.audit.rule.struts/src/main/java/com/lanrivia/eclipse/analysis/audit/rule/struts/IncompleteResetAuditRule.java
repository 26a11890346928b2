package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.HashSet;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * IncompleteResetAuditRule looks for reset methods that do not assign every 
 * non-final field declared in their class.
 */
public class IncompleteResetAuditRule extends CompilationUnitAuditRule 
{
	//--------------------------------------------------------------------------------
	// Class Data 
	//--------------------------------------------------------------------------------
	
	/**
	 * The unique ID for the violation type.
	 */
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.incompleteReset.notAllFieldsReset";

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
		// The rule passes itself twice, once as the owning rule and once as the analysis item.
		return new IncompleteResetCodeAuditor(this, analysisContext, this);
	}
	
	//--------------------------------------------------------------------------------
	// INNER TYPES 
	//--------------------------------------------------------------------------------
	
	/**
	 * IncompleteResetCodeAuditor is responsible for traversing the AST to gather the  
	 * information required by this violation.
	 */
	public static class IncompleteResetCodeAuditor extends AbstractCodeAuditor 
	{
	    //--------------------------------------------------------------------------------
	    // MEMBER data  
	    //--------------------------------------------------------------------------------
	    
		/**
		 * Cached reference to violation type.
		 */
		final private IncompleteResetAuditRule rule;
		
		/**
		 * The set of fields set in the reset method.
		 */
		private SimpleStack fields;
		
		/**
		 * Flag indicating if we are in the reset method.
		 */
		private BooleanStack isResetMethod;
		
		
	    //--------------------------------------------------------------------------------
	    // CONSTRUCTORS  
	    //--------------------------------------------------------------------------------
		
		/**
		 * Create a new IncompleteResetCodeAuditor instance.
		 * 
		 * @param	rule an instance of the IncompleteResetAuditRule that contains this auditor.
		 */
		public IncompleteResetCodeAuditor(IncompleteResetAuditRule rule, AnalysisContext analysisContext, AnalysisItem item)
		{
			super(analysisContext, item);
			
			this.rule = rule;
			this.fields = new SimpleStack();
			// isResetMethod and fields are two parallel stacks. A set is pushed on fields only
			// when true is pushed on isResetMethod, so both stacks stay aligned.
			this.isResetMethod = new BooleanStack();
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
			// Pushing false means assignments inside a nested annotation type are never credited
			// to an enclosing reset method. The matching endVisit pops this entry.
			isResetMethod.push(false);		
			
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration node)
		{
			isResetMethod.pop();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node)
		{
			// Pushing false means assignments in an anonymous class body inside reset() do not
			// count as resetting the outer class's fields.
			isResetMethod.push(false);
			
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public void endVisit(AnonymousClassDeclaration node)
		{
			isResetMethod.pop();
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node)
		{
			// Pushing false means assignments inside an enum body are not credited to any
			// enclosing reset method.
			isResetMethod.push(false);
            
            return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration node)
		{
			isResetMethod.pop();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node)
		{
			// Each type gets its own false entry, so a nested type starts outside any reset
			// method.
			isResetMethod.push(false);
			
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node)
		{
			isResetMethod.pop();
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Assignment)
		 */
		public boolean visit(Assignment node)
		{
			// Assignments are recorded only while the innermost method or type is a reset method.
			if (isResetMethod.peek())
			{
				Expression leftHandSide = node.getLeftHandSide();
				IVariableBinding binding;
				
				// Three left-hand forms are accepted: a plain name ("x = 0"), "this.x = 0" as a
				// FieldAccess, and a qualified name. Fields are matched by binding, so a local
				// variable that shadows a field's name does not count.
				if (leftHandSide instanceof SimpleName)
				{
					binding = (IVariableBinding) ((SimpleName) leftHandSide).resolveBinding();
				}
				else if (leftHandSide instanceof FieldAccess)
				{
					binding = (IVariableBinding) ((FieldAccess) leftHandSide).getName().resolveBinding();
				}
				else if (leftHandSide instanceof QualifiedName)
				{
					binding = (IVariableBinding) ((QualifiedName) leftHandSide).resolveBinding();
				}
				else
				
				{
					// Other targets, such as array elements, record nothing, and their
					// subexpressions are still visited.
					return true;
				}
				
				
				((HashSet)fields.peek()).add(binding);
	 		}
			return true;	
		}
	
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		
		public boolean visit(MethodDeclaration node)
		{
			boolean isReset;
			// Any method named reset with exactly two parameters qualifies. Parameter types are
			// not checked.
			isReset = node.getName().getIdentifier().equals("reset") && node.parameters().size() == 2;
			// A flag is pushed for every method, so the pop in endVisit always has a matching
			// entry.
			isResetMethod.push(isReset);
			
			if (isReset)
			{
				fields.push(new HashSet());
			}
			
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		
		public void endVisit(MethodDeclaration node)
		{
			// This pops the flag pushed in visit. The fields set is popped only when the flag is
			// true, mirroring the conditional push.
			if (isResetMethod.pop())
			{
				HashSet resetFields = (HashSet)fields.pop();
				if (!(node.getParent() instanceof TypeDeclaration))
				{
					return;
				}
				FieldDeclaration[] declaredFields = ((TypeDeclaration) node.getParent()).getFields();
				
				for (int i = 0; i < declaredFields.length; i++)
				{
					// Every fragment of each declaration is checked. With "int a, b;"
					// both a and b must be assigned. Final fields are skipped.
					for (int j = 0; j < declaredFields[i].fragments().size(); j++)
					if(declaredFields[i].fragments().get(j) instanceof VariableDeclarationFragment && 
							!Modifier.isFinal(declaredFields[i].getModifiers())) 
					{
						IVariableBinding fieldBinding = ((VariableDeclarationFragment)declaredFields[i].fragments().get(j)).resolveBinding();
						
						if (!resetFields.contains(fieldBinding))
						{
							// One violation is added per unassigned field, all on the method name.
							// Two missing fields give two violations with the same range.
							createViolation(node);	
						}	
					}
				}
			}
		}
		
	    //--------------------------------------------------------------------------------
	    // HELPER methods  
	    //--------------------------------------------------------------------------------
	    
		/**
		 * Create a violation on the given node
		 * 
		 * @param node the node for which to create the violation.
		 */
		private void createViolation(MethodDeclaration node)
		{
			// Create the violation and add it
			int startIndex = node.getName().getStartPosition();
			// The end is exclusive: a name "reset" starting at 120 spans 120 to 125.
			int endIndex = startIndex + node.getName().getLength();
			AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(),  
																  startIndex, endIndex, 																  
																  EMPTY_PARAMETERS);
            addViolation(violation);
		}
    }

}
