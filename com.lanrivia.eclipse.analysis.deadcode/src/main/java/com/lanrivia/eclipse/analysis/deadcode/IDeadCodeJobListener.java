/*
 * Callbacks that a job's listeners receive when it starts, reports dead code, finishes or is
 * canceled.
 */
package com.lanrivia.eclipse.analysis.deadcode;

public interface IDeadCodeJobListener {
	public void jobStarted(DeadCodeJob job);
	public void jobFinished(DeadCodeJob job);
	public void jobCanceled(DeadCodeJob job);
	public void deadCodeFound(DeadCodeJob job,DeadCodeAnalysis result);
}
