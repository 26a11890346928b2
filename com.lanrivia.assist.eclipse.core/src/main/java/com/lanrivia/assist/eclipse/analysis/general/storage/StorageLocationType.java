/*
 * Describes one kind of stored data: the directory name its locations use, the comparator that
 * orders discovered items, and the plugin whose state area holds local storage. It also supplies
 * factories that build an item either from new data or from an existing file.
 */
package com.lanrivia.assist.eclipse.analysis.general.storage;

import java.io.File;
import java.util.Comparator;

import org.eclipse.core.runtime.Plugin;

public abstract class StorageLocationType
{
    public StorageLocationType(String directoryName, Comparator itemComparator)
    {
        this.directoryName = directoryName;
        this.itemComparator = itemComparator;
    }

    public abstract Plugin getPlugin();

    public String getDirectoryName()
    {
        return directoryName;
    }

    public Comparator getItemComparator()
    {
        return itemComparator;
    }

    public abstract StoredItem createItem(StorageLocation location, Object data);

    public abstract StoredItem createItem(StorageLocation location, File file);

    private String directoryName;
    private Comparator itemComparator;
    public static final Comparator SORT_BY_DATE = new Comparator() {

        public int compare(Object firstObject, Object secondObject)
        {
            StoredItem firstItem = (StoredItem)firstObject;
            StoredItem secondItem = (StoredItem)secondObject;
            long firstDate = firstItem.getFile().lastModified();
            long secondDate = secondItem.getFile().lastModified();
            // Orders by file modification time, oldest first: 100 against 200 gives -1.
            return firstDate < secondDate ? -1 : (firstDate == secondDate ? 0 : 1);
        }

    }
;

}
