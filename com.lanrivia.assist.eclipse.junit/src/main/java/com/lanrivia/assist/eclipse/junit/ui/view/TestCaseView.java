package com.lanrivia.assist.eclipse.junit.ui.view;

import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.assist.eclipse.junit.generation.parser.TestCaseParser;
import com.lanrivia.assist.eclipse.junit.generation.util.TemplateUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestElement;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.ui.dialog.TestCaseViewFilterDialog;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.view.CodeProViewPart;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Shows a tree representing the test case of the compilation unit in the active
 * editor. Generated tests and fixtures are shown in an italic font, while other
 * items use the normal tree font.
 * <p>
 * Tests shown with red text have not been verified.
 * </p>
 */
public class TestCaseView extends CodeProViewPart {
    // Preferences used to locate and parse test cases
    private TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();

    // The tree contained in this view part
    private Tree tree;

    // The font rendering of the tree's current content
    private Font normalTreeFont;

    // The font rendering of generated test cases in the tree
    private Font generatedTreeFont;

    // The viewer with which this outline is associated
    private TreeViewer treeViewer;

    /**
     * Filter that filters out elements based on the user selection in the filter dialog.
     */
    OutlineFilter outlineFilter;

    // The color used for tests that have not been verified
    private Color nonVerifiedColor;

    // Contains the parsed information associate with the currently active editor and its test cases
    private ExistingUnitTestCompilationUnit unitTestCompilationUnit;

    /**
     * Tracks the active editor. canVerify reads its previous editor directly.
     */
    private TestCasePartListener partListener;

    // The action invoked to indicate that a test or group of tests has been verified
    protected Action markVerifiedAction;

    // The context-menu item to mark verified
    protected MenuItem markVerifiedItem;

    /**
     * True while the tree is being rebuilt, so programmatic selection changes are not treated as
     * user clicks.
     */
    private boolean ignoreSelectionEvents;

    /**
     * The unique ID for this view
     */
    public static final String VIEW_ID = "com.lanrivia.assist.eclipse.junit.testCaseView";

    /**
     * Answer an array of ExistingUnitTests representing the user specified selection of
     * ExistingUnitTest from this view.
     *
     * @return the selected ExistingUnitTests
     */
    public ExistingUnitTest[] getSelectedUnitTests() {
        ISelection selection = treeViewer.getSelection();
        ArrayList tests = new ArrayList();
        if (selection instanceof IStructuredSelection) {
            for (Iterator selectedItems = ((IStructuredSelection) selection).iterator(); selectedItems.hasNext();) {
                Object selectedItem = selectedItems.next();
                // Groups and other elements are skipped, so selecting only a group gives an empty
                // array.
                if (selectedItem instanceof ExistingUnitTest) {
                    tests.add(selectedItem);
                }
            }
        }
        return (ExistingUnitTest[]) tests.toArray(new ExistingUnitTest[tests.size()]);
    }

    /**
     * Answer an array of ExistingUnitTests representing the user implicitly specified selection of
     * ExistingUnitTest from this view. For example, if a user selects a group filed with ExistingUnitTests,
     * that specifies an implicit array of existing unit test occurrences.
     *
     * @return the implicitly selected ExistingUnitTests
     */
    public ExistingUnitTest[] getImplicitlySelectedUnitTests() {
        ISelection selection = treeViewer.getSelection();
        ArrayList tests = new ArrayList();
        if (selection instanceof IStructuredSelection) {
            for (Iterator selectedItems = ((IStructuredSelection) selection).iterator(); selectedItems.hasNext();) {
                Object selectedItem = selectedItems.next();
                // A test that is selected along with its group is added twice.
                if (selectedItem instanceof ExistingUnitTest) {
                    tests.add(selectedItem);
                } else if (selectedItem instanceof ExistingUnitTestGroup) {
                    ExistingUnitTestGroup group = (ExistingUnitTestGroup) selectedItem;
                    ExistingUnitTest[] unitTests = group.getUnitTests();
                    for (int i = 0; i < unitTests.length; i++) {
                        tests.add(unitTests[i]);
                    }
                }
            }
        }
        return (ExistingUnitTest[]) tests.toArray(new ExistingUnitTest[tests.size()]);
    }

    private Font getNormalTreeFont() {
        return normalTreeFont;
    }

    private Font getGeneratedTreeFont() {
        // Created only on first use, after normalTreeFont has been captured, and released in
        // dispose.
        if (generatedTreeFont == null) {
            // Derive an italic variant of the current tree font
            FontData[] oldData = normalTreeFont.getFontData();
            int dataCount = oldData.length;
            FontData[] newData = new FontData[dataCount];
            for (int i = 0; i < dataCount; i++) {
                // Each FontData is copied through its string form, so the tree's own font data is
                // not changed. setStyle replaces the whole style, so a bold font becomes plain
                // italic.
                FontData data = new FontData(oldData[i].toString());
                data.setStyle(SWT.ITALIC);
                newData[i] = data;
            }
            generatedTreeFont = new Font(tree.getDisplay(), newData);
        }
        return generatedTreeFont;
    }

    private Color getNonVerifiedColor() {
        // Created lazily and released in dispose.
        if (nonVerifiedColor == null) {
            nonVerifiedColor = new Color(getViewSite().getShell().getDisplay(), 255, 0, 0);
        }
        return nonVerifiedColor;
    }

    /**
     * Create the tree, its context menu, the viewer and the view actions.
     */
    protected void createPartContentImpl(Composite parent) {
        // Create and configure the tree to reflect the class content
        tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        tree.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        tree.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                updateActions();
            }
        });

        // Save this font which may be used subsequently
        normalTreeFont = tree.getFont();

        // The menu item and the toolbar action must both exist before updateActions runs.
        // createTreeViewer also creates partListener, which canVerify dereferences.
        createTreeMenu();
        createTreeViewer();
        createActionBar();

        // Set the help context for the view
        HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.test_case_outline_view_context");
    }

    /**
     * Create a context sensitive menu for this tree
     */
    protected void createTreeMenu() {
        Menu treeMenu = new Menu(tree);
        markVerifiedItem = new MenuItem(treeMenu, SWT.PUSH);
        markVerifiedItem.setText("Mark &Verified");
        markVerifiedItem.setImage(CodeProJUnit.getImage("dlcl16/markVerified_disabled.gif"));
        markVerifiedItem.setEnabled(false);
        markVerifiedItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                markVerified();
            }
        });
        tree.setMenu(treeMenu);
    }

    // Create the actual content of the viewpart.
    protected void createTreeViewer() {
        // create a tree viewer using the registered content and label providers.
        treeViewer = new TreeViewer(tree);
        // Hash lookup speeds up update and setExpandedElements on model elements. It relies on
        // their equals and hashCode staying stable while they are in the viewer.
        treeViewer.setUseHashlookup(true);
        treeViewer.setLabelProvider(new TestCaseLabelProvider());
        treeViewer.setContentProvider(new TestCaseTreeContentProvider());
        outlineFilter = new OutlineFilter(this);
        treeViewer.addFilter(outlineFilter);

        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // A single click shows the element in the editor while focus stays in this view. A
                // double click below leaves focus in the editor.
                if (!isIgnoreSelectionEvents()) {
                    openInEditor(event.getSelection(), true);
                }
            }
        });

        // Open the selected element in an editor on double click
        treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                openInEditor(event.getSelection(), false);
            }
        });

        // Handle a `v' press as a "mark verified"
        tree.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Only a lowercase 'v' character triggers this, so Shift+V does not.
                if (event.character == 'v' && canVerify(getSelectedUnitTests())) {
                    markVerified();
                }
            }
        });

        // Publishes this view's selection to the rest of the workbench.
        getSite().setSelectionProvider(treeViewer);
        // Set the input for the view
        IEditorPart editor = getSite().getPage().getActiveEditor();
        // The listener registers itself with the page and with the current editor.
        partListener = new TestCasePartListener(editor);
        // There is no earlier state to keep on the first fill.
        updateTreeViewer(editor, false);
    }

    protected void createActionBar() {
        // Create view toolbar actions
        markVerifiedAction = new Action("markVerified") {
            public void run() {
                markVerified();
            }
        };
        markVerifiedAction.setText("Mark Verified");
        markVerifiedAction.setToolTipText("Mark Verified");
        markVerifiedAction.setEnabled(false);
        CodeProJUnit.setActionImageDescriptors(markVerifiedAction, "markVerified");
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBar = actionBars.getToolBarManager();
        toolBar.add(new Separator());
        toolBar.add(markVerifiedAction);

        Action filterAction = new Action("filter", CodeProJUnit.getImageDescriptor("elcl16/filter_history.gif")) {
            public void run() {
                TestCaseViewFilterDialog dialog =
                    new TestCaseViewFilterDialog(getViewSite().getShell(), TestCaseView.this, outlineFilter);
                dialog.open();
            }
        };
        filterAction.setText("Filter...");
        filterAction.setToolTipText("Filter outline contents");
        IMenuManager menuManager = actionBars.getMenuManager();
        menuManager.add(filterAction);
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        if (tree != null) {
            tree.setFocus();
        }
    }

    /**
     * Notification that the filters have changed such that the contents should be updated
     */
    public void filterChanged() {
        treeViewer.refresh();
    }

    /**
     * Clean up any resources allocated during the use of this view
     */
    public void dispose() {
        // The tree's own font is not disposed here because the view did not create it. Only the
        // derived italic font and the red color are released.
        super.dispose();
        if (partListener != null) {
            // Removes the page listener and the editor property listener, so no more rebuilds are
            // queued for this view.
            partListener.dispose();
        }
        if (generatedTreeFont != null) {
            generatedTreeFont.dispose();
            generatedTreeFont = null;
        }
        if (nonVerifiedColor != null) {
            nonVerifiedColor.dispose();
            nonVerifiedColor = null;
        }
    }

    protected void updateActions() {
        ExistingUnitTest[] unitTests = getSelectedUnitTests();
        boolean canVerify = canVerify(unitTests);
        markVerifiedAction.setEnabled(canVerify);
        if (canVerify) {
            // The menu item's image is swapped by hand to match its enabled state. The toolbar
            // action takes its images from setActionImageDescriptors.
            markVerifiedItem.setEnabled(true);
            markVerifiedItem.setImage(CodeProJUnit.getImage("elcl16/markVerified.gif"));
        } else {
            markVerifiedItem.setEnabled(false);
            markVerifiedItem.setImage(CodeProJUnit.getImage("dlcl16/markVerified_disabled.gif"));
        }

    }

    public boolean isIgnoreSelectionEvents() {
        return ignoreSelectionEvents;
    }

    public void setIgnoreSelectionEvents(boolean ignoreSelectionEvents) {
        this.ignoreSelectionEvents = ignoreSelectionEvents;
    }

    private boolean canVerify(ExistingUnitTest[] unitTests) {
        // Verifying is blocked while the active editor has unsaved changes. Otherwise it needs at
        // least one unverified test in the selection, so an empty selection gives false.
        if (partListener.previousEditor != null && partListener.previousEditor.isDirty()) {
            return false;
        }
        int count = unitTests.length;
        for (int i = 0; i < count; i++) {
            if (!unitTests[i].isVerified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Open an editor for the selected <code>StructuredSelection</code> containing
     * the source information for that selection.
     *
     * @param selection The currently selected <code>ISelection</code>
     */
    protected void openInEditor(ISelection selection, boolean keepFocus) {
        if (selection instanceof StructuredSelection) {
            // Only the first element of a multiple selection is opened.
            Object element = ((StructuredSelection) selection).getFirstElement();
            // Selectable item, like a test method
            if (element instanceof ExistingUnitTestElement) {
                IJavaElement javaElement = ((ExistingUnitTestElement) element).getJavaElement();
                if (javaElement != null) {
                    openInEditor(javaElement, keepFocus);
                }
            }
            // A plain Java element
            else if (element instanceof IJavaElement) {
                openInEditor((IJavaElement) element, keepFocus);
            }
        }
    }

    /**
     * Open an editor for the given <code>IJavaElement</code>
     *
     * @param element The <code>IJavaElement</code> for which the Editor will be open
     */
    protected void openInEditor(IJavaElement element, boolean keepFocus) {
        // Only a compilation unit or class file can be opened. An element with neither above it
        // opens nothing.
        IJavaElement editableAncestor = getEditableAncestor(element);
        // open in the appropriate editor
        if (editableAncestor != null) {
            try {
                IEditorPart editor = JavaUI.openInEditor(editableAncestor);
                JavaUI.revealInEditor(editor, element);

                if (keepFocus) {
                    setFocus();
                }
            } catch (Exception exception) {
                // Any failure while opening or revealing is logged and not passed on.
                Logger.log("Could not open editor", exception);
            }
        }
    }

    /**
     * Returns the first Java Element to represent the editable ancestor. Either
     * IClassFile or ICompilationUnit
     */
    private IJavaElement getEditableAncestor(IJavaElement test) {
        // Walks up the parents, starting with the element itself. The result is null if no such
        // ancestor exists.
        while (test != null) {
            if (test instanceof ICompilationUnit || test instanceof IClassFile) {
                break;
            }
            test = test.getParent();
        }
        return test;
    }

    /**
     * Mark the selected unverified tests as verified
     */
    protected void markVerified() {
        // Save the current state of the view prior to updating it
        Object[] expandedElements = treeViewer.getExpandedElements();
        ISelection selection = treeViewer.getSelection();
        ExistingUnitTest[] selectedTests = getSelectedUnitTests();
        for (int i = 0; i < selectedTests.length; i++) {
            ExistingUnitTest test = selectedTests[i];
            if (!test.isVerified()) {
                try {
                    // A failure on one test is logged and the loop goes on with the rest.
                    test.clearUnverifiedFlag();
                    treeViewer.update(test, null);
                } catch (JavaModelException jme) {
                    Logger.log("Failed while marking tests verified", jme);
                }
            }
        }
        updateTreeViewer(expandedElements, selection);
        updateActions();
        // The rebuild queued just above runs asynchronously, after this setInput has reset the
        // viewer. The saved expansion and selection are then applied on top of the new input.
        treeViewer.setInput(unitTestCompilationUnit);
    }

    /**
     * If these values are non null they will be used to return the tree to an expanded/selected state.
     *
     * @param expandedElements
     * @param oldSelection
     */
    protected void updateTreeViewer(Object[] expandedElements, ISelection oldSelection) {
        Runnable runnable = new Runnable() {
            public void run() {
                // This runs later on the UI thread, possibly after the view has been closed, so a
                // disposed tree is skipped.
                if (!tree.isDisposed()) {
                    // While the tree is rebuilt and the old selection restored, selection events
                    // must not open editors. The finally block always turns this back off, even if
                    // the refresh throws.
                    setIgnoreSelectionEvents(true);
                    /*
                     * Temporarily turn off redraw so that the tree does not
                     * flicker while it is being rebuilt
                     */
                    ((Tree) tree).setRedraw(false);
                    try {
                        // First refresh the tree's contents
                        treeViewer.refresh();

                        // Expand all to force evaluation of all children
                        treeViewer.expandAll();

                        // Collapse all
                        treeViewer.collapseAll();

                        // Iterate the items and update the appropriate fonts/colors
                        updateItems(treeViewer.getTree().getItems());

                        // Expand the first two levels
                        treeViewer.expandToLevel(2);

                        // Use the provided expanded elements to restore the tree
                        refreshState();
                    } finally {
                        ((Tree) tree).setRedraw(true);
                        setIgnoreSelectionEvents(false);
                    }
                }
            }

            private void updateItems(TreeItem[] items) {
                for (int i = 0; i < items.length; i++) {
                    updateItem(items[i]);
                }
            }

            private void updateItem(TreeItem item) {
                Object data = item.getData();
                if (data instanceof ExistingUnitTest) {
                    ExistingUnitTest testMethod = (ExistingUnitTest) data;
                    if (testMethod.isGenerated()) {
                        item.setFont(getGeneratedTreeFont());
                    } else {
                        item.setFont(getNormalTreeFont());
                    }
                    if (testMethod.isVerified()) {
                        // A null foreground restores the tree's default color for verified tests.
                        item.setForeground(null);
                    } else {
                        item.setForeground(getNonVerifiedColor());
                    }
                } else if (data instanceof ExistingUnitTestFixture) {
                    ExistingUnitTestFixture fixture = (ExistingUnitTestFixture) data;
                    if (fixture.isGenerated()) {
                        item.setFont(getGeneratedTreeFont());
                    } else {
                        item.setFont(getNormalTreeFont());
                    }
                } else if (data instanceof IMethod) {
                    // Check to see if this is an accessor that was generated as part of a test
                    TreeItem parent = item.getParentItem();
                    data = parent.getData();
                    if (data instanceof ExistingUnitTestFixture) {
                        ExistingUnitTestFixture fixture = (ExistingUnitTestFixture) data;
                        if (fixture.isAccessorGenerated()) {
                            item.setFont(getGeneratedTreeFont());
                        } else {
                            item.setFont(getNormalTreeFont());
                        }
                    }
                }
                // Now walk the children and do the same check
                updateItems(item.getItems());
            }

            private void refreshState() {
                // State is restored only when both expansion and selection were captured. A fresh
                // editor therefore just gets the default two-level expansion.
                if (expandedElements == null || oldSelection == null) {
                    return;
                }
                ArrayList elementList = new ArrayList();
                for (int i = 0; i < expandedElements.length; i++) {
                    Object expandedElement = expandedElements[i];
                    // Every expanded element is cast to ExistingUnitTestElement. The re-parsed
                    // model holds new instances, so each one is matched by its path from the root.
                    expandedElement =
                        findCorresponding(unitTestCompilationUnit, (ExistingUnitTestElement) expandedElement);
                    if (expandedElement != null) {
                        elementList.add(expandedElement);
                    }
                }
                treeViewer.setExpandedElements(elementList.toArray());
                elementList.clear();

                if (oldSelection instanceof IStructuredSelection) {
                    for (Iterator selectedElements = ((IStructuredSelection) oldSelection).iterator(); selectedElements
                        .hasNext();) {
                        Object selectedElement = selectedElements.next();
                        if (selectedElement instanceof ExistingUnitTestElement) {
                            selectedElement =
                                findCorresponding(unitTestCompilationUnit, (ExistingUnitTestElement) selectedElement);
                            if (selectedElement != null) {
                                elementList.add(selectedElement);
                            }
                        }
                    }
                }
                // If nothing from the old selection survives, the current selection is left as it
                // is.
                if (!elementList.isEmpty()) {
                    treeViewer.setSelection(new StructuredSelection(elementList));
                }
            }
        };
        getViewSite().getShell().getDisplay().asyncExec(runnable);
    }

    /**
     * Update the tree's contents based on the input editor
     */
    protected void updateTreeViewer(IEditorPart editor, boolean preserveState) {
        ExistingUnitTestCompilationUnit previousUnitTest = unitTestCompilationUnit;
        // The model is cleared before any work, so a disposed tree or a failed parse leaves no
        // stale model behind.
        unitTestCompilationUnit = null;
        if (((tree).isDisposed())) {
            return;
        }
        if (editor != null) {
            IEditorInput editorInput = editor.getEditorInput();
            IJavaElement element = (IJavaElement) editorInput.getAdapter(IJavaElement.class);
            if (element instanceof ICompilationUnit) {
                ICompilationUnit compilationUnit = (ICompilationUnit) element;
                ICompilationUnit previousCompilationUnit =
                    previousUnitTest == null ? null : previousUnitTest.getTestCaseCompilationUnit();

                // Force an open of the compilation unit so the AST is available.
                if (!compilationUnit.isOpen()) {
                    try {
                        compilationUnit.open(new NullProgressMonitor());
                    } catch (JavaModelException jme) {
                        Logger.log("Unable to open " + compilationUnit.getElementName(), jme);
                    }
                }

                if (compilationUnit.isOpen()) {
                    try {
                        unitTestCompilationUnit = TestCaseParser.parseTestCase(compilationUnit, preferences);
                        if (unitTestCompilationUnit == null) {
                            // The editor's class was not parsed as a test case, so the test class
                            // generated for it is looked up through the test generation
                            // preferences.
                            compilationUnit = getTestClass(compilationUnit);
                            if (compilationUnit != null && compilationUnit.isOpen()) {
                                // When the open editor is not itself a test case and maps to the
                                // same test class as before, the previous model is reused. The
                                // early return also skips setting the input and rebuilding the
                                // tree.
                                if (previousCompilationUnit != null && previousCompilationUnit.equals(compilationUnit)) {
                                    // Just return the previous information to save ourselves the expense
                                    unitTestCompilationUnit = previousUnitTest;
                                    return;
                                }
                                unitTestCompilationUnit = TestCaseParser.parseTestCase(compilationUnit, preferences);
                            }
                        }
                    } catch (Exception exception) {
                        Logger.log("Unable to parse " + compilationUnit.getElementName(), exception);
                    }
                }
            }
        }
        // Optionally remember the expansion and selection state
        Object[] expandedElements = null;
        ISelection selection = null;
        // Expansion and selection must be read before setInput, because changing the input resets
        // them.
        if (preserveState) {
            expandedElements = treeViewer.getExpandedElements();
            selection = treeViewer.getSelection();
        }

        // Set the input for the viewer
        treeViewer.setInput(unitTestCompilationUnit);
        updateTreeViewer(expandedElements, selection);
    }

    private ICompilationUnit getTestClass(ICompilationUnit targetClass) {
        try {
            IJavaProject targetProject = targetClass.getJavaProject();
            String typeName = targetClass.getElementName();
            // Strips the extension, so "Foo.java" (8 characters) becomes "Foo" (8 - 5 = 3).
            if (typeName.endsWith(".java")) {
                typeName = typeName.substring(0, typeName.length() - 5);
            }
            IType targetType = targetClass.getType(typeName);
            // Only the primary type, the one named like the file, is used to derive the test
            // location.
            if (!targetType.exists()) {
                return null;
            }
            TemplateContext templateContext = TemplateUtilities.getTemplateContext(targetProject, targetType);
            IJavaProject testProject = getTestProject(templateContext);
            if (testProject == null || !testProject.exists()) {
                return null;
            }
            IPackageFragmentRoot sourceFolder = getTestSourceFolder(templateContext, testProject);
            if (sourceFolder == null || !sourceFolder.exists()) {
                return null;
            }
            IPackageFragment packageFragment =
                sourceFolder.getPackageFragment(preferences.getTestCodePackageName(templateContext));
            if (packageFragment == null || !packageFragment.exists()) {
                return null;
            }
            ICompilationUnit compilationUnit =
                packageFragment.getCompilationUnit(preferences.getTestCodeTestClassName(templateContext) + ".java");
            if (compilationUnit == null || !compilationUnit.exists()) {
                return null;
            }
            // Opened here so the caller's isOpen check passes before parsing.
            compilationUnit.open(new NullProgressMonitor());
            return compilationUnit;
        } catch (Exception e) {
            // Any failure during the lookup is treated the same as a missing test class.
            return null;
        }
    }

    /**
     * Get the test project based on specified preferences
     *
     * @return IJavaProject The associated test project or null if it cannot be determined
     */
    private IJavaProject getTestProject(TemplateContext templateContext) {
        String projectName = preferences.getTestCodeProjectName(templateContext);
        // JavaCore.create returns a handle even for a project that does not exist, so existence
        // must be checked.
        IJavaProject testProject = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
        if (testProject.exists()) {
            return testProject;
        }
        return null;
    }

    /**
     * Get the test project source folder based on specified preferences
     *
     * @return IPackgeFragmentRoot The associated test project source folder or null if it cannot be determined
     */
    private IPackageFragmentRoot getTestSourceFolder(TemplateContext templateContext, IJavaProject testProject) {
        IPath projectPath = testProject.getPath();
        // For a project at "/P" and a folder name "test" this gives "/P/test".
        IPath sourcePath = projectPath.append(preferences.getTestCodeSourceFolderName(templateContext));
        IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(sourcePath);
        if (!folder.exists()) {
            return null;
        }
        IJavaElement element = JavaCore.create(folder);
        // A folder that is not a package fragment root yields some other element or null, and is
        // rejected.
        if (element instanceof IPackageFragmentRoot) {
            return (IPackageFragmentRoot) element;
        }
        return null;
    }

    /**
     * Compare two trees of elements returning the element in the newRoot tree that corresponds to the element in the
     * old tree.
     *
     * @param newRoot
     * @param oldElement
     * @return matchingElement or null if it cannot be determined
     */
    private Object findCorresponding(ExistingUnitTestElement newRoot, ExistingUnitTestElement oldElement) {
        // Build the path from the old element up to its root
        ArrayList path = getPathTo(oldElement);

        // Remove the last element in the path, the old root, as it is
        // used for comparison only
        ExistingUnitTestElement oldRoot = (ExistingUnitTestElement) path.remove(path.size() - 1);

        // Now start walking the path
        if (!corresponds(newRoot, oldRoot)) {
            return null;
        }
        return traversePath(newRoot, path);
    }

    /**
     * Return whether the new element corresponds to the oldElement
     *
     * @param newElement
     * @param oldElement
     * @return boolean
     */
    private boolean corresponds(Object newElement, Object oldElement) {
        /*
         * In the case where the old element is an ExistingUnitTestElement the
         * new element should map to an existing unit test element and thus by
         * ExistingUnitTestElement.correspondsTo(). Otherwise the two elements
         * must map according to equals().
         */
        if (newElement instanceof ExistingUnitTestElement) {
            if (oldElement instanceof ExistingUnitTestElement) {
                return ((ExistingUnitTestElement) newElement).correspondsTo((ExistingUnitTestElement) oldElement);
            }
            return false;
        }
        if (oldElement instanceof ExistingUnitTestElement) {
            return false;
        }
        return newElement.equals(oldElement);
    }

    private ArrayList getPathTo(ExistingUnitTestElement element) {
        ArrayList path = new ArrayList();
        while (element != null) {
            path.add(element);
            element = element.getParent();
        }
        return path;
    }

    /**
     * @param newElement
     * @param path
     * @return Object
     */
    private Object traversePath(ExistingUnitTestElement newElement, ArrayList path) {
        // The path is consumed from its end, so the list passed in is emptied as the walk
        // descends.
        ExistingUnitTestElement oldElement = (ExistingUnitTestElement) path.remove(path.size() - 1);
        // Now start walking the path
        Object[] children = newElement.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (corresponds(children[i], oldElement)) {
                if (path.isEmpty()) {
                    return children[i];
                }
                // A matching child that is not an ExistingUnitTestElement cannot be descended
                // into, so the search moves on to the next child.
                if (children[i] instanceof ExistingUnitTestElement) {
                    return traversePath((ExistingUnitTestElement) children[i], path);
                }
            }
        }
        return null;
    }

    public class TestCasePartListener implements IPartListener2, IPropertyListener, IResourceChangeListener {
        /**
         * The editor that had focus in a previous visit.
         */
        private IEditorPart previousEditor;

        public TestCasePartListener(IEditorPart previousEditor) {
            this.previousEditor = previousEditor;
            if (this.previousEditor != null) {
                previousEditor.addPropertyListener(this);
            }
            getSite().getPage().addPartListener(this);
        }

        /**
         * Perform any necessary disposal
         */
        public void dispose() {
            getSite().getPage().removePartListener(this);
            if (previousEditor != null) {
                previousEditor.removePropertyListener(this);
            }
        }

        public void partActivated(IWorkbenchPartReference ref) {
            checkEditor(ref);
        }

        public void partBroughtToTop(IWorkbenchPartReference ref) {
            checkEditor(ref);
        }

        public void partClosed(IWorkbenchPartReference ref) {
            checkEditor(ref);
        }

        public void partDeactivated(IWorkbenchPartReference ref) {
            checkEditor(ref);
        }

        public void partOpened(IWorkbenchPartReference ref) {
            checkEditor(ref);
        }

        public void partHidden(IWorkbenchPartReference ref) {
            checkEditor(ref);
        }

        public void partVisible(IWorkbenchPartReference ref) {
            checkEditor(ref);

        }

        /**
         * Input changes arrive through the editor's PROP_INPUT property instead.
         */
        public void partInputChanged(IWorkbenchPartReference ref) {
        }

        public void propertyChanged(Object source, int propId) {
            // A new input, or an editor that becomes clean again after a save or revert, is
            // re-parsed, keeping expansion and selection.
            if (propId == IEditorPart.PROP_INPUT) {
                updateTreeViewer(previousEditor, true);
            }
            // When the editor becomes clean again
            else if (propId == IEditorPart.PROP_DIRTY && !previousEditor.isDirty()) {
                updateTreeViewer(previousEditor, true);
                // and upon editing
            } else if (propId == IEditorPart.PROP_DIRTY && previousEditor.isDirty()) {
                // Unsaved edits only refresh the actions, which disables Mark Verified.
                updateActions();
            }
        }

        public void resourceChanged(IResourceChangeEvent event) {
            IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
                public boolean visit(IResourceDelta delta) throws CoreException {
                    IResource resource = delta.getResource();
                    if (resource.getType() == IResource.FILE && delta.getKind() == IResourceDelta.CHANGED
                        && ((delta.getFlags() & IResourceDelta.CONTENT) != 0)) {
                        previousEditor.getEditorInput();
                        String extension = ((IFile) resource).getFileExtension();
                        if (extension != null && "java".equals(extension)) {
                            ICompilationUnit unit = JavaCore.createCompilationUnitFrom((IFile) resource);
                            if (unit != null && unit.exists()) {
                                // Returning false stops the visit below this delta; true continues
                                // into its children.
                                return false;
                            }
                        }
                    }
                    return true;
                }
            };
            try {
                IResourceDelta delta = event.getDelta();
                // Some resource change events carry no delta at all.
                if (delta != null) {
                    delta.accept(visitor);
                }
            } catch (CoreException e) {
                Logger.log("Exception while responding to resource changed event", e.getStatus());
            }
        }

        protected void checkEditor(IWorkbenchPartReference partRef) {
            IEditorPart currentEditor = partRef.getPage().getActiveEditor();
            // Part events fire often, so the tree is rebuilt only when the active editor actually
            // changes, by identity.
            if (previousEditor != currentEditor) {
                if (previousEditor != null) {
                    previousEditor.removePropertyListener(this);
                }

                previousEditor = currentEditor;

                if (currentEditor != null) {
                    currentEditor.addPropertyListener(this);

                }

                updateTreeViewer(currentEditor, false);
            }
        }
    }

    /**
     * Viewer filter that will filter out an element based on the user selections in the filter dialog.
     */
    public static class OutlineFilter extends ViewerFilter {
        /**
         * Creates a filter that initially shows empty groups.
         */
        public OutlineFilter(TestCaseView view) {
            super();
            // Empty groups are shown until the filter dialog turns them off. The view applies a
            // change through filterChanged.
            showEmptyGroups = true;
            testCaseView = view;
        }

        public boolean getShowEmptyGroups() {
            return showEmptyGroups;
        }

        public void setShowEmptyGroups(boolean showEmptyGroups) {
            this.showEmptyGroups = showEmptyGroups;
        }

        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Don't show empty groups
            if (!showEmptyGroups && element instanceof ExistingUnitTestGroup) {
                // Only empty groups are hidden, and only when showEmptyGroups is false. Every
                // other element is always shown.
                if (((ExistingUnitTestGroup) element).getSize() == 0) {
                    return false;
                }
            }
            return true;
        }

        private boolean showEmptyGroups;

        final TestCaseView testCaseView;
    }

}
