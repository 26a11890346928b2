/*
 * Turns a DependencyGraph into pixel node bounds and per-node dependency lists, and is the root of
 * the graph's edit parts. setDependencyGraph records each kept reference as a Dependency under its
 * source and under its target, and as an edge in an aglo edge table. It then runs the AgloGraph
 * layout on sizes in SCALE units, and scales and shifts the result into nodeBounds. Children, one
 * NodeEditPart per node, come from getModelChildren, and the package-private getters answer
 * lookups of bounds and dependencies. toImage paints the same figure into an SWT Image.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.edit;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;
import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.StronglyConnectedComponent;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core.AgloGraph;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloDimension;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecord;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util.AgloEdgeRecordSet;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.DependencyPreferencesImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.ui.parts.GraphicalViewerImpl;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The edit part of a whole dependency graph: one NodeEditPart per node, one NodeDependencyEditPart
 * per reference between two nodes, placed by the aglo layout. The dependencies are drawn in this
 * part's own figure, so the figure alone paints the whole graph.
 */
public class DependencyGraphEditPart extends AbstractGraphicalEditPart
{
	/** Node sizes are given to the layout in units of this many pixels. */
	private static final int SCALE = 10;
	/**
	 * Pixels left free above the topmost node and to the left of the leftmost node.
	 */
	private static final int MARGIN = 20;
	/** The least room between two nodes, in pixels. */
	private static final int GAP = 30;
	private static final int NODE_HEIGHT = 20;

	private DependencyGraph graph;
	/**
	 * Maps each node to its pixel Rectangle; it is empty when the graph has no nodes.
	 */
	private HashMap nodeBounds = new HashMap();
	/**
	 * These map each node to the Dependency objects it is the source of, and to those it is the
	 * target of; a node with none has no entry.
	 */
	private HashMap sourceDependencies = new HashMap();
	private HashMap targetDependencies = new HashMap();

	/**
	 * Shows the graph, its nodes placed by the aglo layout.
	 */
	public void setDependencyGraph(DependencyGraph graph, IProgressMonitor monitor, String taskName)
	{
		monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
		this.graph = graph;
		NodeInformation[] nodes = graph.getNodeInformation();
		Map nodeIndex = new HashMap();
		for (int i = 0; i < nodes.length; i++)
			nodeIndex.put(nodes[i], Integer.valueOf(i));
		sourceDependencies.clear();
		targetDependencies.clear();
		AgloEdgeRecordSet[] edgeTable = new AgloEdgeRecordSet[nodes.length];
		AgloDimension[] dimensions = new AgloDimension[nodes.length];
		for (int i = 0; i < nodes.length; i++)
		{
			edgeTable[i] = new AgloEdgeRecordSet();
			// Example: a node named util is 7*4+12 = 40 pixels wide, and is given to the layout as
			// 4.0 by 2.0 units.
			dimensions[i] = new AgloDimension(getNodeWidth(nodes[i]) / (double) SCALE, NODE_HEIGHT / (double) SCALE);
		}
		for (int i = 0; i < nodes.length; i++)
		{
			NodeInformation[] referenced = nodes[i].getReferencedNodes();
			StronglyConnectedComponent scc = graph.getStronglyConnectedComponentContaining(nodes[i]);
			for (int r = 0; r < referenced.length; r++)
			{
				Integer index = (Integer) nodeIndex.get(referenced[r]);
				int j = index == null ? -1 : index.intValue();
				// A reference is dropped when its target is not in this graph, when it points to
				// its own node, or when the edge filter excludes it.
				if (j < 0 || j == i || !graph.getEdgeFilter().includes(nodes[i], nodes[j]))
					continue;
				// A dependency is in a cycle only when both nodes share a strongly connected
				// component of more than one node.
				boolean inCycle = scc != null && scc.getNodes().length > 1 && scc.contains(nodes[j]);
				Dependency dependency = new Dependency(nodes[i], nodes[j], inCycle);
				dependencies(sourceDependencies, nodes[i]).add(dependency);
				dependencies(targetDependencies, nodes[j]).add(dependency);
				// The edge goes into the edge sets of both nodes, flagged true only in the
				// source's set.
				edgeTable[i].addEdge(new AgloEdgeRecord(j, true));
				edgeTable[j].addEdge(new AgloEdgeRecord(i, false));
			}
		}
		nodeBounds.clear();
		// With no nodes, the layout is not run and nodeBounds stays empty.
		if (nodes.length > 0)
		{
			AgloGraph layout = new AgloGraph(edgeTable, dimensions, null);
			layout.findLayout();
			AgloRectangle[] locations = layout.getNormalizedNodeLocations(0, 0);
			// Nodes that nothing holds drift far apart, so the layout is scaled down, as a whole,
			// as far as it goes without two nodes coming closer than GAP.
			double scale = 0;
			for (int i = 0; i < nodes.length; i++)
			{
				for (int j = i + 1; j < nodes.length; j++)
				{
					double dx = Math.abs(locations[i].getCenter().getX() - locations[j].getCenter().getX());
					double dy = Math.abs(locations[i].getCenter().getY() - locations[j].getCenter().getY());
					// Widths and heights are in layout units, so multiplying by SCALE gives
					// pixels. Example: widths 4 and 6 need (4+6)/2*10+30 = 80 pixels, so centres 2
					// apart give fitX 40; heights 2 and 2 need 50 pixels, so centres 10 apart give
					// fitY 5.
					double fitX = ((locations[i].getWidth() + locations[j].getWidth()) / 2 * SCALE + GAP) / Math.max(dx, 1e-9);
					double fitY = ((locations[i].getHeight() + locations[j].getHeight()) / 2 * SCALE + GAP) / Math.max(dy, 1e-9);
					// A pair needs enough room on one axis only, so it takes the smaller of its
					// two factors; the largest of these over all pairs is used. A single node
					// leaves the scale at 0.
					scale = Math.max(scale, Math.min(fitX, fitY));
				}
			}
			// minX and minY are the leftmost and topmost pixel edges after scaling, so subtracting
			// them puts the nearest node at MARGIN.
			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			for (int i = 0; i < nodes.length; i++)
			{
				minX = Math.min(minX, locations[i].getCenter().getX() * scale - getNodeWidth(nodes[i]) / 2.0);
				minY = Math.min(minY, locations[i].getCenter().getY() * scale - NODE_HEIGHT / 2.0);
			}
			for (int i = 0; i < nodes.length; i++)
			{
				int x = (int) Math.round(locations[i].getCenter().getX() * scale - getNodeWidth(nodes[i]) / 2.0 - minX) + MARGIN;
				int y = (int) Math.round(locations[i].getCenter().getY() * scale - NODE_HEIGHT / 2.0 - minY) + MARGIN;
				nodeBounds.put(nodes[i], new Rectangle(x, y, getNodeWidth(nodes[i]), NODE_HEIGHT));
			}
		}
		setModel(graph);
		// A part that is not yet in a viewer only has its model set here.
		if (getParent() != null)
			refresh();
		monitor.done();
	}

	private static List dependencies(HashMap map, NodeInformation node)
	{
		List list = (List) map.get(node);
		if (list == null)
		{
			list = new ArrayList();
			map.put(node, list);
		}
		return list;
	}

	private static int getNodeWidth(NodeInformation node)
	{
		return 7 * node.getName().length() + 12;
	}

	public DependencyGraph getDependencyGraph()
	{
		return graph;
	}

	Rectangle getNodeBounds(NodeInformation node)
	{
		// Null for a node that is not in the graph shown.
		return (Rectangle) nodeBounds.get(node);
	}

	List getSourceDependencies(NodeInformation node)
	{
		List list = (List) sourceDependencies.get(node);
		// A node with no dependencies gets a new empty list, which is not stored in the map.
		return list == null ? new ArrayList() : list;
	}

	List getTargetDependencies(NodeInformation node)
	{
		List list = (List) targetDependencies.get(node);
		return list == null ? new ArrayList() : list;
	}

	public NodeEditPart[] getNodes()
	{
		List children = getChildren();
		// Every child comes from createChild, which makes only NodeEditParts, so the array cast
		// holds.
		return (NodeEditPart[]) children.toArray(new NodeEditPart[children.size()]);
	}

	public NodeDependencyEditPart[] getDependencies()
	{
		List result = new ArrayList();
		for (Iterator nodes = getChildren().iterator(); nodes.hasNext();)
			result.addAll(((NodeEditPart) nodes.next()).getSourceConnections());
		return (NodeDependencyEditPart[]) result.toArray(new NodeDependencyEditPart[result.size()]);
	}

	/**
	 * Paints the graph into a new image. A part that is in no viewer gets one of its own, with no
	 * control, to build its children.
	 */
	public Image toImage(Display display)
	{
		if (getParent() == null)
			new GraphicalViewerImpl().setContents(this);
		if (!isActive())
			activate();
		IFigure figure = getFigure();
		// A figure with no font of its own takes the display's system font before it is measured.
		if (figure.getFont() == null)
			figure.setFont(display.getSystemFont());
		Dimension size = figure.getPreferredSize();
		// Both sides are at least 1, since an SWT Image cannot be zero wide or zero high.
		figure.setBounds(new Rectangle(0, 0, Math.max(size.width, 1), Math.max(size.height, 1)));
		figure.validate();
		// The image belongs to the caller, who must dispose it.
		Image image = new Image(display, Math.max(size.width, 1), Math.max(size.height, 1));
		GC gc = new GC(image);
		SWTGraphics graphics = new SWTGraphics(gc);
		try
		{
			figure.paint(graphics);
		}
		finally
		{
			graphics.dispose();
			gc.dispose();
		}
		return image;
	}

	protected IFigure createFigure()
	{
		FreeformLayer figure = new FreeformLayer();
		figure.setLayoutManager(new FreeformLayout());
		figure.setOpaque(true);
		figure.setBackgroundColor(DependencyPreferencesImpl.getInstance().getBackgroundColor());
		return figure;
	}

	protected void createEditPolicies()
	{
	}

	protected List getModelChildren()
	{
		if (graph == null)
			return new ArrayList();
		return new ArrayList(Arrays.asList(graph.getNodeInformation()));
	}

	protected EditPart createChild(Object model)
	{
		return new NodeEditPart((NodeInformation) model);
	}

	protected void refreshVisuals()
	{
		getFigure().setBackgroundColor(DependencyPreferencesImpl.getInstance().getBackgroundColor());
	}

	/**
	 * The model of a dependency: its source node references its target node.
	 */
	public static class Dependency
	{
		public final NodeInformation source;
		public final NodeInformation target;
		/** Are both nodes in the same cycle? */
		public final boolean inCycle;

		Dependency(NodeInformation source, NodeInformation target, boolean inCycle)
		{
			this.source = source;
			this.target = target;
			this.inCycle = inCycle;
		}
	}
}
