/*
 * Supplies the ratio array that SimpleBarGraphPainter turns into bar widths.
 */
package com.lanrivia.assist.eclipse.junit.editor.graph;

public interface SimpleBarGraphData
{
	public int[] getRatios();
}
