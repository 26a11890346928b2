package com.lanrivia.eclipse.analysis.similarcode.core;

/**
 * Addresses one brace as an item set index plus a position in that item set's brace list. A brace
 * number of -1 means before the first brace.
 */
public class MappedBraceNumber
{
	//Use when we need to return a brace location that is invalid
	public static final MappedBraceNumber UNDEFINED_BRACE_NUMBER = new MappedBraceNumber(-1,-1);
	private int itemSetNumber;
	private int braceNumber;

	public MappedBraceNumber(int itemSetNumber, int braceNumber)
	{
		 this.braceNumber = braceNumber;
		 this.itemSetNumber = itemSetNumber;
	}
	
	public int getBraceNumber()
	{
		return braceNumber;
	}
	
	public int getItemSetNumber()
	{
		return itemSetNumber;
	}
}
