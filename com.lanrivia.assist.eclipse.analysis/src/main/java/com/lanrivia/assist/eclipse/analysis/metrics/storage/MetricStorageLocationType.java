/*
 * Maps stored metric data to and from files. createItem accepts either an existing File or a
 * MetricResultSet. A File becomes a StoredMetricResultSet only if it exists and ends in ".mrs". A
 * MetricResultSet is first exported to a new ".mrs" file in the location's directory, then wrapped
 * together with its data. The constructor registers the type as "metric" with date sorting.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.storage;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocation;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType;
import com.lanrivia.assist.eclipse.analysis.general.storage.StoredItem;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.external.MetricsExporter;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.Plugin;

/**
 * Storage location type for metric result sets, kept as ".mrs" files on disk
 * 
 * @see StorageLocation
 */
public class MetricStorageLocationType extends StorageLocationType {

    public MetricStorageLocationType() {
	super("metric", StorageLocationType.SORT_BY_DATE);
    }

    public Plugin getPlugin() {
	return CodeProAnalysisPlugin.getDefault();
    }

    public StoredItem createItem(StorageLocation operation, Object data) {
	// Files are routed to the other overload, so the existence and suffix checks apply to them
	// too.
	if (data instanceof File) { return createItem(operation, (File) data); }
	if (data instanceof MetricResultSet) {
	    MetricResultSet metricResultSet = (MetricResultSet) data;
	    // A start time of 255 ms gives "ff.mrs". Two sets with the same start millisecond map to
	    // the same name, and the later export overwrites the earlier file.
	    String name = Long
		    .toString(metricResultSet.getStartTime().getTime().getTime(), 16) + ".mrs";
	    File newFile;
	    File directory = operation.getDirectory();
	    // The directory may not exist yet. The mkdirs result is not checked, so a failure only
	    // shows up as an IOException from FileWriter below.
	    directory.mkdirs();
	    newFile = new File(directory, name); // $codepro.audit.ignore

	    FileWriter writer = null;
	    try {
		writer = new FileWriter(newFile);
		PrintWriter printWriter = new PrintWriter(writer);
		final MetricsExporter exporter = new MetricsExporter(printWriter);
		// These are the same settings StoredMetricResultSet.saveData uses, so files written here
		// and rewritten there share one format.
		exporter.setWrapAttributes(false);
		exporter.setWrapChildren(false);
		exporter.export(metricResultSet);
	    } catch (IOException e) {
		// An export failure is only logged. The item is still returned below with the in-memory
		// data, though the file may then be empty or partial.
		Logger.log("Could not export metric result set", e);
	    } finally {
		if (writer != null) try {
		    writer.close();
		} catch (IOException ex) {
		}
	    }
	    return new StoredMetricResultSet(operation, newFile, data);
	}
	// Null data or any other type yields no item.
	return null;
    }

    public StoredItem createItem(StorageLocation operation, File file) {
	// The suffix check is case-sensitive, so a name ending in ".MRS" is not recognized.
	if (!file.exists()) return null;
	String name = file.getName();
	if (name.endsWith(".mrs")) return new StoredMetricResultSet(operation, file);
	return null;
    }
}
