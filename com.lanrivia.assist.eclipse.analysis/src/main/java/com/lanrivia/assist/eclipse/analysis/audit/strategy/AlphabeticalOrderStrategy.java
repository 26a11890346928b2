/*
 * Flags a member whose name sorts before the previously recorded member's name, using the
 * default-locale Collator. outOfOrder only compares and does not record anything. The caller
 * records each accepted member with setCurrent, which also forwards it down the chain. startOver
 * clears the recorded name, so the next member starts a fresh run.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

import java.text.Collator;

import org.eclipse.jdt.core.dom.ASTNode;

public class AlphabeticalOrderStrategy extends MemberOrderingStrategy {

	private String curName = null;
	@SuppressWarnings("unused")
	private ASTNode curNode = null;
	@SuppressWarnings("unused")
	private boolean failed = false;
	private Collator collator = null;

	public AlphabeticalOrderStrategy(boolean ignoreFields) {
		super (ignoreFields);
		collator = Collator.getInstance();
	}

	/**
	 * The first member that is not ignored just becomes current. After that, with current "beta"
	 * and name "alpha", compare returns a negative value and failed becomes true. A null name
	 * always passes.
	 */
	public boolean outOfOrder(String name, ASTNode node) {
		if (name != null && !shouldIgnore(node)) {
			if (curNode == null) {
				setCurrent(name, node);
				return false;
			}
			else {
				failed = (collator.compare(name, curName) < 0);
				return failed;
			}
		}
		else {
			return false;
		}
	}

	public void setCurrent(String name, ASTNode node) {
		if (name != null && !shouldIgnore(node)) {
			curName = name;
			curNode = node;
			((IMemberOrderingStrategy) getNextInChain()).setCurrent(name, node);
		}
	}

	/**
	 * Reports only this level's result, and unlike the node-based strategies it never asks the
	 * next strategy.
	 */
	public String getReason() {
		if (failed) {
			return ALPHABETICAL;
		}
		else {
			return null;
		}
	}

	//*******//
	// Chain //
	//*******//

	private IStrategyChain nextStrategy = new InAnyOrderStrategy(); // So getNextInChain() doesn't return null...
	public void setNextInChain(IStrategyChain next) {
		nextStrategy = next;
	}
	public IStrategyChain getNextInChain() {
		return nextStrategy;
	}
	public void startOver() {
		curName = null;
		curNode = null;
		failed = false;
	}
}
