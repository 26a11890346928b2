/*
 * Base for every node in the matching graph: each node links to success and failure successors,
 * set after construction, and isFinal reports whether it ends a walk.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

public abstract class StateNode {

	private StateNode success;
	private StateNode failure;
	
	public boolean isFinal() {
		return false;
	}
	
	public StateNode getSuccess() {
		return success;
	}
	
	public void setSuccess(StateNode state) {
		success = state;
	}
	
	public StateNode getFailure() {
		return failure;
	}

	public void setFailure(StateNode state) {
		failure = state;
	}

	public abstract void accept(StateNodeProcessor processor);
}
