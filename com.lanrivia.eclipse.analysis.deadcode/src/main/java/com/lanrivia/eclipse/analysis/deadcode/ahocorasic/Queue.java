/*
 * First-in, first-out queue of State objects built from two lists. add pushes onto back, and pop
 * refills front from back in reverse order when front is empty.
 */
package com.lanrivia.eclipse.analysis.deadcode.ahocorasic;

import java.util.ArrayList;

class Queue {
    ArrayList front = new ArrayList();
    ArrayList back = new ArrayList();

    public Queue() { }

    public void add( State s ) { back.add( s ); }
    public boolean isEmpty() {
        if ( front.isEmpty() && back.isEmpty() ) {
            return true;
        }
        return false;
    }
    public State pop() {
        // Popping an empty queue throws IllegalStateException rather than returning null.
        if ( isEmpty() ) {
            throw new IllegalStateException();
        } else if ( front.isEmpty() ) {
            // Example: back [A,B,C] is moved as front [C,B,A], so removing front's last entry
            // yields A first, as in arrival order.
            int i = back.size()-1;
            while( i >= 0 ) {
                front.add ( back.remove( i ) );
                --i;
            } 
        }
        return (State) front.remove( front.size() - 1 );
    }
}
