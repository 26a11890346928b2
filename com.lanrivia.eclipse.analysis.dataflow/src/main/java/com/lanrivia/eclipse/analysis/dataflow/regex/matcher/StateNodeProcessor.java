/*
 * Visitor over the node kinds of the matching graph; each node's accept calls the overload for its
 * own class.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

public interface StateNodeProcessor {

	public void process(BacktrackNode node);
	public void process(EndCaptureGroupNode node);
	public void process(FinalNode node);
	public void process(QuantifiedExpressionStateNode node);
	public void process(SaveStateNode node);
	public void process(SimpleExpressionStateNode node);
	public void process(StartCaptureGroupNode node);

}
