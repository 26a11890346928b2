package com.lanrivia.assist.eclipse.analysis.metrics.detail;

import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultWriter;

import java.util.ArrayList;

/**
 * This class is used to store details for a MetricOutputResult that should be
 * displayed as a "breakdown" by UI layer.  For example, to indicate the breakdown of
 * methods in a type, by method name to give the complexity for that method.
 */
public class BreakdownDetail extends AbstractResultDetail {
	// --- Protected Members --- //
	protected ArrayList topLevelLines;
	
	//---------------------------------------
	/**
	 * This class represents a "node" in the breakdown--it 
	 * is used to show the depth of the breakdown on the recursive line.
	 */
	public static class BreakdownLine {
		/**
		 * Lines form a tree. Each line knows its parent and keeps its children in insertion order,
		 * which is the order they are listed and written.
		 */
		private BreakdownLine parent;
		private String name;
		private String value;
	    private boolean hasViolation;
	  	private ArrayList children;
	  	    
	  	public BreakdownLine(BreakdownLine parent, String name, String value) {
	  	    this(parent, name, value, false);
	  	}
	  	
	  	public BreakdownLine(BreakdownLine parent, String name, String value, boolean hasViolation) {
	  		super();
	  		children = new ArrayList();
	  		this.parent = parent;
	  		this.name = name;
	  		this.value = value;
	  		this.hasViolation = hasViolation;
	  		// A line registers itself with its parent here. Callers must not also call addChild on
	  		// the parent, or the line would appear twice.
	  		if ( parent != null) {
	  			parent.addChild(this);
	  		}
	  	}
	  	
	  	public BreakdownLine getParent() {
	  		return this.parent;
	  	}
	  		  	
	  	/**
	  	 * A root line has depth 0 and its child has depth 1. The value is recomputed by walking
	  	 * the parent chain on every call.
	  	 */
	  	public int getDepth() {
	  		if ( this.parent == null) {
	  			return 0;
	  		} else {
	  			return this.parent.getDepth() + 1;
	  		}
	  	}
	  	
	  	public String getName() {
	  		return this.name;
	  	}

	  	public String getValue() {
	  		return this.value;
	  	}
	  	
	  	public boolean hasViolation() {
			return this.hasViolation;
		}

	  	public boolean hasChildren() {
	  		if ( this.children.size() > 0 ) {
	  			return true;
	  		} else {
	  			return false;
	  		}
	  	}
	  	
	  	public BreakdownLine[] getChildren() {
	  		return (BreakdownLine[])this.children.toArray( new BreakdownLine[this.children.size()]);
	  	}
	  	
	  	public void addChild(BreakdownLine line) {
	  		this.children.add(line);
	  	}

		/**
		 * Adds lines in depth-first pre-order. For root A with children B and C, and D under B,
		 * the order is A, B, D, C.
		 */
		public void addWithAllLinesTo(ArrayList lineList) {
			lineList.add(this);
			BreakdownLine[] children = this.getChildren();
			for ( int i = 0; i < children.length; i++) {
				children[i].addWithAllLinesTo(lineList);
			}
		}
		
		/**
		 * writeResult returns a handle for the written line, which becomes the parent for its
		 * children.
		 */
		public void writeOn(MetricResultWriter writer, Object parent) {
			Object thisLine = writer.writeResult(parent, this.getName(), this.getValue(),null);
			BreakdownLine[] children = this.getChildren();
			for ( int i = 0; i < children.length; i++) {
				children[i].writeOn(writer, thisLine);
			}
		}
	}
	
	//--------------------------------------------------
	/**
	 * BreakdownDetail constructor.
	 *
	 * @param name, the name for the detail, used by UI as the label when showing the detail
	 */
	public BreakdownDetail(String name) {
		super(name);
		this.topLevelLines = new ArrayList();
	}

	/**
	 * Returns breakdown lines defined by this detail.
	 * Will not return children of any lines.
	 */	
	public BreakdownLine[] getBreakdownLines() {
		return (BreakdownLine[])this.topLevelLines.toArray(new BreakdownLine[this.topLevelLines.size()]);
	}
	
	/**
	 * Returns all breakdown lines defined by this detail in one array.
	 */	
	public BreakdownLine[] getAllBreakdownLines() {
		ArrayList lineList = new ArrayList();
		for ( int i = 0; i < this.topLevelLines.size(); i++) {
			((BreakdownLine)this.topLevelLines.get(i)).addWithAllLinesTo(lineList);
		}
		return (BreakdownLine[])lineList.toArray(new BreakdownLine[lineList.size()]);
	}


	/**
	 * Add a line to this detail.
	 */
	public Object addLine(Object parent, String name, String value) {
		return addLine(parent, name, value, false);
	}
	
	/**
	 * parent must be null or an object returned by an earlier addLine, because it is cast to
	 * BreakdownLine. Only root lines are kept here; children are reached through their parents.
	 */
	public Object addLine(Object parent, String name, String value, boolean hasViolation) {
		BreakdownLine node = new BreakdownLine((BreakdownLine)parent, name, value, hasViolation);
		if ( parent == null ) {
			this.topLevelLines.add(node);
		}
		return node;
	}
	
	/**
	 * Store the breakdown lines in the given writer.
	 * 
	 * @param writer, the writer on which to write this detail
	 * @param parent, the node under which the detail is to be stored in the writer
	 * 
	 * @see MetricResultWriter for the handle yielded by <code>writeResult</code>
	 */
	public void writeOn(MetricResultWriter writer, Object parent) {
		for ( int i = 0; i < this.topLevelLines.size(); i++) {
			((BreakdownLine)this.topLevelLines.get(i)).writeOn(writer, parent);
		}
	}
}
