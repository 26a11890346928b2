/*
 * Maps variable bindings to VariableState values, and a binding with no entry counts as EITHER.
 * EITHER is never stored and an empty map becomes null, so a null map means nothing is known.
 * Contexts can be copied, overlaid, compared, and merged. In a union an entry survives only if
 * every side knows it and the or'd state is not EITHER. In an intersection each binding gets the
 * and of both sides.
 */
package com.lanrivia.assist.eclipse.analysis.audit.assistant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IVariableBinding;

public class VariableStateContext {
	
	/**
	 * Null while no binding holds a state other than EITHER; every reader checks for null first.
	 */
	private HashMap variableMap = null;

	public VariableStateContext() {
		// do nothing
	}
	
	/**
	 * Copies the map itself, so later setState calls on either context do not affect the other,
	 * though the VariableState values are shared.
	 */
	public VariableStateContext(VariableStateContext srcContext) {
		if (srcContext.variableMap != null) {
			this.variableMap = new HashMap();
			this.variableMap.putAll( srcContext.variableMap );
		}
	}

	public VariableState getState(IVariableBinding binding) {
		if (this.variableMap != null) {
			VariableState ret = (VariableState) this.variableMap.get(binding);
			if (ret != null) return ret;
		}
		return VariableState.EITHER;
	}

	/**
	 * Overlays the other context's entries on this one; bindings only this context holds keep
	 * their state.
	 */
	public void setState(VariableStateContext context) {
		if (context.variableMap == null) return;
		
		Iterator bindings = context.variableMap.keySet().iterator();
		while (bindings.hasNext()) {
			IVariableBinding binding = (IVariableBinding) bindings.next();
			setState(binding, (VariableState) context.variableMap.get(binding));
		}
	}

	public void setState(IVariableBinding  binding, VariableState state) {
		// Storing EITHER removes the entry. Dropping the map when it empties keeps null as the
		// only form of an empty context, which sameAs relies on.
		if (state.equals(VariableState.EITHER)) {
			if (this.variableMap != null) {
				this.variableMap.remove(binding);
				if (this.variableMap.isEmpty())
					this.variableMap = null;
			}
		} else {
			if (this.variableMap == null)
				this.variableMap = new HashMap();
			this.variableMap.put(binding, state);
		}
	}

	public boolean sameAs(VariableStateContext context) {
		// both null
		if (this.variableMap == null) {
			if (context.variableMap == null)
				return true;
			else
				return false;
		}
		if (context.variableMap == null)
			return false;
		
		// The key sets must be identical
		if (this.variableMap.size() != context.variableMap.size()
				|| !this.variableMap.keySet().containsAll(context.variableMap.keySet()))
			return false;

		for (Iterator it = this.variableMap.keySet().iterator(); it.hasNext(); ) {
			IVariableBinding binding = (IVariableBinding) it.next();
			VariableState state = (VariableState) this.variableMap.get(binding);
			VariableState other = (VariableState) context.variableMap.get(binding);
			if (state.equals(other)) continue;
			return false;
		}
		return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		printOn(sb);
		return sb.toString();
	}

	public void printOn(StringBuffer sb) {
		sb.append('{');
		if (this.variableMap != null) {		
			Iterator bindings = this.variableMap.keySet().iterator();
			while (bindings.hasNext()) {
				IVariableBinding binding = (IVariableBinding) bindings.next();
				sb.append("\n\t");
				sb.append(binding.toString());
				sb.append(" = ");
				sb.append(this.variableMap.get(binding));
			}
		}
		sb.append("\n}");
	}

	public VariableStateContext union(VariableStateContext context) {
		// A binding missing on one side counts as EITHER there, and EITHER or'd with anything is
		// EITHER. So a side with no entries makes every result uninteresting.
		if (this.variableMap == null || context.variableMap == null)
			return new VariableStateContext();

		VariableStateContext result = new VariableStateContext();
		HashSet keys = new HashSet();
		keys.addAll(this.variableMap.keySet());
		keys.addAll(context.variableMap.keySet());
		
		Iterator bindings = keys.iterator();
		while (bindings.hasNext()) {
			IVariableBinding binding = (IVariableBinding) bindings.next();
			VariableState thisState = (VariableState) this.variableMap.get(binding);
			VariableState otherState = (VariableState) context.variableMap.get(binding);
			if (otherState == null || thisState == null) continue;
			// Example: ONLY_NULL on both sides stays ONLY_NULL, while ONLY_NULL with NOT_NULL
			// gives EITHER and is left out.
			VariableState ored = thisState.or(otherState);
			if (ored.equals(VariableState.EITHER)) continue; // uninteresting info
			result.setState(binding, ored);
		}
	
		return result;
	}

	public VariableStateContext unionAll(ArrayList contexts) {
		int length = contexts.size();
		// With no other contexts, this returns the receiver itself, not a copy.
		if (length == 0) return this;

		VariableStateContext[] withThisContext = new VariableStateContext[length+1];
		// toArray fills the first length slots and nulls the extra slot, so this must be stored
		// after it. The list must hold only VariableStateContext values.
		contexts.toArray(withThisContext);
		withThisContext[length] = this;
		
		return unionAll(withThisContext);
	}
	
	

	public VariableStateContext intersection(VariableStateContext context) {
		if (this.variableMap == null) return new VariableStateContext(context);
		if (context.variableMap == null) return new VariableStateContext(this);

		VariableStateContext result = new VariableStateContext();
		HashSet keys = new HashSet();
		keys.addAll(this.variableMap.keySet());
		keys.addAll(context.variableMap.keySet());
		
		Iterator bindings = keys.iterator();
		while (bindings.hasNext()) {
			IVariableBinding binding = (IVariableBinding) bindings.next();
			VariableState thisState = (VariableState) this.variableMap.get(binding);
			VariableState otherState = (VariableState) context.variableMap.get(binding);
			// A missing side is EITHER, and EITHER and'd with a state yields that state, so the
			// known side is kept. Example: ONLY_NULL with NOT_NULL gives NEITHER, which is stored.
			if (otherState == null) {
				result.setState(binding, thisState);
				continue;
			}
			if (thisState == null) {
				result.setState(binding, otherState);
				continue;
			}
			result.setState(binding, thisState.and(otherState));
		}
	
		return result;
	}
	
	private VariableStateContext unionAll(VariableStateContext[] contexts) {
		VariableStateContext result = new VariableStateContext();
		HashSet keys = new HashSet();
		
		for (int i = 0; i < contexts.length; ++i) {
			if (contexts[i].variableMap == null)
				return new VariableStateContext();
			keys.addAll(contexts[i].variableMap.keySet());	
		}

		Iterator bindings = keys.iterator();
		while (bindings.hasNext()) {
			IVariableBinding binding = (IVariableBinding) bindings.next();
			// NEITHER is the identity for or. Once a context lacks the binding the result becomes
			// EITHER and stays so, since or never clears bits.
			VariableState ored = VariableState.NEITHER;
			for (int i = 0; i < contexts.length; ++i) {
				VariableState otherState = (VariableState) contexts[i].variableMap.get(binding);
				if (otherState == null) {
					ored = VariableState.EITHER;
				} else {
					ored = ored.or(otherState);
				}
			}
			if (ored.equals(VariableState.EITHER)) continue; // uninteresting info
			result.setState(binding, ored);
		}
	
		return result;
	}	
}
