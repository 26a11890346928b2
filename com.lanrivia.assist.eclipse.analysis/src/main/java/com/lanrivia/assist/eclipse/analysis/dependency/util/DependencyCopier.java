/*
 * Keeps one map per node kind (project, package and type) from an original object to its copy, so
 * that copies within a graph can be shared. getCopy returns the mapped copy if there is one.
 * Otherwise it hands the original to its own copyUsing and passes this copier. The maps fill only
 * through setCopy, which getCopy never calls itself. Lookups use the originals' equals and
 * hashCode.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.util;

import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.ProjectInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;

import java.util.Collection;
import java.util.HashMap;

public class DependencyCopier {
	private HashMap projectMap;
	private HashMap packageMap;
	private HashMap typeMap;
	
	public DependencyCopier() {
		this.projectMap = new HashMap();
		this.packageMap = new HashMap();
		this.typeMap = new HashMap();
	}

	/**
	 * HashMap.values() is a live view: it reflects later setCopy calls and is not a snapshot.
	 */
	public Collection getCopiedProjects() {
		return this.projectMap.values();
	}

	public ProjectInformation getCopy(ProjectInformation original) {
		if (original == null)
			return null;
		
		ProjectInformation copy = (ProjectInformation) this.projectMap.get(original);
		// Until setCopy is called for this original, every call delegates to copyUsing again.
		if (copy == null)
			copy = original.copyUsing(this);
		return copy;
	}

	public void setCopy(ProjectInformation original, ProjectInformation copy) {
		this.projectMap.put(original, copy);
	}

	public Collection getCopiedPackages() {
		return this.packageMap.values();
	}

	public PackageInformation getCopy(PackageInformation original) {
		if (original == null)
			return null;
		
		PackageInformation copy = (PackageInformation) this.packageMap.get(original);
		if (copy == null)
			copy = original.copyUsing(this);
		return copy;
	}

	public void setCopy(PackageInformation original, PackageInformation copy) {
		this.packageMap.put(original, copy);
	}

	public Collection getCopiedTypes() {
		return this.typeMap.values();
	}

	public TypeInformation getCopy(TypeInformation original) {
		if (original == null)
			return null;
		
		TypeInformation copy = (TypeInformation) this.typeMap.get(original);
		if (copy == null)
			copy = original.copyUsing(this);
		return copy;
	}

	public void setCopy(TypeInformation original, TypeInformation copy) {
		this.typeMap.put(original, copy);
	}
}
