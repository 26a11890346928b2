/*
 * Finds the compilation units in the workspace that reference a given method and hands each one,
 * with a freshly parsed AST, to a callback. The constructor builds a references search pattern and
 * a workspace scope. iterate runs the search, collects the matched units in the Requestor's set,
 * and then parses and visits them.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstParser;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

public class CompilationUnitUsingMethodIterator implements ICompilationUnitIterator
{
	static class Requestor extends SearchRequestor
	{
		Requestor (final CompilationUnitUsingMethodIterator i)
		{
			iterator = i;
			units = new HashSet();
		}

		public void acceptSearchMatch(SearchMatch match) throws CoreException
		{
			IResource resource = match.getResource();
			ICompilationUnit cu = (ICompilationUnit) JavaCore.create(resource);
			// The units are kept in a hash set, so a unit with several references is visited once,
			// in no fixed order.
			units.add(cu);
		}

		public HashSet getUnits ()
		{
			return units;
		}

		HashSet units;

		final CompilationUnitUsingMethodIterator iterator;
	}

	public CompilationUnitUsingMethodIterator(final MethodDeclaration method)
	{
		IMethodBinding binding = method.resolveBinding();
		IJavaElement element = binding.getJavaElement();

	    // createPattern may give null when the element cannot be searched, and then iterate does
	    // nothing.
	    pattern = SearchPattern.createPattern(element, IJavaSearchConstants.REFERENCES);

	    scope = SearchEngine.createWorkspaceScope();
	}

	public void iterate(ICompilationUtitIteration iteration)
	{
		if (pattern == null)
		{
			return;
		}
		try
		{
			Requestor r = new Requestor(this);
			SearchEngine engine = new SearchEngine();
			SearchParticipant participant = SearchEngine.getDefaultSearchParticipant();
			// The search runs synchronously without a progress monitor and fills the requestor
			// before the loop starts.
			engine.search(pattern, new SearchParticipant[]{participant}, scope, r, null);
			HashSet units = r.getUnits();
			for (Iterator i = units.iterator(); i.hasNext();)
			{
				ICompilationUnit unit = (ICompilationUnit) i.next();
				CompilationUnit cu = AstParser.parseCompilationUnitNode(unit);
				iteration.run (unit, cu);
			}
			return;
		}
		catch (CoreException ce)
		{
			// A failure stops the search or the visiting loop. Units not yet run are skipped, and
			// the error is only printed.
			ce.printStackTrace();
		}
	}

	SearchPattern pattern;

	IJavaSearchScope scope;
}
