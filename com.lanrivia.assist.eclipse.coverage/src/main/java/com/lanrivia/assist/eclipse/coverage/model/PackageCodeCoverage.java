/*
 * Groups the compilation-unit coverages of one package fragment under its parent node. Children
 * are created lazily by getCodeCoverage and keyed by ICompilationUnit. Marker counting, creation
 * and deletion, and collecting unit, class and method coverages into a caller's list, all walk
 * that map and delegate to each child. Until the first lookup the map is null, and every walker
 * then does nothing.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;

public class PackageCodeCoverage extends CodeCoverageElement {
	
	private IPackageFragment packageFragment;
	/**
	 * Stays null until getCodeCoverage first runs. Entries are only ever added, so once created
	 * the map is never empty, and iteration order is not fixed.
	 */
	private HashMap compilationUnitMap;

	public PackageCodeCoverage(CodeCoverageElement parent, IPackageFragment packageFragment) {
		super(parent);
		this.packageFragment = packageFragment;
	}
	
	public String getName() {
		String name = packageFragment.getElementName();
		// The default package has an empty element name, so it is shown as "<default>".
		if ("".equals(name)) {
			name = "<default>";
		}
		return name;
	}
	
	public IPackageFragment getPackageFragment() {
		return packageFragment;
	}

	public IJavaElement getJavaElement() {
		return packageFragment;
	}
	
	public boolean hasChildren() {
		if (compilationUnitMap == null || compilationUnitMap.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a new array from the map's values on each call, so callers can change it without
	 * touching the map.
	 */
	public CodeCoverageElement[] getChildren() {
		if (compilationUnitMap == null) {
			return EMPTY_LIST;
		}
		Collection coverages = compilationUnitMap.values();
		return (CompilationUnitCodeCoverage[]) coverages.toArray(new CompilationUnitCodeCoverage[coverages.size()]);
	}	
	
	/**
	 * Creates and caches one node per compilation unit, so repeated calls with an equal unit
	 * return the same object.
	 */
	public CompilationUnitCodeCoverage getCodeCoverage(ICompilationUnit compilationUnit) {
		if (compilationUnitMap == null) {
			compilationUnitMap = new HashMap();
		}
		CompilationUnitCodeCoverage coverage = (CompilationUnitCodeCoverage) compilationUnitMap.get(compilationUnit);
		if (coverage == null) {
			coverage = new CompilationUnitCodeCoverage(this, compilationUnit);
			compilationUnitMap.put(compilationUnit, coverage);
		}
		return coverage;
	}
	
	/**
	 * Sums the children's marker counts and returns 0 when no unit has been looked up.
	 */
	public int getMarkerCount() {
		int count = 0;
		if (compilationUnitMap != null) {
			Iterator children = compilationUnitMap.values().iterator();
			while (children.hasNext()) {
				CompilationUnitCodeCoverage child = (CompilationUnitCodeCoverage) children.next();
				count += child.getMarkerCount();
			}			
		}
		return count;
	}

	public void createMarkers(IProgressMonitor monitor) {
		if (compilationUnitMap != null) {
			Iterator children = compilationUnitMap.values().iterator();
			while (children.hasNext()) {
				CompilationUnitCodeCoverage child = (CompilationUnitCodeCoverage) children.next();
				child.createMarkers(monitor);
			}			
		}		
	}
	
	public void deleteMarkers() {
		if (compilationUnitMap != null) {
			Iterator children = compilationUnitMap.values().iterator();
			while (children.hasNext()) {
				CompilationUnitCodeCoverage child = (CompilationUnitCodeCoverage) children.next();
				child.deleteMarkers();
			}			
		}		
	}
	
	/**
	 * Appends the unit nodes themselves without checking for duplicates. Class and method
	 * coverages are instead gathered by each unit node.
	 */
	protected void addCompilationUnitCoverages(ArrayList compilationUnitCoverages) {
		if (compilationUnitMap != null) {
			Iterator children = compilationUnitMap.values().iterator();
			while (children.hasNext()) {
				compilationUnitCoverages.add(children.next());
			}			
		}
	}
	
	protected void addClassCoverages(ArrayList classCoverages) {
		if (compilationUnitMap != null) {
			Iterator children = compilationUnitMap.values().iterator();
			while (children.hasNext()) {
				((CompilationUnitCodeCoverage) children.next()).addClassCoverages(classCoverages);
			}			
		}
	}
	
	protected void addMethodCoverages(ArrayList methodCoverages) {
		if (compilationUnitMap != null) {
			Iterator children = compilationUnitMap.values().iterator();
			while (children.hasNext()) {
				((CompilationUnitCodeCoverage) children.next()).addMethodCoverages(methodCoverages);
			}			
		}
	}
}
