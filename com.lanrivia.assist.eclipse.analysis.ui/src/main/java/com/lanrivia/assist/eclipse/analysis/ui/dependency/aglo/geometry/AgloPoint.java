/*
 * Holds a mutable 2D point or vector with double coordinates. Most arithmetic methods write their
 * result into this instance instead of returning a new object, so callers can reuse points they
 * already have. copy() is the way to get a separate instance.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry;

public class AgloPoint {

	protected double x;
	protected double y;

	public AgloPoint() {
		this(0.0, 0.0);
	}

	public AgloPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return this.x;
	}

	/**
	 * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2, before the long result is
	 * cast to int.
	 */
	public int getRoundedX() {
		return (int) Math.round(this.x);
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return this.y;
	}

	public int getRoundedY() {
		return (int) Math.round(this.y);
	}

	public void setY(double y) {
		this.y = y;
	}

	public double mag2() { // magnitude squared of point
		return (x * x + y * y);
	}

	public double mag() { // length of point interpreted as a vector
		return Math.sqrt(mag2());
	}

	public double dotProduct(AgloPoint point) {
		return x * point.x + y * point.y;
	}

	public double distance(AgloPoint point) {
		double xDiff = getX() - point.getX();
		double yDiff = getY() - point.getY();
		return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
	}

	public AgloPoint copy() {
		return new AgloPoint(this.x, this.y);
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append('(');
		buffer.append(this.x);
		buffer.append(", ");
		buffer.append(this.y);
		buffer.append(')');
		return buffer.toString();
	}

	/**
	 * Each coordinate is read from the arguments before this point's same coordinate is written,
	 * so p.add(p, q) works in place.
	 */
	public void add(AgloPoint first, AgloPoint second) {
		this.x = (first.x + second.x);
		this.y = (first.y + second.y);
	}

	public void sub(AgloPoint first, AgloPoint second) {
		this.x = (first.x - second.x);
		this.y = (first.y - second.y);
	}

	public void inc(AgloPoint other) {
		this.x += other.x;
		this.y += other.y;
	}

	public void dec(AgloPoint other) {
		this.x -= other.x;
		this.y -= other.y;
	}

	public void midpoint(AgloPoint first, AgloPoint second) {
		this.x = ((first.x + second.x) / 2.0);
		this.y = ((first.y + second.y) / 2.0);
	}

	/**
	 * Writes into the first two arguments a square frame centred on the same point as the given
	 * frame, with a side equal to the larger of its width and height; this point itself is not
	 * changed. Example: min (0,0) and max (4,2) give centre (2,1) and side 4, so min_iso becomes
	 * (0,-1) and max_iso becomes (4,3).
	 */
	public void iso_frame(AgloPoint min_iso_frame, AgloPoint max_iso_frame, AgloPoint min_frame, AgloPoint max_frame) {
		AgloPoint frame_sides = new AgloPoint();
		AgloPoint frame_center = new AgloPoint();
		AgloPoint iso_radius = new AgloPoint();

		frame_sides.sub(max_frame, min_frame);
		frame_center.midpoint(min_frame, max_frame);
		double max_side = frame_sides.x;
		max_side = Math.max(max_side, frame_sides.x);
		max_side = Math.max(max_side, frame_sides.y);
		iso_radius.x = max_side / 2.0;
		iso_radius.y = max_side / 2.0;

		min_iso_frame.sub(frame_center, iso_radius);
		max_iso_frame.add(frame_center, iso_radius);
	}

	public void scalar_mult(double scalar_arg, AgloPoint other) {
		this.x = (scalar_arg * other.x);
		this.y = (scalar_arg * other.y);
	}

	public void assign(AgloPoint other) {
		this.x = other.x;
		this.y = other.y;
	}

	public void zero() {
		this.x = 0.0;
		this.y = 0.0;
	}

	/**
	 * Works component-wise, so calling min() and max() over a set of points gives the corners of
	 * their bounding box.
	 */
	public void min(AgloPoint other) {
		this.x = Math.min(this.x, other.x);
		this.y = Math.min(this.y, other.y);
	}

	public void max(AgloPoint other) {
		this.x = Math.max(this.x, other.x);
		this.y = Math.max(this.y, other.y);
	}

	public double diffx(AgloPoint other) {
		return this.x-other.x;
	}
}
