package com.lanrivia.eclipse.analysis.dataflow.type;

import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Describes a type set that references the union of types of other sets.
 */
public class UnionTypeSet extends TypeSet {

	/**
	 * union() keeps members so that none is a superset of another. The constructor does not
	 * enforce this and keeps the given array, not a copy.
	 */
	private TypeSet[] unionedSets;
	
	/**
	 * Creates a <code>UnionTypeSet</code>.
	 */
	public UnionTypeSet(TypeSet[] unionedSets) {
		this.unionedSets = unionedSets;
	}
	
	public boolean isArray() {
		int setCount = unionedSets.length;
		for (int i = 0; i < setCount; i++) {
			if (!unionedSets[i].isArray()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each member in turn climbs its superclass chain until it covers every other member; the
	 * first that succeeds wins. For example, {Integer, Long} starting at Integer climbs to Number.
	 * Interfaces are never tried.
	 */
	public ITypeBinding getTypeBinding() {
		// for each type in our unionedSets, traverse up the
		// inheritance hierarchy until we find one type that
		// includes all the other types, return that type.
		int setCount = unionedSets.length;
		if (setCount == 0) {
			return null;  // nothing in the union set
		}
		for (int i = 0; i < setCount; i++) {
			ITypeBinding typeBinding = unionedSets[i].getTypeBinding();
			for (int j = 0; j < setCount; j++) {
				if (i != j) {
					ITypeBinding nextType = unionedSets[j].getTypeBinding();
					while (typeBinding != null &&
						   !ITypeBindingUtilities.isTypeOrSubtype(nextType, typeBinding)) {
						typeBinding = typeBinding.getSuperclass();
					}
				}
			}
			if (typeBinding != null) {
				return typeBinding;
			}
		}
		return null;
	}
	
	public boolean includes(ITypeBinding type) {
		for (int i = 0; i < unionedSets.length; i++) {
			if (unionedSets[i].includes(type)) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		int hashCode = 0;
		for (int i = 0; i < unionedSets.length; i++) {
			// Shifts left by two before adding each member hash; overflow wraps silently.
			hashCode = (hashCode << 2) + unionedSets[i].hashCode();
		}
		return hashCode;
	}
	
	public boolean isSupersetOf(TypeSet typeSet) {
		// A union contains another union only if it contains each of that union's members.
		if (typeSet instanceof UnionTypeSet) {
			// for each typeSet in the given union, return true if we
			// are a superset of each.
			TypeSet[] otherSets = ((UnionTypeSet) typeSet).unionedSets;
			for (int i = 0; i < otherSets.length; i++) {
				if (!this.isSupersetOf(otherSets[i])) {
					return false;
				}
			}
			return true;
		}
		// Otherwise a single member must contain the whole given set.
		for (int i = 0; i < unionedSets.length; i++) {
			if (unionedSets[i].isSupersetOf(typeSet)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSubsetOf(TypeSet typeSet) {
		for (int i = 0; i < unionedSets.length; i++) {
			if (!(typeSet.isSupersetOf(unionedSets[i]))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns a type set that references types referenced by this or the given type set.
	 */
	public TypeSet union(TypeSet typeSet) {
		// Uses isEmpty(), so any empty set is absorbed, not only EMPTY.
		if (typeSet.isEmpty()) {
			return this;
		}
		// Works on a copy so this set's array is left unchanged.
		ArrayList resultingSets = asList(unionedSets);
		if (typeSet instanceof UnionTypeSet) {
			TypeSet[] otherSets = ((UnionTypeSet) typeSet).unionedSets;
			for (int i = 0, count = otherSets.length; i < count; i++) {
				resultingSets = addTypeSet(resultingSets, otherSets[i]);
			}
		}
		else {
			resultingSets = addTypeSet(resultingSets, typeSet);
		}
		// collapse down to a single type set if possible
		if (resultingSets.size() == 1) {
			return (TypeSet) resultingSets.get(0);
		}
		return new UnionTypeSet((TypeSet[]) resultingSets.toArray(new TypeSet[resultingSets.size()]));
	}
	
	protected void printOn(StringBuffer buffer) {
		buffer.append("union(");
		for (int i = 0; i < unionedSets.length; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append(unionedSets[i]);
		}
		buffer.append(')');
	}
	
	/**
	 * Adds newSet while keeping the no-superset rule. If an existing member contains newSet, the
	 * list is returned as is. Otherwise members that newSet contains are dropped and newSet is
	 * appended. For example, [A, B] plus C, where C contains A, gives [B, C].
	 */
	private ArrayList addTypeSet(ArrayList oldSets, TypeSet newSet) {
		int count = oldSets.size();
		ArrayList newSets = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			TypeSet oldSet = (TypeSet) oldSets.get(i);
			if (oldSet.isSupersetOf(newSet)) {
				return oldSets;  // we can safely return old sets
			}
			if (!newSet.isSupersetOf(oldSet)) {
				newSets.add(oldSet);
			}
		}
		newSets.add(newSet);
		return newSets;
	}
	
}
