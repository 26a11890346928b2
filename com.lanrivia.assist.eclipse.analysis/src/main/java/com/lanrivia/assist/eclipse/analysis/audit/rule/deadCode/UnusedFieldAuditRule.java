/*
 * Reports private fields that are never referenced within their compilation unit, using two passes
 * over the same tree. When the auditor enters a compilation unit, it first runs
 * FieldInformationGatherer over the whole unit. That pass records every private field fragment of
 * each class, enum, annotation type and anonymous class in a map keyed by the declaring type's
 * binding. The auditor then visits the unit itself, and every field access or simple or qualified
 * name that resolves to a recorded field removes that field from its type's entry. At the end of
 * the unit, whatever is still recorded is reported, each with a deletion resolution.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.deadCode;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class UnusedFieldAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Default Constructor
	 */
	public UnusedFieldAuditRule()
	{
		super();
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	/**
	 * Creates a code auditor for this rule.
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UnusedFieldCodeAuditor( this, context, this );
	}

	/**
	 * An internal class used to store information about private field usage.
	 */
	public static class FieldInformation
	{
		/**
		 * Hashmap of fields
		 * <IVariableBinding, VariableDeclarationFragment>
		 */
		private HashMap fieldMap;
		
		/**
		 * Constructor
		 */
		public FieldInformation()
		{
			super();
			// Maps each field's variable binding to its declaration fragment, so a reference found
			// later only has to supply the binding to remove the entry.
			fieldMap = new HashMap();
		}
		
		/**
		 * Called when this field is not referenced.
		 */
		public void addUnreferenced( VariableDeclarationFragment field )
		{
			// Each fragment of a multi-variable declaration is recorded separately. For example,
			// private int a, b; makes two entries, so one can be reported while the other is used.
			fieldMap.put( field.resolveBinding(), field );
		}
		
		/**
		 * Called when this field is referenced.  This will ensure
		 * that subsequent calls to getUnreferenced will not return this
		 * field.
		 */
		public void recordReference( IVariableBinding field )
		{
			// Removing an absent binding has no effect, so repeated references to the same field
			// are harmless.
			fieldMap.remove( field );
		}
		
		/**
		 * Get an array of unreferenced fields.
		 */
		public VariableDeclarationFragment[] getUnreferenced()
		{
			Collection fields = fieldMap.values();
			// The array is sized to the map's values. Its order follows HashMap iteration and is
			// not declaration order.
			return (VariableDeclarationFragment[])fields.toArray( new VariableDeclarationFragment[ fields.size() ] );
		}
	}

	/**
	 * An internal class to the gather private field information.  This
	 * is strictly a first pass, it only gathers information.
	 */
	public static class FieldInformationGatherer extends ASTVisitor
	{
		private AuditContext context;
		/**
		 * The map is owned by the auditor and filled here in place. The auditor later reads and
		 * shrinks the same map, so the gatherer must finish before any reference is processed.
		 */
		private HashMap typeMap;
	
		public FieldInformationGatherer( AuditContext context, HashMap map )
		{
			super();
			this.context = context;
			this.typeMap = map;
		}
	
		/*
		 * @see ASTVisitor#visit(AnnotationTypeDeclaration)
		 */
		public boolean visit( AnnotationTypeDeclaration node )
		{
			// Annotation types, anonymous classes and enums use the same collection loop over
			// their body declarations; only fields marked private are recorded.
			FieldInformation fi = new FieldInformation();
			typeMap.put( node.resolveBinding(), fi );
			
			List bodyDeclarations = node.bodyDeclarations();
			for( int i=0; i<bodyDeclarations.size(); i++ )
			{
				BodyDeclaration bodyDecl = (BodyDeclaration)bodyDeclarations.get( i );
				if( bodyDecl instanceof FieldDeclaration )
				{
					FieldDeclaration field = (FieldDeclaration)bodyDecl;
					if( Modifier.isPrivate( field.getModifiers() ))
					{
						List fragments = field.fragments();
						for( int j=0; j<fragments.size(); j++ )
						{
							fi.addUnreferenced( (VariableDeclarationFragment)fragments.get(j) );
						}
					}
				}
			}
			return true;
		}
		
		/*
		 * @see ASTVisitor#visit(AnonymousClassDeclaration)
		 */
		public boolean visit( AnonymousClassDeclaration node )
		{
			FieldInformation fi = new FieldInformation();
			typeMap.put( node.resolveBinding(), fi );
			
			List bodyDeclarations = node.bodyDeclarations();
			for( int i=0; i<bodyDeclarations.size(); i++ )
			{
				BodyDeclaration bodyDecl = (BodyDeclaration)bodyDeclarations.get( i );
				if( bodyDecl instanceof FieldDeclaration )
				{
					FieldDeclaration field = (FieldDeclaration)bodyDecl;
					if( Modifier.isPrivate( field.getModifiers() ))
					{
						List fragments = field.fragments();
						for( int j=0; j<fragments.size(); j++ )
						{
							fi.addUnreferenced( (VariableDeclarationFragment)fragments.get(j) );
						}
					}
				}
			}
			return true;
		}
		
		/*
		 * @see ASTVisitor#visit(EnumDeclaration)
		 */
		public boolean visit( EnumDeclaration node )
		{
			FieldInformation fi = new FieldInformation();
			typeMap.put( node.resolveBinding(), fi );
			
			List bodyDeclarations = node.bodyDeclarations();
			for( int i=0; i<bodyDeclarations.size(); i++ )
			{
				BodyDeclaration bodyDecl = (BodyDeclaration)bodyDeclarations.get( i );
				if( bodyDecl instanceof FieldDeclaration )
				{
					FieldDeclaration field = (FieldDeclaration)bodyDecl;
					if( Modifier.isPrivate( field.getModifiers() ))
					{
						List fragments = field.fragments();
						for( int j=0; j<fragments.size(); j++ )
						{
							fi.addUnreferenced( (VariableDeclarationFragment)fragments.get(j) );
						}
					}
				}
			}
			return true;
		}

		/*
		 * @see ASTVisitor#visit(TypeDeclaration)
		 */
		public boolean visit( TypeDeclaration node )
		{
			FieldInformation fi = new FieldInformation();
			typeMap.put( node.resolveBinding(), fi );

			// Decides once per class whether the serialVersionUID exemption applies, by checking
			// whether the type is or extends java.io.Serializable.
			boolean isSerializable = 
			    ITypeBindingUtilities.isTypeOrSubtype( node.resolveBinding(), "java.io", "Serializable" );
			
			FieldDeclaration[] fields = node.getFields();
			for ( int i = 0; i < fields.length; i++ )
			{
				if ( Modifier.isPrivate( fields[ i ].getModifiers() ) )
				{
					List fragments = fields[ i ].fragments();
					for ( int j = 0; j < fragments.size(); j++ )
					{
					    VariableDeclarationFragment f =
							(VariableDeclarationFragment)fragments.get( j );
						// In a Serializable class, a static long named serialVersionUID is skipped
						// because serialization reads it without any code reference. In a class
						// that is not Serializable, the same field is tracked and reported if
						// unused.
						if ((!isSerializable) || (!isSerializableField( f.resolveBinding())))
							fi.addUnreferenced( f );
					}
				}
			}
			
			return true;
		}
		
		private boolean isSerializableField(IVariableBinding field)
		{
		    // With no binding, the audit context is told that bindings are incomplete, and the
		    // field is treated as ordinary, so it can still be reported.
		    if (field == null)
	        {
	            this.context.addIncompleteBindingsViolation();
	            return false;
	        }
		    
			// All three conditions must hold: the exact name, the static modifier, and the
			// primitive type long. A non-static or Integer-typed serialVersionUID is still
			// tracked.
			if ((field != null) &&
					field.getName().equals("serialVersionUID") &&
					Modifier.isStatic(field.getModifiers()) &&
					ASTNodeUtilities.getFullyQualifiedName(field.getType()).equals("long"))
			{
				return true;
			}
			return false;
		}
	}
	
	/**
	 * In the second pass, determine what private fields are not being accessed.
	 */
	public static class UnusedFieldCodeAuditor extends AbstractCodeAuditor
	{
		final UnusedFieldAuditRule rule;
		
		/**
		 * maps binding to hashmap
		 * <TypeBinding, FieldInformation>
		 */
		private HashMap typeMap;
		
		/**
		 * Constructor
		 */
		public UnusedFieldCodeAuditor( UnusedFieldAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
			this.typeMap = new HashMap();
		}

		/**
		 * Gatherer visitor
		 */
		public boolean visit( CompilationUnit node )
		{
			// A new map for each compilation unit, because endVisit drops the previous one.
			// Results from one unit never affect another.
			typeMap = new HashMap();
			// The gathering pass runs before this visitor descends into the unit's children, so
			// every private field is recorded before any reference can remove it. Without this
			// order, a reference to a field declared later in the file would be lost.
			node.accept( new FieldInformationGatherer( getAuditContext(), typeMap ));
			return true;
		}

		public void endVisit( CompilationUnit node )
		{
			// Runs after the whole unit has been visited, so only fields that no name or access
			// resolved to are left in any type's entry.
			Iterator fieldInfos = typeMap.values().iterator();
			while( fieldInfos.hasNext() )
			{
				FieldInformation fi = (FieldInformation)fieldInfos.next();
				VariableDeclarationFragment[] unreferenced = fi.getUnreferenced();
				for( int i=0; i<unreferenced.length; i++ )
				{
					VariableDeclarationFragment sv = unreferenced[i];
					SimpleName name = sv.getName(); 
					int startIdx = name.getStartPosition();
					int endIdx   = startIdx + name.getLength();
					AuditViolationImpl v = new AuditViolationImpl(
													"com.lanrivia.assist.eclipse.audit.unusedField.unused", //$NON-NLS-1$
													getContext(),
													startIdx,
													endIdx,
													new String[] {name.getIdentifier()});
					// The violation marks just the field's name, while the resolution is built
					// from the whole fragment so the fix can delete the declaration.
					addResolutionToDelete( v, sv );
					addViolation( v );
				}
			}
			// Clearing the map makes processBinding ignore any names visited after this unit ends.
			typeMap = null;
		}

		public boolean visit( FieldAccess node )
		{
			processBinding( ASTNodeUtilities.resolveFieldBinding( node ));
			return true;
		}
		
		public boolean visit( QualifiedName node )
		{
			processBinding( node.resolveBinding() );
			return true;
		}
		
		public boolean visit( SimpleName node )
		{
			ASTNode parent = node.getParent();
			// The name in a field's own declaration resolves to the field binding and would
			// otherwise count as a use. Any other occurrence counts, including an assignment such
			// as x = 5.
			if( (parent instanceof VariableDeclarationFragment) &&
				(node == ((VariableDeclarationFragment)parent).getName()) )
			{
				// Don't process the name if it's just the declared name
				return true;
			}
			
			processBinding( node.resolveBinding());

			return true;
		}
		
		private void processBinding( IBinding binding )
		{
			// Bindings of types, methods and packages are ignored; only variable bindings can
			// match a recorded field.
			if( typeMap!=null && binding instanceof IVariableBinding )
			{
				IVariableBinding referencedField = (IVariableBinding)binding;
				// A field seen through a parameterized type has its own binding;
				// getVariableDeclaration maps it back to the generic declaration, which is the
				// binding the gatherer stored.
				referencedField = referencedField.getVariableDeclaration();
				ITypeBinding referencedFieldType = referencedField.getDeclaringClass();
				// Only a declaring type found in this unit's map is touched. A local variable or
				// parameter has no declaring class, and fields of types outside the unit have no
				// entry.
				FieldInformation fi = (FieldInformation)typeMap.get( referencedFieldType );
				if( fi != null )
				{
					fi.recordReference( referencedField );
				}
			}
		}
	}
}
