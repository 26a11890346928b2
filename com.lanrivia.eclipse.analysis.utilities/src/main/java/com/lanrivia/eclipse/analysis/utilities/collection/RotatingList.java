/*
 * Iterates over a fixed array in rotating order. Each call to iterator() hands out an iterator
 * that visits every element exactly once, starting one slot later than the iterator before it and
 * wrapping at the end. With three elements, successive iterators yield 0,1,2, then 1,2,0, then
 * 2,0,1, then 0,1,2 again. The list and its iterators share the elements array, and iterator()
 * advances the shared start offset.
 */
package com.lanrivia.eclipse.analysis.utilities.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class RotatingList
{

	private Object [] elements;
	/**
	 * Start slot for the next iterator handed out, kept in the range 0 to length-1 by the wrap in
	 * iterator().
	 */
	private int nextStartIndex = 0;
	
	public static final RotatingList EMPTY_LIST = new RotatingList(new Object[]{});

	////////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////////

	public RotatingList(Object [] elements)
	{
		if (elements == null)
		{
			throw new IllegalArgumentException("List elements must not be null"); //$NON-NLS-1$
		}
		
		// Only the reference is kept, so later changes to the caller's array show up in later
		// iterations.
		this.elements = elements;
	}

	////////////////////////////////////////////////////////////////////////////////
	// iterator: public methods
	////////////////////////////////////////////////////////////////////////////////

	public Iterator iterator()
	{
		RotatingListIterator iterator = new RotatingListIterator(nextStartIndex);
		
		// The start offset is advanced only after the iterator has captured the current value, so
		// each iterator begins one slot past the previous one.
		nextStartIndex++;
		if (nextStartIndex == elements.length)
		{
			nextStartIndex = 0;
		}
		
		return iterator;
	}


	////////////////////////////////////////////////////////////////////////////////
	// RotatingListIterator: private classes
	////////////////////////////////////////////////////////////////////////////////

	private class RotatingListIterator implements Iterator
	{
		/**
		 * The slot this iterator began at; reaching it again ends the pass.
		 */
		private int startIndex;
		/**
		 * Slot of the next element to return, or -1 once the pass is done.
		 */
		private int nextIndex;

		////////////////////////////////////////////////////////////////////////////////
		// Constructor
		////////////////////////////////////////////////////////////////////////////////

		private RotatingListIterator(int index)
		{
			startIndex = index;

			// An empty array yields an iterator that is done from the start.
			if (elements.length == 0)
			{
				nextIndex = -1;
			} 
			else
			{
				nextIndex = index;
			}
		}

		////////////////////////////////////////////////////////////////////////////////
		// RotatingListIterator: public methods
		////////////////////////////////////////////////////////////////////////////////

		public boolean hasNext()
		{
			if (nextIndex >= 0)
			{
				return true;
			}
			else
			{
				return false;
			}			
		}

		public Object next()
		{
			if (!hasNext())
			{
				throw new NoSuchElementException();
			}

			Object next = elements[nextIndex++];
			
			// Wrap to slot 0, then stop when the start slot comes round again: with length 3 and
			// start 1, the returned slots are 1, 2, 0, and nextIndex then becomes -1.
			if (nextIndex == elements.length)
			{
				nextIndex = 0;
			}
			
			if (nextIndex == startIndex)
			{
				nextIndex = -1;
			}
			
			return next;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
}
