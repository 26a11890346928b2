package com.lanrivia.eclipse.analysis.utilities.ast;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * A visitor that prints the source of the node it is first handed, formatted by JDT, and keeps it
 * for {@link #getResult()}.
 */
public class ASTPrinter extends ASTVisitor
{
	private final StringBuffer buffer = new StringBuffer();

	public boolean preVisit2(ASTNode node)
	{
		buffer.append(node.toString());
		return false;
	}

	/**
	 * Returns the source printed so far.
	 */
	public String getResult()
	{
		return buffer.toString();
	}
}
