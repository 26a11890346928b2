/*
 * Mutable holder for the mining algorithm's settings, adding total gap, minimum size, two ratios,
 * quality and a not-renamed warnings flag to the inherited settings; the setters store values as
 * given, with no range checks.
 */
package com.lanrivia.eclipse.analysis.similarcode.parameters;

import com.lanrivia.cpminer.core.CPMinerParameters;

public class RawCPMinerParameters extends RawCloSpanParameters implements CPMinerParameters
{
	private int maxTotalGap;
	private int minSize;
	private double conflictRatio;
	private double unchangedRatio;
	private double algorithmQuality;
	private boolean warningsNotRenamed;
	
	/**
	 * Starting values; HighLevelParameters.buildParameters overwrites algorithmQuality and
	 * maxTotalGap on every build, e.g. maxTotalGap becomes 1 without a longer search, or 0 under
	 * STRICT.
	 */
	public RawCPMinerParameters()
	{
		super();
		this.maxTotalGap = 3;
		this.minSize = 30;
		this.conflictRatio = 0.6;
		this.unchangedRatio = 0.4;
		this.algorithmQuality = 0.0;
		this.warningsNotRenamed = true;
	}
	
	public double getAlgorithmQuality()
	{
		return algorithmQuality;
	}
	public void setAlgorithmQuality(double algorithmQuality)
	{
		this.algorithmQuality = algorithmQuality;
	}
	public double getConflictRatio()
	{
		return conflictRatio;
	}
	public void setConflictRatio(double conflictRatio)
	{
		this.conflictRatio = conflictRatio;
	}
	public int getMaxTotalGap()
	{
		return maxTotalGap;
	}
	public void setMaxTotalGap(int maxTotalGap)
	{
		this.maxTotalGap = maxTotalGap;
	}
	public int getMinSize()
	{
		return minSize;
	}
	public void setMinSize(int minSize)
	{
		this.minSize = minSize;
	}
	public double getUnchangedRatio()
	{
		return unchangedRatio;
	}
	public void setUnchangedRatio(double unchangedRatio)
	{
		this.unchangedRatio = unchangedRatio;
	}
	public boolean isWarningsNotRenamed()
	{
		return warningsNotRenamed;
	}
	public void setWarningsNotRenamed(boolean warningsNotRenamed)
	{
		this.warningsNotRenamed = warningsNotRenamed;
	}
}
