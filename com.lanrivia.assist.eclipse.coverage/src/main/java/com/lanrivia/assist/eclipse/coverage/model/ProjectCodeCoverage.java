/*
 * Root of the coverage tree for one Java project, holding the CodeCoverageReport it belongs to and
 * having no parent. Package nodes are created lazily per package fragment. Looking up a
 * compilation unit first finds its enclosing package fragment and then asks that package node for
 * the unit's node, so the project, package and unit path is built on demand. Marker counting,
 * creation and deletion, and the add*Coverages collectors, walk the package map and delegate
 * downwards. addSourcePathEntries turns the project's source classpath entries into filesystem
 * paths.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;

public class ProjectCodeCoverage extends CodeCoverageElement {
	
	private CodeCoverageReport report;
	private IJavaProject project;
	/**
	 * Null until the first package lookup. Keys are IPackageFragment and values are
	 * PackageCodeCoverage.
	 */
	private HashMap packageMap;

	public ProjectCodeCoverage(CodeCoverageReport report, IJavaProject project) {
		// Passing null marks this node as the top of the tree. The report is kept here and exposed
		// by getCoverageReport.
		super(null);
		this.report = report;
		this.project = project;
	}
	
	public CodeCoverageReport getCoverageReport() {
		return this.report;
	}
	
	public String getName() {
		return project.getElementName();
	}
	
	public IJavaProject getProject() {
		return project;
	}
	
	public IJavaElement getJavaElement() {
		return project;
	}
	
	public boolean hasChildren() {
		if (packageMap == null || packageMap.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a new array of package nodes in no fixed order, or EMPTY_LIST before any lookup.
	 */
	public CodeCoverageElement[] getChildren() {
		if (packageMap == null) {
			return EMPTY_LIST;
		}
		Collection coverages = packageMap.values();
		return (PackageCodeCoverage[]) coverages.toArray(new PackageCodeCoverage[coverages.size()]);
	}	
	
	public PackageCodeCoverage getCodeCoverage(IPackageFragment packageFragment) {
		if (packageMap == null) {
			packageMap = new HashMap();
		}
		PackageCodeCoverage coverage = (PackageCodeCoverage) packageMap.get(packageFragment);
		if (coverage == null) {
			coverage = new PackageCodeCoverage(this, packageFragment);
			packageMap.put(packageFragment, coverage);
		}
		return coverage;
	}
		
	public CompilationUnitCodeCoverage getCodeCoverage(ICompilationUnit compilationUnit) {
		// A unit with no package fragment ancestor gets no node and null is returned, so callers
		// must handle null.
		IPackageFragment packageFragment = (IPackageFragment) compilationUnit.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
		if (packageFragment == null) {
			return null;
		}
		// Creates the package node, the unit node, or both, whichever are missing.
		return getCodeCoverage(packageFragment).getCodeCoverage(compilationUnit);
	}

	/**
	 * Sums the package nodes' counts and returns 0 when no package has been looked up.
	 */
	public int getMarkerCount() {
		int count = 0;
		if (packageMap != null) {
			Iterator children = packageMap.values().iterator();
			while (children.hasNext()) {
				PackageCodeCoverage child = (PackageCodeCoverage) children.next();
				count += child.getMarkerCount();
			}			
		}
		return count;
	}

	public void createMarkers(IProgressMonitor monitor) {
		if (packageMap != null) {
			Iterator children = packageMap.values().iterator();
			while (children.hasNext()) {
				PackageCodeCoverage child = (PackageCodeCoverage) children.next();
				child.createMarkers(monitor);
			}			
		}
	}
	
	public void deleteMarkers() {
		if (packageMap != null) {
			Iterator children = packageMap.values().iterator();
			while (children.hasNext()) {
				PackageCodeCoverage child = (PackageCodeCoverage) children.next();
				child.deleteMarkers();
			}			
		}
	}
	
	protected void addSourcePathEntries(ArrayList sourcePath) {
		try {
			// Passing true skips unresolvable entries instead of failing on them. Only source
			// folder entries are kept below.
			IClasspathEntry[] entries = getProject().getResolvedClasspath(true);
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					String path = createProjectPath(getProject().getProject(), entries[i].getPath()).toString();
					// Compares path strings, so a caller sharing one list across several projects
					// gets each path once.
					if (!sourcePath.contains(path)) {
						sourcePath.add(path);
					}
				}
			}
		} catch (JavaModelException e) {
			// Only getResolvedClasspath can throw here, so on failure nothing is added and the
			// error is just logged.
			Logger.log("Unexpected exception trying to get source path entries", e);
		}
	}
	
    /*
	 * Turns a path of the form "<Project>/..." into an absolute path below
	 * the project location. Other paths are returned unchanged.
	 */
	private static IPath createProjectPath(IProject project, IPath path) {
		IPath projectPath = project.getLocation();
		// Does the IPath have a Device, if so, then it is a full path. If the
		// first segment is the project name, this must be a project path.
		if (path.getDevice() == null && path.segmentCount() >= 1 && path.segment(0).equals(project.getName())) {
			// Remove the first segment and append the rest to the end of
			// the project path.
			path = path.removeFirstSegments(1);
			// An empty remainder refers to the project directory itself.
			if (path.segmentCount() == 0) {
				path = new Path(".");
			}
			// For example, for project "core" located at /ws/core, the entry /core/src loses
			// "core" and becomes /ws/core/src. The entry /core alone has "." appended to the
			// location.
			path = projectPath.append(path);
		}			
		return path;				
	}
	
	/**
	 * Adds the package nodes themselves. Units, classes and methods are gathered recursively
	 * through those nodes.
	 */
	protected void addPackageCoverages(ArrayList packageCoverages) {
		if (packageMap != null) {
			Iterator children = packageMap.values().iterator();
			while (children.hasNext()) {
				packageCoverages.add(children.next());
			}			
		}
	}
	
	protected void addCompilationUnitCoverages(ArrayList compilationUnitCoverages) {
		if (packageMap != null) {
			Iterator children = packageMap.values().iterator();
			while (children.hasNext()) {
				((PackageCodeCoverage) children.next()).addCompilationUnitCoverages(compilationUnitCoverages);
			}			
		}
	}	
	
	protected void addClassCoverages(ArrayList classCoverages) {
		if (packageMap != null) {
			Iterator children = packageMap.values().iterator();
			while (children.hasNext()) {
				((PackageCodeCoverage) children.next()).addClassCoverages(classCoverages);
			}			
		}
	}
	
	protected void addMethodCoverages(ArrayList methodCoverages) {
		if (packageMap != null) {
			Iterator children = packageMap.values().iterator();
			while (children.hasNext()) {
				((PackageCodeCoverage) children.next()).addMethodCoverages(methodCoverages);
			}			
		}
	}
}
