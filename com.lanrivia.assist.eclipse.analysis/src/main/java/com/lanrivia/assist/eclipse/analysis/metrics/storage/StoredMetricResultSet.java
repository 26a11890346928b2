/*
 * Represents one metric result set held as a file in a StorageLocation, moving it between disk and
 * memory through MetricsExporter and MetricsImporter. The data is either supplied at construction,
 * right after it was exported, or built from the file by createData. saveData writes the held set
 * back. computeName prefers the held set's name over reading the file, and createCopy duplicates
 * the file into another location. Load, save and import failures are logged or yield null rather
 * than being thrown; only copying raises StorageException.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.storage;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageException;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.external.MetricsExporter;
import com.lanrivia.assist.eclipse.analysis.metrics.external.MetricsImporter;
import com.lanrivia.eclipse.analysis.utilities.FileUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * MetricResultSet stored on disk
 * 
 * @see StoredItem
 */
public class StoredMetricResultSet extends StoredItem {

    /*
     * Lazily loaded class of MetricResultSet
     */
    static Class metricResultSetClass;

    /**
     * Constructs a StoredMetricResultSet.
     * 
     * @param operation the StorageLocation where the metric result is stored.
     * @param file The file containing the result
     */
    public StoredMetricResultSet(StorageLocation operation, File file) {
	super(operation, file);
    }

    protected StoredMetricResultSet(StorageLocation operation, File file, Object data) {
	// Used once the data has just been exported to the file, so the item starts with that data
	// instead of reading it back.
	super(operation, file, data);
    }

    /**
     * Returns true when dataClass is MetricResultSet or a supertype such as Object. The class is
     * looked up by name once and cached in the static field without locking, so concurrent first
     * calls may each look it up and store the same result.
     */
    public boolean hasDataOfType(Class dataClass) {
	Class metricResultSetClass2 = metricResultSetClass;
	if (metricResultSetClass2 == null) {
	    try {
		metricResultSetClass2 = Class
			.forName("com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet");
	    } catch (ClassNotFoundException ex) {
		// A missing class becomes an Error rather than a false answer.
		throw new NoClassDefFoundError(ex.getMessage());
	    }
	    metricResultSetClass = metricResultSetClass2;
	}
	return dataClass.isAssignableFrom(metricResultSetClass2);
    }

    public void saveData() {
	FileWriter writer = null;
	MetricResultSet set = (MetricResultSet) getDataOrNull();
	// With no set held there is nothing to write, and the file on disk is left unchanged.
	if (set == null) return;
	try {
	    // FileWriter truncates the existing file, so an export that fails midway leaves it
	    // partial.
	    writer = new FileWriter(getFile());
	    final MetricsExporter exporter = new MetricsExporter(new PrintWriter(writer));
	    exporter.setWrapAttributes(false);
	    exporter.setWrapChildren(false);

	    exporter.export(set);
	} catch (Exception e) {
	    Logger.log("Could not save metric result set", e);
	} finally {
	    try {
		if (writer != null) {
		    writer.close();
		}
	    } catch (IOException e) {
	    }
	}
    }

    public StoredItem[] getRequiredItems() {
	// A stored result set reports no other stored items it depends on.
	return EMPTY_ITEM_LIST;
    }

    protected Object createData() {
	try {
	    MetricsImporter importer = new MetricsImporter();
	    // Any read or parse failure is logged, and createData then yields null instead of
	    // throwing.
	    return importer.importMetricResultSet(getFile());
	} catch (Exception e) {
	    Logger.log("Could not import metric result set", e);
	}
	return null;
    }

    protected String computeName() {
	Object data = getDataOrNull();
	if (data instanceof MetricResultSet) return ((MetricResultSet) data).getName();
	// When no data is held, only the name is read from the file rather than importing the whole
	// set. Failures give null without logging.
	try {
	    MetricsImporter importer = new MetricsImporter();
	    return importer.importMetricResultSetName(getFile());
	} catch (Exception e) {
	    return null;
	}
    }

    protected StoredItem createCopy(StorageLocation operation) throws StorageException {
	File newFile = new File(operation.getDirectory(), getFile().getName()); // $codepro.audit.ignore
	// An existing file of the same name in the target is reused as is and not overwritten, even if
	// its contents differ.
	if (newFile.exists()) { return new StoredMetricResultSet(operation, newFile); }
	try {
	    FileUtilities.create(newFile);
	    FileUtilities.copyFile(getFile(), newFile);
	    return new StoredMetricResultSet(operation, newFile);
	} catch (Exception ex) {
	    // The copy is built from the file alone, and any create or copy failure is rethrown with
	    // both locations named.
	    throw new StorageException("Could not copy " + getFile().getAbsolutePath() + " to "
		    + operation, ex);
	}
    }
}
