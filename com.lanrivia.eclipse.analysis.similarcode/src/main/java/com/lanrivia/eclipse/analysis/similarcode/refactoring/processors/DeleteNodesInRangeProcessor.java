/*
 * Removes the top-level statements that lie in a matched source region from their enclosing block,
 * changing the AST in place without producing an edit. It records the block and the position of
 * the first removed statement so that callers can insert replacements at the same place.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.processors;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.ast.AstUtil;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.text.edits.TextEdit;

/**
 * Deletes nodes within range.
 * 
 */
public class DeleteNodesInRangeProcessor extends AstProcessor {

	private IMatchedRegion region;
	private ASTNode[] nodes;
	/**
	 * Block from which nodes removed
	 */
	private Block block;
	/**
	 * Index of first removed statement in block
	 */
	private int index;

	public DeleteNodesInRangeProcessor(ICompilationUnit iunit, CompilationUnit unit,
			IMatchedRegion region) {
		super(iunit, unit);
		this.region = region;
	}

	public TextEdit process() {
		unit.getAST();

		nodes = AstUtil.getTopNodesInRange(iunit, unit, 
				region.getStartPosition(), 
				region.getLength());
		
		if (nodes.length == 0) {
			System.out.println("No nodes");
			return null;
		}
		
		ASTNode fnode = nodes[0];	// first node

		// The first node's parent is cast to Block, so the region must cover statements of a block
		// body.
		block = (Block) fnode.getParent();
		// The index is taken before removal: for statements [a, b, c, d] with the region over b
		// and c, the index is 1 and the block ends as [a, d].
		index = block.statements().indexOf(fnode);
		
		for (int i = 0; i < nodes.length; i++) {
			ASTNode node = nodes[i];
			boolean removed = block.statements().remove(node);
			if (!removed) {
				System.out.println("Failed to remove node");
			}
		}

		return null;
	}
	
	public ASTNode[] getNodes() {return nodes;}
	public Block getBlock() {return block;}
	public int getIndex() {return index;}
	
	

}
