/*
 * Reports JUnit 3 and JUnit 4 test types as entry points when they fall inside the analysis scope.
 * findEntryPoints walks every Java project in the workspace and, for each project that holds some
 * scope element, lets both JUnit finders fill one shared set. It then marks each collected type
 * that passes the finer scope test with the description "JUnit test". A CoreException during the
 * search is logged, and whatever was collected before it is still marked.
 */
package com.lanrivia.eclipse.analysis.deadcode.finders;

import com.lanrivia.eclipse.analysis.deadcode.DescribedEntryPoints;
import com.lanrivia.eclipse.analysis.deadcode.IEntryPointFinder;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.junit.launcher.JUnit3TestFinder;
import org.eclipse.jdt.internal.junit.launcher.JUnit4TestFinder;

public class TestFinder implements IEntryPointFinder {
	public DescribedEntryPoints findEntryPoints(Collection scope, IProgressMonitor monitor) {
		JUnit3TestFinder junit3Finder = new JUnit3TestFinder();
		JUnit4TestFinder junit4Finder = new JUnit4TestFinder();
		DescribedEntryPoints result = new DescribedEntryPoints();
		
		Set tests = new HashSet();
		try {
			IJavaModel javaModel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
			IJavaProject[] javaProjects = javaModel.getJavaProjects();
			for (int i = 0; i < javaProjects.length; i++) {
				IJavaProject p = javaProjects[i];
				// Projects are filtered coarsely first, so the JUnit searches skip projects with
				// nothing in scope.
				if (test(p, scope)) {
					junit3Finder.findTestsInContainer(p, tests, monitor);
					// Cancelling after the JUnit 3 search returns a result with nothing marked,
					// while cancelling after the JUnit 4 search only breaks out, so the marking
					// loop below still starts.
					if (monitor.isCanceled()) {
						return result;
					}
					junit4Finder.findTestsInContainer(p, tests, monitor);
					if (monitor.isCanceled()) {
						break;
					}
				}
			}
		} catch (CoreException e) {
			Logger.log(e);
		}

		for (Iterator iterator = tests.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			// The set is untyped, so only IType elements are marked and anything else the finders
			// add is ignored.
			if (element instanceof IType) {
				IType t = (IType)element;
				if (test(t, scope)) {
					if (monitor.isCanceled()) {
						return result;
					}
					result.markAsEntry(t, "JUnit test");
				}
			}
		}
		return result;
	}
	
	/**
	 * A type is in scope if it equals a scope type or lies in a scope package, package fragment
	 * root or project; method elements in the scope never match.
	 */
	private boolean test(IType type, Collection scope) {
		for (Iterator iterator = scope.iterator(); iterator.hasNext();) {
			IJavaElement element = (IJavaElement)iterator.next();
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
		return false;
	}
	
	/**
	 * A project qualifies if any scope element's enclosing project equals it.
	 */
	private boolean test(IJavaProject p, Collection scope) {
		for (Iterator iterator = scope.iterator(); iterator.hasNext();) {
			IJavaElement element = (IJavaElement)iterator.next();
			if (element.getAncestor(IJavaElement.JAVA_PROJECT).equals(p)) {
				return true;
			}
		}
		return false;
	}

}
