/*
 * Keeps an AuditSeries in a file written by AuditSeriesExporter with attribute and child wrapping
 * turned off. These are the same settings AuditStorageLocationType uses when it first creates the
 * file. createData runs a full import through AuditSeriesImporter. computeName avoids that import
 * when no series is held by reading only the name from the file. Failures while saving or loading
 * are logged and give no data, while only createCopy throws, as a StorageException.
 */
package com.lanrivia.assist.eclipse.analysis.audit.storage;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditSeriesExporter;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditSeriesImporter;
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
 * The StoredAuditSeries is a StoredItem for an AuditSeries.
 */
public class StoredAuditSeries extends StoredItem {
	/**
	 * Caches the AuditSeries class, which is looked up by name the first time hasDataOfType runs.
	 */
	static Class auditSeriesClass;
	
	/**
	 * Creates a StoredAuditSeries.
	 * @param location The location containing this series.
	 * @param file The file.
	 */
	public StoredAuditSeries(StorageLocation location, File file) {
		super(location, file);
	}
	
	protected StoredAuditSeries(StorageLocation location, File file, Object data) {
		super(location, file, data);
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem#hasDataOfType(java.lang.Class)
	 */
	public boolean hasDataOfType(Class dataType) {
		Class current = auditSeriesClass;
		
		if (current == null) {
			try {
			  current = Class.forName("com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			
			auditSeriesClass = current;
		}
		
		// Gives true for AuditSeries or a supertype such as Object, and false for a subclass of
		// AuditSeries.
		return dataType.isAssignableFrom(current);
	}
	
	/**
	 * Saves the AuditSeries to the storage file.
	 */
	public void saveData() {
		final AuditSeries series = (AuditSeries) getDataOrNull();
		FileWriter writer = null;
		
		// Nothing is written when no series is held, and the file keeps its earlier contents.
		if (series == null) {
			return;
		}
		
		try {
			writer = new FileWriter(getFile());
			
			final AuditSeriesExporter exporter = new AuditSeriesExporter(new PrintWriter(writer));
			
			// Both wrap settings match the ones used when the storage location type first wrote
			// the file, so the file format stays the same across saves.
			exporter.setWrapAttributes(false);
			exporter.setWrapChildren(false);
			exporter.export(series);
		} catch (Exception e) {
			// A failure while exporting is only logged, and the caller is not told the save
			// failed.
			Logger.log("Could not save audit series", e);
		} finally {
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
			final AuditSeriesImporter importer = new AuditSeriesImporter();
			// The full import is also given the storage location, which the name-only import in
			// computeName does not take.
			return importer.importAuditSeries(getFile(), getLocation());
		} catch (Exception e) {
			// Any import failure is logged, and null becomes the item's data.
			Logger.log("Could not import audit series", e);
		}
		
		return null;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem#computeName()
	 */
	protected String computeName() {
		final Object data = getDataOrNull();
		
		// A series that is already held supplies the name directly, with no file access.
		if (data instanceof AuditSeries) {
			return ((AuditSeries) data).getName();
		}
		
		// Not loaded, do a fast import of just the name
		try {
			final AuditSeriesImporter importer = new AuditSeriesImporter();
			
			// Reads just the name from the file, without building the whole series.
			return importer.importAuditSeriesName(getFile());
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

		// An existing file of the same name is reused as it is, not overwritten.
		if (destination.exists()) {
			return new StoredAuditSeries(location, destination);
		}
		
		try {
			// The target file is created before the copy, and a failure in either step becomes a
			// StorageException naming the source path and the location.
			FileUtilities.create(destination);
			FileUtilities.copyFile(getFile(), destination);
			return new StoredAuditSeries(location, destination);
		} catch (Exception e) {
			throw new StorageException("Could not copy " + getFile().getAbsolutePath() + " to " + location, e);
		}		
	}
}
