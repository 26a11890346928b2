/*
 * Decides whether every caller of a member could still reach it under private, package or
 * protected access, given the indexer Locations that reference it. Each check resolves each
 * Location to its enclosing member with JavaIndexer and fails at the first caller that cannot be
 * resolved or lies outside the allowed scope. An empty reference array therefore passes whenever
 * the member's own scope is known. Private access compares outermost types, package access
 * compares package names taken from source or class files, and protected access walks the caller's
 * enclosing types up their superclass chains.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexer;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;

public class ReduceSmtScopeUtils
{

	/**
	 * Levels rise from narrowest to widest, so callers can compare them with < and >; UNUSED sits
	 * below every level and marks a member with no references.
	 */
	protected static final int	UNUSED				= -1;
	protected static final int	PRIVATE				= 0;
	protected static final int	PACKAGE				= 1;
	protected static final int	PROTECTED			= 2;
	protected static final int	PUBLIC				= 3;
	/**
	 * When true, private reachability is judged by the outermost type, so nested classes of one
	 * top-level class share a scope; when false, only the immediate declaring type is compared.
	 */
	private static final boolean	ALLOW_COMPILER_THUNKS_FOR_INNER_CLASSES	= true;
	private static final boolean	FALSE_AS_SAFE_FALLBACK					= false;

	/**
	 * Returns true if this member could have package access, false otherwise.
	 */
	public static boolean canBePackage(IMember member, Location[] calls)
	{
		String methodPackage = getPackageDeclaration(member);
		if (methodPackage == null)
			return false;
		for (int i = 0; i < calls.length; i++)
		{
			// A reference that cannot be resolved cannot be shown to be in the same package, so it
			// rejects package access.
			IMember caller = JavaIndexer.unpackMemberOrNull(calls[i]);
			if (caller == null)
				return false;
			String callSitePackage = getPackageDeclaration(caller);
			if (callSitePackage == null)
				return false;
			if (!methodPackage.equals(callSitePackage))
				return false;
		}
		return true;
	}

	/**
	 * Returns true if this member could have private access, false otherwise.
	 */
	public static boolean canBePrivate(IMember member, Location[] calls)
	{
		// A top-level type has no declaring type, so its root is null and it is never judged
		// private; for a.Outer.Inner the root is a.Outer.
		String rootType = getFullyQualifiedNameOfEnclosingOrTopLevelTypeDependingOnThunkMode(member);
		if (rootType == null)
			return false;
		for (int i = 0; i < calls.length; i++)
		{
			IMember caller = JavaIndexer.unpackMemberOrNull(calls[i]);
			if (caller == null)
				return false;
			String callSiteRootType = getFullyQualifiedNameOfEnclosingOrTopLevelTypeDependingOnThunkMode(caller);
			if (callSiteRootType == null)
				return false;
			if (!callSiteRootType.equals(rootType))
				return false;
		}
		return true;
	}

	/**
	 * Returns true if this member could have protected access, false otherwise.
	 */
	public static boolean canBeProtected(IMember node, Location[] calls, IProgressMonitor monitor)
	{
		IType declaringType = node.getDeclaringType();
		for (int i = 0; i < calls.length; i++)
		{
			IMember caller = JavaIndexer.unpackMemberOrNull(calls[i]);
			if (caller == null)
				return false;
			IType callerType = caller.getDeclaringType();
			// Passes only if the caller's type, or a type enclosing it, is the declaring type or a
			// subclass of it.
			if (!isValidProtectedAccessFalseFallback(declaringType, callerType, monitor))
				return false;
		}
		return true;
	}

	public static boolean isDeclaredInInterface(IMember member)
	{
		try
		{
			return member.getDeclaringType().isInterface();
		}
		catch (JavaModelException e)
		{
			// If we can't determine the declaring type, return false
			return false;
		}
	}

	/**
	 * Walks outward from the caller: for a caller in Sub.Inner, Inner is tested first and then
	 * Sub. A caller with no declaring type fails.
	 */
	public static boolean isValidProtectedAccessFalseFallback(IType declaringType, IType callerType, IProgressMonitor monitor)
	{
		// The caller and each of its enclosing types are checked
		for (IType type = callerType; type != null; type = type.getDeclaringType())
		{
			if (isSameTypeOrDerived(declaringType, type, monitor))
				return true;
		}
		return false;
	}

	public static String getPackageDeclaration(IMember member)
	{
		if (member == null)
			return null;
		// Source is preferred over binary; a member backed by neither gives null.
		if (member.getCompilationUnit() != null)
			return getPackageDeclaration(member.getCompilationUnit());
		if (member.getClassFile() != null)
			return getPackageDeclaration(member.getClassFile());
		return null;
	}

	private static boolean isSameTypeOrDerived(IType declaringType, IType possiblyDerived, IProgressMonitor monitor)
	{
		try
		{
			if (possiblyDerived.equals(declaringType))
				return true;
			// Only getSuperclass is followed, so an implemented interface never matches. With C
			// extends B extends A and A as declaring type, the loop visits C, B, then A and
			// matches.
			ITypeHierarchy hierarchy = possiblyDerived.newSupertypeHierarchy(monitor);
			for (IType type = possiblyDerived; type != null; type = hierarchy.getSuperclass(type))
			{
				if (type.equals(declaringType))
					return true;
			}
			return false;
		}
		catch (JavaModelException e)
		{
			// Model failures here return false instead of escaping.
			return FALSE_AS_SAFE_FALLBACK;
		}
	}

	private static String getPackageDeclaration(ICompilationUnit compilationUnit)
	{
		IPackageDeclaration[] declarations;
		try
		{
			if (compilationUnit == null)
				return null;
			if (compilationUnit.getPackageDeclarations() == null)
				return null;
			declarations = compilationUnit.getPackageDeclarations();
		}
		catch (JavaModelException e)
		{
			// If we get a Java model exception, bail
			return null;
		}
		// Only the first declaration counts. No declaration means the default package, returned as
		// the empty string so two default-package members still compare equal, unlike null.
		if (declarations.length > 0)
		{
			return (declarations[0] != null) ? declarations[0].getElementName() : null;
		}
		return "";
	}

	private static String getFullyQualifiedNameOfEnclosingOrTopLevelTypeDependingOnThunkMode(IMember member)
	{
		IType type = getEnclosingOrTopLevelTypeDependingOnThunkMode(member);
		if (type == null)
			return null;
		return type.getFullyQualifiedName();
	}

	private static String getPackageDeclaration(IClassFile classFile)
	{
		String fullyQualifiedName = null;
		if (classFile != null && classFile.getType() != null && classFile.getType().getFullyQualifiedName() != null)
		{
			fullyQualifiedName = classFile.getType().getFullyQualifiedName();
		}
		if (fullyQualifiedName != null)
		{
			// The package is the text before the last dot: "a.b.C" gives "a.b", and since nested
			// binary names use '$', "a.b.C$D" also gives "a.b".
			int lastDot = fullyQualifiedName.lastIndexOf('.');
			// A type in the default package has no package prefix
			if (lastDot < 0)
				return "";
			return fullyQualifiedName.substring(0, lastDot);
		}
		return null;
	}

	private static IType getEnclosingOrTopLevelTypeDependingOnThunkMode(IMember member)
	{
		return (ALLOW_COMPILER_THUNKS_FOR_INNER_CLASSES) ? getTopLevelType(member) : getEnclosingType(member);
	}

	private static IType getEnclosingType(IMember member)
	{
		if (member == null)
			return null;
		return member.getDeclaringType();
	}

	private static IType getTopLevelType(IMember member)
	{
		if (member == null)
			return null;
		IType result = null;
		// Keeps the last non-null declaring type, which is the outermost: for a method in
		// a.Outer.Inner it steps through Inner, then Outer, and returns Outer.
		for (IType parent = member.getDeclaringType(); parent != null; parent = parent.getDeclaringType())
			result = parent;
		return result;
	}

}
