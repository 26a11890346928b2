/*
 * Implements the byte-to-State edge map as a chain of Cons cells, with lookups done by a linear
 * scan from the head.
 */
package com.lanrivia.eclipse.analysis.deadcode.ahocorasic;

// edges kept as a singly linked list, newest first
class SparseEdgeList implements EdgeList {
    private static class Cons {
        byte b;
        State s;
        Cons next;

        public Cons(byte b, State s, Cons next) {
            this.b = b;
            this.s = s;
            this.next = next;
        }
    }

    private Cons head = null;

    public SparseEdgeList() { }

    /**
     * Returns the first matching cell from the head, so if a byte was put twice the later put
     * wins; null means there is no edge for that byte.
     */
    public State get( byte b ) {
        for( Cons c1=head; c1!=null; c1=c1.next ) {
            if ( c1.b==b ) return c1.s;
        }

        return null;
    }

    /**
     * No existing cell is checked, so putting a byte again adds another cell, which keys() then
     * reports again.
     */
    public void put( byte b, State s ) {
        head = new Cons( b, s, head );
    }

    /**
     * Walks the chain twice: once to size the array, then once to fill it in newest-first order.
     */
    public byte[] keys() {
        int length = 0;
        for( Cons c =head; c!=null; c=c.next ) length++;

        byte[] result = new byte[ length ];
        int j = 0;
        for( Cons c =head; c!=null; c=c.next, j++ ) {
            result[ j ] = c.b;
        }
        return result;
    }
}
