/*
 * Supplies the current project, source root, package and type, which the package editor uses for
 * its defaults and its folder chooser.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;

public interface SelectionAccessor {
	public IJavaProject getProject();
	public IPackageFragmentRoot getPackageFragmentRoot();
	public IPackageFragment getPackageFragment();
	public IType getType();
}
