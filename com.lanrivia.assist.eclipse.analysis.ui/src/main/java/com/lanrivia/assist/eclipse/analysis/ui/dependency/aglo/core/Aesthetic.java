package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.core;

import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloLineSegment;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloPoint;
import com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry.AgloRectangle;

/**
 * One term of the energy function that the layout of an AgloGraph minimizes. Each aesthetic adds
 * its forces on the nodes into a gradient, which the graph scales by the aesthetic's weight.
 */
public abstract class Aesthetic {

	protected double weight;

	public Aesthetic(double w) {
		this.weight = w;
	}

	public double getWeight() {
		return this.weight;
	}

	/**
	 * Called once before each layout.
	 */
	public abstract void setup();

	/**
	 * Adds this aesthetic's force on each node of the state vector into the gradient vector.
	 */
	public abstract void evaluate(AgloGraph g, AgloRectangle state_vector[], AgloPoint gradient_vector[]);

	/**
	 * Does the segment p1-p2 meet the segment p3-p4?
	 */
	protected boolean intersect(AgloPoint p1, AgloPoint p2, AgloPoint p3, AgloPoint p4) {
		return new AgloLineSegment(p1, p2).intersects(new AgloLineSegment(p3, p4));
	}
}
