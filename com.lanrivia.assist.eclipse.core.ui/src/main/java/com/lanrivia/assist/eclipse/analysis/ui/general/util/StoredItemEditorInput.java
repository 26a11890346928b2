/*
 * Wraps a StoredItem so it can be opened in an editor. The name, tooltip and existence check all
 * come from the item's backing file. No adapters, image or persistable form are offered, so the
 * workbench cannot restore this input after a restart.
 */
package com.lanrivia.assist.eclipse.analysis.ui.general.util;

import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class StoredItemEditorInput implements IEditorInput
{
	
	private StoredItem item;
	
	public StoredItemEditorInput(StoredItem item)
	{
		super();
		
		this.item = item;
	}
	
	public StoredItem getStoredItem()
	{
		return this.item;
	}
	
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	public boolean exists()
	{
		// Checks the file on disk at each call, so it turns false once the file is deleted.
		return item.getFile().exists();
	}

	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	public String getName()
	{
		return item.getFile().getName();
	}

	public IPersistableElement getPersistable()
	{
		return null;
	}

	public String getToolTipText()
	{
		// Full path as the tooltip tells apart items whose file names are equal.
		return item.getFile().getAbsolutePath();
	}

}
