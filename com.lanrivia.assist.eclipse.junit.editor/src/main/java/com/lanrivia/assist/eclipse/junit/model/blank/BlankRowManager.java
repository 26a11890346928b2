/*
 * Keeps an ordered list of named row groups and finds them by a linear scan that compares each
 * group's name with equals, returning the first match. Every method locks the list itself, and
 * methods that call each other take the same lock again. add appends a new group only when getRows
 * finds no rows for the name, and trim drops groups that hold no rows.
 */
package com.lanrivia.assist.eclipse.junit.model.blank;

import java.util.ArrayList;
import java.util.List;

/**
 * Container to manage rows for each row group
 */
public class BlankRowManager 
{
	private List rowGroupList ;
	
	public BlankRowManager()
	{
		rowGroupList = new ArrayList();
	}
	
	public BlankRowGroup add(String string) 
	{
		synchronized (rowGroupList) 
		{
			// getRows returns an empty array both when no group has this name and when the
			// matching group has no rows, so in either case another group with this name is
			// appended, while getRowGroup then returns the first group with that name.
			if (getRows(string) == null || getRows(string).length == 0) 
			{
				rowGroupList.add(new BlankRowGroup(string));
			}
			return getRowGroup(string);
		}
	}

	//	Property : size
	public int getSize() { synchronized (rowGroupList) { return rowGroupList.size(); } }
	
	// Get by index
	private BlankRowGroup get(int tableRowIndex) { synchronized (rowGroupList) { return (BlankRowGroup) rowGroupList.get(tableRowIndex); } }
	
	public BlankRow[] getRows(String groupName)
	{
		synchronized (rowGroupList) 
		{
			for (int i = 0; i < this.getSize(); i++) 
			{
				if (this.get(i).getName().equals(groupName))
				{
					return this.get(i).getBlankRows() ;
				}				
			}
			return new BlankRow[0] ;				
		}
	}
	
	public BlankRowGroup getRowGroup(String groupName)
	{
		synchronized (rowGroupList) 
		{
			for (int i = 0; i < this.getSize(); i++) 
			{
				if (this.get(i).getName().equals(groupName))
				{
					return this.get(i) ;
				}				
			}
			return null ;				
		}
	}
	
	// Remove a row group by name
	public boolean removeRowGroup(String groupName)
	{ 
		synchronized (rowGroupList) 
		{
			for (int i = 0; i < this.getSize(); i++) 
			{
				if (this.get(i).getName().equals(groupName))
				{
					rowGroupList.remove(i);
					return true ;
				}				
			}
			return false ;
		}
	}
	
	// Remove a row by index from the named group
	public boolean removeRow(String string, int tableRowIndex) 
	{ 
		synchronized (rowGroupList) 
		{
			for (int i = 0; i < this.getSize(); i++) 
			{
				BlankRowGroup blankRowGroup = this.get(i) ;
				if (blankRowGroup.getName().equals(string))
				{
					// An index outside 0 to size minus one removes nothing but still returns true;
					// false means only that no group has this name.
					if (blankRowGroup.getSize() > 0 && tableRowIndex >= 0 && tableRowIndex < blankRowGroup.getSize())
					{
						blankRowGroup.remove(tableRowIndex) ;
					}
					return true ;
				}
			}
			return false ;
		}
	}
	
	// This method trims the row group list of empty entries.
	public int trim()
	{
		synchronized (rowGroupList) 
		{
			int trimmed = 0;
			for (int i = 0; i < this.getSize(); i++) 
			{
				// With group sizes [0, 0, 3], index 0 is removed, i goes back to 0 for the group
				// that shifted in, that one is removed too, and trim returns 2.
				if (this.get(i).getSize() == 0)
				{
					rowGroupList.remove(i);
					// Re-check the entry that moved into this index
					i--;
					trimmed++;
				}
			}
			return trimmed;
		}
	}
}
