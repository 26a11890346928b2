package com.lanrivia.assist.eclipse.analysis.general.storage;

import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * An item which is stored in a storage location.
 */
public abstract class StoredItem
{
	private StorageLocation location;
	private File            file;
	private String          name;
	private Object			data;
	
	/**
	 * Defines the order that stored items are sorted by name in user interfaces.
	 */
	public static final Comparator SORT_BY_NAME = new Comparator() {

		// Null names sort before any non-null name, and two null names compare equal. Calling
		// getName here may run computeName for the first time.
		public int compare(Object firstItem, Object secondItem) {
			String firstName = ((StoredItem)firstItem).getName();
			String secondName = ((StoredItem)secondItem).getName();
			
			if (firstName == null) {
				if (secondName == null) {
					return 0;
				}
				return -1;
			}
			
			if (secondName == null) {
				return 1;
			}
			
			return firstName.compareTo(secondName);
		}
	};

	/**
	 * Shared zero-length array. Being empty, one instance can be handed out by any item without
	 * copying.
	 */
	protected final static StoredItem[] EMPTY_ITEM_LIST = new StoredItem[0];

	/**
	 * Create a new StoredItem with the given properties.
	 * 
	 * @param location the StorageLocation that the item is contained in
	 * @param file the File which actually stores the data for this item
	 */
    public StoredItem(StorageLocation location, File file)
    {
        // Null data means createData runs on the first call to getData.
        this(location, file, null);
    }

	/**
	 * Create a new StoredItem with the given properties and the given data
	 * already created.
	 * 
	 * @param location the StorageLocation that the item is contained in
	 * @param file the File which actually stores the data for this item
	 * @param data the data which should be contained in this item now
	 */
    public StoredItem(StorageLocation location, File file, Object data)
	{
		this.location = location;
		this.file = file;
		this.data = data;
	}
	
	/**
	 * Returns the StorageManager responsible for this stored item.
	 * 
	 * @return the StorageManager managing this item
	 */
    public StorageManager getStorageManager()
	{
		return getLocation().getStorageManager();
	}
	
	/**
	 * Returns the location this item is stored in.  Returns null if this item has
	 * been deleted.
	 * 
	 * @return the StorageLocation containing this item
	 */
    public StorageLocation getLocation()
	{
		return location;
	}
	
	/**
	 * Returns the File which stores this item's data.  Returns null if this item
	 * has been deleted.
	 * 
	 * @return the File which stores this item's data
	 */
    public File getFile()
	{
		return file;
	}
	
	/**
	 * Returns the unique identifier for the file which stores this
	 * items data.
	 * 
	 * @return the unique name for the file storing the data for 
	 *  this stored item
	 */
	public String getDataIdentifier()
	{
		return getFile().getName();
	}
	
	/**
	 * Returns whether or not this stored item contains the given type of data.
	 *  
	 * @param dataType the Class of data to test for in the item
	 *  
	 * @return true if the item contains the given type of data and false otherwise
	 */
	public abstract boolean hasDataOfType(Class dataType);

	/**
	 * Returns whether or not the given data object is represented by this
	 * item directly.
	 * 
	 * @param data
	 * @return whether or not the given data object is represented by this
	 * item directly
	 */
    public boolean represents(Object data)
	{
		// Compares by identity, not equals. While no data is loaded, only null matches.
		if (this.data == data) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the name used to display the StoredItem to users.
	 * 
	 * @return the display name of the item
	 */
    public String getName()
    {
        // The name is cached after the first computation. A null from computeName is recomputed on
        // every call.
        if (name == null) {
            name = computeName();
        }
        return name;
    }
	
	/**
	 * Returns the data stored by this item.  If the data has not yet been
	 * loaded, it will be created.  The createData method should not be considered
	 * public and should never be called directly.  It should only be called by the
	 * StoredItem class.
	 * 
	 * @return the data stored by this item
	 */
    public Object getData()
	{
		// Created lazily and then kept. If createData returns null, it is called again on the next
		// request.
		if (data == null) {
			data = createData();
		}
		return data;
    }
	
	/**
	 * Save the data stored by this StoredItem.
	 * 
	 * @ensures Giving the same StoredItem the same type of StorageManager
	 * as the one that loaded this one should load the same exact data
	 * for this item
	 */    
    public abstract void saveData();
    
	/**
	 * Returns an array of the stored items required to copy this item.
	 * For example, a selection item containing a stored diagram item will require
	 * the stored diagram item in order to copy itself. This information is used
	 * to construct a graph representing the sharing of items for serialization.
	 * 
	 * This list should not include references to the required items ancestors (items
	 * which reference the required items require the item being queried).
	 * 
	 * @return the required stored items
	 */
    public abstract StoredItem[] getRequiredItems();
	
	/**
	 * Returns a set of all required items (unsorted).
	 * 
	 * @return a set containing all the required stored items
	 */
    public Set getAllRequiredItems()
	{
		// Collecting into a set visits each shared item once. Items reached along several paths
		// appear only once.
		HashSet itemSet = new HashSet();
		addAllRequiredItems(itemSet);

		return itemSet;
	}
	
	public String toString()
	{
		return getFile().getAbsolutePath();
	}

	/**
	 * Creates a copy of the stored item which resides in the given
	 * storage location.
	 * 
	 * @param destination the location that the copy should be placed in
	 * 
	 * @return a copy of this item which resides in the given location, or null
	 *  if a required item could not be copied
	 * 
	 * @throws StorageException if an error occurred while creating the copy
	 */
	public StoredItem copyTo(StorageLocation destination)
		throws StorageException
	{
		// Returning an item the destination already holds means an item required by several others
		// is copied only once.
		StoredItem copy = destination.getMatchingItem(this);
		if (copy != null) {
			return copy;
		}
		
		StoredItem[] requiredItems = getRequiredItems();
		int itemCount = requiredItems.length;
		// Required items are copied before this one, which createCopy is allowed to assume. If any
		// of them yields null, this item is not copied; copies already made stay in the
		// destination.
		for (int i = 0; i < itemCount; i++) {
			StoredItem requiredCopy = requiredItems[i].copyTo(destination);
			if (requiredCopy == null) {
				return null;
			}
		}
		
		copy = createCopy(destination);
		// Registering the copy lets later getMatchingItem calls on this destination find it.
		destination.addItem(copy);
		return copy;
	}

	/**
	 * This method will dispose of this item and remove it from its
	 * location.  Calling this method is equivalent to removing this
	 * item from it's location and deleting the file associated with it.
	 * 
	 * After this method is called getLocation() and getFile() will
	 * return null.
	 * 
	 * @ensures If a reference to this item is still held by some code
	 * this executed code should simply NOT reference this item.  If
	 * the item is deleted, the user was not able to interact with it
	 * and the person deleting the item should be aware of who is using
	 * it.
	 */
    public void delete()
    {
		// The location is cleared after removal, so a second delete does nothing here.
		if (location != null) {
			location.removeItem(this);        
			location = null;
		}
        
        if (file != null) {
			try {
				// File.delete reports failure by returning false. Only thrown exceptions, such as
				// a SecurityException, reach the log.
				file.delete();
			}
			catch (Exception exception) {
				Logger.log("Could not delete resource: "+file.getAbsolutePath(), exception);
			}
            // Cleared even when deletion failed, so getFile returns null after delete either way.
            file = null;
        }
    }

	/**
	 * Returns the data if it has already been loaded or null otherwise.
	 * Should only be used by the StorageManager.
	 * 
	 * @return the data instance if loaded and null otherwise
	 */
	protected Object getDataOrNull()
	{
		return data;
	}
	
	/**
	 * Construct the object which will be returned by getData.
	 * 
	 * @return the constructed data
	 */
	protected abstract Object createData();

	/**
	 * Compute the display name of the StoredItem according to
	 * its implementation.
	 * 
	 * @return the name of this item
	 */
	protected abstract String computeName();

	/**
	 * Actually create a copy of the stored item.  It can be assumed
	 * that the stored items required items have all already been
	 * copied into the destination location.
	 * 
	 * @param destination the location that the copy should be placed in
	 * 
	 * @return a instance of a stored item which resides in destination
	 *  and is identical to this one
	 * 
	 * @throws StorageException if an error occurred while creating the copy
	 */
    protected abstract StoredItem createCopy(StorageLocation destination)
		throws StorageException;

    // *************************************
    // ** Top of PRIVATE section !!!!!!! **
    // *************************************

	private void addAllRequiredItems(HashSet itemSet)
	{
		// The contains check keeps each item from being expanded twice, so cycles among required
		// items still end.
		StoredItem[] requiredItems = getRequiredItems();
		for (int i = 0; i < requiredItems.length; i++) {
			if (!itemSet.contains(requiredItems[i])) {
				itemSet.add(requiredItems[i]);
				requiredItems[i].addAllRequiredItems(itemSet);
			}
		}
	}
}
