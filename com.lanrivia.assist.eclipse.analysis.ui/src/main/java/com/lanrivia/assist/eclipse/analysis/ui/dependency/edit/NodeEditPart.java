/*
 * Shows one node of the dependency graph as an opaque label and styles it from the
 * DependencyPreferencesImpl singleton each time its visuals refresh. The part must sit under a
 * DependencyGraphEditPart, because every lookup casts the parent to it. The parent supplies the
 * graph, the node's bounds, and the dependency lists that GEF turns into NodeDependencyEditPart
 * connections through createConnection. All four anchor methods return a ChopboxAnchor on this
 * figure, so each arrow ends at the box edge along the line toward its centre.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.edit;

import com.lanrivia.assist.eclipse.analysis.dependency.core.DependencyGraph;
import com.lanrivia.assist.eclipse.analysis.dependency.core.NodeInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.StronglyConnectedComponent;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.DependencyPreferencesImpl;

import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Color;

/**
 * The edit part of one node of a dependency graph: a box with the node's name, drawn in the
 * internal or external color, or in the cycle color when the node is in a cycle.
 */
public class NodeEditPart extends AbstractGraphicalEditPart implements org.eclipse.gef.NodeEditPart
{
	public NodeEditPart(NodeInformation node)
	{
		setModel(node);
	}

	public NodeInformation getNodeInformation()
	{
		return (NodeInformation) getModel();
	}

	public DependencyGraph getDependencyGraph()
	{
		// Casting the parent only works once GEF has added this part under a
		// DependencyGraphEditPart; before that getParent() is null and this throws a
		// NullPointerException.
		return ((DependencyGraphEditPart) getParent()).getDependencyGraph();
	}

	/**
	 * Is this node in a cycle, that is in a strongly connected component of more than one node?
	 */
	public boolean isInCycle()
	{
		StronglyConnectedComponent scc = getDependencyGraph().getStronglyConnectedComponentContaining(getNodeInformation());
		// A component of one node is not a cycle: a length of 1 gives false, 2 or more gives true,
		// and a node with no component also gives false.
		return scc != null && scc.getNodes().length > 1;
	}

	public void setVisible(boolean visible)
	{
		getFigure().setVisible(visible);
	}

	protected IFigure createFigure()
	{
		Label label = new Label(getNodeInformation().getName());
		// Draw2d paints a label's background only when it is opaque, so without this the
		// background color set in refreshVisuals would not show.
		label.setOpaque(true);
		return label;
	}

	protected void createEditPolicies()
	{
	}

	protected void refreshVisuals()
	{
		DependencyPreferencesImpl preferences = DependencyPreferencesImpl.getInstance();
		Color color;
		// Cycle membership is tested first, so a node in a cycle takes the cycle color whether it
		// is internal or external.
		if (isInCycle())
			color = preferences.getSCCColor();
		else if (getNodeInformation().isInternal())
			color = preferences.getInternalColor();
		else
			color = preferences.getExternalColor();
		IFigure figure = getFigure();
		figure.setForegroundColor(color);
		figure.setBackgroundColor(preferences.getBackgroundColor());
		// The border uses the same color as the text, so the whole box carries the node's category
		// color.
		figure.setBorder(new LineBorder(color));
		Rectangle bounds = ((DependencyGraphEditPart) getParent()).getNodeBounds(getNodeInformation());
		// When the parent has no bounds for this node, the existing layout constraint is left as
		// it was.
		if (bounds != null)
			((GraphicalEditPart) getParent()).setLayoutConstraint(this, figure, bounds);
	}

	protected List getModelSourceConnections()
	{
		// GEF calls this and getModelTargetConnections to learn which Dependency models touch this
		// node, and hands each one it does not yet show to createConnection.
		return ((DependencyGraphEditPart) getParent()).getSourceDependencies(getNodeInformation());
	}

	protected List getModelTargetConnections()
	{
		return ((DependencyGraphEditPart) getParent()).getTargetDependencies(getNodeInformation());
	}

	protected ConnectionEditPart createConnection(Object model)
	{
		return new NodeDependencyEditPart((DependencyGraphEditPart.Dependency) model);
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection)
	{
		// A new anchor is made on every call; source and target anchors are the same for
		// connections and for requests.
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection)
	{
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request)
	{
		return new ChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request)
	{
		return new ChopboxAnchor(getFigure());
	}
}
