package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util;

public class AgloEdgeRecordSet {

	protected int size;
	protected AgloEdgeRecord[] edges;
	/**Construct an empty edge record set.
	 */
	public AgloEdgeRecordSet() {
		// While empty, edges is null, so getEdge throws NullPointerException.
		this.edges = null;
		this.size = 0;
	}

	public int getSize() {
		return this.size;
	}

	public AgloEdgeRecord getEdge(int index) {
		return this.edges[index];
	}

	/**Add pointback record to set.  A record whose tail is already present
	 * in the set is not added.
	 */
	public void addEdge(AgloEdgeRecord edge) {
		// point back structure for edge lengths
		AgloEdgeRecord[] newEdges = new AgloEdgeRecord[this.size + 1];
		// Every add copies into a new array one slot longer. A duplicate tail returns early and
		// leaves edges and size untouched.
		for (int i = 0; i < this.size; i++) {
			newEdges[i] = this.edges[i];
			if (newEdges[i].getTail() == edge.getTail()) return;
		}
		newEdges[this.size] = edge;
		this.edges = newEdges;
		this.size++;
	}
}
