/*
 * Tests members against the recorded current member, records members, and names the broken rule.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

import org.eclipse.jdt.core.dom.ASTNode;

public interface IMemberOrderingStrategy {
	public void setCurrent(String name, ASTNode node);
	public boolean outOfOrder(String name, ASTNode node);
	public String getReason();
}
