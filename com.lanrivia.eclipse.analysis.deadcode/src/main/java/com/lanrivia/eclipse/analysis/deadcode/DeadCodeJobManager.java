/*
 * Keeps one current dead-code job, replaces it when a new one is scheduled, and passes its
 * lifecycle on to registered listeners. shedule cancels any running job, telling listeners first.
 * fireStarted then creates a fresh result set whose analysis holds the new job's configuration and
 * an empty dead-code set, and registers it with the results history. fireChanged stores partial
 * results in that analysis. fireFinished reports completion only when it runs on the current job's
 * own thread, and then clears the job.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultsManager;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.jobs.Job;

public final class DeadCodeJobManager {
	public static final String DEAD_CODE_JOB_FAMILY = "deadCodeJobFamily"; //$NON-NLS-1$

	/**
	 * A HashSet, so a listener added twice is notified once, and the order of notification is
	 * unspecified.
	 */
	private HashSet listeners = new HashSet();
	private DeadCodeJob job;
	private DeadCodeResultSet resultSet;

	/**
	 * Created lazily by getInstance on first use.
	 */
	static DeadCodeJobManager instance;

	private DeadCodeJobManager() {
	}

	public static DeadCodeJobManager getInstance() {
		if (instance == null) {
			instance = new DeadCodeJobManager();
		}
		return instance;
	}

	public DeadCodeJob getCurrentJob() {
		return job;
	}

	public synchronized void shedule(DeadCodeJob newJob) {
		if (job != null) {
			// Runs before cancel and before the field is cleared, so listeners receive the old job
			// while it is still current.
			fireCancel();
			job.cancel();
			job = null;
		}
		job = newJob;
		// Must follow the assignment, since it reads the new job's configuration and passes it to
		// listeners, and precede the start, since the running job reports into the result set it makes.
		fireStarted();
		job.schedule();
	}
	
	public DeadCodeResultSet getResultSet() {
	    return resultSet;
	}

	protected void fireStarted() {
	    resultSet = new DeadCodeResultSet();
		DeadCodeAnalysis deadCodeAnalysis = new DeadCodeAnalysis(job.getConfiguration(), new HashSet());
		resultSet.setAnalysis(deadCodeAnalysis);
		DeadCodeResultsManager.getInstance().addResultSet(resultSet);       
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			IDeadCodeJobListener listener = (IDeadCodeJobListener) iterator.next();
			listener.jobStarted(job);
		}
	}

	/**
	 * Does nothing until a job has started. Otherwise it replaces, rather than merges, the
	 * analysis's dead-code set, and every listener receives that same analysis object.
	 */
	public void fireChanged(HashSet deadCode) {
	    if (resultSet == null) {
	    	return;
	    }
	    DeadCodeAnalysis analysis = resultSet.getAnalysis();
	    if (analysis == null) {
	        return;
	    }
		analysis.setDeadCode(deadCode);
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			IDeadCodeJobListener listener = (IDeadCodeJobListener) iterator.next();
			listener.deadCodeFound(job, analysis);
		}
	}
	
    protected synchronized void fireFinished() {
		// A job that shedule replaced was reported canceled, and the current job is not finished.
		if (Job.getJobManager().currentJob() != job) {
			return;
		}
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			IDeadCodeJobListener listener = (IDeadCodeJobListener) iterator.next();
			listener.jobFinished(job);
		}
		// Afterwards getCurrentJob returns null, while getResultSet still returns the finished
		// run's results.
		job = null;
	}

	protected void fireCancel() {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			IDeadCodeJobListener listener = (IDeadCodeJobListener) iterator.next();
			listener.jobCanceled(job);
		}
	}

	public void addDeadCodeJobListener(IDeadCodeJobListener listener) {
		listeners.add(listener);
	}

	public void removeDeadCodeJobListener(IDeadCodeJobListener listener) {
		listeners.remove(listener);
	}
}
