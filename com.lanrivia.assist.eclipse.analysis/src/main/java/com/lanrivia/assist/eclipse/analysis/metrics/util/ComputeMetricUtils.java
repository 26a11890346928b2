/*
 * Writes a MetricResultSet to a file using the writer created by an optional descriptor, falling
 * back to TextualMetricWriter, and then refreshes the file through ResourceUtils.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.util;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriterDescriptor;
import com.lanrivia.assist.eclipse.analysis.metrics.writer.TextualMetricWriter;
import com.lanrivia.assist.eclipse.core.util.ResourceUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

/**
 * This class provides utility methods for exporting computed metrics
 * 
 */

public class ComputeMetricUtils {

    private ComputeMetricUtils() {}

    public static void exportResults(MetricResultSet results, File resultFile,
	    MetricResultWriterDescriptor wd) throws IOException, CoreException {
	// A null file means no export was requested, so nothing is created, written or refreshed.
	if (resultFile == null) return;
	MetricResultWriter writer = null;
	if (wd != null) {
	    writer = wd.createWriter();
	}
	// Covers both a null descriptor and a descriptor whose createWriter returns null.
	if (writer == null) {
	    writer = new TextualMetricWriter();
	}
	FileWriter fileWriter = null;
	try {
	    // An existing file is deleted first. If deletion fails, IOException is thrown before
	    // anything is written.
	    if (resultFile.exists() && !resultFile.delete()) { throw new IOException(
		    "Result file cannot be overwritten: " + resultFile.getPath()); }
	    fileWriter = new FileWriter(resultFile);
	    writer.setWriter(fileWriter);
	    writer.writeResults(results);
	    // Closing here lets a close failure propagate; the second close in finally then has no
	    // effect.
	    fileWriter.close();
	} finally {
	    try {
		if (fileWriter != null) {
		    fileWriter.close();
		}
	    } catch (IOException ioex_) {
	    }
	}
	// Reached only when writing succeeded, since any exception skips the refresh.
	ResourceUtils.refreshFile(resultFile);
    }
}
