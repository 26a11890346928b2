/*
 * Builds the storage tree from a StorageManager input: its locations form the roots, each
 * location's items form its children, and each item's required items nest beneath it. Locations
 * and items are sorted by name with Arrays.sort, which reorders the arrays returned by the storage
 * classes; required items keep their given order.
 */
package com.lanrivia.assist.eclipse.analysis.ui.general.util;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageManager;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;

import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StorageTreeContentProvider implements ITreeContentProvider
{

  public void dispose()
  {
  }

  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
  }

  public Object[] getElements(Object inputElement)
  {
    // Any input other than a StorageManager yields an empty tree.
    if (inputElement instanceof StorageManager) 
    {
      StorageLocation[] locations = ((StorageManager) inputElement).getStorageLocations();
      Arrays.sort(locations, StorageLocation.SORT_BY_NAME);
      
      return locations;
    }
    
    return new Object[0];
  }

  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof StorageLocation) 
    {
      StoredItem[] items = ((StorageLocation)parentElement).getItems();
      Arrays.sort(items, StoredItem.SORT_BY_NAME);
      
      return items;
    }
    else
      if (parentElement instanceof StoredItem)
        return ((StoredItem)parentElement).getRequiredItems();

    return new Object[0];
  }

  // we don't use this
  public Object getParent(Object element)
  {
    // No element reports a parent, so the viewer cannot walk upward from an element.
    return null;
  }

  public boolean hasChildren(Object element)
  {
    // A location always claims children, even when it holds no items, so an empty location can
    // show an expander that opens onto nothing.
    if (element instanceof StorageLocation) 
      return true;
    else 
    {
      if (element instanceof StoredItem) 
        if (((StoredItem) element).getRequiredItems().length > 0)
          return true;
    }

    return false;
  }

}
