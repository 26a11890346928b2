/*
 * Graph node marking where a capture group begins; the processor records that start in the match
 * state and moves on.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

import com.lanrivia.eclipse.analysis.dataflow.regex.CaptureGroup;

public class StartCaptureGroupNode extends StateNode {

	private CaptureGroup group;
	
	public StartCaptureGroupNode(CaptureGroup group) {
		this.group = group;
	}

	public CaptureGroup getCaptureGroup() {
		return group;
	}
	
	public void accept(StateNodeProcessor processor) {
		processor.process(this);
	}

}
