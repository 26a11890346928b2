/*
 * Holds the single current similar-code result set, tells registered listeners when it changes,
 * and keeps workspace markers in step with it. Setting a new set first notifies listeners, then
 * deletes the markers recorded for the old set, then schedules a background workspace job. That
 * job walks each match and each of its sequences and puts one marker on the sequence's file. The
 * markers collection both records the created markers and serves as the lock that orders creation
 * against the current-set check, so a job for a replaced set stops adding markers once it sees the
 * change.
 */
package com.lanrivia.eclipse.analysis.similarcode.core;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCOverviewMatchPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCResultSetPresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SCSequencePresentation;
import com.lanrivia.eclipse.analysis.similarcode.pres_model.SimilarCodePresentationManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Singleton that provides access to the current result set and keeps
 * the match location markers for it.
 */
public class SimilarCodeCurrentResultSetManager
	implements CurrentResultSetProvider
{
	private SimilarCodeResultSet currentResultSet;
	/**
	 * Kept in a HashSet, so listeners are notified in no fixed order and adding the same listener
	 * twice registers it once.
	 */
	private Collection listeners = new HashSet();
	
	/**
	 * Markers created for the current set, deleted in bulk when the set changes; guarded by
	 * synchronizing on itself.
	 */
	private Collection markers = new HashSet();
	
	/**
	 * Platform.getDebugOption yields null when the option is unset, and Boolean.valueOf(null) is
	 * false, so this and SKIP_MARKERS are off by default.
	 */
	private static final boolean MARKER_TIMING = Boolean.valueOf(Platform.getDebugOption("com.lanrivia.eclipse.analysis.similarcode/timing/markerCreation")).booleanValue();

	private static final boolean SKIP_MARKERS = Boolean.valueOf(Platform.getDebugOption("com.lanrivia.eclipse.analysis.similarcode/debug/skipMarkers")).booleanValue();

	private static SimilarCodeCurrentResultSetManager singleton = new SimilarCodeCurrentResultSetManager();
	
	/** Get the singleton. */
	public static SimilarCodeCurrentResultSetManager instance() { return singleton; }

	private SimilarCodeCurrentResultSetManager() {}

	/** 
	 * Get the current set of analysis results.
	 * 
	 * @return the current set, or null if there is none.
	 */
	public SimilarCodeResultSet getCurrentResultSet() { return currentResultSet; }

	/** 
	 * Set the current set of analysis results.
	 * 
	 * @param currentResultSet the new result set, or null.
	 */
	public void setCurrentResultSet(SimilarCodeResultSet currentResultSet) {
		// Listeners run before the markers change, so they see the new set while the old set's
		// markers still exist.
		final SimilarCodeResultSet previousResultSet = this.currentResultSet;
		this.currentResultSet = currentResultSet;
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			CurrentResultSetListener listener = (CurrentResultSetListener) iter.next();
			listener.currentResultSetChanged(this, previousResultSet);
		}
		// Passing null clears the old markers and schedules no job.
		deleteExistingMarkers();
		if (currentResultSet != null) {
			createMarkers(currentResultSet);
		}
	}
	
	private void createMarkers(final SimilarCodeResultSet currentResultSet) {
		Job job = new WorkspaceJob("Marker creation") {
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				doCreateMarkers(currentResultSet, monitor);
				return Status.OK_STATUS;
			}
			public boolean belongsTo(Object obj) {
				// Joining the analysis job family lets code that cancels or waits on that family
				// also reach marker creation.
				if (obj == SCAnalyzerEngine.ANALYSIS_JOB_FAMILY) {
					return true;
				}
				return false;
			}
		};
		job.setPriority(Job.LONG);
		job.setUser(false);
		job.schedule();
	}

	final void doCreateMarkers(SimilarCodeResultSet currentResultSet, IProgressMonitor monitor) {
		if (SKIP_MARKERS) return;
		long startTime = System.currentTimeMillis();
		SCResultSetPresentation resultSetPresentation = SimilarCodePresentationManagerImpl.instance().getResultsetPresentation(currentResultSet);
		SimilarCodeMatch[] matches = currentResultSet.getMatches();
		// The sequences are counted up front so the monitor's total matches one worked(1) per
		// sequence; for example, matches with 2 and 3 sequences give a total of 5.
		int totalSequences = 0;
		for (int i = 0; i < matches.length; i++) {
			SimilarCodeMatch match = matches[i];
			CPMinerSequence[] sequences = match.getSequences();
			totalSequences += sequences.length;
		}
		
		monitor.beginTask("Creating markers", totalSequences);
		for (int i = 0; i < matches.length && !monitor.isCanceled(); i++) {
			SimilarCodeMatch match = matches[i];
			SCMatchPresentation matchPresentation = resultSetPresentation.getMatchPresentation(match);
			CPMinerSequence[] sequences = match.getSequences();
			for (int j = 0; j < sequences.length && !monitor.isCanceled(); j++) {
				SCSequence sequence = (SCSequence) sequences[j];
				SCSequencePresentation sequencePresentation = matchPresentation.getSequencePresentation(sequence);
				IResource resource = sequence.getSequenceSource().getResource();
				IFile file = (IFile) resource;
				synchronized (markers) {
					// Once another set has been installed, break leaves the inner loop, and each
					// later match breaks on its first sequence, so no marker is added for a stale
					// set.
					if (currentResultSet != this.currentResultSet) break;
					createMarkerOnFile(match, matchPresentation, sequence, sequencePresentation, file);
				}
				monitor.worked(1);
			}
		}
		monitor.done();
		if (MARKER_TIMING) {
			long endTime = System.currentTimeMillis();
			System.out.println("Marker creation: " + (endTime - startTime) + " ms");
		}
	}

	private void createMarkerOnFile(SimilarCodeMatch match, SCMatchPresentation matchPresentation, SCSequence sequence, SCSequencePresentation sequencePresentation, IFile file) {
		int startLine = sequencePresentation.getStartLine();
		int startPos = sequencePresentation.getStartingLineAlignedPosition();
		int endPos = sequencePresentation.getEndingLineAlignedPosition();
		// A negative line or position means the presentation has no location for the sequence, so
		// it silently gets no marker.
		if (startLine < 0 || startPos < 0 || endPos < 0) return;
	
		try {
			SCOverviewMatchPresentation overviewMatchPresentation = new SCOverviewMatchPresentation(null, matchPresentation);
			IMarker marker = file.createMarker("com.lanrivia.eclipse.analysis.similarcode.matchLocationMarker");
			// The marker message is the text of an overview presentation built around this match's
			// presentation.
			marker.setAttribute(IMarker.MESSAGE, overviewMatchPresentation.toString());
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
			marker.setAttribute(IMarker.LINE_NUMBER, startLine);
			marker.setAttribute(IMarker.CHAR_START, startPos);
			marker.setAttribute(IMarker.CHAR_END, endPos);
			markers.add(marker);
		} catch (CoreException e) {
			// The error is logged and this sequence is skipped, so the job goes on with the
			// remaining sequences.
			SimilarCodeAnalyzer.swallow(e, "Error creating marker on " + file);
		}
	}

	private void deleteExistingMarkers() {
		Object[] existing;
		synchronized (markers) {
			// The markers are snapshotted and cleared under the lock but deleted outside it, so
			// the workspace delete calls never hold the lock that marker creation waits on.
			existing = markers.toArray();
			markers.clear();
		}
		for (int i = 0; i < existing.length; i++) {
			IMarker marker = (IMarker) existing[i];
			try {
				marker.delete();
			} catch (CoreException e) {
				// One failed delete is logged and the loop goes on deleting the rest; that marker
				// is no longer tracked.
				SimilarCodeAnalyzer.swallow(e, "Cannot delete marker");
			}
		}
	}

	/** Add a listener to be notified of changes to the current result set. */
	public void addCurrentResultSetListener(CurrentResultSetListener listener) {
		listeners.add(listener);
	}
	
	/** Remove a listener added by {@link #addCurrentResultSetListener(CurrentResultSetListener)}. */
	public void removeCurrentResultSetListener(CurrentResultSetListener listener) {
		listeners.remove(listener);
	}
}
