package com.lanrivia.assist.eclipse.analysis.util;

import com.lanrivia.eclipse.debug.Logger;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;

/**
 * The {@code ITypeUtilities} class contains utility methods that
 * operate on or with {@link IType}s.
 */
public class ITypeUtilities
{
	/**
	 * Privatized constructor. Instances of {@code ITypeUtilities}
	 * are not permitted.
	 */
	private ITypeUtilities()
	{
	}

	/**
	 * A parameterized class has type parameters
	 * otherwise, it is not.
	 * In case of error, this also returns {@code false}.
	 * 
	 * @param type  some class or interface
	 * 
	 * @return <u>true</u> in case the class is parameterized, {@code false} otherwise
	 */
	public static boolean isParameterizedType( IType type )
	{
		try
		{
			ITypeParameter[] parameters = type.getTypeParameters();
			// Null or empty parameters mean the type is not parameterized.
			return parameters != null && parameters.length > 0;
		}
		catch ( JavaModelException e )
		{
			return false;
		}		
	}
	/**
	 * Returns the type declaration for the given {@link IType}, {@code type}.
	 * 
	 * @param type  some type
	 * 
	 * @return the {@link AbstractTypeDeclaration abstract type declaration} 
	 * 		for the given java model type, or {@code null} if the type could not be found
	 */
	public static AbstractTypeDeclaration getTypeDeclaration( IType type )
	{
		return getTypeDeclaration( type, new ASTCache( 10 ) );
	}
	/**
	 * Returns the type declaration for the given {@link IType}, {@code type}.
	 * 
	 * @param type  some type
	 * @param astCache  search using the given AST cache, not {@code null}
	 * 
	 * @return the {@link AbstractTypeDeclaration abstract type declaration} 
	 * 		for the given java model type, or {@code null} if the type could not be found
	 */
	public static AbstractTypeDeclaration getTypeDeclaration( IType type, ASTCache astCache )
	{
		try
		{
			// A null type yields null.
			if (type == null)
				return null;
			
			// Binary types other than member types are checked first, so the anonymous, local and
			// member checks never apply to them. They are looked up among the top-level types of the
			// class file.
			if( type.isBinary() && !type.isMember() )
				return getTopLevelTypeDeclaration(type, astCache);
			
			// Anonymous and local types are checked before member types. The order matters because
			// each kind needs a different lookup.
			if (type.isAnonymous())
				return getAnonymousTypeDeclaration(type, astCache);
			
			if (type.isLocal())
				return getLocalTypeDeclaration(type, astCache);
			
			if (type.isMember())
				return getMemberTypeDeclaration(type, astCache);
				
			return getTopLevelTypeDeclaration(type, astCache);
		}
		catch( JavaModelException e )
		{
			// The failure is logged and null is returned.
			Logger.log( new StringBuffer( "Could not find type declaration for type " ).append( type.getFullyQualifiedName() ).toString(), e );
		}
		return null;
	}
	private static AbstractTypeDeclaration getAnonymousTypeDeclaration(IType type, ASTCache astCache)
	{
		// Anonymous types always yield null.
		return null;
	}
	private static AbstractTypeDeclaration getLocalTypeDeclaration(IType type, ASTCache astCache)
	{
		final String targetTypeName = type.getElementName();
		// A local type is searched only within the AST of its enclosing method.
		IMethod method = (IMethod)type.getAncestor( IJavaElement.METHOD );
		MethodDeclaration methodNode = IMethodUtilities.getMethodDeclaration(method, astCache);
		if( methodNode == null )
			return null;
		ListGatherer visitor = new ListGatherer()
		{
			public boolean visit( TypeDeclarationStatement node )
			{
				if( node.getDeclaration().getName().getIdentifier().equals( targetTypeName ) )
					addResult( node.getDeclaration() );
				// do not descend into the declaration
				return false;
			}
		};
		methodNode.accept( visitor );
		List matches = visitor.getResultList();
		// Exactly one match is required; none, or several local types with the same name, yield
		// null.
		if( matches.size() == 1 )
			return (AbstractTypeDeclaration) matches.get( 0 );
		else
			return null; // no node found (or multiple with the same name?)
	}
	private static AbstractTypeDeclaration getMemberTypeDeclaration( IType type, ASTCache astCache )
	{
		String typeName = type.getElementName();
		// Recurses through the declaring types, so members nested at any depth resolve from the
		// top-level declaration down.
		AbstractTypeDeclaration parent = getTypeDeclaration( type.getDeclaringType(), astCache );
		if( parent == null )
			return null;	// something went wrong

		Iterator bodyDeclarations = parent.bodyDeclarations().iterator();
		BodyDeclaration bodyDeclaration;
		while( bodyDeclarations.hasNext() )
		{
			bodyDeclaration = (BodyDeclaration)bodyDeclarations.next();
			// Matched by simple name among the direct body declarations of the parent.
			if( ( bodyDeclaration instanceof AbstractTypeDeclaration ) &&
				( ( (AbstractTypeDeclaration)bodyDeclaration ).getName().getIdentifier().equals( typeName ) ) )
			{
				return (AbstractTypeDeclaration)bodyDeclaration;
			}			
		}
		return null;
	}
	
	private static AbstractTypeDeclaration getTopLevelTypeDeclaration(IType type, ASTCache astCache)
	{
		String typeName = type.getElementName();
		ICompilationUnit cu = type.getCompilationUnit();
		CompilationUnit ast;
		// A source type is parsed from its compilation unit, otherwise from its class file.
		if( cu == null )
		{
			IClassFile cf = type.getClassFile();
			if( cf == null ) // parent must be compilation unit or class file
				return null;
			else
				ast = astCache.get( cf );
		}
		else
			ast = astCache.get( cu );
		// find the type with the given classname
		if( ast == null )
			return null;
		
		// Only top-level types are searched, by simple name.
		Iterator types = ast.types().iterator();
		AbstractTypeDeclaration type_decls;
		while( types.hasNext() )
		{
			type_decls = (AbstractTypeDeclaration)types.next();
			if( type_decls.getName().getIdentifier().equals( typeName ) )
				return type_decls;
		}
		return null;	// not found
	}
}
