/*
 * Mutable counter that starts at one by default. Nothing bounds it, so decrements can go below
 * zero and large increments can wrap the int.
 */
package com.lanrivia.assist.eclipse.analysis.dependency.util;

public class ReferenceInformation {
	protected int count;
	
	public ReferenceInformation() {
		this(1);
	}
	
	public ReferenceInformation(int initialCount) {
		this.count = initialCount;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public void incrementCount() {
		this.count++;
	}
	
	public void incrementCountBy(int increment) {
		this.count += increment;
	}
	
	public void decrementCount() {
		this.count--;
	}
}
