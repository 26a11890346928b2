/*
 * Set that copies a given set into an array sorted by natural order once, then answers contains by
 * binary search and iterates in sorted order. Every element must be Comparable, and the iterator
 * rejects removal.
 */
package com.lanrivia.jlib.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * An immutable set intended for small contents<p>
 * It keeps the contents sorted and searches them via
 * a binary search.
 */

public class TinyImmutableSet extends AbstractSet implements Serializable {
    private Comparable[] _contents;

    public TinyImmutableSet(Set contents) {
        _contents = new Comparable[contents.size()];
        // The array was sized to contents.size(), so toArray fills it in place.
        contents.toArray(_contents);
        Arrays.sort(_contents);
    }

    public int size() {
        return _contents.length;
    }

    public boolean contains(Object object) {
        // Binary search works only because the constructor sorted the array; a non-negative index
        // means a match.
        if (Arrays.binarySearch(_contents, object) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEmpty() {
        if (_contents.length == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void internStrings() {
        for (int i= 0; i < _contents.length; i++) {
            // Every element must be a String or the cast throws ClassCastException; interned
            // strings are equal, so the order stays sorted.
            _contents[i]= ((String) _contents[i]).intern();
        }
    }

    public Iterator iterator() {
        return new Iterator() {
            private int _index= 0;

            public boolean hasNext() {
                if (_index < _contents.length) {
                    return true;
                }
                return false;
            }

            public Object next() {
                return _contents[_index++];
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
