/*
 * Abstracts test discovery: collecting the tests under a Java element and deciding whether a
 * single type is a test.
 */
package com.lanrivia.eclipse.analysis.deadcode.finders;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;

/**
 * Find test code.
 */
public interface ITestFinder {
	
	/**
	 * Found tests are added to the caller's set rather than returned.
	 */
	void findTestsInContainer(IJavaElement container, Set result, IProgressMonitor pm) throws CoreException;

	boolean isTest(IType type) throws CoreException;

	/**
	 * Finds nothing and reports no type as a test.
	 */
	public static final ITestFinder NULL = new ITestFinder() {
		public void findTestsInContainer(IJavaElement container, Set result, IProgressMonitor pm) {
		}

		public boolean isTest(IType type) {
			return false;
		}
	};
}
