/*
 * Reports methods of mapped classes that make more than one call on a SessionFactory variable
 * declared in the enclosing type. While it walks the tree, the auditor keeps a stack that records
 * whether each enclosing type is mapped and another that holds the SessionFactory variable that
 * type declares. Both are pushed at the start of each type declaration and popped at its end. A
 * third stack holds a call counter for each method, pushed when the method starts and popped when
 * it ends. The HibernateAssistant decides whether a type is mapped; createAnalysisAssistants
 * registers it and the auditor's constructor fetches it.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.dependency.util.IntegerStack;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * An audit rule that checks methods of mapped classes for more than one invocation on the
 * SessionFactory declared in the class.
 */
public class UseSessionPerRequestPatternAuditRule extends CompilationUnitAuditRule
{
	/** The violation id reported by this rule */
	protected final static String VIOLATION_ID = "com.lanrivia.assist.eclipse.hibernate.useSessionPerRequestPattern.antipatternFound";

	public static class UseSessionPerRequestPatternCodeAuditor extends AbstractCodeAuditor
	{
		private HibernateAssistant assistant;
        /**
         * One entry per enclosing type: true when that type is mapped. The bottom entry, false,
         * covers code outside any type.
         */
        private BooleanStack isPersistentClass;
        /**
         * One entry per enclosing type: the binding of the last SessionFactory-typed variable
         * declared in it, or null if none has been seen yet.
         */
        private SimpleStack sessionFactory; 
        /**
         * Call counts, one per enclosing method declaration.
         */
        private IntegerStack countSessions;
        final UseSessionPerRequestPatternAuditRule rule;

		/**
		 * Constructor for UseSessionPerRequestPatternCodeAuditor.
		 *
		 * @param rule the owning rule
		 * @param context the analysis context
		 * @param item the current analysis item
		 */
		public UseSessionPerRequestPatternCodeAuditor(UseSessionPerRequestPatternAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
            isPersistentClass = new BooleanStack();
			sessionFactory = new SimpleStack();
			countSessions = new IntegerStack(10);
			Class type = assistantClass;
			
			if(type == null)
			{
				try
				{
					type = (assistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant"));
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			assistant = (HibernateAssistant) context.getAnalysisAssistant(type);
			assistant.setContext(context);
			// Seeding the stack lets peek answer false before the first type declaration is
			// entered.
			isPersistentClass.push(false);
			// This base counter takes calls made outside any method, such as in field initializers.
			countSessions.push(0);
		}


		/**
		 * Annotation, anonymous, enum and class declarations each push one entry onto both type
		 * stacks through visitType, and each endVisit pops one from both, so the stacks stay
		 * balanced.
		 */
		public boolean visit(AnnotationTypeDeclaration node)
		{
	        visitType(node.resolveBinding());
			return true;
		}
		
		public void endVisit(AnnotationTypeDeclaration node)
		{
		    isPersistentClass.pop();
            sessionFactory.pop();
		}
		
	    public boolean visit(AnonymousClassDeclaration node)
	    {
	        visitType(node.resolveBinding());
	        return true;
	    }

	    public void endVisit(AnonymousClassDeclaration node)
	    {
	        isPersistentClass.pop();
	        sessionFactory.pop();
	    }
	    
	    public boolean visit(EnumDeclaration node)
	    {
	        visitType(node.resolveBinding());
	        return true;
	    }

	    public void endVisit(EnumDeclaration node)
	    {
	        isPersistentClass.pop();
	        sessionFactory.pop();
	    }
	    
	    public boolean visit(TypeDeclaration node)
	    {
	        visitType(node.resolveBinding());
	        return true;
	    }

	    public void endVisit(TypeDeclaration node)
	    {
	        isPersistentClass.pop();
	        sessionFactory.pop();
	    }

	    public boolean visit(VariableDeclarationFragment node)
		{
		    // Any variable fragment in a mapped type counts, whether field or local. The top
		    // factory entry is replaced, so the last SessionFactory-typed declaration seen wins.
		    if(!isPersistentClass.peek()) return true;
		    
			IVariableBinding variableBinding = node.resolveBinding();
		    if(variableBinding == null)
		    {
		        addIncompleteBindingsViolation();
		    }
		    else
		    {
		        if(ITypeBindingUtilities.isTypeOrSubtype(variableBinding.getType(), "org.hibernate", "SessionFactory"))
		        {
		            sessionFactory.pop();
		            sessionFactory.push(variableBinding);
		        }
		    }
	        
			return true;
		}
		
		public boolean visit(MethodDeclaration node)
		{
			// The counter is pushed for every method, even when its body is skipped, because
			// endVisit always pops one. Returning false for unmapped types skips the body and any
			// types declared inside it.
			countSessions.push(0);
			
		    if(!isPersistentClass.peek()) return false;
			return true;
		}
		
		public boolean visit(MethodInvocation node)
		{
		    if(!isPersistentClass.peek()) return true;
		    // Declarations are tracked in visiting order, so a factory field declared below a
		    // method is not yet known while that method is visited.
		    if(sessionFactory.peek() == null) return true;
		    
			// Only calls whose receiver is a plain name are counted, as in factory.openSession();
			// forms such as this.factory.openSession() are ignored. Every method called on the
			// factory counts, not only ones that open sessions.
			Expression expression = node.getExpression();
			if( !(expression instanceof SimpleName) )
	            return true;
			
			IBinding expressionBinding = ((SimpleName) expression).resolveBinding();
            if(expressionBinding == null)
            {
                addIncompleteBindingsViolation();
            }
            else
            {
    	        // Bindings are compared first by identity and then with isEqualTo, which also
    	        // matches equal bindings that are distinct objects.
    	        if (expressionBinding == sessionFactory.peek())
    			{
    				int count = countSessions.pop();
    				count++;
    				countSessions.push(count);
    	        }
                else if(expressionBinding.isEqualTo((IBinding) sessionFactory.peek())) 
                {
    				int count = countSessions.pop();
    				count++;
    				countSessions.push(count);
    	        }
            }
			
			return true;
		}
		public void endVisit(MethodDeclaration node)
		{
			// The counter is popped before the mapped check so the stack stays balanced for
			// skipped methods too. For example, a method that calls factory.openSession() twice
			// ends with a count of 2 and is reported at its name, while a single call gives 1 and
			// passes.
			int countSession = countSessions.pop();
			if(!isPersistentClass.peek()) return;
			if(countSession > 1)
				createViolation(node.getName());
		}


        /**
         * @param typeBinding the type binding
         */
        private void visitType(ITypeBinding typeBinding)
        {
			// A missing binding is reported and treated as not mapped, and both stacks are still
			// pushed so the matching endVisit pops stay balanced. Each new type starts with no
			// known factory, so a factory from an outer type is not seen inside a nested or
			// anonymous type.
			String id = null;
            if(typeBinding == null)
            {
                addIncompleteBindingsViolation();
            }
            else
            {
    			id = (String) assistant.getMappedResourcesIds().get(typeBinding.getQualifiedName());
            }
            
            sessionFactory.push(null);
            isPersistentClass.push(id != null);
        }
		/**
		 * Creates an audit violation.
		 * 
		 * @param node the method name for which the violation occurs
		 */
		private void createViolation(SimpleName node)
		{
            // The violation spans the method name and passes its identifier as the only argument.
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            
        	final AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID,
        			getContext(),
                startIndex, endIndex,
        			new String[] {node.getIdentifier()});
        	
			addViolation(violation);
		}
	}
	/**
	 * Cached assistant class, loaded by name on first use in either the constructor or
	 * createAnalysisAssistants.
	 */
	static Class assistantClass;

	/**
	 * Constructor.
	 */
	public UseSessionPerRequestPatternAuditRule()
	{
		super();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule#createAnalysisAssistants(AnalysisContext)
	 */
	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class type = assistantClass;
		
		if(type == null)
		{
			try
			{
				type = (assistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant"));
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		} 
		
		context.createAnalysisAssistant(type);
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseSessionPerRequestPatternCodeAuditor(this, context, this);
	}

}
