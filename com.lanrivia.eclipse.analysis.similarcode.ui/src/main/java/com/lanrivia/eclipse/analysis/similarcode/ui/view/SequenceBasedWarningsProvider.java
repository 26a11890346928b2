/*
 * Decides whether a tree element carries warnings, working from the most specific element up.
 * Containers and sequences answer for themselves, and a file asks each of its sequences. Packages
 * and projects recurse through the files and packages that the project grouping lists as having
 * matches. The search stops at the first warning found.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.core.IWarningsContainer;
import com.lanrivia.eclipse.analysis.similarcode.core.IWarningsProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;

/**
 * An element has warnings when one of the sequences it holds has: a project through its
 * packages, a package through its files, a file through its sequences.
 */
public class SequenceBasedWarningsProvider implements IWarningsProvider {

	private final ProjectGroupingProvider groupingProvider;

	public SequenceBasedWarningsProvider(ProjectGroupingProvider groupingProvider) {
		this.groupingProvider = groupingProvider;
	}

	public boolean hasWarnings(Object element) {
		// Elements that track their own warnings are checked before the type-specific cases below.
		if (element instanceof IWarningsContainer) {
			return ((IWarningsContainer) element).hasWarnings();
		}
		if (element instanceof SCSequence) {
			return ((SCSequence) element).hasWarnings();
		}
		if (element instanceof SimilarCodeResourceInfo) {
			SCSequence[] sequences = ((SimilarCodeResourceInfo) element).getSequences();
			for (int i = 0; i < sequences.length; i++) {
				if (sequences[i].hasWarnings())
					return true;
			}
			return false;
		}
		if (element instanceof IPackageFragment) {
			// The grouping is fetched on each call, so the answer follows whatever grouping the
			// provider holds at that moment.
			SimilarCodeResourceInfo[] files = groupingProvider.getProjectGrouping().getFilesWithMatches((IPackageFragment) element);
			for (int i = 0; i < files.length; i++) {
				if (hasWarnings(files[i]))
					return true;
			}
			return false;
		}
		if (element instanceof IProject) {
			IPackageFragment[] packages = groupingProvider.getProjectGrouping().getPackagesWithMatches((IProject) element);
			for (int i = 0; i < packages.length; i++) {
				if (hasWarnings(packages[i]))
					return true;
			}
		}
		// Any other element, and a project with no warning in its packages, reports none.
		return false;
	}
}
