package com.lanrivia.assist.eclipse.pattern.script;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed script: the expression that computes its value.
 */
public class Script {

	protected Expression expression;

	public Script(Expression expression) {
		this.expression = expression;
	}

	public TypedValue evaluate(EvaluationContext context) throws EvaluationException {
		return expression.evaluate(context);
	}

	/**
	 * Answers the names of the variables the script reads, in the order they appear.
	 */
	public List getReferencedVariableNames() {
		List names = new ArrayList();
		expression.getReferencedVariableNames(names);
		return names;
	}

	public String debugString() {
		return expression.debugString();
	}
}
