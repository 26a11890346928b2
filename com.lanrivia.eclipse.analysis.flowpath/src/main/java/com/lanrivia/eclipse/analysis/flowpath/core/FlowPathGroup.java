/*
 * Accumulates chosen flow paths in insertion order together with the set of all their decision
 * points.
 */
package com.lanrivia.eclipse.analysis.flowpath.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlowPathGroup
{
	private List flowpaths = new ArrayList(5);
	private Set decisionPoints = new HashSet();
	
	public void add(FlowPath fp)
	{
		flowpaths.add(fp);
		for (int i=0; i<fp.getDecisionPoints().length; i++)
		{
			decisionPoints.add(fp.getDecisionPoints()[i]);
		}
	}
	
	public int calcDifferenceFactor(FlowPath fp)
	{
		DecisionPoint[] otherDecisions = fp.getDecisionPoints();
		int diffFactor = 0;
		// Counts each point of fp that is not already in the set, so a path whose points are all
		// covered scores 0.
		for (int i=0; i < otherDecisions.length && diffFactor < Integer.MAX_VALUE; i++)
			if (!decisionPoints.contains(otherDecisions[i]))
				diffFactor++;

		return diffFactor;
	}
	
	public FlowPath[] getFlowPaths()
	{
		return (FlowPath[])flowpaths.toArray(new FlowPath[flowpaths.size()]);
	}
}
