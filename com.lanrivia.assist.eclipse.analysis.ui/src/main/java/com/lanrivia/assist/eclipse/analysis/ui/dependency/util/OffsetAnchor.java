package com.lanrivia.assist.eclipse.analysis.ui.dependency.util;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;

/**
 * Used to add slight offsets to where a Connection connects
 * to a Figure: the reference point is the owner's top-left
 * corner translated by the offset.
 *
 */

public class OffsetAnchor extends ChopboxAnchor
{
	protected Point offset;

	/**
	 * Leaves owner and offset unset, so getReferencePoint returns null.
	 */
	public OffsetAnchor()
	{
	}

	public OffsetAnchor(IFigure owner, Point offset)
	{
		super(owner);
		this.offset = offset;
	}

	/**
	 * @see     ChopboxAnchor#getReferencePoint()
	 */
	public Point getReferencePoint()
	{
		if (getOwner() == null)
			return null;
		Point p = getBox().getTopLeft();
		getOwner().translateToAbsolute(p);
		// The offset is added after conversion to absolute coordinates, so zoom does not scale it.
		// Example at no zoom: top-left (10, 20) with offset (3, 0) gives (13, 20).
		return p.getTranslated(offset);
	}
}
