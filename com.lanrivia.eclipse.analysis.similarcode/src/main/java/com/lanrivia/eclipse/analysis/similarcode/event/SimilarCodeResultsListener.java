package com.lanrivia.eclipse.analysis.similarcode.event;

/**
 * Notified of events related to Similar Code result sets.
 */
public interface SimilarCodeResultsListener {

	/**
	 * Notification that result sets have been added to {@link SimilarCodeManager}.
	 * @param event defines the result sets added
	 */
	public void addedResultSets(SimilarCodeManagerEvent event);

	/**
	 * Notification that result sets have been removed from {@link SimilarCodeManager}.
	 * @param event defines the result sets removed
	 */
	public void removedResultSets(SimilarCodeManagerEvent event);
}
