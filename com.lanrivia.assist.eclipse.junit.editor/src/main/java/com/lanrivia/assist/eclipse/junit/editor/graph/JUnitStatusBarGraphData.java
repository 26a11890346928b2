/*
 * Holds the bar ratios that a bar painter reads through getRatios, rejecting bad input by logging
 * instead of throwing.
 */
package com.lanrivia.assist.eclipse.junit.editor.graph;

import com.lanrivia.assist.eclipse.junit.editor.CodeProTestsEditorPlugin;

public class JUnitStatusBarGraphData implements SimpleBarGraphData
{
	/**
	 * Stays null until a valid array is set, so getRatios can return null.
	 */
	private int[] ratios = null;

	public JUnitStatusBarGraphData()
	{
	}

	public JUnitStatusBarGraphData(int[] ratios)
	{
		setRatios(ratios);
	}

	public void setRatios(int[] ratios)
	{
		// An empty array or any negative entry logs an IllegalArgumentException and returns early,
		// leaving the previous array in place.
		if (ratios.length <= 0)
		{
			CodeProTestsEditorPlugin.log(new IllegalArgumentException());
			return;
		}
		for (int i = 0; i < ratios.length; i++)
		{
			if (ratios[i] < 0)
			{
				CodeProTestsEditorPlugin.log(new IllegalArgumentException());
				return;
			}
		}
		this.ratios = ratios;
	}

	public int[] getRatios()
	{
		return ratios;
	}
}
