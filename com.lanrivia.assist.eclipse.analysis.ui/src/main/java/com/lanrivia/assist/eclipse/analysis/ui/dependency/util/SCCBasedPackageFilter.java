/*
 * Accepts exactly the nodes that belong to one strongly connected component, passing each test to
 * the component's contains method.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.util;

import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.StronglyConnectedComponent;
import com.lanrivia.assist.eclipse.analysis.dependency.util.NodeFilter;

/**
 * Filters packages based on a StronglyConnectedComponent.
 *
 */
public class SCCBasedPackageFilter implements NodeFilter
{
	protected StronglyConnectedComponent component;
	
	public SCCBasedPackageFilter(StronglyConnectedComponent scc)
	{
		// The component must be non-null before includes is called, since includes calls contains
		// on it directly.
		component = scc;
	}
	
	public boolean includes(NodeInformation nodeInfo)
	{
		return component.contains(nodeInfo);
	}
}
