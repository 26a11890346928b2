package com.lanrivia.assist.eclipse.junit.model.blank;

import java.util.ArrayList;
import java.util.List;

/**
 * Container to manage assertion columns for each assertion group.
 */

public class BlankAssertionGroup 
{
	private final String groupName ;
	/**
	 * Every list access below locks on this list, so adds, removes and reads from different
	 * threads are serialized.
	 */
	private List blankAssertions ;
	
	public BlankAssertionGroup(String groupName)
	{
		this.groupName = groupName ;
		this.blankAssertions = new ArrayList();
	}

	//	Property : name
	public String getName() { return groupName ; }

	//Property : size
	public int getSize() 
	{
		synchronized (blankAssertions) 
		{
			return blankAssertions.size();
		}
	}
	
	// Get by index
	public BlankAssertion get (int tableRowIndex)
	{
		synchronized (blankAssertions) 
		{
			// An index outside 0..getSize()-1 throws IndexOutOfBoundsException.
			return (BlankAssertion) blankAssertions.get(tableRowIndex);
		}
	}
	
	// Remove by index
	public void remove (int tableRowIndex)
	{
		synchronized (blankAssertions) 
		{
			blankAssertions.remove(tableRowIndex);
		}
	}
		
	// Get the blank assertions
	public BlankAssertion[] getBlankCols() 
	{
		synchronized (blankAssertions) 
		{
			// Returns a new array, so later adds or removes on this group do not change it.
			return (BlankAssertion[]) blankAssertions.toArray( new BlankAssertion[0] );
		}
	}
	
	// Add new assertion to end
	public void insertNewAssertion(BlankAssertion blankAssertion)
	{
		synchronized (blankAssertions) 
		{
			blankAssertions.add(blankAssertion); 
		} 
	}
	
	// Return if empty
	public boolean isEmpty()
	{
		synchronized (blankAssertions) 
		{
			return blankAssertions.isEmpty() ;
		}
	}
}
