/*
 * Models \p{In<block>} and its \P negation. The Character.UnicodeBlock decides membership when
 * samples are built, while blockName is used only for printing, so a blockName of Greek prints as
 * \p{InGreek}.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

public class UnicodeBlockPosixExpression extends PosixExpression {
	private Character.UnicodeBlock block;
	private String blockName;

	public UnicodeBlockPosixExpression(
		Character.UnicodeBlock block,
		String blockName,
		boolean reversed) {
		super(reversed);

		this.block = block;
		this.blockName = blockName;
	}

	public Character.UnicodeBlock getBlock() {
		return this.block;
	}

	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append("{In");
		buffer.append(this.blockName);
		buffer.append('}');
	}

	/**
	 * Scans all 65536 char codes from 0 and appends the first whose block is, or when reversed is
	 * not, the stored block; if none qualifies, nothing is appended.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			for (int i = 0; i <= 65535; ++i) {
				if (Character.UnicodeBlock.of((char)i) != this.block) {
					buffer.append((char)i);
					return;
				}
			}
		} else {
			for (int i = 0; i <= 65535; ++i) {
				if (Character.UnicodeBlock.of((char)i) == this.block) {
					buffer.append((char)i);
					return;
				}
			}
		}
	}

	/**
	 * Same scan with the two tests swapped, so the negated class gets the plain class's matching
	 * sample.
	 */
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			for (int i = 0; i <= 65535; ++i) {
				if (Character.UnicodeBlock.of((char)i) == this.block) {
					buffer.append((char)i);
					return;
				}
			}
		} else {
			for (int i = 0; i <= 65535; ++i) {
				if (Character.UnicodeBlock.of((char)i) != this.block) {
					buffer.append((char)i);
					return;
				}
			}
		}
	}
}
