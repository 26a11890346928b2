package com.lanrivia.assist.eclipse.admin.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines whether the provider used for import, export, or both.
 */
public final class StorageProviderUse {
	
	/**
	 * Must be declared before the constants. Their constructors register in this map during class
	 * initialisation, and a map declared later would still be null at that point.
	 */
	private static final Map	nameToInstanceMap = new HashMap(3);
	
	public static final StorageProviderUse	IMPORT = new StorageProviderUse("import");
	public static final StorageProviderUse	EXPORT = new StorageProviderUse("export");
	public static final StorageProviderUse	BOTH = new StorageProviderUse("both");
	
	private final String	_name;
	
	private StorageProviderUse(String name) {
		nameToInstanceMap.put(name, this);
		_name = name;
	}
	
	/**
	 * Tests if this StorageProviderUse includes the given StorageProviderUse.
	 * For example:
	 * <XMP>
	 *   StorageProviderUse.IMPORT.includes(StorageProviderUse.IMPORT) //returns true
	 *   StorageProviderUse.IMPORT.includes(StorageProviderUse.EXPORT) //returns false
	 *   StorageProviderUse.IMPORT.includes(StorageProviderUse.BOTH) //returns false
	 *   StorageProviderUse.EXPORT.includes(StorageProviderUse.IMPORT) //returns false
	 *   StorageProviderUse.EXPORT.includes(StorageProviderUse.EXPORT) //returns true
	 *   StorageProviderUse.EXPORT.includes(StorageProviderUse.BOTH) //returns false
	 *   StorageProviderUse.BOTH.includes(StorageProviderUse.IMPORT) //returns true
	 *   StorageProviderUse.BOTH.includes(StorageProviderUse.EXPORT) //returns true
	 *   StorageProviderUse.BOTH.includes(StorageProviderUse.BOTH) //returns true
	 * </XMP>
	 */
	public boolean includes(StorageProviderUse use) {
		// equals is not overridden, so this is an identity test. That works because only these
		// three instances can exist.
		if (this.equals(BOTH)) {
			return true;
		}
		return this.equals(use);
	}
	
	public String toString() {
		return _name;
	}
	
	/**
	 * Returns null for an unknown name. Lookup is case-sensitive.
	 */
	public static StorageProviderUse getInstanceNamed(String name) {
		return (StorageProviderUse) nameToInstanceMap.get(name);
	}
}
