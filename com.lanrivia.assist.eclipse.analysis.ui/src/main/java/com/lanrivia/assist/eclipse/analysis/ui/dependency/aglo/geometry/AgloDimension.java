/*
 * Holds a node's width and height; DependencyGraphEditPart fills it with pixel sizes divided by
 * its SCALE.
 */
package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.geometry;

/**
 * The size of a node.
 */
public class AgloDimension {
	protected double width;
	protected double height;

	public AgloDimension(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return this.width;
	}

	public double getHeight() {
		return this.height;
	}
}
