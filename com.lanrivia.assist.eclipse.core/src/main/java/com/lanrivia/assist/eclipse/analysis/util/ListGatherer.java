package com.lanrivia.assist.eclipse.analysis.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * An AST visitor that collects the nodes (or other objects) its subclass adds, in the order they
 * are found.
 */
public class ListGatherer extends ASTVisitor {

	private final ArrayList results = new ArrayList();

	/**
	 * Answers the collected objects; the list is live, not a copy.
	 */
	public List getResultList() {
		return results;
	}

	protected void addResult(Object value) {
		results.add(value);
	}
}
