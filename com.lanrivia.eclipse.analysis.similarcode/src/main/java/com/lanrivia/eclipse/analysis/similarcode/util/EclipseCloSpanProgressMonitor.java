/*
 * Adapts the CloSpanProgressMonitor interface to an Eclipse IProgressMonitor by forwarding each
 * call unchanged to the wrapped monitor, so the miner sees the Eclipse monitor's cancellation.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

import com.lanrivia.clospan.util.CloSpanProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Hands the miner's progress and cancellation on to an Eclipse progress monitor.
 */
public class EclipseCloSpanProgressMonitor implements CloSpanProgressMonitor
{
	/**
	 * Must not be null, since every method calls straight through to it.
	 */
	private IProgressMonitor monitor;

	public EclipseCloSpanProgressMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	public void beginTask(String name, int totalWork)
	{
		monitor.beginTask(name, totalWork);
	}

	public void worked(int work)
	{
		monitor.worked(work);
	}

	public void subTask(String name)
	{
		monitor.subTask(name);
	}

	public void setTaskName(String name)
	{
		monitor.setTaskName(name);
	}

	public boolean isCanceled()
	{
		return monitor.isCanceled();
	}

	public void done()
	{
		monitor.done();
	}
}
