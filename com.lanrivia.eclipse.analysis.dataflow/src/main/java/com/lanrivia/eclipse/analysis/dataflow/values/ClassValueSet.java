package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.dataflow.type.TypeSet;

/**
 * Represents class literals.
 * 
 *
 */
public class ClassValueSet extends ReferenceValueSet {
	private TypeSet representedClass;

	/**
	 * Creates a new class value.
	 */
	public ClassValueSet() {
	}

	/**
	 * Creates a copy of a class value.
	 * 
	 * @param valueSet
	 *            The class value to create a copy of.
	 */
	public ClassValueSet(ReferenceValueSet valueSet) {
		super(valueSet);

		// Takes the same TypeSet reference from another ClassValueSet. Other sources leave it
		// null.
		if (valueSet instanceof ClassValueSet) {
			this.representedClass = ((ClassValueSet) valueSet).representedClass;
		}
	}

	/**
	 * Retrieves the class that this class literal represents.
	 * 
	 * @return The class that this class literal represents.
	 */
	public TypeSet getRepresentedClass() {
		return this.representedClass;
	}

	/**
	 * Defines a class that this class literal represents.
	 * 
	 * @param type
	 *            The class that this class literal represents.
	 */
	public void setRepresentedClass(TypeSet type) {
		ensureUnlocked();
		this.representedClass = type;
	}

	/**
	 * Calls {@link ValueSetVisitor#visit(ClassValueSet) visitor.visit(ClassValueSet)}.
	 */
	public void accept(ValueSetVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Prints the elements of this value set onto a buffer.
	 * 
	 * @param buffer
	 *            The buffer to print onto.
	 */
	@Override
	protected void printElementsOn(StringBuffer buffer) {
		// Prints for example "null, <class>" or "null, ~null". A known class replaces the "~null"
		// marker, and an empty set prints nothing.
		boolean needSeparator = false;
		if (canBeNull()) {
			buffer.append("null");
			needSeparator = true;
		}
		if (this.representedClass != null) {
			if (needSeparator) {
				buffer.append(", ");
			}
			buffer.append(this.representedClass);
		} else if (canBeNonNull()) {
			if (needSeparator) {
				buffer.append(", ");
			}
			buffer.append("~null");
		}
	}
}
