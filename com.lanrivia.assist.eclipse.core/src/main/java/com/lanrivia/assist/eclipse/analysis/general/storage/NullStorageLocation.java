/*
 * Location that never holds items: every query reports empty or not found, and createItem stores
 * nothing and returns null. computeDirectory throws UnsupportedOperationException, so getDirectory
 * fails. toString is overridden to print <null> because the inherited version would call
 * getDirectory.
 */
package com.lanrivia.assist.eclipse.analysis.general.storage;

import java.io.File;

public class NullStorageLocation extends StorageLocation
{
    public NullStorageLocation(StorageManager manager)
    {
        super(manager, manager.getType());
    }

    public NullStorageLocation(StorageManager manager, StorageLocationType type)
    {
        super(manager, type);
    }

    public boolean isEmpty()
    {
        return true;
    }

    public int numberOfItemsOfType(Class type)
    {
        return 0;
    }

    public StoredItem getItemForData(Object data)
    {
        return null;
    }

    public StoredItem getItemForFile(File file)
    {
        return null;
    }

    public StoredItem[] getItems()
    {
        return EMPTY_ITEM_LIST;
    }

    public StoredItem getMatchingItem(StoredItem item)
    {
        return null;
    }

    public StoredItem createItem(Object data)
    {
        return null;
    }

    public String toString()
    {
        return "<null>";
    }

    protected File computeDirectory()
    {
        throw new UnsupportedOperationException();
    }
}
