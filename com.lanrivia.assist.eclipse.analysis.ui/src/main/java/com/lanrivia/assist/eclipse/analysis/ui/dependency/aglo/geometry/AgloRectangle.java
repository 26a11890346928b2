/*
 * Models an axis-aligned rectangle by its centre point and size, with y growing downward, so the
 * top is centre.y minus half the height. Bounds and edges are derived on each call from the centre
 * and the half sizes cached at construction. The centre point is held by reference, so moving the
 * rectangle changes that point object for anyone else who holds it.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry;

public class AgloRectangle {
	protected AgloPoint center;
	protected AgloDimension dimensions;
	
	/**
	 * Computed once in the constructors; the bound and edge getters use these and do not reread
	 * the dimensions.
	 */
	protected double halfWidth;
	protected double halfHeight;
	
	public AgloRectangle(AgloPoint center, AgloDimension dimensions) {
		this.center = center;
		this.dimensions = dimensions;
		
		this.halfWidth = dimensions.getWidth() / 2D;
		this.halfHeight = dimensions.getHeight() / 2D;
	}
	
	/**
	 * Example: top 10, left 20, bottom 30 and right 60 give width 40, height 20 and centre (40,
	 * 20).
	 */
	public AgloRectangle(double top, double left, double bottom, double right) {
		double width = right - left;
		double height = bottom - top;
		this.dimensions = new AgloDimension(width, height);
		
		this.halfWidth = width / 2D;
		this.halfHeight = height / 2D;
		
		this.center = new AgloPoint(left + this.halfWidth, top + this.halfHeight);
	}
	
	public double getTop() {
		return this.center.y - this.halfHeight;
	}
	
	public int getRoundedTop() {
		return (int) Math.round(getTop());
	}
	
	public AgloLineSegment getTopEdge() {
		double top = getTop();
		return new AgloLineSegment(new AgloPoint(getLeft(), top), new AgloPoint(getRight(), top));
	}
	
	public double getLeft() {
		return this.center.x - this.halfWidth;
	}
	
	public int getRoundedLeft() {
		return (int) Math.round(getLeft());
	}
	
	public AgloLineSegment getLeftEdge() {
		double left = getLeft();
		return new AgloLineSegment(new AgloPoint(left, getTop()), new AgloPoint(left, getBottom()));
	}
	
	public double getBottom() {
		return this.center.y + this.halfHeight;
	}
	
	public int getRoundedBottom() {
		return (int) Math.round(getBottom());
	}
	
	public AgloLineSegment getBottomEdge() {
		double bottom = getBottom();
		return new AgloLineSegment(new AgloPoint(getLeft(), bottom), new AgloPoint(getRight(), bottom));
	}
	
	public double getRight() {
		return this.center.x + this.halfWidth;
	}
	
	public int getRoundedRight() {
		return (int) Math.round(getRight());
	}
	
	public AgloLineSegment getRightEdge() {
		double right = getRight();
		return new AgloLineSegment(new AgloPoint(right, getTop()), new AgloPoint(right, getBottom()));
	}
	
	public AgloDimension getDimensions() {
		return this.dimensions;
	}
	
	public double getWidth() {
		return this.dimensions.getWidth();
	}
	
	public int getRoundedWidth() {
		return (int) Math.round(getWidth());
	}
	
	public double getHeight() {
		return this.dimensions.getHeight();
	}
	
	public int getRoundedHeight() {
		return (int) Math.round(getHeight());
	}
	
	public AgloPoint getCenter() {
		return this.center;
	}
	
	public void setCenter(AgloPoint center) {
		this.center = center;
	}
	
	/**
	 * Changes the existing centre point in place, unlike setCenter(AgloPoint), which replaces the
	 * reference.
	 */
	public void setCenter(double x, double y) {
		this.center.setX(x);
		this.center.setY(y);
	}

	public double getArea() {
		return getWidth() * getHeight();
	}
	
	/**
	 * Clamps the result so that rectangles that do not overlap give a zero-sized rectangle instead
	 * of a negative size. If this rectangle spans x 0..10 and the other spans 20..30, maxLeft is
	 * 20 and minRight 10 is raised to 20, so the width is 0.
	 */
	public AgloRectangle intersection(AgloRectangle rectangle) {
		double maxTop = Math.max(getTop(), rectangle.getTop());
		double maxLeft = Math.max(getLeft(), rectangle.getLeft());
		double minBottom = Math.min(getBottom(), rectangle.getBottom());
		double minRight = Math.min(getRight(), rectangle.getRight());
		if (minBottom <= maxTop) minBottom = maxTop;
		if (minRight <= maxLeft) minRight = maxLeft;
		return new AgloRectangle(maxTop, maxLeft, minBottom, minRight);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getWidth());
		buffer.append(" x ");
		buffer.append(getHeight());
		buffer.append(" centered at ");
		buffer.append(getCenter());
		return buffer.toString();
	}

	public boolean contains(AgloPoint point) {
		double x = point.getX();
		double y = point.getY();
		// Bounds are inclusive, so a point lying on an edge counts as inside.
		if (x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom()) return true;
		return false;
	}

	/**
	 * Does the given line segment intersect this rectangle?
	 */
	public boolean intersects(AgloLineSegment line) {
		// The endpoint test covers a segment lying wholly inside, which crosses no edge; the four
		// edge tests catch segments that enter or pass through the rectangle.
		if (contains(line.getFirstEndPoint())
				|| getTopEdge().intersects(line)
				|| getLeftEdge().intersects(line)
				|| getBottomEdge().intersects(line)
				|| getRightEdge().intersects(line)) return true;
		return false;
	}

	/**
	 * Moves the rectangle by changing the shared centre point.
	 */
	public void inc(AgloPoint offset) {
		this.center.inc(offset);
	}

	public void incX(double offset) {
		this.center.setX(this.center.getX() + offset);
	}

	public void incY(double offset) {
		this.center.setY(this.center.getY() + offset);
	}

}
