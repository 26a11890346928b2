/*
 * Shows the tasks registered with the scheduler in a four-column table of name, frequency, next
 * run and status, and lets the user create, edit, run, delete and inspect them. createPartControl
 * must build the table first, then its context menu, then the viewer, then the toolbar, because
 * createActionBar attaches a listener to the viewer that createTableViewer makes. Every delete
 * path (context menu, global Delete action, a released Delete key, toolbar) ends in deleteTasks,
 * which asks for confirmation before removing tasks through Scheduler. The static showSystemTasks
 * flag is shared by the viewer filter and the menu check item. SchedulerListener receives task
 * events and applies them to the viewer on the UI thread.
 */
package com.lanrivia.assist.eclipse.scheduler;

import com.lanrivia.assist.eclipse.core.ui.CodeProCoreUIPlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.analysis.utilities.ui.dialog.YesNoPrompter;
import com.lanrivia.eclipse.analysis.utilities.ui.help.HelpUtilities;
import com.lanrivia.eclipse.analysis.utilities.ui.image.ImageUtil;
import com.lanrivia.jlib.task.PersistentTask;
import com.lanrivia.jlib.task.PersistentTaskManagerListener;
import com.lanrivia.jlib.util.DateTimeConstants;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * This is the scheduler view that is used to show tasks and actions that are registered with
 * the scheduler.
 */
public class SchedulerView extends ViewPart implements DateTimeConstants
{
	public static final String VIEW_ID = "com.lanrivia.assist.eclipse.schedulerView";

	/**
	 * These indexes are used both when the TableColumns are created and in the label provider's
	 * switch statements, so a column's index must be the same in both places.
	 */
	private static final int   NAME_COLUMN_INDEX = 0,
	                           FREQUENCY_COLUMN_INDEX = 1,
	                           NEXT_RUN_COLUMN_INDEX = 2,
	                           STATUS_COLUMN_INDEX = 3;

	private Table              _table;
	
	// Package visible so the listeners and actions can reach it
	TableViewer                _tableViewer;
	
	private TableColumn        _nameColumn;
	private TableColumn        _frequencyColumn;
	private TableColumn        _nextRunColumn;
	private TableColumn        _statusColumn;
	
	/**
	 * Kept in a field so getViewerKeyListener can return this same instance, which
	 * createTableViewer attaches to the viewer control.
	 */
	private KeyListener        _keyListener = new KeyAdapter() {
		public void keyReleased(KeyEvent event) {
			handleKeyReleased(event);
		}
	};

    /**
     * Static, so every open SchedulerView shares one setting; the viewer filter reads it and each
     * time the context menu opens its check item is reset from it.
     */
    public static boolean      showSystemTasks = false;

    /**
     * Changes the shared flag first and only then asks Scheduler to refresh, so the refresh
     * already sees the new filter setting.
     */
    public static void setShowSystemTasks(boolean aBoolean) {
        showSystemTasks = aBoolean;
        Scheduler.refreshTasks();
    }

	/**
	 * Create a new SchedulerView
	 */
	public SchedulerView() {
		super();
	}

	public final void createPartControl(Composite parent) {
		createTable(parent);
		createTableMenu();
		createTableViewer();
		createActionBar();
		HelpUtilities.setHelp(_table, "com.lanrivia.assist.eclipse.scheduler_view_context");
	}

	private void createTable(Composite parent) {
		_table = new Table(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);
		_table.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableLayout layout = new TableLayout();
		_table.setLayout(layout);
		// Each addColumnData call is paired with the column created right after it, in the same
		// order. Weights 50/15/15/20 add up to 100, so a 600-pixel-wide table gives name 300,
		// frequency 90, next run 90 and status 120 pixels, and no column drops below 20 pixels.
		layout.addColumnData(new ColumnWeightData(50, 20, true));

		_nameColumn = new TableColumn(_table, SWT.LEFT, NAME_COLUMN_INDEX);
		_nameColumn.setResizable(true);
		_nameColumn.setText("Name");

		layout.addColumnData(new ColumnWeightData(15, 20, true));

		_frequencyColumn = new TableColumn(_table, SWT.LEFT, FREQUENCY_COLUMN_INDEX);
		_frequencyColumn.setResizable(true);
		_frequencyColumn.setText("Frequency");

		layout.addColumnData(new ColumnWeightData(15, 20, true));

		_nextRunColumn = new TableColumn(_table, SWT.LEFT, NEXT_RUN_COLUMN_INDEX);
		_nextRunColumn.setResizable(true);
		_nextRunColumn.setText("Next Run");

		layout.addColumnData(new ColumnWeightData(20, 20, true));

		_statusColumn = new TableColumn(_table, SWT.LEFT, STATUS_COLUMN_INDEX);
		_statusColumn.setResizable(true);
		_statusColumn.setText("Status");
	}

	private void createTableMenu() {
		// Create the context menu for the table.
		Menu tableMenu = new Menu(_table);

		// Create the "New" cascade menu item and the sub menu items
		MenuItem newItem = new MenuItem(tableMenu, SWT.CASCADE);
		newItem.setText("&New Task");

		Menu newMenu = new Menu(newItem);
		newItem.setMenu(newMenu);
		// The entries of the New Task submenu are filled in by ScheduledTaskType, not by this
		// view.
		ScheduledTaskType.addNewTaskMenuItems(newMenu);

		// Create the "Edit..." menu item
		final MenuItem editItem = new MenuItem(tableMenu, SWT.NONE);
		editItem.setText("&Edit...");
		editItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				editTask(_tableViewer.getSelection());
			}
		});

		// Create the "Show Last Result..." menu item
		final MenuItem showResultItem = new MenuItem(tableMenu, SWT.NONE);
		showResultItem.setText("&Show Last Result...");
		showResultItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				showResultOfTask(_tableViewer.getSelection());
			}
		});

		// Create the "Separator"
		new MenuItem(tableMenu, SWT.SEPARATOR);

		// Create the "Run..." menu item
		final MenuItem runItem = new MenuItem(tableMenu, SWT.NONE);
		runItem.setText("&Run...");
		runItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				runTask(_tableViewer.getSelection());
			}
		});

		// Create the "Separator"
		new MenuItem(tableMenu, SWT.SEPARATOR);

		// Create the "Delete..." menu item
		final MenuItem deleteItem = new MenuItem(tableMenu, SWT.NONE);
		deleteItem.setText("&Delete...\tDelete");
		// The "\tDelete" in the label only displays the shortcut. The accelerator fires the item,
		// and through it deleteTasks, which still prompts before deleting anything.
		deleteItem.setAccelerator(SWT.DEL);
		deleteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				deleteTasks(_tableViewer.getSelection());
			}
		});

		MenuItem selectAllItem = new MenuItem(tableMenu, SWT.NONE);
		selectAllItem.setText("Select &All\tCtrl+A");
		selectAllItem.setAccelerator(SWT.CTRL | 'A');
		selectAllItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				selectAll();
			}
		});

		// Add support for keyboard accelerators for the following
		getViewSite().getActionBars().setGlobalActionHandler(
		        ActionFactory.DELETE.getId(),
		        new Action() {
		            public void run() {
		                if (canDelete()) {
		                    deleteTasks(_tableViewer.getSelection());
		                }
		            }
		        });

		getViewSite().getActionBars().setGlobalActionHandler(
                ActionFactory.SELECT_ALL.getId(),
                new Action() {
                    public void run() {
                        selectAll();
                    }
                });
		
		// Create the "Separator"
		new MenuItem(tableMenu, SWT.SEPARATOR);

		// A CHECK item whose checked state mirrors showSystemTasks. Selecting it flips the flag
		// and triggers a refresh.
		final MenuItem showSystemTaskItem = new MenuItem(tableMenu, SWT.CHECK);
        showSystemTaskItem.setText("&Show System Tasks");
        showSystemTaskItem.setSelection(showSystemTasks);
        showSystemTaskItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                setShowSystemTasks(!showSystemTasks);                
            }
        });

        // Enablement is recomputed each time the menu opens, so it always reflects the current
        // selection. Edit and Show Last Result need exactly one element and the first element must
        // be a ScheduledTaskWrapper; Show Last Result also needs hasResult. Run needs only a
        // single-element selection.
        tableMenu.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent event) {
                ISelection selection = _tableViewer.getSelection();
                int selectionSize = 0;
                ScheduledTaskWrapper selectedTask = null;
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection sSelection = (IStructuredSelection) selection;
                    selectionSize = sSelection.size();
                    Object selectedObject = sSelection.getFirstElement();
                    if (selectedObject instanceof ScheduledTaskWrapper) {
                        selectedTask = (ScheduledTaskWrapper) selectedObject;
                    }
                }
                editItem.setEnabled(selectionSize == 1 && selectedTask != null);
                showResultItem.setEnabled(
                        selectionSize == 1 &&
                        selectedTask != null &&
                        selectedTask.hasResult());
                runItem.setEnabled(selectionSize == 1);
                deleteItem.setEnabled(canDelete());
                showSystemTaskItem.setSelection(showSystemTasks);
            }
        });

        _table.setMenu(tableMenu);
	}

	/**
	 * Returns false for an empty or non-structured selection, and also when any selected
	 * ScheduledTaskWrapper is locked. Elements of other types are skipped, not rejected, so a
	 * selection with no wrappers at all still returns true.
	 */
	final boolean canDelete() {
		ISelection selection = _tableViewer.getSelection();
		if (!(selection instanceof IStructuredSelection))
			return false;
		IStructuredSelection tableSelection = (IStructuredSelection) selection;
		if (tableSelection.size() == 0)
			return false;
		for (Iterator iter = tableSelection.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (!(item instanceof ScheduledTaskWrapper))
				continue;
			ScheduledTaskWrapper wrapper = (ScheduledTaskWrapper) item;
			if (wrapper.isLocked())
				return false;
		}
		return true;
	}

	protected void handleKeyReleased(KeyEvent event) {
		// 0x7F is the ASCII DEL character. A stateMask of 0 means no modifier key was held, so for
		// example Shift+Delete does not trigger a delete.
		if (event.character == 0x7F && event.stateMask == 0 && canDelete())
			deleteTasks(_tableViewer.getSelection());
	}

	private void createTableViewer() {
		_tableViewer = new TableViewer(_table);
		// Hash lookup lets the element-based add, remove and refresh(task) calls from
		// SchedulerListener find table items by element instead of by scanning.
		_tableViewer.setUseHashlookup(true);
		_tableViewer.setLabelProvider(new ScheduledTaskLabelProvider(this));
		// The content provider comes from Scheduler and is given a new SchedulerListener, which
		// the listener code uses to keep this viewer current.
		_tableViewer.setContentProvider(Scheduler
		        .getContentProvider(new SchedulerListener()));
		_tableViewer.setInput(Scheduler.getInput());
		_tableViewer.getControl().addKeyListener(getViewerKeyListener());
		
		 // When system tasks are hidden, every element is cast to PersistentTask and rejected if
		 // isSystemTask is true. When they are shown, the filter lets every element through
		 // without looking at it.
		 _tableViewer.addFilter(new ViewerFilter() {
	            public boolean select(Viewer viewer, Object parentElement, Object element) {
	                if (!showSystemTasks) {
	                    PersistentTask aTask = (PersistentTask) element;
	                    if (aTask.isSystemTask()) {
	                        return false;
	                    }
	                }
	                return true;
	            }
	        });

		_tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
			    // A double-click with Alt held shows the last result; a plain double-click opens
			    // the editor.
			    if (CodeProUI.isAltKeyDown()) {
			        showResultOfTask(event.getSelection());
			    } else {
			        editTask(event.getSelection());
			    }
			}
		});
	}

	protected KeyListener getViewerKeyListener() {
		return _keyListener;
	}
	
	private void createActionBar() {
		// Both toolbar actions start disabled and are switched on by the selection listener added
		// below, so they stay disabled until a selection event reaches the viewer.
		final Action runAction = new Action("run") {
			public void run() {
				runTask(_tableViewer.getSelection());
			}
		};
		runAction.setText("Run");
		runAction.setToolTipText("Run the selected task");
		setActionImageDescriptors(runAction, "scheduler_run");
		runAction.setEnabled(false);

		final Action deleteAction = new Action("delete") {
			public void run() {
				deleteTasks(_tableViewer.getSelection());
			}
		};
		deleteAction.setText("Delete");
		deleteAction.setToolTipText("Delete the selected task");
		setActionImageDescriptors(deleteAction, "scheduler_delete");
		deleteAction.setEnabled(false);

		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBar = actionBars.getToolBarManager();
		ScheduledTaskType.addNewTaskActionItems(toolBar);
		toolBar.add(new Separator());
		toolBar.add(runAction);
		toolBar.add(deleteAction);

		// Run is enabled only for exactly one selected element, and Delete for one or more. Delete
		// does not check locks here; deleteTasks itself does not check them either.
		_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				int selectionSize = ((IStructuredSelection) _tableViewer.getSelection()).size();
				runAction.setEnabled(selectionSize == 1);
				deleteAction.setEnabled(selectionSize > 0);
			}
		});
	}

	private void setActionImageDescriptors(Action action, String imageName) {
        // The image name selects three icon variants, so for example "scheduler_run" loads
        // elcl16/scheduler_run.gif, clcl16/scheduler_run_hover.gif and
        // dlcl16/scheduler_run_disabled.gif.
        action.setImageDescriptor(CodeProCoreUIPlugin.getIconDescriptor("elcl16/" //$NON-NLS-1$
                + imageName + ".gif")); //$NON-NLS-1$
        action.setHoverImageDescriptor(CodeProCoreUIPlugin.getIconDescriptor(
                "clcl16/" + imageName //$NON-NLS-1$
                + "_hover.gif")); //$NON-NLS-1$
        action.setDisabledImageDescriptor(CodeProCoreUIPlugin.getIconDescriptor(
                "dlcl16/" + imageName //$NON-NLS-1$
                + "_disabled.gif")); //$NON-NLS-1$
    }

	public void setFocus() {
		// Guards against focus being requested before createPartControl has created the table.
		if (_table != null) {
            _table.setFocus();
        }
	}

	/**
	 * Acts only on the first selected element. Nothing happens if that element is not a
	 * ScheduledTaskWrapper or has no stored result.
	 */
	final void showResultOfTask(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object item = ((IStructuredSelection) selection).getFirstElement();
			if (item instanceof ScheduledTaskWrapper) {
				ScheduledTaskWrapper task = (ScheduledTaskWrapper) item;
				if (task.hasResult())
					task.showResult();
			}
		}
	}

	final void editTask(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object item = ((IStructuredSelection) selection).getFirstElement();
			if (item instanceof ScheduledTaskWrapper)
				((ScheduledTaskWrapper) item).edit();
		}
	}

	/**
	 * Runs only the first selected element, and only if it is a PersistentTask; other selected
	 * elements are ignored.
	 */
	final void runTask(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object item = ((IStructuredSelection) selection).getFirstElement();
			if (item instanceof PersistentTask)
				Scheduler.runTask((PersistentTask) item);
		}
	}

	final void deleteTasks(ISelection selection) {
		if (!(selection instanceof IStructuredSelection))
			return;
		IStructuredSelection tableSelection = (IStructuredSelection) selection;
		int selectionSize = tableSelection.size();
		if (selectionSize == 0)
			return;
		// The prompt text depends on the count: a selection of 3 asks "Delete 3 tasks?", and a
		// single selection asks "Delete task?". Declining returns before any task is removed.
		if (!YesNoPrompter.confirm(
		        CodeProUI.getShell(),
		        "Confirm Delete",
		        selectionSize > 1 ? "Delete " + selectionSize + " tasks?"
		                : "Delete task?",
		        true))
		    return;
		// Each PersistentTask in the selection is removed through Scheduler; any other selected
		// object is skipped.
		for (Iterator iter = tableSelection.iterator(); iter.hasNext();) {
			Object item = iter.next();
			if (!(item instanceof PersistentTask))
				continue;
			Scheduler.removeTask((PersistentTask) item);
		}
	}

	protected void selectAll() {
		// Selecting on the SWT table alone does not notify viewer listeners. Passing the viewer
		// its own selection again makes it fire a selection change, which updates the toolbar
		// actions.
		_tableViewer.getTable().selectAll();
		_tableViewer.setSelection(_tableViewer.getSelection());
	}

	/**
	 * Supplies the text and icon of each table cell. Its status icons are loaded once in the
	 * constructor and reused for every row.
	 */
	static class ScheduledTaskLabelProvider extends LabelProvider implements
	        ITableLabelProvider {

		private final Image _imageRun;
		private final Image _imageComplete;
		private final Image _imageCompleteWithResults;
		private final Image _imageCancel;
		private final Image _imageFail;
		private final Image _imageFailWithResults;

		/**
		 * Loads the six status images that getColumnImage returns for the running, completed,
		 * canceled and failed states, with separate completed and failed images for tasks that
		 * hold a result.
		 */
		ScheduledTaskLabelProvider(final SchedulerView view) {
			this.view = view;
			_imageRun = CodeProCoreUIPlugin.getImage("scheduler_run.gif");
			_imageComplete = CodeProCoreUIPlugin.getImage("scheduler_complete.gif");
			_imageCompleteWithResults = CodeProCoreUIPlugin
			        .getImage("scheduler_complete_with_results.gif");
			_imageCancel = CodeProCoreUIPlugin.getImage("scheduler_cancel.gif");
			_imageFail = CodeProCoreUIPlugin.getImage("scheduler_failed.gif");
			_imageFailWithResults = CodeProCoreUIPlugin
			        .getImage("scheduler_failed_with_results.gif");
		}

		/**
		 * The name column shows the wrapper's own image descriptor when it has one. The status
		 * column maps the task status to an icon. Frequency, next run and unknown status values
		 * get no image, and any Throwable raised while building an image also gives no image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (element instanceof PersistentTask) {
				PersistentTask task = (PersistentTask) element;
				try {
					switch (columnIndex) {
						case NAME_COLUMN_INDEX:
							if (task instanceof ScheduledTaskWrapper) {
								ImageDescriptor imageDescr = ((ScheduledTaskWrapper) task).getImageDescriptor();
								if (imageDescr != null) {
									return ImageUtil.getImage(imageDescr);
								}
							}
							return null;
						case STATUS_COLUMN_INDEX:
							switch (task.getStatus()) {
								case PersistentTask.STATUS_NEVER_RUN:
									return null;
								case PersistentTask.STATUS_RUNNING:
									return _imageRun;
								// Completed and failed tasks get the "with results" icon only when
								// they are ScheduledTaskWrappers that report hasResult.
								case PersistentTask.STATUS_COMPLETED: {
									if (task instanceof ScheduledTaskWrapper
									        && ((ScheduledTaskWrapper) task).hasResult()) {
										return _imageCompleteWithResults;
									}
									return _imageComplete;
								}
								case PersistentTask.STATUS_CANCELED:
									return _imageCancel;
								case PersistentTask.STATUS_FAILED: {
									if (task instanceof ScheduledTaskWrapper
									        && ((ScheduledTaskWrapper) task).hasResult()) {
										return _imageFailWithResults;
									}
									return _imageFail;
								}
							}
							return null;
					}
				} catch (Throwable e) {
					// A failing cell shows no image instead of throwing.
					return null;
				}
			}
			return null;
		}

		/**
		 * For a PersistentTask, a Throwable raised while building the text becomes the cell text
		 * through its toString. Any other element shows "<null>", its toString, or, if toString
		 * throws, its class name.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof PersistentTask) {
				PersistentTask task = (PersistentTask) element;
				try {
					switch (columnIndex) {
						case NAME_COLUMN_INDEX:
							return task.getName();

						case FREQUENCY_COLUMN_INDEX:
							// The frequency and next-run texts both come from the task's start
							// descriptor.
							return task.getTaskStart().getRepeatDescription();

						case NEXT_RUN_COLUMN_INDEX:
							return task.getTaskStart().getNextRunDescription();

						case STATUS_COLUMN_INDEX:
							switch (task.getStatus()) {
								case PersistentTask.STATUS_NEVER_RUN:
									return "";
								case PersistentTask.STATUS_RUNNING:
									return "Running...";
								case PersistentTask.STATUS_COMPLETED:
								case PersistentTask.STATUS_CANCELED: {
									// Completed and canceled tasks both show the last completion
									// time formatted with DATE_TIME_FORMAT, or an empty cell if no
									// time has been recorded.
									Date date = task.getLastCompletionTime();
									if (date == null) {
                                        return "";
                                    }
									return DATE_TIME_FORMAT.format(date);
								}
								case PersistentTask.STATUS_FAILED: {
									Throwable ex = task.getLastException();
									// Unwraps nested InvocationTargetExceptions. A failure stored
									// as an InvocationTargetException wrapping another one that
									// wraps an IOException shows the IOException's toString. If no
									// exception is stored at all, the cell shows "Failed".
									while (ex instanceof InvocationTargetException) {
										ex = ((InvocationTargetException)ex).getTargetException();
									}
									if (ex == null) {
                                        return "Failed";
                                    }
									return ex.toString();
								}
								default:
									// A status value outside the known cases is shown as its
									// number, so status 7 is shown as "7".
									return Integer.toString(task.getStatus());
							}

						default:
							break;
					}
				} catch (Throwable ex) {
					return ex.toString();
				}
			}
			if (element == null) {
                return "<null>";
            }
			try {
				return element.toString();
			} catch (Throwable e) {
				return element.getClass().getName();
			}
		}

	    final SchedulerView view;

	}

	/**
	 * Every callback hands its work to CodeProUI.asyncExec, so the viewer is only touched from the
	 * UI thread no matter which thread raised the event. Each runnable first checks isDisposed,
	 * because the view may have been closed before the runnable runs.
	 */
	class SchedulerListener implements PersistentTaskManagerListener {

        public void taskAdded(final PersistentTask task) {
			CodeProUI.asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
                        _tableViewer.add(task);
                    }
				}
			});
		}

		public void taskRemoved(final PersistentTask task) {
			CodeProUI.asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
                        _tableViewer.remove(task);
                    }
				}
			});
		}

		public void taskAboutToStart(final PersistentTask task) {
			CodeProUI.asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
						// Marks the part name as running while a task runs. taskEnded only
						// refreshes the row; the suffix is cleared by noTasks.
						updateTitle(" (running)");
						_tableViewer.refresh(task);
					}
				}
			});
		}

		public void taskEnded(final PersistentTask task, Throwable exception) {
			CodeProUI.asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
                        _tableViewer.refresh(task);
                    }
				}
			});
		}

		public void noTasks() {
			CodeProUI.asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
                        updateTitle("");
                    }
				}
			});
		}

		public void refreshTasks() {
			CodeProUI.asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
                        _tableViewer.refresh();
                    }
				}
			});
		}

		/**
		 * The first call stores the current title as the base, and every later call appends its
		 * suffix to that stored base. For example, base "Scheduler" with " (running)" gives
		 * "Scheduler (running)", and noTasks' empty suffix gives "Scheduler" again. setPartName is
		 * called only when the title actually changes.
		 */
		private void updateTitle(String suffix) {
			String currentTitle = getTitle();
			if (_titleBase == null) {
                _titleBase = currentTitle;
            }
			String newTitle = _titleBase + suffix;
			if (!currentTitle.equals(newTitle)) {
                setPartName(newTitle);
            }
		}

		/**
		 * Treats a table that was never created as disposed, so events that arrive before
		 * createPartControl runs are ignored.
		 */
		private boolean isDisposed() {
			if (_table == null || _table.isDisposed()) {
                return true;
            }
			return false;
		}

		private String _titleBase;

	}

}
