/*
 * Loads metric-set definitions from workspace files whose names end in ".pref" into the shared
 * MetricManager through the FileLoader framework. isLoadable picks the files, createJob wraps them
 * in a named FileLoadingJob, and loadFile merges each file's sets into the manager's current ones.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.loader;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetList;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSetImporter;
import com.lanrivia.assist.eclipse.analysis.util.FileLoader;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;

/**
 * Loader for metric sets
 */
public class MetricSetLoader extends FileLoader {

    protected boolean isLoadable(IFile file) {
        return file.getName().endsWith(".pref");
    }

    protected FileLoadingJob createJob(ArrayList filesToLoad) {
        return new FileLoadingJob(this, "Loading metric sets", "metricSetLoader", "com.lanrivia.assist.eclipse.analysis", filesToLoad);
    }

    protected void loadFile(IFile file) {
        try {
            MetricManager manager = MetricManager.getInstance();
            // The manager's current sets are the base, and the file's sets are merged over them
            // before being written back. Any failure while reading, merging or saving is logged
            // for that file and not rethrown.
            AnalysisItemSetList originalList = new AnalysisItemSetList(manager);
            AnalysisItemSetList listFromFile = new AnalysisItemSetList(file.getLocation().toFile(), MetricSetImporter.getInstance());
            originalList.updateFrom(listFromFile, true, null);
            originalList.saveToAnalysisManager(manager);
        } catch (Exception io) {
            Logger.log("Could not load metric sets from " + file.getName(), io);
        }
    }

}
