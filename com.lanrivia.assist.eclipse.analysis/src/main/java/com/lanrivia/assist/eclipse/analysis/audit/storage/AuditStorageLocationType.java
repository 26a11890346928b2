package com.lanrivia.assist.eclipse.analysis.audit.storage;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRuleSet;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationSet;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditExporter;
import com.lanrivia.assist.eclipse.analysis.audit.external.AuditSeriesExporter;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.Plugin;

/**
 * An AuditStorageLocationType is a StorageLocationType that supports importing an
 * AuditViolationSet, an AuditSeries and an AuditRuleSet into storage.  While
 * StorageLocationType specifies a single storage type for all files, this
 * implementation uses different file extensions for each kind of data.  
 */
public class AuditStorageLocationType extends StorageLocationType {
	/**
	 * Creates an AuditStorageLocationType.
	 */
	public AuditStorageLocationType() {
		super("audit", SORT_BY_DATE);
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType#getPlugin()
	 */
	public Plugin getPlugin() {
		return CodeProAnalysisPlugin.getDefault();
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType#createItem(com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation, java.lang.Object)
	 */
	public StoredItem createItem(StorageLocation location, Object data) {
		// Create an appropriate item
		if (data instanceof File) {
			// Existing files are wrapped by extension; the other data types are first written out
			// as new files.
			return createItem(location, (File) data);
		}
		
		if (data instanceof AuditViolationSet) {
			return this.createItem(location, (AuditViolationSet) data);
		}
		
		if (data instanceof AuditSeries) {
			return this.createItem(location, (AuditSeries) data);
		}

		if (data instanceof AuditRuleSet) {
			return this.createItem(location, (AuditRuleSet) data);
		}
		
		// Unrecognized data yields null and nothing is written.
		return null;
	}
	
	/**
	 * Creates an appropriate StoredItem for the item at the given file, adding
	 * it to the given storage location if it is of a recognized file type.
	 * Returns <code>null</code> for unrecognized file types.
	 * @param location The storage location that should contain this item.
	 * @param file The source file for this item.
	 * @return The created item, or <code>null</code> if the file does not
	 * exist or is of an unrecognized type.
	 */
	public StoredItem createItem(StorageLocation location, File file) {
		// A missing file yields null before its extension is looked at.
		if (!file.exists()) {
			return null;
		}
		
		final String fileName = file.getName();
		
		// These extensions must match the ones the private createItem methods below give the files
		// they write.
		if (fileName.endsWith(".ars")) {
			return new StoredAuditViolationSet(location, file);
		}
		
		if (fileName.endsWith(".aser")) {
			return new StoredAuditSeries(location, file);
		}
		
		if (fileName.endsWith(".pref")) {
			return new StoredAuditRuleSet(location, file);
		}
		
		return null;
	}
	
	/**
	 * Creates a StoredItem for the given audit violation set.
	 * @param location The location to contain the audit violation set.
	 * @param set The AuditViolationSet to create within the StorageLocation.
	 * @return The newly stored item.
	 */
	private StoredItem createItem(StorageLocation location, AuditViolationSet set) {
		FileWriter writer = null;
		// The name is the start time in milliseconds in hexadecimal, so 255 ms gives "ff.ars"; a
		// set with the same start millisecond writes over the existing file.
		final String fileName = new StringBuffer(Long.toString(set.getStartTime().getTime().getTime(), 
							   16)).append(".ars").toString();
		final File directory = location.getDirectory();
		
		// The directory may not exist yet; without it the FileWriter would fail.
		directory.mkdirs();

		final File file = new File(directory, fileName);
		
		try {
			writer = new FileWriter(file);
			final PrintWriter printer = new PrintWriter(writer);
			final AuditExporter exporter = new AuditExporter(printer);

			exporter.export(set);
		} catch (IOException e) {
			// A failed export is only logged; the item is still returned, holding the set in
			// memory.
			Logger.log("Could not export audit violation set", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) { }
			}
		}
		
		// The set is passed in so the item does not need to import it back from the file.
		return new StoredAuditViolationSet(location, file, set);
	}
	
	/**
	 * Creates a StoredItem for the given audit series.
	 * @param location The location to contain the audit series.
	 * @param series The AuditSeries to create within the StorageLocation.
	 * @return The newly created stored item.
	 */
	private StoredItem createItem(StorageLocation location, AuditSeries series) {
		FileWriter writer = null;
		// A null name becomes "null.aser" through String.valueOf; series with equal names share
		// one file.
		final String fileName = new StringBuffer(String.valueOf(series.getName())).append(".aser").toString();
		final File directory = location.getDirectory();
		
		directory.mkdirs();
		
		final File file = new File(directory, fileName);
		
		try {
			writer = new FileWriter(file);
			final PrintWriter printer = new PrintWriter(writer);
			final AuditSeriesExporter exporter = new AuditSeriesExporter(printer);
			
			// Same exporter settings as StoredAuditSeries.saveData, so both write the same format.
			exporter.setWrapAttributes(false);
			exporter.setWrapChildren(false);
			exporter.export(series);
		} catch (IOException e) {
			Logger.log("Could not export audit series", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) { }
			}
		}
		
		return new StoredAuditSeries(location, file, series);
	}
	
	private StoredItem createItem(StorageLocation location, AuditRuleSet ruleSet) {
		// A null name becomes "null.pref"; rule sets with equal names share one file.
		final String fileName = new StringBuffer(String.valueOf(ruleSet.getName())).append(".pref").toString();
		final File directory = location.getDirectory();
		
		directory.mkdirs();
		
		final File file = new File(directory, fileName);
		
		// The stored item writes the rule set to the file itself
		StoredAuditRuleSet toReturn = new StoredAuditRuleSet(location, file, ruleSet);
		toReturn.saveData();
		return toReturn;
	}
}
