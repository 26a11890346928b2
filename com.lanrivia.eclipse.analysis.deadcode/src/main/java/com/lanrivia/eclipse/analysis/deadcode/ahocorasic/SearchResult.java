/*
 * Bundles a State, the searched byte array and an index fixed at construction; getOutputs reads
 * the outputs from the stored state on each call.
 */
package com.lanrivia.eclipse.analysis.deadcode.ahocorasic;

import java.util.Set;

public class SearchResult {
    State lastMatchedState;
    byte[] bytes;
    int lastIndex;

    SearchResult(State state, byte[] bytes, int index) {
        this.lastMatchedState = state;
        this.bytes = bytes;
        this.lastIndex = index;
    }

    public Set getOutputs() {
        return lastMatchedState.getOutputs();
    }

    public int getLastIndex() {
        return lastIndex;
    }
}
