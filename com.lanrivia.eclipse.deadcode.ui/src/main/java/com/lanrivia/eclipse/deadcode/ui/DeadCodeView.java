/*
 * Shows the result of a dead code analysis as a filtered tree of the Java workspace. From that
 * tree the user can delete dead elements, mark or unmark entry points, re-run the analysis and
 * write an HTML report. The view holds one current result set at a time. Job manager and results
 * manager listeners push changes into it, and every tree update is posted to the display thread
 * through asyncExec. Scope, element-kind and library filters decide which nodes appear, and a
 * toolbar toggle can narrow the tree to dead code. Deletion runs as a background job that collects
 * dependents, asks for confirmation on the UI thread, then deletes inside one workspace operation.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysis;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysisConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeEntryPointsConfiguration;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJob;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeJobManager;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;
import com.lanrivia.eclipse.analysis.deadcode.DependencyCollector;
import com.lanrivia.eclipse.analysis.deadcode.IDeadCodeJobListener;
import com.lanrivia.eclipse.analysis.deadcode.history.CurrentResultSetListener;
import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeManagerEvent;
import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultsListener;
import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultsManager;
import com.lanrivia.eclipse.analysis.deadcode.model.DeadCodeModel;
import com.lanrivia.eclipse.analysis.deadcode.writer.HTMLDeadCodeReportWriter;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;
import com.lanrivia.eclipse.analysis.utilities.ui.view.CodeProViewPart;
import com.lanrivia.eclipse.deadcode.DeadCodeUIPlugin;
import com.lanrivia.eclipse.deadcode.ui.utils.AbstractEnumeratedValueSelector;
import com.lanrivia.eclipse.deadcode.ui.utils.ColoredViewersManager;
import com.lanrivia.eclipse.deadcode.ui.utils.FilterControl;
import com.lanrivia.eclipse.deadcode.ui.utils.IRichTextDecorator;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.ISourceManipulation;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.packageview.PackageExplorerContentProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * 
 * A view for dead code detection
 */
public class DeadCodeView extends CodeProViewPart implements ResultSetsViewer
{
	/**
	 * A constant representing an empty result set. This result set is used as the view's 
	 * current result set when no result set is selected.
	 */
	static final DeadCodeResultSet EMPTY_RESULT_SET = new DeadCodeResultSet(new DeadCodeAnalysis());
	
	/**
	 * Dialog box shown to confirm delete (if something besides selection has to be deleted). 
	 */
	static final class ConfirmDeleteDialog extends TitleAreaDialog {
		/**
		 * The extra elements to be removed along with the selection, shown one per table row; the
		 * set is read once, when the dialog area is built.
		 */
		private final HashSet dependents;

		/**
		 * Passed to the label provider so table rows are labelled the same way as nodes in the
		 * view's tree.
		 */
		final DeadCodeView view;

		ConfirmDeleteDialog(DeadCodeView view, Shell parentShell,HashSet dependents) {
			super(parentShell);
			this.view=view;
			this.dependents=dependents;
		}

		/**
		 * Builds a one-column area under the title with an explanatory label above a bordered
		 * table that takes the remaining space; deleteIfPossible treats the return code of open as
		 * the user's answer.
		 */
		protected Control createDialogArea(Composite parent) {
			 Composite parentComposite = (Composite) super.createDialogArea(parent);

		     Composite composite = new Composite(parentComposite, SWT.NONE); 
		     composite.setLayout(new GridLayout(1,false));
		     
		     Label l=new Label(composite,SWT.NONE);
		     l.setText("following elements depend from selected items and also should be deleted to maintain consistency:");
		    
		     TableViewer tv=new TableViewer(composite,SWT.BORDER);
		     tv.setContentProvider(new ArrayContentProvider());
		     tv.setLabelProvider(new DeadCodeLabelProvider(view));
		     tv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		     
		     // ArrayContentProvider takes an array, so the set is copied; row order is whatever
		     // order the HashSet iterates in.
		     tv.setInput(dependents.toArray());
		     setMessage("Additional elements should be deleted to maintain consistency");
		     setTitle("Dependencies found");
		     return parentComposite;
		}	
	}
	
	/**
	 * Filter TreeViewer to show only dead code.
	 */
	private static class DeadCodeFilter extends ViewerFilter
	{
		final DeadCodeView view;
		private DeadCodeFilter(DeadCodeView view)
		{
			this.view=view;
		}
		/**
		 * Keeps an element that is dead itself or has a dead descendant, so the path from the root
		 * down to each dead element stays visible; the cast expects only Java elements to reach
		 * this filter.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			IJavaElement javaElement = (IJavaElement) element;
			if (view.isDeadCode(javaElement) || view.hasDeadCodeChilds(javaElement))
				return true;
			else
				return false;
		}
	}
     /**
       * Filter only for elements in scope
       */
	private static class ScopeFilter extends ViewerFilter
	{
		final DeadCodeView view;
		private ScopeFilter(DeadCodeView view)
		{
			this.view=view;
		}
		/**
		 * Defers to isInScope, which rejects every non-Java element and everything while the
		 * current result set has no analysis.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			return view.isInScope(element);
		}
	}
	/**
	 * One shared instance, so FilterModeAction removes exactly the object it added.
	 */
	DeadCodeFilter filter=new DeadCodeFilter(this);
		
	/**
	 * Dead Code Plugin Id
	 */
	public final static String PLUGIN_ID = DeadCodeUIPlugin.PLUGIN_ID;

	/**
	 * View Id
	 */
	public static final String VIEW_ID = "com.lanrivia.eclipse.deadcode.deadCode";
	
	
	/**
	 * Kept non-null: setCurrentResultSet replaces null with EMPTY_RESULT_SET, so getAnalysis can
	 * dereference it without a check.
	 */
	private DeadCodeResultSet currentResultSet = EMPTY_RESULT_SET;

	/**
	 * The job manager calls these methods, possibly off the UI thread, so each one defers widget
	 * work to the display thread.
	 */
	private IDeadCodeJobListener deadCodeJobListener = new IDeadCodeJobListener()
	{

		public void jobStarted(DeadCodeJob job)
		{
			setSummaryAsync("Dead code analysis running...");
		}
		
		public void deadCodeFound(DeadCodeJob job, DeadCodeAnalysis newAnalysis)
		{
			// Partial results only refresh the tree and keep the user's current expansion.
			refreshViewerAsync();
		}

		public void jobCanceled(DeadCodeJob job)
		{
			// Both cancel and finish queue a refresh that also expands the tree three levels
			// before the summary text changes.
			initContent(true);
			setSummaryAsync("Dead code analysis cancelled");
		}

		public void jobFinished(DeadCodeJob job)
		{
			initContent(true);
			// The summary is computed here on the calling thread; only setting the text is
			// deferred.
			setSummaryAsync(createResultsSummary());
		}
	};
	
	private DeadCodeResultsListener deadCodeResultsListener = new DeadCodeResultsListener()
	{
		// The first result set in the event becomes current, which also refreshes the tree and
		// notifies current-result-set listeners.
		public void addedResultSets(DeadCodeManagerEvent event)
		{
			// FIXME: allow adding multiple result sets
			setCurrentResultSet(event.getResultSets()[0]);
		}

		public void removedResultSets(DeadCodeManagerEvent event)
		{
			// The view is cleared only when the shown result set is among the removed ones;
			// setCurrentResultSet turns null into the empty result set.
			if (event.contains(getCurrentResultSet()))
				setCurrentResultSet(null);
		}	
	};
	TreeViewer viewer;
	
	/**
	 * A plain refresh already posted by initContent and not yet run; while it is non-null, further
	 * calls do not post another.
	 */
	private Runnable runnable;
	/**
	 * Listeners told about each current-result-set change; addCurrentResultSetListener keeps
	 * duplicates out.
	 */
	private ArrayList currentResultSetListeners = new ArrayList();
	/**
	 * constructor
	 * 
	 */
	public DeadCodeView()
	{
		super(true);
	}
	
	/**
	 * Analysis of the current result set; the query methods below still test it for null before
	 * use.
	 */
	final DeadCodeAnalysis getAnalysis()
	{
		return currentResultSet.getAnalysis();
	}
	
	public boolean isInScope(Object element)
	{
		// With no analysis nothing is in scope, so ScopeFilter hides every node.
		if (getAnalysis() == null) return false;
				
		if (element instanceof IJavaElement) return getAnalysis().isInScope((IJavaElement) element);
		else return false;		
		
	}
	
	public boolean hasDeadCodeChilds(IJavaElement element)
	{
		if (getAnalysis() != null)
			return getAnalysis().hasDeadCodeChild(element);
		else
			return false;
	}
	
	/**
	 * @see com.lanrivia.eclipse.analysis.utilities.ui.view.CodeProViewPart#createPartContentImpl(org.eclipse.swt.widgets.Composite)
	 */
	protected void createPartContentImpl(Composite parent)
	{
		// Controls are created before the view subscribes to job events; if a job is already
		// running when the view opens, a refresh is queued right away.
		internalCreateControl(parent);
		
		DeadCodeJobManager.getInstance().addDeadCodeJobListener(deadCodeJobListener);
		DeadCodeJob currentJob = DeadCodeJobManager.getInstance().getCurrentJob();
		if (currentJob != null)
			initContent();
		
		DeadCodeResultsManager.getInstance().addListener(deadCodeResultsListener);
		
		// shows the view as busy while dead code analysis jobs are running
		showBusyForFamily("deadCodeJobFamily");
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.utilities.ui.view.CodeProViewPart#getLinkText()
	 */
	protected String getLinkText()
	{
		// Text for the link shown while the empty panel is visible.
		return "Please right-click a Java class, package, project or working set, and choose the CodePro Tools > Find Dead Code command.";
	}

	/**
	 * Opens the dead code wizard when the link is selected.
	 * @param linkHref
	 */
	protected void handleLinkSelected(String linkHref)
	{
		// Opens the dead code wizard in a modal dialog over the view's shell.
		DeadCodeWizard deadCodeWizard = new DeadCodeWizard();
		WizardDialog dialog = new WizardDialog(getShell(), deadCodeWizard);
		dialog.open();
	}
	
		
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose()
	{
		// Detaches both listeners added in createPartContentImpl so the shared managers stop
		// calling into a disposed view.
		DeadCodeResultsManager.getInstance().removeListener(deadCodeResultsListener);
		DeadCodeJobManager.getInstance().removeDeadCodeJobListener(deadCodeJobListener);
		super.dispose();

	}
	private void initContent()
	{
		initContent(false);
	}
	/**
	 * Queues a refresh of the tree on the display thread; when expand is true it also queues a
	 * second refresh that expands three levels. Each runnable skips the tree if it is unset or
	 * disposed.
	 */
	private void initContent(boolean expand)
	{
		// Coalesces plain refreshes: three job events arriving before the display thread runs
		// produce one refresh, not three.
		if (runnable == null)
		{
			runnable = new Runnable()
			{
				public void run()
				{
					// Cleared before refreshing, so a call made during this refresh can queue a
					// new one.
					runnable = null;
					if (viewer != null && !viewer.getTree().isDisposed())
					{
						viewer.refresh();
						viewer.getTree().redraw();
					}
				}
			};
			Display.getDefault().asyncExec(runnable);
		}

		if (expand)
		{
			// The expanding refresh is posted on every call and is not coalesced; asyncExec runs
			// runnables in posting order, so it follows any plain refresh already queued.
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					if (viewer != null && !viewer.getTree().isDisposed())
					{
						viewer.refresh();
						viewer.getTree().redraw();
						viewer.expandToLevel(3);
					}
				}
			});
		}
	}

	/**
	 * Creates descriptive summary of analysis results.
	 */
	private String createResultsSummary()
	{
		// Counts distinct unused non-anonymous classes, methods and fields in the dead code set
		// and joins the three counts with commas, in class, method, field order.
		JavaElementCounter counter = new JavaElementCounter();
		counter.count(getAnalysis().getDeadCode());


		return new StringBuffer().
							append(StringUtilities.printPlural(counter.getUnusedClasses(), "unused class")). 
							append(", ").
							append(StringUtilities.printPlural(counter.getUnusedMethods(), "unused method")). 
							append(", ").
							append(StringUtilities.printPlural(counter.getUnusedFields(), "unused field")).
							toString();
	}	
	
	/**
	 * @param summary
	 * @precondition summary != null
	 */
	private void setSummaryAsync(final String summary)
	{
		// setContentDescription touches widgets, so it runs on the display thread; callers may be
		// on job threads.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				setContentDescription(summary);
			}
		});
	}
	/**
	 * Refreshes without expanding; used for partial results while a job runs.
	 */
	private void refreshViewerAsync()
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				if (viewer != null && !viewer.getTree().isDisposed())
					viewer.refresh();
			}
		});
	}
	
	
	private void internalCreateControl(Composite parent)
	{
		// The filter control is created before the tree, so it sits above it in the single-column
		// grid set below.
		FilterControl ct=new FilterControl();
		ct.createControl(parent);
		viewer = new TreeViewer(parent,SWT.MULTI | SWT.BORDER);
		GridLayout layout=new GridLayout(1,false);
		layout.marginWidth=0;
		layout.marginHeight=0;
		layout.verticalSpacing=3;
		layout.marginTop=2;
		
		parent.setLayout(layout);
	    // Uses JDT's package explorer content provider with flat layout, so packages appear as one
	    // level under each source folder instead of being nested.
	    PackageExplorerContentProvider provider=new PackageExplorerContentProvider(true);
	      
	        provider.setIsFlatLayout(true);
	      
	    viewer.setContentProvider(provider);
	    
		// Hides the package declaration and import nodes the provider lists under each compilation
		// unit.
		viewer.addFilter(new ViewerFilter()
		{
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IPackageDeclaration)
						return false;
				if (element instanceof IImportDeclaration)
					return false;
				if (element instanceof IImportContainer)
					return false;
				
				return true;
			}});
		viewer.addFilter(new ScopeFilter(this));
		final DeadCodeLabelProvider labelProvider = new DeadCodeLabelProvider(this);
		viewer.setLabelProvider(labelProvider);
		
		// Opens only the first selected element in a Java editor and reveals it; any failure,
		// including a non-Java selection, is logged and otherwise ignored.
		viewer.addOpenListener(new IOpenListener()
		{
			public void open(OpenEvent event)
			{
				StructuredSelection sel=(StructuredSelection) event.getSelection();
				IJavaElement element=(IJavaElement) sel.getFirstElement();
				{
					 try {
				            // opens the java editor and reveals the element in it
				            IEditorPart editorPart = JavaUI.openInEditor(element);
				            JavaUI.revealInEditor(editorPart, element);
				           } catch (Exception e) {
				            Logger.log(e);
				           }
				}
			}
		});
		// Connects the filter control to the label provider: decorators it adds or removes change
		// how tree labels are rendered.
		ct.setSelector(new AbstractEnumeratedValueSelector()
		{

			public void addDecorator(IRichTextDecorator decorator)
			{
				labelProvider.add(decorator);
			}

			public StructuredViewer getViewer() {
				return viewer;
			}

			public void removeDecorator(IRichTextDecorator decorator)
			{
				labelProvider.remove(decorator);
			}
			
		});
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		ColoredViewersManager.install(viewer);
		// Hides archive and external package fragment roots, packages with no children, and any
		// node that is not a Java element.
		viewer.addFilter(new ViewerFilter()
		{
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IPackageFragmentRoot) {
					IPackageFragmentRoot p=(IPackageFragmentRoot) element;
					if (p.isArchive()) return false;
					if (p.isExternal()) return false;
				}
				try
				{
					if (element instanceof IPackageFragment)
					{
						IPackageFragment e=(IPackageFragment) element;
						// If the children cannot be read, the error is logged and the package
						// stays visible.
						if (e.getChildren().length==0) return false;
					}
				}
				catch (JavaModelException e1)
				{
					Logger.log(e1);
				}
				if (!(element instanceof IJavaElement))
					return false;
				
				return true;
			}
		});
		// Resulting toolbar order: refresh group, drill-down navigation, refresh, dead-code focus
		// toggle, then the history group and its actions.
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBar = actionBars.getToolBarManager();
		
		toolBar.add(new Separator("refresh"));
		Action action=new RefreshAction(this);
		action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID,"/icons/refresh-small.gif"));
		Action action1=new FilterModeAction(this);
		action1.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID,"/icons/deadCode.gif"));
		DrillDownAdapter dl=new DrillDownAdapter(viewer);
		dl.addNavigationActions(toolBar);
		toolBar.add(action);
		toolBar.add(action1);
		
		
		MenuManager contextMenuManager = new MenuManager();
		
		// Deletes the whole selection; deleteIfPossible may add dependents to it after
		// confirmation.
		final Action deleteAction=new Action() {
			public void run() {
				IStructuredSelection sel=(IStructuredSelection) viewer.getSelection();
				Object[] array = sel.toArray();
				deleteIfPossible(array);
			}
		};
		deleteAction.setText("Remove selected dead code");
		deleteAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		contextMenuManager.add(deleteAction);
		final Action addAsEntryAction=new Action() {
			public void run() {
				IStructuredSelection sel=(IStructuredSelection) viewer.getSelection();
				Object[] array = sel.toArray();
				markAsEntryPoint(array);
			}
		};
		addAsEntryAction.setText("Mark as entry point");
		addAsEntryAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
		

		final Action removeEntryAction=new Action() {
			public void run() {
				IStructuredSelection sel=(IStructuredSelection) viewer.getSelection();
				Object[] array = sel.toArray();
				removeFromEntryPoints(array);
			}
		};
		final Action generateReportAction = new Action() 
		{
			public void run() 
			{
				createDeadCodeReport();
			}
		};
		generateReportAction.setText("Generate Report");
		
		removeEntryAction.setText("Remove from entry points");
		removeEntryAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
		
		contextMenuManager.add(addAsEntryAction);
		contextMenuManager.add(removeEntryAction);
		contextMenuManager.add(generateReportAction);
		// Enablement is recomputed each time the menu opens: delete only when every selected
		// element is dead; entry-point actions only when no field is selected, add when some
		// element is not yet an entry point, remove when all are. With an empty selection every
		// flag stays true, so delete and remove are enabled and add is not. Generate Report is
		// always enabled.
		contextMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection sel=(IStructuredSelection) viewer.getSelection();
				boolean isAllDead=true;
				boolean isAllEntry=true;
				boolean canAllBeEntryPoints=true;
				
				Object[] array = sel.toArray();
				for (int a=0;a<array.length;a++) {
					if (!isDeadCode((IJavaElement) array[a]))
					{
						isAllDead=false;
						break;
					}
				}
				for (int a=0;a<array.length;a++) {
					IJavaElement el=(IJavaElement) array[a];
					if (el instanceof IField)
						{
							canAllBeEntryPoints=false;
							break;
						}
				}
				for (int a=0;a<array.length;a++) {
					if (!isEntryPoint((IJavaElement) array[a]))
						{
						isAllEntry=false;
						break;
						}
				}
				deleteAction.setEnabled(isAllDead);
				addAsEntryAction.setEnabled(canAllBeEntryPoints && !isAllEntry);
				removeEntryAction.setEnabled(canAllBeEntryPoints && isAllEntry);
				
			}});
		Menu createContextMenu = contextMenuManager.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(createContextMenu);
		
		
		toolBar.add(new Separator("history"));
		toolBar.add(new RemoveResultSetAction(this));
		toolBar.add(new RemoveAllResultSetsAction());
				
		toolBar.add(new HistoryDropDownAction(this));
		
			
		// The input is the Java model of the whole workspace; the filters narrow it to what the
		// analysis covered.
		viewer.setInput(JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()));
	    // Publishes the tree selection to the workbench so other parts can react to it.
	    getSite().setSelectionProvider(viewer); 

	}
	/**
	 * Acts only when the current configuration has initial elements, the same guard RefreshAction
	 * uses, so with the empty result set it does nothing. The configuration's entry points are
	 * changed in place, a re-run is scheduled, and each element is then removed from its project's
	 * stored entry points.
	 */
	protected void removeFromEntryPoints(Object[] array) {
		IJavaElement[] initialElements = getAnalysis().getConfiguration().getInitialElements();
		if (initialElements != null && initialElements.length > 0)
		{
			DeadCodeAnalysisConfiguration configuration=getAnalysis().getConfiguration();
			// Set difference ignores selected elements that were not entry points: entry points
			// {A, B, C} minus selection {B, D} leave {A, C}.
			HashSet hashSet = new HashSet(Arrays.asList(configuration.getEntryPoints()));
			hashSet.removeAll(Arrays.asList(array));
			configuration.setEntryPoints((IJavaElement[]) hashSet.toArray(new IJavaElement[hashSet.size()]));
			
			// The job gets the same configuration object that was just changed, so the re-run uses
			// the reduced list.
			DeadCodeJobManager.getInstance().shedule(new DeadCodeJob(configuration));
			for (int i=0;i<array.length;i++) {
				IJavaElement element=(IJavaElement) array[i];
				// Each selected element is expected to belong to a Java project; that project keys
				// the stored entry point configuration read and written back here.
				IJavaProject javaProject = element.getJavaProject();
				IProject project=javaProject.getProject();
				DeadCodeEntryPointsConfiguration config=DeadCodeModel.instance().getEntryPointsConfiguration(project);
				config.removeEntryPoint(element);
				DeadCodeModel.instance().setEntryPointsConfiguration(project,config);
			}
			
		}
	}
	/**
	 * Mirror of removeFromEntryPoints with a set union, so selecting an element that is already an
	 * entry point adds nothing to the list.
	 */
	protected void markAsEntryPoint(Object[] array) {
		IJavaElement[] initialElements = getAnalysis().getConfiguration().getInitialElements();
		if (initialElements != null && initialElements.length > 0)
		{
			DeadCodeAnalysisConfiguration configuration=getAnalysis().getConfiguration();
			HashSet hashSet = new HashSet(Arrays.asList(configuration.getEntryPoints()));
			hashSet.addAll(Arrays.asList(array));
			configuration.setEntryPoints((IJavaElement[]) hashSet.toArray(new IJavaElement[hashSet.size()]));
			
			DeadCodeJobManager.getInstance().shedule(new DeadCodeJob(configuration));
			for (int i=0;i<array.length;i++) {
				IJavaElement element=(IJavaElement) array[i];
				IJavaProject javaProject = element.getJavaProject();
				IProject project=javaProject.getProject();
				DeadCodeEntryPointsConfiguration config=DeadCodeModel.instance().getEntryPointsConfiguration(project);
				config.addEntryPoint(element);
				DeadCodeModel.instance().setEntryPointsConfiguration(project,config);
			}
			
		}
	}
	
	/**
	 * Creates an HTML report file listing dead code and entry points.
	 */
	protected void createDeadCodeReport() 
	{
		// Dead code and entry points are copied into new sets before the user is asked for a file;
		// if no file is chosen, nothing is written.
		HashSet deadCode = new HashSet(getAnalysis().getDeadCode());
		HashSet entryPoints = new HashSet();
		entryPoints.addAll(Arrays.asList(getAnalysis().getConfiguration().getEntryPoints()));
		
		File deadCodeFile = getDeadCodeAnalysisFile("DeadCodeAnalysisResults", "html");
		if (null == deadCodeFile) 
		{
			return;
		}
		HTMLDeadCodeReportWriter writer = new HTMLDeadCodeReportWriter(deadCodeFile, "html");
		writer.writeReport(deadCode, entryPoints);
	}
	
	/**
	 * Lets the user choose a file for the given filename and extension, asking before an existing file is overwritten.
	 * @param nameOfFile
	 * @return the chosen file, or null if no path was chosen or overwriting was declined
	 */
	protected File getDeadCodeAnalysisFile(String nameOfFile, String extension) 
	{

		// For ("DeadCodeAnalysisResults", "html") the suggested name is
		// DeadCodeAnalysisResults.html and the browser filter is *.html.
		String fileName = new StringBuffer(String.valueOf(nameOfFile)).append(".").append(extension).toString();
		IPath path = CodeProUI.openPathBrowser(viewer.getTree().getShell(), fileName, false, extension, new String[]{new StringBuffer("*.").append(extension).toString()});
		if (path == null) 
		{
			return null;
		} 
		else 
		{
			File file = path.toFile();
			// The overwrite prompt appears only for an existing file; declining it returns null,
			// the same as cancelling the browser.
			if (file.exists() == false ||
					YesNoPrompter.confirm(getShell(), "Overwrite", new StringBuffer("Overwrite the existing file ").append(file.getName()).append("?").toString(), false)) 
			{
				return file;
			} 
			else 
			{
				return null;
			}
		}
	}

	
	/**
	 * Called from the deletion job's thread; syncExec blocks the job until the error dialog has
	 * been dismissed.
	 */
	private void showDeletionError(final String message) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(getSite().getShell(),"Error during elements deletion",message);
			}
		});
	}

	/**
	 * Schedules the deletion job and shows its progress in a dialog. The job gathers dependents of
	 * the selection within the dead code set, drops those the selection already covers, asks for
	 * confirmation if any remain, then deletes every element the collector reports.
	 */
	protected void deleteIfPossible(final Object[] array) {
		final Job deletionJob=new Job("Removing selected dead code") {
			// Written by the confirmation runnable on the display thread and read afterwards by
			// the job; syncExec returns only after the runnable has finished, so the read sees the
			// answer.
			boolean ok=true;
			protected IStatus run(IProgressMonitor monitor) {
				// The cast expects the analysis to keep its dead code in a HashSet.
				final DependencyCollector collector = new DependencyCollector(Arrays.asList(array),(HashSet) getAnalysis().getDeadCode());
				try {
					collector.runAnalysis(monitor);
					final HashSet dependents = collector.getDependents();
					HashSet toRemove=new HashSet();
					// A dependent is dropped from the confirmation list when some selected
					// element equals it or contains it, because deleting the selection removes it
					// anyway. With only type T selected, a dependent T.m is dropped while a
					// dependent U.f stays and is listed.
					for(Iterator iterator = dependents.iterator(); iterator.hasNext();) {
						IJavaElement object = (IJavaElement) iterator.next();
						boolean isAllAncestors=false;
						for (int i=0;i<array.length;i++) {
							IJavaElement c = (IJavaElement) array[i];
							if (isAncestorOf(c, object))
								{
								isAllAncestors=true;
								break;
								}			
						}
						if (isAllAncestors) toRemove.add(object);
					}
					// Covered dependents are gathered in a separate set and removed after the
					// loop, which keeps the iterator over dependents valid.
					dependents.removeAll(toRemove);
					if (!dependents.isEmpty()) {
						// The dialog must open on the display thread; syncExec keeps the job
						// waiting for the user's answer.
						Display.getDefault().syncExec(new Runnable() {

							public void run() {
								TitleAreaDialog ts=new ConfirmDeleteDialog(DeadCodeView.this,getSite().getShell(),dependents);
								Image titleImage=AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID,"/icons/coderefact_wiz.png").createImage();
								ts.setTitleImage(titleImage);
								int open = ts.open();
								// Each dialog creates its own title image, and open blocks until
								// the dialog closes, so the image is disposed right after.
								titleImage.dispose();
								// Any result other than OK, including closing the window, cancels
								// the deletion.
								if (open!=0) ok=false;
							}
							
						});
					}
					
					if (ok) {
						// All deletions run inside one workspace operation so their resource
						// changes are batched; the elements come from the collector's full set,
						// not just the confirmed dependents.
						WorkspaceModifyOperation op = new WorkspaceModifyOperation() {

							
							protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
								HashSet all=collector.getAll();
								for (Iterator iterator = all.iterator(); iterator.hasNext();) {
									IJavaElement object = (IJavaElement) iterator.next();
									// Elements that are not ISourceManipulation are skipped; the
									// others are deleted with force set to true.
									if (object instanceof ISourceManipulation) {
										ISourceManipulation manipulation=(ISourceManipulation) object;
										manipulation.delete(true,monitor);
									}
								}
								
							}};
						try {
							op.run(monitor);
						} catch (InvocationTargetException e) {
							Logger.log(e);
							showDeletionError(e.getMessage());
						} catch (InterruptedException e) {
							Logger.log(e);
							showDeletionError(e.getMessage());
						}
						
						
					}
					
				}
				catch (JavaModelException e)
				{
					Logger.log(e);
					showDeletionError(e.getMessage());
				}
				// The job reports OK status even after a failure; errors reach the user only
				// through showDeletionError.
				return Status.OK_STATUS;
			}
			// Walks up child's parent chain and returns true if c equals child or any ancestor of
			// it; the walk ends at the element whose parent is null.
			private boolean isAncestorOf(IJavaElement c, IJavaElement child) {
				if (c.equals(child)) return true;
				IJavaElement el=child.getParent();
				if (el==null) return false;
				return isAncestorOf(c,el);
			}};
		deletionJob.schedule();
		PlatformUI.getWorkbench().getProgressService().showInDialog(getSite().getShell(),deletionJob);
	}
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus()
	{
		if (viewer != null)
			viewer.getTree().setFocus();
	}
	/**
	 * Check-box toolbar action: when checked, the shared dead code filter is added to the tree;
	 * when unchecked, it is removed.
	 */
	private static final class FilterModeAction extends Action
	{
		final DeadCodeView view;
		public FilterModeAction(DeadCodeView view)
		{
			super("Focus on dead code", AS_CHECK_BOX);
			this.view=view;
		}
		public void run()
		{
			if (view.viewer != null)
			{
				if (isChecked())
				{
					view.viewer.addFilter(view.filter);
				}
				else
				{
					view.viewer.removeFilter(view.filter);
				}
			}
		}
	}

	/**
	 * Re-runs the current configuration as is; with no initial elements, as in the empty result
	 * set, nothing is scheduled.
	 */
	private static final class RefreshAction extends Action
	{
		final DeadCodeView view;

		public RefreshAction(DeadCodeView view)
		{	
			super();
			this.view=view;
			setToolTipText("Re-run current analysis");
		}
		public void run()
		{
			IJavaElement[] initialElements = view.getAnalysis().getConfiguration().getInitialElements();	
			if (initialElements != null && initialElements.length > 0)
			{
				DeadCodeJobManager.getInstance().shedule(new DeadCodeJob(view.getAnalysis().getConfiguration()));
			}
		}
	}


	/**
	 * True when the element is in the analysis result; false while no analysis is present.
	 */
	public boolean isDeadCode(IJavaElement element) {
		if (getAnalysis() != null)
			return getAnalysis().contains(element);
		else
			return false;
	} 

	/**
	 * Takes any object and passes it to the analysis; false while no analysis is present.
	 */
	public boolean isEntryPoint(Object object) {
		if (getAnalysis() != null)
			return getAnalysis().entryPoint(object);
		else
			return false;
	}

	/**
	 * An overload of the IJavaElement version above that calls a different analysis method; a
	 * caller whose argument is statically an IJavaElement, such as DeadCodeFilter, binds to the
	 * other one.
	 */
	public boolean hasDeadCodeChilds(Object object) {
		if (getAnalysis() != null)
			return getAnalysis().hasDeadCodeChilds(object);
		else
			return false;
	}

	public void setCurrentResultSet(DeadCodeResultSet resultSet)
	{
		// Sets the current result set
		currentResultSet = resultSet;
		
		// Callers may pass null to clear the view, as removedResultSets does.
		if (currentResultSet == null)
		{
			currentResultSet = EMPTY_RESULT_SET;
		}
		
		// Show or hide the panel depending on whether or not we have a currentResultSet or not.
		if (EMPTY_RESULT_SET == currentResultSet)
		{
			setSummaryAsync("");
			showEmptyPanel();
		}
		else
		{
			showContentPanel();
		}
		
		/// Updates the rest of the view components.
		initContent(currentResultSet.hasDeadCode());
		// Listeners are notified from the end of the list, so one that removes itself during its
		// callback does not cause another to be skipped.
		for (int i = currentResultSetListeners.size() - 1; i >= 0; i--)
		{
			CurrentResultSetListener listener = (CurrentResultSetListener) currentResultSetListeners.get(i);
			listener.currentResultSetChanged(this, currentResultSet);
		}
	}

	public DeadCodeResultSet getCurrentResultSet()
	{
		return currentResultSet;
	}
	
	public void addCurrentResultSetListener(CurrentResultSetListener listener)
	{
		if (!currentResultSetListeners.contains(listener))
			currentResultSetListeners.add(listener);
	}
	
	public void removeCurrentResultSetListener(CurrentResultSetListener listener)
	{
		currentResultSetListeners.remove(listener);
	}
	
	/**
	 * Counts the elements in a collection.
	 */
	private class JavaElementCounter
	{
		/**
		 * Counted once per distinct element; see alreadyCounted.
		 */
		private int unusedClasses;
		private int unusedMethods;
		private int unusedFields;
		
		/**
		 * Elements already counted, so one reached both directly and through a container counts
		 * once; a dead set holding both X.java and its type X counts one class.
		 */
		private HashSet alreadyCounted = new HashSet();
		
		public JavaElementCounter() {}
		
		/**
		 * Each element of the collection is cast to IJavaElement before counting.
		 */
		public void count(Collection collection)
		{
			Object[] elements = collection.toArray();
			for (int i=0; i<elements.length; i++)
			{
				count((IJavaElement) elements[i]);
			}
		}
		
		/**
		 * Types, methods and fields are leaves: their members are not visited, so a method inside
		 * a dead type counts only if it is listed itself. Any other container is searched through
		 * its children, and elements of no matching kind count for nothing.
		 */
		private void count(IJavaElement javaElement)
		{
			if (javaElement instanceof IType)
			{
				IType type = (IType)javaElement;
				try 
				{
					// Anonymous types are not counted; if isAnonymous fails, the error is
					// swallowed and the type is not counted.
					if (!type.isAnonymous())
					{
						if (! alreadyCounted.contains(type))
						{
							unusedClasses++;
							alreadyCounted.add(type);
						}
					}
				}
				catch (JavaModelException e) { }
			}
			else if (javaElement instanceof IMethod)
			{
				if (! alreadyCounted.contains(javaElement))
				{
					unusedMethods++;
					alreadyCounted.add(javaElement);
				}
			}
			else if (javaElement instanceof IField)
			{
				if (! alreadyCounted.contains(javaElement))
				{
					unusedFields++;
					alreadyCounted.add(javaElement);
				}
			}
			else if (javaElement instanceof IParent)
			{
				try 
				{
					// If the children cannot be read, the exception is swallowed and the container
					// adds nothing to the counts.
					IJavaElement[] children = ((IParent)javaElement).getChildren();
					for (int i = 0; i < children.length; i++)
					{
						count(children[i]);
					}
					return;
				}
				catch (JavaModelException e) { }
			}
		}
		
		public int getUnusedClasses()
		{
			return unusedClasses;
		}

		public int getUnusedMethods()
		{
			return unusedMethods;
		}

		public int getUnusedFields()
		{
			return unusedFields;
		}
	}
	
}
