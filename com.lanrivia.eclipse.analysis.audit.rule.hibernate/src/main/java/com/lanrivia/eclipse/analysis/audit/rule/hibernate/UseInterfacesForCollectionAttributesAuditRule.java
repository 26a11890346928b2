package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * com.lanrivia.eclipse.analysis.audit.rule.hibernate.UseInterfacesForCollectionAttributesAuditRule
 * <p>
 * Persistent Java classes should not use actual Java collection implementations (such as HashMap). For each persistent attribute belonging to a Java collection class, the corresponding Java interface should be used instead of the actual implementation. (ex. Map instead of HashMap) 
 */
public class UseInterfacesForCollectionAttributesAuditRule extends CompilationUnitAuditRule
{
	//The violation ID
    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.hibernate.useInterfacesForCollectionAttributes.implementationUsed";
        
    //The interfaces that correspond to persistent attributes
    protected static final String[] COLLECTION_INTERFACES_NAMES =
        new String[]
        {
        "java.util.List",
        "java.util.Set",
        "java.util.Map"
        };

	/**
	 * Looked up on first use and shared by the rule and its auditors. Null means it has not been
	 * looked up yet.
	 */
	private static Class assistantClass;


	/**
	 * Initializes this rule.
	 */
	public UseInterfacesForCollectionAttributesAuditRule()
	{
		super();
	}

	/**
	 * Change the default severity
	 */
	public int getDefaultSeverity()
	{
		return HIGH_SEVERITY;
	}
    

    /**
	 * Defines the analysis assistants required by this rule.
	 */
	public void createAnalysisAssistants( AnalysisContext context )
	{
        // Found by name once. A ClassNotFoundException becomes an unchecked NoClassDefFoundError.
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
        context.createAnalysisAssistant( c );
	}
    

	/**
	 * This rule provides a {@link UseInterfacesForCollectionAttributesCodeAuditor}.
	 */
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new UseInterfacesForCollectionAttributesCodeAuditor( this, context, this );
	}

	/**
	 * The {@link Analyzer} used for this rule.
	 */
	public static class UseInterfacesForCollectionAttributesCodeAuditor extends AbstractCodeAuditor
	{
		private HibernateAssistant assistant;
		private BooleanStack inPersistentClass;


		/**
		 * Initialize this Analyzer.
		 * @param rule
		 *            The {@link UseInterfacesForCollectionAttributesAuditRule} that created this analyzer.
		 * @param context
		 *            The {@link AnalysisContext} in which this analyzer represents.
		 * @param cause
		 *            The {@link AnalysisItem} that represents the reason this analyzer was created.
		 */
		public UseInterfacesForCollectionAttributesCodeAuditor(
			UseInterfacesForCollectionAttributesAuditRule rule,
			AnalysisContext context,
			AnalysisItem cause )
		{
			super( context, cause );
			inPersistentClass = new BooleanStack();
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
			assistant = (HibernateAssistant) context.getAnalysisAssistant( c );
            assistant.setContext( context );
		}
		
		
		/**
		 * Keep track of if a type is a persistent class.
		 */
		public boolean visit( TypeDeclaration node )
		{
			ITypeBinding typeBinding = node.resolveBinding();
			if( typeBinding == null )
			{
				addIncompleteBindingsViolation();
				// An unresolved type is still visited, so its fields are checked as if it were
				// mapped.
				inPersistentClass.push( false );
				return true;
			}
            String id = (String) assistant.getMappedResourcesIds().get( typeBinding.getQualifiedName() );
            // Returning false skips the body, including its fields and nested types. JDT still
            // calls endVisit, so the pushed entry is popped.
            if( id == null )
            {
                inPersistentClass.push( false );
                return false;
            }
            inPersistentClass.push( true );
			return true;
		}
		
		
		/**
		 * Looks for 'Collection' class usage.
		 */
		public boolean visit( FieldDeclaration node )
		{
			// inPersistentClass is not read here. Whether fields are seen depends only on
			// visit(TypeDeclaration) returning true.
			for( int i = 0; i < node.fragments().size(); ++i )
			{
				VariableDeclarationFragment declarationFragment = (VariableDeclarationFragment)node.fragments().get( i );
				// Each fragment is tested against every name. A type matching two interfaces is
				// reported twice, and an unresolved binding adds one incomplete-bindings violation
				// per name, three in all.
				for( int j = 0; j < COLLECTION_INTERFACES_NAMES.length; ++j )
				{
					IVariableBinding variable = declarationFragment.resolveBinding();
					if( variable == null )
					{
						addIncompleteBindingsViolation();
					}
					else if(	ITypeBindingUtilities.isSubtype(	variable.getType(), COLLECTION_INTERFACES_NAMES[j] ) )
					{
						createViolation( declarationFragment.getName() );
					}
				}
			}
			return true;
		}


		/**
		 * Handles the end visit.
		 */
		public void endVisit( TypeDeclaration node )
		{
			// Runs for every TypeDeclaration, including those whose visit returned false, which
			// keeps the stack balanced.
			inPersistentClass.pop();
		}
		
		
		/**
		 * Creates a rule violation for the supplied node
		 */
		private void createViolation( SimpleName node )
		{
			// The range covers the field name. For example, "items" at 300 gives 300 to 305.
			int startIndex= node.getStartPosition();
			int endIndex= startIndex+node.getLength();
			AuditViolationImpl violation =
				new AuditViolationImpl(
				VIOLATION_ID,
				getContext(),
				startIndex,
				endIndex,
				new String[] { node.getIdentifier() });
			addViolation( violation );
		}
	}
}
