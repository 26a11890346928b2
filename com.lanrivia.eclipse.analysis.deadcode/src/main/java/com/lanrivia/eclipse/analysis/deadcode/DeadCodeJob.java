/*
 * Runs one dead code analysis as an Eclipse background job: each run builds a fresh collector for
 * the stored configuration, passes it the job's monitor, and tells the job manager the analysis
 * finished unless the monitor was cancelled. belongsTo places the job in a named family so it can
 * be found or cancelled as a group.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job to be run in background thread that will perform dead code collection.
 */
public class DeadCodeJob extends Job {

    private DeadCodeAnalysisConfiguration configuration;

    public DeadCodeJob(DeadCodeAnalysisConfiguration configuration) {
        super("Performing Dead Code Analysis");
        this.configuration = configuration;
    }

    protected IStatus run(IProgressMonitor monitor) {
        final DeadCodeCollector deadCodeCollector = new DeadCodeCollector(configuration);
        deadCodeCollector.runAnalysis(monitor);
        if (!monitor.isCanceled()) {
            DeadCodeJobManager.getInstance().fireFinished();
        }
        // OK is returned even after cancellation; the absent finished notification is what sets a
        // cancelled run apart.
        return Status.OK_STATUS;
    }

    public DeadCodeAnalysisConfiguration getConfiguration() {
        return configuration;
    }

    public boolean belongsTo(Object family) {
        return "deadCodeJobFamily".equals(family);
    }
}
