/*
 * Wraps a similar-code result set in a presentation tree. The constructor builds one
 * SCMatchPresentation per match and keys it by that match, and a second map links each registered
 * sequence back to its match. getSequencePresentation uses both maps in turn, sequence to match
 * and then match to presentation. A sequence must therefore be registered through registerSequence
 * before it can be looked up.
 */
package com.lanrivia.eclipse.analysis.similarcode.pres_model;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResultSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

import java.util.HashMap;
import java.util.Map;

public class SCResultSetPresentation implements ISimilarCodePresentationItem {
    private SimilarCodeResultSet resultSet;

    private Map matches = new HashMap();

    private Map resources = new HashMap();
    
    private Map sequencesToMatches = new HashMap();

    /**
     * Every match in the array gets its presentation eagerly, so getMatchPresentation returns null
     * only for a match that is not in this set.
     */
    public SCResultSetPresentation(SimilarCodeResultSet resultSet) {
        this.resultSet = resultSet;
        SimilarCodeMatch[] ms = resultSet.getMatches();
        for (int i = 0; i < ms.length; i++) {
            this.createMatchPresentation(ms[i]);
        }
    }

    public SimilarCodeResultSet getResultSet() {
        return this.resultSet;
    }
    
    public SCMatchPresentation getMatchPresentation(SimilarCodeMatch match) {
        return (SCMatchPresentation) this.matches.get(match);
    }

    private SCMatchPresentation createMatchPresentation(SimilarCodeMatch match) {
        SCMatchPresentation present = new SCMatchPresentation(this, match);
        this.matches.put(match, present);
        return present;
    }

    public void dispose() {
    }
    
    
    /**
     * Access to the sequence map is synchronized; the match map is written only while the
     * constructor runs.
     */
    public synchronized SimilarCodeMatch getMatch(SCSequence sequence) {
        return (SimilarCodeMatch) sequencesToMatches.get(sequence);
    }
    
    public synchronized void registerSequence(SimilarCodeMatch match, SCSequence sequence) {
        this.sequencesToMatches.put(sequence, match);
    }
    
    /**
     * An unregistered sequence throws IllegalArgumentException instead of returning null.
     */
    public SCSequencePresentation getSequencePresentation(SCSequence sequence) {
        SimilarCodeMatch match = this.getMatch(sequence);
        if (match == null) {
            throw new IllegalArgumentException("The parent of this sequence could not be determined");
        } else {
            return this.getMatchPresentation(match).getSequencePresentation(sequence);
        }
    }

}
