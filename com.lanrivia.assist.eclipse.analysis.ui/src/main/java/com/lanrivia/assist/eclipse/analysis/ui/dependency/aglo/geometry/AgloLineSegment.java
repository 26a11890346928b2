package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry;

public class AgloLineSegment {
	protected AgloPoint first;
	protected AgloPoint second;

	public AgloLineSegment(AgloPoint first, AgloPoint second) {
		this.first = first;
		this.second = second;
	}

	public AgloPoint getFirstEndPoint() {
		return this.first;
	}

	public AgloPoint getSecondEndPoint() {
		return this.second;
	}

	public double getSlope() {
		double xDiff = this.second.getX() - this.first.getX();
		// A vertical segment, including one whose endpoints coincide, always gives positive
		// infinity, whichever way it points, instead of the signed infinity or NaN that dividing
		// by zero would give.
		if (xDiff == 0D) return Double.POSITIVE_INFINITY;
		double yDiff = this.second.getY() - this.first.getY();
		return yDiff / xDiff;
	}

	public boolean intersects(AgloLineSegment line) {
		// Collect the end points of both lines
		AgloPoint point11 = getFirstEndPoint();
		AgloPoint point12 = getSecondEndPoint();
		AgloPoint point21 = line.getFirstEndPoint();
		AgloPoint point22 = line.getSecondEndPoint();

		// Determine if the line segments intersect each other
		if (ccw(point11, point12, point21) * ccw(point11, point12, point22) > 0) return false;
		if (ccw(point21, point22, point11) * ccw(point21, point22, point12) > 0) return false;
		// Segments meet unless one of them has both endpoints strictly on the same side of the
		// other. Touching endpoints and collinear overlap count as meeting because ccw returns 0
		// there.
		return true;
	}

	/**
	 * Return 1 if the angle between p0, p1, and p2 is counterclockwise, -1 if
	 * it is clockwise. Collinear points are ordered by direction and distance.
	 */
	protected int ccw(AgloPoint point0, AgloPoint point1, AgloPoint point2) {
		double dx1 = point1.getX() - point0.getX();
		double dy1 = point1.getY() - point0.getY();
		double dx2 = point2.getX() - point0.getX();
		double dy2 = point2.getY() - point0.getY();
		double dx1dy2 = dx1 * dy2;
		double dx2dy1 = dy1 * dx2;
		if (dx1dy2 > dx2dy1) return 1;
		if (dx1dy2 < dx2dy1) return -1;

		// They are collinear, but they may be touching or pointing in
		// opposite directions.
		if (dx1 * dx2 < 0 || dy1 * dy2 < 0) return -1;
		// Same direction: 1 when point2 lies beyond point1, 0 when it lies on the segment from
		// point0 to point1 or coincides with an endpoint.
		if (dx1 * dx1 + dy1 * dy1 < dx2 * dx2 + dy2 * dy2) return 1;
		return 0;
	}
}
