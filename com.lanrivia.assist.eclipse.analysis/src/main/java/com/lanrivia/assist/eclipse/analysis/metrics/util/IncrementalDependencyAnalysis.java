/*
 * Builds dependency information one element at a time: the analysis starts with no elements, and
 * callers feed it projects, package fragments, class files and compilation units. Projects and
 * packages added directly are marked internal. A compilation unit given with its parsed AST is
 * scanned by PackageReferenceFinder for references. A unit without an enclosing package fragment,
 * or whose scan throws, is logged and flags the whole result incomplete instead of aborting the
 * analysis.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.util;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.ProjectInformation;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * This class subclasses {@link com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis}
 * to allow dependency analysis to be performed on a per-compilation unit basis.
 * 
 * @see com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis
 */

public class IncrementalDependencyAnalysis extends DependencyAnalysis {

    public IncrementalDependencyAnalysis() {
	// The empty element array means content arrives only through the add methods below.
	super("Internal for Metrics", new IJavaElement[0], false);
    }

    /**
     * Only projects and packages added through these two methods are marked internal here; those
     * met only as references in scanned code are not marked by them.
     */
    public void addProject(IJavaProject javaProject) {
	ProjectInformation projectInfo = getProjectInformation(javaProject);
	projectInfo.markAsInternal();
    }

    public void addPackageFragment(IPackageFragment packageFragment) {
	PackageInformation packageInfo = getPackageInformation(packageFragment);
	packageInfo.markAsInternal();
    }

    public void addClassFile(IClassFile cu) {
	// Delegates unchanged to the inherited handling of binary class files.
	super.addClassFile(cu);
    }

    public void addCompilationUnit(ICompilationUnit cu) {
	IPackageFragment packageFragment = (IPackageFragment) cu.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
	// A unit with no enclosing package fragment cannot be attributed to a package. It is logged,
	// the results are flagged incomplete, and the unit is skipped.
	if (packageFragment == null) {
	    Logger.log("Unable to access package fragment for compilation unit \""
		    + cu.getElementName() + "\"");
	    markResultsIncomplete();
	    return;
	}

	PackageInformation packageInfo = getPackageInformation(packageFragment);
	// This method doesn't actually need the package information so it is
	// ignored, however the call causes it to be inserted into the internal
	// list.
    }

    /**
     * The caller supplies the parsed AST for cu. Its references are collected by
     * PackageReferenceFinder, which receives this analysis, the unit's project, the package's
     * information and a type finder for cu.
     */
    public void addCompilationUnit(ICompilationUnit cu, CompilationUnit node) {
	IPackageFragment packageFragment = (IPackageFragment) cu.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
	if (packageFragment == null) {
	    Logger.log("Unable to access package fragment for compilation unit \""
		    + cu.getElementName() + "\"");
	    markResultsIncomplete();
	    return;
	}

	try {
	    node.accept(new PackageReferenceFinder(this, cu.getJavaProject(),
		    getPackageInformation(packageFragment), new CompilationUnitTypeFinder(cu)));
	} catch (Exception e) {
	    Logger.log("Unable to access contents of compilation unit \"" + cu.getElementName()
		    + "\"", e);
	    // A failure while visiting skips the rest of this unit and flags the results incomplete
	    // rather than propagating.
	    markResultsIncomplete();
	}
    }
}
