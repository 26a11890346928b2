/*
 * Answers workspace-wide questions about Java elements through the JDT search engine and type
 * hierarchies, and wraps the found locations in a JavaIndexerResult. Reference matches are first
 * lifted out of lambdas by outsideLambdas, so a use inside a lambda is credited to the member
 * holding it. Matches whose locations are equal collapse into one, and the order in which they
 * were found is kept. Cancellation through the monitor arrives as OperationCanceledException and
 * becomes InterruptedException. Failures of the workspace or the Java model become
 * IndexTemporarilyNonOperational. unpackMemberOrNull turns a location from these results back into
 * its member.
 */
package com.lanrivia.eclipse.analysis.indexer.extensions.java;

import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexTemporarilyNonOperational;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;
import com.lanrivia.eclipse.analysis.indexer.locations.java.JavaElementLocation;
import com.lanrivia.eclipse.analysis.indexer.locations.java.JavaElementLocationImpl;
import com.lanrivia.eclipse.analysis.indexer.locations.java.TypeLocation;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * Answers questions about Java elements across the workspace: who references an element and
 * which types directly extend or implement a type.
 */
public final class JavaIndexer
{
	/**
	 * Only static methods; no instances.
	 */
	private JavaIndexer()
	{
	}

	/**
	 * Without a monitor the search cannot be canceled from outside.
	 */
	public static JavaIndexerResult getReferences(IJavaElement element) throws IndexTemporarilyNonOperational, InterruptedException
	{
		return getReferences(element, null);
	}

	/**
	 * The locations of the members (or other elements, such as imports) holding a reference to
	 * the element; code in a lambda counts for the member that holds the lambda.
	 */
	public static JavaIndexerResult getReferences(IJavaElement element, IProgressMonitor monitor) throws IndexTemporarilyNonOperational, InterruptedException
	{
		// JDT returns no pattern for element kinds it cannot search references of; the result is
		// then empty rather than an error.
		SearchPattern pattern = SearchPattern.createPattern(element, IJavaSearchConstants.REFERENCES);
		if (pattern == null)
			return new JavaIndexerResult(Location.EMPTY_ARRAY);
		// Two reads of f inside one method give one location, because the set keeps each equal
		// location once, in order of first match.
		final Set<Location> result = new LinkedHashSet<Location>();
		try
		{
			// Searches the whole workspace with the default participant; acceptSearchMatch runs
			// once per match.
			new SearchEngine().search(pattern, new SearchParticipant[] {SearchEngine.getDefaultSearchParticipant()},
				SearchEngine.createWorkspaceScope(), new SearchRequestor()
				{
					public void acceptSearchMatch(SearchMatch match)
					{
						// Matches without a Java element are skipped.
						if (match.getElement() instanceof IJavaElement)
							result.add(JavaElementLocationImpl.create(outsideLambdas((IJavaElement) match.getElement())));
					}
				}, monitor);
		}
		catch (OperationCanceledException exception)
		{
			throw new InterruptedException();
		}
		catch (CoreException exception)
		{
			throw new IndexTemporarilyNonOperational(exception);
		}
		return new JavaIndexerResult(result.toArray(new Location[result.size()]));
	}

	/**
	 * Turns the InterruptedException of the monitor variant into IndexTemporarilyNonOperational,
	 * so callers handle only one checked exception.
	 */
	public static JavaIndexerResult getSubclasses(IType type) throws IndexTemporarilyNonOperational
	{
		try
		{
			return getSubclasses(type, null);
		}
		catch (InterruptedException exception)
		{
			throw new IndexTemporarilyNonOperational(exception);
		}
	}

	/**
	 * The types that directly extend the class or implement the interface, as type locations.
	 */
	public static JavaIndexerResult getSubclasses(IType type, IProgressMonitor monitor) throws IndexTemporarilyNonOperational, InterruptedException
	{
		try
		{
			// The hierarchy is built over the workspace, but getSubtypes gives only direct
			// subtypes: for C extends B extends A, querying A yields B only.
			IType[] subtypes = type.newTypeHierarchy(monitor).getSubtypes(type);
			Location[] result = new Location[subtypes.length];
			for (int i = 0; i < subtypes.length; i++)
				result[i] = new TypeLocation(subtypes[i]);
			return new JavaIndexerResult(result);
		}
		catch (OperationCanceledException exception)
		{
			throw new InterruptedException();
		}
		catch (JavaModelException exception)
		{
			throw new IndexTemporarilyNonOperational(exception);
		}
	}

	/**
	 * The member at a location, or null where the location is no member.
	 */
	public static IMember unpackMemberOrNull(Location location)
	{
		// Null for any location that is not a Java element location, or whose element is no
		// member, such as an import.
		if (location instanceof JavaElementLocation && ((JavaElementLocation) location).getJavaElement() instanceof IMember)
			return (IMember) ((JavaElementLocation) location).getJavaElement();
		return null;
	}

	/**
	 * Climbs one lambda per pass, so nested lambdas are all skipped: the read of f in the lambda
	 * of field r lies in a lambda type, whose parent is taken until the declaring type is no
	 * lambda, giving A.r. A member without a declaring type, and any non-member, is returned as it
	 * is.
	 */
	private static IJavaElement outsideLambdas(IJavaElement element)
	{
		while (element instanceof IMember)
		{
			IType type = element instanceof IType ? (IType) element : ((IMember) element).getDeclaringType();
			if (type == null || !type.isLambda())
				break;
			element = type.getParent();
		}
		return element;
	}
}
