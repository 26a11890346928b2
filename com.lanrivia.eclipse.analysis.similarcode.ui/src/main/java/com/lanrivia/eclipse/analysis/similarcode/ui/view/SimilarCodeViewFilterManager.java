package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.ConfigurableFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.EmptyParentsFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.FilterSettingsChangedListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.LinesFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.PatternFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.SingleResourceFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.WarningsFilter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Responsible for updating contents of the Similar Code view's filters.
 * Stores filter state in preferences.
 */
public class SimilarCodeViewFilterManager implements FilterSettingsChangedListener {

	private final TreeViewer treeViewer;
	private final PatternFilter negativePatternFilter;
	private final LinesFilter linesFilter;
	private final WarningsFilter errorsFilter;
	private final EmptyParentsFilter emptyParentsFilter;
	private final SingleResourceFilter singleResourceFilter;
	/**
	 * Nesting depth of bulk updates. While above zero, individual filter changes do not refresh
	 * the tree.
	 */
	private int bulkUpdatesInProgress = 0;
	
	private ListenerList listeners= new ListenerList();
	
	private final FilterManagerCallback callback;

	public SimilarCodeViewFilterManager(FilterManagerCallback callback) {
		this.callback = callback;
		this.treeViewer = callback.getTreeViewer();
		this.negativePatternFilter = new PatternFilter(callback);
		this.linesFilter = new LinesFilter();
		this.errorsFilter = new WarningsFilter();
		this.emptyParentsFilter = new EmptyParentsFilter(callback);
		this.singleResourceFilter = new SingleResourceFilter();
	}

	public void bind() {
		// Preferences are loaded before the filters are added and before this manager listens. The
		// first filtering uses stored settings, and loading them cannot trigger an update here.
		readPreferences();

		treeViewer.addFilter(negativePatternFilter);
		treeViewer.addFilter(linesFilter);
		treeViewer.addFilter(errorsFilter);
		treeViewer.addFilter(singleResourceFilter);
		treeViewer.addFilter(emptyParentsFilter);
		
		// emptyParentsFilter is added to the viewer but not listened to, so its setting changes do
		// not go through this manager.
		negativePatternFilter.addFilterSettingsChangedListener(this);
		linesFilter.addFilterSettingsChangedListener(this);
		errorsFilter.addFilterSettingsChangedListener(this);
		singleResourceFilter.addFilterSettingsChangedListener(this);
	}

	public WarningsFilter getErrorsFilter() {
		return errorsFilter;
	}

	public LinesFilter getLinesFilter() {
		return linesFilter;
	}

	public PatternFilter getNegativePatternFilter() {
		return negativePatternFilter;
	}

	public SingleResourceFilter getSingleResourceFilter() {
		return singleResourceFilter;
	}

	private void readPreferences() {
		errorsFilter.setEnabled(SimilarCodeViewFilterPreferences.isWarningsOnlyEnabled());
		singleResourceFilter.setEnabled(SimilarCodeViewFilterPreferences.isSingleResourceEnabled());
		negativePatternFilter.setEnabled(SimilarCodeViewFilterPreferences.isNegativeExpressionEnabled());
		negativePatternFilter.setPattern(SimilarCodeViewFilterPreferences.getNegativeExpression());
		linesFilter.setMinLinesEnabled(SimilarCodeViewFilterPreferences.isMinimalLineCountEnabled());
		linesFilter.setMinLineCount(SimilarCodeViewFilterPreferences.getMinimalLineCount());
		linesFilter.setMinTokensEnabled(SimilarCodeViewFilterPreferences.isMinimalTokenCountEnabled());
		linesFilter.setMinTokensCount(SimilarCodeViewFilterPreferences.getMinimalTokenCount());
	}

	/**
	 * Filter state reaches the preference store only through this method; setting changes are not
	 * saved automatically.
	 */
	public void writePreferences() {
		SimilarCodeViewFilterPreferences.setNegativeExpressionEnabled(negativePatternFilter.isEnabled());
		SimilarCodeViewFilterPreferences.setNegativeExpression(negativePatternFilter.getPattern());
		SimilarCodeViewFilterPreferences.setMinimalLineCountEnabled(linesFilter.isMinLinesEnabled());
		SimilarCodeViewFilterPreferences.setMinimalLineCount(linesFilter.getMinLineCount());
		SimilarCodeViewFilterPreferences.setMinimalTokenCountEnabled(linesFilter.isMinTokensEnabled());
		SimilarCodeViewFilterPreferences.setMinimalTokenCount(linesFilter.getMinTokensCount());
		SimilarCodeViewFilterPreferences.setWarningsOnlyEnabled(errorsFilter.isEnabled());
		SimilarCodeViewFilterPreferences.setSingleResourceEnabled(singleResourceFilter.isEnabled());
	}

	/**
	 * Begins a bulk update; if update is already in progress, increments
	 * its level. To bulk update, call <code>beginBulkUpdate()</code> and
	 * then (optionally multiple) <code>endBulkUpdate()</code> calls in
	 * a balance. Update is performed when <code>beginBulkUpdate()</code>
	 * matches a call to <code>endBulkUpdate()</code>.
	 */
	public void beginBulkUpdate() {
		bulkUpdatesInProgress++;
	}

	/**
	 * Ends update that has started at last call to <code>beginBulkUpdate()</code>.
	 * Perform invalidation if no other bulk updates are in progress.
	 */
	public void endBulkUpdate() {
		// Each endBulkUpdate must follow a matching beginBulkUpdate; an unbalanced call fails the
		// assertion.
		Assert.isTrue(bulkUpdatesInProgress > 0, "attemp to endBulkUpdate() when no bulk update is in progress");
		// Only the outermost end updates. For example, begin, begin, end leaves depth 1 with no
		// update, and the next end reaches 0 and updates once.
		if (--bulkUpdatesInProgress != 0) {
			return;
		} else {
			performUpdate();
		}
	}

	/** Implements 
	 * {@link com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.FilterSettingsChangedListener#filterSettingsChanged(ConfigurableFilter)}
	 */
	public void filterSettingsChanged(ConfigurableFilter filter) {
		// Changes during a bulk update are dropped. The final endBulkUpdate performs one update
		// covering all of them.
		if (bulkUpdatesInProgress > 0) {
			return;
		}
		performUpdate();
	}

	/**
	 * Adds listener to receive events on all filters change.
	 * 
	 * @param listener
	 */
	public void addFilterSettingsChangedListener(FilterSettingsChangedListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes filter listener previously added with 
	 * <code>addFilterSettingsChangedListener(FilterSettingsChangedListener)</code>.
	 * 
	 * @param listener
	 */
	public void removeFilterSettingsChangedListener(FilterSettingsChangedListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Calls {@link FilterSettingsChangedListener#filterSettingsChanged(ConfigurableFilter)} on
	 * all listeners of this filter. Called when all filters are changed together
	 * (with listeners firing only one time.)
	 */
	protected void fireSettingsChanged() {
		Object[] items= listeners.getListeners();
		for (int i= 0; i < items.length; i++) {
			FilterSettingsChangedListener listener= (FilterSettingsChangedListener)items[i];
			// A null filter tells listeners that all filters may have changed together.
			listener.filterSettingsChanged(null);
		}
	}
	
	/**
	 * Performs all invalidations after bulk update.
	 */
	private void performUpdate() {
		// Listeners are notified before the tree is refreshed.
		fireSettingsChanged();
		treeViewer.refresh();
	}

	/**
	 * Returns <code>true</code>, iff all filters in this filter collection
	 * pass element <code>object</code>.
	 * 
	 * @param object
	 * @return <code>true</code>, iff all filters in this filter collection
	 * pass element <code>object</code>
	 */
	public boolean select(Object object) {
		// Applies the same filters as the viewer with a null parent element. It stops at the first
		// filter that rejects the object.
		if (
				negativePatternFilter.select(treeViewer, null, object) &&
				errorsFilter.select(treeViewer, null, object) &&
				linesFilter.select(treeViewer, null, object) &&
				emptyParentsFilter.select(treeViewer, null, object) &&
				singleResourceFilter.select(treeViewer, null, object)) {
			return true;
		} else {
			return false;
		}
	}

}
