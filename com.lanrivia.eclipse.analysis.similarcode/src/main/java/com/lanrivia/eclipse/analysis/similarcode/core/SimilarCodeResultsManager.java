package com.lanrivia.eclipse.analysis.similarcode.core;

import com.lanrivia.assist.eclipse.analysis.general.storage.StorageManager;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeManagerEvent;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeResultsListener;
import com.lanrivia.eclipse.analysis.similarcode.requests.SimilarCodeRequest;
import com.lanrivia.eclipse.analysis.similarcode.storage.SimilarCodeStorageLocationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that keeps at most one result set per request, keyed by request equality, and notifies
 * listeners of additions and removals.
 */
public class SimilarCodeResultsManager { 
	private StorageManager storageManager;
	private Map requestsToResults = new HashMap();
	private ArrayList listeners = new ArrayList();

	private static SimilarCodeResultsManager UniqueInstance = new SimilarCodeResultsManager();
	 
	private SimilarCodeResultsManager() {
	}

    public static SimilarCodeResultsManager getInstance(){
    	return UniqueInstance;
    }
    
    /**
     * Get the storage manager for the results, creating it as needed.
     * 
     * @return the single storage manager.
     */
    public StorageManager getStorageManager(){
    	// Created on first call and reused afterwards.
    	if (this.storageManager == null){
    		this.storageManager =
    			new StorageManager(new SimilarCodeStorageLocationType());
    	}
    	return this.storageManager;
    }
    
    /**
     * Gets all the loaded result sets, in unspecified order.
     * 
     * @return the array of result sets, possibly length zero but not null.
     */
    public SimilarCodeResultSet[] getResults(){
    	// This returns a new array, so later changes to the manager do not affect it.
    	return (SimilarCodeResultSet[])requestsToResults.values().toArray(
    		new SimilarCodeResultSet[requestsToResults.size()]);
    }
    
    /**
     * Add a new result set to the manager.
     * If a result set for an equal request existed, it is removed first
     * and its storage description is transferred to the new result set
     * (fixing up the match count String).
     * <p>
     * In that case listeners are notified twice, once for the removed set
     * and once for the added set.
     * 
     * @param newResultSet the new result set.
     */
    public void addResultSet(SimilarCodeResultSet newResultSet){
    	SimilarCodeRequest request = newResultSet.getRequest();
    	SimilarCodeResultSet oldResultSet = 
    		(SimilarCodeResultSet)requestsToResults.get(request);
    	if (oldResultSet != null){
    		// Removal notifies listeners before the new set is stored. The old description is
    		// carried over, and its previous match count string is replaced by the new one.
    		this.removeResultSet(oldResultSet);
    		newResultSet.setStorageBasedDescription(
    			oldResultSet.getStorageBasedDescription(), 
    			oldResultSet.getMatchCountString());
    	}
    	
    	requestsToResults.put(newResultSet.getRequest(),
    		newResultSet);
    	
    	fireAddedResults(new SimilarCodeResultSet[] {newResultSet});
    }
    
    public void removeResultSet(SimilarCodeResultSet resultSet){
    	// Listeners are told only when a set was actually stored for that request.
    	if (requestsToResults.remove(resultSet.getRequest()) != null){
    		fireRemovedResults(new SimilarCodeResultSet[] {resultSet});
    	}
    }
    
    public void addListener(SimilarCodeResultsListener listener) {
    	listeners.add(listener);
    }

    public void removeListener(SimilarCodeResultsListener listener) {
    	listeners.remove(listener);
    }

	private void fireAddedResults(SimilarCodeResultSet[] resultSets) {
		// The event is created only when there is at least one listener, and every listener
		// receives the same instance. The listener count is read once before the loop.
		SimilarCodeManagerEvent event = null;
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			if (event == null) {
				event = new SimilarCodeManagerEvent(resultSets);
			}
			SimilarCodeResultsListener listener = (SimilarCodeResultsListener)listeners.get(i);
			listener.addedResultSets(event);
		}
	}

	private void fireRemovedResults(SimilarCodeResultSet[] resultSets) {
		SimilarCodeManagerEvent event = null;
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			if (event == null) {
				event = new SimilarCodeManagerEvent(resultSets);
			}
			SimilarCodeResultsListener listener = (SimilarCodeResultsListener)listeners.get(i);
			listener.removedResultSets(event);
		}
	}

	/**
	 * Remove all result sets in a manner that all existing listeners
	 * will be informed of the modified state via a single invocation.
	 */
	public void removeAllResultSets() {
		// A snapshot is taken before clearing so listeners receive the removed sets. With no sets,
		// listeners still get one call with an empty array.
		SimilarCodeResultSet[] resultSets = this.getResults();
		requestsToResults.clear();
		fireRemovedResults(resultSets);
	}
	
	/**
	 * Check if any result sets exist.
	 * 
	 * @return true if one or more exist, false if none exist.
	 */
	public boolean hasResults()
	{
		return !requestsToResults.isEmpty();
	}
}
