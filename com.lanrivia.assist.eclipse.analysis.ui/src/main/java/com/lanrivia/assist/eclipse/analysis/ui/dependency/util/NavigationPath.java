/*
 * Keeps a browser-style history list with a cursor. Back and forward move the cursor, and jumping
 * to a new item discards everything ahead of the cursor before appending it.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.util;

import java.util.ArrayList;

/**
 * Simulates a browsing mechanism with next, back and jump capability.
 *
 */
public class NavigationPath
{
	protected ArrayList path = new ArrayList();
	protected int currentIndex = -1;

	public NavigationPath(Object initialItem)
	{
		path = new ArrayList();
		path.add(initialItem);
		currentIndex = 0;
	}

	public Object currentItem()
	{
		return path.get(currentIndex);
	}

	public Object navigateForward() throws IllegalStateException
	{
		// Throws IllegalStateException at the end of the list; canNavigateForward tests the same
		// bound, and navigateBackward mirrors it at index 0.
		if (currentIndex + 1 >= path.size())
			throw new IllegalStateException();

		currentIndex = currentIndex + 1;
		return path.get(currentIndex);
	}

	public Object navigateBackward() throws IllegalStateException
	{
		if (currentIndex <= 0)
			throw new IllegalStateException();

		currentIndex = currentIndex - 1;
		return path.get(currentIndex);
	}

	public void navigateTo(Object item)
	{
		// Example: with path [A, B, C] and index 0, navigateTo(D) moves the index to 1, removes B
		// and C, and appends D, giving [A, D] with D current.
		currentIndex = currentIndex + 1;
		
		while (currentIndex < path.size())
			path.remove(currentIndex);

		path.add(item);
	}

	public boolean canNavigateForward()
	{
		if (currentIndex + 1 < path.size())
			return true;
		else
			return false;
	}

	public boolean canNavigateBackward()
	{
		if (currentIndex > 0)
			return true;
		else
			return false;
	}
}
