package com.lanrivia.eclipse.analysis.deadcode.history;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageManager;
import com.lanrivia.eclipse.analysis.deadcode.DeadCodeResultSet;

import java.util.ArrayList;

/**
 * A <code>DeadCodeResultsManager</code> contains the list of
 * {@link DeadCodeResultSet}s produced by all the
 * {@link com.lanrivia.eclipse.analysis.deadcode.DeadCodeAnalysis}s.
 * 
 * <p>
 * It just maintains the list, and does not persist the list in any way, or
 * perform any other activities.
 * 
 * <p>
 * A <code>DeadCodeResultsManager</code> is a singleton class. The singleton
 * instance is retrieved by calling the method {@link #getInstance()}.
 * 
 * @see com.lanrivia.eclipse.analysis.deadcode.history.DeadCodeResultsListener
 * 
 */
public class DeadCodeResultsManager {
    
    /** List of DeadCodeResultSets * */
    private ArrayList results;
    
    /** List of listeners on the results manager * */
    private ArrayList listeners;
    
    /** Unique instance of the class * */
    private static DeadCodeResultsManager UniqueInstance;
    
    /** The StorageManager used for historical dead code results */
    private StorageManager storageManager;
    
    // static void to instantiate the class
    static {
        // The instance is created once when the class initializes, so getInstance needs no lazy
        // creation or locking.
        UniqueInstance = new DeadCodeResultsManager();
    } // static
    
    /**
     * Constructor of <code>DeadCodeResultsManager</code>.
     */
    private DeadCodeResultsManager() {
        results = new ArrayList();
        listeners = new ArrayList();
    }
    
    /**
     * Get an instance of this class
     * 
     * @return An instance of the DeadCodeResultsManager class
     */
    public static DeadCodeResultsManager getInstance() {
        // Always the instance built in the static initializer, never null.
        return UniqueInstance;
    }
    
    /**
     * Returns the storage system for all previously run Dead Code Result Sets.
     * The storage manager is created on first use and reused afterwards.
     * 
     * @return a valid <code>StorageManager</code> used to categorize previously
     *         run Dead Code Analysis Result Sets.
     */
    public StorageManager getStorageManager() {
        // Built on the first call; later calls return the same StorageManager.
        if (this.storageManager == null) {
            this.storageManager = new StorageManager(new DeadCodeStorageLocationType());
        }
        
        return this.storageManager;
    }
    
    /**
     * Return the dead-code results provided by this results manager.
     * 
     * @return results generated in this Eclipse session
     */
    public DeadCodeResultSet[] getResults() {
        // Returns a new array, so callers can change it without affecting the manager's list.
        return (DeadCodeResultSet[]) results.toArray(new DeadCodeResultSet[results.size()]);
    }
    
    /**
     * Add a <code>DeadCodeResultSet</code> to this
     * <code>DeadCodeResultsManager</code>. Listeners will be notified of this
     * event in {@link DeadCodeResultsListener#addedResultSets(DeadCodeManagerEvent)}.
     * 
     * @param newResultSet
     *            result set being added
     */
    public void addResultSet(final DeadCodeResultSet newResultSet) {
        // No duplicate check is made. The same result set can be added twice, and listeners are
        // notified each time.
        results.add(newResultSet);
        fireAddedResults(new DeadCodeResultSet[] { newResultSet });
    }
    
    /**
     * Remove a <code>DeadCodeResultSet</code> from this
     * <code>DeadCodeResultsManager</code>. Listeners will be notified of this
     * event in {@link DeadCodeResultsListener#removedResultSets(DeadCodeManagerEvent)}.
     * 
     * @param resultSet
     *            result set being removed
     */
    public void removeResultSet(final DeadCodeResultSet resultSet) {
        // Only the first equal entry is removed. Listeners hear about it only when something was
        // actually removed.
        if (results.remove(resultSet)) {
            fireRemovedResults(new DeadCodeResultSet[] { resultSet });
        }
    }
    
    /**
     * Add the specified <code>DeadCodeResultsListener</code> to this manager.
     * 
     * @param listener
     *            <code>listener</code> to receive notification of added and
     *            removed result sets.
     */
    public void addListener(final DeadCodeResultsListener listener) {
        // A listener added twice is notified twice per event. Each removeListener call drops one
        // registration.
        listeners.add(listener);
    }
    
    /**
     * Remove the specified <code>DeadCodeResultsListener</code> from this
     * manager.
     * 
     * @param listener
     *            <code>listener</code> to remove as a listener of this
     *            manager.
     */
    public void removeListener(final DeadCodeResultsListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Notify listeners that some results were added
     * 
     * @param resultSets
     *            new result set being added
     */
    private void fireAddedResults(final DeadCodeResultSet[] resultSets) {
        // The event is built only when at least one listener exists. All listeners then share the
        // same event and the same array.
        DeadCodeManagerEvent event = null;
        
        for (int i = 0, count = listeners.size(); i < count; i++) {
            if (event == null) {
                event = new DeadCodeManagerEvent(resultSets);
            }
            
            ((DeadCodeResultsListener) listeners.get(i)).addedResultSets(event);
        }
    }
    
    /**
     * Notify listeners that some results were removed
     * 
     * @param resultSets
     *            result set being removed
     */
    private void fireRemovedResults(final DeadCodeResultSet[] resultSets) {
        DeadCodeManagerEvent event = null;
        
        for (int i = 0, count = listeners.size(); i < count; i++) {
            if (event == null) {
                event = new DeadCodeManagerEvent(resultSets);
            }
            
            ((DeadCodeResultsListener) listeners.get(i)).removedResultSets(event);
        }
    }
    
    /**
     * Removes all the result sets stored by this <code>DeadCodeResultsManager</code>.
     * 
     * <p>
     * Notifies listeners of the removal of all result sets through the
     * {@link #fireRemovedResults(DeadCodeResultSet[])} method.
     */
    public void removeAllResultSets() {
        // Cache the current set of results
        DeadCodeResultSet[] resultSets = getResults();
        // The results are copied before the list is cleared, so listeners still receive what was
        // removed. Listeners are notified even when the list was already empty, with a zero-length
        // array.
        results.clear();
        
        // Notify everyone of the removed result sets
        fireRemovedResults(resultSets);
    }
    
    /**
     * Determine if this result manager has any result sets. Whatever listeners
     * who are using this result manger can generally call this method to see if
     * it currently can show any results in the view.
     * 
     * @return True if there is at least one result set; false otherwise.
     */
    public boolean hasResults() {
        return !results.isEmpty();
    }
}
// DeadCodeResultsManager
