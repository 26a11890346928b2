package com.lanrivia.eclipse.analysis.deadcode.indexer;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexRequestFailed;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaContributor;
import com.lanrivia.eclipse.analysis.indexer.index.updating.LocationUpdater;
import com.lanrivia.eclipse.analysis.indexer.locations.java.MethodLocation;
import com.lanrivia.eclipse.analysis.indexer.utils.BindingUtils;

import java.util.HashSet;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Records, for each method, a reference to every method it overrides in its supertypes, so an
 * overridden method counts as referenced. All other hooks do nothing.
 */
public class MethodHierarchyContributor implements JavaContributor
{
	public MethodHierarchyContributor()
	{
	}

	@Override
	public void processClass(AbstractTypeDeclaration typeDeclaration,
			LocationUpdater requestor)
	{
		// NOOP
	}

	@Override
	public void processClass(AnonymousClassDeclaration node,
			LocationUpdater requestor)
	{
		// NOOP
	}

	@Override
	public void processField(FieldDeclaration node,
			VariableDeclarationFragment variableDeclarationFragment,
			LocationUpdater requestor)
	{
		// NOOP
	}

	@Override
	public void processInitializer(Initializer node, LocationUpdater requestor)
	{
		// NOOP
	}

	@Override
	public void processMethod(MethodDeclaration node,
			LocationUpdater requestor) throws IndexRequestFailed
	{
		// The binding can be null when it cannot be resolved. findOverriddenMethods then returns
		// an empty array and nothing is recorded.
		IMethodBinding sourceMethod = node.resolveBinding();
		IMethodBinding[] overriddenMethods = findOverriddenMethods(sourceMethod);
		for (int i = 0; i < overriddenMethods.length; i++)
		{
			// Overridden methods that have no Java element are skipped.
			IMethod overriddenMethod = BindingUtils.getJavaElement(overriddenMethods[i]);
			if (overriddenMethod != null)
			{
				requestor.hasReferenceTo(new MethodLocation(overriddenMethod));
			}
		}
	}

	/**
	 * Return a list of all the methods that are overriden by the method passed
	 * as parameter
	 * 
	 * @param sourceMethod
	 *            Source method for which we are trying to find the overriden
	 *            methods
	 * @return A list of method bindings that are overriden by the method passed
	 *         as parameter
	 */
	private static IMethodBinding[] findOverriddenMethods(IMethodBinding sourceMethod)
	{
		// Check whether we have been passed an invalid parameter
		if (sourceMethod == null)
		{
			return new IMethodBinding[0];
		}

		// A set, because the same supertype method can be reached along several paths, such as an
		// interface reached through both the superclass and a directly implemented interface.
		HashSet methodSet = new HashSet();

		// Traverse the hierarchy for finding all the overriden methods
		ITypeBinding typeBinding = sourceMethod.getDeclaringClass();
		if (typeBinding != null)
		{
			// Get any superclasses
			ITypeBinding superclass = ASTNodeUtilities.getSuperclass(typeBinding);
			if (superclass != null)
			{
				// The search starts at the direct supertypes. The declaring class itself is never
				// searched, so a method is not recorded as overriding itself.
				addOverriddenMethods(methodSet, superclass, sourceMethod);
			}

			// Get any interfaces
			ITypeBinding[] interfaces = ASTNodeUtilities.getInterfaces(typeBinding);
			for (int i = 0; i < interfaces.length; i++)
			{
				addOverriddenMethods(methodSet, interfaces[i], sourceMethod);
			}
		}

		// Return the methods that were overriden and were found
		return (IMethodBinding[]) methodSet.toArray(new IMethodBinding[methodSet.size()]);
	}

	/**
	 * Add the specified type methods that are overridden by the method passed
	 * as a parameter to the specified set
	 */
	private static void addOverriddenMethods(HashSet methodSet, ITypeBinding typeBinding,
			IMethodBinding sourceMethod)
	{
		// Check whether we have been passed an invalid parameter
		if (typeBinding == null)
		{
			// A null supertype ends this branch of the search.
			return;
		}

		// Iterate the methods of the specified type looking for overriden
		// methods
		boolean found = false;
		// For package-private candidates, this is the package that must match the candidate's
		// declaring package.
		IPackageBinding packageBinding = sourceMethod.getDeclaringClass().getPackage();
		IMethodBinding[] methods = typeBinding.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
		{
			// If the method has the same signature as the one passed as a
			// parameter but is declared in the super type we have stop looking
			// for further matches
			if (ASTNodeUtilities.hasSameSignature(methods[i], sourceMethod))
			{
				// Mark that we found a method to be overriden
				found = true;

				// Add the method to the list of methods to be overriden if it
				// can be visible from the sub type
				if (isVisibleInHierarchy(methods[i], packageBinding))
				{
					methodSet.add(methods[i]);
				}
			}
		}

		// Check whether we need to keep recursing the type hierarchy looking
		// for overriden methods
		if (!found)
		{
			// Add the methods of any superclasses
			ITypeBinding superclass = ASTNodeUtilities.getSuperclass(typeBinding);
			// Only reached when no method in this type has the same signature. Once a match is
			// found, whether visible or not, this branch stops and the types above it are not
			// searched.
			if (superclass != null)
			{
				addOverriddenMethods(methodSet, superclass, sourceMethod);
			}

			// Add the methods of any interfaces
			ITypeBinding[] interfaces = ASTNodeUtilities.getInterfaces(typeBinding);
			for (int i = 0; i < interfaces.length; i++)
			{
				addOverriddenMethods(methodSet, interfaces[i], sourceMethod);
			}
		}
	}

	/**
	 * Return whether a method is visible to a subtype or not
	 */
	private static boolean isVisibleInHierarchy(IMethodBinding member, IPackageBinding otherpackage)
	{
		int mod = member.getModifiers();
		ITypeBinding parent = member.getDeclaringClass();

		// Methods from interfaces are always visible
		if (Modifier.isPublic(mod) || Modifier.isProtected(mod)
				|| (parent != null && parent.isInterface()))
		{
			// Interface members count as visible even without an explicit modifier.
			return true;
		}
		else if (Modifier.isPrivate(mod))
		{
			return false;
		}
		else
		{
			// Package-private methods are visible only to subtypes in the same package. The
			// package bindings are compared by reference.
			return (parent != null && otherpackage == parent.getPackage());
		}
	}
}
