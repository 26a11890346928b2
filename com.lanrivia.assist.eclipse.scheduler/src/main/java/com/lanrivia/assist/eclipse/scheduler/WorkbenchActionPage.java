/*
 * Lists workbench actions in a sortable two-column table so the user can pick one for a scheduled
 * task, shows the picked action's description and id, and decides which wizard page comes next.
 * The viewer takes its rows from WorkbenchActionTask.getWorkbenchActions(), hides actions that
 * require a selection but accept no resources, and hides labels ending in "..." unless the check
 * box is on. Each table click and each toggle of the check box runs handleActionSelected, which
 * refills the detail fields and marks the page complete only while an action is selected.
 * getNextPage returns the resource page when the action accepts resources or the user asks for it,
 * and otherwise skips past it. The widget fields stay null until createSchedulerPageControls has
 * run.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.CodeProSchedulerPlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.scheduler.WorkbenchActionTask.SelectionSpecification;
import com.lanrivia.assist.eclipse.scheduler.WorkbenchActionTask.WorkbenchAction;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageCache;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.eclipse.analysis.utilities.ui.layout.AutoResizeTableLayout;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that presents a list of available Workbench Actions for selection.
 * 
 * Actions whose names end in <code>...</code> are hidden unless the user
 * chooses to show them.
 *
 */
public class WorkbenchActionPage extends ScheduledTaskWizardPage
{
	/**
	 * Banner loaded from images/action_wiz.gif in the scheduler plugin and handed to the
	 * superclass constructor.
	 */
	public static ImageDescriptor BANNER = createBannerImageDescriptor(
		"action_wiz");
	
	/**
	 * Every widget on this page spans both grid columns, so each one sits on its own row.
	 */
	private static final int GridColumns = 2;
	/**
	 * Pixel indent for the read-only detail fields under their labels.
	 */
	private static final int Indent = 20;

	/**
	 * When checked, the filter also shows actions whose labels end in "...".
	 */
	private Button _filterDot3Button;
	TableViewer _actionViewer;
	private Text _descriptionField;
	private Text _idField;
	private Button _showResourcePageCheckbox;
	
	/**
	 * Used to create the table columns, by the label provider and by the sorters, so these must
	 * match the order in which the columns are created.
	 */
	private static final int ACTION_COLUMN_INDEX = 0;
	private static final int CATEGORY_COLUMN_INDEX = 1;
	
	public WorkbenchActionPage()
	{
		super("Workbench Action",
			"Invoke a Workbench Action",
			BANNER);
	}

	private static ImageDescriptor createBannerImageDescriptor(String name)
	{
		return ImageUtil.getImageDescriptor(CodeProSchedulerPlugin.getDefault(), new StringBuffer("images/").append(name).append(".gif").toString());
	}
	
	/**
	 * Set an action to be selected, filtering (and adjusting filter) if needed
	 */
	public void setSelectedAction(WorkbenchAction action)
	{
		// The first attempt passes true, so the viewer also scrolls the row into view. If the row
		// is hidden, the selection stays empty, so "..." actions are shown and the selection is
		// tried again.
		IStructuredSelection sel = new StructuredSelection(new Object[] { action });
		
		_actionViewer.setSelection(sel, true);
		
		if(_actionViewer.getSelection().isEmpty())
		{
			_filterDot3Button.setSelection(true);
			_actionViewer.refresh();
			_actionViewer.setSelection(sel);
			
			if(_actionViewer.getSelection().isEmpty())
			{
				// Still hidden even with "..." actions shown, for example because it needs a
				// selection but accepts no resources. The details and page completion are left as
				// they were, and the check box stays checked.
				return;
			}
		}
		
		handleActionSelected(false);	
	}
	
	public WorkbenchAction getSelectedAction()
	{
		// The table has no SWT.MULTI style, so at most one element is selected and the first
		// element is the whole selection.
		IStructuredSelection sel = (IStructuredSelection)_actionViewer.getSelection();
		if(sel.isEmpty())
		{
			return null;
		}
		else
		{
			return (WorkbenchAction)sel.getFirstElement();
		}
	}
	
	protected void createSchedulerPageControls(Composite parent)
	{
		Composite mainPanel = new Composite(parent, SWT.NONE);		
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = GridColumns;
		mainPanel.setLayout(mainLayout);
		// createPageContents runs before setControl, so the panel is fully built before the wizard
		// receives it.
		createPageContents(mainPanel);
		setControl(mainPanel);		
	}
	
	private void createPageContents(Composite parent)
	{		
		// The filter button must exist before createActionTable calls setInput, because
		// ActionViewerFilter reads its state during that first population.
		createActionFilterButtons(parent);		
		createActionTable(parent);
		createActionDetailFields(parent);
		// Runs after the table exists, because getSelectedAction reads the viewer. Nothing is
		// selected yet, so the page starts incomplete.
		updatePageComplete();
		HelpUtilities.setHelp(parent, "com.lanrivia.assist.eclipse.scheduler_workbench_action_task_page_context");
	}
		
	private void createActionFilterButtons(Composite parent)
	{
		_filterDot3Button = createCheckButton(parent);
		_filterDot3Button.setText("Show actions ending in \"...\"");
		_filterDot3Button.setSelection(false);
		
		_filterDot3Button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Refreshing re-runs the filter. The details and completion are then recomputed
				// from whatever selection survives the refresh.
				_actionViewer.refresh();
				handleActionSelected(false);
			}
		});
	}
	
	private void createActionDetailFields(Composite parent)
	{
		Label descriptionLabel = new Label(parent, SWT.NONE);
		descriptionLabel.setText("Description");
		GridData data = new GridData();
		data.horizontalSpan = GridColumns;
		descriptionLabel.setLayoutData(data);
		// Read-only single-line fields filled by updateActionDetails.
		_descriptionField = new Text(parent, SWT.READ_ONLY | SWT.BORDER | SWT.SINGLE);
		data = new GridData();
		data.horizontalSpan = GridColumns;
		data.horizontalIndent = Indent;
		data.horizontalAlignment = GridData.FILL;
		_descriptionField.setLayoutData(data);
		
		Label idLabel = new Label(parent, SWT.NONE);
		idLabel.setText("Id");
		data = new GridData();
		data.horizontalSpan = GridColumns;
		idLabel.setLayoutData(data);
		_idField = new Text(parent, SWT.READ_ONLY | SWT.BORDER | SWT.SINGLE);
		data = new GridData();
		data.horizontalSpan = GridColumns;
		data.horizontalIndent = Indent;
		data.horizontalAlignment = GridData.FILL;
		_idField.setLayoutData(data);
		
		// No layout data is set, so this check box takes one grid cell. getNextPage reads it.
		_showResourcePageCheckbox = new Button(parent, SWT.CHECK);
		_showResourcePageCheckbox.setText("Show resource selection page");
	}
	
	private void createActionTable(Composite parent)
	{
		Table actionTable = new Table(parent, SWT.V_SCROLL
			| SWT.H_SCROLL
			| SWT.FULL_SELECTION
			| SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = GridColumns;
		// Height hint derived by CodeProUI from the fraction 0.30f of the screen height.
		data.heightHint = CodeProUI.screenHeightHint(0.30f);
		actionTable.setLayoutData(data);
		actionTable.setHeaderVisible(true);

		TableLayout layout = new AutoResizeTableLayout(actionTable);
		// Both columns get equal weight 50 with a 50-pixel minimum, so they split the table width
		// evenly.
		layout.addColumnData(new ColumnWeightData(50, 50, true));
		
		TableColumn column = new TableColumn(actionTable, SWT.LEFT, ACTION_COLUMN_INDEX);
		column.setResizable(true);
		column.setText("Action");
		// Clicking a header makes that column the primary sort key. The sort direction is never
		// reversed.
		column.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				_actionViewer.setSorter(ActionViewerSorter.ByAction);
			}
		});
		
		layout.addColumnData(new ColumnWeightData(50, 50, true));
		
	    column = new TableColumn(actionTable, SWT.LEFT, CATEGORY_COLUMN_INDEX);
		column.setResizable(true);
		column.setText("Category");
		column.addSelectionListener(new SelectionAdapter()
        {
		    public void widgetSelected(SelectionEvent e)
		    {
		        _actionViewer.setSorter(ActionViewerSorter.ByGroup);
		    }
        });
		
		actionTable.setLayout(layout);
		// Listens on the SWT table itself and passes true to handleActionSelected.
		actionTable.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleActionSelected(true);
			}
		});

		// The providers, sorter and filter are all set before setInput, so the very first
		// population is already filtered and sorted.
		_actionViewer = new TableViewer(actionTable);
		_actionViewer.setLabelProvider(new ActionLabelProvider());
		_actionViewer.setContentProvider(new ActionContentProvider());
		_actionViewer.setSorter(ActionViewerSorter.ByAction);
		_actionViewer.addFilter(new ActionViewerFilter());
		// ActionContentProvider casts this input to Object[].
		_actionViewer.setInput(WorkbenchActionTask.getWorkbenchActions());
	}

	private Button createCheckButton(Composite parent)
	{
	   Button button = new Button(parent, SWT.CHECK);
	   GridData data = new GridData();
	   data.horizontalSpan = GridColumns;
	   data.horizontalIndent = 0;
	   button.setLayoutData(data);
	   return button;
	}
	
	/**
	 * Refreshes the detail fields first, then page completion. Both read the current viewer
	 * selection.
	 */
	final void handleActionSelected(boolean shouldAutoAdvance)
	{		
		updateActionDetails();
		updatePageComplete();
	}

	private void updateActionDetails()
	{
		WorkbenchAction action = getSelectedAction();
		if (action == null)
		{
			_descriptionField.setText("");
			_idField.setText("");
			return;
		}
		_descriptionField.setText(action.getDescription());
		_idField.setText(action.getId());
	}

	private void updatePageComplete()
	{
		setPageComplete(getSelectedAction() != null);
	}

	private WorkbenchActionResourcePage getResourcePage()
	{
		// The wizard must place a WorkbenchActionResourcePage directly after this page, or this
		// cast throws ClassCastException.
		return (WorkbenchActionResourcePage) super.getNextPage();
	}

	public IWizardPage getNextPage()
	{
		WorkbenchActionResourcePage resourcePage = getResourcePage();

		WorkbenchAction action = getSelectedAction();
		if (action == null)
		{
			// With no action there is no next page, so Next stays unavailable.
			return null;
		}

		// depending on selection requirements to complete, return the next page
		if (action.getSelectionSpecification().acceptsResources() || (_showResourcePageCheckbox != null && !_showResourcePageCheckbox.isDisposed() && _showResourcePageCheckbox.getSelection()))
		{
			// The check box is tested for null and disposal because the wizard may ask for the
			// next page before the controls exist or after they are gone.
			return resourcePage;
		}

		// Skips the resource page by returning the page after it.
		return resourcePage.getNextPage();
	}

	/**
	 * Icons go through an ImageCache, which holds one Image per descriptor. dispose releases them
	 * when the viewer disposes its label provider.
	 */
	private static class ActionLabelProvider extends LabelProvider implements ITableLabelProvider
	{
	    private ImageCache _imageCache;

		ActionLabelProvider()
		{
            _imageCache = new ImageCache();
        }
		
		public Image getColumnImage(Object element, int columnIndex)
		{	
			// Only the Action column shows an icon. The Category column gets null.
			if(columnIndex != ACTION_COLUMN_INDEX)
			{
				return null;
			}
			
		    WorkbenchAction action = (WorkbenchAction)element;
		    return _imageCache.getImage(action.getImageDescriptor());
		}

		/**
		 * ActionViewerSorter also reads this text, so sorting follows exactly what the cells
		 * display. Any other column index gives an empty string.
		 */
		public String getColumnText(Object element, int columnIndex)
		{
		    WorkbenchAction action = (WorkbenchAction)element;
		    switch (columnIndex)
			{
		    	case ACTION_COLUMN_INDEX:
		    	{
		    		return action.getLabel();
		    	}
		    	case CATEGORY_COLUMN_INDEX:
		    	{
		    	    return action.getCategoryLabel();
		    	}
		    	default:
		    	{
					return "";
		    	}
			}
		}
		
		public void dispose()
		{
		    _imageCache.dispose();
		}
	}

	private static class ActionContentProvider implements IStructuredContentProvider
	{
		/**
		 * The viewer input is expected to be an Object[] of WorkbenchAction elements and is
		 * returned as is.
		 */
		public Object[] getElements(Object element)
		{
			return (Object[])element;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{}

		public void dispose()
		{}
	}

	/**
	 * Not static because it reads _filterDot3Button. The selection-spec test comes first, so the
	 * "..." check box can never reveal an action that needs a non-resource selection. For example,
	 * "Export..." with a spec that accepts resources is hidden while the box is off and shown once
	 * it is on.
	 */
	private class ActionViewerFilter extends ViewerFilter
	{
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			WorkbenchAction action = (WorkbenchAction)element;
			
			SelectionSpecification spec = action.getSelectionSpecification();
			
			if(spec.requiresSelection() && !spec.acceptsResources())
			{
				return false;
			}
			
			if(_filterDot3Button.getSelection())
			{
				return true;
			}
			
			return !action.getLabel().endsWith("...");
		}
	}

	/**
	 * ByAction sorts by label, then category. ByGroup sorts by category, then label. The two
	 * instances are shared and stateless apart from their column order.
	 */
	static class ActionViewerSorter extends ViewerSorter
	{
	    public static final ActionViewerSorter ByAction = new ActionViewerSorter(new int[] {ACTION_COLUMN_INDEX, CATEGORY_COLUMN_INDEX});
	    public static final ActionViewerSorter ByGroup = new ActionViewerSorter(new int[] {CATEGORY_COLUMN_INDEX, ACTION_COLUMN_INDEX});
	    
	    /**
		 * Creates a sorter that compares the column texts of the given
		 * columns, in order.
		 */
		private ActionViewerSorter(int[] columnIndexes)
		{
		    _columnIndexes = columnIndexes;
		}

		private int[] _columnIndexes;
		
		public int compare(Viewer viewer, Object e1, Object e2)
		{
		    // category() is not overridden here, so it returns the ViewerSorter default for both
		    // elements.
		    int cat1 = category(e1);
		    int cat2 = category(e2);
		    
		    if(cat1 != cat2)
		    {
		        return cat1-cat2;
		    }
		    
            // Assumes a ContentViewer whose label provider implements ITableLabelProvider, which
            // holds for this page's TableViewer with ActionLabelProvider.
            ContentViewer assumedTableViewer = (ContentViewer)viewer;
			ITableLabelProvider prov = (ITableLabelProvider)assumedTableViewer.getLabelProvider();
			for(int i = 0 ; i < _columnIndexes.length; i++)
			{
			    int columnIndex = _columnIndexes[i];
			    String name1 = prov.getColumnText(e1, columnIndex);
			    String name2 = prov.getColumnText(e2, columnIndex);
			    // Uses the ViewerSorter's collator, so the comparison is locale-aware rather than
			    // raw String ordering. Under ByGroup, two actions with equal category labels fall
			    // through to a comparison of their action labels.
			    int cmp = collator.compare(name1, name2);
			    
			    if(cmp != 0)
			    {
			        return cmp;
			    }
			}
			// Equal on every listed column.
			return 0;
		}
	}
}
