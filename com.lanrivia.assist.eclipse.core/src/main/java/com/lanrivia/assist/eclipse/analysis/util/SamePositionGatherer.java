package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Gathers all of the nodes that have the same start position and the same
 * length as the starting node.
 */
class SamePositionGatherer extends ListGatherer {
	
	private final ASTNode originalNode;

	SamePositionGatherer(ASTNode node) {
		originalNode = node;
	}
	
	@Override
	public void preVisit(ASTNode node) {
		// preVisit runs for every node, so the original and any ancestor or child with an
		// identical range, such as a SimpleType and its name, are all collected.
		if(node.getStartPosition() == originalNode.getStartPosition() && node.getLength() == originalNode.getLength()) {
			addResult(node);
		}
	}
}
