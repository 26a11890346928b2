/*
 * Builds and drives one editor tab that shows the tests of a single compilation unit as an
 * editable grid, with a read-only combo for choosing a test group, four tool bar buttons and two
 * clickable bar graphs that summarise run results for the shown group and for the whole unit. The
 * constructor wires a job queue, a result collection and two blank managers into a
 * TestsEditorController, and initTab then registers the tab as the controller's listener.
 * createPartControl builds the widgets, queues every method and starts the queue on a separate
 * thread. Later the controller reports model changes through compilationUnitChanged, which stores
 * the unit and group and calls drawGrid, while each finished run reaches junitExecutionRun and
 * repaints both graphs. Clicking a graph segment cycles the selection through the methods in that
 * result state, and disposeTab detaches listeners and cancels the queue.
 */
package com.lanrivia.assist.eclipse.junit.editor.view;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;
import com.lanrivia.assist.eclipse.junit.editor.combo.TestsComboContentProvider;
import com.lanrivia.assist.eclipse.junit.editor.combo.TestsComboLabelProvider;
import com.lanrivia.assist.eclipse.junit.editor.combo.TestsComboViewerSorter;
import com.lanrivia.assist.eclipse.junit.editor.controller.CompilationUnitChangeEvent;
import com.lanrivia.assist.eclipse.junit.editor.controller.ITestsEditorControllerListener;
import com.lanrivia.assist.eclipse.junit.editor.controller.TestGroupChangeEvent;
import com.lanrivia.assist.eclipse.junit.editor.controller.TestsEditorController;
import com.lanrivia.assist.eclipse.junit.editor.core.CodeProTestsEditorMessages;
import com.lanrivia.assist.eclipse.junit.editor.core.IASTNodeSelectionChangeAction;
import com.lanrivia.assist.eclipse.junit.editor.graph.SimpleBarGraph;
import com.lanrivia.assist.eclipse.junit.editor.graph.SimpleBarGraphData;
import com.lanrivia.assist.eclipse.junit.editor.graph.SimpleBarGraphPainter;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankAssertionManager;
import com.lanrivia.assist.eclipse.junit.model.blank.BlankRowManager;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitExecutionEvent;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitExecutionListener;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitJobQueue;
import com.lanrivia.assist.eclipse.junit.model.exec.JUnitRunResultCollection;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.existing.TargetedUnitTestGroup;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.EditorPart;

/**
 * Listens both to run results, to repaint the graphs, and to the controller, to redraw the grid
 * when the parsed unit or the selected group changes.
 */
public class CodeProTestsEditorTab implements JUnitExecutionListener, ITestsEditorControllerListener
{
  private final TestsEditorController testsEditorController;			// maintains the current grid state
  /**
   * Package-private, so other types in this package can reach the queue directly. It is cancelled
   * in disposeTab.
   */
  final JUnitJobQueue junitJobQueue;									// queue of tests to run
  private final JUnitRunResultCollection junitRunResultCollection;		// maintains collection of results of tests ran through the view

  // managers that coordinate with the tests editor controller and, through it, with the underlying model.

  private final BlankAssertionManager blankAssertionManager;
  /**
   * Both blank managers are shared by the controller, created in the constructor, and the grid,
   * created in createPartControl, so the two work on the same blank rows and assertions.
   */
  private final BlankRowManager blankRowManager;

  // handler for changes originating from the grid that should propagate to the AST node
  private final IASTNodeSelectionChangeAction astNodeSelectionChange;

  // parent composite for all elements in the tab
  private Composite editorTabParent;

  // tool items for the actions
  private ToolItem addRowButtonToolItem,
			addColumnButtonToolItem,
			duplicateButtonToolItem,
			refreshButtonToolItem;

  /**
   * Only gridPanel is ever set as the top control in this class, so the stack currently shows a
   * single page.
   */
  private StackLayout stackLayout = new StackLayout ();
  private Composite stackedComposite;

  // test group combo view that lists all test groups available to be viewed.  it is placed at the top of the view.
  private ComboViewer testsComboView;

  // combo + tool bar + grid
  private Composite gridPanel;

  /**
   * Null until createPartControl runs. hideEditor checks for that, but disposeTab, setFocus and
   * the actions dereference it directly, so they expect the controls to exist.
   */
  TestsEditGrid testsEditGrid;

  /**
   * Cached copy of the controller's unit and selected group. It is seeded in the constructor,
   * replaced by compilationUnitChanged, and read by drawGrid and selectExisitingMethodName. Either
   * value may be null.
   */
  private ExistingUnitTestCompilationUnit currentEUTCU;
  private ExistingUnitTestGroup currentEUTG;

  /**
   * Delegates to the controller, which holds the single dirty flag for the editor.
   */
  protected boolean isDirtyBuffer ()
  {
    return testsEditorController.isDirtyEditor ();
  }

  protected void setDirtyEditor (boolean dirtyEditor)
  {
    this.testsEditorController.setDirtyEditor (dirtyEditor);
  }

  /**
   * Set to true while drawGrid changes the combo's input and selection from code. The combo
   * listener then returns early instead of asking the controller to switch groups again.
   */
  private boolean comboChangeLock = false;

  // compilation unit corresponding to the source file open in the editor
  private final ICompilationUnit compilationUnit;

  /**
   * Last method name selected by a graph click or by selectExisitingMethodName. selectNextOf
   * continues its cycle from this name.
   */
  private String lastSelectionThroughGraph = "";

  /**
   * The group graph counts methods in the shown test group and the file graph counts those in the
   * whole compilation unit. Each has its own painter, which holds the data and maps a click
   * x-coordinate to a segment.
   */
  SimpleBarGraph groupBarGraph;
  SimpleBarGraph fileBarGraph;

  SimpleBarGraphPainter groupSimpleBarGraphPainter;
  SimpleBarGraphPainter fileSimpleBarGraphPainter;

  /**
   * The order of assignments matters: compilationUnit must be set before getICompilationUnit is
   * called, and the queue, result collection and managers must exist before they are handed to the
   * controller. The initial unit and group are read back from the controller once it is built.
   */
  public CodeProTestsEditorTab (	IASTNodeSelectionChangeAction astNodeSelectionChange,
									ICompilationUnit compilationUnit)
  {
    super ();

    CodeProTestsEditorPlugin.debug ("<CodeProTestsEditorTab>");

    this.astNodeSelectionChange = astNodeSelectionChange;

    this.compilationUnit = compilationUnit;

    this.junitJobQueue = new JUnitJobQueue ();

    this.junitRunResultCollection = new JUnitRunResultCollection ();
    this.blankRowManager = new BlankRowManager ();
    this.blankAssertionManager = new BlankAssertionManager ();

    this.testsEditorController = new TestsEditorController (getICompilationUnit (),
															 this.junitJobQueue,
															 this.junitRunResultCollection,
															 blankRowManager,
															 blankAssertionManager);

    this.currentEUTCU = testsEditorController.getExistingUnitTestCompilationUnit ();
    this.currentEUTG = testsEditorController.getSelectedTestGroup ();
  }

  /**
   * Only accepts a CodeProTestsEditor, and throws IllegalArgumentException otherwise. After the
   * type check it adds this tab as a controller listener, then has the controller register its
   * buffer listeners, so changes to the source buffer reach compilationUnitChanged.
   */
  public void initTab (EditorPart editorPart)
  {
    CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.initTab] adding the listeners");
    if (! (editorPart instanceof CodeProTestsEditor))
    {
      throw new IllegalArgumentException ();
    }

    testsEditorController.addListener (this);
    this.testsEditorController.registerBufferListeners ();
  }

  /**
   * Undoes the setup from initTab and createPartControl: it empties the results, detaches
   * controller and buffer listeners, drains the queued methods, removes the grid and the tab as
   * execution listeners, cancels the queue, and finally disposes the grid. The grid is
   * dereferenced without a null check, so createPartControl must have run first.
   */
  public void disposeTab ()
  {
    CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.disposeTab] removing the listeners");
    this.junitRunResultCollection.clearElements ();
    this.junitRunResultCollection.clearListeners ();

    this.testsEditorController.removeListener (this);
    this.testsEditorController.removeBufferListeners ();
    this.testsEditorController.removeAllMethodsFromQueue ();

    junitRunResultCollection.removeJUnitExecutionListener (testsEditGrid);
    junitRunResultCollection.removeJUnitExecutionListener (this);
    junitJobQueue.setCanceled (true);

    testsEditGrid.dispose ();
  }

  /**
   * The title comes from the plugin's message bundle under the key shown.
   */
  public String getTitle ()
  {
    return CodeProTestsEditorMessages.getString ("CodeProTestEditor.testsTabTitle");
  }

  /**
   * Toggles all four tool bar buttons together. drawGrid enables them only when a compilation unit
   * is present.
   */
  private void enableButtons (boolean enable)
  {
    addRowButtonToolItem.setEnabled (enable);
    addColumnButtonToolItem.setEnabled (enable);
    duplicateButtonToolItem.setEnabled (enable);
    refreshButtonToolItem.setEnabled (enable);
  }

  /**
   * Builds the control tree editorTabParent (FillLayout) → stackedComposite (StackLayout) →
   * gridPanel (FormLayout with zero margins and spacing). In gridPanel the combo sits at the
   * top-left, the tool bar is to its right, the two bar graphs are to the right of the tool bar,
   * and the grid fills everything below the combo. Each control's FormData is set through
   * setFormData, and a null attachment leaves that side at the FormData default.
   */
  public void createPartControl (Composite parent)
  {
    CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.createPartControl(Composite)]");
    this.editorTabParent = new Composite (parent, SWT.NONE);
    this.editorTabParent.setLayout (new FillLayout ());

    this.stackedComposite = new Composite (editorTabParent, SWT.NONE);
    this.stackedComposite.setLayout (stackLayout);

    this.gridPanel = new Composite (stackedComposite, SWT.NONE);
    FormLayout gridPanelLayout = new FormLayout ();

    gridPanelLayout.marginHeight = 0;
    gridPanelLayout.marginWidth = 0;
    gridPanelLayout.spacing = 0;
    gridPanel.setLayout (gridPanelLayout);

    // The combo must exist before the tool bar and grid are placed, because both attach to it.
    createTestsComboView (gridPanel);

    Combo combo = testsComboView.getCombo ();
    setFormData (combo,
				  new FormAttachment (0, 2),
				  new FormAttachment (0, 2),
				  null,
				  null);

    // create a tool bar manager that will contain the context actions
    ToolBarManager toolBarManager = new ToolBarManager (SWT.FLAT);
    // The tool bar is created by the manager but filled with raw ToolItems below, not with
    // contributed actions.
    toolBarManager.createControl (this.gridPanel);
    ToolBar toolBar = toolBarManager.getControl ();

    setFormData (toolBar,
				  new FormAttachment (0, 2),
				  new FormAttachment (combo, 2),
				  null,
				  null);

    // Each button forwards to the public action method of the same purpose, so the same behaviour
    // can also be called from outside the tab.
    this.addRowButtonToolItem = new ToolItem (toolBar, SWT.PUSH);
    this.addRowButtonToolItem.setImage (CodeProTestsEditorPlugin.getImage ("view16/add_row.gif"));
    this.addRowButtonToolItem.setToolTipText (CodeProTestsEditorMessages.getString ("CodeProTestEditor.addRowButtonToolTip"));
    this.addRowButtonToolItem.addSelectionListener (new SelectionAdapter ()
    {
      public void widgetSelected (SelectionEvent event)
      {
        addRowAction ();
      }
    });

    this.addColumnButtonToolItem = new ToolItem (toolBar, SWT.PUSH);
    this.addColumnButtonToolItem.setImage (CodeProTestsEditorPlugin.getImage ("view16/add_column.gif"));
    this.addColumnButtonToolItem.setToolTipText (CodeProTestsEditorMessages.getString ("CodeProTestEditor.addColumnButtonToolTip"));
    this.addColumnButtonToolItem.addSelectionListener (new SelectionAdapter ()
    {
      public void widgetSelected (SelectionEvent event)
      {
        addColumnAction ();
      }
    });

    this.duplicateButtonToolItem = new ToolItem (toolBar, SWT.PUSH);
    this.duplicateButtonToolItem.setImage (CodeProTestsEditorPlugin.getImage ("view16/duplicate_row.gif"));
    this.duplicateButtonToolItem.setToolTipText (CodeProTestsEditorMessages.getString ("CodeProTestEditor.duplicateButtonToolTip"));
    this.duplicateButtonToolItem.addSelectionListener (new SelectionAdapter ()
    {
      public void widgetSelected (SelectionEvent event)
      {
        duplicateAction ();
      }
    });

    this.refreshButtonToolItem = new ToolItem (toolBar, SWT.PUSH);
    this.refreshButtonToolItem.setImage (CodeProTestsEditorPlugin.getImage ("view16/refresh.gif"));
    this.refreshButtonToolItem.setToolTipText (CodeProTestsEditorMessages.getString ("CodeProTestEditor.refreshButtonToolTip"));
    this.refreshButtonToolItem.addSelectionListener (new SelectionAdapter ()
    {
      public void widgetSelected (SelectionEvent event)
      {
        // Only the refresh button sets this queue flag before rerunning. The initial queueing in
        // createPartControl does not set it.
        junitJobQueue.setOverridePreferenceToExecute (true);
        refreshAction ();
      }
    });

    // The suffix string is passed to the painter together with the display. The group painter
    // starts with a fixed ratio array of length three that puts all weight in index 2.
    // refreshGroupBarGraph replaces it with the controller's data later in createPartControl.
    this.groupSimpleBarGraphPainter = new SimpleBarGraphPainter (gridPanel.getDisplay (), " in this test group");
    groupSimpleBarGraphPainter.setGraphData (new SimpleBarGraphData ()
    {
      public int [] getRatios ()
      {
        int[] ratios = new int [3];
        ratios [2] = 1;
        return ratios;
      }
    });

    this.groupBarGraph = new SimpleBarGraph (gridPanel,
											  SWT.NONE,
											  groupSimpleBarGraphPainter);

    // Only mouseUp with button 1 acts. The painter turns the click x into a segment index: 0
    // failed, 1 timed out, 2 successful, 3 waiting. Each index maps to the controller's method
    // names for the group in that state. Any other index throws IllegalStateException.
    MouseListener groupBarGraphMouseListener = new MouseListener ()
    {
      public void mouseDoubleClick (MouseEvent e) {
        // do nothing
      }

      public void mouseDown (MouseEvent e) {
        // do nothing
      }

      public void mouseUp (MouseEvent e) {
        int segmentIndex = groupSimpleBarGraphPainter.getSegment (e.x);

        if (e.button == 1) {
          if (segmentIndex == 0) {
            CodeProTestsEditorPlugin.debug ("group FAIL single clicked");
            selectNextOf (testsEditorController.getFailedGroupMethodNames ());

          } else if (segmentIndex == 1) {
            CodeProTestsEditorPlugin.debug ("group TIMED-OUT single clicked");
            selectNextOf (testsEditorController.getTimedOutGroupMethodNames ());

          } else if (segmentIndex == 2) {
            CodeProTestsEditorPlugin.debug ("group SUCCESSFUL single clicked");
            selectNextOf (testsEditorController.getSuccessfulGroupMethodNames ());

          } else if (segmentIndex == 3) {
            CodeProTestsEditorPlugin.debug ("group WAITING single clicked");
            selectNextOf (testsEditorController.getWaitingGroupMethodNames ());

          } else {
            throw new IllegalStateException ();
          }
        }
      }
    };

    this.groupBarGraph.addMouseListener (groupBarGraphMouseListener);
    // Four colours, in segment order: failed, timed out, successful, waiting.
    this.groupBarGraph.setBarColors (new RGB [] {new RGB (255, 180, 180),
												  new RGB (255, 255, 180),
												  new RGB (180, 255, 180),
												  new RGB (180, 180, 180)});

    // Placed at the top edge, directly to the right of the tool bar. Its right edge is attached at
    // 100% of the panel with an offset computed from the combo's bounds at this moment.
    setFormData (groupBarGraph,
				  new FormAttachment (0, 2),
				  new FormAttachment (toolBar, 2),
				  null,
				  new FormAttachment (100, combo.getBounds ().x + combo.getBounds ().width - 4));

    // Same set-up as the group graph, but the painter, the data and the click handlers all use the
    // controller's file-level method lists.
    this.fileSimpleBarGraphPainter = new SimpleBarGraphPainter (gridPanel.getDisplay (), " in this compilation unit");
    fileSimpleBarGraphPainter.setGraphData (new SimpleBarGraphData ()
    {
      public int [] getRatios ()
      {
        int[] ratios = new int [3];
        ratios [2] = 1;
        return ratios;
      }
    });

    this.fileBarGraph = new SimpleBarGraph (gridPanel,
											 SWT.NONE,
											 fileSimpleBarGraphPainter);

    MouseListener fileBarGraphMouseListener = new MouseListener ()
    {
      public void mouseDoubleClick (MouseEvent e) {
        // do nothing
      }

      public void mouseDown (MouseEvent e) {
        // do nothing
      }

      public void mouseUp (MouseEvent e) {
        int segmentIndex = fileSimpleBarGraphPainter.getSegment (e.x);

        if (e.button == 1) {
          if (segmentIndex == 0) {
            CodeProTestsEditorPlugin.debug ("file FAIL single clicked");
            selectNextOf (testsEditorController.getFailedFileMethodNames ());

          } else if (segmentIndex == 1) {
            CodeProTestsEditorPlugin.debug ("file TIMED-OUT single clicked");
            selectNextOf (testsEditorController.getTimedOutFileMethodNames ());

          } else if (segmentIndex == 2) {
            CodeProTestsEditorPlugin.debug ("file SUCCESSFUL single clicked");
            selectNextOf (testsEditorController.getSuccessfulFileMethodNames ());

          } else if (segmentIndex == 3) {
            CodeProTestsEditorPlugin.debug ("file WAITING single clicked");
            selectNextOf (testsEditorController.getWaitingFileMethodNames ());

          } else {
            throw new IllegalStateException ();
          }
        }
      }
    };

    this.fileBarGraph.addMouseListener (fileBarGraphMouseListener);
    this.fileBarGraph.setBarColors (new RGB [] {new RGB (255, 180, 180),
												 new RGB (255, 255, 180),
												 new RGB (180, 255, 180),
												 new RGB (180, 180, 180)});

    // The top is attached to the group graph with offset -1, so this graph is stacked just under
    // it, overlapping by one pixel. It keeps the same left and right attachments.
    setFormData (fileBarGraph,
				  new FormAttachment (groupBarGraph, -1),
				  new FormAttachment (toolBar, 2),
				  null,
				  new FormAttachment (100, combo.getBounds ().x + combo.getBounds ().width - 4));

    // Buttons stay disabled until drawGrid sees a non-null compilation unit.
    enableButtons (false);

    // The grid gets the same managers, result collection and controller as the tab, plus the tab
    // itself, which it can call back into.
    this.testsEditGrid = new TestsEditGrid (gridPanel,
											 blankRowManager,
											 blankAssertionManager,
											 astNodeSelectionChange,
											 junitRunResultCollection,
											 this.testsEditorController,
											 this);

    // let the grid hear about test runs
    this.junitRunResultCollection.addJUnitExecutionListener (testsEditGrid);
    // The top is attached 5 pixels below the combo's bottom. Left, right and bottom are pinned to
    // the panel edges, so the grid takes up all remaining space.
    setFormData (testsEditGrid,
				  // put this below the combo
				  new FormAttachment (combo, 5, SWT.BOTTOM),
				  new FormAttachment (0),
				  new FormAttachment (100),
				  new FormAttachment (100));

    // put gridPanel on top

    this.stackedComposite.layout ();
    // Set after layout; this selects which stacked child the StackLayout shows.
    this.stackLayout.topControl = gridPanel;

    // add tests to run queue

    testsEditorController.queueAllMethodsToRun ();

    // refresh the bar graphs whenever tests are run

    junitRunResultCollection.addJUnitExecutionListener (this);

    // The execution listener is registered before the first refresh, so runs that finish from now
    // on also trigger repaints.
    refreshGroupBarGraph ();
    refreshFileBarGraph ();

    // Scheduling runs on a new thread, so createPartControl returns without waiting on schedule.
    // All methods are queued before this thread starts.
    Thread schedulingThread = new Thread ()
    {
      public void run ()
      {
        junitJobQueue.schedule ();
      }
    };
    schedulingThread.start ();
  }

  /**
   * Groups are compared by their toString text, not by identity. A re-parsed group with the same
   * text therefore keeps the selected cell, while a change to a different group, or to none,
   * deletes it. The new unit and group are then cached and the grid is redrawn, keeping the cell
   * editor only when preserveEditor is true.
   */
  public void compilationUnitChanged (CompilationUnitChangeEvent compilationUnitChangeEvent,
									   TestGroupChangeEvent testGroupChangeEvent,
									   boolean preserveEditor)
  {
    CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.compilationUnitChanged]");

    // If the incoming test group is not the same as the test group being replaced,
    // the selected cell no longer belongs to the shown group, so delete it.

    if ((currentEUTG != null) && ((testGroupChangeEvent.getExistingUnitTestGroup () == null) || ! (currentEUTG.toString ().equals (testGroupChangeEvent.getExistingUnitTestGroup ().toString ()))))
    {
      testsEditGrid.deleteSelectedCell ();
    }

    this.currentEUTCU = compilationUnitChangeEvent.getExistingUnitTestCompilationUnit ();
    this.currentEUTG = testGroupChangeEvent.getExistingUnitTestGroup ();
    drawGrid (preserveEditor);
  }

  /**
   * Synchronized so concurrent redraw requests run one at a time. It does nothing once the tab's
   * parent is disposed. Painting is switched off while the combo and grid are rebuilt, and the
   * cell editor is hidden first. With no unit, the buttons are disabled and both the combo and the
   * grid are cleared. Otherwise the combo lists the unit's groups, and the current group is drawn
   * and selected.
   */
  public synchronized void drawGrid (boolean preserveGridEditor)
  {
    CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.drawGrid] called with ");
    if (this.currentEUTCU == null)
    {
      CodeProTestsEditorPlugin.debug ("null");
    }
    else
    {
      CodeProTestsEditorPlugin.debug (this.currentEUTCU.toString ());
    }

    if (this.currentEUTG == null)
    {
      CodeProTestsEditorPlugin.debug ("\t and null");
    }
    else
    {
      CodeProTestsEditorPlugin.debug ("\t and " + this.currentEUTG.toString ());
    }

    if (editorTabParent.isDisposed ())
    {
      return;
    }

    editorTabParent.setRedraw (false);
    // hide the cell editor while redrawing
    this.testsEditGrid.hideEditor ();

    // Locks the combo listener so setInput and setSelection below do not loop back into
    // requestSelectedTestGroup.
    this.comboChangeLock = true;

    if (this.currentEUTCU == null)
    {
      enableButtons (false);
      // update the combo that shows the groups available to the currently selected test group
      this.testsComboView.setInput (null);
      this.testsComboView.getCombo ().getParent ().layout ();

      // The sequence is: clear the group, drop the selected cell, then draw, which leaves an empty
      // grid.
      this.testsEditGrid.setTestGroup (null);
      this.testsEditGrid.deleteSelectedCell ();
      this.testsEditGrid.drawWithCurrentTestGroup ();

      editorTabParent.setRedraw (true);
      return;
    }
    else
    {
      enableButtons (true);

      // update the combo that shows the groups available to the currently selected test group
      this.testsComboView.setInput (this.currentEUTCU);
      this.testsComboView.getCombo ().getParent ().layout ();

      // tell the grid which test group to show
      testsEditGrid.setTestGroup (currentEUTG);
      // restoreEditor runs after the grid has its new group, so the editor reopens against that
      // group.
      if (preserveGridEditor)
      {
        testsEditGrid.restoreEditor ();
      }

      editorTabParent.setRedraw (true);

      // With a unit but no group, the combo is filled but nothing is drawn or selected.
      if (this.currentEUTG != null)
      {
        this.testsEditGrid.drawWithCurrentTestGroup ();
        this.testsComboView.setSelection (new StructuredSelection (this.currentEUTG));
      }
    }

    refreshGroupBarGraph ();
    refreshFileBarGraph ();

    this.comboChangeLock = false;
  }

  private void createTestsComboView (Composite parent)
  {
    // A read-only drop-down showing at most 10 items at a time. Its content and label providers
    // and its sorter supply the entries from the input set in drawGrid.
    testsComboView = new ComboViewer (parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
    this.testsComboView.getCombo ().setVisibleItemCount (10);
    this.testsComboView.setContentProvider (new TestsComboContentProvider ());
    this.testsComboView.setLabelProvider (new TestsComboLabelProvider ());
    this.testsComboView.setSorter (new TestsComboViewerSorter ());
    this.testsComboView.addSelectionChangedListener (new ISelectionChangedListener ()
    {
      public void selectionChanged (SelectionChangedEvent event)
      {
        // user has made a change to the UnitTestGroups combo box
        // Load in the selected UnitTestGroup
        CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.<combo>.selectionChanged] select " +
										(event.getSelection ()).toString ());

        // Programmatic changes made inside drawGrid are ignored here. Only changes the user makes
        // in the combo reach the controller.
        if (comboChangeLock)
        {
          CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.<combo>.selectionChanged] combo change occurred, but combo listener is locked");
          return;
        }

        // Get the UnitTestGroup that was selected from the combo box

        ExistingUnitTestGroup testGroup = getComboSelectedExistingUnitTestGroup (event.getSelection ());

        CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.<combo>.selectionChanged] combo selected");

        // A selection that is empty or is not an ExistingUnitTestGroup is ignored. Otherwise the
        // controller is asked to switch groups, which leads back to this tab through
        // compilationUnitChanged.
        if (testGroup != null)
        {
          // draw the selected unit test group
          testsEditorController.requestSelectedTestGroup (testGroup, true);
        }
      }
    });
  }

  /**
   * The new data is set on the calling thread, and the repaint is queued with asyncExec on the
   * default display's UI thread. The disposal check inside covers a tab that is disposed before
   * the queued runnable executes.
   */
  private void refreshGroupBarGraph ()
  {
    groupSimpleBarGraphPainter.setGraphData (this.testsEditorController.getGroupGraphData ());
    Display.getDefault ().asyncExec (new Runnable ()
    {
      public void run ()
      {
        // avoid cases where we go away while waiting on this to execute
        if (!groupBarGraph.isDisposed ())
        {
          groupBarGraph.redraw ();
        }
      }
    });
  }

  /**
   * Same pattern as refreshGroupBarGraph, using the controller's data for the whole compilation
   * unit.
   */
  private void refreshFileBarGraph ()
  {
    fileSimpleBarGraphPainter.setGraphData (this.testsEditorController.getFileGraphData ());
    Display.getDefault ().asyncExec (new Runnable ()
    {
      public void run ()
      {
        // avoid cases where we go away while waiting on this to execute
        if (!fileBarGraph.isDisposed ())
        {
          fileBarGraph.redraw ();
        }
      }
    });
  }

  /**
   * Safe to call before createPartControl, because the grid may still be null then.
   */
  public void hideEditor ()
  {
    if (this.testsEditGrid != null)
    {
      // pass off to the grid that this is going down
      this.testsEditGrid.hideEditor ();
    }
  }

  /**
   * Returns null when the combo selection is empty or not a test group, and the listener treats
   * that as no change.
   */
  private ExistingUnitTestGroup getComboSelectedExistingUnitTestGroup (ISelection iSelection)
  {
    return (ExistingUnitTestGroup) getSelectedObject (iSelection, ExistingUnitTestGroup.class);
  }

  /**
   * Returns the first element only if the selection is an IStructuredSelection and that element is
   * an instance of clazz. In every other case it returns null.
   */
  private static Object getSelectedObject (ISelection inSelection, Class clazz)
  {
    if (!(inSelection instanceof IStructuredSelection))
    {
      return null;
    }
    IStructuredSelection selection = (IStructuredSelection) inSelection;
    if (selection == null)
    {
      return null;
    }
    if (clazz.isInstance (selection.getFirstElement ()))
    {
      return selection.getFirstElement ();
    }
    return null;
  }

  /**
   * Only non-null attachments are copied into a fresh FormData. Any side passed as null keeps the
   * FormData default.
   */
  private static void setFormData (Control control,
								    FormAttachment top,
								    FormAttachment left,
								    FormAttachment bottom,
								    FormAttachment right)
  {
    FormData formData = new FormData ();

    if (top != null)
    {
      formData.top = top;
    }
    if (left != null)
    {
      formData.left = left;
    }
    if (bottom != null)
    {
      formData.bottom = bottom;
    }
    if (right != null)
    {
      formData.right = right;
    }

    control.setLayoutData (formData);
  }

  public JUnitRunResultCollection getRunResults ()
  {
    return this.junitRunResultCollection;
  }

  public ICompilationUnit getICompilationUnit ()
  {
    return compilationUnit;
  }

  /**
   * Selects the targeted unit test with the given method name, switching the shown test group if needed.
   * @param methodName
   * @param updateSourceSelection
   * @param makeSelectionInGrid
   */
  public void selectExisitingMethodName (String methodName,
										  boolean updateSourceSelection,
										  boolean makeSelectionInGrid)
  {
    CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.selectMethodName] " + methodName);

    if (methodName == null)
    {
      return;
    }

    // search all targeted test groups of the compilation unit for the method

    ExistingUnitTestGroup testGroupToSelect = null;
    ExistingUnitTest unitTestToSelect = null;
    if ((this.currentEUTCU != null)
        && (this.currentEUTCU.getTestCases () != null))
    {
      ExistingUnitTestCase [] testCases = this.currentEUTCU.getTestCases ();
      ExistingUnitTestGroup [] groups;
      ExistingUnitTest [] tests;
      for (int i = 0; i < testCases.length; i++)
      {
        groups = testCases [i].getGroups ();
        for (int j = 0; j < groups.length; j++)
        {
          if (groups [j] instanceof TargetedUnitTestGroup)
          {
            tests = groups [j].getUnitTests ();
            for (int k = 0; k < tests.length; k++)
            {
              if (tests [k].toString ().equals (methodName))
              {
                testGroupToSelect = groups [j];
                unitTestToSelect = tests [k];
                break;
              }
            }
          }
          if (unitTestToSelect != null)
            break;
        }
        if (unitTestToSelect != null)
          break;
      }

      // check for reasons to early exit
      if ((testGroupToSelect == null)
          || (unitTestToSelect == null))
      {
        return;
      }

      // Compares the group by identity with the combo's current selection. The cast assumes the
      // combo viewer returns a StructuredSelection.
      ExistingUnitTestGroup existingSelection = (ExistingUnitTestGroup) ((StructuredSelection) testsComboView.getSelection ()).
         getFirstElement ();
      if (existingSelection != testGroupToSelect)
      {
        CodeProTestsEditorPlugin.debug ("[CodeProTestsEditorTab.selectMethodName] now requesting a test group change");

        // the method belongs to another test group, switch to it
        testsEditorController.requestSelectedTestGroup (testGroupToSelect, true);
      }

      // The grid's selectMethodName receives false as its second argument here, and
      // duplicateAction passes true. The third argument forwards updateSourceSelection.
      if (makeSelectionInGrid)
        testsEditGrid.selectMethodName (methodName, false, updateSourceSelection);

      // so that the next time the user wants to see the next failing method,
      //  the algorithm knows where to continue the search

      lastSelectionThroughGraph = methodName;

      if (updateSourceSelection)
      {
        // select the method declaration in the corresponding java source
        astNodeSelectionChange.setSelection (unitTestToSelect.getASTNode ());
      }
    }

  }

  /**
   * Goes through the method names in the argument and selects the one following the method name that was last
   * selected through a graph.
   * <p>If that name is the last in the list, or is not found in the list, the first in the list is selected.</p>
   */
  private void selectNextOf (String [] methodNames)
  {
    // Example: for names [a, b, c] with last selection b, c is selected. With last selection c the
    // cycle wraps to a, and with an unknown last name it starts at a. When the list is empty, an
    // IllegalStateException is logged rather than thrown, and nothing is selected.
    if (methodNames.length > 0)
    {
      for (int i = 0; i < methodNames.length; i++)
      {
        if (methodNames [i].equals (lastSelectionThroughGraph))
        {
          if (i + 1 < methodNames.length)
          {
            selectExisitingMethodName (methodNames [i + 1], true, true);
            // selectExisitingMethodName has already stored this name when it was found. Setting it
            // here also records it when the lookup failed.
            lastSelectionThroughGraph = methodNames [i + 1];
            return;
          }
          else
          {
            selectExisitingMethodName (methodNames [0], true, true);
            return;
          }
        }
      }

      // failsafe selection
      selectExisitingMethodName (methodNames [0], true, true);
    }
    else
    {
      CodeProTestsEditorPlugin.log (new IllegalStateException ());
    }
  }

  // JUnitExecutionListener.junitExecutionRun(JUnitExecutionEvent)

  public void junitExecutionRun (JUnitExecutionEvent junitExecutionEvent)
  {
    // Called for each run result reported by the collection, which repaints both graphs with fresh
    // counts.
    refreshGroupBarGraph ();
    refreshFileBarGraph ();
  }

  // ///////////////////////////////////////////////////////////////////////////////
  //                   actions for use by the tool bar buttons
  // ///////////////////////////////////////////////////////////////////////////////

  public void addRowAction ()
  {
    // When the controller reports the unit as not editable, the shared dialog is shown and nothing
    // changes.
    if (! (testsEditorController.isEditable ()))
    {
      TestsEditorController.notEditableMessageDialog.open ();
      return;
    }

    // The new test is drawn before selectLastTest runs, so the new row already exists in the grid
    // when it is selected. drawGrid(true) keeps any open cell editor.
    this.testsEditorController.createNewTest ();

    drawGrid (true);
    testsEditGrid.selectLastTest ();
  }

  /**
   * Unlike addRowAction, this method does not redraw the grid itself after the assertion is
   * created.
   */
  public void addColumnAction ()
  {
    if (! (testsEditorController.isEditable ()))
    {
      TestsEditorController.notEditableMessageDialog.open ();
      return;
    }

    this.testsEditorController.createNewAssertion ();
  }

  /**
   * Set by duplicateAction before its editability check. It is read and cleared only through the
   * accessors below, so a call that exits early still leaves it true.
   */
  private boolean justDuplicatedMethod = false;

  public boolean isJustDuplicatedMethod ()
  {
    return justDuplicatedMethod;
  }

  public void setJustDuplicatedMethod (boolean justDuplicatedMethod)
  {
    this.justDuplicatedMethod = justDuplicatedMethod;
  }

  /**
   * The source is the unit test whose cell is being edited or, failing that, the single selected
   * row. Zero or several selected rows end the action. When a cell was being edited, its text box
   * is hidden and the controller reparses before duplicating. The controller returns the new
   * method's name, which is then selected in the grid, or returns null and nothing is selected.
   */
  public void duplicateAction ()
  {
    justDuplicatedMethod = true;

    if (! (testsEditorController.isEditable ()))
    {
      TestsEditorController.notEditableMessageDialog.open ();
      return;
    }

    // the unit test being edited right now, if any
    ExistingUnitTest testToDuplicate = testsEditGrid.getUnitTestBeingEdited ();

    if (testToDuplicate == null)
    {
      // not editing a cell, see if a single row is selected

      List selectedUnitTests = testsEditGrid.getSelectedExisitingRows ();
      if ((selectedUnitTests == null) || (selectedUnitTests.size () == 0))
      {
        return;
      }
      else
      {
        if (selectedUnitTests.size () == 1)
        {
          testToDuplicate = (ExistingUnitTest) selectedUnitTests.get (0);
        }
        else
        {
          // multiple selections can't be duplicated
          return;
        }
      }
    }
    else
    {
      // close the edit box, that cell is no longer being edited
      testsEditGrid.getGridEditorText ().setVisible (false);

      testsEditorController.reParse (false);
    }

    String newMethodName = null;
    if (testToDuplicate != null)
    {
      // do the actual duplication
      newMethodName = testsEditorController.duplicateAction (testToDuplicate);

      if (newMethodName != null)
      {
        // select the name just added
        testsEditGrid.selectMethodName (newMethodName, true, false);
      }
    }
  }

  /**
   * Reruns every test through the controller. The refresh button sets the queue's override flag
   * before calling this.
   */
  public void refreshAction ()
  {
    testsEditorController.rerunAllTests ();
  }

  /**
   * When the cell text editor is visible it selects all of its text. Otherwise it selects every
   * grid cell.
   */
  public IAction getSelectAllAction ()
  {
    IAction action = new Action ()
    {
      public void run ()
      {
        if (testsEditGrid.getGridEditorText ().isVisible ())
        {
          testsEditGrid.getGridEditorText ().selectAll ();
        }
        else
        {
          testsEditGrid.selectAllCells ();
        }
      }
    };
    return action;
  }

  /**
   * Cut, copy and paste act only on the visible cell text editor. With no cell being edited they
   * do nothing.
   */
  public IAction getCutAction ()
  {
    IAction action = new Action ()
    {
      public void run ()
      {
        if (testsEditGrid.getGridEditorText ().isVisible ())
        {
          testsEditGrid.getGridEditorText ().cut ();
        }
      }
    };
    return action;
  }

  public IAction getCopyAction ()
  {
    IAction action = new Action ()
    {
      public void run ()
      {
        if (testsEditGrid.getGridEditorText ().isVisible ())
        {
          testsEditGrid.getGridEditorText ().copy ();
        }
      }
    };
    return action;
  }

  public IAction getPasteAction ()
  {
    IAction action = new Action ()
    {
      public void run ()
      {
        if (testsEditGrid.getGridEditorText ().isVisible ())
        {
          testsEditGrid.getGridEditorText ().paste ();
        }
      }
    };
    return action;
  }

  /**
   * Always delegated to the grid, whether or not a cell is being edited.
   */
  public IAction getDeleteAction ()
  {
    IAction action = new Action ()
    {
      public void run ()
      {
        testsEditGrid.deleteActionCalled ();
      }
    };
    return action;
  }

  /**
   * Focus goes to the cell text editor when it is open. Otherwise the first test in the grid is
   * selected.
   */
  public void setFocus ()
  {
    if (testsEditGrid.getGridEditorText ().isVisible ())
    {
      testsEditGrid.getGridEditorText ().setFocus ();
    }
    else
    {
      testsEditGrid.selectFirstTest ();
    }
  }
}
