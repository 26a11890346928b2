package com.lanrivia.assist.eclipse.analysis.ui.dependency.aglo.util;

/**
 * Point-back structure for edge length sensitive mip layout.
 */
public class AgloEdgeRecord {
	/**
	 * AgloEdgeRecordSet deduplicates by tail alone, so records differing only in forward cannot
	 * both be stored.
	 */
	protected int tail;
	protected boolean forward;

	public AgloEdgeRecord(int edgeTail, boolean forward) {
		this.tail = edgeTail;
		this.forward = forward;
	}

	public int getTail() {
		return this.tail;
	}

	public boolean getForward() {
		return this.forward;
	}
}
