/*
 * Presents a linked series of ordering strategies as one IMemberOrderingStrategy. Each constructor
 * links its arguments in the given order through setNextInChain and keeps only the first.
 * outOfOrder, setCurrent and getReason all go to that first strategy, which passes work on to the
 * rest of the chain itself.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

import org.eclipse.jdt.core.dom.ASTNode;

public class ChainedOrderingStrategy implements IMemberOrderingStrategy {

	/**
	 * Every constructor assigns this field, so the default never survives construction.
	 */
	private MemberOrderingStrategy firstStrategy = new InAnyOrderStrategy();

	/**
	 * A single strategy keeps whatever next link it already has, which by default is an
	 * InAnyOrderStrategy.
	 */
	public ChainedOrderingStrategy(MemberOrderingStrategy first) {
		firstStrategy = first;
	}
	public ChainedOrderingStrategy(MemberOrderingStrategy first, MemberOrderingStrategy second) {
		firstStrategy = first;
		first.setNextInChain(second);
	}
	public ChainedOrderingStrategy(MemberOrderingStrategy first, MemberOrderingStrategy second, MemberOrderingStrategy third) {
		firstStrategy = first;
		first.setNextInChain(second);
		second.setNextInChain(third);
	}
	public ChainedOrderingStrategy(	MemberOrderingStrategy first,
									MemberOrderingStrategy second,
									MemberOrderingStrategy third,
									MemberOrderingStrategy fourth) {
		firstStrategy = first;
		first.setNextInChain(second);
		second.setNextInChain(third);
		third.setNextInChain(fourth);
	}
	public ChainedOrderingStrategy(	MemberOrderingStrategy first,
									MemberOrderingStrategy second,
									MemberOrderingStrategy third,
									MemberOrderingStrategy fourth,
									MemberOrderingStrategy fifth) {
		firstStrategy = first;
		first.setNextInChain(second);
		second.setNextInChain(third);
		third.setNextInChain(fourth);
		fourth.setNextInChain(fifth);
	}

	public boolean outOfOrder(String name, ASTNode node) {
		return firstStrategy.outOfOrder(name, node);
	}
	public void setCurrent(String name, ASTNode node) {
		firstStrategy.setCurrent(name, node);
	}
	public String getReason() {
		return firstStrategy.getReason();
	}
}
