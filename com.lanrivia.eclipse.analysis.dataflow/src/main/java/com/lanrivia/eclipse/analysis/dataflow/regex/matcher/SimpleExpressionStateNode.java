/*
 * Graph node wrapping one expression that is tested directly; accept dispatches the node, and the
 * processor then dispatches the wrapped expression to run the test.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

import com.lanrivia.eclipse.analysis.dataflow.regex.RegularExpression;

public class SimpleExpressionStateNode extends StateNode {

	private RegularExpression expression;
	
	public SimpleExpressionStateNode(RegularExpression expression) {
		this.expression = expression;
	}
	
	public RegularExpression getExpression() {
		return expression;
	}
	
	public void accept(StateNodeProcessor processor) {
		processor.process(this);
	}

}
