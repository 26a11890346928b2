package com.lanrivia.eclipse.analysis.deadcode.ahocorasic;

// maps an edge byte to the target state
interface EdgeList {
    /**
     * The SparseEdgeList implementation returns null when no edge exists for the byte.
     */
    State get( byte b );
    void put( byte b, State s );
    byte[] keys();
}
