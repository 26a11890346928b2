/*
 * Finds every type in the given scope that declares a main method and marks its main(String[]) as
 * an entry point described as "Main method". The JDT main-method search runs over the scope's
 * sources and application libraries. Each type it returns is then checked again by test before
 * marking. A method listed alone in the scope is therefore not enough to mark its type.
 */
package com.lanrivia.eclipse.analysis.deadcode.finders;

import com.lanrivia.eclipse.analysis.deadcode.DescribedEntryPoints;
import com.lanrivia.eclipse.analysis.deadcode.IEntryPointFinder;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.util.MainMethodSearchEngine;

public class MainMethodFinder implements IEntryPointFinder {

	public DescribedEntryPoints findEntryPoints(Collection scope, IProgressMonitor monitor) {
		DescribedEntryPoints result = new DescribedEntryPoints();
		try {
			// The scope collection must hold only IJavaElement values, because it is copied into
			// an IJavaElement array for the search scope.
			IType[] mainTypes = new MainMethodSearchEngine().searchMainMethods(monitor, 
					SearchEngine.createJavaSearchScope((IJavaElement[])scope.toArray(new IJavaElement[scope.size()]), IJavaSearchScope.SOURCES | IJavaSearchScope.APPLICATION_LIBRARIES), 0);
			for (int i = 0; i < mainTypes.length; i++) {
				IType type = mainTypes[i];
				// Keeps a type only when the type itself, or its package, root or project, is in
				// scope.
				if (test(type, scope)) {
					// "[QString;" is the unresolved JDT signature for String[], so this is
					// main(String[]).
					IMethod main = type.getMethod("main", new String[] { "[QString;" });
					// getMethod only builds a handle from the name and signature, without checking
					// that such a method exists.
					result.markAsEntry(main, "Main method");
				}
			}
		} catch (CoreException e) {
			// Logged; main methods already marked are still returned.
			Logger.log(e);
		}
		return result;
	}

	/**
	 * Returns at the first scope element that matches, so a type found through several elements is
	 * matched only once.
	 */
	private boolean test(IType type, Collection scope) {
		for (Iterator iterator = scope.iterator(); iterator.hasNext();) {
			IJavaElement element = (IJavaElement)iterator.next();
			// A method in scope never selects the type that holds it.
			if (element instanceof IMethod) {
				continue;
			}
			if (element instanceof IType && element.equals(type)) {
				return true;
			}
			if (element instanceof IPackageFragment && type.getAncestor(IJavaElement.PACKAGE_FRAGMENT).equals(element)) {
				return true;
			}
			if (element instanceof IPackageFragmentRoot && type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT).equals(element)) {
				return true;
			}
			if (element instanceof IJavaProject && type.getAncestor(IJavaElement.JAVA_PROJECT).equals(element)) {
				return true;
			}
		}
		// Reached when nothing matched, including for an empty scope or one that holds only
		// methods.
		return false;
	}

}
