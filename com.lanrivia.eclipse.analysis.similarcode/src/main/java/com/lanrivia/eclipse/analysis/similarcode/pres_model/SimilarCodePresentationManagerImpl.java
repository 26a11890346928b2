/*
 * Keeps one shared cache from result sets to their presentations, reached through instance().
 * getResultsetPresentation builds a presentation the first time a set is requested and returns
 * that same object afterwards. removedResultSets, called with a listener event, drops and disposes
 * the cached entries. Every cache access is synchronized on the single instance.
 */
package com.lanrivia.eclipse.analysis.similarcode.pres_model;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeManagerEvent;
import com.lanrivia.eclipse.analysis.similarcode.event.SimilarCodeResultsListener;

import java.util.HashMap;
import java.util.Map;

public class SimilarCodePresentationManagerImpl implements
        SimilarCodePresentationManager, SimilarCodeResultsListener {
    private Map resultsets = new HashMap();

    private static final SimilarCodePresentationManagerImpl singleton = new SimilarCodePresentationManagerImpl();

    private SimilarCodePresentationManagerImpl() {
    }

    /**
     * Two requests for the same set return the identical cached presentation.
     */
    public synchronized SCResultSetPresentation getResultsetPresentation(
            SimilarCodeResultSet resultset) {
        SCResultSetPresentation present = (SCResultSetPresentation) resultsets.get(resultset);
        if (present == null) {
            present = new SCResultSetPresentation(resultset);
            resultsets.put(resultset, present);
        } 
        return present;
    }

    /**
     * Nothing is prepared on addition, since presentations are built on first request.
     */
    public synchronized void addedResultSets(SimilarCodeManagerEvent event) {
    }

    /**
     * Removes each removed result set's presentation, if one was made, from the cache and disposes it.
     */
    public synchronized void removedResultSets(SimilarCodeManagerEvent event) {
        SimilarCodeResultSet[] removedResults = event.getResultSets();
        for (int i = 0; i < removedResults.length; i++) {
            SimilarCodeResultSet result = removedResults[i];
            SCResultSetPresentation presentation = (SCResultSetPresentation) this.resultsets.remove(result);
            // A set that was never shown has no presentation.
            if (presentation != null)
                presentation.dispose();
        }
    }

    /**
     * The constructor is private, so this shared object is the only instance, exposed through the
     * interface type.
     */
    public static SimilarCodePresentationManager instance() {
        return singleton;
    }

}
