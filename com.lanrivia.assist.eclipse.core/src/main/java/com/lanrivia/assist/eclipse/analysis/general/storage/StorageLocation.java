/*
 * Base for a directory that holds StoredItem files of one StorageLocationType. The subclass
 * computes the directory once. The item list is built lazily on first use by listing that
 * directory and asking the type to turn each file into an item, kept in the type's comparator
 * order. The query and change methods lock on this location while they use the list. Items from
 * createItem or addItem are appended, and StorageLocationIterator walks the same list filtered by
 * data type.
 */
package com.lanrivia.assist.eclipse.analysis.general.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public abstract class StorageLocation
{
    public StorageLocation(StorageManager manager, StorageLocationType type)
    {
        this.manager = manager;
        this.type = type;
    }

    public StorageManager getStorageManager()
    {
        return manager;
    }

    public StorageLocationType getType()
    {
        return type;
    }

    public File getDirectory()
    {
        // Only a non-null result is cached, so a subclass returning null is asked again on each
        // call.
        if (directory == null)
            directory = computeDirectory();
        return directory;
    }

    public boolean isEmpty()
    {
        synchronized (this)
        {
            return getItemList().isEmpty();
        }
    }

    public int numberOfItemsOfType(Class dataType)
    {
        int count = 0;
        synchronized (this)
        {
            ArrayList itemList = getItemList();
            int size = itemList.size();
            for (int i = 0; i < size; i++)
                if (((StoredItem)itemList.get(i)).hasDataOfType(dataType))
                    count++;

            return count;
        }
    }

    public StoredItem getItemForData(Object data)
    {
        synchronized (this)
        {
            ArrayList itemList = getItemList();
            int size = itemList.size();
            for (int i = 0; i < size; i++)
            {
                StoredItem item = (StoredItem)itemList.get(i);
                if (item.represents(data))
                    return item;
            }

            return null;
        }
    }

    public StoredItem getItemForFile(File file)
    {
        synchronized (this)
        {
            ArrayList itemList = getItemList();
            int size = itemList.size();
            for (int i = 0; i < size; i++)
            {
                StoredItem item = (StoredItem)itemList.get(i);
                // Tries an exact match on the file first, then a match by file name inside this
                // directory, so /other/a.xml finds an item stored as <directory>/a.xml.
                if (item.getFile().equals(file))
                    return item;
            }
            File relativeFile = new File(getDirectory(), file.getName());
            for (int i = 0; i < size; i++)
            {
                StoredItem item = (StoredItem)itemList.get(i);
                if (item.getFile().equals(relativeFile))
                    return item;
            }

            return null;
        }
    }

    public StoredItem[] getItems()
    {
        synchronized (this)
        {
            ArrayList itemList = getItemList();
            if (itemList.isEmpty())
                return EMPTY_ITEM_LIST;
            else
                return (StoredItem[])itemList.toArray(new StoredItem[itemList.size()]);
        }
    }

    public Iterator itemsOfType(Class dataType)
    {
        return new StorageLocationIterator(dataType);
    }

    public StoredItem getMatchingItem(StoredItem item)
    {
        synchronized (this)
        {
            ArrayList itemList = getItemList();
            int size = itemList.size();
            for (int i = 0; i < size; i++)
            {
                StoredItem storedItem = (StoredItem)itemList.get(i);
                // Matches by item name only, regardless of data or file.
                if (storedItem.getName().equals(item.getName()))
                    return storedItem;
            }

            return null;
        }
    }

    public StoredItem createItem(Object data)
    {
        // The type builds the item outside the lock. Only a non-null item is added, and it goes at
        // the end of the list, not in sorted position.
        StoredItem newItem = getType().createItem(this, data);
        if (newItem != null)
            synchronized (this)
            {
                addItem(newItem);
            }
        return newItem;
    }

    public String toString()
    {
        return String.valueOf(getDirectory());
    }

    private ArrayList getItemList()
    {
        // Discovery runs once per location. A null result is replaced by an empty list, so a
        // missing directory or failed listing is never retried for this location.
        if (cachedItemList == null)
        {
            cachedItemList = discoverItems();
            if (cachedItemList == null)
                cachedItemList = new ArrayList();
        }
        return cachedItemList;
    }

    public void addItem(StoredItem item)
    {
        synchronized (this)
        {
            getItemList().add(item);
        }
    }

    protected void removeItem(StoredItem item)
    {
        synchronized (this)
        {
            getItemList().remove(item);
        }
    }

    protected abstract File computeDirectory();

    protected ArrayList discoverItems()
    {
        File directory = getDirectory();
        // Returns null for a missing directory and for any exception, including the one thrown
        // when listFiles returns null on an I/O error; getItemList turns null into an empty list.
        if (directory == null || !directory.exists())
            return null;
        Comparator itemComparator = type.getItemComparator();
        ArrayList items = new ArrayList();
        try
        {
            File members[] = directory.listFiles();
            for (int i = 0; i < members.length; i++)
            {
                // Files the type rejects with null are left out.
                StoredItem item = type.createItem(this, members[i]);
                if (item != null)
                    addSorted(items, item, itemComparator);
            }

            return items;
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    /**
     * Inserts before the first element that sorts strictly after the item, so equal items keep
     * discovery order: adding a new 3 to [1, 3] gives [1, 3, new 3].
     */
    protected void addSorted(ArrayList items, StoredItem item, Comparator itemComparator)
    {
        int size = items.size();
        for (int i = 0; i < size; i++)
            if (itemComparator.compare(item, items.get(i)) < 0)
            {
                items.add(i, item);
                return;
            }

        items.add(item);
    }

    private StorageManager manager;
    private StorageLocationType type;
    private File directory;
    private ArrayList cachedItemList;
    /**
     * Orders the local location first, then the user location, then project locations by project
     * name. Arguments of any other kind are cast to ProjectStorageLocation.
     */
    public static final Comparator SORT_BY_NAME = new Comparator() {

        public int compare(Object firstLocation, Object secondLocation)
        {
            if (firstLocation instanceof LocalStorageLocation)
                return -1;
            if (secondLocation instanceof LocalStorageLocation)
                return 1;
            if (firstLocation instanceof UserStorageLocation)
                return -1;
            if (secondLocation instanceof UserStorageLocation)
                return 1;
            String firstName = ((ProjectStorageLocation)firstLocation).getProject().getName();
            String secondName = ((ProjectStorageLocation)secondLocation).getProject().getName();
            return firstName.compareTo(secondName);
        }

    }
;
    protected static final StoredItem EMPTY_ITEM_LIST[] = new StoredItem[0];

    /**
     * Iterates the items whose data has the requested type, over the location's live list.
     * lastIndex is fixed at creation, so items appended later are not visited.
     */
    public class StorageLocationIterator
        implements Iterator
    {

        public boolean hasNext()
        {
            return nextIndex <= lastIndex;
        }

        public Object next()
        {
            Object nextItem = itemList.get(nextIndex);
            advance();
            return nextItem;
        }

        public void remove()
        {
            // Deletes the item last returned and shifts both indices down by one, once per next.
            // This keeps positions right only if delete takes the item out of this same list. With
            // [A, B, C] where A and C match, after next returns A, removal moves C from index 2 to
            // 1 and nextIndex follows it.
            if (previousIndex < 0)
            {
                throw new IllegalStateException();
            } else
            {
                ((StoredItem)itemList.get(previousIndex)).delete();
                previousIndex = -1;
                nextIndex--;
                lastIndex--;
                return;
            }
        }

        // Moves to the next item holding data of the requested type
        private void advance()
        {
            previousIndex = nextIndex;
            nextIndex++;
            while (nextIndex <= lastIndex)
            {
                StoredItem item = (StoredItem)itemList.get(nextIndex);
                if (item.hasDataOfType(dataType))
                    return;
                nextIndex++;
            }
        }

        private Class dataType;
        private ArrayList itemList;
        private int previousIndex;
        private int nextIndex;
        private int lastIndex;

        public StorageLocationIterator(Class dataType)
        {
            previousIndex = -1;
            nextIndex = -1;
            this.dataType = dataType;
            itemList = getItemList();
            lastIndex = itemList.size() - 1;
            // Starting from -1 makes advance land on the first matching item, or past the end when
            // none match. previousIndex stays -1, so calling remove before next throws.
            advance();
        }
    }

}
