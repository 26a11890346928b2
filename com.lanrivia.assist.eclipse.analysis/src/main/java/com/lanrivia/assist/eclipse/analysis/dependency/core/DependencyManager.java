package com.lanrivia.assist.eclipse.analysis.dependency.core;

import com.lanrivia.assist.eclipse.analysis.dependency.event.DependencyManagerEvent;
import com.lanrivia.assist.eclipse.analysis.dependency.event.DependencyManagerListener;

import java.util.ArrayList;

/**
 * A DependencyManager manages dependency analyses. Clients can register
 * {@link com.lanrivia.assist.eclipse.analysis.dependency.event.DependencyManagerListener
 * DependencyManagerListeners} to be notified when analyses are added, removed or completed.
 */
public class DependencyManager {

    /**
     * Shared family name for this module's background jobs.
     */
    public static final String DEPENDENCY_JOBS_FAMILY = "dependencyJobsFamily"; //$NON-NLS-1$
    
    protected ArrayList dependencyAnalyses = new ArrayList();
    protected ArrayList listeners = new ArrayList();
	protected static DependencyAnalysis[] EMPTY_ANALYSES_LIST = new DependencyAnalysis[0];
    
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    protected static DependencyManager UniqueInstance = new DependencyManager();

    
    private DependencyManager() {
    }
    
    public static DependencyManager getInstance() {
        return UniqueInstance;
    }
    
    /**
     * Returns a snapshot of the dependency analyses maintained by this dependency manager.
     *
     * @return a snapshot of the dependency analyses maintained by this dependency manager
     */
    public DependencyAnalysis[] getDependencyAnalyses() {
        // Returns a copy so callers can iterate while analyses are added or removed.
        synchronized(dependencyAnalyses) {
            return (DependencyAnalysis[]) dependencyAnalyses.toArray(new DependencyAnalysis[dependencyAnalyses.size()]);
        }
    }
    
    /**
     * Add a new dependency analysis to this DependencyManager.
     * 
     * @param dependencyAnalysis an analysis to be added to the manager
     * @param focus flag passed on to the listeners with the added event
     */
    public void addDependencyAnalysis(DependencyAnalysis dependencyAnalysis, boolean focus) {
    	DependencyAnalysis[] analysesToRemove = EMPTY_ANALYSES_LIST;
        synchronized(dependencyAnalyses) {
        	// The list never holds the same analysis twice, but the added event still fires when
        	// it was already present.
        	if (!dependencyAnalyses.contains(dependencyAnalysis)) {
        		dependencyAnalyses.add(dependencyAnalysis);
        	}
        }
        // Listeners are notified after the lock is released, so they may call back into the
        // manager.
        for (int i=0; i < analysesToRemove.length; i++) {
        	fireDependencyAnalysisRemovedEvent(analysesToRemove[i]);
        }
        fireDependencyAnalysisAddedEvent(dependencyAnalysis, focus);
    }
    
    /**
     * A previously added dependency analysis has now completed. Notify listeners...
     * 
     * @param dependencyAnalysis the analysis which has completed
     * @param focus flag passed on to the listeners with the completed event
     */
    public void completedDependencyAnalysis(DependencyAnalysis dependencyAnalysis, boolean focus) {
        fireDependencyAnalysisCompletedEvent(dependencyAnalysis, focus);
    }
    
    /**
     * Remove the specified dependency analysis from this DependencyManager.
     * No-op if the specified analysis is not maintained by this manager.
     * 
     * @param dependencyAnalysis an analysis to be removed from the manager
     */
    public void removeDependencyAnalysis(DependencyAnalysis dependencyAnalysis) {
        synchronized(dependencyAnalyses) {
            // The removed event fires whether or not the analysis was in the list.
            dependencyAnalyses.remove(dependencyAnalysis);
        }
        fireDependencyAnalysisRemovedEvent(dependencyAnalysis);
    }
    
    /**
     * Remove all dependency analyses.
     */
    public void removeAllDependencyAnalyses() {
        DependencyAnalysis[] dependencyAnalysesToRemove;
        synchronized(dependencyAnalyses) {
            // This re-enters the same monitor, which Java allows. The snapshot is taken before
            // clearing so each removed analysis can be reported outside the lock.
            dependencyAnalysesToRemove = getDependencyAnalyses();
            dependencyAnalyses.clear();
        }
        for (int i=0; i < dependencyAnalysesToRemove.length; i++) {
            fireDependencyAnalysisRemovedEvent(dependencyAnalysesToRemove[i]);
        }
    }
       
    public void addDependencyManagerListener(DependencyManagerListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }
    public void removeDependencyManagerListener(DependencyManagerListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);        
        }
    }
    
    private Object[] listenersSnapshot() {
        synchronized(listeners) {
            return listeners.toArray();
        }
    }
    
    public void fireDependencyAnalysisAddedEvent(DependencyAnalysis dependencyAnalysis, boolean focus) {
        // One event is built only when at least one listener exists, and the same object is passed
        // to every listener.
        DependencyManagerEvent event = null;
        Object[] currentListeners = listenersSnapshot();
        for (int i=0; i < currentListeners.length; i++) {
            if (event == null) {
                event = new DependencyManagerEvent(dependencyAnalysis, focus);
            }
            ((DependencyManagerListener) currentListeners[i]).dependencyAnalysisAdded(event);
        }
    }
    
    public void fireDependencyAnalysisCompletedEvent(DependencyAnalysis dependencyAnalysis, boolean focus) {
        DependencyManagerEvent event = null;
        Object[] currentListeners = listenersSnapshot();
        for (int i=0; i < currentListeners.length; i++) {
            if (event == null) {
                event = new DependencyManagerEvent(dependencyAnalysis, focus);
            }
            ((DependencyManagerListener) currentListeners[i]).dependencyAnalysisCompleted(event);
        }
    }
    
    public void fireDependencyAnalysisRemovedEvent(DependencyAnalysis dependencyAnalysis) {
        DependencyManagerEvent event = null;
        Object[] currentListeners = listenersSnapshot();
        for (int i=0; i < currentListeners.length; i++) {
            if (event == null) {
                event = new DependencyManagerEvent(dependencyAnalysis, false);
            }
            ((DependencyManagerListener) currentListeners[i]).dependencyAnalysisRemoved(event);
        }
    }
}
