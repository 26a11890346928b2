/*
 * A multiset that counts how many times each element was added. A HashMap maps each distinct
 * element to a mutable Counter, and a running size holds the total number of occurrences. add and
 * remove adjust both the counter and size together. The iterator, toArray and toString expand or
 * report each key by its count, while the getUniqueElements methods return only the distinct keys,
 * optionally ordered by count. Element order follows the HashMap's key order. size stops rising at
 * Integer.MAX_VALUE, and remove recomputes it from the counters once it has reached that cap.
 */
package com.lanrivia.assist.eclipse.core.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class Bag implements Collection {

    //----- Instance Data --------------------------------------------------------

    /**
     * The unique elements of this collection, each mapped to a
     * Counter so we can track the total number of times it was <tt>add</tt>ed
     * to this collection.
     */
    private HashMap map;
    /**
     * The total number of elements in this collection.
     */
    private int size;

    //----- Instance Methods -----------------------------------------------------

    public Bag() {
        map = new HashMap();
        size = 0;
    }

    /* (non-Javadoc)
     * @see java.util.Collection#size()
     */
    public int size() {
        // This can be lower than the true total, because add stops incrementing once size reaches
        // Integer.MAX_VALUE.
        return size;
    }

    public int getNumberOfUniqueElements() {
        // Counts distinct keys only: adding "a" twice and "b" once gives 2 here and 3 from size().
        return map.size();
    }

    /* (non-Javadoc)
     * @see java.util.Collection#isEmpty()
     */
    public boolean isEmpty() {
        if (size == 0) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see java.util.Collection#contains(java.lang.Object)
     */
    public boolean contains(Object object) {
        // remove drops a key as soon as its count reaches zero, so a key that is present always
        // has a count of at least one.
        return map.containsKey(object);
    }

    /**
     * Return the number of times an object appears in this bag.
     *
     * @param object The object.
     * @return The number of results in this bag for the given <tt>object</tt>.
     * If none are found, zero is returned.
     */
    public int occurancesOf(Object object) {
        // An element that was never added, or that has been fully removed, has no Counter, so the
        // method returns 0.
        Counter counter = (Counter)map.get(object);
        if (counter == null) {
            return 0;
        }
        return counter.getValue();
    }

    /* (non-Javadoc)
     * @see java.util.Collection#iterator()
     */
    public Iterator iterator() {
        return new BagIterator();
    }

    /* (non-Javadoc)
     * @see java.util.Collection#toArray()
     */
    public Object[] toArray() {
        return toArray(new Object[size]);
    }

    /* (non-Javadoc)
     * @see java.util.Collection#toArray(Object[])
     */
    public Object[] toArray(Object[] array) {
        // An array that is too small is replaced by a new one of the same component type. Each key
        // is then written count times in a row, and every slot left over is set to null. For
        // example, {a:2, b:1} placed into an array of length 5 gives a, a, b, null, null.
        int length = array.length;
        if (length < size) {
            array = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
            length = size;
        }

        int index = 0;
        Iterator elements = map.keySet().iterator();
        while (elements.hasNext()) {
            Object element = elements.next();
            int count = ((Counter)map.get(element)).getValue();
            for (int ii = 0; ii < count; ii++) {
                array[index++] = element;
            }
        }
        while (index < length) {
            array[index++] = null;
        }

        return array;
    }

    public Object[] getUniqueElements() {
        return getUniqueElements(new Object[map.size()]);
    }

    /**
     * A new array is allocated only when the given one is shorter than the number of keys. Any
     * trailing slots are set to null, so a longer array ends with null padding.
     */
    public Object[] getUniqueElements(Object[] array) {
        int length = array.length;
        if (length < map.size()) {
            length = map.size();
            array = (Object[])Array.newInstance(array.getClass().getComponentType(), length);
        }

        int index = 0;
        Iterator elements = map.keySet().iterator();
        while (elements.hasNext()) {
            array[index++] = elements.next();
        }
        while (index < length) {
            array[index++] = null;
        }

        return array;
    }

    public Object[] getUniqueElementsSortedByCount() {
        return getUniqueElementsSortedByCount(new Object[map.size()]);
    }

    /**
     * Gets the results sorted in order by use (most used to least used).
     */
    public Object[] getUniqueElementsSortedByCount(Object[] array) {
        // Null padding from getUniqueElements is sorted to the end. The remaining keys are sorted
        // by descending count, computed as second count minus first count. For example, counts a:1
        // and b:3 sort as b, a.
        Object[] uniqueElements = getUniqueElements(array);

        Arrays.sort(uniqueElements, new Comparator() {
            public int compare(Object firstObject, Object secondObject) {
                if (firstObject == null) {
                    if (secondObject == null) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else if (secondObject == null) {
                    return -1;
                } else {
                    Counter firstCounter = (Counter)map.get(firstObject);
                    Counter secondCounter = (Counter)map.get(secondObject);
                    return secondCounter.getValue() - firstCounter.getValue();
                }
            }
        });

        return uniqueElements;
    }

    /* (non-Javadoc)
     * @see java.util.Collection#add(java.lang.Object)
     */
    public boolean add(Object object) {
        // The first add of an element creates a Counter at 0, which the next step raises to 1.
        Counter counter = (Counter)map.get(object);
        if (counter == null) {
            counter = new Counter();
            map.put(object, counter);
        }
        counter.setValue(counter.getValue() + 1);

        // size saturates here instead of wrapping to a negative value.
        if (size < Integer.MAX_VALUE) {
            size++;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see java.util.Collection#remove(java.lang.Object)
     */
    public boolean remove(Object object) {
        Counter counter = (Counter)map.get(object);
        if (counter == null) {
            // The object does not exist in the bag.
            return false;
        }

        // When the count drops to zero the key is removed entirely, so contains and
        // getUniqueElements no longer see it.
        int count = counter.getValue() - 1;
        if (count == 0) {
            // Remove it since there are no instances in the bag
            map.remove(object);
        } else {
            counter.setValue(count);
        }

        // At the cap, the real total may be larger than Integer.MAX_VALUE, so a plain decrement
        // could be wrong. computeSize instead re-sums the counters.
        if (size < Integer.MAX_VALUE) {
            size--;
        } else {
            // Need to re-compute the size since the instance count may have hit
            // MAX_VALUE.
            computeSize();
        }

        return true;
    }

    /* (non-Javadoc)
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection collection) {
        // Multiplicity is ignored: a bag holding a single "a" still contains the collection ["a",
        // "a"].
        Iterator elements = collection.iterator();
        while (elements.hasNext()) {
            if (!contains(elements.next())) {
                return false;
            }
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    public boolean addAll(Collection collection) {
        // This always returns true, because add always returns true.
        Iterator elements = collection.iterator();
        while (elements.hasNext()) {
            add(elements.next());
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection collection) {
        // Each element of the argument removes one occurrence only, so ["a", "a"] removes two
        // copies of "a".
        boolean changed = false;
        Iterator elements = collection.iterator();
        while (elements.hasNext()) {
            changed |= remove(elements.next());
        }
        return changed;
    }

    /* (non-Javadoc)
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException("retainAll");
    }

    /* (non-Javadoc)
     * @see java.util.Collection#clear()
     */
    public void clear() {
        map.clear();
        size = 0;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Each distinct element is printed with its count, as in [a(2), b(1)].
        StringBuffer buffer = new StringBuffer();
        buffer.append('[');

        boolean firstElement = true;
        Iterator elements = map.keySet().iterator();
        while (elements.hasNext()) {
            Object element = elements.next();
            int count = ((Counter)map.get(element)).getValue();
            if (firstElement) {
                firstElement = false;
            } else {
                buffer.append(", ");
            }
            buffer.append(element);
            buffer.append('(');
            buffer.append(count);
            buffer.append(')');
        }

        buffer.append(']');
        return buffer.toString();
    }

    /**
     * Re-sums every counter. The test MAX_VALUE - count <= size runs before adding, so the sum
     * never overflows. For example, a size of MAX_VALUE - 5 plus a count of 5 stops at MAX_VALUE.
     */
    private void computeSize() {
        size = 0;
        Iterator counters = map.values().iterator();
        while (counters.hasNext()) {
            int count = ((Counter)counters.next()).getValue();
            if ((Integer.MAX_VALUE - count) <= size) {
                size = Integer.MAX_VALUE;
                break;
            } else {
                size += count;
            }
        }
    }

    //----- Inner Classes --------------------------------------------------------

    private static class Counter {

        private int value;

        public Counter() {
            this.value = 0;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int newValue) {
            value = newValue;
        }
    }

    /**
     * Walks the key iterator and returns each key as many times as its count. The count field
     * holds how many repeats of currentElement are still to come after the one just returned.
     */
    private class BagIterator implements Iterator {

        private Iterator elements;
        private Object currentElement;
        private int count;

        public BagIterator() {
            this.elements = map.keySet().iterator();
            this.currentElement = null;
            this.count = 0;
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            // There is more to return while the current key still has repeats or further keys
            // remain.
            if ((count > 0) || (elements.hasNext())) {
                return true;
            } else {
                return false;
            }
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#next()
         */
        public Object next() {
            if (count == 0) {
                if (elements.hasNext() == false) {
                    throw new NoSuchElementException();
                }
                currentElement = elements.next();
                // The count is set to the total minus 1, because this call already returns the
                // first occurrence.
                count = ((Counter)map.get(currentElement)).getValue() - 1;
            } else {
                count--;
            }
            return currentElement;
        }

        /* (non-Javadoc)
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            // Removal through the iterator is not supported, so map and size cannot change here.
            throw new UnsupportedOperationException("remove");
        }
    }
}
