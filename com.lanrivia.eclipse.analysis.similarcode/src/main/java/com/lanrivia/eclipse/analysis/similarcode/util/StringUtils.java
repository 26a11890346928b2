/*
 * String-array helpers: copying, removing duplicates, counting runs in a sorted array, and
 * collapsing repeats into one labelled entry each.
 */
package com.lanrivia.eclipse.analysis.similarcode.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StringUtils
{

	public static String[] duplicateStringArray(String[] source)
	{
		List orig = Arrays.asList(source);
		// A new array holding the same String references.
		String[] copy = (String[]) orig.toArray(new String[orig.size()]);
		return copy;
	}

	public static String[] uniqufyStringArray(String[] source)
	{
		List orig = Arrays.asList(source);
		Set set = new HashSet();
		set.addAll(orig);
		// Duplicates are dropped through the HashSet, and the result order is not the input order.
		String[] copy = (String[]) set.toArray(new String[set.size()]);
		return copy;
	}

	/**
	 * Fills in the countsMap accordingly
	 * @param strs assumed to be sorted
	 * @param countsMap
	 */
	public static void countOccurancesInSortedArray (String[] strs, Map countsMap)
	{
		if (strs.length == 0)
		{
			return;
		}
		Integer count;
		// Counts runs of equal neighbours. A run's count is stored when the next element differs,
		// and the last run is stored after the loop, e.g. a,a,b gives a=2 and b=1.
		int runningCount = 1;
		for (int x = 1; x < strs.length; x++)
		{
			if (!strs[x].equals(strs[x-1])) {
				count = new Integer(runningCount);
				runningCount = 0;
				countsMap.put (strs[x-1], count);
			}
			runningCount++;
		}
		count = new Integer(runningCount);
		countsMap.put (strs[strs.length -1], count);
	}

	public static String[] collapseDuplicatesInStringArray(String[] sites)
	{
		String[] strs = duplicateStringArray(sites);
		// Sorting a copy puts equal strings next to each other for counting, while the input keeps
		// its order for the output.
		Arrays.sort(strs);
		Map countsMap = new HashMap();
		StringUtils.countOccurancesInSortedArray(strs, countsMap);
		Collection newSites = new ArrayList(strs.length);
		Integer count;
		for (int x = 0; x < sites.length; x++)
		{
			String site = sites[x];

			// Removing the entry means each distinct string is output once, at its first position,
			// e.g. x,y,x gives "x (2 occurances)" and then y.
			count = (Integer) countsMap.remove(site);
			if (count != null)
			{
				if (count.intValue() == 1)
				{
					// it can only be one place so just add it without any decoration
					newSites.add(site);
				}
				else
				{
					// it occurs more than once so show that
					site = new StringBuffer(String.valueOf(site)).append(" (").append(count.intValue()).
						append(" occurances)").toString();
					newSites.add(site);
				}
			}
		}
		strs = (String[]) newSites.toArray(new String[newSites.size()]);
		return strs;
	}
}
