package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.dataflow.type.EnumTypeSet;
import com.lanrivia.eclipse.analysis.dataflow.type.TypeSet;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * EnumValueSet represents the possible values of an enumerated type.  Enumerated types are
 * handled as if they were simple reference values.  Their analysis is however different
 * enough that it is useful to represent them separately.
 */
public class EnumValueSet extends ReferenceValueSet {
	/**
	 * Enumerated values that are known to be in the set
	 */
	private HashSet knownValues;
	
	/**
	 * Enumerated values that are known not to be in the set
	 */
	private HashSet knownNonValues;

	/**
	 * hasUnknownValues is true if there are values of this enumerated type that we cannot account for.  Usually this means that
	 * there are values of unknown black box methods.
	 */
	private static final int HAS_UNKNOWN_VALUES_MASK = 0x100;

	// see super for flags
    
    
	private static final IVariableBinding[] EMPTY_VALUES = {};

/**
 * A new set starts out with unknown values, so no constant can be assumed present or absent until
 * one is added.
 */
public EnumValueSet() {
	super();
	setHasUnknownValues(true);
}

/**
 * Create an EnumValueSet that is based upon the reference set given.  The argument TypeSet must be a 
 * EnumTypeSet, but its contents can have been compatibly retyped.
 * @param valueSet
 * @param type
 */
public EnumValueSet(ReferenceValueSet valueSet, TypeSet type) {
	// The base copy runs before the type check below, so a rejected type still throws only after
	// super(valueSet) has finished.
	super(valueSet);
	
	// Unlike other reference types, we can't avoid a "cast" here since cannot change our type
	// out from underneath us
	if (!(type instanceof EnumTypeSet)) {
		throw new IllegalArgumentException("Illegal type set for enumerated value set: " + type);		
	}
	setType(type);
	
	if (valueSet instanceof EnumValueSet) {
		EnumValueSet enumValueSet = (EnumValueSet) valueSet;
		// type is compatible so copy over flags quiety
		setHasUnknownValues(enumValueSet.hasUnknownValues());
		// The sets are copied so that later changes to either set do not show in the other.
		if (enumValueSet.knownValues != null) {
			knownValues = new HashSet(enumValueSet.knownValues);
		}
		if (enumValueSet.knownNonValues != null) {
			knownNonValues = new HashSet(enumValueSet.knownNonValues);
		}
	} else {
		// prefer to be unknown values (so tests for known values will fail - union won't have values)
		setHasUnknownValues(true);
	}
}

@Override
public void setType(TypeSet type) {
	if (!(type instanceof EnumTypeSet)) {
		throw new IllegalArgumentException("Illegal type set for enumerated value set: " + type);		
	}
	
	super.setType(type);
}

@Override
public void setCanBeNonNull(boolean canBeNonNull) {
	super.setCanBeNonNull(canBeNonNull);
	
	// no values if not canBeNonNull 
	if (!canBeNonNull) {
		setHasUnknownValues(false);
		knownValues = null;
		knownNonValues = null;
	}
}

/**
 * With null possible, the set is a singleton only when null is its only value; otherwise it needs
 * no unknown values and exactly one known constant.
 */
public boolean isSingleton() {
	if (canBeNull()) {
		return !canBeNonNull();
	} else if (hasOnlyKnownValues() && knownValues != null && knownValues.size() == 1) {
		return true;
	}
	return false;
}

public boolean hasUnknownValues() {
	return getFlag(HAS_UNKNOWN_VALUES_MASK);
}

public boolean hasOnlyKnownValues() {
	return !hasUnknownValues();
}

public void setHasUnknownValues(boolean hasUnknown) {
	ensureUnlocked();
	if (hasUnknown) {
		setFlag(HAS_UNKNOWN_VALUES_MASK);
	} else {
		clearFlag(HAS_UNKNOWN_VALUES_MASK);
	}
}

/**
 * A zero-length array has no elements to change, so one instance serves every caller; otherwise a
 * fresh array is built on each call.
 */
public IVariableBinding[] getKnownValues() {
	if (knownValues == null) {
		return EMPTY_VALUES;
	} else {
		return (IVariableBinding[]) knownValues.toArray(new IVariableBinding[knownValues.size()]);
	}
}

public void addKnownValue(IVariableBinding enumConstant) {
	ensureUnlocked();
	if (knownValues == null) {
		knownValues = new HashSet();
	}
	knownValues.add(enumConstant);
}

/**
 * knownValues is kept null rather than empty, so null means "no known values" throughout this
 * class.
 */
public void removeKnownValue(IVariableBinding enumConstant) {
	if (knownValues != null) {
		ensureUnlocked();
		knownValues.remove(enumConstant);
		if (knownValues.isEmpty()) {
			knownValues = null;
		}
	}
}


/**
 * Check if the given enumeration constant is known to not be enclosed in the current set.
 * @param enumConstant
 * @return true if the enumConstant is known not to be in the set of values
 */
public boolean hasKnownNonValue(IVariableBinding enumConstant) {
	return (knownNonValues != null && knownNonValues.contains(enumConstant));
}


public IVariableBinding[] getKnownNonValues() {
	if (knownNonValues == null) {
		return EMPTY_VALUES;
	} else {
		return (IVariableBinding[]) knownNonValues.toArray(new IVariableBinding[knownNonValues.size()]);
	}
}

public void addKnownNonValue(IVariableBinding enumConstant) {
	ensureUnlocked();
	if (knownNonValues == null) {
		knownNonValues = new HashSet();
	}
	knownNonValues.add(enumConstant);
}

/**
 * The lock is checked only when there is a set to remove from; an emptied set becomes null.
 */
public void removeKnownNonValue(IVariableBinding enumConstant) {
	if (knownNonValues != null) {
		ensureUnlocked();
		knownNonValues.remove(enumConstant);
		if (knownNonValues.isEmpty()) {
			knownNonValues = null;
		}
	}
}

/**
 * Create a deep copy of the ValueSet for that it can be safely mutated without
 * affecting the original.
 * @return a deep copy of this ValueSet for mutation
 */
public ReferenceValueSet copy() {
	// The cast requires super.copy() to return an EnumValueSet, or a ClassCastException follows.
	EnumValueSet copy = (EnumValueSet) super.copy();
	copy.setHasUnknownValues(copy.hasUnknownValues());
	// Fresh sets, so mutating the copy leaves this set unchanged.
	if (knownValues != null) {
		copy.knownValues = new HashSet(knownValues);
	}
	if (knownNonValues != null) {
		copy.knownNonValues = new HashSet(knownNonValues);
	}
	return copy;
}

public void accept(ValueSetVisitor visitor) {
	visitor.visit(this);
}

/**
 * @see com.lanrivia.eclipse.analysis.dataflow.values.ValueSet#union(ValueSet)
 */
public ValueSet union(ValueSet values) throws IncompatibleTypesException {
	// If the base union is not an EnumValueSet, it is returned without any enum bookkeeping.
	ReferenceValueSet union = (ReferenceValueSet) super.union(values);

	if (union instanceof EnumValueSet && values instanceof EnumValueSet) {
		EnumValueSet enumSet = (EnumValueSet) union;
		EnumValueSet other = (EnumValueSet) values;

		// A constant stays known-absent only if it is absent from both sides. E.g. known {A} and
		// {B} with non-values {C,D} and {C} give known {A,B} and non-values {C}.
		enumSet.setHasUnknownValues(hasUnknownValues() || other.hasUnknownValues());
		enumSet.knownValues = union(enumSet.knownValues, other.knownValues);
		enumSet.knownNonValues = intersect(enumSet.knownNonValues, other.knownNonValues);
	}

	return union;
}

/**
 * @see com.lanrivia.eclipse.analysis.dataflow.values.ValueSet#intersection(ValueSet)
 */
public ValueSet intersection(ValueSet values) throws IncompatibleTypesException {
	ReferenceValueSet intersection = (ReferenceValueSet) super.intersection(values);
	
	if (intersection instanceof EnumValueSet) {
		EnumValueSet enumSet = (EnumValueSet) intersection;		
		
		// The dual of union: unknown values only if both have them; a constant known absent on
		// either side is absent from the result.
		enumSet.setHasUnknownValues(hasUnknownValues() && enumSet.hasUnknownValues());
		enumSet.knownValues = intersect(enumSet.knownValues, knownValues);
		enumSet.knownNonValues = union(enumSet.knownNonValues, knownNonValues);
	}
	
	return intersection;
}

public ValueSet difference(ValueSet values) throws IncompatibleTypesException {
	ReferenceValueSet difference = (ReferenceValueSet) super.difference(values);
	
	// Enum bookkeeping is applied only when this set has known values; otherwise the base
	// difference is returned as is.
	if (difference instanceof EnumValueSet && values instanceof EnumValueSet && knownValues != null) {
		EnumValueSet enumSet = (EnumValueSet) difference;		
		EnumValueSet other = (EnumValueSet) values;
		
		enumSet.setHasUnknownValues(hasUnknownValues());
		enumSet.knownValues = difference(enumSet.knownValues, other.knownValues);
		enumSet.knownNonValues = union(enumSet.knownNonValues, other.knownValues);
	}
	
	return difference;
}

/**
 * @see com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet#castTo(TypeSet)
 */
public ReferenceValueSet castTo(TypeSet type) {
	// Enum targets go through the copying constructor so known values and non-values carry over.
	if (type instanceof EnumTypeSet) {
		
		return new EnumValueSet(this, type);
	} else {
		return super.castTo(type);
	}
}

/**
 * @see com.lanrivia.eclipse.analysis.dataflow.values.ValueSet#printElementsOn(StringBuffer)
 */
protected void printElementsOn(StringBuffer buffer) {
	boolean needsComma = false;
	if (canBeNull()) {
		buffer.append("null");
		needsComma = true;
	}
		
	if (canBeNonNull()) {
		if (knownValues != null) {
			Iterator values = knownValues.iterator();
			while (values.hasNext()) {
				if (needsComma) {
					buffer.append(", ");
				}
				buffer.append(values.next());
				needsComma = true;
			}
		}
		if (knownNonValues != null) {
			Iterator values = knownNonValues.iterator();
			while (values.hasNext()) {
				if (needsComma) {
					buffer.append(", ");
				}
				buffer.append("~").append(values.next());
				needsComma = true;
			}
		}		
	}
	
	// Unknown values are written as "~null".
	if (hasUnknownValues()) {
		if (needsComma) {
			buffer.append(", ");
		}
		buffer.append("~null");
	}
}

protected ReferenceValueSet copy(TypeSet type) {
	if (type instanceof EnumTypeSet) {		
		// Unlike castTo, this also carries over the field and pseudo-variable maps.
		EnumValueSet result = new EnumValueSet(this, type);

		result.copyFieldMapFrom(this);
		result.copyPseudoVariableMapFrom(this);
		
		result.setHasUnknownValues(hasUnknownValues());
		if (knownValues != null) {
			result.knownValues = new HashSet(knownValues);
		}
		if (knownNonValues != null) {
			result.knownNonValues = new HashSet(knownNonValues);
		}
		return result;
	} else {
		return super.copy(type);
	}
}

/**
 * Perform the union operation on left and right, defined as containing all of the elements
 * found in either left or right.  If both arguments are null, null is returned.
 * @param left A hash set
 * @param right A hash set
 * @return The union of the given sets; <code>left</code> is modified and returned when non-null,
 * otherwise a copy of <code>right</code>.
 */
private HashSet union(HashSet left, HashSet right) {
	// When left is null, right is copied so the result never aliases right; otherwise left is
	// changed in place, so callers must own left.
	if (left == null) {
		if (right == null) {
			return null;
		} else {
			return new HashSet(right);
		}
	} else {
		if (right == null) {
			return left;
		} else {
			left.addAll(right);
			return left;
		}
	}
}

/**
 * Perform the intersection operation on left and right, defined as containing all of the elements
 * found in both left and right.  If either argument is null, null is returned.
 * 
 * @param left  A hash set
 * @param right  A hash set
 * @return  The intersection of the given sets, computed by modifying <code>left</code>; null if empty.
 */
private HashSet intersect(HashSet left, HashSet right) {
	if (left == null || right == null) {
		return null;
	} else {
		// Removal goes through the iterator, since removing from the set during the loop would
		// throw ConcurrentModificationException.
		Iterator leftValues = left.iterator();
		while (leftValues.hasNext()) {
			Object leftValue = leftValues.next();
			if (!right.contains(leftValue)) {
				leftValues.remove();
			}
		}
		// An empty result becomes null to keep the null-for-empty rule.
		if (left.isEmpty()) {
			return null;
		} else {
			return left;
		}
	}
}

/**
 * Perform the difference operation on left and right, defined as containing all of the elements
 * found in left and not found in right.  If left is null, null is returned.  If right is null,
 * left is returned.
 * 
 * @param left  A hash set
 * @param right  A hash set
 * @return  left - right
 */
private HashSet difference(HashSet left, HashSet right) {
	if (left == null) {
		return null;
	} else {
		if (right != null) {
			Iterator leftValues = left.iterator();
			while (leftValues.hasNext()) {
				Object leftValue = leftValues.next();
				if (right.contains(leftValue)) {
					leftValues.remove();
				}
			}
		}
		if (left.isEmpty()) {
			return null;
		} else {
			return left;
		}
	}
}

/**
 * No known constants, non-values or unknown values remain after this.
 */
public void becomeDefaultValue() {
	super.becomeDefaultValue();
	setHasUnknownValues(false);
	knownValues = null;
	knownNonValues = null;
}

public void becomeEmptyValue() {
	super.becomeEmptyValue();
	setHasUnknownValues(false);
	knownValues = null;
	knownNonValues = null;
}

/**
 * Existing known values and non-values are kept; only the unknown flag is raised.
 */
public void becomeNonNullValue() {
	super.becomeNonNullValue();
	setHasUnknownValues(true);
}

/**
 * Every constant becomes possible, so specific knowledge about constants is discarded.
 */
public void becomeUniversalValue() {
	super.becomeUniversalValue();
	setHasUnknownValues(true);
	knownValues = null;
	knownNonValues = null;
}

}
