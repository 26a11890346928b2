/*
 * Marker node whose visit makes the processor record the current match state.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

public class SaveStateNode extends StateNode {
	
	public void accept(StateNodeProcessor processor) {
		processor.process(this);
	}

}
