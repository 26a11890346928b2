/*
 * Tracks, for a dataflow analysis, the value set each variable may hold, keeping both an original
 * and a current value per variable so its value on entry can be told apart from its value after
 * updates. Variables never point at value sets directly: each maps to a pair of identity-only
 * handles, and handles map to value sets, so variables sharing one handle are aliases that see
 * every write to it. Reads and writes create entries on demand, seeding unknown variables with
 * their universal value and setting the modified flag. union and intersection combine two states
 * through applyFunction, which builds a fresh instance whose handle sharing keeps only the
 * aliasing both inputs agree on. With debug tracing on, most operations call validateState before
 * and after to check the two maps agree.
 */
package com.lanrivia.eclipse.analysis.dataflow.state;

import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/// <summary>
/// Dataflow analysis propability manager.
/// </summary>
public class VariableStates
{
	/////////////////////////////////////////////////////////////////////////////////
	// STATIC FIELDS
	/////////////////////////////////////////////////////////////////////////////////

	private static final boolean DEBUG =
		Tracer.isTracing("com.lanrivia.eclipse.analysis.dataflow/debug/variableStates");

	/////////////////////////////////////////////////////////////////////////////////
	// FIELDS
	/////////////////////////////////////////////////////////////////////////////////

	private boolean modified = false;

	// Maps Variable to ValueHandlePair
	private HashMap dataMap = null;

	// Maps ValueHandle to ValueSet
	private HashMap valueMap = null;

	/////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	/////////////////////////////////////////////////////////////////////////////////

	public VariableStates()
	{
		// A new instance starts with both maps null, which counts as empty; the maps are created
		// on first use.
		if (DEBUG)
			validateState();
	}

	/**
	 * Copies another state so later edits here leave it alone: each handle pair is duplicated, but
	 * the pairs still point at the same handle objects and the value map is a shallow copy, so
	 * both states share ValueHandle keys and ValueSet objects. Because handles compare by
	 * identity, aliasing between variables carries over exactly. The copy starts unmodified
	 * whatever the source's flag.
	 */
	public VariableStates(VariableStates other)
	{
		if (DEBUG) {
			validateState();
			other.validateState();
		}

		if (other.dataMap != null) {
			this.dataMap = new HashMap();
			for (Iterator i = other.dataMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				// A new pair per variable is needed because replaceValue, assign and identical
				// change pairs in place; sharing the pair object would carry those changes into
				// the source.
				dataMap.put(entry.getKey(), new ValueHandlePair((ValueHandlePair) entry.getValue()));
			}
		}
		// A source with a data map also has a value map (validateState checks that both are null
		// together), so the copy keeps that rule.
		if (other.valueMap != null)
			this.valueMap = new HashMap(other.valueMap);
		this.modified = false;

		if (DEBUG) {
			validateState();
			other.validateState();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	/////////////////////////////////////////////////////////////////////////////////

	public boolean isModified() {
		return this.modified;
	}

	/**
	 * Locks every stored value set, originals and currents alike.
	 */
	public void lock() {
		if (valueMap != null) {
			for (Iterator i = valueMap.values().iterator(); i.hasNext();) {
				ValueSet valueSet = (ValueSet) i.next();
				valueSet.lock();
			}
		}
	}

	public boolean isEmpty()
	{
		if (DEBUG)
			validateState();

		return (dataMap == null || dataMap.isEmpty());
	}

	public int getNumberOfVariables()
	{
		return ((dataMap == null) ? 0 : dataMap.size());
	}

	/**
	 * Returns an iterator over an empty key set when nothing is tracked, so callers need no null
	 * check.
	 */
	public Iterator getVariables() {
		return (dataMap == null) ? new HashMap().keySet().iterator() : dataMap.keySet().iterator();
	}

	/**
	 * Unlike getValue this never registers the variable: it reports false for null, for an unknown
	 * variable, or when the current handle has no entry in the value map.
	 */
	public boolean hasValueFor(Variable variable)
	{
		if (variable == null || dataMap == null || valueMap == null)
			return false;

		ValueHandle data = getCurrentHandle(variable);
		if (data == null)
			return false;

		return valueMap.containsKey(data);
	}

	/**
	 * Returns the current value set, shared with every alias of the variable. An unknown variable
	 * is registered first by getOrCreateCurrentHandle with its universal value as both original
	 * and current, which also sets modified, so a plain read can change the state.
	 */
	public ValueSet getValue(Variable variable)
	{
		if (DEBUG)
			validateState();
			
		if (valueMap == null)
			valueMap = new HashMap();

		ValueHandle data = getOrCreateCurrentHandle(variable);

		ValueSet state = (ValueSet) valueMap.get(data);
		// Reached only when the handle maps to null, since new pairs always get a universal value;
		// storing it makes later reads return the same object.
		if (state == null) {
			// return the variable's "universal value"
			state = variable.getUniversalValue();
			valueMap.put(data, state);
			modified = true;
		}
		
		if (DEBUG)
			validateState();

		return state;
	}

	/**
	 * Same lookup as getValue but through the original handle; for a variable whose two handles
	 * are still one object, both methods return the same set.
	 */
	public ValueSet getOriginalValue(Variable variable)
	{
		if (DEBUG)
			validateState();

		if (valueMap == null)
			valueMap = new HashMap();

		ValueHandle data = getOrCreateOriginalHandle(variable);

		ValueSet state = (ValueSet) valueMap.get(data);
		if (state == null) {
			// return the variable's "universal value"
			state = variable.getUniversalValue();
			valueMap.put(data, state);
			modified = true;
		}

		if (DEBUG)
			validateState();

		return state;
	}

	/**
	 * Writes through the current handle, so every variable aliased to it sees the new set, and
	 * when the variable's original and current handles are still one object the original value is
	 * overwritten too; replaceValue is the variant that keeps the original.
	 */
	public void setValue(Variable variable, ValueSet values)
	{
		if (DEBUG)
			validateState();

		// The equality rejects both mismatches: a primitive variable given a ReferenceValueSet,
		// and a non-primitive variable given any other set. Example: isPrimitive true with a
		// ReferenceValueSet gives true == true, so the write is traced and dropped.
		if (variable.isPrimitive() == (values instanceof ReferenceValueSet)) {
			Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
					"Cannot set value of " + variable + " to " + values + ": " +
							variable.getVariableBinding().getType().getQualifiedName() +
							" not compatible with " +
							values.getClass().getName(),
					new Throwable());

			return;
		}

		if (valueMap == null)
			valueMap = new HashMap();

		ValueHandle data = getOrCreateCurrentHandle(variable);
		// The set is locked before it becomes reachable through the value map.
		values.lock();
		valueMap.put(data, values);
		modified = true;

		if (DEBUG)
			validateState();
	}

	/**
	 * Gives the variable a new current value without touching its original or its aliases: an
	 * existing pair gets a fresh current handle, which detaches it from any variable that shared
	 * the old one. A variable not yet known gets a new pair whose single handle serves as both
	 * original and current, so the value becomes its original as well.
	 */
	public void replaceValue(Variable variable, ValueSet values)
	{
		if (DEBUG)
			validateState();

		if (variable == null) {
			Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
					"Null variable");
			return;
		}

		// For primitive types the value sets must be ValueSet.  For reference
		// types the value sets must be ReferenceValueSet.
		if ((variable.isPrimitive() || values instanceof ReferenceValueSet) == false) {

			// Reached only for a non-primitive variable whose set is not a ReferenceValueSet; a
			// primitive variable passes the check above with any set.
			try {
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
						"Cannot replace value of " + variable + " with " + values + ": " +
							variable.getVariableBinding().getType().getQualifiedName() +
							" not compatible with " +
							values.getClass().getName(),
						new Throwable());
			} catch (Exception e) {
				// Building the trace message dereferences the binding and its type; when that
				// throws, this reports which of the two was missing.
				if (variable.getVariableBinding() == null) {
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
							"Variable has no binding");
				} else if (variable.getVariableBinding().getType() == null) {
					Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
							"Variable has no type");
				}
			}

			return;
		}

		if (dataMap == null)
			dataMap = new HashMap();

		if (valueMap == null)
			valueMap = new HashMap();

		ValueHandlePair dataPair = (ValueHandlePair) dataMap.get(variable);
		if (dataPair == null) {
			dataPair = new ValueHandlePair();
			dataMap.put(variable, dataPair);
		} else {
			// The old handle is remembered before the pair is re-pointed so it can be dropped once
			// nothing references it.
			ValueHandle previousHandle = dataPair.currentHandle;
			dataPair.setCurrentHandle(new ValueHandle());

			// For a variable whose current handle was still its original, the old handle survives
			// here because the pair keeps it as original.
			if (!hasHandle(previousHandle)) { // Only remove the old value if no variable still refers to it
				valueMap.remove(previousHandle);
			}
		}

		valueMap.put(dataPair.currentHandle, values);
		modified = true;

		if (DEBUG)
			validateState();
	}

	/**
	 * Writes through the original handle; when that is the same object as the current handle the
	 * current value changes too, which is why unionAll saves the current value before calling this
	 * and restores it afterwards with replaceValue.
	 */
	private void setOriginalValue(Variable variable, ValueSet values)
	{
		if (DEBUG)
			validateState();

		if (valueMap == null)
			valueMap = new HashMap();

		ValueHandle data = getOrCreateOriginalHandle(variable);
		values.lock();
		valueMap.put(data, values);
		modified = true;

		if (DEBUG)
			validateState();
	}

	/**
	 * Copies every current value of the other state into this one via setValue, leaving variables
	 * known only here untouched. Aliasing in the other state is not reproduced; writes land on
	 * this state's handles, so if two variables share a handle here, the one visited later in the
	 * other map's order decides the value for both.
	 */
	public void setValue(VariableStates other)
	{
		if (DEBUG)
			validateState();

		if (other.dataMap == null || other.valueMap == null)
			return;

		for (Iterator i = other.dataMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();

			setValue((Variable)entry.getKey(), (ValueSet) other.valueMap.get(
					((ValueHandlePair) entry.getValue()).currentHandle));
		}

		if (DEBUG)
			validateState();
	}

	/**
	 * Finds a variable whose original handle is the given variable's current handle, that is,
	 * whose entry value it still holds. Example: after assign(a, b) with b unchanged, a's current
	 * handle is b's original, so b is returned. The given variable is registered if unknown; null
	 * comes back when no original matches, and with several matches the first in hash order wins.
	 */
	public Variable getOriginalVariable(Variable variable)
	{
		// getValueHandle creates the pair if needed, which also makes dataMap non-null for the
		// loop below.
		ValueHandle valueHandle = getValueHandle(variable);
		for (Iterator i = dataMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (((ValueHandlePair) entry.getValue()).originalHandle == valueHandle) {
				return (Variable) entry.getKey();
			}
		}

		return null;
	}

	/**
	 * Collects the variables whose current handle stores exactly this ValueSet object; comparison
	 * is by reference, so an equal but distinct set matches nothing. The result is an empty array
	 * when nothing matches or the maps are null.
	 */
	public Variable[] getVariablesWithCurrentValue(ValueSet value)
	{
		HashSet variables = new HashSet();
		if (valueMap != null && dataMap != null) {
			for (Iterator i = valueMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry valueEntry = (Map.Entry) i.next();
				if (valueEntry.getValue() == value) {
					ValueHandle data = (ValueHandle) valueEntry.getKey();
					for (Iterator j = dataMap.entrySet().iterator(); j.hasNext();) {
						Map.Entry dataEntry = (Map.Entry) j.next();
						if (((ValueHandlePair) dataEntry.getValue()).currentHandle == data)
							variables.add(dataEntry.getKey());
					}
				}
			}
		}
		return (Variable[]) variables.toArray(new Variable[variables.size()]);
	}

	/**
	 * Looks only at current values, returning true at the first one whose isEmpty holds.
	 */
	public boolean hasVariableWithEmptyValue()
	{
		if (dataMap == null || valueMap == null)
			return false;

		for (Iterator i = dataMap.values().iterator(); i.hasNext();) {
			ValueHandlePair dataPair = (ValueHandlePair) i.next();
			ValueSet value = (ValueSet) valueMap.get(dataPair.currentHandle);
			if (value.isEmpty())
				return true;
		}

		return false;
	}

	/**
	 * Two variables are identical when they currently share a handle, as set up by assign or
	 * identical; equal sets under separate handles do not count. Unknown variables are not
	 * registered: a missing handle gives null, and the null check keeps two unknown variables from
	 * matching.
	 */
	public boolean areIdentical(Variable variable1, Variable variable2)
		throws IncompatibleTypesException
	{
		if (DEBUG)
			validateState();

		if (variable1.isPrimitive() != variable2.isPrimitive())
			return false;

		ValueHandle data1 = getCurrentHandle(variable1);
		ValueHandle data2 = getCurrentHandle(variable2);

		if (data1 != null && data1 == data2) {
			return true;
		}

		return false;
	}

	/**
	 * Makes variable1 an alias of variable2: variable1's current handle becomes variable2's, so
	 * both read and write one set from now on, while variable1's original handle is kept. Example:
	 * with a and b both unchanged, assign(a, b) points a's current at b's handle and removes
	 * nothing, since a's old current is still a's original.
	 */
	public void assign(Variable variable1, Variable variable2)
	{
		if (DEBUG)
			validateState();

		if (variable1.isPrimitive() != variable2.isPrimitive()) {
			Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
					"Cannot assign " + variable2 + " to " + variable1);
			return;
		}

		if (dataMap == null)
			dataMap = new HashMap();
		if (valueMap == null)
			valueMap = new HashMap();

		ValueHandlePair dataPair = (ValueHandlePair) dataMap.get(variable1);
		
		// An unknown variable1 is registered with its universal value first, so it keeps an
		// original handle distinct from the one it is about to share.
		if (dataPair == null) {
			dataPair = new ValueHandlePair();
			dataMap.put(variable1, dataPair);
			valueMap.put(dataPair.currentHandle, variable1.getUniversalValue());
		}
		ValueHandle previous = dataPair.currentHandle;

		// Registers variable2 with its universal value if unknown. When both arguments are the
		// same variable this returns the previous handle and the steps below change nothing.
		ValueHandle current = getOrCreateCurrentHandle(variable2);
		dataPair.setCurrentHandle(current);

		// Drops the old current set only when no pair still refers to it, keeping the rule that
		// every value-map key is referenced.
		if (!hasHandle(previous))
			valueMap.remove(previous);

		modified = true;

		if (DEBUG)
			validateState();
	}

	/**
	 * Records that both variables denote the same object: their handles merge into the first,
	 * whose value becomes the intersection of the two sets, and every pair pointing at the second
	 * handle, as original or current, is redirected to the first. Afterwards all former aliases of
	 * either variable share one handle. Unknown variables are registered with their universal
	 * value first.
	 */
	public void identical(Variable variable1, Variable variable2)
		throws IncompatibleTypesException
	{
		if (DEBUG)
			validateState();

		if (variable1.isPrimitive() != variable2.isPrimitive()) {
			Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
					"Cannot be identical: " + variable1 + " and " + variable2);
			// The getValue calls that build the exception register either variable if unknown
			// before the exception leaves.
			throw new IncompatibleTypesException(getValue(variable1), getValue(variable2));
		}

		ValueHandle data1 = getOrCreateCurrentHandle(variable1);
		ValueHandle data2 = getOrCreateCurrentHandle(variable2);

		if (data1 != data2) {
			if (valueMap == null)
				valueMap = new HashMap();

			ValueSet values1 = (ValueSet) valueMap.get(data1);
			ValueSet values2 = (ValueSet) valueMap.get(data2);

			if (values1 != null && values2 != null) {
				// Narrows the merged value; if either set is missing, the first handle keeps its
				// value as it was.
				valueMap.put(data1, values1.intersection(values2));
				// ReferenceValueSet.identical is given this state and the two sets as they were
				// before the intersection.
				if (values1 instanceof ReferenceValueSet && values2 instanceof ReferenceValueSet)
					((ReferenceValueSet) values1).identical(this, (ReferenceValueSet) values2);
			}

			// Redirecting both fields of every pair, not just variable2's, carries over aliases
			// and any original handle equal to data2; afterwards no pair refers to data2, so
			// removing it keeps the value map consistent.
			for (Iterator i = dataMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				ValueHandlePair pair = (ValueHandlePair) entry.getValue();
				pair.replaceHandle(data2, data1);
			}

			valueMap.remove(data2);
			modified = true;
		}

		if (DEBUG)
			validateState();
	}

	public void notIdentical(Variable v1, Variable v2) throws IncompatibleTypesException
	{
		// Intentionally does nothing.
	}

	/**
	 * Unregisters the variable and frees each of its handles that no remaining pair uses; aliases
	 * keep their shared set. Removing an unknown variable changes nothing and leaves modified as
	 * it was.
	 */
	public void removeVariable(Variable variable)
	{
		if (dataMap == null)
			return;

		if (DEBUG)
			validateState();

		ValueHandlePair dataPair = (ValueHandlePair) dataMap.remove(variable);
		if (dataPair != null) {
			if (!hasHandle(dataPair.originalHandle))
				valueMap.remove(dataPair.originalHandle);

			if (!hasHandle(dataPair.currentHandle))
				valueMap.remove(dataPair.currentHandle);

			modified = true;
		}

		if (DEBUG)
			validateState();
	}

	/**
	 * Compares current values only, by equals: every variable here must exist in the other state
	 * with an equal current set, and the other may hold no extra variables. Originals and aliasing
	 * are ignored, so two states that differ only in which variables share handles still compare
	 * the same.
	 */
	public boolean isSameAs(VariableStates other)
	{
		if (DEBUG)
			validateState();

		if (valueMap == null)
			return (other.valueMap == null);
		else if (other.valueMap == null)
			return false;

		for (Iterator i = dataMap.keySet().iterator(); i.hasNext();) {
			Variable variable = (Variable)i.next();
			ValueHandle data1 = getCurrentHandle(variable);
			ValueHandle data2 = other.getCurrentHandle(variable);
			if (data2 == null)
				return false;

			ValueSet values1 = (ValueSet) valueMap.get(data1);
			ValueSet values2 = (ValueSet) other.valueMap.get(data2);

			if (values1 == null) {
				if (values2 == null)
					continue;
				else
					return false;
			} else if (values2 == null || !values1.equals(values2)) {
				return false;
			}
		}

		// The first loop proved every variable here exists there; this one catches variables that
		// exist only in the other state.
		for (Iterator i = other.dataMap.keySet().iterator(); i.hasNext();) {
			Variable variable = (Variable)i.next();
			ValueHandle data1 = getCurrentHandle(variable);
			if (data1 == null)
				return false;
		}

		if (DEBUG)
			validateState();

		return true;
	}

	/**
	 * Lists the variables whose current value here reaches outside the other state's current
	 * value, that is, where values1.difference(values2) is non-empty. Variables known only here
	 * are skipped, and variables known only there are measured from this side's universal value.
	 * Any IncompatibleTypesException becomes an IllegalStateException.
	 */
	public List difference(VariableStates other)
	{
		if (DEBUG) {
			validateState();
			other.validateState();
		}
		
		List result = new ArrayList();
		for (Iterator i = getVariables(); i.hasNext();) {
			Variable variable = (Variable) i.next();

			ValueHandle data1 = getCurrentHandle(variable);
			ValueHandle data2 = other.getCurrentHandle(variable);
			if (data2 == null)
				continue;

			ValueSet values1 = (ValueSet) valueMap.get(data1);
			ValueSet values2 = (ValueSet) other.valueMap.get(data2);

			// A missing set is replaced by the universal value, checking this side first.
			if (values1 == null)
				values1 = variable.getUniversalValue();
			else if (values2 == null)
				values2 = variable.getUniversalValue();

			try {
				// For two reference sets a non-empty difference is ignored when the sets are
				// equal; for any other pairing a non-empty difference alone lists the variable.
				if (	!values1.difference(values2).isEmpty() &&
						(
							(!(values1 instanceof ReferenceValueSet)) ||
							(!(values2 instanceof ReferenceValueSet)) ||
							(!values1.equals(values2))
						)
					)
				{
					result.add(variable);
				}
			} catch (IncompatibleTypesException e) {
			
				// There should never be a type incompatibility.. a variable's value should
				// always be progagated
				throw new IllegalStateException(e.getMessage());
			}
		}

		// Variables known only to the other states are compared against the
		// universal value.
		for (Iterator i = other.getVariables(); i.hasNext();) {
			Variable variable = (Variable) i.next();

			// Variables known here were handled by the first loop.
			ValueHandle data1 = getCurrentHandle(variable);
			if (data1 != null)
				continue;

			ValueHandle data2 = other.getCurrentHandle(variable);
			ValueSet values1 = variable.getUniversalValue();
			ValueSet values2;
			// The assignment inside the condition also skips variables whose value in the other
			// state is missing.
			if (data2 == null || (values2 = (ValueSet) other.valueMap.get(data2)) == null)
				continue;

			try {
				// A variable is listed when the universal value minus the other's value is non-empty.
				if (!values1.difference(values2).isEmpty()) {
					result.add(variable);
				}
			} catch (IncompatibleTypesException e) {

				// There should never be a type incompatibility.. a variable's value should
				// always be progagated
				throw new IllegalStateException(e.getMessage());
			}
		}
		
		if (DEBUG) {
			validateState();
			other.validateState();
		}
			
		return result;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		printOn(buf);
		return buf.toString();
	}

	/**
	 * Prints one indented line per variable with its current and original sets, or a single set
	 * when they share a handle, then, if any handle is shared, a separator and one line per alias
	 * group joining its members with ==. With nothing tracked only the brackets and a line
	 * separator are printed.
	 */
	public void printOn(StringBuffer buf)
	{
		buf.append('[');
		if (dataMap != null && valueMap != null) {
			String indent = System.getProperty("line.separator") + "\t";
			// Groups variables by current handle, so any list longer than one is an alias group.
			HashMap reverseMap = new HashMap(dataMap.size());
			boolean aliases = false;
			for (Iterator i = dataMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Variable variable = (Variable) entry.getKey();
				ValueHandle data = ((ValueHandlePair) entry.getValue()).currentHandle;
				ValueHandle originalData = ((ValueHandlePair) entry.getValue()).originalHandle;
				ValueSet values = (ValueSet) valueMap.get(data);
				ValueSet originalValues = (ValueSet) valueMap.get(originalData);

				ArrayList aliasList = (ArrayList) reverseMap.get(data);
				if (aliasList == null) {
					aliasList = new ArrayList();
					reverseMap.put (data, aliasList);
				}
				aliasList.add(variable);
				if (aliasList.size() > 1)
					aliases = true;

				buf.append(indent).append(variable.toString(this));
				if (data == originalData)
					buf.append(", current = original = ").append(values);
				else
					buf.append(", current = ").append(values).append(", original =  ").append(originalValues);
			}
			if (aliases) {
				buf.append(indent).append("----------");
				for (Iterator i = reverseMap.values().iterator(); i.hasNext();) {
					ArrayList aliasList = (ArrayList) i.next();
					if (aliasList.size() > 1) {
						buf.append(indent);
						for (int j = 0; j < aliasList.size(); ++j) {
							Variable variable = (Variable) aliasList.get(j);
							if (j > 0)
								buf.append(" == ");
							buf.append(variable);
						}
					}
				}
			}
		}
		buf.append(System.getProperty("line.separator"));
		buf.append(']');
	}

	/**
	 * Joins two states. When either has no data map the result is a new empty state, not a copy of
	 * the other. Otherwise applyFunction builds a fresh state holding the per-variable unions, and
	 * a variable present on only one side gets its universal value.
	 */
	public VariableStates union(VariableStates other)
	{
		if (this.dataMap == null || other.dataMap == null) {
			// If one of the variable mappings coming into the union operation is
			// empty, then that means there's nothing to union and it doesn't matter
			// what the other mapping is.
			return new VariableStates();
		} else {
			return applyFunction(
					other,
					new BinaryValueSetFunction()
					{
						public ValueSet apply(Variable variable, ValueSet left, ValueSet right)
						{
							if (left == null || right == null) {
								// If we can't find the value in both "this" and "other" that means
								// that variable did not result from an assignment on both
								// edges arriving to this union during dataflow analysis.
								// If we can't find the value we set it to the universal value.
								return variable.getUniversalValue();
							} else {
								try {
									return left.union(right);
								} catch (IncompatibleTypesException e) {
									Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
											"Inconsistent values for a variable: " + left + " and " + right, e);
									return variable.getUniversalValue();
								}
							}
						}
					}
			);
		}
	}

	/**
	 * Unions this state with every state in the list. An empty list returns this same instance,
	 * not a copy, so changes to the result also change this.
	 */
	public VariableStates unionAll(ArrayList others)
	{
		int sourceSize = others.size();
		if (sourceSize == 0)
			// It doesn't matter we unify all of the 0 other mappings.  You're left
			// with the same variable mapping you started with.
			return this;
		else {
			// One slot more than the list holds lets this state go last; ArrayList.toArray fills
			// the first sourceSize slots and nulls the next, which the line after overwrites. The
			// list must hold only VariableStates or toArray throws ArrayStoreException.
			VariableStates[] contexts = new VariableStates[sourceSize+1];
			others.toArray(contexts);
			contexts[sourceSize] = this;
			return unionAll(contexts);
		}
	}

	/**
	 * Narrows two states into one. When exactly one side has no data map, the other instance
	 * itself is returned, not a copy; when neither has one, a new empty state. Otherwise a
	 * variable missing on one side keeps the other side's set, and incompatible sets give the
	 * universal value.
	 */
	public VariableStates intersection(VariableStates other)
	{
		if (this.dataMap == null) {
			if (other.dataMap == null) {
				// If both of the variable mappings coming into the intersection are
				// empty, then that means the result of the intersection is empty too.
				return new VariableStates();
			} else {
				// If only this mapping is empty then the result is just the other mapping.
				return other;
			}
		} else if (other.dataMap == null) {
			return this;
		} else {

			return applyFunction(
					other,
					new BinaryValueSetFunction() {
						public ValueSet apply(Variable variable, ValueSet value1, ValueSet value2) {
							// If one of the values is null, then just return the other value.
							if (value1 == null)
								return value2;
							if (value2 == null)
								return value1;
							try {
								return value1.intersection(value2);
							} catch (IncompatibleTypesException e) {
								Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
										"Inconsistent values for a variable: " + value1 + " and " + value2, e);
								return variable.getUniversalValue();
							}
						}
					}
			);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// HELPER METHODS
	/////////////////////////////////////////////////////////////////////////////////

	private VariableStates unionAll(VariableStates[] sources) {
		// Unions current and original values separately across all sources. Each variable gets its
		// own handles in the result, so no aliasing survives, and the result ends marked
		// unmodified.
		VariableStates result = new VariableStates();
		HashSet variables = new HashSet();

		for (int i = 0; i < sources.length; ++i) {
			// Any source without a data map makes the whole union empty, as in union.
			if (sources[i].dataMap == null) {
				// If one of the variable mappings coming into the union operation is
				// empty, then that means there's nothing to union and it doesn't matter
				// what the other mapping is.
				return new VariableStates();
			} else {
				variables.addAll(sources[i].dataMap.keySet());
			}
		}

		for (Iterator v = variables.iterator(); v.hasNext();) {
			Variable variable = (Variable)v.next();
			ValueHandle data, originalData;
			// sources[0] decides whether the variable appears at all: if it lacks the variable
			// both handles are null and nothing is written for it, even when later sources have
			// it.
			data = sources[0].getCurrentHandle(variable);
			originalData = sources[0].getOriginalHandle(variable);

			if (data != null) {
				ValueSet result_values = (ValueSet)sources[0].valueMap.get(data);

				// Later sources lacking the variable are skipped, while one that has it but stores
				// no set, or whose set cannot be unioned, makes the result null so no current
				// value is written. Example: sets A, B and C in three sources give
				// A.union(B).union(C).
				for (int i = 1; i < sources.length; ++i) {
					data = sources[i].getCurrentHandle(variable);
					if (data != null) {
						ValueSet source_values = (ValueSet)sources[i].valueMap.get(data);

						if (source_values == null) {
							result_values = null;
						} else if (result_values != null) {
							try {
								result_values = result_values.union(source_values);
							} catch (IncompatibleTypesException e) {
								Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
										"Inconsistent values for a variable", e);
								result_values = null;
							}
						}
					}
				}

				// setValue registers the variable with one handle for both original and current,
				// so the original written below starts out as this same set.
				if (result_values != null) {
					result.setValue(variable, result_values);
				}
			}

			if (originalData != null) {
				ValueSet result_values = (ValueSet)sources[0].valueMap.get(originalData);

				for (int i = 1; i < sources.length; ++i) {
					// originalData is reused for each source's handle here; the value from
					// sources[0] was already read.
					originalData = sources[i].getOriginalHandle(variable);
					if (originalData != null) {
						ValueSet source_values = (ValueSet)sources[i].valueMap.get(originalData);

						if (source_values == null) {
							result_values = null;
						} else if (result_values != null) {
							try {
								result_values = result_values.union(source_values);
							} catch (IncompatibleTypesException e) {
								Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompatibleTypes",
										"Inconsistent values for a variable", e);
								result_values = null;
							}
						}
					}
				}
				// setOriginalValue writes through the shared handle and would overwrite the
				// current set too, so the current set is saved first and put back with
				// replaceValue, which moves it to a fresh handle and leaves the original in the
				// old one. When no current set was written, the variable ends with the original
				// union as both values.
				if (result_values != null) {
					ValueSet current_values = result.hasValueFor(variable) ? result.getValue(variable) : null;
					result.setOriginalValue(variable, result_values);
					if (current_values != null)
						result.replaceValue(variable, current_values);
				}
			}
		}

		// The setValue calls above set modified; the merged state is reported unmodified.
		result.modified = false;

		if (DEBUG)
			validateState();

		return result;
	}

	/**
	 * Builds a new state by applying fct per variable to the values on both sides. Handles are
	 * laid out first so that variables share a handle in the result only where they share one in
	 * both inputs, for originals and for currents alike. Each handle then gets a value once,
	 * computed from the first variable of its group that is visited.
	 */
	private VariableStates applyFunction(VariableStates others, BinaryValueSetFunction fct)
	{
		if (DEBUG) {
			validateState();
			others.validateState();
		}

		VariableStates result = new VariableStates();
		result.dataMap = new HashMap();
		result.valueMap = new HashMap();

		// Create the mapping of ValueHandles to Variables and create the ValueHandlePairs map.
		Set unchangedVariables = intersection(null, getUnchangedVariables(), others.getUnchangedVariables());
		// Two variables share an original handle in the result only if they share one in both
		// states; a variable known to one state forms a group of its own.
		Map originalAliasMap = reconcileEquivalenceMaps(getOriginalVariableEquivalenceMap(), others.getOriginalVariableEquivalenceMap());
		// Same reconciliation for current handles.
		Map currentAliasMap = reconcileEquivalenceMaps(getCurrentVariableEquivalenceMap(), others.getCurrentVariableEquivalenceMap());
		Map originalHandleMap = createOriginalHandleMap(originalAliasMap);
		// A current group whose picked variable is unchanged in both inputs reuses that variable's
		// original handle, so the result keeps original == current for it.
		Map currentHandleMap = createCurrentHandleMap(currentAliasMap, originalHandleMap, unchangedVariables);

		// Run the function on the all of the variable values.
		HashSet variables = new HashSet();
		variables.addAll(dataMap.keySet());
		variables.addAll(others.dataMap.keySet());

		for (Iterator i = variables.iterator(); i.hasNext();) {
			Variable variable = (Variable)i.next();
			ValueHandle originalHandle = (ValueHandle)originalHandleMap.get(variable);
			ValueHandle currentHandle = (ValueHandle)currentHandleMap.get(variable);

			// Place the dataMap data.
			ValueHandlePair pair = new ValueHandlePair(originalHandle, currentHandle);
			result.dataMap.put(variable, pair);

			// Place the valueMap values.
			ValueHandlePair thisPair = (ValueHandlePair) this.dataMap.get(variable);
			ValueHandlePair otherPair = (ValueHandlePair) others.dataMap.get(variable);

			// Aliased variables share a handle, so only the first one visited computes its value
			// and the rest find the key present. For a reused handle the current step below is
			// skipped and the value comes from the original sets, which in both inputs are the
			// current sets too.
			if (!result.valueMap.containsKey(originalHandle)) {
				ValueSet thisValue = (thisPair == null) ? null : (ValueSet) this.valueMap.get(thisPair.originalHandle);
				ValueSet otherValue = (otherPair == null) ? null : (ValueSet) others.valueMap.get(otherPair.originalHandle);

				result.valueMap.put(originalHandle, fct.apply(variable, thisValue, otherValue));
			}
			if (!result.valueMap.containsKey(currentHandle)) {
				ValueSet thisValue = (thisPair == null) ? null : (ValueSet) this.valueMap.get(thisPair.currentHandle);
				ValueSet otherValue = (otherPair == null) ? null : (ValueSet) others.valueMap.get(otherPair.currentHandle);

				result.valueMap.put(currentHandle, fct.apply(variable, thisValue, otherValue));
			}
		}

		result.modified = false;

		if (DEBUG)
			result.validateState();

		return result;
	}

	/**
	 * Variables whose current handle is still the very object of their original handle.
	 */
	private Set getUnchangedVariables()
	{
		Set result = new HashSet();
		for (Iterator i = dataMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			ValueHandlePair pair = (ValueHandlePair) entry.getValue();
			if (pair.originalHandle == pair.currentHandle)
				result.add(entry.getKey());
		}
		return result;
	}

	/**
	 * Maps each variable to the set of all variables sharing its original handle; members of one
	 * group map to the same Set object. Unlike the current version it needs a non-null dataMap,
	 * which union and intersection check before applyFunction runs.
	 */
	private Map getOriginalVariableEquivalenceMap()
	{
		HashMap aliasesMap = new HashMap();
		HashMap variablesMap = new HashMap();
		for (Iterator i = dataMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Variable variable = (Variable) entry.getKey();
			ValueHandlePair valueHandles = (ValueHandlePair) entry.getValue();
			Set aliases = (Set) aliasesMap.get(valueHandles.originalHandle);
			if (aliases == null) {
				aliases = new HashSet();
				aliasesMap.put(valueHandles.originalHandle, aliases);
			}
			variablesMap.put(variable, aliases);
			aliases.add(variable);
		}
		return variablesMap;
	}

	/**
	 * Same grouping keyed by current handle; an absent data map yields an empty map.
	 */
	private Map getCurrentVariableEquivalenceMap()
	{
		HashMap aliasesMap = new HashMap();
		HashMap variablesMap = new HashMap();

		if (dataMap != null) {
			for (Iterator i = dataMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Variable variable = (Variable) entry.getKey();
				ValueHandlePair valueHandles = (ValueHandlePair) entry.getValue();
				Set aliases = (Set) aliasesMap.get(valueHandles.currentHandle);
				if (aliases == null) {
					aliases = new HashSet();
					aliasesMap.put(valueHandles.currentHandle, aliases);
				}
				variablesMap.put(variable, aliases);
				aliases.add(variable);
			}
		}
		return variablesMap;
	}

	/**
	 * Merges two variable-to-group maps into groups holding only variables grouped together in
	 * both. Example: if a and b share a handle in map1 but not in map2, picking a gives {a,b} ∩
	 * {a} = {a}, and b later forms {b}. A variable found in only one map becomes a group of its
	 * own, and every variable ends mapped to the Set of its group.
	 */
	private Map reconcileEquivalenceMaps(Map map1, Map map2)
	{
		HashMap result = new HashMap();
		Set variables = new HashSet();
		variables.addAll(map1.keySet());
		variables.addAll(map2.keySet());

		// Each pass removes the whole group it built, and the group always contains the picked
		// variable because each input set contains its own key, so the loop ends.
		while (variables.isEmpty() == false) {
			Variable representativeVariable = (Variable) variables.iterator().next();
			Set set1 = (Set)map1.get(representativeVariable);
			Set set2 = (Set)map2.get(representativeVariable);

			Set setUnion = intersection(representativeVariable, set1, set2);

			for (Iterator i = setUnion.iterator(); i.hasNext();) {
				Variable variable = (Variable) i.next();
				result.put(variable, setUnion);
				variables.remove(variable);
			}
		}

		return result;
	}

	/**
	 * With a null input the result is just {representativeVariable}; otherwise it holds the
	 * members of set1 also in set2. applyFunction passes null as the representative together with
	 * two non-null sets.
	 */
	private Set intersection(Variable representativeVariable, Set set1, Set set2)
	{
		Set result;
		if (set1 == null || set2 == null) {
			result = new HashSet(1);
			result.add(representativeVariable);
		} else {
			result = new HashSet(Math.min(set1.size(), set2.size()));
			for (Iterator i = set1.iterator(); i.hasNext();) {
				Variable variable = (Variable) i.next();
				if (set2.contains(variable))
					result.add(variable);
			}
		}
		return result;
	}

	/**
	 * Allocates one fresh handle per group and maps every member to it.
	 */
	private Map createOriginalHandleMap(Map aliasesMap)
	{
		Map result = new HashMap(aliasesMap.size());

		Set variables = new HashSet(aliasesMap.keySet());
		while (variables.isEmpty() == false) {
			Variable variable = (Variable) variables.iterator().next();
			Set aliases = (Set) aliasesMap.get(variable);

			ValueHandle handle = new ValueHandle();
			addValueHandle(result, handle, aliases);

			variables.removeAll(aliases);
		}

		return result;
	}

	/**
	 * Like createOriginalHandleMap, except a group reuses the original handle of its picked
	 * variable when that variable is unchanged in both inputs.
	 */
	private Map createCurrentHandleMap(Map aliasesMap, Map originalHandleMap, Set unchangedVariables)
	{
		Map result = new HashMap(aliasesMap.size());

		Set variables = new HashSet(aliasesMap.keySet());
		while (variables.isEmpty() == false) {
			Variable variable = (Variable) variables.iterator().next();
			Set aliases = (Set) aliasesMap.get(variable);

			ValueHandle currentHandle;
			if (unchangedVariables.contains(variable))
				currentHandle = (ValueHandle)originalHandleMap.get(variable);
			else
				currentHandle = new ValueHandle();

			addValueHandle(result, currentHandle, aliases);

			variables.removeAll(aliases);
		}

		return result;
	}

	private void addValueHandle(Map handleMap, ValueHandle handle, Set variables)
	{
		for (Iterator i = variables.iterator(); i.hasNext();) {
			Variable variable = (Variable) i.next();
			handleMap.put(variable, handle);
		}
	}

	/**
	 * Delegates to getOrCreateCurrentHandle, so it registers unknown variables.
	 */
	private ValueHandle getValueHandle(Variable variable)
	{
		return getOrCreateCurrentHandle(variable);
	}

	/**
	 * Linear scan for any pair still using the handle as original or current, compared by
	 * identity; removals use it to keep unreferenced handles out of the value map.
	 */
	private boolean hasHandle(ValueHandle data)
	{
		if (dataMap == null)
			return false;
		for (Iterator i = dataMap.values().iterator(); i.hasNext();) {
			ValueHandlePair dataPair = (ValueHandlePair) i.next();
			if (dataPair.currentHandle == data || dataPair.originalHandle == data)
				return true;
		}

		return false;
	}

	/**
	 * Read-only lookup: null when there is no data map or the variable is unknown, never creating
	 * a pair.
	 */
	private ValueHandle getCurrentHandle(Variable variable)
	{
		if (dataMap == null)
			return null;

		ValueHandlePair valueHandlePair = (ValueHandlePair) dataMap.get(variable);
		if (valueHandlePair == null)
			return null;

		return valueHandlePair.currentHandle;
	}

	private ValueHandle getOriginalHandle(Variable variable)
	{
		if (dataMap == null)
			return null;

		ValueHandlePair valueHandlePair = (ValueHandlePair) dataMap.get(variable);
		if (valueHandlePair == null)
			return null;

		return valueHandlePair.originalHandle;
	}

	private ValueHandle getOrCreateCurrentHandle(Variable variable)
	{
		ValueHandlePair valueHandlePair = getOrCreateValueHandlePair(variable);

		return valueHandlePair.currentHandle;
	}

	private ValueHandle getOrCreateOriginalHandle(Variable variable)
	{
		ValueHandlePair valueHandlePair = getOrCreateValueHandlePair(variable);

		return valueHandlePair.originalHandle;
	}

	/**
	 * Registers an unknown variable with a new pair whose original and current are one handle
	 * mapped to the variable's universal value, and sets modified. Every getOrCreate path passes
	 * through here, which is how reads add entries.
	 */
	private ValueHandlePair getOrCreateValueHandlePair(Variable variable)
	{
		if (this.dataMap == null)
			this.dataMap = new HashMap();

		ValueHandlePair dataPair = (ValueHandlePair) dataMap.get(variable);
		if (dataPair == null) {
			if (this.valueMap == null)
				this.valueMap = new HashMap();

			dataPair = new ValueHandlePair();
			dataMap.put(variable, dataPair);

			// Storing the value at once keeps the rule that every handle a pair references is a
			// value-map key.
			valueMap.put(dataPair.currentHandle, variable.getUniversalValue());
			this.modified = true;
		}

		if (DEBUG)
			validateState();

		return dataPair;
	}


	/**
	 * Throws IllegalStateException when the invariants break: the maps must be null together,
	 * every handle of every pair must be a value-map key, and every value-map key must be some
	 * pair's original or current handle. It is called only when DEBUG is set.
	 */
	private void validateState() {
		if (this.dataMap == null) {
			if (this.valueMap != null)
				throw new IllegalStateException("dataMap == null; valueMap != null");
		} else {
			if (this.valueMap == null)
				throw new IllegalStateException("dataMap != null; valueMap == null");

			// Make sure all value handles from the current and original handles in
			// The dataMap are in the valueMap.
			for (Iterator i = dataMap.values().iterator(); i.hasNext();) {
				ValueHandlePair valueHandlePair = (ValueHandlePair)i.next();
				if (!valueMap.containsKey(valueHandlePair.currentHandle))
					throw new IllegalStateException("currentHandle from dataMap not in valueMap");
				if (!valueMap.containsKey(valueHandlePair.originalHandle))
					throw new IllegalStateException("originalHandle from dataMap not in valueMap");
			}

			// Make sure every handle in the valueMap is either the current of original
			// handle for a variable in the dataMap.
			for (Iterator i = valueMap.keySet().iterator(); i.hasNext();) {
				boolean foundMatchingVH = false;
				ValueHandle valueHandle = (ValueHandle) i.next();

				for (Iterator i2 = dataMap.values().iterator(); i2.hasNext();) {

					ValueHandlePair valueHandlePair = (ValueHandlePair) i2.next();
					if (valueHandle.equals(valueHandlePair.currentHandle)
						|| valueHandle.equals(valueHandlePair.originalHandle)) {
						foundMatchingVH = true;
					}
				}

				if (!foundMatchingVH)
					throw new IllegalStateException("handle from valueMap not in dataMap");
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// INNER CLASS - ValueHandlePair
	// //////////////////////////////////////////////////////////////////////
	private static class ValueHandlePair {
		/**
		 * The identity of these handles carries the meaning: the same handle in two pairs makes
		 * the variables aliases, and originalHandle == currentHandle means the current value is
		 * still the original.
		 */
		private ValueHandle originalHandle, currentHandle;

		/**
		 * One handle for both fields marks a variable whose current value is still its original.
		 */
		public ValueHandlePair()
		{
			originalHandle = currentHandle = new ValueHandle();
		}

		public ValueHandlePair(ValueHandle originalHandle, ValueHandle currentHandle)
		{
			this.originalHandle = originalHandle;
			this.currentHandle = currentHandle;
		}

		/**
		 * Copies the handle references, so the copy stays aliased with everything the source pair
		 * was.
		 */
		public ValueHandlePair(ValueHandlePair other)
		{
			originalHandle = other.originalHandle;
			currentHandle = other.currentHandle;
		}

		public void setCurrentHandle(ValueHandle data)
		{
			currentHandle = data;
		}

		/**
		 * Redirects whichever fields point at oldData, possibly both; identical uses it to merge
		 * two handles.
		 */
		public void replaceHandle(ValueHandle oldData, ValueHandle newData)
		{
			if (originalHandle == oldData) {
				originalHandle = newData;
			}
			if (currentHandle == oldData) {
				currentHandle = newData;
			}
		}
	}

	// Identity-only key into the valueMap.
	private static class ValueHandle {
		public ValueHandle()
		{
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// INTERFACES
	/////////////////////////////////////////////////////////////////////////////////

	private interface BinaryValueSetFunction
	{
		/**
		 * Either value may be null when that side has no pair or no stored set for the variable;
		 * the returned set is stored under the result handle.
		 */
		ValueSet apply(Variable variable, ValueSet thisValues, ValueSet otherValues);
	}
}
