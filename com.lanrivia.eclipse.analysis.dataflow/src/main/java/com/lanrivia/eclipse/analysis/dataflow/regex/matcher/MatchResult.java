/*
 * Records whether one match attempt succeeded; the flag is fixed at construction.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

public class MatchResult {
    private boolean wasSuccess;
    
    public MatchResult(boolean wasSuccess) {
        this.wasSuccess = wasSuccess;
    }
    
    public boolean wasSuccess() {
        return wasSuccess;
    }
}
