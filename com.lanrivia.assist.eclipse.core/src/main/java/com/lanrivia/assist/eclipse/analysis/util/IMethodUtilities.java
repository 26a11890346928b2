package com.lanrivia.assist.eclipse.analysis.util;

import java.util.Iterator;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * The {@code IMethodUtilities} class contains utility methods that 
 * may operate on or with {@link IMethod}s.
 * 
 * @see IMethod
 */
public class IMethodUtilities
{
	/**
	 * Private constructor. {@code IMethodUtilities}s instances
	 * are not allowed.
	 */
	private IMethodUtilities()
	{
	}
	
	/**
	 * Returns the {@code MethodDeclaration} for the given {@code IMethod}, {@code method}.
	 *
	 * @param method  an instance of {@code IMethod}
	 *
	 * @return the {@code MethodDeclaration} or {@code null} if no 
	 *         {@code MethodDeclaration} is found
	 *
	 * @see MethodDeclaration
	 */
	public static MethodDeclaration getMethodDeclaration(IMethod method)
	{
		// A new cache is built for each call, so nothing is shared between calls. Pass a shared
		// cache when looking up many methods.
		return getMethodDeclaration(method, new ASTCache(10));
	}
	 
	/**
	 * Returns the {@code MethodDeclaration} for the given {@code IMethod}, {@code method}.
	 *
	 * @param method  an instance of {@code IMethod}
	 * @param astCache  search using the given AST cache, not {@code null}
	 *
	 * @return the {@code MethodDeclaration} or {@code null} if no 
	 *         {@code MethodDeclaration} is found
	 *
	 * @see MethodDeclaration
	 */
	public static MethodDeclaration getMethodDeclaration(IMethod method, ASTCache astCache)
	{
		IType parentType = method.getDeclaringType();
		AbstractTypeDeclaration parentDeclaration = ITypeUtilities.getTypeDeclaration(parentType, astCache);
		// If the declaring type's declaration cannot be found, no method declaration can be found
		// either.
		if( parentDeclaration == null )
			return null;
		Iterator bodyDeclarations = parentDeclaration.bodyDeclarations().iterator();
		BodyDeclaration methodDeclaration;
		while( bodyDeclarations.hasNext() )
		{
			methodDeclaration = (BodyDeclaration)bodyDeclarations.next();
			if( methodDeclaration instanceof MethodDeclaration )
			{
				IMethodBinding methodBinding = ( (MethodDeclaration)methodDeclaration ).resolveBinding();
				// does it match? if not then try and match signature
				if( methodBinding != null && method.equals( methodBinding.getJavaElement() ) ) // ASTBinding vs IJavaElement
					return (MethodDeclaration)methodDeclaration;
				else
				{
					// Falls back to matching by signature when the binding is missing or refers to
					// another element.
					IMethod foundMethod = ASTNodeUtilities.findMethod( parentType, (MethodDeclaration)methodDeclaration );
					if( method.equals( foundMethod ) ) // IJavaElement vs IJavaElement
						return (MethodDeclaration)methodDeclaration;
				}
			}
		}
		// Null when no declaration in the type matches.
		return null;
	}
}
