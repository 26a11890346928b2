/*
 * Turns workspace resources into manifest analysis targets. Only IFile resources whose name equals
 * "manifest.mf", ignoring case, are added to the target set. Any other resource adds nothing.
 */
package com.lanrivia.assist.eclipse.analysis.engine.manifest;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

import org.eclipse.core.resources.IFile;

public class ManifestFileAnalysisTargetType extends AnalysisTargetType {

	public ManifestFileAnalysisTargetType() {
		super();
	}


	public void addAnalysisTargets(AnalysisTargetSet targetSet, Object resource) {
		if(isManifestFile(resource)) {
			targetSet.add(new ManifestFileAnalysisTarget(this, (IFile)resource));
		}
	}

	/**
	 * Matching is case-insensitive, so "MANIFEST.MF" and "Manifest.mf" both qualify, while folders
	 * and other objects always return false.
	 */
	protected static boolean isManifestFile(Object resource) {
		if(resource instanceof IFile) {
			String name = ((IFile)resource).getName();
			if (name != null)
				if (name.equalsIgnoreCase("manifest.mf")) 
					return true;
		}
		return false;
	}

}
