/*
 * Holds CloSpan parameters with defaults of minimum support 2, maximum gap 1, enhanced overlap and
 * no grouping. Only the maximum gap can change after construction.
 */
package com.lanrivia.eclipse.analysis.similarcode.parameters;

import com.lanrivia.clospan.core.CloSpanParameters;

/**
 * Mutable CloSpan parameters with defaults: support 2, gap 1, enhanced overlap, no grouping.
 */
public class RawCloSpanParameters implements CloSpanParameters
{
	private int minSupport;
	private int maxGap;
	private int overlapMethod;
	private boolean useGrouping;

	public RawCloSpanParameters()
	{
		this.minSupport = 2;
		this.maxGap = 1;
		// ENHANCED_OVERLAP is a constant inherited from CloSpanParameters.
		this.overlapMethod = ENHANCED_OVERLAP;
		this.useGrouping = false;
	}

	public int getMinSupport()
	{
		return minSupport;
	}
	public int getMaxGap()
	{
		return maxGap;
	}
	public void setMaxGap(int maxGap)
	{
		this.maxGap = maxGap;
	}
	public int getOverlapMethod()
	{
		return overlapMethod;
	}
	public boolean isUseGrouping()
	{
		return useGrouping;
	}
}
