package com.lanrivia.assist.eclipse.analysis.ui.dependency.action;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyAnalysis;
import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyManager;
import com.lanrivia.assist.eclipse.analysis.util.NameVisitor;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.util.JDTUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action delegate to compute dependencies for the currently selected Java elements.
 */
public class ComputeDependenciesActionDelegate implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

    // The current selection.
    private Object[] selectedObjects;

    /**
     * Get the current selection typed as the java elements therein.
     *
     * @return the current selection as a set
     */
    protected IJavaElement[] getSelection() {
        // Only Java elements and resources are kept; anything else in the selection is dropped.
        // This reads selectedObjects, so a selection must have been received first.
        ArrayList validObjects = new ArrayList();
        for (int i = 0; i < selectedObjects.length; i++) {
            if (selectedObjects[i] instanceof IJavaElement)
                validObjects.add(selectedObjects[i]);
            else if (selectedObjects[i] instanceof IResource) {

                // The IResource had better be a IJavaElement equivalent.
                validObjects.add(JavaCore.create((IResource)selectedObjects[i]));
            }
        }
        // The typed array keeps the selection order, so callers get IJavaElement[] rather than
        // Object[].
        return (IJavaElement[])validObjects.toArray(new IJavaElement[validObjects.size()]);
    }

    /**
     * Run the action.
     *
     * @param action the action being run
     */
    public void run(IAction action) {

        // Gather the analyzable elements from the current selection.
        final IJavaElement[] fragments = gatherElements(getSelection());

        // Nothing to analyze.
        if (fragments.length == 0) return;

        // Spawn the dependency analysis so that this operation can return immediately.
        Thread analysisThread = new Thread(new Runnable() {
            // Runs on a plain background thread, not the UI thread, so UI work from here must be
            // posted with asyncExec.
            public void run() {
                runInBackground(fragments);
            }
        }, "Dependency Check Thread");
        analysisThread.start();
    }

    /**
     * Run the action.
     *
     * @param selection the elements over which to run the action
     */
    public void runInBackground(IJavaElement[] selection) {

        // Do the work.
        try {

            // Create a suitable name for this dependency graph from those elements.
            StringBuffer buffer = new StringBuffer();
            // Names are joined with ", " in selection order; three elements give "n1, n2, n3".
            for (int i = 0; i < selection.length; i++) {
                if (i > 0) buffer.append(", ");
                buffer.append(NameVisitor.getName(selection[i]));
            }
            String graphName = buffer.toString();

            // Create the dependency analysis.
            DependencyAnalysis analysis = new DependencyAnalysis(graphName, selection);

            // Get the dependency view open.
            asyncOpenDependencyView();

            // Register the analysis with the dependency manager.
            DependencyManager.getInstance().addDependencyAnalysis(analysis, true);
        }

        // Clean up after an error in dependency computation.
        catch (Throwable exception) {
            // Every Throwable is caught here, because an error escaping a background thread would
            // end it without being logged.
            exception.printStackTrace();
            Logger.log("Failed to compute dependencies", exception);
        }
    }

    /**
     * Notify of a change in the selection.
     *
     * @param action the action to be informed
     * @param selection the new selection
     */
    public void selectionChanged(IAction action, ISelection selection) {

        // Save the structured elements found in the selection.
        if (selection instanceof StructuredSelection) {
            // Any non-structured selection resets to an empty array, so a stale selection is never
            // reused.
            selectedObjects = ((StructuredSelection)selection).toArray();
        } else {
            selectedObjects = new Object[0];
        }
    }

    /**
     * Notify of a change in part focus.
     *
     * @param action the action to be informed
     * @param targetPart the new active part
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

        // Do nothing if there is no part entirely.
        if (targetPart == null)
            return;

        // Do nothing if there is no site for the part.
        IWorkbenchPartSite site = targetPart.getSite();
        if (site == null)
            return;

        // Do nothing if there is no selection provider for the part.
        ISelectionProvider selectionProvider = site.getSelectionProvider();
        if (selectionProvider == null)
            return;

        // Do nothing if the selection provider offers no selection.
        ISelection selection = selectionProvider.getSelection();
        if (selection == null)
            return;

        // Save the structured elements found in the selection.
        if (selection instanceof StructuredSelection) {
            selectedObjects = ((StructuredSelection)selection).toArray();
        } else {
            selectedObjects = new Object[0];
        }
    }

    /**
     * Initialize the delegate with the window.  There is nothing to do.
     *
     * @param workbenchWindow IWorkbenchWindow
     */
    public void init(IWorkbenchWindow workbenchWindow) {
    }

    /**
     * Clean up the delegate and its resources.  There is nothing to do.
     */
    public void dispose() {
    }

    /**
     * Spawn a runnable to open the dependency view.
     */
    public static void asyncOpenDependencyView() {

        // Open the view in the UI thread.
        CodeProUI.asyncExec(new Runnable() {
            public void run() {
                // This runs on the UI thread because showView must be called there. A failure to
                // open the view is reported and does not undo the analysis registration.
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    page.showView("com.lanrivia.assist.eclipse.analysis.dependencyView");
                } catch (PartInitException pie) {
                    MessageDialog.openError(page.getWorkbenchWindow().getShell(), "Cannot open the Dependencies view", pie.getMessage());
                }
            }
        });
    }

    /**
     * Expand the given element set from all the Java elements found within
     * compilation units, within classes, etc.
     * Elements below a package are promoted to their enclosing package fragment
     * such that the dependencies are visible.
     *
     * @param selection the given elements upon which to recurse to find the set of analyzable elements beneath
     * @return the reduced set of analyzed elements
     */
    protected IJavaElement[] gatherElements(IJavaElement[] selection) {

        // Gather up the elements acceptable for visualization.
        AnalyzableElementGatherer gatherer = new AnalyzableElementGatherer();
        // The gatherer keeps projects and package fragments as they are and promotes finer
        // elements upward. Its set collapses duplicates.
        gatherer.beAcceptedByAll(JDTUtilities.getJavaElements(selection));
        return gatherer.getElements();
    }

    /**
     * The internal visitor to gather up acceptable elements.
     */
    private static class AnalyzableElementGatherer extends AbstractJDTVisitor {

        /** The gathered Java elements. */
        protected HashSet elements = new HashSet();

        /**
         * Create an instance of the class.
         */
        public AnalyzableElementGatherer() {
        }

        /**
         * Answer with the currently gathered elements.
         *
         * @return the currently gathered Java elements
         */
        public IJavaElement[] getElements() {
            // The order comes from a HashSet, so it is unspecified. Two methods of one class yield
            // a single package fragment.
            return (IJavaElement[])elements.toArray(new IJavaElement[elements.size()]);
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IJavaProject
         */
        public boolean visit(IJavaProject node) {
            // Projects and package fragments are kept whole and end the climb.
            elements.add(node);
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IPackageFragment
         */
        public boolean visit(IPackageFragment node) {
            elements.add(node);
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IClassFile
         */
        public boolean visit(IClassFile node) {
            // Class files and compilation units are replaced by their parent, the package
            // fragment.
            beAcceptedBy(node.getParent());
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.ICompilationUnit
         */
        public boolean visit(ICompilationUnit node) {
            beAcceptedBy(node.getParent());
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IPackageDeclaration
         */
        public boolean visit(IPackageDeclaration node) {
            beAcceptedBy(node.getParent());
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IImportContainer
         */
        public boolean visit(IImportContainer node) {
            beAcceptedBy(node.getParent());
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IImportDeclaration
         */
        public boolean visit(IImportDeclaration node) {
            beAcceptedBy(node.getParent());
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IType
         */
        public boolean visit(IType node) {
            // Types and members climb one parent at a time, through nested types and their
            // compilation unit, until a package fragment is reached.
            beAcceptedBy(node.getParent());
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IField
         */
        public boolean visit(IField node) {
            beAcceptedBy(node.getParent());
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IInitializer
         */
        public boolean visit(IInitializer node) {
            beAcceptedBy(node.getParent());
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jdt.core.IMethod
         */
        public boolean visit(IMethod node) {
            beAcceptedBy(node.getParent());
            return false;
        }
    }
}
