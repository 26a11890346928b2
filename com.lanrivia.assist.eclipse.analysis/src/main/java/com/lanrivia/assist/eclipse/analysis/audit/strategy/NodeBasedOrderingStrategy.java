/*
 * Base for strategies that rank each member by a group number from getOrderForNode and report it
 * out of order when its rank is below the current member's. Members in the same or a later group
 * are passed to the next strategy for the finer check. Subclasses call startOver on that next
 * strategy when a new group begins. Callers test a member with outOfOrder and then record it with
 * setCurrent.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public abstract class NodeBasedOrderingStrategy extends MemberOrderingStrategy {

	/**
	 * Minus one sits below every valid order, so with the initial curOrder the first ranked member
	 * can never rank below it.
	 */
	protected static final int IGNORE_THIS_NODE = -1;

	protected String curName = null;
	protected ASTNode curNode = null;
	protected boolean failed = false;
	protected int curOrder = IGNORE_THIS_NODE;

	public NodeBasedOrderingStrategy(boolean ignoreFields) {
		super (ignoreFields);
	}

	/**
	 * Answer the order of a particular node.  Orders must start with zero with a
	 * minimum difference of one between orders.
	 */
	protected abstract int getOrderForNode(ASTNode node);

	/**
	 * When nothing is recorded yet, the member becomes current and passes. Otherwise, with fields
	 * first, a constructor current (2) and then a field (0), 0 < 2 makes failed true. An ignored
	 * node returns false without asking the next strategy.
	 */
	public boolean outOfOrder(String name, ASTNode node) {
		if (!shouldIgnore(node)) {
			if (curNode == null) {
				setCurrent(name, node);
				return false;
			}
			else {
				int order = getOrderForNode(node);
				failed = (order != IGNORE_THIS_NODE && order < curOrder);
				return (order != IGNORE_THIS_NODE &&
						(order < curOrder || ((IMemberOrderingStrategy) getNextInChain()).outOfOrder(name, node)));
			}
		}
		else {
			return false;
		}
	}

	/**
	 * getOrderForNode first runs while curNode is still the previous member. A group change
	 * therefore resets the next strategy before that strategy records this name.
	 */
	public void setCurrent(String name, ASTNode node) {
		// Don't set the current for a node that has to be ignored.
		// Remember, some nodes can change orders because of their modifiers.
		if (!shouldIgnore(node) && getOrderForNode(node) != IGNORE_THIS_NODE) {
			curName = name;
			curNode = node;
			curOrder = getOrderForNode(node);
			((IMemberOrderingStrategy) getNextInChain()).setCurrent(name, node);
		}
	}

	/**
	 * Returns this level's own reason only when this level failed. Otherwise it returns whatever
	 * the next link reports, which is null when no link failed.
	 */
	public String getReason() {
		if (failed) {
			return getRealReason();
		}
		else {
			return ((IMemberOrderingStrategy) getNextInChain()).getReason();
		}
	}

	protected abstract String getRealReason();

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
	/**
	 * curOrder is kept, but because curNode is null the next outOfOrder call only records a new
	 * current member.
	 */
	public void startOver() {
		curName = null;
		curNode = null;
		failed = false;
	}

	/**
	 * Node kinds not listed here, such as enum constants, get 0, which carries none of the public,
	 * protected or private bits.
	 */
	protected int getModifiersForNode(ASTNode node) {
		int modifiers;
		switch (getNodeTypeFor(node)) {
		case ASTNode.METHOD_DECLARATION:
			modifiers = ((MethodDeclaration) node).getModifiers();
			break;
		case ASTNode.FIELD_DECLARATION:
			modifiers = ((FieldDeclaration) node).getModifiers();
			break;
		case ASTNode.INITIALIZER:
			modifiers = ((Initializer) node).getModifiers();
			break;
		case ASTNode.TYPE_DECLARATION:
			modifiers = ((TypeDeclaration) node).getModifiers();
			break;
		default:
			modifiers = 0;
			break;
		}
		return modifiers;
	}

	/**
	 * A null node gives 0, so before anything is recorded the current type matches none of the
	 * member kinds.
	 */
	protected int getNodeTypeFor(ASTNode node) {
		if (node == null) {
			return 0;
		}
		else {
			return node.getNodeType();
		}
	}
}
