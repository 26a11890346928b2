package com.lanrivia.clospan.util;

/**
 * Progress and cancellation callback of the mining run, free of any host platform.
 */
public interface CloSpanProgressMonitor {
	public void beginTask(String name, int totalWork);

	public void worked(int work);

	public void subTask(String name);

	public void setTaskName(String name);

	public boolean isCanceled();

	public void done();
}
