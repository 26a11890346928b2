package com.lanrivia.assist.eclipse.analysis.audit.storage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditExporter;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditImporter;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageException;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The StoredAuditViolationSet is a StoredItem for an AuditViolationSet.
 */
public class StoredAuditViolationSet extends StoredItem {
	/**
	 * Cached on first use by hasDataOfType; concurrent first calls may each look it up and store
	 * the same class.
	 */
	static Class auditViolationSetClass;
	
	/**
	 * Creates an audit violation set for a new file.  The file need not
	 * exist before construction.
	 * @param location The StorageLocation that contains the location.
	 * @param file The file from which the AuditViolationSet will be imported.
	 */
	public StoredAuditViolationSet(StorageLocation location, File file) {
		super(location, file);
	}
	
	/**
	 * Creates an audit violation set for a file with already loaded data.
	 * @param location The StorageLocation that contains the location.
	 * @param file The file in which the AuditViolationSet is stored.
	 * @param data The AuditViolationSet.
	 */
	protected StoredAuditViolationSet(StorageLocation location, File file, Object data) {
		super(location, file, data);
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem#hasDataOfType(java.lang.Class)
	 */
	public boolean hasDataOfType(Class dataType) {
		Class current = auditViolationSetClass;
		
		if (current == null) {
			try {
				current = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			
			auditViolationSetClass = current;
		}
		
		// True when dataType is AuditViolationSet or one of its supertypes, such as Object.
		return dataType.isAssignableFrom(current);
	}	

	/**
	 * Saves the AuditViolationSet.
	 */
	public void saveData() {
		final AuditViolationSet violationSet = (AuditViolationSet) getDataOrNull(); 
		FileWriter writer = null;
		
		// Nothing is written when no violation set is held.
		if (violationSet == null) {
			return;
		}
		
		try {
			// Replaces the file's contents with the exported set.
			writer = new FileWriter(getFile());
			
			final AuditExporter exporter = new AuditExporter(new PrintWriter(writer));
			
			exporter.export(violationSet);
		} catch (Exception e) {
			Logger.log("Could not save audit violation set", e);
		} finally {
			// The writer is closed even when export fails; export errors are logged and close
			// errors ignored.
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {}
		}
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem#getRequiredItems()
	 */
	public StoredItem[] getRequiredItems() {
		return EMPTY_ITEM_LIST;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem#createData()
	 */
	protected Object createData() {
		try {
			final AuditImporter importer = new AuditImporter();
			
			// Any import failure is logged and yields null, so callers must handle missing data.
			return importer.importAuditViolationSet(getFile());
		} catch (Exception e) {
			Logger.log("Could not import audit result set", e);
		}
		
		return null;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem#computeName()
	 */
	protected String computeName() {
		// Loaded data supplies the name without reading the file.
		final Object data = getDataOrNull();
		
		if (data instanceof AuditViolationSet) {
			return ((AuditViolationSet) data).getName();
		}
		
		// Not loaded, do a fast import of just the name
		try {
			final AuditImporter importer = new AuditImporter();
			
			// Reads only the name; a missing or unreadable file gives null.
			return importer.importAuditViolationSetName(getFile());
		} catch (Exception e) {
			// The name could not be read
		}
		
		return null;
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem#createCopy(com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation)
	 */
	protected StoredItem createCopy(StorageLocation location) throws StorageException {
		final File destination = new File(location.getDirectory(), getFile().getName());
		
		// An existing file at the destination is reused, not overwritten.
		if (destination.exists()) {
			return new StoredAuditViolationSet(location, destination);
		}
		
		try {
			// Creation or copy failures are rethrown as StorageException naming the source path
			// and location.
			FileUtilities.create(destination);
			FileUtilities.copyFile(getFile(), destination);
			return new StoredAuditViolationSet(location, destination);
		} catch (Exception e) {
			throw new StorageException("Could not copy " + getFile().getAbsolutePath() + " to " + location, e);
		}		
	}
}
