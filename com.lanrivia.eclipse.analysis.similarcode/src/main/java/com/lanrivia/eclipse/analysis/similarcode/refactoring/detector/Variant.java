/*
 * One labelled option of a Possibility, numbered by its position.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.detector;

public class Variant {
	Possibility possibility;
	int index;
	String text;
	public Variant(Possibility possibility, int index, String text) {
		this.possibility = possibility;
		this.index = index;
		this.text = text;
	}
	/**
	 * The index is taken from the current variant count, so build the variant just before
	 * addVariant; with two variants already added, the next gets index 2.
	 */
	public Variant(Possibility possibility, String text) {
		this( possibility, possibility.getVariants().size(), text);
	}
	
	public Possibility getPossibility() {
		return possibility;
	}	
	public int getIndex() {
		return index;
	}
	public String getText() {
		return text;
	}
	
	public String toString() {
		return getText();
	}
}
