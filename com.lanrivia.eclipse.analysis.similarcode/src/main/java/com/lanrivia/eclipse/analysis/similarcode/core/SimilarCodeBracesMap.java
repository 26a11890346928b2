/*
 * Records the opening and closing braces found at each item set index, in insertion order, and
 * returns them as arrays. The engine hands it to each source while filling the sequence database,
 * and later to post-pruning, which looks braces up by the same indices.
 */
package com.lanrivia.eclipse.analysis.similarcode.core;

import com.lanrivia.clospan.internal.database.IntHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the brace locations in CPMinerItemSets wich map to the files internal brace locations.
 */
public class SimilarCodeBracesMap
{
	private IntHashMap bracesMap = new IntHashMap();

	public void addOpenBrace(int itemSetIndex, int startPosition)
	{
		addBrace(true, itemSetIndex, startPosition);
	}

	public void addCloseBrace(int itemSetIndex, int startPosition)
	{
		addBrace(false, itemSetIndex, startPosition);
	}

	/**
	 * Returns a new array in the order the braces were added. An index with no braces gives an
	 * empty array, never null.
	 */
	public BraceLocation[] getBraces(int itemSetIndex)
	{
		Object found = bracesMap.get(itemSetIndex);
		if (found != null)
		{
			List braces = (List) found;
			return (BraceLocation[]) braces.toArray(new BraceLocation[braces.size()]);
		}
		return new BraceLocation[0];
	}

	private void addBrace(boolean open, int itemSetIndex, int startPosition)
	{
		// The list for an index is created on the first brace recorded there; later braces are
		// appended to it.
		Object existing = bracesMap.get(itemSetIndex);
		if (existing == null)
		{
			List braces = new ArrayList();
			braces.add(new BraceLocation(open, startPosition));
			bracesMap.put(itemSetIndex, braces);
		}
		else
			((List) existing).add(new BraceLocation(open, startPosition));
	}
}
