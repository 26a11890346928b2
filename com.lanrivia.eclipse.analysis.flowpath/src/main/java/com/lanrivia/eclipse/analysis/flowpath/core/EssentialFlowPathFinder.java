package com.lanrivia.eclipse.analysis.flowpath.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Chooses a subset of flow paths that together cover the decision points of the input.
 */
public class EssentialFlowPathFinder 
{
	/**
	 * Expects at least one path. With an empty array the first iterator next() throws
	 * NoSuchElementException.
	 */
	public static FlowPath[] trimToEssentialPaths(FlowPath[] flowPaths)
	{
		Set unusedPaths = new HashSet(flowPaths.length);
		for (int i = 0; i < flowPaths.length; i++)
			unusedPaths.add(flowPaths[i]);
		
		FlowPathGroup essentialPaths = new FlowPathGroup();
		
		// Get the first starting Flow Path, should be path with most 
		// decisions points and then the one whose balance factor
		// is closest to zero
		FlowPath currentPath = getBestStarter(unusedPaths);
		essentialPaths.add(currentPath);
		unusedPaths.remove(currentPath);
		
		// Get the next flow path
		FlowPathDiffTuple currentPathTuple;
		// Runs while unused paths remain, at least once if any do, because of the MAX_VALUE start.
		// It stops right after adding a path that adds no new decision point, and that path stays in the result.
		for (int maxDifferenceThisLoop = Integer.MAX_VALUE; maxDifferenceThisLoop > 0 && !unusedPaths.isEmpty();) 
		{
			currentPathTuple = getBestComplement(essentialPaths, unusedPaths);
			essentialPaths.add(currentPathTuple.path);
			unusedPaths.remove(currentPathTuple.path);
			maxDifferenceThisLoop = currentPathTuple.diffFactor;
		}
		
		return essentialPaths.getFlowPaths();
	}
	
	// Finds the flow path that has the most decision points and then 
	// when that is tied we take the one with the closest balance factor
	// to zero.
	private static FlowPath getBestStarter(Set flowPaths)
	{
		Iterator it = flowPaths.iterator();
		FlowPath bestChoice = (FlowPath)it.next();
		
		while (it.hasNext()) 
		{
			FlowPath candidate = (FlowPath)it.next();
			if (candidate.getDecisionPoints().length >= bestChoice.getDecisionPoints().length && 
						(candidate.getDecisionPoints().length > bestChoice.getDecisionPoints().length || 
								Math.abs(candidate.getBalanceFactor()) < Math.abs(bestChoice.getBalanceFactor())))
				bestChoice = candidate;
		}
		
		return bestChoice;
	}
	
	// Finds the flow path that has the most differences with the flow paths that
	// are passed in.
	private static FlowPathDiffTuple getBestComplement(FlowPathGroup fpg, Set unusedPaths)
	{
		Iterator it = unusedPaths.iterator();
		FlowPath bestChoice = (FlowPath)it.next();
		int bestDiffFactor = fpg.calcDifferenceFactor(bestChoice);
		
		while (it.hasNext()) 
		{
			FlowPath candidate = (FlowPath)it.next();
			int diffFactor = fpg.calcDifferenceFactor(candidate);
			if (diffFactor >= bestDiffFactor && 
						(diffFactor > bestDiffFactor || candidate.getDecisionPoints().length > bestChoice.getDecisionPoints().length))
			{
				bestChoice = candidate;
				bestDiffFactor = diffFactor;
			}
		}
		
		return new FlowPathDiffTuple(bestChoice, bestDiffFactor);
	}

	private static class FlowPathDiffTuple 
	{
		FlowPath path;
		int	diffFactor;
		FlowPathDiffTuple(FlowPath path, int diffFactor)
		{
			this.path = path;
			this.diffFactor = diffFactor;
		}
	}	
}
