/*
 * Accepts any member order: it never reports a member out of order, gives no reason, and does
 * nothing on chaining or reset.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

import org.eclipse.jdt.core.dom.ASTNode;

public class InAnyOrderStrategy extends MemberOrderingStrategy {

	public InAnyOrderStrategy() {
		super(true);
	}

	public boolean outOfOrder(String name, ASTNode node) {
		return false;
	}
	
	public void setCurrent(String name, ASTNode node) {
	}
	
	public String getReason() {
		return null;
	}
	
	//*******//
	// Chain //
	//*******//
	
	public void setNextInChain(IStrategyChain next) {
	}
	/**
	 * Returning null marks this strategy as the end of a chain.
	 */
	public IStrategyChain getNextInChain() {
		return null;
	}
	public void startOver() {
	}
}
