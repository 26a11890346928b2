/*
 * Drives a tests editor for one Java compilation unit. It parses the unit into test cases and
 * groups, keeps one selected group, and tells registered listeners when the model or selection
 * changes. Buffer edits are handled after a short delay and post-build workspace changes are
 * handled directly; both reparse the file, and the workspace path also requeues tests on a JUnit
 * job queue. Run results are counted into status bar graph data. The constructor parses and picks
 * an initial group, while registerBufferListeners and removeBufferListeners attach and detach the
 * workspace, buffer, editor and preference listeners as a pair.
 */
package com.lanrivia.assist.eclipse.junit.editor.controller;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.editor.combo.TestsComboLabelProvider;
import com.lanrivia.assist.eclipse.junit.editor.controller.listener.TECEditorListener;
import com.lanrivia.assist.eclipse.junit.editor.dialog.AssertionTemplateWrapper;
import com.lanrivia.assist.eclipse.junit.editor.dialog.CreateAssertionTemplateDialog;
import com.lanrivia.assist.eclipse.junit.editor.graph.JUnitStatusBarGraphData;
import com.lanrivia.assist.eclipse.junit.editor.preferences.TestsEditorPreferences;
import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionRequest;
import com.lanrivia.assist.eclipse.junit.generation.parser.TestCaseParser;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankAssertion;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankAssertionManager;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRow;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRowGroup;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRowManager;
import com.lanrivia.assist.eclipse.junit.model.exec.ExecutionRequestGenerator;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitExecutable;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitJobQueue;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitRunResult;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitRunResultCollection;
import com.lanrivia.assist.eclipse.junit.model.exec.MethodInvocationExpressionGenerator;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.existing.TargetedUnitTestGroup;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.ast.editor.core.ASTEditor;
import com.lanrivia.eclipse.ast.editor.core.ASTEditorFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.BufferChangedEvent;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IBufferChangedListener;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.internal.ui.javaeditor.DocumentAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class TestsEditorController implements IResourceChangeListener
{
    /**
     * The parsed test model for the file, or null when the last parse failed. When it is null,
     * isEditable is false.
     */
    private ExistingUnitTestCompilationUnit unitTestCompUnit;
    /**
     * Holds only targeted groups whose target method is missing or not private, in file order. It
     * is rebuilt from the model each time a non-null parse result is installed.
     */
    private ExistingUnitTestGroup[] testGroups;
    /**
     * Index into testGroups, where -1 means nothing is selected. Every non-null parse resets it to
     * -1, so the next requestSelectedTestGroup never sees an "already selected" group and always
     * fires an event.
     */
    private int selectedGroupIndex;
    
    /**
     * Set true by the delayed buffer handler when the editor buffer differs from the file on disk,
     * and false when the buffer matches it again.
     */
    private boolean dirtyEditor = false;
    
    public boolean isDirtyEditor()
    {
    	return this.dirtyEditor;
    }
    
    public void setDirtyEditor(boolean dirty)
    {
    	this.dirtyEditor = dirty;
    }
    
    /**
     * Mirrors whether the last parse produced a model. createNewAssertion refuses to run and shows
     * the static dialog when this is false.
     */
    private boolean isEditable;
    public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}


	// Data for the status bar graphs
    private final JUnitStatusBarGraphData groupGraphData;
    /**
     * Both graph objects are created once and mutated in place by getGroupGraphData and
     * getFileGraphData, so callers holding a reference see later updates.
     */
    private final JUnitStatusBarGraphData fileGraphData;
    
    /**
     * Raw list of ITestsEditorControllerListener entries, walked by index in
     * fireChangedCompilationUnitEvent.
     */
    private final List listeners;
    private final TECEditorListener editorListener;
    
    private final ICompilationUnit iCompilationUnit;
    
    /**
     * The queue runs JUnitExecutable entries built by queueMethod. Each entry is handed the same
     * result collection that this controller reads to count successes, failures and timeouts.
     */
    final JUnitJobQueue junitJobQueue;
    final JUnitRunResultCollection junitRunResultCollection;
    
    /**
     * Blank rows and blank assertions are keyed by the selected group's toString value, so the two
     * managers and this controller must agree on that string.
     */
    private final BlankRowManager blankRowManager;
    private final BlankAssertionManager blankAssertionManager;
    
    /**
     * Created in the constructor, but only attached to the preference store by
     * registerBufferListeners.
     */
    private IPropertyChangeListener autoExecutePropListener;
    
    /**
     * Instance field initializers, including astEditorFactory, which parse depends on, have
     * already run before this body starts. The listener list is still empty when the initial group
     * is selected, so that first selection event reaches nobody.
     */
    public TestsEditorController(ICompilationUnit iCompUnit,
            JUnitJobQueue junitJobQueue, JUnitRunResultCollection collection,
            BlankRowManager blankRowManager, BlankAssertionManager blankAssertionManager)
    {
        CodeProTestsEditorPlugin.debug("<TestsEditorController>");
        iCompilationUnit = iCompUnit;
        this.junitJobQueue = junitJobQueue;
        this.junitRunResultCollection = collection;
        this.blankRowManager = blankRowManager;
        this.blankAssertionManager = blankAssertionManager;
        this.listeners = new ArrayList(1);
        editorListener = new TECEditorListener();
        
        // initialize all the junit status bar
        groupGraphData = new JUnitStatusBarGraphData();
        fileGraphData = new JUnitStatusBarGraphData();
        // Placeholder ratios, with three entries, until results are counted. The computed ratios
        // later have four entries.
        groupGraphData.setRatios(new int[] { 0, 0, 1});
        fileGraphData.setRatios(new int[] { 0, 0, 1});
        
        // Parses the file right away. A parse failure leaves the model null and the controller not
        // editable.
        setExistingUnitTestCompilationUnit(parse());
        // Passes true so that listeners, once any are added, are asked to keep their editor state.
        // Here the fired event has no receivers.
        initSelectedTestGroup(true);
        
// The preferences object is captured by the anonymous listener below and read each time the
// property changes.
TestsEditorPreferences prefs = TestsEditorPreferences.getDefault();
        
        autoExecutePropListener = new IPropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                // Only the auto-execute key is handled. Turning the toggle off does nothing here,
                // while turning it on clears all results and queues every test again.
                if ( event.getProperty().equals("autoExecTests") )
                {
                    boolean isSelected = prefs.getExecutionToggle();
                    if ( isSelected )
                        rerunAllTests();
                }
            }
            
        };
    }
    
    /**
     * Picks the group that sorts last under SORT_BY_TEST_GROUP_OFFSET: whenever the current pick
     * compares below a later entry, that entry becomes the pick. For groups A, B, C where each
     * compares below the next, C is chosen. With a null or empty array nothing is requested and
     * the selection stays as it is.
     */
    private void initSelectedTestGroup(boolean preserveEditor)
    {
        if ( testGroups != null
                && testGroups.length > 0 )
        {
            ExistingUnitTestGroup initTestGroup = testGroups[0];
            for ( int i = 1; i < testGroups.length; i++ )
            {
                if ( ExistingUnitTestGroup.SORT_BY_TEST_GROUP_OFFSET.compare(initTestGroup, testGroups[i]) < 0 )
                {
                    initTestGroup = testGroups[i];
                }
            }
            requestSelectedTestGroup(initTestGroup, preserveEditor);
        }
    }
    /**
     * Installs a parse result. A non-null result replaces testGroups, resets the selection and
     * enables editing. A null result only disables editing and leaves the previous groups and
     * index in place.
     */
    private void setExistingUnitTestCompilationUnit(ExistingUnitTestCompilationUnit eutcu)
    {
        unitTestCompUnit = eutcu;
        
        if ( unitTestCompUnit != null )
        {
            testGroups = getExistingUnitTestGroups(unitTestCompUnit);
            selectedGroupIndex = -1;
            
            setEditable( true );
            
            CodeProTestsEditorPlugin.debug(("[TestsEditorController.setExistingUnitTestCompilationUnit]" 
                    + " to " + eutcu.toString()).toString());
        }
        else
        {
            setEditable( false );
            
            CodeProTestsEditorPlugin.debug(("[TestsEditorController.setExistingUnitTestCompilationUnit]"
            		+ " to null"));
        }
    }

    
    /**
     * Selection changes go through here. A null request clears the selection and logs, without
     * firing. A request equal to the current group returns without firing. A group not found by
     * equals in testGroups is logged and the selection is left unchanged. Only a new, matching
     * group sets the index and notifies listeners.
     */
    public void requestSelectedTestGroup(ExistingUnitTestGroup newTestGroupSelection, boolean preserveEditor)
    {
    	CodeProTestsEditorPlugin.debug("[TestsEditorController.requestSelectedTestGroup]"
                + " started");
        
        // If the new selection is null, then set to a nothing-is-selected value - a negative index.
        if ( newTestGroupSelection == null )
        {
            selectedGroupIndex = -1;
            CodeProTestsEditorPlugin.log(new IllegalArgumentException("Parameter cannot be null"));
            return;
        }
        
        // If the newly requested test group selection is the same as the currently-selected one, 
        // then there is no need to fire an event.
        if ( getSelectedTestGroup() != null
                && getSelectedTestGroup().equals(newTestGroupSelection) )
        {
            CodeProTestsEditorPlugin.debug("[TestsEditorController.requestSelectedTestGroup]"
                    + " already selected, no fire-event to occur");
            return;
        }

        // Try to match on a test group element in the testGroups array to that of the
        // test group selection.
        int newSelectionIndex = -1;
        // Matching uses equals, not identity, so a group from an older parse can still select its
        // equal counterpart in the current array.
        for ( int i = 0; i < testGroups.length; i++)
        {
            if ( newTestGroupSelection != null
            		&& newTestGroupSelection.equals(testGroups[i]) )
            {
                newSelectionIndex = i;
                break;
            }
        }

        if ( newSelectionIndex == -1 )
        {
            CodeProTestsEditorPlugin.log(new IllegalStateException("Test group array out of sync with the compilation unit."));
            return;
        }
        
        selectedGroupIndex = newSelectionIndex;
        
        CodeProTestsEditorPlugin.debug("[TestsEditorController.requestSelectedTestGroup]"
                + " now going to fire a test group change event");
        fireChangedCompilationUnitEvent(preserveEditor);
    }
    
    /**
     * Climbs from the model's AST node to its CompilationUnit root. It returns null when there is
     * no model or the model has no node, and globalChangedListener relies on that null.
     */
    public CompilationUnit getCompilationUnit()
    {
        if ( getExistingUnitTestCompilationUnit() == null 
                || getExistingUnitTestCompilationUnit().getASTNode() == null )
            return null;
        return ASTNodeUtilities.getCompilationUnit(getExistingUnitTestCompilationUnit().getASTNode());
    }
    
    public ICompilationUnit getICompilationUnit()
    {
        return this.iCompilationUnit;
    }
    
    public IJavaProject getJavaProject()
    {
    	return this.iCompilationUnit.getJavaProject();
    }
    
    public ExistingUnitTestCompilationUnit getExistingUnitTestCompilationUnit() {
        return unitTestCompUnit;
    }
    
    /**
     * The bounds check also covers a stale index when a parse result with fewer groups replaces
     * the array.
     */
    public ExistingUnitTestGroup getSelectedTestGroup()
    {
        if ( testGroups != null
                && (selectedGroupIndex >= 0 && selectedGroupIndex < testGroups.length)
                && testGroups[selectedGroupIndex] != null )
        {
            return testGroups[selectedGroupIndex];
        }
        else
        {
            return null;
        }
    }
    
    /**
     * The cast holds whenever a group is selected, because getExistingUnitTestGroups returns only
     * targeted groups. A group with no parameters and no fixtures gets a real test method written
     * into the source. Any other group only gets an in-memory blank row that the file does not
     * contain yet.
     */
    public String createNewTest()
    {
        CodeProTestsEditorPlugin.debug("[TestsEditorController.createNewTest]");
        TargetedUnitTestGroup targetedGroup = (TargetedUnitTestGroup) getSelectedTestGroup();
        
        if ( targetedGroup.getParameterNames().length == 0
        		&& !getSelectedTestGroup().hasTestFixtures() )
        {
            String newMethodName = targetedGroup.createNextTestName();
            
            try {
                // Writes the method through the group. On JavaModelException the failure is logged
                // and null is returned without reparsing.
                targetedGroup.createNewTest(newMethodName);
            } catch (JavaModelException jme) {
                CodeProTestsEditorPlugin.log(jme);
                return null;
            }
            
            // Reparses to pick up the new method, but then selects the group chosen by
            // initSelectedTestGroup, which is not necessarily the group that was selected before.
            setExistingUnitTestCompilationUnit(parse());
            initSelectedTestGroup(true);
            
        	return newMethodName;
        }
    
        // Registers the group key with the manager before the row group is looked up under the
        // same key on the next line.
        this.blankRowManager.add(getSelectedTestGroup().toString());
        
        BlankRowGroup blankRowGroup = this.blankRowManager.getRowGroup( getSelectedTestGroup().toString() );
        
        // The name is generated with the method names of the blank rows already in this group
        // passed in.
        String newMethodName = targetedGroup.createNextTestName( blankRowGroup.getMethodNames() );
        
        // A blank row has one slot per target method parameter. For example, a target with
        // parameters (a, b) gives a row of width 2.
        BlankRow blankRow = new BlankRow( newMethodName, targetedGroup.getParameterNames().length );
        blankRowGroup.insertNewRow(blankRow);
        
        return newMethodName;
        
    }
    
    /**
     * Copies an existing test under a freshly generated name. It returns that name, or null after
     * logging if the copy fails. The reparse keeps the selected group by its combo label and asks
     * listeners to keep their editor state.
     */
    public String duplicateAction(ExistingUnitTest testToCopy)
    {
        TargetedUnitTestGroup targetedGroup = (TargetedUnitTestGroup) getSelectedTestGroup();
        
        String newMethodName = targetedGroup.createNextTestName();
        try {
			targetedGroup.duplicateTest( newMethodName, testToCopy );
		} catch (JavaModelException e) {
			CodeProTestsEditorPlugin.log(e);
			return null;
		}
        
        reParse( true );
        
        return newMethodName;
    }
    
    public void createNewAssertion()
    {
        CodeProTestsEditorPlugin.debug("[TestsEditorController.createNewAssertion]");
        
        // When the last parse failed there is no model to attach to, so the shared information
        // dialog is shown instead.
        if ( !isEditable() )
        {
            notEditableMessageDialog.open();
            return;
        }
        
        AssertionTemplateWrapper assertionTemplateWrapper = new AssertionTemplateWrapper();
        CreateAssertionTemplateDialog dialog = new CreateAssertionTemplateDialog( 
                CodeProTestsEditorPlugin.getShell(),
                assertionTemplateWrapper);
        
        // The dialog fills assertionTemplateWrapper. Anything other than OK leaves both the
        // managers and the listeners untouched.
        if ( dialog.open() != Window.OK )
            return;
        // The assertion lives only in the blank assertion manager under the group's toString key.
        // The file is not changed, so listeners are notified without a reparse.
        this.blankAssertionManager.add( getSelectedTestGroup().toString() )
                .insertNewAssertion( new BlankAssertion( assertionTemplateWrapper.getAssertionTemplate() ));
        fireChangedCompilationUnitEvent(true);
    }
    
    /**
     * Stored results are cleared first, then every test from the current model is queued. Because
     * the queue is filled before reParse, it reflects the model as it was before this call.
     * schedule then runs on a new thread rather than on the caller's thread.
     */
    public void rerunAllTests()
    {
        CodeProTestsEditorPlugin.debug("[TestsEditorController.rerunAllTests]");
        this.junitRunResultCollection.clearElements();
        queueAllMethodsToRun();
        
        reParse( true );
        
        Thread thread = new Thread ()
        {
            public void run()
            {
                junitJobQueue.schedule();
            }
        };
        thread.start();
        
    }
    
    /**
     * Every entry is compared with equals. A duplicate is logged as an IllegalStateException but
     * is still added, so such a listener receives each event once per registration.
     */
    public void addListener(ITestsEditorControllerListener listener)
    {
        boolean exists;
        ITestsEditorControllerListener element;
        
        for (int i = 0; i < listeners.size(); i++)
        {
            element = (ITestsEditorControllerListener) listeners.get(i);
            exists = element.equals(listener);
            if ( exists )
            {
                CodeProTestsEditorPlugin.log(new IllegalStateException("Can't register the same listener twice."));
            }
        }
        
        listeners.add(listener);
    }
    
    /**
     * Removes only the first entry equal to the listener. An unknown listener is ignored.
     */
    public void removeListener(ITestsEditorControllerListener listener)
    {
        boolean exists;
        ITestsEditorControllerListener element;
        
        for (int i = 0; i < listeners.size(); i++)
        {
            element = (ITestsEditorControllerListener) listeners.get(i);
            exists = element.equals(listener);
            if ( exists )
            {
                listeners.remove(i);
                break;
            }
        }
    }
    
    /**
     * Each listener gets fresh event objects carrying the current model and the current selection,
     * and either of those may be null.
     */
    private void fireChangedCompilationUnitEvent(boolean preserveEditor)
    {
        for ( int i = 0; i < listeners.size(); i++ )
        {
            ITestsEditorControllerListener listener = (ITestsEditorControllerListener) listeners.get(i);
            listener.compilationUnitChanged(new CompilationUnitChangeEvent(unitTestCompUnit),
                    new TestGroupChangeEvent(getSelectedTestGroup()), preserveEditor );
        }
    }
    
    /**
     * The workspace listener is registered for POST_BUILD events only, which routes such events to
     * resourceChanged. Each registration here must be undone by removeBufferListeners on the same
     * controller.
     */
    public void registerBufferListeners()
    {
        ResourcesPlugin.getWorkspace().addResourceChangeListener
        	(this, IResourceChangeEvent.POST_BUILD);
        // astEditorFactory caches one ASTEditor, so both calls here, and the removals later, reach
        // the same editor instance.
        astEditorFactory.createEditorFor(iCompilationUnit).addBufferChangedListener(bufferChangedListener);
        astEditorFactory.createEditorFor(iCompilationUnit).addEditorListener(editorListener);
        CodeProTestsEditorPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(autoExecutePropListener);
    }
    
    public void removeBufferListeners()
    {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener
        	(this);
        astEditorFactory.createEditorFor(iCompilationUnit).removeBufferChangedListener(bufferChangedListener);
        astEditorFactory.createEditorFor(iCompilationUnit).removeEditorListener(editorListener);
        CodeProTestsEditorPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(autoExecutePropListener);
    }
    
    /**
     * Buffer text as of the last change handled by globalChangedListener. It is compared against
     * the new buffer to count the lines a deletion removed.
     */
    String preBufferChangeContents = null;
    
    /**
     * Creates an ASTEditor on the first call and returns that same instance on every later call,
     * whatever arguments are passed. The same factory is given to TestCaseParser in parse.
     */
    private ASTEditorFactory astEditorFactory = new ASTEditorFactory()
    {
    	private ASTEditor editor;
    	
    	public ASTEditor createEditorFor(ICompilationUnit compilationUnit)
    	{
    		if ( editor == null )
    		{
    			editor = new ASTEditor(compilationUnit);
    		}
    		return editor;
    	}
    	
    	public ASTEditor createEditorFor(ICompilationUnit compilationUnit,
    			CompilationUnit compilationUnitAst)
    	{
    		if ( editor == null )
    		{
    			editor = new ASTEditor(compilationUnit, compilationUnitAst);
    		}
    		return editor;
    	}
    };
    
    /**
     * Handles a raw buffer change. It finds the line of the edit offset in the current AST and
     * skips the event when there is no AST or when nothing was replaced by nothing. Otherwise it
     * shifts stored run result line numbers by the change in line count, parses the inserted text
     * on its own, and finally records the new buffer for the next comparison.
     */
    private IBufferChangedListener globalChangedListener = new IBufferChangedListener()
    {
        public void bufferChanged(BufferChangedEvent event)
        {
            CodeProTestsEditorPlugin.debug("[TestsEditorController.globalChangedListener]"
                    + " bufferChanged(BufferChangedEvent)" + " called");
            
            // The event source is cast to DocumentAdapter, so any other source type would throw
            // ClassCastException here.
            String currentBuffer = ( (DocumentAdapter) event.getSource() ).getContents();
            String text = event.getText();
            int length = event.getLength();
            int offset = event.getOffset();
            
            CompilationUnit compilationUnit = getCompilationUnit();
            int lineNumber = -1;
            
            if ( compilationUnit != null )
            {
                // A negative result, which the method returns when it cannot map the offset to a
                // line, ends handling on the check below.
                lineNumber = compilationUnit.getLineNumber(offset);
            }
            
            if ( lineNumber < 0 )
            {
            	return;
            }
            
            // If nothing is replaced by nothing, then do not handle.
            if ( length == 0
            		&& text.equals("") )
            {
                return;
            }
            
            // Counts newline characters in the inserted text. For example, pasting "a\nb\n" gives
            // 2, which becomes the shift passed to updateRunResults.
            int linesOffset = getNumberOfLines(text);
            updateRunResults(currentBuffer, length, lineNumber, linesOffset);
            
            // The fragment is parsed on its own with the JLS2 level. The visitor keeps the method
            // declarations whose names start with "test" and descends into every node.
            ASTParser parser = ASTParser.newParser(AST.JLS2);
            parser.setSource(text.toCharArray());
            ASTNode node = parser.createAST(null);
            final List testMethods = new ArrayList();
            
            node.accept( new ASTVisitor()
            {
                public boolean visit(MethodDeclaration node)
                {
                    if ( node.getName().toString().startsWith("test") )
                    {
                        testMethods.add(node);
                    }
                    return true;
                }
                
                public boolean visit(MethodInvocation node)
                {
                    return true;
                }
            });
            
            // Must be stored after updateRunResults, because that method reads the old snapshot to
            // measure deletions.
            preBufferChangeContents = currentBuffer;
        }
        
        // Asks the Java model for the innermost element at a character offset. A
        // JavaModelException is logged and turned into null.
        private IJavaElement getIJavaElementAtPosition(int position)
        {
            IJavaElement javaElement = null;

            try
            {
                javaElement = getICompilationUnit().getElementAt(position);
            }
            catch(JavaModelException jme)
            {
                CodeProTestsEditorPlugin.log(new IllegalStateException(
                        new StringBuffer("Could not successfully find the java element at the character position: ")
						.append(position).toString()));
                return null;
            }
            return javaElement;
        }
        
		// Maps a character offset to the name of the method there, through the element at that
		// offset. It returns null when no element is found or the element does not resolve to a
		// method.
		private String getMethodAtPosition(int position)
        {
            IJavaElement javaElement = getIJavaElementAtPosition(position);
            if ( javaElement == null )
            {
            	return null;
            }
            
            if ( javaElement instanceof IMember )
            {
            	// The desired result is a method to declare or modify a test.
            	IMember member = (IMember) javaElement;
            	IMethod method = null;
            	
            	if ( member instanceof IMethod )
            	{
            		method = (IMethod) member;
            	}
            	else
            	{
            		if ( member instanceof IField
            				|| member instanceof IInitializer
            				|| member instanceof IType )
            		{
            			IJavaElement nextElt = member.getParent();
            			while ( method != null
            					|| nextElt == null )
            			{
            				if ( member instanceof IMethod )
            				{
            					method = (IMethod) member;
            					break;
            				}
            				nextElt = member.getParent();
            			}
            		}
            	}
            	
            	// If a method is now found, then get the name of that method.
            	if ( method != null )
            	{
            		return method.getElementName();
            	}
            }
            
            return null;
        }
		
		/**
		 * Updates the run results so the line numbers match the proper values.
		 * @param currentBuffer the buffer contents after the change
		 * @param length the length of the replacement
		 * @param lineNumber the line number in which the change occured.
		 * @param linesOffset the number of lines in the inserted text
		 */
		private void updateRunResults(String currentBuffer, int length,
				int lineNumber, int linesOffset)
		{
		    
		    // Inserted text without newlines can still remove lines, as with a deletion. In that
		    // case the shift comes from comparing whole buffers: if the old snapshot had 40
		    // newlines and the current buffer has 37, the shift is -3.
		    if ( linesOffset <= 0 && length > 0 )
		    {
		        int beforeChange = 
		            getNumberOfLines(preBufferChangeContents);
		        int afterChange = 
		            getNumberOfLines(currentBuffer);
		        
		        linesOffset = (afterChange - beforeChange);
		    }
		    
		    // A zero shift means no line moved, so the stored results keep their line numbers.
		    if ( linesOffset == 0 )
		    {
		    	return;
		    }
		    
		    // Every stored result receives the edited line and the signed shift.
		    for ( int j = 0; j < junitRunResultCollection.size(); j++ )
		    {
		        JUnitRunResult elt = junitRunResultCollection.getRunResult(j);
		        elt.updateLineNumber(lineNumber, linesOffset);
		    }
		}
		
        // Counts only '\n'. A "\r\n" pair therefore counts once, and a lone '\r' does not count.
        private int getNumberOfLines(String contents)
        {
            int result = 0;
            for ( int i = 0; i < contents.length(); i++ )
            {
                if ( contents.charAt(i) == '\n' )
                {
                    result++;
                }
            }
            return result;
        }
		
    };
    
    /** Milliseconds to wait before changes to the buffer are processed */
    static int WAIT_MILLI_SEC = 300;
    
    /** Set when the latest changes were made through the buffer */
    boolean changesMadeThroughBuffer = false;
    
    /** The thread that delays handling of buffer changes */
    volatile Thread thread = null;
    
    /**
     * A buffer listener that reparses the compilation unit shortly after the buffer changes
     */
    private IBufferChangedListener bufferChangedListener =
        new IBufferChangedListener()
        {
            // Each event builds a handler and starts a new delay thread, overwriting the thread
            // field. Only a thread still held in the field when it wakes posts its work. For
            // example, events at 0, 100 and 200 ms start threads that wake at 300, 400 and 500 ms,
            // and only the last of them posts its handler.
            public void bufferChanged(BufferChangedEvent event)
            {
                CodeProTestsEditorPlugin.debug("[TestsEditorController.bufferChangedListener]"
                    + " bufferChanged(BufferChangedEvent)" + " called");
                
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        try {
                            
                            // Determine if the changes made to the buffer make it the same as the resource
                            String content = getBufferContent();
                            ICompilationUnit compilationUnit = getICompilationUnit();
                            // A null buffer text, a unit that does not exist, or text that differs
                            // from the file all take the "not a revert" path below.
                            if ( content != null
                                    && compilationUnit.exists()
                                    && bufferEqualsResource(content,
                                            compilationUnit.getUnderlyingResource()))
                            {
                                CodeProTestsEditorPlugin.debug("REVERT");
                                
                                setDirtyEditor(false);
                                
                                Thread thread = new Thread ()
                                {
                                    public void run()
                                    {
                                        // When the buffer matches the saved file, queued jobs are
                                        // scheduled again on a separate thread. Stored results are
                                        // kept because they describe the same content.
                                        junitJobQueue.schedule();
                                    }
                                };
                                thread.start();
                                
                                reParse(false);
                            }

                            else
                            {
                                CodeProTestsEditorPlugin.debug("NOT a REVERT");
                                
                                setDirtyEditor(true);
                                // While the buffer differs from the file, stored results are
                                // dropped, and the reparse does not ask listeners to keep their
                                // editor state.
                                junitRunResultCollection.clearElements();
                                
                                reParse(false);
                            }
                            // Reached only when neither branch threw. resourceChanged reads this
                            // flag to choose how to reparse and then clears it.
                            changesMadeThroughBuffer = true;
                        } catch ( JavaModelException jme ) {
                            CodeProTestsEditorPlugin.log(jme);
                        } catch ( IOException ioe ) {
							CodeProTestsEditorPlugin.log(ioe);
						} catch ( Exception e ) {
						    // Any other exception is logged too, so nothing escapes the runnable
						    // on the UI thread.
						    CodeProTestsEditorPlugin.log(e);
						}
                    }
                    
                    // Reads the buffer of the event captured from the enclosing call, returning
                    // null when either the event or its buffer is missing.
                    private String getBufferContent()
                    {
                        if ( event == null )
                            return null;
                        IBuffer buffer = event.getBuffer();
                        if ( buffer == null )
                            return null;
                        return buffer.getContents();
                    }
                };
                
                thread = new Thread()
                {
                    public void run()
                    {
                        try {
                            
                            // Each delay thread sleeps WAIT_MILLI_SEC (300 ms), then checks
                            // whether a newer delay thread has replaced it. If so, this thread's
                            // update is dropped. Otherwise the update is posted to the UI thread
                            // with asyncExec.
                            Thread.sleep(WAIT_MILLI_SEC);
                            // Identity check against the volatile field. A newer event that
                            // replaced the field during the sleep makes this thread drop its work.
                            if ( TestsEditorController.this.thread == this )
                            {
                                Display.getDefault().asyncExec(runnable);
                            }
                        } catch (InterruptedException ie) {
                            
                        }
                    }
                };
                
                thread.start();
            }
            
            /**
             * Compares the contents that could have been modified in the workbench with the actual resource.
             * 
             * @param bufferContents the contents to compare against the resource
             * @param resource the resource to compare against the buffer contents
             * 
             * @return true if the contents of the buffer have the same content as the resource.
             */
            final boolean bufferEqualsResource(String bufferContents, IResource resource)
            	throws IOException
            {
                // Compares line by line with readLine, which strips line terminators. So "a\r\nb"
                // and "a\nb" compare equal, as do "a" and "a\n".
                File file = new File(resource.getLocation().toOSString());
                BufferedReader buffContentReader = new BufferedReader(new StringReader(bufferContents));
                BufferedReader buffFileReader = new BufferedReader( new FileReader(file) );
                String bufferLine;
                String fileLine;
                
                // Evaluation short-circuits: once the buffer runs out, no line is read from the
                // file in the loop condition, so the check below reads the file's next line
                // itself.
                while ( (bufferLine = buffContentReader.readLine()) != null
                        && (fileLine = buffFileReader.readLine()) != null )
                {
                    if ( !bufferLine.equals(fileLine) )
                    {
                        buffContentReader.close();
                        buffFileReader.close();
                        return false;
                    }
                }
                
                // Both must end at the same line to be equal
                boolean sameLength = bufferLine == null && buffFileReader.readLine() == null;
                
                buffContentReader.close();
                buffFileReader.close();
                return sameLength;
            }
        };
        
        boolean bufferAssociatedWithCompUnit = false;
        
        /**
         * Updates the data of interest in this controller.
         */
        public void reParse(boolean preserveEditor) 
        {
            CodeProTestsEditorPlugin.debug("[TestsEditorController.reParse]");
            
            // Mark selected group from test group combo
            String testGroupString;
            if ( getSelectedTestGroup() == null )
                testGroupString = null;
            else
                testGroupString = TestsComboLabelProvider.targetUnitTestGroupToString(getSelectedTestGroup());
            
            // Parse file again
            ExistingUnitTestCompilationUnit eutcu = parse();
            setExistingUnitTestCompilationUnit( eutcu );
            
            // Recreate selected test group based on old test group selection
            if ( testGroupString != null )
            {
                CodeProTestsEditorPlugin.debug("[TestsEditorController.reParse]"
                        + " not coming from a null");
                for ( int i = 0; i < testGroups.length; i++ )
                {
                    if ((TestsComboLabelProvider.targetUnitTestGroupToString(testGroups[i]))
                        .equals(testGroupString))
                    {
                        requestSelectedTestGroup( testGroups[i], preserveEditor );
                    }  
                }
            }
            
            // If old test group selection was null, then create an initial one
            else
            {
                CodeProTestsEditorPlugin.debug("[TestsEditorController.reParse]"
                        + " changing from a null");
                // With nothing selected before the parse, the selection comes from
                // initSelectedTestGroup instead.
                initSelectedTestGroup(preserveEditor);
            }
        }
        
        /**
         * Parses and returns the Existing UnitTest Compilation Unit based on the user-dirtied ICompilationUnit
         * @return the user-dirtied ExistingUnitTestCompilationUnit, or null if parsing failed
         */
	private ExistingUnitTestCompilationUnit parse()
        {
            CodeProTestsEditorPlugin.debug(("[TestsEditorController.parse] "
                    + this.getICompilationUnit().getElementName()).toString());
            try {
                return TestCaseParser.parseTestCase(getICompilationUnit(), astEditorFactory, TestGenerationPreferences.getDefault());
            } catch (Exception e) {
                return null;
            }
       }
        
        /**
         * Handles when the resource that affects the existing unit test compilation unit changes
         * @param event the event that contains the resource that has changed
         */
        public void resourceChanged(IResourceChangeEvent event)
        {
        	CodeProTestsEditorPlugin.debug("[TestsEditorController.resourceChanged]");
            try
            {
                // Only CoreException is caught below, so this IllegalStateException reaches the
                // caller.
                if ( event == null )
                    throw new IllegalStateException();
                

                event.getDelta().accept( new IResourceDeltaVisitor()
                {
                    public boolean visit(final IResourceDelta delta)
                    {
                        // A delta whose kind is neither of the two constants returns false, so its
                        // children are not visited.
                        if ( delta != null 
                                && ( delta.getKind() != IResourceDelta.CHANGED
                                        && delta.getKind() != IResourceDelta.CONTENT ) )
                            return false;
                        String thisPath = getICompilationUnit().getPath().toString();
                        
                        if ( thisPath.toString()
                                .equals(delta.getFullPath().toString()) )
                        {
                            Display.getDefault().asyncExec(new Runnable()
                            {
                                
                                public void run()
                                {
                                    CodeProTestsEditorPlugin.debug("[TestsEditorController.resourceChanged]"
                                            + " file of interest");
                                    // A change that began as a buffer edit reparses without
                                    // keeping editor state and clears the flag. A change from any
                                    // other source keeps editor state.
                                    if ( changesMadeThroughBuffer )
                                    {
                                        reParse(false);
                                        changesMadeThroughBuffer = false;
                                    }
                                    else
                                        reParse(true);
                                    junitRunResultCollection.clearElements();
                                    queueAllMethodsToRun();
                                    // Here schedule runs directly on the UI thread, unlike the
                                    // separate threads used in rerunAllTests and in the revert
                                    // path.
                                    junitJobQueue.schedule();
                                }
                            });
                        }
                        else
                        {
                            Display.getDefault().asyncExec(new Runnable()
                            {
                                
                                public void run()
                                {
	                            	// Folder and project deltas also arrive here. Their paths have
	                            	// no .java or .jav extension, so they do not trigger a
	                            	// reparse.
	                            	String fileExtension = null;
	                                
	                                if(delta != null && delta.getFullPath() != null)
	                                    fileExtension = delta.getFullPath().getFileExtension();
	                                
	                                if ( fileExtension != null
	                                        && (fileExtension.equals("java")||fileExtension.equals("jav")) )
	                                    reParse(false);
                                }
                            });
                        }
                        // Returning true lets the visitor continue into child deltas, down to the
                        // changed file.
                        return true;
                    }
                });
            }
            catch (CoreException ce)
            {
            	CodeProTestsEditorPlugin.log(ce);
            }
        }
        
        
        /** Places all methods of the compilation unit into the method queue */
        public synchronized void queueAllMethodsToRun()
        {
            if ( unitTestCompUnit == null )
            {
            	return;
            }
            
            ExistingUnitTestCase testCases[] = unitTestCompUnit.getTestCases();
            for ( int i = 0; i < testCases.length; i++ )
            {
                ExistingUnitTestGroup testGroups[] = testCases[i].getGroups();
                for ( int j = 0; j < testGroups.length; j++ )
                {
                    ExistingUnitTest tests[] = testGroups[j].getUnitTests();
                    for ( int k = 0; k < tests.length; k++ )
                    {
                        queueMethod( tests[k].getTestMethodName(), 2, tests[k].shouldBeIgnored() );
                    }
                }
            }
        }
        
        /** Removes all the queued methods in this queue */
        public synchronized void removeAllMethodsFromQueue()
        {
            junitJobQueue.removeAllQueueElements();
        }
        
        /**
         * Queue this method to be run.
         * @param methodName the method to run.
         * @param priority the priority with which the method is queued
         */
    	public void queueMethod(final String methodName, final int priority, final boolean shouldBeIgnored)
    	{
    	    if ( methodName != null && !methodName.equals("") )
    	    {
    	        ExecutionRequest executionRequest = new ExecutionRequestGenerator().generate( getJavaProject() );
    	        ExecutableExpression executableExpression = new MethodInvocationExpressionGenerator().generate( getICompilationUnit(), methodName );
    	        junitJobQueue.push(
    	                new JUnitExecutable( 
    	                        getICompilationUnit().getElementName(),
    	                        methodName, 
    	                        shouldBeIgnored,
    	                        executionRequest, 
    	                        executableExpression, 
    	                        junitRunResultCollection ),
    	                        priority);
    	    }
    	    else
    	    {
    	        throw new IllegalStateException();
    	    }
    	}
    	
    	/**
    	 * Requires a selected group. Results are looked up by test method name, and the returned
    	 * names come from the results themselves, in the group's test order.
    	 */
    	public String[] getSuccessfulGroupMethodNames()
    	{
    	    List methodNamesList = new ArrayList();
    	    ExistingUnitTest[] tests = getSelectedTestGroup().getUnitTests();
    	    for ( int i = 0; i < tests.length; i++ )
    	    {
    	        JUnitRunResult runResult = junitRunResultCollection.getRunResult(tests[i].getTestMethodName());
    	        if ( runResult != null
    	                && runResult.isSuccessfulRun() )
    	        {
    	            methodNamesList.add(runResult.getMethodName());
    	        }
    	    }
    	    return (String[]) methodNamesList.toArray(new String[0]);
    	}
    	
    	/**
    	 * Internal errors count as failures here and in the file-wide variant.
    	 */
    	public String[] getFailedGroupMethodNames()
    	{
    	    List methodNamesList = new ArrayList();
    	    ExistingUnitTest[] tests = getSelectedTestGroup().getUnitTests();
    	    for ( int i = 0; i < tests.length; i++ )
    		{
    	        JUnitRunResult runResult = junitRunResultCollection.getRunResult(tests[i].getTestMethodName());
    	        if ( runResult != null 
    	                && (runResult.isFailedRun() || runResult.isInternalError()) )
    	        {
    	            methodNamesList.add(runResult.getMethodName());
    	        }
    		}
    	    return (String[]) methodNamesList.toArray(new String[0]);
    	}
    	
    	public String[] getTimedOutGroupMethodNames()
    	{
    	    List methodNamesList = new ArrayList();
    	    ExistingUnitTest[] tests = getSelectedTestGroup().getUnitTests();
    	    for ( int i = 0; i < tests.length; i++ )
    		{
    	        JUnitRunResult runResult = junitRunResultCollection.getRunResult(tests[i].getTestMethodName());
    	        if ( runResult != null
    	                && runResult.isTimeoutError() )
    	        {
    	            methodNamesList.add(runResult.getMethodName());
    	        }
    		}
    	    return (String[]) methodNamesList.toArray(new String[0]);
    	}
    	
    	/**
    	 * Returns the group's tests that appear in none of the three result lists. For tests t1 to
    	 * t4 where t1 passed and t2 timed out, the result is t3 and t4.
    	 */
    	public String[] getWaitingGroupMethodNames()
    	{
    	    ExistingUnitTest[] allTests = getSelectedTestGroup().getUnitTests();
    	    
    	    String[] successfulMethodNames = getSuccessfulGroupMethodNames();
    	    String[] failedMethodNames = getFailedGroupMethodNames();
    	    String[] timedOutMethodNames = getTimedOutGroupMethodNames();
    	    
    	    List methodNamesList = new ArrayList();
    	    
    	    for ( int i = 0; i < allTests.length; i++ )
    		{
    	        String elt = allTests[i].getTestMethodName();
    	        
    	        boolean isInAnotherArray = false;
    	        for ( int j = 0; j < successfulMethodNames.length && !isInAnotherArray; j++ )
    	        {
					if ( elt.equals( successfulMethodNames[j] ))
					{	
					    isInAnotherArray = true;
					}
				}
    	        for ( int k = 0; k < failedMethodNames.length && !isInAnotherArray; k++ )
    	        {
    	            if ( elt.equals( failedMethodNames[k] ))
	                {
	                    isInAnotherArray = true;
	                }
				}
    	        for ( int l = 0; l < timedOutMethodNames.length && !isInAnotherArray; l++ )
    	        {
					if ( elt.equals( timedOutMethodNames[l] ))
					{
					    isInAnotherArray = true;
					}
				}
    	        
    	        if ( !isInAnotherArray )
    	        {
    	            methodNamesList.add(elt);
    	        }
    		}
    	    
    	    return (String[]) methodNamesList.toArray(new String[0]);
    	}
    	
    	/**
    	 * Without a selection or tests, the graph falls back to the placeholder ratios. Otherwise
    	 * the four counts are ordered failed, timed out, successful, waiting. For 5 tests with 2
    	 * passing, 1 failing and none timed out, the ratios are {1, 0, 2, 2}.
    	 */
    	public JUnitStatusBarGraphData getGroupGraphData()
    	{
    	    if ( getSelectedTestGroup() == null
    	            || getSelectedTestGroup().getUnitTests() == null )
    	    {
    	        this.groupGraphData.setRatios(new int[]{0,0,1});
    	        return this.groupGraphData;
    	    }
    	    
    	    ExistingUnitTest[] tests = getSelectedTestGroup().getUnitTests();
    	    
    	    // The total number of elements in the status bar.
    	    int totalTests = tests.length;
    	    
    	    // The number of tests that have been successfully run.
    	    int successfulRuns = getSuccessfulGroupMethodNames().length;
    	    
    	    // The number of tests that failed.
    	    int failedRuns = getFailedGroupMethodNames().length;
    	    
    	    // The number of tests that errored on timeout.
    	    int timeoutRuns = getTimedOutGroupMethodNames().length;
    	    
    	    // The number of test cases that are awaiting to be run.
    	    int waitingRuns = totalTests - successfulRuns - failedRuns - timeoutRuns;
    	    
    	    groupGraphData.setRatios(new int[]{ failedRuns, timeoutRuns, successfulRuns, waitingRuns });
    	    
    	    return groupGraphData;
    	}
    	
    	/**
    	 * Collects every test method name in the model, across all test cases and all groups,
    	 * unfiltered. It requires a non-null model.
    	 */
    	private String[] getUnitTests()
    	{
    	    List methodNamesList = new ArrayList();
    	    
    	    ExistingUnitTestCase[] testCases = unitTestCompUnit.getTestCases();
    	    for ( int i = 0; i < testCases.length; i++ )
    		{
    	        ExistingUnitTestGroup[] testGroups = testCases[i].getGroups();
    	        for ( int j = 0; j < testGroups.length; j++ )
    	        {
    	            ExistingUnitTest[] unitTests = testGroups[j].getUnitTests();
    	            for ( int index = 0; index < unitTests.length; index++ )
    	            {
    	                methodNamesList.add( unitTests[index].getTestMethodName() );
    	            }
    	        }
    		}
    	    
    	    return (String[]) methodNamesList.toArray( new String[0] );
    	}
    	
    	/**
    	 * File-wide counterpart of getSuccessfulGroupMethodNames, using the names from
    	 * getUnitTests instead of the selected group.
    	 */
    	public String[] getSuccessfulFileMethodNames()
    	{
    	    List methodNamesList = new ArrayList();
    	    String[] methodNames = getUnitTests();
    	    for ( int i = 0; i < methodNames.length; i++ )
    		{
    	        JUnitRunResult runResult = junitRunResultCollection.getRunResult(methodNames[i]);
    	        if ( runResult != null 
    	                && runResult.isSuccessfulRun() )
    	        {
    	            methodNamesList.add(runResult.getMethodName());
    	        }
    		}
    	    return (String[]) methodNamesList.toArray(new String[0]);
    	}
    	
    	public String[] getFailedFileMethodNames()
    	{
    	    List methodNamesList = new ArrayList();
    	    String[] methodNames = getUnitTests();
    	    for ( int i = 0; i < methodNames.length; i++ )
    	    {
    	        JUnitRunResult runResult = junitRunResultCollection.getRunResult(methodNames[i]);
    	        if ( runResult != null
    	                && (runResult.isFailedRun() || runResult.isInternalError()) )
    	        {
    	            methodNamesList.add(runResult.getMethodName());
    	        }
    		}
    	    return (String[]) methodNamesList.toArray(new String[0]);
    	}
    	
    	public String[] getTimedOutFileMethodNames()
    	{
    	    List methodNamesList = new ArrayList();
    	    String[] methodNames = getUnitTests();
    	    for ( int i = 0; i < methodNames.length; i++ )
    		{
    	        JUnitRunResult runResult = junitRunResultCollection.getRunResult(methodNames[i]);
    	        if ( runResult != null
    	                && runResult.isTimeoutError() )
    	        {
    	            methodNamesList.add(runResult.getMethodName());
    	        }
    		}
    	    return (String[]) methodNamesList.toArray(new String[0]);
    	}
    	
    	/**
    	 * File-wide counterpart of getWaitingGroupMethodNames, applying the same three-list
    	 * exclusion to every test in the file.
    	 */
    	public String[] getWaitingFileMethodNames()
    	{
    	    String[] allTests = getUnitTests();
    	    
    	    String[] successfulMethodNames = getSuccessfulFileMethodNames();
    	    String[] failedMethodNames = getFailedFileMethodNames();
    	    String[] timedOutMethodNames = getTimedOutFileMethodNames();
    	    
    	    List methodNamesList = new ArrayList();
    	    
    	    for ( int i = 0; i < allTests.length; i++ )
    		{
    	        String elt = allTests[i];
    	        
    	        boolean isInAnotherArray = false;
    	        for ( int j = 0; j < successfulMethodNames.length && !isInAnotherArray; j++ )
    	        {
					if ( elt.equals( successfulMethodNames[j] ))
					{
					    isInAnotherArray = true;
					}
				}
    	        for ( int k = 0; k < failedMethodNames.length && !isInAnotherArray; k++ )
    	        {
    	            if ( elt.equals( failedMethodNames[k] ))
	                {
	                    isInAnotherArray = true;
	                }
				}
    	        for ( int l = 0; l < timedOutMethodNames.length && !isInAnotherArray; l++ )
    	        {
					if ( elt.equals( timedOutMethodNames[l] ))
					{
					    isInAnotherArray = true;
					}
				}
    	        
    	        if ( !isInAnotherArray )
    	        {
    	            methodNamesList.add(elt);
    	        }
    		}
    	    
    	    return (String[]) methodNamesList.toArray(new String[0]);
    	}
    	
    	/**
    	 * The guard checks the selected group even though the counts cover the whole file, so with
    	 * nothing selected the placeholder is returned. For 10 tests with 6 passing, 3 failing and
    	 * 1 timed out, the ratios are {3, 1, 6, 0}.
    	 */
    	public JUnitStatusBarGraphData getFileGraphData()
    	{
    	    if ( getSelectedTestGroup() == null
    	            || getSelectedTestGroup().getUnitTests() == null )
    	    {
    	        this.fileGraphData.setRatios(new int[]{0,0,1});
    	        return this.fileGraphData;
    	    }
    	    
    	    String[] allTests = getUnitTests();
    	    
    	    // The total number of elements in the status bar.
    	    int totalTests = allTests.length;
    	    
    	    // The number of tests that have been successfully run.
    	    int successfulRuns = getSuccessfulFileMethodNames().length;
    	    
    	    // The number of tests that failed.
    	    int failedRuns = getFailedFileMethodNames().length;
    	    
    	    // The number of tests that errored on timeout.
    	    int timeoutRuns = getTimedOutFileMethodNames().length;
    	    
    	    // The number of test cases that are awaiting to be run.
    	    int waitingRuns = totalTests - successfulRuns - failedRuns - timeoutRuns;
    	    
    	    fileGraphData.setRatios(new int[]{ failedRuns, timeoutRuns, successfulRuns, waitingRuns });
    	    
    	    return fileGraphData;
    	}
    	
        /**
         * Static, so it is built once when the class initializes, using the shell available at
         * that moment. All controllers share it. It has a single OK button, which is also the
         * default.
         */
        public static MessageDialog notEditableMessageDialog =
            new MessageDialog(
                CodeProTestsEditorPlugin.getShell(),
                "Grid is not editable",
                null,
                "The compilation unit is not compilable, or is not a subclass of junit.framework.TestCase.  Fix and try again.",
                MessageDialog.INFORMATION,
                new String[] { IDialogConstants.OK_LABEL },
                0);
        
    /**
	 * Gets the targeted test groups whose target method is either missing or
	 * not private.
	 * 
	 * @param compilationUnit the existing unit test compilation unit
	 * @return the test groups if the test groups could be successfully retrieved
	 */
	public static ExistingUnitTestGroup[] getExistingUnitTestGroups(ExistingUnitTestCompilationUnit compilationUnit)
	{
		ExistingUnitTestCase[] testCases = compilationUnit.getTestCases();
		List resultList = new ArrayList();
		
		for ( int i = 0; i < testCases.length; i++ )
		{
			ExistingUnitTestGroup[] groups = testCases[i].getGroups();
			for ( int j = 0; j < groups.length; j++ )
			{
				if ( groups[j] instanceof TargetedUnitTestGroup ) {
					TargetedUnitTestGroup group = (TargetedUnitTestGroup) groups[j];
					try 
					{
						// A null target keeps the group. Otherwise the target's modifier flags
						// decide, and only private targets are excluded.
						if ( group.getTargetMethod() == null )
						{
							resultList.add(group);
						}
						else if ( !Flags.isPrivate(group.getTargetMethod().getFlags()) )
						{
							resultList.add(group);
						}
					} catch ( JavaModelException jme ) {
						CodeProTestsEditorPlugin.log(jme);
					}
				}
			}
		}
		
		// Copies the raw list into a typed array, as callers index testGroups directly.
		ExistingUnitTestGroup[] result = new ExistingUnitTestGroup[resultList.size()];
		for ( int i = 0; i < result.length; i++ )
		{
			result[i] = (ExistingUnitTestGroup) resultList.get(i);
		}
		
		return result;
	}
}
