package com.lanrivia.eclipse.analysis.similarcode.event;

/**
 * An empty implementation of {@link SimilarCodeResultsListener}:
 * subclasses may extend this class to define only a subset of methods somewhat like an
 * AWT listener adapter class does.
 */
public class SimilarCodeManagerAdapter implements SimilarCodeResultsListener {

	/**
	 * Both methods do nothing, so subclasses override only the notifications they care about.
	 */
	public void addedResultSets(SimilarCodeManagerEvent event) {}

	public void removedResultSets(SimilarCodeManagerEvent event) {}
}
