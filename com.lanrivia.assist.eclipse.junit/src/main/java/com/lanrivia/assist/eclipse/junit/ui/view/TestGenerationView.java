/*
 * Shows one TestGenerationResult as a tree of nodes and their issues, beside a pane with the
 * details of the selected issue, and keeps both current while the run changes. createPartControl
 * builds the viewers and then takes the most recent run from TestGenerationViewListener through
 * setResult. setResult moves this view's listener registration from the old result to the new one.
 * The three listener callbacks all go through scheduleRefresh, which merges bursts of events into
 * one posted refresh, using the refreshPending flag under the view's monitor. A single selected
 * issue fills the detail pane, and a double-click opens the node's Java element in an editor.
 */
package com.lanrivia.assist.eclipse.junit.ui.view;

import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.results.IResultsNode;
import com.lanrivia.assist.eclipse.junit.generation.results.IssueFoundEvent;
import com.lanrivia.assist.eclipse.junit.generation.results.NodeChangedEvent;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenICompilationUnitNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenITypeNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenIMethodNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenTestNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationResultListener;
import com.lanrivia.assist.eclipse.junit.ui.dialog.TestGenerationViewFilterDialog;
import com.lanrivia.assist.eclipse.junit.ui.util.SelectionUtils;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The Test Generation view: the tree of the last generation run (compilation units, types,
 * methods and generated tests, each with the issues found) beside the details of the selected
 * issue and its resolutions. It follows the run while it goes on.
 */
public class TestGenerationView extends ViewPart implements TestGenerationResultListener
{
    /**
     * Passed to showView by TestGenerationViewListener to open this view.
     */
    public static final String VIEW_ID = "com.lanrivia.assist.eclipse.junit.testGenerationView"; //$NON-NLS-1$

    private TreeViewer treeViewer;
    private TestGenerationIssueViewer issueViewer;
    /**
     * One filter object is shared by the tree viewer and the filter dialog, so changes made in the
     * dialog apply once filterChanged refreshes the tree.
     */
    private final TestGenerationViewFilter filter = new TestGenerationViewFilter();
    /**
     * The run being shown; this view is registered as a listener on this result only, and it is
     * null until a run exists.
     */
    private TestGenerationResult result;
    /**
     * True from the moment a refresh is posted to the display until that refresh starts; it is
     * read and written only while holding the view's monitor.
     */
    private boolean refreshPending;

    public void createPartControl(Composite parent)
    {
        SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
        // SWT.SINGLE fits getSingleSelection, which returns null unless exactly one element is
        // selected.
        treeViewer = new TreeViewer(sash, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        treeViewer.setContentProvider(new ResultContentProvider());
        treeViewer.setLabelProvider(new ResultLabelProvider());
        treeViewer.addFilter(filter);
        // The listener uses issueViewer, which is assigned further down; this works because the
        // listener only runs on later user selections.
        treeViewer.addSelectionChangedListener(event -> {
            Object selected = SelectionUtils.getSingleSelection(event.getSelection());
            // Any selection that is not one issue (a node, several items or nothing) clears the
            // detail pane by passing null.
            issueViewer.setTestGenerationIssue(selected instanceof TestGenerationIssue ? (TestGenerationIssue) selected : null);
        });
        treeViewer.addDoubleClickListener(event -> open(SelectionUtils.getSingleSelection(event.getSelection())));

        ScrolledComposite scrolled = new ScrolledComposite(sash, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        issueViewer = new TestGenerationIssueViewer(this, scrolled);
        scrolled.setContent(issueViewer);
        // Puts the pane in its empty state before anything is selected.
        issueViewer.setTestGenerationIssue(null);
        // The tree gets three fifths of the width and the issue pane two fifths.
        sash.setWeights(new int[] { 3, 2 });

        Action filterAction = new Action("Filter...", CodeProJUnit.getImageDescriptor("elcl16/filter_history.gif")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            public void run()
            {
                new TestGenerationViewFilterDialog(getViewSite().getShell(), TestGenerationView.this, filter).open();
            }
        };
        filterAction.setToolTipText("Filter Generation Results"); //$NON-NLS-1$
        getViewSite().getActionBars().getToolBarManager().add(filterAction);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanrivia.assist.eclipse.test_generation_view_context"); //$NON-NLS-1$

        // Shows a run that started before the view opened; this must follow the creation of
        // treeViewer, because setResult only sets the tree input when the viewer exists.
        setResult(TestGenerationViewListener.getLastResult());
    }

    public void setFocus()
    {
        treeViewer.getControl().setFocus();
    }

    public void dispose()
    {
        // Unregisters, so the result stops calling back into a disposed view.
        if (result != null) result.removeListener(this);
        super.dispose();
    }

    /**
     * Shows the specified run, and follows its changes.
     */
    public void setResult(TestGenerationResult newResult)
    {
        // Nothing to do for the same result; this also keeps the view from being registered twice
        // on it.
        if (result == newResult) return;
        if (result != null) result.removeListener(this);
        result = newResult;
        if (result != null) result.addListener(this);
        // Before createPartControl or after disposal only the listener registration changes, and
        // the tree is left alone.
        if (treeViewer != null && !treeViewer.getControl().isDisposed())
        {
            treeViewer.setInput(result);
            treeViewer.expandAll();
        }
    }

    public TestGenerationResult getResult()
    {
        return result;
    }

    /**
     * Returns how many issues of the run, the specified one included, have its fingerprint.
     */
    public int getSimilarIssues(TestGenerationIssue issue)
    {
        // Walks every compilation unit root, collecting issues depth-first, then counts the ones
        // that are the given issue or share its fingerprint. For example, with issues A, B and C
        // where only B has A's fingerprint, the count for A is 2. With no run, the count is 0.
        int count = 0;
        List issues = new ArrayList();
        if (result != null)
        {
            TestGenICompilationUnitNode[] roots = result.getTestGenICompilationUnitNodes();
            for (int i = 0; i < roots.length; i++) collectIssues(roots[i], issues);
        }
        for (int i = 0; i < issues.size(); i++)
        {
            TestGenerationIssue other = (TestGenerationIssue) issues.get(i);
            if (other == issue || other.sameFingerprint(issue)) count++;
        }
        return count;
    }

    private static void collectIssues(TestGenNode node, List issues)
    {
        issues.addAll(Arrays.asList(node.getIssues()));
        IResultsNode[] children = node.getChildren();
        // Each child is cast to TestGenNode; a child of any other IResultsNode kind would throw
        // ClassCastException here.
        for (int i = 0; i < children.length; i++) collectIssues((TestGenNode) children[i], issues);
    }

    /** Shows the issue's new state. */
    public void issueWasResolved(TestGenerationIssue issue)
    {
        // refresh(true) also updates the labels, so the resolved suffix and the success icon
        // appear on items that already exist.
        treeViewer.refresh(true);
    }

    /** Applies the changed filter. */
    public void filterChanged()
    {
        // Applies the filter again, then expands, so items let back in by the filter are shown
        // open.
        treeViewer.refresh();
        treeViewer.expandAll();
    }

    private void open(Object element)
    {
        IJavaElement javaElement = null;
        // A type node that has a generated test compilation unit opens that test. Any other node
        // opens its own Java element. Issues are not TestGenNodes, so they open nothing.
        if (element instanceof TestGenITypeNode && ((TestGenITypeNode) element).getTestCompilationUnit() != null)
            javaElement = ((TestGenITypeNode) element).getTestCompilationUnit();
        else if (element instanceof TestGenNode) javaElement = ((TestGenNode) element).getJavaElement();
        if (javaElement == null) return;
        try
        {
            JavaUI.openInEditor(javaElement);
        }
        catch (Exception exception)
        {
            Logger.log("Could not open " + javaElement.getElementName(), exception); //$NON-NLS-1$
        }
    }

    // ---- TestGenerationResultListener: results change on the generation job's thread

    public void nodeStatusChanged(TestGenerationResult source, NodeChangedEvent event)
    {
        scheduleRefresh();
    }

    public void issueFound(TestGenerationResult source, IssueFoundEvent event)
    {
        scheduleRefresh();
    }

    public void testGenerationFinished(TestGenerationResult source)
    {
        scheduleRefresh();
    }

    private synchronized void scheduleRefresh()
    {
        // If a refresh is already posted, this event is dropped, because the posted refresh will
        // read the latest state. For example, ten issueFound events that arrive before the UI
        // thread runs produce one refresh. With no tree yet, events are ignored, and
        // createPartControl reads the current state later.
        if (refreshPending || treeViewer == null) return;
        refreshPending = true;
        treeViewer.getControl().getDisplay().asyncExec(() -> {
            synchronized (TestGenerationView.this)
            {
                // The flag is cleared before refreshing, so an event that arrives during the
                // refresh posts a new one instead of being lost.
                refreshPending = false;
            }
            // The view may be disposed between posting and running.
            if (!treeViewer.getControl().isDisposed())
            {
                treeViewer.refresh(true);
                treeViewer.expandAll();
            }
        });
    }

    /** Nodes have their child nodes and then their issues as children. */
    private static class ResultContentProvider implements ITreeContentProvider
    {
        public Object[] getElements(Object input)
        {
            // Only a TestGenerationResult input yields roots; a null input, meaning no run, gives
            // an empty tree.
            return input instanceof TestGenerationResult ? ((TestGenerationResult) input).getTestGenICompilationUnitNodes() : new Object[0];
        }

        public Object[] getChildren(Object element)
        {
            if (!(element instanceof TestGenNode)) return new Object[0];
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // cannot take addAll. Child nodes come before issues.
            List children = new ArrayList(Arrays.asList(((TestGenNode) element).getChildren()));
            children.addAll(Arrays.asList(((TestGenNode) element).getIssues()));
            return children.toArray();
        }

        public Object getParent(Object element)
        {
            // Assumes every tree element, issues included, is an IResultsNode.
            return ((IResultsNode) element).getParent();
        }

        public boolean hasChildren(Object element)
        {
            // Builds the whole child array on each call, including the issues.
            return getChildren(element).length > 0;
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

        public void dispose()
        {
        }
    }

    private static class ResultLabelProvider extends LabelProvider
    {
        public String getText(Object element)
        {
            String label = ((IResultsNode) element).getLabel();
            // The suffixes show the live status, which is why refreshes pass true to update
            // labels.
            if (element instanceof TestGenNode && ((TestGenNode) element).isInProgress()) label += " (in progress)"; //$NON-NLS-1$
            if (element instanceof TestGenerationIssue && ((TestGenerationIssue) element).isResolved()) label += " (resolved)"; //$NON-NLS-1$
            return label;
        }

        public Image getImage(Object element)
        {
            if (element instanceof TestGenerationIssue)
            {
                TestGenerationIssue issue = (TestGenerationIssue) element;
                // A resolved issue shows success whatever its severity. Otherwise ERROR gets the
                // error overlay, and any other severity gets the warning image.
                if (issue.isResolved()) return CodeProJUnit.getImage("ovr16/success_ovr.gif"); //$NON-NLS-1$
                return CodeProJUnit.getImage(issue.getSeverity() == IStatus.ERROR ? "ovr16/error_ovr.gif" : "ovr16/linkwarn_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (element instanceof TestGenIMethodNode) return CodeProJUnit.getImage(((TestGenIMethodNode) element).getMethod());
            if (element instanceof TestGenTestNode) return CodeProJUnit.getUnitTestImage();
            if (element instanceof TestGenITypeNode) return CodeProJUnit.getUnitTestCaseImage();
            // The fallback covers compilation unit nodes and any node kind not matched above.
            return CodeProJUnit.getUnitTestGroupImage();
        }
    }
}
