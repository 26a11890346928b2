/*
 * Supplies the children and parents of a tree that groups similar-code results by level: result
 * set, then projects, then packages, then files. Anything deeper is handed to the base content
 * provider. Child lookups fetch the project grouping fresh from the grouping provider on each
 * call, so the tree follows whichever grouping is current, while getParent reads the grouping from
 * the result set. Selected tree nodes can also be mapped back to their sequence or match, so
 * callers can act on a selection at any depth.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byproject;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCSnippetMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.presentation.SCTextSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ContentProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeViewPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;

public class ProjectGroupingContentProvider extends SimilarCodeBaseContentProvider {

	private final ProjectGroupingProvider projectGroupingProvider;

	public ProjectGroupingContentProvider(ContentProviderCallback presentationProvider, ProjectGroupingProvider projectGroupingProvider) {
		super(presentationProvider);
		this.projectGroupingProvider = projectGroupingProvider;
	}

	/**
	 * Without a result set every node is a leaf. Otherwise the result set's children are projects,
	 * a project's children are its packages with matches, and a package's children are its files;
	 * files and match nodes are resolved by the superclass.
	 */
	public Object[] getChildrenUnsafe(Object parentElement) throws Exception {
		SimilarCodeResultSet resultSet = getResultSet();

		if (resultSet == null)
			return EMPTY_ARRAY;

	
		if (parentElement instanceof SimilarCodeResultSet)
			return getProjectGrouping().getProjectsWithMatches();

		if (parentElement instanceof IProject) {

			IProject project = (IProject) parentElement;

			return getProjectGrouping().getPackagesWithMatches(project);

		} else if (parentElement instanceof IPackageFragment) {

			IPackageFragment fragment = (IPackageFragment) parentElement;

			return getProjectGrouping().getFilesWithMatches(fragment);
		}
		return super.getChildrenUnsafe(parentElement);
	}

	private ProjectGrouping getProjectGrouping() {
		return projectGroupingProvider.getProjectGrouping();
	}

	/**
	 * Answers from the element type alone, without computing children. A file, project, package,
	 * match or sequence always reports children, an overview match reports them only while
	 * snippets are shown, and anything else reports none.
	 */
	public boolean hasChildren(Object element) {

		if (element instanceof SimilarCodeMatch)
			return true;

		if (element instanceof SCSequence)
			return true;

		if (element instanceof SCOverviewMatchPresentation) {

			if (SimilarCodeViewPreferences.isShowingSnippets())
				return true;

		} else if (element instanceof IProject)
			return true;

		else if (element instanceof IPackageFragment)
			return true;

		else if (element instanceof SimilarCodeResourceInfo)
			return true;

		return false;
	}

	

	/**
	 * The superclass is asked first, so match and sequence nodes keep their base parents. Only
	 * grouping nodes fall through to the walk from file to package to project to result set, and
	 * null comes back when no result set is loaded or the type is unknown.
	 */
	public Object getParent(Object element) {

		SimilarCodeResultSet resultSet = getResultSet();

		if (resultSet == null)
			return null;

		Object parent = super.getParent(element);

		if (parent != null)
			return parent;

		if (element instanceof SimilarCodeResourceInfo) {

			SimilarCodeResourceInfo info = (SimilarCodeResourceInfo) element;

			return resultSet.getProjectGrouping().getPackageFragment(info);

		} else if (element instanceof IPackageFragment) {

			IPackageFragment fragment = (IPackageFragment) element;

			return resultSet.getProjectGrouping().getProject(fragment);

		} else if (element instanceof IProject) {
			return resultSet;
		}

		return null;
	}

	/**
	 * Accepts a raw sequence or its text presentation; any other selection yields null.
	 */
	public SCSequence getSequenceFromTreeSelection(Object selection) {

		if (selection instanceof SCSequence)
			return (SCSequence) selection;

		if (selection instanceof SCTextSequencePresentation) {
			SCTextSequencePresentation seqPres = (SCTextSequencePresentation) selection;

			return seqPres.getSequence();
		}

		return null;
	}

	public SimilarCodeMatch getMatchFromTreeSelection(Object selection) {

		if (selection instanceof SimilarCodeMatch)
			return (SimilarCodeMatch) selection;

		if (selection instanceof SCOverviewMatchPresentation)
			return ((SCOverviewMatchPresentation) selection).getMatchPresentation().getMatch();

		if (selection instanceof SCSnippetMatchPresentation)
			return ((SCSnippetMatchPresentation) selection).getMatchPresentation().getMatch();

		SCSequence sequence = getSequenceFromTreeSelection(selection);

		// A sequence is reduced to its tree parent, and the cast assumes that parent is a
		// SimilarCodeMatch.
		if (sequence != null)
			return (SimilarCodeMatch) getParent(sequence);

		return null;
	}
}
