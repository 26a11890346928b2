/*
 * Extends the JDT compilation unit editor so the Java source is shown next to a tests grid
 * (CodeProTestsEditorTab), either as two tabs or as a split pane, chosen by the pane-behavior
 * preference. init builds the grid tab and the title image updater for the editor input before
 * createPartControl lays out both panes, hooks focus tracking on the source text and draws the
 * grid. Selection moves both ways: setSelection highlights an AST node picked in the grid and
 * raises a flag so the next source selection event does not echo back, while selectionChanged maps
 * the source selection to its enclosing method and asks the grid to select it. Whether the source
 * text has focus decides whether grid commands run and whether the recorded text editor actions
 * are installed.
 */
package com.lanrivia.assist.eclipse.junit.editor.view;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.editor.core.CodeProTestsEditorActionContributor;
import com.lanrivia.assist.eclipse.junit.editor.core.CodeProTestsEditorImageUpdater;
import com.lanrivia.assist.eclipse.junit.editor.core.CodeProTestsEditorMessages;
import com.lanrivia.assist.eclipse.junit.editor.core.IASTNodeSelectionChangeAction;
import com.lanrivia.assist.eclipse.junit.editor.preferences.TestsEditorPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.junit.launcher.JUnitLaunchShortcut;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class CodeProTestsEditor extends CompilationUnitEditor implements
                                                    IASTNodeSelectionChangeAction
{
    /**
     * The composite handed to createPartControl, kept so getParent can return it.
     */
    private Composite parent;
    private TestsEditorPreferences preferences;
    /**
     * Non-null only in the two tabbed layouts; isTabbedMode and switchSourceTestsViews depend on
     * that.
     */
    private CTabFolder tabFolder;
    private CTabItem sourceTab;
    /**
     * In the split layouts this holds the SashForm that contains both the source viewer and the
     * grid, not just the source.
     */
    private Composite sourceComposite;
    private Composite testsComposite;
    private CTabItem testsTab;
    private CodeProTestsEditorTab testsEditorTab;
    private CodeProTestsEditorImageUpdater titleImageUpdater;
    /**
     * Set by setSelection after it highlights a node chosen in the grid; getElementAtSelection
     * reads it and clears it, so exactly one following source selection event is not sent back to
     * the grid.
     */
    boolean sourceSelectionChangedByGrid = false;

    /**
     * Cached name, filled in init and cleared in dispose; while it is set, getFullyQualifiedName
     * returns it without reading the compilation unit.
     */
    private String qualifiedName;

    // The ID of this editor
    public static String EDITOR_ID = "com.lanrivia.assist.eclipse.junit.editor.core.CodeProTestsEditor";

    public CodeProTestsEditor()
    {
        super();
        // Preferences are fetched once here; createPartControl reads the pane behavior from them.
        preferences = TestsEditorPreferences.getDefault();
    }

    /**
     * See {@link IEditorPart#init(IEditorSite,IEditorInput)}
     * 
     * @param site
     *            the editor site
     * @param input
     *            the input
     * @exception PartInitException
     *                if called with an invalid editor input or this editor could
     *                not be initialized
     */
    public void init( IEditorSite site, IEditorInput input )
            throws PartInitException
    {
        // super.init must run first so the editor input is set, because getCompilationUnit looks
        // up the working copy for that input.
        super.init( site, input );
        CodeProTestsEditorPlugin.debug( "[CodeProTestsEditor.init]" );
        testsEditorTab = new CodeProTestsEditorTab( this,
                getCompilationUnit() );
        testsEditorTab.initTab( this );
        titleImageUpdater = new CodeProTestsEditorImageUpdater( this );

        // qualifiedName is still null at this point, so getFullyQualifiedName computes the name
        // from the compilation unit and the result is cached.
        this.qualifiedName = getFullyQualifiedName();
    }

    public void dispose()
    {
        CodeProTestsEditorPlugin.debug( "[CodeProTestsEditor.dispose]" );
        super.dispose();

        if( testsEditorTab != null )
        {
            testsEditorTab.disposeTab();
        }
        testsEditorTab = null;

        if( titleImageUpdater != null )
        {
            titleImageUpdater.dispose();
        }

        // This runs before qualifiedName is cleared below, so the cached name from init is the key
        // that gets removed.
        CodeProTestsEditorActionContributor
                .removeFromListenList( getFullyQualifiedName() );

        this.qualifiedName = null;
    }

    public CodeProTestsEditorTab getCodeProTestsEditorTab()
    {
        return testsEditorTab;
    }

    public void updatedTitleImage( Image image )
    {
    }

    /**
     * The argument is ignored and false is always passed, so the source viewer keeps showing the
     * whole document instead of only the highlighted range that setSelection sets.
     */
    public void showHighlightRangeOnly( boolean showHighlightRangeOnly )
    {
        super.showHighlightRangeOnly( false );
    }

    /**
     * Builds one of three layout families from the pane-behavior string: tabs, a vertical split or
     * a horizontal split; the order in which panes are created decides which one comes first, and
     * any other preference value throws IllegalStateException.
     */
    public void createPartControl( Composite parent )
    {
        this.parent = parent;
        CodeProTestsEditorPlugin.debug( "[CodeProTestsEditor.createPartControl]" );

        if( preferences
                .getPaneBehavior()
                .equals(
                        "com.lanrivia.assist.eclipse.junit.editor.tabbedSourceFirst" )
                || preferences
                        .getPaneBehavior()
                        .equals(
                                "com.lanrivia.assist.eclipse.junit.editor.tabbedTestFirst" ) )
        {
            tabFolder = new CTabFolder( parent, SWT.FLAT | SWT.BORDER );
            tabFolder.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent selectionEvent )
                {
                }
            } );

            if( preferences
                    .getPaneBehavior()
                    .equals(
                            "com.lanrivia.assist.eclipse.junit.editor.tabbedSourceFirst" ) )
            {
                // The order in which the tab items are created sets their order in the folder;
                // their text and controls are assigned afterwards, whatever that order is.
                sourceTab = new CTabItem( tabFolder, SWT.NONE );
                testsTab = new CTabItem( tabFolder, SWT.NONE );
            }
            else
            {
                testsTab = new CTabItem( tabFolder, SWT.NONE );
                sourceTab = new CTabItem( tabFolder, SWT.NONE );
            }
            sourceTab
                    .setText( CodeProTestsEditorMessages
                            .getString( "CodeProTestEditor.sourceTabTitle" ) );
            sourceComposite = new Composite( tabFolder, SWT.NONE );
            sourceComposite.setLayout( new FillLayout() );
            sourceTab.setControl( sourceComposite );
            // Builds the Java text viewer inside the source tab; it has to exist before
            // trackSourceEditorActions reaches the text widget through getSourceViewer.
            super.createPartControl( sourceComposite );

            testsTab.setText( testsEditorTab.getTitle() );
            testsComposite = new Composite( tabFolder, SWT.NONE );
            testsComposite.setLayout( new FillLayout() );
            testsTab.setControl( testsComposite );
            testsEditorTab.createPartControl( testsComposite );

            // Set initial tab to paneBehavior preference
            if( preferences
                    .getPaneBehavior()
                    .equals(
                            "com.lanrivia.assist.eclipse.junit.editor.tabbedSourceFirst" ) )
            {
                tabFolder.setSelection( sourceTab );
            }
            else
            {
                tabFolder.setSelection( testsTab );
            }
        }
        else if( preferences
                .getPaneBehavior()
                .equals( "com.lanrivia.assist.eclipse.junit.editor.splitSourceTop" )
                || preferences
                        .getPaneBehavior()
                        .equals(
                                "com.lanrivia.assist.eclipse.junit.editor.splitSourceBottom" ) )
        {
            // In a vertical sash the first child created is on top, so splitSourceTop creates the
            // source viewer first; weights 2:1 here and 1:2 in the other branch both give the
            // source two thirds of the height.
            sourceComposite = new SashForm( parent, SWT.VERTICAL );
            if( preferences
                    .getPaneBehavior()
                    .equals(
                            "com.lanrivia.assist.eclipse.junit.editor.splitSourceTop" ) )
            {
                super.createPartControl( sourceComposite );
                testsEditorTab.createPartControl( sourceComposite );
                ((SashForm)sourceComposite).setWeights( new int[] { 2, 1 } );
            }
            else
            {
                testsEditorTab.createPartControl( sourceComposite );
                super.createPartControl( sourceComposite );
                ((SashForm)sourceComposite).setWeights( new int[] { 1, 2 } );
            }
        }
        else if( preferences
                .getPaneBehavior()
                .equals(
                        "com.lanrivia.assist.eclipse.junit.editor.splitSourceRight" )
                || preferences
                        .getPaneBehavior()
                        .equals(
                                "com.lanrivia.assist.eclipse.junit.editor.splitSourceLeft" ) )
        {

            // In a horizontal sash the first child created is on the left, so splitSourceLeft
            // creates the source viewer first and splitSourceRight creates the grid first; both
            // panes get equal width.
            sourceComposite = new SashForm( parent, SWT.HORIZONTAL );
            if( preferences
                    .getPaneBehavior()
                    .equals(
                            "com.lanrivia.assist.eclipse.junit.editor.splitSourceLeft" ) )
            {
                super.createPartControl( sourceComposite );
                testsEditorTab.createPartControl( sourceComposite );
                ((SashForm)sourceComposite).setWeights( new int[] { 1, 1 } );
            }
            else
            {
                testsEditorTab.createPartControl( sourceComposite );
                super.createPartControl( sourceComposite );
                ((SashForm)sourceComposite).setWeights( new int[] { 1, 1 } );
            }

        }
        else
        {
            throw new IllegalStateException();
        }
        // Runs after every layout branch, because both the focus listener and the grid drawing
        // need the controls created above.
        trackSourceEditorActions();
        testsEditorTab.drawGrid( false );
    }

    public Composite getParent()
    {
        return parent;
    }

    public IFile getFile()
    {
        // Assumes a file-based editor input; any other input type makes the cast throw
        // ClassCastException.
        return ((IFileEditorInput)getEditorInput()).getFile();
    }

    public IProject getProject()
    {
        return getFile().getProject();
    }

    public IJavaProject getJavaProject()
    {
        return JavaCore.create( getProject() );
    }

    public ICompilationUnit getCompilationUnit()
    {
        IWorkingCopyManager manager = JavaPlugin.getDefault()
                .getWorkingCopyManager();
        // The shared working copy for this editor's input, which is what the grid tab and the
        // selection lookups read.
        return manager.getWorkingCopy( getEditorInput() );
    }

    public String getPackageName()
    {
        try
        {
            IPackageDeclaration[] packages = getCompilationUnit()
                    .getPackageDeclarations();
            if( packages.length == 0 )
            {
                return null;
            }
            // Returns the first package declaration's name, or null when there is none or when
            // reading the model fails (the failure is logged).
            return packages[0].getElementName();
        }
        catch( JavaModelException e )
        {
            CodeProTestsEditorPlugin.log( e );
            return null;
        }
    }

    public String getTopLevelClassName()
    {
        try
        {
            IType[] types = getCompilationUnit().getTypes();
            if( types.length == 0 )
            {
                return null;
            }
            // Takes the first type declared in the unit, which need not be the public one; null
            // when the unit declares no types.
            return types[0].getElementName();
        }
        catch( JavaModelException e )
        {
            CodeProTestsEditorPlugin.log( e );
            return null;
        }
    }

    public String getFullyQualifiedName()
    {
        if( this.qualifiedName != null )
        {
            return this.qualifiedName;
        }

        // Compute the name
        if( this.getTopLevelClassName() == null )
        {
            // We might have been passed a bogus (non-existent) file.
            return null;
        }

        // For example, package a.b with first type Foo gives "a.b.Foo", and a unit in the default
        // package gives "Foo"; each getter call reads the compilation unit again.
        String result = this.getTopLevelClassName();
        if( this.getPackageName() == null )
        {
            return result;
        }
        result = this.getPackageName() + '.' + result;
        return result;
    }

    public boolean isTabbedMode()
    {
        if( tabFolder != null )
        {
            return true;
        }
        return false;
    }

    /**
     * Chooses the source range to show for a node picked in the grid, then highlights, selects and
     * reveals it in the source viewer; a null node does nothing.
     */
    public void setSelection( ASTNode node )
    {
        if( node == null )
        {
            return;
        }

        int offset;
        int length;

        if( node instanceof MethodDeclaration )
        {
            // For a method declaration only its name is selected, not the whole body.
            SimpleName simpleName = ((MethodDeclaration)node).getName();
            offset = simpleName.getStartPosition();
            length = simpleName.getLength();
        }
        else if( node instanceof MethodInvocation )
        {
            MethodInvocation methodInvocation = (MethodInvocation)node;
            String methodName = methodInvocation.getName().getIdentifier();

            if( methodName.equals( "fail" )
                    || methodName.equals( "assertTrue" )
                    || methodName.equals( "assertFalse" )
                    || methodName.equals( "assertNull" )
                    || methodName.equals( "assertNotNull" ) )
            {
                // For fail and the single-condition asserts, the method name itself is selected.
                offset = methodInvocation.getName().getStartPosition();
                length = methodInvocation.getName().getLength();
            }
            else if( methodName.equals( "assertEquals" )
                    || methodName.equals( "assertSame" )
                    || methodName.equals( "assertNotSame" ) )
            {
                // The parameter count of the resolved method binding decides which argument is
                // selected: with three parameters the first is taken as a message and argument 1
                // is chosen, with two parameters argument 0 is chosen; for example, both
                // assertEquals("m", a, b) and assertEquals(a, b) select a.
                IMethodBinding methodBinding = methodInvocation
                        .resolveMethodBinding();
                ITypeBinding[] typeBindings = methodBinding
                        .getParameterTypes();
                if( typeBindings.length == 3 )
                {
                    Expression secondParameter = (Expression)methodInvocation
                            .arguments().get( 1 );
                    offset = secondParameter.getStartPosition();
                    length = secondParameter.getLength();
                }
                else if( typeBindings.length == 2 )
                {
                    Expression firstParameter = (Expression)methodInvocation
                            .arguments().get( 0 );
                    offset = firstParameter.getStartPosition();
                    length = firstParameter.getLength();
                }
                else
                {
                    // Any other parameter count, for example four, is logged and the method name
                    // is selected instead.
                    CodeProTestsEditorPlugin
                            .log( new IllegalStateException( "Did not catch "
                                    + methodName + " unexpectedly" ) );
                    offset = methodInvocation.getName().getStartPosition();
                    length = methodInvocation.getName().getLength();
                }
            }
            else
            {
                // Any other invocation is selected as a whole call expression.
                offset = methodInvocation.getStartPosition();
                length = methodInvocation.getLength();
            }
        }
        else
        {
            offset = node.getStartPosition();
            length = node.getLength();
        }
        // The highlight, the selection and the reveal all use the same range; the flag is raised
        // last and read by getElementAtSelection on the next selection change.
        setHighlightRange( offset, length, true );
        getSourceViewer().setSelectedRange( offset, length );
        getSourceViewer().revealRange( offset, length );
        sourceSelectionChangedByGrid = true;
    }

    /**
     * Returns the Java element at the start of the current highlight range, or null when the grid
     * tab is missing or its buffer is dirty, when there is no selection provider, when the grid
     * caused this selection, or when no element or source range is found.
     */
    private IJavaElement getElementAtSelection() throws JavaModelException
    {
        if( testsEditorTab == null || testsEditorTab.isDirtyBuffer() )
        {
            return null;
        }

        if( getSelectionProvider() == null )
        {
            return null;
        }

        ISourceReference element = computeHighlightRangeSourceReference();
        // Marks the element's range without moving the cursor; this happens even when the check
        // below then returns early.
        setSelection( element, false );

        // When the selection is changed by tests editor, we don't need to
        // update tests editor.
        if( sourceSelectionChangedByGrid )
        {
            // Clearing the flag here makes only one selection event be skipped.
            sourceSelectionChangedByGrid = false;
            return null;
        }

        int offset = -1;
        int length = -1;
        try
        {
            if( element == null )
            {
                return null;
            }

            ISourceRange sourceRange = element.getSourceRange();
            if( sourceRange != null )
            {
                offset = element.getSourceRange().getOffset();
                length = element.getSourceRange().getLength();
            }
        }
        catch( JavaModelException e )
        {
            return null;
        }

        if( offset != -1 && length != -1 )
        {
            // Looks up the element at the start of the range in the working copy.
            return getCompilationUnit().getElementAt( offset );
        }
        return null;
    }

    /**
     * Called by the editor framework when the source selection changes; it keeps the grid in step
     * with the method under the source selection.
     */
    protected void selectionChanged()
    {
        super.selectionChanged();

        CodeProTestsEditorPlugin.debug( "[CodeProTestsEditor.selectionChanged]"
                + " called by Eclipse, to call selectMethodName" );

        // Right after the grid duplicates a method, one selection change is skipped and the grid's
        // flag is reset.
        if( testsEditorTab.isJustDuplicatedMethod() )
        {
            testsEditorTab.setJustDuplicatedMethod( false );
            return;
        }

        IJavaElement javaElement = null;
        try
        {
            javaElement = getElementAtSelection();
        }
        catch( JavaModelException e )
        {
            javaElement = null;
        }

        if( javaElement == null )
        {
            return;
        }

        // Only members are handled; other elements, such as imports or package declarations, are
        // ignored.
        if( javaElement instanceof IMember )
        {
            IMember member = (IMember)javaElement;

            IMethod method = null;
            if( member instanceof IMethod )
            {
                method = (IMethod)member;
            }
            else if( member instanceof IField || member instanceof IInitializer
                    || member instanceof IType )
            {
                // Walk up to the enclosing method, if any
                IJavaElement nextElt = member.getParent();
                while( method == null && nextElt != null )
                {
                    if( nextElt instanceof IMethod )
                    {
                        method = (IMethod)nextElt;
                        break;
                    }
                    nextElt = nextElt.getParent();
                }
            }

            if( method == null )
            {
                return;
            }
            else
            {
                // Only the simple name is passed, so overloaded methods cannot be told apart here.
                testsEditorTab.selectExisitingMethodName( method
                        .getElementName(), false, false );
            }
        }
    }

    public void setDecoratedTitleImage( final Image image )
    {
        setTitleImage( image );
    }

    /**
     * Actions registered through setAction (all except save), keyed by action id, so that
     * updateActions can install them again or remove them when focus changes.
     */
    final private Map includedTextEditorActions = new HashMap();

    /**
     * Every action still reaches the superclass; this override also records it for focus-based
     * switching.
     */
    public void setAction( String actionID, IAction action )
    {
        super.setAction( actionID, action );

        // The save action is not tracked; it stays with the CompilationUnitEditor.
        if( "save".equals( actionID ) )
        {
            return;
        }

        includedTextEditorActions.put( actionID, action );
    }

    public void addFocusListener( FocusListener focus )
    {
        getSourceViewer().getTextWidget().addFocusListener( focus );
    }

    private void trackSourceEditorActions()
    {
        // When the source text gains focus, the flag is set and the recorded actions are
        // installed; when it loses focus, they are removed so the grid's own handlers can take
        // their place.
        addFocusListener( new FocusListener()
        {
            public void focusGained( FocusEvent e )
            {
                focusOnJavaSrc = true;
                updateActions( true );
            }

            public void focusLost( FocusEvent e )
            {
                focusOnJavaSrc = false;
                updateActions( false );
            }
        } );
    }

    /**
     * Calls super.setAction instead of this class's setAction, so setting an action to null does
     * not overwrite the stored action in the map, and the map is not written to while it is being
     * iterated.
     */
    private void updateActions( boolean install )
    {
        for( Iterator I = includedTextEditorActions.entrySet().iterator(); I
                .hasNext(); )
        {
            Map.Entry entry = (Map.Entry)I.next();
            String id = (String)entry.getKey();
            if( install )
            {
                IAction action = (IAction)entry.getValue();
                super.setAction( id, action );
            }
            else
            {
                super.setAction( id, null );
            }
        }
    }

    public void switchSourceTestsViews()
    {
        // In tabbed mode the other tab is selected; in split mode focus moves to the pane that
        // does not currently hold it, based on the focus flag.
        if( isTabbedMode() )
        {
            if( tabFolder.getSelection() == sourceTab )
            {
                tabFolder.setSelection( testsTab );
            }
            else if( tabFolder.getSelection() == testsTab )
            {
                tabFolder.setSelection( sourceTab );
            }
        }
        else
        {
            if( isJavaSrcSelected() )
            {
                testsEditorTab.setFocus();
            }
            else
            {
                setFocus();
            }
        }
    }

    public void runJUnit( String mode )
    {
        // Only "run" and "debug" are accepted; any other mode throws IllegalArgumentException
        // before anything is launched.
        if( !(mode.equals( "run" ) || mode.equals( "debug" )) )
        {
            throw new IllegalArgumentException();
        }

        JUnitLaunchShortcut launchShortcut = new JUnitLaunchShortcut();
        // The JUnit launch shortcut launches the tests from this editor in the chosen mode.
        launchShortcut.launch( this, mode );
    }

    public void newColumnAction()
    {
        // Grid commands run only when the source text does not have focus, so the same shortcut
        // does nothing while the Java source has focus.
        if( !isJavaSrcSelected() )
        {
            testsEditorTab.addColumnAction();
        }
    }

    public void newRowAction()
    {
        if( !isJavaSrcSelected() )
        {
            testsEditorTab.addRowAction();
        }
    }

    public void duplicateAction()
    {
        if( !isJavaSrcSelected() )
        {
            testsEditorTab.duplicateAction();
        }
    }

    public void refreshAction()
    {
        if( !isJavaSrcSelected() )
        {
            testsEditorTab.refreshAction();
        }
    }

    public void doSave( IProgressMonitor progressMonitor )
    {
        // Clears the grid's dirty flag before the source is saved.
        testsEditorTab.setDirtyEditor( false );
        super.doSave( progressMonitor );
    }

    public void doSaveAs( IProgressMonitor progressMonitor )
    {
        testsEditorTab.setDirtyEditor( false );
        super.doSave( progressMonitor );
    }

    public boolean isJavaSrcSelected()
    {
        // False until the source text first gains focus, so before any focus event the grid
        // commands are active.
        return this.focusOnJavaSrc;
    }

    private boolean focusOnJavaSrc;

    /**
     * Maps the standard delete, cut, copy, paste and select-all action ids to the grid tab's own
     * actions; a null id is logged and returns null, and any other id also returns null.
     */
    public IAction getGridAction( String actionID )
    {
        if( actionID == null )
        {
            CodeProTestsEditorPlugin.log( new IllegalStateException() );
            return null;
        }
        if( actionID.equals( ActionFactory.DELETE.getId() ) )
        {
            return testsEditorTab.getDeleteAction();
        }
        if( actionID.equals( ActionFactory.CUT.getId() ) )
        {
            return testsEditorTab.getCutAction();
        }
        if( actionID.equals( ActionFactory.COPY.getId() ) )
        {
            return testsEditorTab.getCopyAction();
        }
        if( actionID.equals( ActionFactory.PASTE.getId() ) )
        {
            return testsEditorTab.getPasteAction();
        }
        if( actionID.equals( ActionFactory.SELECT_ALL.getId() ) )
        {
            return testsEditorTab.getSelectAllAction();
        }
        return null;
    }
}
