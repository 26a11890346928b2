package com.lanrivia.eclipse.ast.editor.core;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * Counterpart of RangeMoveVisitor for a targetStart after the source range: nodes between
 * sourceEnd and targetStart slide back by finalLength to fill the hole.
 */
class RangeShiftBackVisitor extends ASTVisitor {

	final ASTEditor editor;
	private final int sourceStart;
	private final int targetStart;
	private final int sourceEnd;
	private final int finalLength;

	RangeShiftBackVisitor(ASTEditor editor, int sourceStart,
			int targetStart, int sourceEnd, int finalLength) {
		super();
		this.editor = editor;
		this.sourceStart = sourceStart;
		this.targetStart = targetStart;
		this.sourceEnd = sourceEnd;
		this.finalLength = finalLength;
	}

	public void postVisit(ASTNode node) {

		int pos = node.getStartPosition();
		int len = node.getLength();
		int pos_e = pos + len;

		// Never adjust anything entirely before the move region.
		if(pos_e < this.sourceStart)
			return;
		
		// Never adjust anything entirely after the end of the move region
		if(pos > this.targetStart)
			return;
		
		// Skip a node whose source start is before the source start and whose
		// source end is after the move destination (thus containing all moved region).
		if(pos < this.sourceStart && pos_e > this.targetStart)
			return;
		
		// Case 1: entirely in source range.  Move to the target, less the
		//  length of the removed range.
		if(pos >= this.sourceStart && pos_e < this.sourceEnd) {
			// With sourceStart 10, targetStart 50 and finalLength 5, a node at 12 ends up at 47.
			node.setSourceRange(this.targetStart - this.finalLength + (pos - this.sourceStart), len);
			return;
		}

		// Case 2: node is between ranges.  Need to shift back by whole
		//  length of hole the move has opened.
		if(pos >= this.sourceEnd && pos_e < this.targetStart) {
			node.setSourceRange(pos - this.finalLength, len);
			return;
		}
		
		// Case 3: start is before target start, and end is after target start
		if(pos < this.targetStart && pos_e > this.targetStart) {
			// The start moves back by finalLength and the length grows by the same amount, so the
			// end stays where it was.
			node.setSourceRange(pos - this.finalLength, len + this.finalLength);
			return;
		}
		
		// Case 4: start is before source start, and end is after source end
		if(pos < this.sourceStart && pos_e > this.sourceEnd) {
			// The start is kept and the length shrinks by finalLength, so the node's end moves
			// back with the removed text.
			node.setSourceRange(pos, len - this.finalLength);
			return;
		}

	}

}
