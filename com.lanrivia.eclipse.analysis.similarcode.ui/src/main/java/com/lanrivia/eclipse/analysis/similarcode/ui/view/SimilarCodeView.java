/*
 * Shows the current similar-code result set as a tree whose content provider, label provider,
 * visible-counts provider and expansion agent all come from the chosen grouping method, while the
 * filter manager decides which elements pass. createPartControl builds the tree and viewer,
 * installs the grouping, then adds filters, listeners, menus and toolbar, registers with the
 * results manager and finally shows the last stored set. Result-set events from the watcher reach
 * setCurrentResultSet, and grouping changes rebuild the providers; both reset the count caches
 * before the tree reads its input again, and notify their listeners only after the tree is
 * updated. dispose undoes the registrations and saves the filter settings.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.view;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultsManager;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeManagerEvent;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeResultsListener;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCResultSetPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SimilarCodePresentationManagerImpl;
import com.lanrivia.eclipse.analysis.similarcode.ui.HelpContextIds;
import com.lanrivia.eclipse.analysis.similarcode.ui.IDisposable;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.GroupingChangeListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.GroupingMethod;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.GroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.SetGroupingMethodAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.TreeBehaviorAgent;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.VisibleCountsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.internal.SimilarCodeResultsSorter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.ErrorsFilterToggleAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.MainActionGroup;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.MinLinesFilterToggleAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.MinTokensFilterToggleAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.PatternFilterToggleAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.SetupFiltersAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.ShowSnippetsToggleActioon;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.SingleResourceFilterToggleAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.ConfigurableFilter;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.filters.FilterSettingsChangedListener;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.HistoryDropDownAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.RemoveAllResultSetsAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.RemoveResultSetAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.RepeatSearchAction;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetTreeViewer;
import com.lanrivia.utils.TreeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;

/**
 * The Similar Code view: a tree of the matches of the current result set, grouped as the user
 * chooses and filtered by the view's filters. It follows the result sets that are added and
 * removed, and its current set is kept in step with the one that carries the markers.
 */
public class SimilarCodeView extends ViewPart implements ResultSetTreeViewer, FilterManagerCallback, GroupingProvider,
		ContentProviderCallback, LabelProviderCallback, VisibleCountsProviderCallback {

	/**
	 * Package-visible and null until createPartControl runs, which is why setCurrentResultSet and
	 * updateActions check the tree before using it.
	 */
	Tree tree;
	TreeViewer treeViewer;

	private SimilarCodeResultSet currentResultSet;
	/**
	 * Holds CurrentResultSetListener instances, told only when the shown set actually changes.
	 */
	private ListenerList currentResultSetListeners = new ListenerList();
	/**
	 * Holds GroupingChangeListener instances, told after each grouping switch has rebuilt the
	 * tree.
	 */
	private ListenerList groupingChangeListeners = new ListenerList();

	private GroupingMethod groupingMethod;
	private SimilarCodeBaseLabelProvider labelProvider;
	private VisibleCountsProvider visibleCountsProvider;
	private TreeBehaviorAgent treeBehaviorAgent;

	private SimilarCodeViewFilterManager filterManager;
	private MainActionGroup actionGroup;
	private SimilarCodeWatcher watcher;
	private ViewerCurrentResultSetSynchronizer synchronizer;
	/**
	 * Actions from register that implement IDisposable; each is disposed when the view is
	 * disposed.
	 */
	private List disposables = new ArrayList();

	/**
	 * Of the three preference callbacks only the snippets one does anything: a full refresh makes
	 * every label be computed again.
	 */
	private SimilarCodeViewPreferences.Listener preferencesListener = new SimilarCodeViewPreferences.Listener() {
		public void linkWithEditorPreferenceChanged() {
		}

		public void showingSnippesPreferenceChanged() {
			treeViewer.refresh();
		}

		public void groupingMethodPreferenceChanged() {
		}
	};

	/**
	 * Follows the result sets of the manager: a new set is shown when this view is on top, and
	 * when sets go away the last remaining one is shown.
	 */
	static class SimilarCodeWatcher implements SimilarCodeResultsListener {
		final SimilarCodeView view;

		SimilarCodeWatcher(SimilarCodeView view) {
			this.view = view;
		}

		/**
		 * The work is posted with asyncExec, so it runs later on the UI thread, where widgets may
		 * be touched.
		 */
		public void addedResultSets(final SimilarCodeManagerEvent event) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Switches to the event's first result set only when this view is the top window. Actions
					// are updated either way.
					if (CodeProUI.isTopWindow(view)) {
						// Reads index 0, so the event must carry at least one set or this throws
						// ArrayIndexOutOfBoundsException.
						view.setCurrentResultSet(event.getResultSets()[0]);
					}
					view.updateActions();
				}
			});
		}

		public void removedResultSets(SimilarCodeManagerEvent event) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The event's contents are not used; the shown set is picked from what the
					// manager still holds once the runnable runs.
					SimilarCodeResultSet[] resultSets = SimilarCodeResultsManager.getInstance().getResults();
					// With no results the view is cleared. Otherwise the last entry of the results array is
					// shown.
					if (resultSets.length == 0) {
						view.setCurrentResultSet(null);
					} else {
						view.setCurrentResultSet(resultSets[resultSets.length - 1]);
					}
					view.updateActions();
				}
			});
		}
	}

	public void createPartControl(Composite parent) {
		// SWT.MULTI permits several selected items, which the Ctrl+A handler below relies on.
		tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer = new TreeViewer(tree);
		// Hash lookup speeds mapping elements to tree items in JFace, but it requires elements
		// with consistent equals and hashCode.
		treeViewer.setUseHashlookup(true);
		treeViewer.setSorter(new SimilarCodeResultsSorter());

		// The saved grouping is restored, falling back to BY_MATCH; installGroupingMethod needs
		// treeViewer, so it must come after the viewer is created.
		groupingMethod = SimilarCodeViewPreferences.getGroupingMethod();
		if (groupingMethod == null)
			groupingMethod = GroupingMethod.BY_MATCH;
		installGroupingMethod();

		// Visible counts are cached, so any filter setting change clears them before the tree
		// counts again.
		filterManager = new SimilarCodeViewFilterManager(this);
		filterManager.bind();
		filterManager.addFilterSettingsChangedListener(new FilterSettingsChangedListener() {
			public void filterSettingsChanged(ConfigurableFilter filter) {
				if (visibleCountsProvider != null)
					visibleCountsProvider.resetCaches();
			}
		});

		tree.addSelectionListener(new SelectionAdapter() {
			/**
			 * Every selection change in the tree re-evaluates which actions are enabled.
			 */
			public void widgetSelected(SelectionEvent event) {
				updateActions();
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				// Ignores DEL, and ignores any modifier state other than exactly MOD1.
				if (event.character == '\u007F' || event.stateMask != SWT.MOD1) {
					return;
				}
				// Ctrl+A selects all items
				if (event.character == 1) {
					tree.selectAll();
					// Updates the actions for the selection made directly on the tree.
					updateActions();
				}
			}
		});
		tree.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent e) {
				// Tooltip shows the full label of the item under the pointer, counts included. Hovering
				// over empty space clears it.
				TreeItem item= tree.getItem(new Point(e.x, e.y));
				if (item == null) {
					tree.setToolTipText(""); //$NON-NLS-1$
				} else {
					Object data= item.getData();
					ILabelProvider lp= (ILabelProvider)treeViewer.getLabelProvider();
					String text= lp.getText(data);
					tree.setToolTipText(text);
				}
			}
		});

		// Built after the tree listeners, but before anything can fire them in use; double-click
		// hands the viewer selection to the group's default action.
		actionGroup = new MainActionGroup(this);
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				actionGroup.runDefaultAction((IStructuredSelection) event.getSelection());
			}
		});
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before each showing, so fillContextMenu rebuilds it for the current
		// selection every time.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				actionGroup.fillContextMenu(manager);
			}
		});
		Menu menu = menuManager.createContextMenu(tree);
		tree.setMenu(menu);
		// Registering the menu and selection provider lets the workbench see the tree's selection
		// and contribute to its context menu.
		getSite().registerContextMenu(menuManager, treeViewer);
		getSite().setSelectionProvider(treeViewer);

		// Must follow the filter manager's creation, because the filter toggle actions read its
		// filters.
		fillActionBars(getViewSite().getActionBars());

		watcher = new SimilarCodeWatcher(this);
		SimilarCodeResultsManager.getInstance().addListener(watcher);
		// Both listeners are added here and removed again in dispose.
		SimilarCodeResultsManager.getInstance().addListener((SimilarCodeResultsListener) SimilarCodePresentationManagerImpl.instance());
		synchronizer = new ViewerCurrentResultSetSynchronizer(this);
		SimilarCodeViewPreferences.addListener(preferencesListener);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(tree, HelpContextIds.VIEW);

		// Shows the last entry of the manager's results, the same rule the watcher uses after
		// removals; with none stored the tree stays empty.
		SimilarCodeResultSet[] resultSets = SimilarCodeResultsManager.getInstance().getResults();
		if (resultSets.length > 0)
			setCurrentResultSet(resultSets[resultSets.length - 1]);
		updateActions();
	}

	private void fillActionBars(IActionBars actionBars) {
		IToolBarManager toolBar = actionBars.getToolBarManager();
		toolBar.add(register(new RepeatSearchAction(this)));
		toolBar.add(register(new RemoveResultSetAction(this)));
		toolBar.add(register(new RemoveAllResultSetsAction()));
		toolBar.add(register(new HistoryDropDownAction(this)));

		IMenuManager viewMenu = actionBars.getMenuManager();
		MenuManager groupingMenu = new MenuManager("Group By");
		groupingMenu.add(new SetGroupingMethodAction(this, "Project", "groupByProject", GroupingMethod.BY_PROJECT));
		groupingMenu.add(new SetGroupingMethodAction(this, "Package", "groupByPackage", GroupingMethod.BY_PACKAGE));
		groupingMenu.add(new SetGroupingMethodAction(this, "File", "groupByFile", GroupingMethod.BY_RESOURCE));
		groupingMenu.add(new SetGroupingMethodAction(this, "Match", "groupByMatch", GroupingMethod.BY_MATCH));
		viewMenu.add(groupingMenu);
		viewMenu.add(new Separator());
		viewMenu.add(register(new PatternFilterToggleAction(filterManager.getNegativePatternFilter())));
		viewMenu.add(register(new MinLinesFilterToggleAction(filterManager.getLinesFilter())));
		viewMenu.add(register(new MinTokensFilterToggleAction(filterManager.getLinesFilter())));
		viewMenu.add(register(new ErrorsFilterToggleAction(filterManager.getErrorsFilter())));
		viewMenu.add(register(new SingleResourceFilterToggleAction(filterManager.getSingleResourceFilter())));
		viewMenu.add(new SetupFiltersAction(filterManager, getSite().getShell()));
		viewMenu.add(new Separator());
		viewMenu.add(register(new ShowSnippetsToggleActioon()));
		viewMenu.add(new Separator());
		viewMenu.add(new Action("Preferences...") {
			public void run() {
				// Opens the preference page with this ID and skips opening if no dialog is returned.
				Dialog dialog = PreferencesUtil.createPreferenceDialogOn(CodeProUI.getShell(),
						"com.lanrivia.eclipse.analysis.similarcode.ui.preferencePage", null, null);
				if (dialog != null) dialog.open();
			}
		});
		actionBars.updateActionBars();
	}

	/**
	 * Returns its argument so it can be passed straight into add; only IDisposable actions are
	 * remembered.
	 */
	private Action register(Action action) {
		if (action instanceof IDisposable)
			disposables.add(action);
		return action;
	}

	/**
	 * Providers, counts and tree behaviour all come from the grouping method.
	 */
	private void installGroupingMethod() {
		// The old agent is disposed before its replacement is made; on the first call there is
		// none.
		if (treeBehaviorAgent != null)
			treeBehaviorAgent.dispose();
		// Label and counts providers are kept in fields so getLabelProvider and
		// getVisibleCountsProvider hand out the ones of the new grouping.
		labelProvider = groupingMethod.createLabelProvider(this);
		visibleCountsProvider = groupingMethod.createCountsProvider(this);
		treeBehaviorAgent = groupingMethod.createTreeBehaviorAgent(treeViewer);
		treeViewer.setContentProvider(groupingMethod.createContentProvider(this));
		treeViewer.setLabelProvider(labelProvider);
	}

	public void setFocus() {
		tree.setFocus();
	}

	/**
	 * Unregisters from the manager and preferences first, then disposes registered actions and the
	 * agent, and saves filter settings before the part itself is disposed.
	 */
	public void dispose() {
		SimilarCodeResultsManager.getInstance().removeListener(watcher);
		SimilarCodeResultsManager.getInstance().removeListener((SimilarCodeResultsListener) SimilarCodePresentationManagerImpl.instance());
		if (synchronizer != null)
			synchronizer.dispose();
		SimilarCodeViewPreferences.removeListener(preferencesListener);
		for (Iterator iter = disposables.iterator(); iter.hasNext();) {
			((IDisposable) iter.next()).dispose();
		}
		if (treeBehaviorAgent != null)
			treeBehaviorAgent.dispose();
		if (filterManager != null)
			filterManager.writePreferences();
		super.dispose();
	}

	/**
	 * Enables the context actions for the current selection.
	 */
	public void updateActions() {
		// Skips the update before the action group exists or after the tree is disposed, which
		// covers watcher runnables that run late.
		if (actionGroup != null && !tree.isDisposed()) {
			actionGroup.setContext(null);
			getViewSite().getActionBars().updateActionBars();
		}
	}

	//
	// Current result set.
	//

	public SimilarCodeResultSet getCurrentResultSet() {
		return currentResultSet;
	}

	/**
	 * Shows the given set, or nothing for null, and tells the listeners when it differs from the
	 * one shown.
	 */
	public void setCurrentResultSet(SimilarCodeResultSet resultSet) {
		// Silently does nothing before the control exists or once it is disposed, so late
		// asynchronous calls are harmless.
		if (tree == null || tree.isDisposed())
			return;
		SimilarCodeResultSet previous = currentResultSet;
		currentResultSet = resultSet;
		// Caches are cleared before setInput so counts of the previous set are never shown for the
		// new one.
		if (visibleCountsProvider != null)
			visibleCountsProvider.resetCaches();
		treeViewer.setInput(resultSet);
		if (resultSet != null) {
			setContentDescription(resultSet.getDescription());
			expandTree();
		} else {
			setContentDescription("");
		}
		// Compares by identity: setting the same set again re-reads and re-expands the tree but
		// tells no listener; listeners receive the previous set, possibly null.
		if (previous != resultSet) {
			Object[] listeners = currentResultSetListeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				((CurrentResultSetListener) listeners[i]).currentResultSetChanged(this, previous);
			}
		}
	}

	private void expandTree() {
		// Applies the general auto-expansion first, then lets the agent expand further to files
		// when it prefers that for the minimum and maximum expansion levels of the top items.
		TreeUtils.autoExpandTree(treeViewer);
		if (treeBehaviorAgent != null && treeBehaviorAgent.isExpandToFilesEnabled()) {
			TreeItem[] items = tree.getItems();
			if (treeBehaviorAgent.isExpandToFilesPreferable(TreeUtils.getMinimumExpansionLevel(items),
					TreeUtils.getMaximumExpansionLevel(items)))
				treeBehaviorAgent.expandToFiles(treeViewer);
		}
	}

	public void addCurrentResultSetListener(CurrentResultSetListener listener) {
		currentResultSetListeners.add(listener);
	}

	public void removeCurrentResultSetListener(CurrentResultSetListener listener) {
		currentResultSetListeners.remove(listener);
	}

	//
	// Callbacks of the tree's providers and filters.
	//

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public SimilarCodeBaseLabelProvider getLabelProvider() {
		return labelProvider;
	}

	public VisibleCountsProvider getVisibleCountsProvider() {
		return visibleCountsProvider;
	}

	/**
	 * Null while no result set is shown.
	 */
	public SCResultSetPresentation getResultSetPresentation() {
		// The presentation is looked up from the shared presentation manager for the shown set on
		// every call.
		if (currentResultSet == null)
			return null;
		return SimilarCodePresentationManagerImpl.instance().getResultsetPresentation(currentResultSet);
	}

	/**
	 * Filter callback from the tree; the decision is left entirely to the filter manager.
	 */
	public boolean select(Object context) {
		return filterManager.select(context);
	}

	//
	// Grouping.
	//

	public GroupingMethod getGroupingMethod() {
		return groupingMethod;
	}

	public void setGroupingMethod(GroupingMethod method) {
		// A null or unchanged method returns early, so there is no preference write, rebuild or
		// notification.
		if (method == null || method == groupingMethod)
			return;
		groupingMethod = method;
		// The choice is saved before rebuilding, so the next createPartControl starts with it.
		SimilarCodeViewPreferences.setGroupingMethod(method);
		// Painting is switched off while providers are swapped and the tree re-expanded; the
		// finally block turns it back on even if the rebuild throws.
		tree.setRedraw(false);
		try {
			installGroupingMethod();
			// Setting the same input again makes the viewer rebuild every item with the new
			// content and label providers.
			treeViewer.setInput(currentResultSet);
			if (currentResultSet != null)
				expandTree();
		} finally {
			tree.setRedraw(true);
		}
		Object[] listeners = groupingChangeListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((GroupingChangeListener) listeners[i]).groupingChanged();
		}
	}

	public void addGroupingChangeListener(GroupingChangeListener listener) {
		groupingChangeListeners.add(listener);
	}
}
