package com.lanrivia.eclipse.analysis.deadcode.history;

/**
 * Interface to implement for classes that want to receive events about the
 * {@link DeadCodeResultSet}s in this {@link DeadCodeResultsManager}.
 * <p>
 * You add this using the method {@link DeadCodeResultsManager#addListener(
 * DeadCodeResultsListener)}.
 * <p>
 * To stop listening, remove the instance using the method
 * {@link DeadCodeResultsManager#removeListener(DeadCodeResultsListener)}.
 * 
 * 
 */
public interface DeadCodeResultsListener {
    /**
     * Add result sets to notify listeners.
     * 
     * @param event
     *            the <code>DeadCodeManagerEvent</code> to be passed to the
     *            listeners <code>addedResultSets()</code> method.
     */
    public void addedResultSets(DeadCodeManagerEvent event);
    
    /**
     * Remove results to notify listeners.
     * 
     * @param event
     *            the <code>DeadCodeManagerEvent</code> to be passed to the
     *            listeners <code>removedResultSets()</code> method.
     */
    public void removedResultSets(DeadCodeManagerEvent event);
}
// DeadCodeResultsListener
