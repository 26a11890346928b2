/*
 * Audits Java code in classes that the HibernateAssistant maps as persistent, checking that each
 * Transaction variable declared in a method has rollback() called on it from inside a catch
 * clause. As the tree is walked, entering a type pushes one entry onto both isPersistent and
 * transactionStack, and the matching endVisit pops both. Each method pushes either null or a set
 * of the Transaction declarations it contains. A rollback() call inside a catch clause that refers
 * to a collected variable removes that variable from the set. Whatever is still in the set when
 * the method ends is reported as a violation. The auditor's constructor fetches the assistant that
 * createAnalysisAssistants registered in the same context.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * com.lanrivia.eclipse.analysis.audit.rule.hibernate.RollbackTransactionAuditRule
 * <p>
 * The rollback method of the Transaction object should be called from within a catch block.
 */
public class RollbackTransactionAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Audit violation identifier.
	 */
	protected static final String VIOLATION_ID =
	    "com.lanrivia.assist.eclipse.hibernate.rollbackTransaction.noRollback";
	
	/**
	 * Checked with isTypeOrSubtype, so variables whose type is a subtype of this class are tracked
	 * too.
	 */
	protected static final String TRANSACTION_CLASS = "org.hibernate.Transaction";

	/**
	 * Caches the assistant class, which is loaded by name on first use. It is static, so the rule
	 * and every auditor instance share it.
	 */
	private static Class assistantClass;

	/**
	 * Initializes this rule.
	 */
	public RollbackTransactionAuditRule()
	{
	}

	/**
	 * Defines the analysis assistants required by this analysis.
	 */
	public void createAnalysisAssistants( AnalysisContext context )
	{

        // If the class cannot be loaded, the failure is rethrown as NoClassDefFoundError. That is
        // an Error, so handlers that catch Exception do not stop it.
        Class c= assistantClass;
        if( c == null ) {
            try
            {
                c = Class.forName( "com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant" );
            }
            catch ( ClassNotFoundException e )
            {
                throw new NoClassDefFoundError( e.getMessage() );
            }
            assistantClass= c;
        }
        // Registers the assistant in this context so the auditor's constructor can retrieve it by
        // the same class.
        context.createAnalysisAssistant( c );
	}

	/**
	 * This rule provides a {@link RollbackTransactionCodeAuditor}.
	 */
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		// The rule is passed twice: once as the creating rule and once as the AnalysisItem cause.
		return new RollbackTransactionCodeAuditor( this, context, this );
	}

	/**
	 * Change the default severity
	 */
	public int getDefaultSeverity()
	{
		return HIGH_SEVERITY;
	}

	/**
	 * The {@link Analyzer} used for this rule.
	 */
	public static class RollbackTransactionCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Holds one flag for each enclosing type, innermost on top. The flag is true when that
		 * type has an entry in the mapped resource ids.
		 */
		private HibernateAssistant assistant;
		private BooleanStack isPersistent;
		/**
		 * Type and anonymous-class scopes push null, as do methods of non-persistent types.
		 * Methods of persistent types push a HashSet of Transaction VariableDeclarationFragments
		 * that still lack a rollback.
		 */
		private SimpleStack transactionStack;
		private BooleanStack inCatchClause;


		/**
		 * Initializes this auditor.
		 * @param rule
		 *            The {@link RollbackTransactionAuditRule} that created this analyzer.
		 * @param context
		 *            The {@link AnalysisContext} in which this analyzer represents.
		 * @param cause
		 *            The {@link AnalysisItem} that represents the reason this analyzer was created.
		 */
		public RollbackTransactionCodeAuditor( RollbackTransactionAuditRule rule, AnalysisContext context,	AnalysisItem cause )
		{
			super( context, cause );
			isPersistent = new BooleanStack();
			transactionStack = new SimpleStack();
			inCatchClause = new BooleanStack();

            Class c= assistantClass;
            if( c == null ) {
                try
                {
                    c = Class.forName( "com.lanrivia.eclipse.analysis.audit.rule.hibernate.HibernateAssistant" );
                }
                catch ( ClassNotFoundException e )
                {
                    throw new NoClassDefFoundError( e.getMessage() );
                }
                assistantClass= c;
            }
            // The assistant is configured with this auditor's context before any visit reads its
            // mapped resource ids.
            assistant = (HibernateAssistant) context.getAnalysisAssistant( c );
            assistant.setContext( context );
            // Seeds the bottom value false, so code outside any catch clause always has a value to
            // peek.
            inCatchClause.push( false );
		}
        
		/**
         * Records whether the annotation type is a mapped persistent class.
         */
        public boolean visit( AnnotationTypeDeclaration node )
        {
        	ITypeBinding typeBinding = node.resolveBinding();
        	// Even when the binding is unresolved, both stacks are still pushed so that endVisit's
        	// two pops stay balanced.
        	if( typeBinding == null )
        	{
        		addIncompleteBindingsViolation();
                isPersistent.push( false );
                transactionStack.push( null );
        		return true;
        	}
            // The type counts as persistent only if the map has a non-null id for its qualified
            // name.
            String id = (String) assistant.getMappedResourcesIds().get( typeBinding.getQualifiedName() );
            isPersistent.push( id != null );
            // Pushing null at type level means field declarations and other fragments outside
            // methods are never collected.
            transactionStack.push( null );
            return true;
        }
        
        public void endVisit( AnnotationTypeDeclaration node )
        {
            transactionStack.pop();
            isPersistent.pop();
        }


        /**
         * Anonymous classes are never treated as persistent.
         */
        public boolean visit( AnonymousClassDeclaration node )
        {
            // Inside an anonymous class body, both declarations and rollback calls are ignored. A
            // rollback there therefore cannot clear a variable of the enclosing method.
            isPersistent.push( false );
            transactionStack.push( null );
            return true;
        }
        
        public void endVisit( AnonymousClassDeclaration node )
        {
            transactionStack.pop();
            isPersistent.pop();
        }


        /**
         * Records whether the enum is a mapped persistent class.
         */
        public boolean visit( EnumDeclaration node )
        {
        	ITypeBinding typeBinding = node.resolveBinding();
        	if( typeBinding == null )
        	{
        		addIncompleteBindingsViolation();
                isPersistent.push( false );
                transactionStack.push( null );
        		return true;
        	}
            String id = (String) assistant.getMappedResourcesIds().get( typeBinding.getQualifiedName() );
            isPersistent.push( id != null );
            transactionStack.push( null );
            return true;
        }
        
        public void endVisit( EnumDeclaration node )
        {
            transactionStack.pop();
            isPersistent.pop();
        }

        
        /**
         * Records whether the type is a mapped persistent class.
         */
		public boolean visit( TypeDeclaration node )
        {
			ITypeBinding typeBinding = node.resolveBinding();
			if( typeBinding == null )
			{
				addIncompleteBindingsViolation();
                isPersistent.push( false );
                transactionStack.push( null );
				return true;
			}
            String id = (String) assistant.getMappedResourcesIds().get( typeBinding.getQualifiedName() );
            isPersistent.push( id != null );
            transactionStack.push( null );
            return true;
        }

		public void endVisit( TypeDeclaration node )
		{
			transactionStack.pop();
			isPersistent.pop();
		}


        /**
         * Starts collecting transaction variables for methods of persistent classes.
         */
		public boolean visit( MethodDeclaration node )
        {
			// The flag comes from the innermost enclosing type, so a method of a nested class
			// follows that nested class's mapping.
			if( !isPersistent.peek() )
			{
				transactionStack.push( null );
			}
			else
			{
				transactionStack.push( new HashSet() );
			}
            return true;
        }
		
		public void endVisit( MethodDeclaration node )
		{
			// Any fragment still left in the set never had a matching rollback inside a catch
			// clause.
			HashSet unclosedSessions = (HashSet) transactionStack.pop();
			if( unclosedSessions == null )
			{
				return;
			}
			Iterator sessions = unclosedSessions.iterator();
			while( sessions.hasNext() )
			{
				// Produces one violation per unmatched variable, each carrying the method's name
				// as its message argument.
				createViolation( node.getName(), (VariableDeclarationFragment)sessions.next() );
			}
		}
		

		/**
         * Records declared variables of the Transaction type.
         */
        public boolean visit( VariableDeclarationFragment node )
        {
			// Only the type flag is checked here. The set fetched below is null when the fragment
			// is not directly in a method's scope, and in that case nothing is recorded.
			if( !isPersistent.peek() )
			{
				return true;
			}
			IVariableBinding variableBinding = node.resolveBinding();
			if( variableBinding == null )
			{
				addIncompleteBindingsViolation();
				return true;
			}
			if( ITypeBindingUtilities.isTypeOrSubtype( variableBinding.getType(), TRANSACTION_CLASS ) )
			{
				HashSet unclosedSessions = (HashSet) transactionStack.peek();
				if( unclosedSessions != null )
				{
					unclosedSessions.add( node );
				}
			}
            return true;
        }
        
        
        /**
         * Keeps track of catch statements
         */
        public boolean visit( CatchClause node )
        {
            // A catch clause nested anywhere inside another catch pushes true again. Popping
            // restores whatever state the enclosing scope had.
            inCatchClause.push( true );
            return true;
        }

        public void endVisit( CatchClause node )
        {
            inCatchClause.pop();
        }
        

        /**
         * Looks for rollback() being called on a Transaction variable inside a catch clause.
         */
        public boolean visit( MethodInvocation node )
        {
            // A null top means the walk is not inside a method of a persistent type, so no
            // rollback is tracked.
            HashSet transactionSet = (HashSet) transactionStack.peek();
            if( transactionSet == null )
            {
                return true;
            }

            // Only a bare variable receiver matches, as in tx.rollback(). Receivers like this.tx
            // or getTx() are skipped.
            if( node.getExpression() instanceof SimpleName )
            {
                SimpleName name = (SimpleName) node.getExpression();
                if( node.getName().getIdentifier().equals( "rollback" ) )
                {
                    if( node.arguments().size() == 0 )
                    {
						// A rollback() outside every catch clause leaves the variable in the set,
						// so it is still reported.
						if( inCatchClause.peek() )
						{
							IBinding expressionBinding = name.resolveBinding();
							if( expressionBinding == null )
							{
								addIncompleteBindingsViolation();
								return true;
							}

							Iterator transactions = transactionSet.iterator();
							while( transactions.hasNext() )
							{
								IVariableBinding variableBinding = ((VariableDeclarationFragment)transactions.next()).resolveBinding();
								if( variableBinding == null )
								{
									addIncompleteBindingsViolation();
									continue;
								}
								// Identity is checked first, with isEqualTo handling equal
								// bindings that are different objects. Only the first matching
								// variable is removed before returning.
								if( expressionBinding == variableBinding )
								{
									transactions.remove();
									return true;
								}
								if( expressionBinding.isEqualTo( variableBinding ) )
								{
									transactions.remove();
									return true;
								}
							}
						}
                    }
                }
            }
            return true;
        }


		/**
		 * Creates a rule violation for the supplied method name and variable declaration.
		 * @param method The name of the method where the variable was declared.
		 * @param node The transaction variable that wasn't given a call to the rollback() method.
		 */
        private void createViolation(SimpleName method, VariableDeclarationFragment node )
        {
			// A fragment begins with its name, so this span covers just the name. For example, a
			// fragment starting at 120 named tx gives the range 120 to 122.
			int startIndex= node.getStartPosition();
			int endIndex= startIndex+node.getName().getLength();
            AuditViolationImpl violation = new AuditViolationImpl( VIOLATION_ID, getContext(), startIndex, endIndex, new String[] { method.getIdentifier() } );
            addViolation( violation );
        }
	}
}
