/*
 * Value object holding whether a brace opens or closes and the brace's start offset. Instances
 * order by that offset.
 */
package com.lanrivia.eclipse.analysis.similarcode.core;

/**
 * Stores the position of a brace within a source file.
 */
public class BraceLocation implements Comparable
{
	private boolean open;
	private int		startPosition;

	public static final BraceLocation	NO_BRACE	= new BraceLocation(true, 0);

	public BraceLocation(boolean open, int startPosition)
	{
		this.open = open;
		this.startPosition = startPosition;
	}

	public boolean isOpen()
	{
		return open;
	}

	public int getStartPosition()
	{
		return startPosition;
	}

	public int compareTo(Object o)
	{
		// Returns the offset difference. For example, offsets 40 and 25 give 15, so the later
		// brace sorts after. This object sorts before any object of another type.
		if (o instanceof BraceLocation) { return startPosition - ((BraceLocation) o).getStartPosition(); }
		return -1;
	}
}
