package com.lanrivia.assist.eclipse.analysis.ui.general.view;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageException;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageManager;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.analysis.ui.general.dialog.StorageManagerViewFilterDialog;
import com.lanrivia.assist.eclipse.analysis.ui.general.util.StorageLabelProvider;
import com.lanrivia.assist.eclipse.analysis.ui.general.util.StorageTreeContentProvider;
import com.lanrivia.assist.eclipse.analysis.ui.general.util.StorageViewerFilter;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.dnd.ObjectTransfer;
import com.lanrivia.eclipse.analysis.utilities.ui.view.CodeProViewPart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

/**
 * A view showing the locations of a storage manager and the items stored in each. Items are opened
 * by a double click, copied to another location by dragging them onto it, and deleted from the
 * tree's menu. Subclasses name the view, its preference store and its transfer type, and add their
 * own items to the tree's menu.
 */
public abstract class StorageManagerView extends CodeProViewPart
{
  private final StorageManager storageManager;

  private TreeViewer viewer;
  private StorageViewerFilter filter;
  private MenuItem deleteItem;

  public StorageManagerView(StorageManager storageManager)
  {
    this.storageManager = storageManager;
  }

  /**
   * Returns the store that keeps the view's filter settings.
   */
  public abstract IPreferenceStore getPreferenceStore();

  /**
   * Returns the id of the view, which also prefixes its preference keys.
   */
  public abstract String getViewId();

  /**
   * Returns the name of the transfer type that items are dragged with.
   */
  protected abstract String getStorageTransferName();

  /**
   * Opens the selected items.
   */
  protected abstract void openSelection(ISelection selection);

  protected void createPartContentImpl(Composite parent)
  {
    viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
    viewer.setContentProvider(new StorageTreeContentProvider());
    viewer.setLabelProvider(createTreeLabelProvider());
    filter = new StorageViewerFilter(getPreferenceStore(), getViewId());
    viewer.addFilter(filter);
    viewer.setInput(storageManager);

    viewer.addSelectionChangedListener(event -> updateActions());
    viewer.addDoubleClickListener(event -> openSelection(event.getSelection()));

    Menu treeMenu = new Menu(viewer.getTree());
    addCreationGroupToTreeMenu(treeMenu);
    new MenuItem(treeMenu, SWT.SEPARATOR);
    addExportGroupToTreeMenu(treeMenu);
    new MenuItem(treeMenu, SWT.SEPARATOR);
    deleteItem = new MenuItem(treeMenu, SWT.NONE);
    deleteItem.setText("Delete");
    deleteItem.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent event)
      {
        deleteSelection();
      }
    });
    viewer.getTree().setMenu(treeMenu);

    addDragAndDrop();

    getViewSite().getActionBars().getMenuManager().add(new Action("Filter...")
    {
      public void run()
      {
        new StorageManagerViewFilterDialog(getShell(), StorageManagerView.this, filter).open();
      }
    });
    getViewSite().getActionBars().getToolBarManager().add(new Action("Refresh")
    {
      public void run()
      {
        refresh();
      }
    });

    updateActions();
  }

  /**
   * Returns the label provider of the tree.
   */
  protected LabelProvider createTreeLabelProvider()
  {
    return new StorageLabelProvider();
  }

  /**
   * Adds the items that create stored items to the tree's menu.
   */
  protected void addCreationGroupToTreeMenu(Menu treeMenu)
  {
  }

  /**
   * Adds the items that export stored items to the tree's menu.
   */
  protected void addExportGroupToTreeMenu(Menu treeMenu)
  {
  }

  /**
   * Enables the menu items for the current selection.
   */
  protected void updateActions()
  {
    Object[] selection = getSelection();
    boolean onlyItems = selection.length > 0;
    for (int i = 0; i < selection.length; i++)
      if (!(selection[i] instanceof StoredItem))
        onlyItems = false;
    deleteItem.setEnabled(onlyItems);
  }

  /**
   * Returns the selected elements of the tree.
   */
  protected Object[] getSelection()
  {
    return ((IStructuredSelection) viewer.getSelection()).toArray();
  }

  /**
   * Returns the location that all the elements lie in: an item's own location, or a selected
   * location itself when <code>allowLocations</code> is true. Returns null if there are none or
   * they lie in different locations.
   */
  protected StorageLocation getCommonLocation(Object[] elements, boolean allowLocations)
  {
    StorageLocation common = null;
    for (int i = 0; i < elements.length; i++)
    {
      StorageLocation location;
      if (elements[i] instanceof StoredItem)
        location = ((StoredItem) elements[i]).getLocation();
      else if (allowLocations && elements[i] instanceof StorageLocation)
        location = (StorageLocation) elements[i];
      else
        return null;
      if (location == null || (common != null && common != location))
        return null;
      common = location;
    }
    return common;
  }

  public Tree getTree()
  {
    return viewer == null ? null : viewer.getTree();
  }

  public void refresh()
  {
    viewer.refresh();
  }

  public void refresh(StorageLocation location)
  {
    viewer.refresh(location);
  }

  /**
   * Called when the filter's settings have changed.
   */
  public void filterChanged()
  {
    viewer.refresh();
  }

  /**
   * Deletes the selected items, and their files, after the user confirms.
   */
  protected void deleteSelection()
  {
    Object[] selection = getSelection();
    if (selection.length == 0
      || !MessageDialog.openConfirm(getShell(), "Delete", "Delete the " + selection.length + " selected item(s)?"))
      return;
    for (int i = 0; i < selection.length; i++)
      if (selection[i] instanceof StoredItem)
        ((StoredItem) selection[i]).delete();
    refresh();
  }

  /**
   * Copies the items, with the items they require, to the location.
   */
  protected void copyItems(Object[] items, StorageLocation destination)
  {
    for (int i = 0; i < items.length; i++)
    {
      if (!(items[i] instanceof StoredItem) || ((StoredItem) items[i]).getLocation() == destination)
        continue;
      try
      {
        ((StoredItem) items[i]).copyTo(destination);
      }
      catch (StorageException exception)
      {
        CodeProUI.showError(getShell(), "Could not copy " + ((StoredItem) items[i]).getName(), exception);
      }
    }
    refresh(destination);
  }

  private void addDragAndDrop()
  {
    final ObjectTransfer transfer = ObjectTransfer.getInstanceFor(getStorageTransferName());
    Transfer[] transfers = new Transfer[] {transfer};
    viewer.addDragSupport(DND.DROP_COPY, transfers, new DragSourceAdapter()
    {
      public void dragStart(DragSourceEvent event)
      {
        Object[] selection = getSelection();
        event.doit = selection.length > 0 && getCommonLocation(selection, false) != null;
      }

      public void dragSetData(DragSourceEvent event)
      {
        transfer.setObject(getSelection());
        event.data = transfer.getObject();
      }
    });
    viewer.addDropSupport(DND.DROP_COPY | DND.DROP_DEFAULT, transfers, new DropTargetAdapter()
    {
      public void dragOver(DropTargetEvent event)
      {
        event.detail = dropLocation(event) == null ? DND.DROP_NONE : DND.DROP_COPY;
      }

      public void drop(DropTargetEvent event)
      {
        StorageLocation destination = dropLocation(event);
        if (destination != null && event.data instanceof Object[])
          copyItems((Object[]) event.data, destination);
      }
    });
  }

  private StorageLocation dropLocation(DropTargetEvent event)
  {
    Object target = event.item == null ? null : event.item.getData();
    return target == null ? null : getCommonLocation(new Object[] {target}, true);
  }
}
