package com.lanrivia.assist.eclipse.analysis.ui.dependency.edit;

import com.lanrivia.assist.eclipse.analysis.dependency.util.DependencyPreferences;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.util.DependencyPreferencesImpl;

import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

/**
 * The edit part of one dependency: an arrow from the referencing node to the referenced one,
 * labelled with the number of references, in the cycle color when both nodes are in the same
 * cycle.
 */
public class NodeDependencyEditPart extends AbstractConnectionEditPart
{
	private Label label;

	public NodeDependencyEditPart(DependencyGraphEditPart.Dependency dependency)
	{
		setModel(dependency);
	}

	public NodeEditPart getSource()
	{
		return (NodeEditPart) super.getSource();
	}

	public NodeEditPart getTarget()
	{
		return (NodeEditPart) super.getTarget();
	}

	public void setVisible(boolean visible)
	{
		getFigure().setVisible(visible);
	}

	public void showLabel()
	{
		getFigure();
		label.setVisible(true);
	}

	public void hideLabel()
	{
		getFigure();
		label.setVisible(false);
	}

	protected IFigure createFigure()
	{
		DependencyGraphEditPart.Dependency dependency = (DependencyGraphEditPart.Dependency) getModel();
		PolylineConnection connection = new PolylineConnection();
		connection.setTargetDecoration(new PolygonDecoration());
		label = new Label(String.valueOf(dependency.source.getReferenceCount(dependency.target)));
		connection.add(label, new ConnectionLocator(connection, ConnectionLocator.MIDDLE));
		return connection;
	}

	protected void createEditPolicies()
	{
	}

	protected void refreshVisuals()
	{
		DependencyPreferencesImpl preferences = DependencyPreferencesImpl.getInstance();
		DependencyGraphEditPart.Dependency dependency = (DependencyGraphEditPart.Dependency) getModel();
		PolylineConnection connection = (PolylineConnection) getFigure();
		connection.setForegroundColor(dependency.inCycle ? preferences.getSCCColor() : preferences.getInternalColor());
		if (preferences.getConnectionStyle() == DependencyPreferences.CONNECTION_STYLE_MANHATTAN)
			connection.setConnectionRouter(new ManhattanConnectionRouter());
		else
			connection.setConnectionRouter(ConnectionRouter.NULL);
	}

	/**
	 * The dependencies are drawn in the graph's own figure, which still holds this figure when
	 * the part is removed after both of its nodes.
	 */
	protected IFigure getLayer(Object layer)
	{
		NodeEditPart node = getSource() != null ? getSource() : getTarget();
		return node != null ? ((GraphicalEditPart) node.getParent()).getFigure() : getFigure().getParent();
	}
}
