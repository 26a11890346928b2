package com.lanrivia.eclipse.analysis.similarcode.ui.action;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalysisFacade;
import com.lanrivia.eclipse.analysis.similarcode.core.SCAnalyzerEngine;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Defines a Job representing a similar-code analysis request.
 *
 */
public final class FindSimilarCodeJob extends WorkspaceJobProxy {

    /**
     * Fixed at construction; one job runs exactly one request.
     */
    private final SimilarCodeRequest request;


    /**
     * Constructs a new <code>FindSimilarCodeJob</code>.
     */
    public FindSimilarCodeJob(SimilarCodeRequest request) {
        super("Find Similar Code");
        this.request = request;
    }


    // Method declared on Job.
    public boolean belongsTo(Object family) {
        // Identity comparison with the engine's family object. This lets the job manager find,
        // join or cancel all analysis jobs through that family.
        if(family == SCAnalyzerEngine.ANALYSIS_JOB_FAMILY) {
            return true;
        }
        return false;
    }

    // Method declared on WorkspaceJob.
    public IStatus runInWorkspace(IProgressMonitor pm) throws CoreException {
        // Process the request.
        SimilarCodeAnalysisFacade.runAnalysis(this.request, pm);

        // Return a valid status.
        return new Status(Status.OK, Platform.PI_RUNTIME, Status.OK,
                "OK", null);
    }

} //~ End Class
