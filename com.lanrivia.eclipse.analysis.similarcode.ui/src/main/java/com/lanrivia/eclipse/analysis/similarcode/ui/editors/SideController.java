/*
 * Keeps the state of one side of a side-by-side comparison: the current sequence and an optional
 * matched region that can override it. createOutlineView builds an outline tree over the
 * callback's current result set and connects a listener to it. The listener records each
 * mouse-down, and on a selection change it passes the selected sequence to setCurrentSequence,
 * which reports the change back through the callback. A context menu is built around an action
 * group and refilled from the current selection each time it opens.
 */
package com.lanrivia.eclipse.analysis.similarcode.ui.editors;

import com.lanrivia.eclipse.analysis.similarcode.core.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ProjectGroupingProvider;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCResultSetPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SimilarCodePresentationManagerImpl;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.ui.grouping.VisibleCountsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.ContentProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.LabelProviderCallback;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SequenceBasedWarningsProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.SimilarCodeBaseContentProvider;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.WarningsLabelDecorator;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.actions.MainActionGroup;
import com.lanrivia.eclipse.analysis.similarcode.ui.view.resultsets.ResultSetTreeViewer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPartSite;

class SideController
{

  /**
   * Implemented by the owner of this controller. The result set and grouping provider are read
   * from it each time they are needed. Sequence changes are reported with the controller itself as
   * the argument, so one owner can serve several sides.
   */
  public interface Callback
  {
    /**
     * The current sequence changed
     */
    void currentSequenceChanged(SideController con);

    /**
     * The current result set.
     */
    public SimilarCodeResultSet getCurrentResultSet();

    /**
     * The project grouping provider.
     */
    public ProjectGroupingProvider getProjectGroupingProvider();
  }

  /**
   * Serves as the callback for both the content provider and the label provider. The presentation
   * is looked up again on every call for whatever result set the callback returns at that moment.
   */
  private final class LabelAndContentProvidersCallback implements
      LabelProviderCallback, ContentProviderCallback
  {

    public SCResultSetPresentation getResultSetPresentation()
    {
      return SimilarCodePresentationManagerImpl.instance()
          .getResultsetPresentation(callback.getCurrentResultSet());
    }

    public VisibleCountsProvider getVisibleCountsProvider()
    {
      // Returns null, so the providers get no visible-counts provider from this callback.
      return null;
    }
  }

  /**
   * The listener for selection changes and mouse presses in the tree. 
   */
  private final class TreeListener
      implements ISelectionChangedListener, MouseListener
  {
    private final TreeViewer treeViewer;
    /**
     * Modifier keys, time and button of the last mouse-down in the tree. mouseDown sets them and
     * selectionChanged reads them.
     */
    private int stateMask;
    private long stateTime;
    private int button;

    private TreeListener(TreeViewer treeViewer)
    {
      this.treeViewer = treeViewer;
    }

    public void selectionChanged(SelectionChangedEvent event)
    {
      // If this selection is a result of a mouse event that occurred maximum 100 millis in
      // the past and if the mouse button is 2 or on Mac ctrl+mouse, don't update the compare tree.
      // This is a HACK.
      // If the Java compare editor could provide the mouse button that was used when clicking somewhere in the
      // outline pane, I could do the right thing and only change the compare source on left click.
      long allowedPrestate = System.currentTimeMillis() - 100;
      // Since && binds tighter than ||, the sequence is updated when the last mouse-down is more
      // than 100 ms old, or when it was neither button 2 nor a Ctrl click on Mac OS X. For
      // example, a button-2 press 50 ms before the selection leaves the sequence unchanged, while
      // the same press 150 ms earlier does not. Before any click stateTime is 0, so every
      // selection counts as old.
      if (stateTime < allowedPrestate || button != 2
          && !(Platform.getOS().equals(Platform.OS_MACOSX) && SWT.CTRL == (stateMask & SWT.CTRL)))
      {
        SCSequence seq = getSequenceFromTree(treeViewer);
        // Null when the selected element maps to no sequence; the current sequence is then kept.
        if (seq != null)
        {
          setCurrentSequence(seq);
        }
      }
    }

    public void mouseDoubleClick(MouseEvent e)
    {
    }

    /**
     * Only records the press; selectionChanged compares these values with the time of the
     * selection event.
     */
    public void mouseDown(MouseEvent e)
    {
      stateMask = e.stateMask;
      button = e.button;
      stateTime = System.currentTimeMillis();
    }

    public void mouseUp(MouseEvent e)
    {
    }
  }

  private SCSequence currentSequence;
  private final Callback callback;
  private final int index;
  /**
   * Optional override. While it is null, getCurrentRegion falls back to the current sequence.
   */
  private IMatchedRegion region;

  public SideController(Callback callback, int index)
  {
    this.callback = callback;
    this.index = index;
  }

  public SCSequence getCurrentSequence()
  {
    return currentSequence;    
  }

  /** Called internally or from the outline */
  public void setCurrentSequence(SCSequence sequence)
  {
    // The callback is notified on every call, even when the same sequence is set again.
    this.currentSequence = sequence;
    callback.currentSequenceChanged(this);
  }

  public IMatchedRegion getCurrentRegion()
  {
    // The cast throws ClassCastException if the current sequence is not an IMatchedRegion; a null
    // sequence comes back as null.
    return region == null ? (IMatchedRegion) getCurrentSequence() : region;
  }

  public void setCurrentRegion(IMatchedRegion region)
  {
    this.region = region;
  }

  /**
   * Builds the tree as a child of composite, with the current sequence selected, and wires one
   * listener to both mouse and selection events.
   */
  public void createOutlineView(Composite composite, final IWorkbenchPartSite site)
  {
    Tree tree = new Tree(composite, SWT.FLAT);
    TreeViewer treeViewer = createTreeViewer(tree, currentSequence);
    TreeListener listener = new TreeListener(treeViewer);
    tree.addMouseListener(listener);
    // Added only after createTreeViewer has set the initial selection, so that selection does not
    // reach setCurrentSequence or the callback.
    treeViewer.addSelectionChangedListener(listener);
    createContextMenu(treeViewer, site);
  }

  /**
   * Creates the tree viewer for showing the similar code sequences.
   */
  private TreeViewer createTreeViewer(Tree tree, SCSequence initialSelection)
  {
    TreeViewer treeViewer = new TreeViewer(tree);
    // Three levels of the input are expanded automatically when it is shown.
    treeViewer.setAutoExpandLevel(3);
    LabelAndContentProvidersCallback provider = new LabelAndContentProvidersCallback();
    EditorTreeContentProvider cp = new EditorTreeContentProvider(provider, callback
        .getProjectGroupingProvider());
    treeViewer.setContentProvider(cp);
    treeViewer.setLabelProvider(new DecoratingLabelProvider(new EditorTreeLabelProvider(provider),
        new WarningsLabelDecorator(new SequenceBasedWarningsProvider(callback
            .getProjectGroupingProvider()))));
    treeViewer.setInput(callback.getCurrentResultSet());
    // Runs after setInput. The initial sequence is mapped to its tree item by the content
    // provider.
    treeViewer.setSelection(new StructuredSelection(cp.getItem(initialSelection)));
    return treeViewer;
  }

  private void createContextMenu(final TreeViewer treeViewer, final IWorkbenchPartSite site)
  {
    // The action group gets an adapter exposing the callback's result set, the site and this tree.
    // Its listener and setter methods do nothing, so actions cannot replace the result set through
    // it.
    final MainActionGroup actionGroup = new MainActionGroup(new ResultSetTreeViewer() {

      public SimilarCodeResultSet getCurrentResultSet()
      {
        return callback.getCurrentResultSet();
      }

      public IWorkbenchPartSite getSite()
      {
        return site;
      }

      public TreeViewer getTreeViewer()
      {
        return treeViewer;
      }

      public void addCurrentResultSetListener(CurrentResultSetListener listener)
      {
      }

      public void removeCurrentResultSetListener(CurrentResultSetListener listener)
      {
      }

      public void setCurrentResultSet(SimilarCodeResultSet resultSet)
      {
      }
    });

    // Create menu manager.
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // The menu is emptied before each show and refilled by menuAboutToShow, so its entries follow
    // the selection at that moment.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager mgr)
      {
        SCCompareEditorInput.fillContextMenu(mgr, treeViewer, actionGroup);
      }
    });

    // Create menu.
    Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
    treeViewer.getControl().setMenu(menu);
    // Registering with the site lets other plug-ins contribute entries to this menu through the
    // workbench.
    site.registerContextMenu(menuMgr, treeViewer);
  }

  /**
   * Returns the sequence for the element selected in the tree. Returns null if there is no selection.
   */
  private static SCSequence getSequenceFromTree(TreeViewer treeViewer)
  {
    IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
    if (selection == null)
    {
      return null;
    }
    Object element = selection.getFirstElement();
    // The cast expects the provider installed by createTreeViewer to be a
    // SimilarCodeBaseContentProvider. An empty selection gives a null first element, which is
    // passed on to the provider as is.
    SCSequence seq = ((SimilarCodeBaseContentProvider) treeViewer.getContentProvider())
        .getSequenceFromTreeSelection(element);
    return seq;
  }
}
