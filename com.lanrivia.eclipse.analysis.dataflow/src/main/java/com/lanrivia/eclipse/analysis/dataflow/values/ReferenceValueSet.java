/*
 * Models the possible values of a reference-typed expression for dataflow analysis: whether it may
 * be null and/or non-null, an optional type set, per-field derived variables, named
 * pseudo-variables and arbitrary properties. The lock bit makes a set read-only, so setters call
 * ensureUnlocked and throw once lock() is called, and callers obtain an editable instance through
 * getModifiableCopy. Set operations (union, intersection, difference, castTo) build results
 * through copy or copy(TypeSet), which pick an array, string, class or enum subclass from the
 * type. Copying rebuilds both variable maps so each copied variable is owned by the new set.
 */
package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.type.EnumTypeSet;
import com.lanrivia.eclipse.analysis.dataflow.type.TypeSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.DerivedVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.utilities.binding.IVariableBindingUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

public class ReferenceValueSet extends ValueSet implements Cloneable {
	/**
	 * Bit set of LOCKED_MASK, CAN_BE_NULL_MASK and CAN_BE_NON_NULL_MASK; the two nullness bits
	 * give four states, from empty (neither) to universal (both).
	 */
	private int flags;
	private TypeSet typeSet;
	/**
	 * Keyed by the raw key of a field binding, so each field maps to one variable per set; created
	 * eagerly, unlike the two maps below.
	 */
	private HashMap fieldMap = new HashMap();
	/**
	 * Created on first definePseudoVariable; readers treat null as empty.
	 */
	private HashMap pseudoVariableMap;
	/**
	 * Created on the first non-null setProperty and set back to null when its last entry is
	 * removed.
	 */
	private HashMap propertiesMap;

	/* Flag field definitions. */
	private static final int LOCKED_MASK = 0x01;
	private static final int CAN_BE_NULL_MASK = 0x02;
	private static final int CAN_BE_NON_NULL_MASK = 0x04;

	public ReferenceValueSet() {
		super();
	}

	/**
	 * Copy constructor: the lock bit is cleared so the copy is editable, the type set is shared by
	 * reference, variables are copied to belong to this set, and properties go into a new map.
	 */
	public ReferenceValueSet(ReferenceValueSet valueSet) {
		super();
		flags = valueSet.flags & ~LOCKED_MASK;
		typeSet = valueSet.typeSet;
		copyFieldMapFrom(valueSet);
		copyPseudoVariableMapFrom(valueSet);
		propertiesMap = copyPropertiesMap(valueSet.propertiesMap);
	}

	public boolean isLocked() {
		return getFlag(LOCKED_MASK);
	}

	public void lock() {
		setFlag(LOCKED_MASK);
	}

	/**
	 * Returns this when unlocked, so callers may be editing the receiver itself rather than a
	 * copy.
	 */
	public ReferenceValueSet getModifiableCopy() {
		if (isLocked()) {
			return copy();
		} else {
			return this;
		}
	}

	public String getTypeName() {
		if (typeSet != null) {
			ITypeBinding typeBinding = typeSet.getTypeBinding();
			if (typeBinding == null) {
				return "<unknown>"; //$NON-NLS-1$
			} else {
				return typeBinding.getQualifiedName();
			}
		}
		return "<unknown>"; //$NON-NLS-1$
	}

	public TypeSet getType() {
		return typeSet;
	}

	public void setType(TypeSet type) {
		ensureUnlocked();
		typeSet = type;
	}

	public boolean canBeNull() {
		return getFlag(CAN_BE_NULL_MASK);
	}

	public void setCanBeNull(boolean canBeNull) {
		ensureUnlocked();
		if (canBeNull) {
			setFlag(CAN_BE_NULL_MASK);
		} else {
			clearFlag(CAN_BE_NULL_MASK);
		}
	}

	public boolean canBeNonNull() {
		return getFlag(CAN_BE_NON_NULL_MASK);
	}

	public void setCanBeNonNull(boolean canBeNonNull) {
		ensureUnlocked();
		if (canBeNonNull) {
			setFlag(CAN_BE_NON_NULL_MASK);
		} else {
			clearFlag(CAN_BE_NON_NULL_MASK);
		}
	}

	/**
	 * True only for the flag state null-yes, non-null-no; isSingleton and isNull below test the
	 * same state.
	 */
	public boolean canOnlyBeNull() {
		if (canBeNull() && !canBeNonNull()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean canOnlyBeNonNull() {
		if (canBeNonNull() && !canBeNull()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isEmpty() {
		if (!canBeNull() && !canBeNonNull()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSingleton() {
		if (canBeNull() && !canBeNonNull()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isNull() {
		if (canBeNull() && !canBeNonNull()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * If non-null is already excluded, returns the receiver unchanged; otherwise clears the
	 * non-null bit on this set or, when locked, on a fresh copy.
	 */
	public ReferenceValueSet onlyNull() {
		if (!canBeNonNull()) {
			return this;
		}
		ReferenceValueSet result = getModifiableCopy();
		result.setCanBeNonNull(false);
		return result;
	}

	public ReferenceValueSet notNull() {
		if (!canBeNull()) {
			return this;
		}
		ReferenceValueSet result = getModifiableCopy();
		result.setCanBeNull(false);
		return result;
	}

	public Variable[] getFieldVariables() {
		return (Variable[]) fieldMap.values().toArray(
				new Variable[fieldMap.size()]);
	}

	public boolean hasField(IVariableBinding variableBinding) {
		return fieldMap.containsKey(IVariableBindingUtilities
				.getRawKey(variableBinding));
	}

	/**
	 * Lazily creates a DerivedVariable owned by this set, so repeated lookups of the same field
	 * return the same variable.
	 */
	public Variable getField(IVariableBinding variableBinding) {
		String variableKey = IVariableBindingUtilities.getRawKey(variableBinding);
		Variable variable = (Variable) fieldMap.get(variableKey);
		if (variable == null) {
			variable = new DerivedVariable(variableBinding, this);
			fieldMap.put(variableKey, variable);
		}
		return variable;
	}

	public boolean hasPseudoVariables() {
		if (pseudoVariableMap != null && pseudoVariableMap.size() > 0) {
			return true;
		}
		return false;
	}

	public String[] getPseudoVariableNames() {
		if (pseudoVariableMap == null) {
			return new String[0];
		}
		return (String[]) pseudoVariableMap.keySet().toArray(
				new String[pseudoVariableMap.size()]);
	}

	public PseudoVariable[] getPseudoVariables() {
		if (pseudoVariableMap == null) {
			return new PseudoVariable[0];
		}
		return (PseudoVariable[]) pseudoVariableMap.values().toArray(
				new PseudoVariable[pseudoVariableMap.size()]);
	}

	public PseudoVariable getPseudoVariable(String variableName) {
		if (pseudoVariableMap == null) {
			return null;
		}
		return (PseudoVariable) pseudoVariableMap.get(variableName);
	}

	public PseudoVariable definePseudoVariable(String variableName,
			PseudoVariable variable) {
		if (pseudoVariableMap == null) {
			pseudoVariableMap = new HashMap();
		}
		pseudoVariableMap.put(variableName, variable);
		return variable;
	}

	/**
	 * Makes a new PseudoVariable that reuses the given one's accessor but belongs to this set,
	 * replacing any entry with the same name.
	 */
	public PseudoVariable definePseudoVariableBasedOnExisting(
			String variableName, PseudoVariable pseudoVariable) {
		return definePseudoVariable(variableName, new PseudoVariable(
				pseudoVariable.getVariableAccessor(), this));
	}

	/**
	 * Because null values are never stored, a missing key and a cleared property both yield
	 * defaultValue.
	 */
	public Object getProperty(String propertyName, Object defaultValue) {
		if (propertiesMap == null) {
			return defaultValue;
		}
		Object value = propertiesMap.get(propertyName);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Passing null removes the property; when that empties the map it is dropped so no empty map
	 * is kept.
	 */
	public void setProperty(String propertyName, Object propertyValue) {
		if (propertiesMap == null) {
			if (propertyValue == null) {
				return;
			}
			propertiesMap = new HashMap();
		}
		if (propertyValue == null) {
			propertiesMap.remove(propertyName);
			if (propertiesMap.isEmpty()) {
				propertiesMap = null;
			}
		} else {
			propertiesMap.put(propertyName, propertyValue);
		}
	}

	/**
	 * Pairs up the two sets' field variables by key: any field known only to otherSet first gets a
	 * matching DerivedVariable here, then states.identical links each pair; fields known only to
	 * this set are not visited.
	 */
	public void identical(VariableStates states, ReferenceValueSet otherSet)
			throws IncompatibleTypesException {
		Iterator entries = otherSet.fieldMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			Variable thisVariable = (Variable) fieldMap.get(entry.getKey());
			Variable otherVariable = (Variable) entry.getValue();
			if (thisVariable == null) {
				thisVariable = new DerivedVariable(
						otherVariable.getVariableBinding(), this);
				fieldMap.put(entry.getKey(), thisVariable);
			}
			states.identical(thisVariable, otherVariable);
		}
	}

	public ReferenceValueSet copy() {
		try {
			// Object.clone is shallow, so the lock bit is cleared, the variable maps are
			// rebuilt with copies owned by the new set, and the properties map is copied.
			ReferenceValueSet copy = (ReferenceValueSet) clone();
			copy.clearFlag(LOCKED_MASK);
			copy.copyFieldMapFrom(this);
			copy.copyPseudoVariableMapFrom(this);
			copy.propertiesMap = copyPropertiesMap(propertiesMap);
			return copy;
		} catch (CloneNotSupportedException cnse) {
			return null; // will never happen
		}
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		if (!(object instanceof ReferenceValueSet)) {
			return false;
		}
		ReferenceValueSet otherSet = (ReferenceValueSet) object;
		if (getFlagsForEquals() != otherSet.getFlagsForEquals()) {
			return false;
		}
		if (typeSet == null && otherSet.typeSet == null) {
			return true;
		}
		if (typeSet == null || otherSet.typeSet == null) {
			return false;
		}
		return typeSet.equals(otherSet.typeSet);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses the same inputs as equals; e.g. a null-only set with no type has flags 0x02,
		// getFlagsForEquals gives 0x03, so the hash is 3.
		return ((typeSet == null ? 0 : typeSet.hashCode()) << 2) + getFlagsForEquals();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');
		buffer.append(typeSet);
		buffer.append(": "); //$NON-NLS-1$
		printElementsOn(buffer);
		buffer.append('}');
		return buffer.toString();
	}

	public void accept(ValueSetVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * The result's type is the other's when this one is untyped, this one's when the other is
	 * untyped, else the union of both; nullness bits are ORed, so {null} ∪ {~null} gives both.
	 */
	public ValueSet union(ValueSet values) throws IncompatibleTypesException {
		if (!(values instanceof ReferenceValueSet)) {
			throw new IncompatibleTypesException(this, values);
		}
		ReferenceValueSet referenceValues = (ReferenceValueSet) values;
		ReferenceValueSet union;
		if (referenceValues.typeSet == null) {
			union = copy();
		} else if (typeSet == null) {
			union = copy(referenceValues.typeSet);
		} else {
			union = copy(typeSet.union(referenceValues.typeSet));
		}
		union.setCanBeNull(canBeNull() || referenceValues.canBeNull());
		union.setCanBeNonNull(canBeNonNull() || referenceValues.canBeNonNull());
		return union;
	}

	/**
	 * An untyped operand makes the result untyped; nullness bits are ANDed, so {null, ~null} ∩
	 * {~null} keeps only ~null.
	 */
	public ValueSet intersection(ValueSet values)
			throws IncompatibleTypesException {
		if (!(values instanceof ReferenceValueSet)) {
			throw new IncompatibleTypesException(this, values);
		}
		ReferenceValueSet referenceValues = (ReferenceValueSet) values;
		ReferenceValueSet intersection;
    if (typeSet == null || referenceValues.typeSet == null) {
      intersection = copy((TypeSet)null);
		} else {
			intersection = copy(typeSet.intersection(referenceValues.typeSet));
		}
		intersection.setCanBeNull(canBeNull() && referenceValues.canBeNull());
		intersection
				.setCanBeNonNull(canBeNonNull() && referenceValues.canBeNonNull());
		return intersection;
	}

	/**
	 * Only the null bit is subtracted: it survives when this set may be null and the other may
	 * not; the non-null bit is kept as copied.
	 */
	public ValueSet difference(ValueSet values)
			throws IncompatibleTypesException {
		if (!(values instanceof ReferenceValueSet)) {
			throw new IncompatibleTypesException(this, values);
		}
		ReferenceValueSet difference;
		difference = copy();
		difference
				.setCanBeNull(canBeNull() && !((ReferenceValueSet) values).canBeNull());
		return difference;
	}

	/**
	 * Narrows to the intersection of the current and requested types, then picks the result class
	 * by testing array, string, class and enum in that order.
	 */
	public ReferenceValueSet castTo(TypeSet type) {
		if (type == null) {
			throw new IllegalArgumentException(
					"Cannot cast to unknown type");
		}
		type = getType().intersection(type);
		ReferenceValueSet result;
		if (type.isArray()) {
			result = new ArrayValueSet(this);
		} else if (type.isString()) {
			result = new StringValueSet(this, type.getTypeBinding());
		} else if (type.isClass()) {
			result = new ClassValueSet(this);
		} else if (type instanceof EnumTypeSet) {
			result = new EnumValueSet(this, type);
		} else {
			result = new ReferenceValueSet(this);
		}
		result.setType(type);
		return result;
	}

	/**
	 * A reference that may be null contributes the known value "null", matching how Java converts
	 * a null reference in string conversion.
	 */
	public StringValueSet convertToString(ITypeBinding stringType) {
		StringValueSet result = createNonNullString(stringType);
		if (canBeNull()) {
			result.addKnownValue("null"); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * The masks are small positive ints, so any set bit makes the AND positive.
	 */
	protected boolean getFlag(int flagMask) {
		if ((flags & flagMask) > 0) {
			return true;
		}
		return false;
	}

	protected void setFlag(int flagMask) {
		flags |= flagMask;
	}

	protected void clearFlag(int flagMask) {
		flags &= ~flagMask;
	}

	/**
	 * ORing in the lock bit keeps locked and unlocked sets with equal content from differing in
	 * equals and hashCode.
	 */
	protected int getFlagsForEquals() {
		return flags | LOCKED_MASK;
	}

	protected void ensureUnlocked() {
		if (isLocked()) {
			throw new IllegalStateException(
					"Cannot modify locked value set"); //$NON-NLS-1$
		}
	}

	public Iterator getPseudoVariableEntries() {
		if (pseudoVariableMap == null) {
			ArrayList emptyList = new ArrayList();
			return emptyList.iterator();
		}
		return pseudoVariableMap.entrySet().iterator();
	}

	/**
	 * Linear scan over all names; the order of the returned names follows HashMap iteration and is
	 * not specified.
	 */
	public String[] getPseudoVariableNamesWithPrefix(String prefix) {
		if (pseudoVariableMap == null) {
			return new String[0];
		}
		List variableNames = new ArrayList();
		Iterator keys = pseudoVariableMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (key.startsWith(prefix)) {
				variableNames.add(key);
			}
		}
		return (String[]) variableNames.toArray(new String[variableNames.size()]);
	}

	/**
	 * Writes "null" and "~null" for the two nullness bits, separated by a comma when both are set,
	 * and nothing when the set is empty.
	 */
	protected void printElementsOn(StringBuffer buffer) {
		boolean needsComma = false;
		if (canBeNull()) {
			buffer.append("null"); //$NON-NLS-1$
			needsComma = true;
		}
		if (canBeNonNull()) {
			if (needsComma) {
				buffer.append(", "); //$NON-NLS-1$
			}
			buffer.append("~null"); //$NON-NLS-1$
			needsComma = true;
		}
	}

	/**
	 * A null type falls back to copy(), keeping the current type; otherwise the subclass is chosen
	 * by the same order as castTo and both variable maps are rebuilt for the result.
	 */
	protected ReferenceValueSet copy(TypeSet type) {
		if (type == null) {
			return copy();
		}
		ReferenceValueSet result;
		if (type.isArray()) {
			result = new ArrayValueSet(this);
		} else if (type.isString()) {
			result = new StringValueSet(this, type.getTypeBinding());
		} else if (type.isClass()) {
			result = new ClassValueSet(this);
		} else if (type instanceof EnumTypeSet) {
			result = new EnumValueSet(this, type);
		} else {
			result = new ReferenceValueSet(this);
		}
		result.setType(type);
		result.copyFieldMapFrom(this);
		result.copyPseudoVariableMapFrom(this);
		return result;
	}

	protected void copyFieldMapFrom(ReferenceValueSet source) {
		if (source.fieldMap == null) {
			return;
		}
		fieldMap = copyVariableMap(source.fieldMap, this);
	}

	protected void copyPseudoVariableMapFrom(ReferenceValueSet source) {
		if (source.pseudoVariableMap == null) {
			return;
		}
		pseudoVariableMap = copyVariableMap(source.pseudoVariableMap, this);
	}

	/**
	 * Each variable is copied through copyFor(owner), so entries in the new map refer to the new
	 * set rather than the source.
	 */
	private HashMap copyVariableMap(HashMap variableMap, ReferenceValueSet owner) {
		if (variableMap == null) {
			return null;
		}
		HashMap copy = new HashMap(variableMap.size());
		Iterator entries = variableMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			copy.put(entry.getKey(), ((Variable) entry.getValue())
					.copyFor(owner));
		}
		return copy;
	}

	/**
	 * Shallow copy: the map is new but its values are shared with the source.
	 */
	private HashMap copyPropertiesMap(HashMap map) {
		if (map == null) {
			return null;
		}
		return new HashMap(map);
	}

	/**
	 * The four become methods set both nullness bits, so each throws when the set is locked; the
	 * default state is null-only.
	 */
	public void becomeDefaultValue() {
		setCanBeNull(true);
		setCanBeNonNull(false);
	}

	public void becomeEmptyValue() {
		setCanBeNull(false);
		setCanBeNonNull(false);
	}

	public void becomeNonNullValue() {
		setCanBeNull(false);
		setCanBeNonNull(true);
	}

	public void becomeUniversalValue() {
		setCanBeNull(true);
		setCanBeNonNull(true);
	} 
}
