/*
 * Supplies text labels, and no images, for nodes of the storage tree. Each kind of location and
 * stored item maps to a fixed string or a name taken from the element, and any other object falls
 * back to its own string form.
 */
package com.lanrivia.assist.eclipse.analysis.ui.general.util;

import com.lanrivia.assist.eclipse.analysis.general.storage.LocalStorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.ProjectStorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.analysis.general.storage.UserStorageLocation;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class StorageLabelProvider extends LabelProvider implements ILabelProvider
{
  public StorageLabelProvider()
  {
    super();
  }

  public Image getImage(Object element)
  {
    return null;
  }

  public String getText(Object element)
  {
    if (element instanceof LocalStorageLocation)
    {
      return "<workspace>";
    }
    else if (element instanceof UserStorageLocation)
    {
      // Uses the JVM's user.name system property, i.e. the account running the IDE.
      return System.getProperty("user.name");
    }
    else if (element instanceof ProjectStorageLocation)
    {
      return ((ProjectStorageLocation) element).getProject().getName();
    }
    else if (element instanceof StoredItem)
    {
      return ((StoredItem) element).getName();
    }
    
    // Never return null
    
    try
    {
      if (element == null) return "<null>";
  
      return element.toString();
    }
    catch (Throwable e)
    {
      // Reached only for a non-null element whose toString threw, so its class name serves as the
      // label.
      return element.getClass().getName();
    }
  }

}
