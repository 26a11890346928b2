package com.lanrivia.assist.eclipse.analysis.util;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * An AST visitor that collects the objects its subclass adds, each once and in no order.
 */
public class SetGatherer extends ASTVisitor {

	private final HashSet results = new HashSet();

	/**
	 * Answers the collected objects; the set is live, not a copy.
	 */
	public Set getResultSet() {
		return results;
	}

	protected void addResult(Object value) {
		results.add(value);
	}
}
