/*
 * Defines a fixed set of tree grouping strategies as constants, each an anonymous subclass that
 * builds a content provider, a label provider, a tree behavior agent and a visible-counts
 * provider. Callers take a constant, or look one up by keyword through valueOf, and call its
 * factories to set up a tree viewer. The static block puts four of the five constants into a
 * keyword map, and valueOf reads that map. Several factories return null when a grouping lacks
 * that component, so callers must check each result.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.grouping;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ResourceGrouping;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bymatch.MatchGroupingContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bymatch.MatchGroupingLabelProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bymatch.MatchGroupingTreeBehaviorAgent;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bypackage.PackageGroupingContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bypackage.PackageGroupingCountsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bypackage.PackageGroupingLabelProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.bypackage.PackageGroupingTreeBehaviorAgent;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byproject.ProjectGroupingContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byproject.ProjectGroupingCountsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byproject.ProjectGroupingLabelProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byproject.ProjectGroupingTreeBehaviorAgent;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byresource.ResourceGroupingContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byresource.ResourceGroupingLabelProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.byresource.ResourceGroupingTreeBehaviorAgent;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ContentProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.LabelProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ResultSetPresentationProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseLabelProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.VisibleCountsProviderCallback;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * This class must handle the creation of the adapters for the grouping method.
 */
public abstract class GroupingMethod {
	
	/**
	 * Declared before the static block because Java runs static initializers in text order;
	 * otherwise the block would fill a map that does not exist yet.
	 */
	private static final Map/*<String,GroupingMethod>*/ METHODS = new HashMap/*<String,GroupingMethod>*/();
	
	/**
	 * Serves as the registry key in METHODS and as part of the icon path that
	 * SetGroupingMethodAction builds. It is set only in the constructor.
	 */
	private String keyword;
	
	/**
	 * The constructor is package-private, so only code in this package can define new methods;
	 * each constant below is an anonymous subclass that calls it.
	 */
	GroupingMethod(String keyword) {
		this.keyword = keyword;
	}
	
	/**
	 * @return the keyword to uniquely identify this method
	 */
	public String getKeyword() {
		return keyword;
	}
	
	/**
	 * Create a content provider for this method.
	 * 
	 * @param pp the callbacks for the provider.
	 * @return the content provider
	 */
	public abstract SimilarCodeBaseContentProvider createContentProvider(ContentProviderCallback pp);

	/**
	 * Create a label provider for this method.
	 * 
	 * @param pp the callbacks for the provider.
	 * @return the label provider
	 */
	public abstract SimilarCodeBaseLabelProvider createLabelProvider(LabelProviderCallback pp);

	/**
	 * Create a tree behavior agent for this method.
	 * 
	 * @param treeView the tree viewer that will be managed by this method
	 * @return the tree behavior agent
	 */
	public abstract TreeBehaviorAgent createTreeBehaviorAgent(TreeViewer treeView);
	
	/**
	 * Create a visible counts provider for this method.
	 * 
	 * @param pp the callbacks for the provider.
	 * @return the visible counts provider
	 */
	public abstract VisibleCountsProvider createCountsProvider(VisibleCountsProviderCallback pp);

	
	/******************************************************************************************************
	 ********************************************* Constants **********************************************
	 ******************************************************************************************************/

	/**
	 * Method constant that groups by project.
	 */
	public static final GroupingMethod BY_PROJECT = new GroupingMethod("project") {
		@Override
		public SimilarCodeBaseContentProvider createContentProvider(ContentProviderCallback pp) {
			// The content and label providers each get their own new grouping adapter, built from
			// the same callback. The callback types are passed where a
			// ResultSetPresentationProvider is expected.
			return new ProjectGroupingContentProvider(pp,createGroupingProvider(pp));
		}

		@Override
		public SimilarCodeBaseLabelProvider createLabelProvider(LabelProviderCallback pp) {
			return new ProjectGroupingLabelProvider(pp,createGroupingProvider(pp));
		}

		@Override
		public TreeBehaviorAgent createTreeBehaviorAgent(TreeViewer treeView) {
			return new ProjectGroupingTreeBehaviorAgent(treeView);
		}
		
		@Override
		public VisibleCountsProvider createCountsProvider(VisibleCountsProviderCallback pp) {
			// Only this grouping and BY_PACKAGE supply a counts provider; the others return null.
			return new ProjectGroupingCountsProvider(pp); 
		}

		// The adapter keeps the callback in a field and fetches the result set again on every
		// getter call instead of holding a reference to it.
		private ProjectGroupingProvider createGroupingProvider(final ResultSetPresentationProvider prov) {
			return new ProjectGroupingProvider() {
				private final ResultSetPresentationProvider presentationProvider = prov;
				
				public ProjectGrouping getProjectGrouping() {
					return getResultSet().getProjectGrouping();
				}
				
				// Goes from the presentation provider to its result set presentation and then to
				// the result set; a null at either step throws a NullPointerException.
				private SimilarCodeResultSet getResultSet() {
					return presentationProvider.getResultSetPresentation().getResultSet();
				}
				
				public ResourceGrouping getResourceGrouping() {
					return getResultSet().getResourceGrouping();
				}
			};
		}

	};
	
	/**
	 * Method constant that groups by the similar code resource.
	 */
	public static final GroupingMethod BY_RESOURCE = new GroupingMethod("file") {
		// Registered under the keyword "file", so valueOf("resource") returns null.
		@Override
		public SimilarCodeBaseContentProvider createContentProvider(ContentProviderCallback pp) {
			return new ResourceGroupingContentProvider(pp);
		}

		@Override
		public SimilarCodeBaseLabelProvider createLabelProvider(LabelProviderCallback pp) {
			return new ResourceGroupingLabelProvider(pp);
		}

		@Override
		public TreeBehaviorAgent createTreeBehaviorAgent(TreeViewer treeView) {
			return new ResourceGroupingTreeBehaviorAgent(treeView);
		}
		
		@Override
		public VisibleCountsProvider createCountsProvider(VisibleCountsProviderCallback pp) {
			// This grouping has no counts provider, so the result is always null.
			return null; 
		}
	};
	
	
	/**
	 * Method constant that groups by package.
	 */
	public static final GroupingMethod BY_PACKAGE = new GroupingMethod("package") {
		@Override
		public SimilarCodeBaseContentProvider createContentProvider(ContentProviderCallback pp) {
			// The package providers take the callback directly, without the grouping adapter that
			// BY_PROJECT builds.
			return new PackageGroupingContentProvider(pp);
		}

		@Override
		public SimilarCodeBaseLabelProvider createLabelProvider(LabelProviderCallback pp) {
			return new PackageGroupingLabelProvider(pp);
		}

		@Override
		public TreeBehaviorAgent createTreeBehaviorAgent(TreeViewer treeView) {
			return new PackageGroupingTreeBehaviorAgent(treeView);
		}
		
		@Override
		public VisibleCountsProvider createCountsProvider(VisibleCountsProviderCallback pp) {
			return new PackageGroupingCountsProvider(pp);
		}
	};
	
	
	/**
	 * Method constant that shows only the found matches (no grouping).
	 */
	public static final GroupingMethod BY_MATCH = new GroupingMethod("match") {
		@Override
		public SimilarCodeBaseContentProvider createContentProvider(ContentProviderCallback pp) {
			return new MatchGroupingContentProvider(pp);
		}

		@Override
		public SimilarCodeBaseLabelProvider createLabelProvider(LabelProviderCallback pp) {
			return new MatchGroupingLabelProvider(pp);
		}

		@Override
		public TreeBehaviorAgent createTreeBehaviorAgent(TreeViewer treeView) {
			return new MatchGroupingTreeBehaviorAgent(treeView);
		}
		
		@Override
		public VisibleCountsProvider createCountsProvider(VisibleCountsProviderCallback pp) {
			// Match grouping also supplies no counts provider.
			return null; 
		}
	};
	

	
	/**
	 * Method constant for grouping by type; it provides only a label provider
	 * and is not registered for lookup by keyword.
	 */
	public static final GroupingMethod BY_TYPE = new GroupingMethod("type") {
		@Override
		public SimilarCodeBaseContentProvider createContentProvider(ContentProviderCallback pp) {
			// BY_TYPE returns null here, for the tree behavior agent and for the counts provider,
			// so it cannot drive a tree by itself.
			return null; 
		}

		@Override
		public SimilarCodeBaseLabelProvider createLabelProvider(LabelProviderCallback pp) {
			// Uses the same label provider class as BY_MATCH.
			return new MatchGroupingLabelProvider(pp);
		}

		@Override
		public TreeBehaviorAgent createTreeBehaviorAgent(TreeViewer treeView) {
			return null;
		}
		
		@Override
		public VisibleCountsProvider createCountsProvider(VisibleCountsProviderCallback pp) {
			return null; 
		}
	};
	
	
	static {
		// Every constant already exists at this point because the block comes after them in the
		// text. BY_TYPE is left out, so valueOf("type") returns null.
		GroupingMethod[] allMethods = new GroupingMethod[]{
			BY_PROJECT, BY_PACKAGE, BY_MATCH, BY_RESOURCE
		};
		for (int i = 0; i < allMethods.length; i++) {
			GroupingMethod method = allMethods[i];
			// A repeated keyword would replace the earlier entry; the four keywords here are all
			// different.
			METHODS.put(method.getKeyword(),method);
		}
	}
	
	public static GroupingMethod valueOf(String keyword) {
		// The lookup needs an exact, case-sensitive String match; an unknown or null keyword
		// returns null rather than throwing.
		return (GroupingMethod) METHODS.get(keyword);
	}
}
