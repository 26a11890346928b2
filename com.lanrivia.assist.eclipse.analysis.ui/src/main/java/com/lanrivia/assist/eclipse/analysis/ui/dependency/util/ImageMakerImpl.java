/*
 * Renders a dependency graph to an SWT image. It builds a DependencyGraphEditPart off screen, sets
 * the visibility of nodes, dependencies and labels, and calls toImage on the default display. The
 * only preference read is whether to include external nodes. With the settings used here, a node
 * is hidden only when it is not internal and external nodes are excluded. A dependency is shown
 * when both of its ends are visible, and every dependency label is shown.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.util;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;
import com.lanrivia.assist.eclipse.analysis.dependency.core.StronglyConnectedComponent;
import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyPreferences;
import com.lanrivia.assist.eclipse.analysis.dependency.util.ImageMaker;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.edit.DependencyGraphEditPart;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.edit.NodeDependencyEditPart;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.edit.NodeEditPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Makes an image of the entire dependency graph.
 */
public class ImageMakerImpl implements ImageMaker
{
	/**
	 * Supplies the include-external-nodes flag, which each visibility pass reads afresh.
	 */
	private DependencyPreferences preferences;

	public ImageMakerImpl(DependencyPreferences preferences)
	{
		this.preferences = preferences;
	}

	public Image getImageFor(DependencyGraph graph, String message)
	{
		// A new edit part is built on each call, so no visibility state carries over between
		// images.
		DependencyGraphEditPart dependencyGraphEditPart = new DependencyGraphEditPart();

		// Loaded with a NullProgressMonitor, so no progress is reported while the graph is built.
		dependencyGraphEditPart.setDependencyGraph(graph, new NullProgressMonitor(), "");

		// Visibility must be set before toImage so the rendered image reflects it. The dependency
		// pass recomputes endpoint visibility itself rather than reading what the node pass set.
		updateNodeVisibility(dependencyGraphEditPart);
		updateDependencyVisibility(dependencyGraphEditPart);
		updateLabelVisibility(dependencyGraphEditPart);

		return dependencyGraphEditPart.toImage(Display.getDefault());
	}

	private void updateNodeVisibility(DependencyGraphEditPart dependencyGraphEditPart)
	{
		if (dependencyGraphEditPart == null)
			return;

		boolean includeExternal = preferences.getIncludeExternalNodes();
		boolean onlyDisplayCycles = true;

		NodeEditPart[] children = dependencyGraphEditPart.getNodes();

		for (int c = 0; c < children.length; c++)
		{
			NodeEditPart nodeEditPart = children[c];
			nodeEditPart.setVisible(isVisible(nodeEditPart, includeExternal, onlyDisplayCycles));
		}
	}

	/**
	 * Returns false when onlyDisplayCycles is false and the node lies in no strongly connected
	 * component, or when external nodes are excluded and the node is not internal; otherwise
	 * returns true.
	 */
	private boolean isVisible(NodeEditPart node, boolean includeExternal, boolean onlyDisplayCycles)
	{
		// Check if it is part of a cycle.
		if (!onlyDisplayCycles)
		{
			DependencyGraph graph = node.getDependencyGraph();
			StronglyConnectedComponent scc = graph.getStronglyConnectedComponentContaining(node.getNodeInformation());
			if (scc == null) return false;
		}

		// Do not show external nodes if "Show External Nodes"
		// is not selected.
		if (!includeExternal && !node.getNodeInformation().isInternal())
			return false;

		return true;
	}

	private void updateDependencyVisibility(DependencyGraphEditPart dependencyGraphEditPart)
	{
		if (dependencyGraphEditPart == null)
			return;

		boolean includeExternal = preferences.getIncludeExternalNodes();
		boolean onlyDisplayCycles = true;

		boolean showFrom = true;
		boolean showTo = true;
		boolean showFromTo = true;
		boolean showAll = true;
		List selectedNodes = new ArrayList();

		NodeDependencyEditPart[] dependencies = dependencyGraphEditPart.getDependencies();
		// Example: an edge from an internal node to an external one is hidden when
		// getIncludeExternalNodes is false, because its target fails isVisible.
		for (int i = 0; i < dependencies.length; i++)
		{
			NodeDependencyEditPart dependency = dependencies[i];
			NodeEditPart source = dependency.getSource();
			NodeEditPart target = dependency.getTarget();

			// Show the dependency if both the source and target
			// nodes are visible.
			if (isVisible(source, includeExternal, onlyDisplayCycles) && isVisible(target, includeExternal, onlyDisplayCycles))
			{
				if (showAll)
					dependency.setVisible(true);
				else
				{
					boolean fromOK = (showFrom || showFromTo) && selectedNodes.contains(source);
					boolean toOK = (showTo || showFromTo) && selectedNodes.contains(target);
					dependency.setVisible(fromOK || toOK);
				}
			} else
				dependency.setVisible(false);
		}
	}

	private void updateLabelVisibility(DependencyGraphEditPart dependencyGraphEditPart)
	{
		if (dependencyGraphEditPart == null)
			return;

		// Labels are turned on for every dependency, hidden ones included, since this loop does
		// not check visibility.
		boolean showLabels = true;

		NodeDependencyEditPart[] dependencies = dependencyGraphEditPart.getDependencies();
		for (int i = 0; i < dependencies.length; i++)
		{
			NodeDependencyEditPart dependency = dependencies[i];
			if (showLabels)
				dependency.showLabel();
			else
				dependency.hideLabel();
		}
	}
}
