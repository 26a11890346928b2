/*
 * Replaces the statements in a matched source region with the given nodes, working directly on the
 * AST and returning no edit. It takes the top-level nodes in the region, removes them from their
 * parent block, and then inserts the replacement list at the index where the first removed
 * statement stood.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;

import java.util.Arrays;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.text.edits.TextEdit;

public class NodesInRangeToMethodCallProcessor extends AstProcessor {

	private IMatchedRegion region;
	private final ASTNode[] replace;

	public NodesInRangeToMethodCallProcessor(ICompilationUnit iunit, CompilationUnit unit,
			IMatchedRegion region, ASTNode[] replace) {
		super(iunit, unit);
		this.region = region;
		this.replace = replace;
	}

	public TextEdit process() {
		ASTNode[] nodes = AstUtil.getTopNodesInRange(iunit, unit, 
				region.getStartPosition(), 
				region.getLength());
		
		if (nodes.length == 0) {
			System.out.println("No nodes");
			return null;
		}
		
		ASTNode fnode = nodes[0];	// first node
		System.out.println("Node  : " + fnode.getClass());
		System.out.println("Parent: " + fnode.getParent().getClass());

		Block block = (Block) fnode.getParent();
		int index = block.statements().indexOf(fnode);
		
		for (int i = 0; i < nodes.length; i++) {
			ASTNode node = nodes[i];
			boolean removed = block.statements().remove(node);
			if (!removed) {
				System.out.println("Failed to remove node");
			}
		}
		
		// addAll keeps the order of replace: for [a, b, c, d] with b and c in range and one
		// replacement x, the block becomes [a, x, d]. The replacement nodes are added uncopied, so
		// they must belong to this unit's AST.
		block.statements().addAll(index, Arrays.asList(replace));

		return null;
	}

}
