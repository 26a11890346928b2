package com.lanrivia.assist.eclipse.junit.model.blank;

import java.util.ArrayList;
import java.util.List;

/**
 * Container to store rows for each group. 
 */
public class BlankRowGroup {

	private String groupName ;
	/**
	 * All list access locks on this list. The nested get calls re-enter the same lock.
	 */
	private List blankRows ;
	
	public BlankRowGroup(String groupName)
	{
		this.groupName = groupName ;
		blankRows = new ArrayList();
	}

	//	Property : name
	public String getName()
	{
		return groupName ;
	}

	//Property : size
	public int getSize() 
	{
		synchronized (blankRows) {
			return blankRows.size();
		}
	}
	
	// Get by index
	public BlankRow get (int tableRowIndex)
	{
		synchronized (blankRows) {
			return (BlankRow) blankRows.get(tableRowIndex);
		}
	}
	
	// Remove by index
	public void remove (int tableRowIndex)
	{
		synchronized (blankRows) {
			blankRows.remove(tableRowIndex);
		}
	}
	
	// Return if method exists
	public boolean hasMethod(String methodName)
	{
		synchronized (blankRows) {
			for (int i = 0; i < blankRows.size(); i++) {
				// Each row must have a non-null method name, since equals is called on it.
				if (this.get(i).getMethodName().equals(methodName))
				{
					return true ;
				}				
			}
			return false ;
		}
	}
	
	// Return the row for the method, or null if none exists
	public BlankRow getMethod(String methodName)
	{
		synchronized (blankRows) {
			for (int i = 0; i < blankRows.size(); i++) {
				if (this.get(i).getMethodName().equals(methodName))
				{
					// Returns the first matching row. Rows with the same name can coexist, because
					// insertNewRow does not check.
					return this.get(i) ;
				}				
			}
			return null ;
		}
	}
	// Get the blankRows
	public BlankRow[] getBlankRows() {
		synchronized (blankRows) {
			// Returns a new array that later changes to the group do not affect.
			return (BlankRow[]) blankRows.toArray( new BlankRow[0] );
		}
	}
	
	// Get the method names of the rows
	public String[] getMethodNames() {
		synchronized (blankRows) {
			// The array is sized and filled under one lock, so a concurrent remove cannot shorten
			// the list midway.
			String[] methodNames = new String[blankRows.size()];
			for (int i = 0; i < methodNames.length; i++) {
				methodNames[i] = this.get(i).getMethodName() ;
			}
			return methodNames ; 
		}
	}
	
	// Add new row
	public void insertNewRow(BlankRow newRow)
	{
		synchronized (blankRows) {
			blankRows.add(newRow); 
		} 
	}
	
	// Return if empty
	public boolean isEmpty(){
		synchronized (blankRows) {
			return blankRows.isEmpty() ;
		}
	}
}
