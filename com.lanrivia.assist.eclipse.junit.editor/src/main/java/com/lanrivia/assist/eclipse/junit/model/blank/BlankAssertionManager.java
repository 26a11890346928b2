package com.lanrivia.assist.eclipse.junit.model.blank;

import java.util.ArrayList;
import java.util.List;

/**
 * Container to manage assertion column groups.
 */
public class BlankAssertionManager 
{
	// Container to store the BlankAssertionGroup objects.
	private List assertionGroupsList ;
	
	// Constructor.
	public BlankAssertionManager()
	{
		assertionGroupsList = new ArrayList();
	}
	
	/*
	 * Add a new BlankAssertionGroup with the given name.
	 * If no non-empty BlankAssertionGroup currently exists for that name
	 * then we create a new BlankAssertionGroup.
	 * Otherwise, we return the current BlankAssertionGroup.
	 * 
	 *  @return BlankAssertionGroup 
	 */
	public BlankAssertionGroup add(String string)
	{
		synchronized (assertionGroupsList) 
		{
			// A group is added whenever getAssertions finds no assertions for the name, including
			// when an empty group of that name already exists.
			if (getAssertions(string) == null || getAssertions(string).length == 0) 
			{
				assertionGroupsList.add(new BlankAssertionGroup(string));
			}
			// Returns the first group in insertion order whose name matches.
			return getAssertionGroup(string) ;
		}
	}

	// Return the current size
	public int getSize() 
	{
		synchronized (assertionGroupsList) 
		{
			return assertionGroupsList.size();
		}
	}
	
	// Get a BlankAssertionGroup by index
	private BlankAssertionGroup get(int tableRowIndex)
	{
		synchronized (assertionGroupsList) 
		{
			return (BlankAssertionGroup) assertionGroupsList.get(tableRowIndex);
		}
	}
	
	// Method to return assertion array.
	public BlankAssertion[] getAssertions(String groupName)
	{
		synchronized (assertionGroupsList) 
		{
			// The lock is reentrant, so calling getSize and get, which take the same lock, from
			// inside it does not deadlock.
			for (int i = 0; i < this.getSize(); i++) 
			{
				// A null groupName never matches, because equals returns false for null.
				if (this.get(i).getName().equals(groupName))
				{
					return this.get(i).getBlankCols() ;
				} 
			}
			// An unknown name gives an empty array, not null.
			return new BlankAssertion[0]; 
		}
	}

	// Return a BlankAssertionGroup that has the name equal to string
	public BlankAssertionGroup getAssertionGroup(String string) 
	{
		synchronized (assertionGroupsList) 
		{
			for (int i = 0; i < this.getSize(); i++) 
			{
				if (this.get(i).getName().equals(string))
				{
					return this.get(i) ;
				}
			}
			return null ;
		}
	}
	
	// Remove the BlankAssertionGroup by name.
	public boolean removeAssertionGroup(String string)
	{ 
		synchronized (assertionGroupsList) 
		{
			for (int i = 0; i < this.getSize(); i++) 
			{
				if (this.get(i).getName().equals(string))
				{
					// Only the first group with this name is removed, and any later one with the
					// same name stays.
					assertionGroupsList.remove(i);
					return true ;
				}
			}
			return false ;
		}
	}
	
	// This method trims the assertion group list of empty entries.
	public int trim()
	{
		// Counts the removed groups. For example, group sizes [0, 0, 3] leave one group and return
		// 2. The loop bound reads getSize on each pass, so it follows the shrinking list.
		int trimmed = 0;
		synchronized (assertionGroupsList) 
		{
			for (int i = 0; i < this.getSize(); i++) 
			{
				if (this.get(i).getSize() == 0)
				{
					assertionGroupsList.remove(i);
					// Re-check the entry that moved into this index
					i--;
					trimmed++;
				}
			}
		}
		return trimmed;
	}
	
}
