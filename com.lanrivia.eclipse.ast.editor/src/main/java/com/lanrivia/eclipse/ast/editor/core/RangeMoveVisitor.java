package com.lanrivia.eclipse.ast.editor.core;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * Post-order visitor that relocates node ranges when the text in [sourceStart, sourceEnd) moves to
 * targetStart. The cases treat targetStart as lying before sourceStart, and finalLength is how far
 * nodes between the two are pushed forward.
 */
class RangeMoveVisitor extends ASTVisitor {

	final ASTEditor editor;
	
	private final int sourceEnd;
	private final int targetStart;
	private final int sourceStart;
	private final int finalLength;

	RangeMoveVisitor(ASTEditor editor, int sourceEnd, int targetStart,
			int sourceStart, int finalLength) {
		super();
		this.editor = editor;
		this.sourceEnd = sourceEnd;
		this.targetStart = targetStart;
		this.sourceStart = sourceStart;
		this.finalLength = finalLength;
	}

	public void postVisit(ASTNode node) {

		int pos = node.getStartPosition();
		int len = node.getLength();
		int pos_e = pos + len;

		// Always case - we never adjust anything past the end of the move
		if(pos >= this.sourceEnd)
			return;
		
		// .. or anything before the target (assuming the target comes
		// after the source).
		if(pos_e < this.targetStart)
			return;
		
		// If the node contains the entire range we can bail -- it will still
		// contain it.  Really, we only need to do this for the parents.
		if(pos < this.targetStart && pos_e > this.sourceEnd)
			return;

		// Case 1: node is entirely contained in the source range
		if(pos >= this.sourceStart && pos_e < this.sourceEnd) {
			// Keeps the node's offset within the moved block: with targetStart 10 and sourceStart
			// 50, a node at 55 lands at 15.
			node.setSourceRange(this.targetStart + (pos - this.sourceStart), len);
			return;
		}
		
		// Case 2: node is between source and target ranges
		if(pos > this.targetStart && pos_e < this.sourceStart) {
			node.setSourceRange(pos + this.finalLength, len);
			return;
		}
		
		// Case 3: start is before target start, and end is after target start
		if(pos < this.targetStart && pos_e > this.targetStart) {
			node.setSourceRange(pos, len + this.finalLength);
			return;
		}
		
		// Case 4: start is before source start, and end is after source end
		if(pos < this.sourceStart && pos_e > this.sourceEnd) {
			// Reached only with pos at or after targetStart. The start moves forward by
			// finalLength while the end stays put.
			node.setSourceRange(pos + this.finalLength, len - this.finalLength);
			return;
		}
		
	}

}
