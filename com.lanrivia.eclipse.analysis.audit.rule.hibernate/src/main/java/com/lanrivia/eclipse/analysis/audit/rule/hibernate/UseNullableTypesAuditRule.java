package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * com.lanrivia.eclipse.analysis.audit.rule.hibernate.UseNullableTypesAuditRule
 * <p>
 * Reports identifier fields of mapped persistent classes that use a primitive type.
 * A nullable type should be used instead.
 * (Example: Use the class "Character" instead of the primitive type "char".)
 */
public class UseNullableTypesAuditRule extends CompilationUnitAuditRule
{
    //The violation id
    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.hibernate.useNullableTypes.usingPrimitiveType";

    private static Class assistantClass;

    /**
     * Initializes this rule.
     */
    public UseNullableTypesAuditRule()
    {
        super();
    }

    
    /**
     * Defines the analysis assistants required by this rule.
     */
    public void createAnalysisAssistants( AnalysisContext context )
    {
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
     * This rule provides a {@link UseNullableTypesCodeAuditor}.
     */
    public Analyzer createAnalyzer( AnalysisContext context )
    {
        return new UseNullableTypesCodeAuditor( this, context, this );
    }


    /**
     * The {@link Analyzer} used for this rule.
     */
    public static class UseNullableTypesCodeAuditor extends AbstractCodeAuditor
    {
		private HibernateAssistant assistant;


		/**
		 * Initialize this Analyzer.
		 * @param rule
		 *            The {@link UseNullableTypesAuditRule} that created this analyzer.
		 * @param context
		 *            The {@link AnalysisContext} in which this analyzer represents.
		 * @param cause
		 *            The {@link AnalysisItem} that represents the reason this analyzer was created.
		 */
		public UseNullableTypesCodeAuditor( UseNullableTypesAuditRule rule, AnalysisContext context, AnalysisItem cause )
		{
			super( context, cause );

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
			assistant =	(HibernateAssistant) context.getAnalysisAssistant( c );
            assistant.setContext( context );
		}
		
        
        /**
         * Checks the identifier field of each type.
         */
		public boolean visit( TypeDeclaration node )
		{
			// Each TypeDeclaration, nested ones included, is checked on its own. Returning true
			// lets nested types be reached.
			checkId( node );
			return true;
		}


		/**
		 * Looks for the mapped identifier field.  If its type is primitive, a violation is created.
		 */
		private void checkId( TypeDeclaration node )
		{
			ITypeBinding typeBinding = node.resolveBinding();
			if( typeBinding == null )
			{
				addIncompleteBindingsViolation();
				return;
			}
            // The value mapped for the type is used as the identifier field name. Unmapped types
            // are skipped.
            String id = (String) assistant.getMappedResourcesIds().get( typeBinding.getQualifiedName() );
            if( id == null )
            {
                return;
            }
            
			// Only fields declared in this type's body are searched. An identifier inherited from
			// a supertype is not found, and nothing is reported.
			FieldDeclaration[] fields = node.getFields();
			for( int i = 0; i < fields.length; ++i )
			{
                // One declaration may hold several fragments, as in "long id, version;", so each
                // name is compared.
                for( int j = 0; j < fields[i].fragments().size(); ++j )
                {
					if( ((VariableDeclarationFragment)fields[i].fragments().get( j )).getName().getIdentifier().equals( id ) )
					{
						IVariableBinding vb = ((VariableDeclarationFragment)fields[i].fragments().get( j )).resolveBinding();
						if( vb == null )
						{
							addIncompleteBindingsViolation();
						}
						else if( !idTypeIsNullable( vb ) )
						{
							createViolation( (VariableDeclarationFragment)fields[i].fragments().get( j ) );
						}
						// Only the first field with the identifier's name is checked, whether or
						// not its binding resolved.
						return;
					}
                }
			}
		}
		
		
		/**
		 * Returns true if the type of the id field will persist null values.
		 */
		private boolean idTypeIsNullable( IVariableBinding vb )
		{
			//Strings are OK; all wrapper classes are OK; user-defined types are OK
			if( vb.getType().isPrimitive() )
			{
				// Only primitive types fail. Wrappers, String, arrays and other class types are
				// accepted.
				return false;
			}
			return true;
		}
		
		
        /**
		 * Creates a rule violation
         */
        private void createViolation( VariableDeclarationFragment node )
        {
            int startIndex = node.getStartPosition();
            // The fragment length includes any initializer, so "id = 0" at 50 gives 50 to 56.
            int endIndex = startIndex + node.getLength();
            AuditViolationImpl violation =
                new AuditViolationImpl( VIOLATION_ID, getContext(), startIndex, endIndex, new String[] { node.getName().getIdentifier() } );

            addViolation( violation );
        }
    }
}
