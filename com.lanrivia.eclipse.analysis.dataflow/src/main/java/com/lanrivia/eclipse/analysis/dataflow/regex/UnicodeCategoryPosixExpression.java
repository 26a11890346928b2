/*
 * Models \p{name} for one or more general categories, as returned by Character.getType, and its \P
 * negation. Membership is held in an IntegerValueSet, and categoryName is used only for printing,
 * so a name of Lu prints \p{Lu}.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex;

import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;

public class UnicodeCategoryPosixExpression extends PosixExpression {
	private IntegerValueSet categories;
	private String categoryName;

	/**
	 * Single-category form; the array form below lets one name cover several categories.
	 */
	public UnicodeCategoryPosixExpression(
		int category,
		String categoryName,
		boolean reversed) {
		super(reversed);

		this.categories = IntegerValueSet.forInt(category);
		this.categoryName = categoryName;
	}

	public UnicodeCategoryPosixExpression(
		int[] categories,
		String categoryName,
		boolean reversed) {
		super(reversed);

		this.categories = IntegerValueSet.forInts(categories);
		this.categoryName = categoryName;
	}

	public IntegerValueSet getCategories() {
		return this.categories;
	}

	public void accept(RegularExpressionProcessor processor) {
		processor.process(this);
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		buffer.append('{');
		buffer.append(this.categoryName);
		buffer.append('}');
	}

	/**
	 * Linear scan from char 0 to 65535 that appends the first char whose type is in the set, or
	 * not in it when reversed, then returns; with no hit nothing is appended.
	 */
	protected void synthesizeMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			for (int i = 0; i <= 65535; ++i) {
				if (!this.categories.contains(Character.getType((char)i))) {
					buffer.append((char)i);
					return;
				}
			}
		} else {
			for (int i = 0; i <= 65535; ++i) {
				if (this.categories.contains(Character.getType((char)i))) {
					buffer.append((char)i);
					return;
				}
			}
		}
	}

	/**
	 * Reversed, the negated class fails on chars whose type is in the set, so the first such char
	 * is taken.
	 */
	protected void synthesizeNonMatchingStringOn(StringBuffer buffer) {
		if (this.isReversed()) {
			for (int i = 0; i <= 65535; ++i) {
				if (this.categories.contains(Character.getType((char)i))) {
					buffer.append((char)i);
					return;
				}
			}
		} else {
			for (int i = 0; i <= 65535; ++i) {
				if (!this.categories.contains(Character.getType((char)i))) {
					buffer.append((char)i);
					return;
				}
			}
		}
	}
}
