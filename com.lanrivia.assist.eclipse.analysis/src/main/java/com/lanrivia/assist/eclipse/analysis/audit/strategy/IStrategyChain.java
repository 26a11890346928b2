/*
 * Links strategies in sequence and lets each strategy reset its own tracking state.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

public interface IStrategyChain {
	public void setNextInChain(IStrategyChain next);
	public IStrategyChain getNextInChain();
	public void startOver();
}
