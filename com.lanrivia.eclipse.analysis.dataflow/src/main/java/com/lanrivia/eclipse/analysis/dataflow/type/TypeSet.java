package com.lanrivia.eclipse.analysis.dataflow.type;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * A set of types that indicates where a variable can be.
 */
public abstract class TypeSet {

	/**
	 * The singleton for the empty set.
	 */
	public static final TypeSet EMPTY = new TypeSet() {
		public boolean isEmpty() { return true; }
		public ITypeBinding getTypeBinding() { return null; }
		public boolean includes(ITypeBinding type) { return false; }
		public int hashCode() { return 0; }
		protected void printOn(StringBuffer buffer) {
			buffer.append("{}");
		}
		public boolean isSupersetOf(TypeSet typeSet) {
			// Only the EMPTY instance itself counts as a subset here; the check is by identity, so
			// EMPTY must stay the single empty instance.
			if (typeSet == EMPTY) {
				return true;
			}
			else {
				return false;
			}
		}
		public TypeSet union(TypeSet typeSet) {
			// EMPTY is the identity for union, so the other set is returned unchanged.
			return typeSet;
		}
		public TypeSet intersection(TypeSet typeSet) {
			return this;
		}
		public TypeSet difference(TypeSet typeSet) {
			return this;
		}
	};
	
	/**
	 * Returns <code>true</code> if this set does not reference any types.
	 */
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Returns <code>true</code> if this set references array types.
	 */
	public boolean isArray() {
		return false;
	}

	/**
	 * Returns <code>true</code> if this set references a class type.
	 */
	public boolean isClass() {
		return false;
	}

	/**
	 * Returns <code>true</code> if this set references a string.
	 */
	public boolean isString() {
		return false;
	}
	
	/**
	 * Returns a type that will satisfy all the types in this type set.
	 * For example, if this set references <code>Object</code> and <code>Cloneable</code>,
	 * <code>Object</code> will be returned.
	 * 
	 * @return an ITypeBinding type that satisfies all types
	 */
	public abstract ITypeBinding getTypeBinding();
	
	/**
	 * Returns <code>true</code> if this type set includes the given type.
	 */
	public abstract boolean includes(ITypeBinding type);
	
	/**
	 * Two type sets are equal if each is a superset of the other.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof TypeSet)) {
			return false;
		}
		TypeSet otherSet = (TypeSet) object;
		// Equality is mutual containment, so sets built differently, such as a one-member union
		// and that member, still compare equal. hashCode must give them the same value.
		if (isSupersetOf(otherSet) && otherSet.isSupersetOf(this)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the hash code for this set.  Sets that are equal
	 * should have the same hash codes.
	 */
	public abstract int hashCode();
	
	/**
	 * Returns a readable string for this type set.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		printOn(buffer);
		return buffer.toString();
	}
	
	/**
	 * Returns <code>true</code> if this set is a superset of the given set.
	 */
	public abstract boolean isSupersetOf(TypeSet typeSet);
	
	/**
	 * Returns a type set that references types referenced by this or the given type set.
	 */
	public TypeSet union(TypeSet typeSet) {
		// An identity check only; another set whose isEmpty() is true does not take this shortcut.
		if (typeSet == TypeSet.EMPTY) {
			return this;
		}
		if (this.isSupersetOf(typeSet)) {
			return this;
		}
		else if (typeSet.isSupersetOf(this)) {
			return typeSet;
		}
		else if (typeSet instanceof UnionTypeSet) {
			// let the other one handle it
			return typeSet.union(this);
		}
		else {
			// Reached only when neither set contains the other, so both members are kept.
			return new UnionTypeSet(new TypeSet[] {this, typeSet});
		}
	}
	
	/**
	 * Returns a type set that references types referenced by this and the given type set.
	 */
	public TypeSet intersection(TypeSet typeSet) {
		if (typeSet == TypeSet.EMPTY) {
			return EMPTY;
		}
		if (this.isSupersetOf(typeSet)) {
			return typeSet;
		}
		else if (typeSet.isSupersetOf(this)) {
			return this;
		}
		else if (typeSet instanceof ArrayTypeSet) {
			// An array set that neither contains nor is contained by this set is treated as
			// disjoint from it.
			return TypeSet.EMPTY;
		}
		else if (typeSet instanceof IntersectionTypeSet) {
			// let the other one handle it
			return typeSet.intersection(this);
		}
		else {
			return new IntersectionTypeSet(new TypeSet[] {this, typeSet});
		}
	}
		
	/**
	 * Returns a type set that references types referenced by
	 * this but not the given set.
	 */
	public TypeSet difference(TypeSet typeSet) {
		if (typeSet == TypeSet.EMPTY) {
			return this;
		}
		// A shortcut only for full containment; partial overlap builds a DifferenceTypeSet without
		// computing it.
		if (typeSet.isSupersetOf(this)) {
			return EMPTY;
		}
		else {
			return new DifferenceTypeSet(this, typeSet);
		}
	}
	
	protected abstract void printOn(StringBuffer buffer);

	/**
	 * Copies into a new mutable list so callers can add or remove without changing the given
	 * array.
	 */
	protected ArrayList asList(TypeSet[] typeSets) {
		int count = typeSets.length;
		ArrayList setList = new ArrayList();
		for (int i = 0; i < count; i++) {
			setList.add(typeSets[i]);
		}
		return setList;
	}
	
}
