/*
 * Adds to the two-bit null state what is known about an array's elements: either one summary state
 * for all elements or one state per index. The summary is derived lazily by or-ing the per-index
 * states. The and and or methods combine the array's own bits through the primitive operations and
 * decide how much element detail survives.
 */
package com.lanrivia.assist.eclipse.analysis.audit.assistant;

public class ArrayVariableState extends VariableState {
	/**
	 * Cached summary. When only per-index states are given, it stays null until getElementState
	 * first fills it.
	 */
	private VariableState elementState = null;
	private VariableState[] elementStates = null;

	public ArrayVariableState(VariableState baseState, VariableState elementState) {
		super(baseState);
		this.elementState = elementState;
	}

	public ArrayVariableState(VariableState baseState, VariableState[] elementStates) {
		super(baseState);
		this.elementStates = elementStates;
	}

	public VariableState getElementState() {
		// Example: per-index states ONLY_NULL and NOT_NULL or to 1|2 = 3, which is EITHER. With no
		// states at all nothing is known, so the summary is EITHER as well.
		if (this.elementState == null) {
			if (this.elementStates == null || this.elementStates.length == 0) {
				this.elementState = VariableState.EITHER;
			} else {
				this.elementState = this.elementStates[0];
				for (int i = 1; i < this.elementStates.length; ++i)
					this.elementState = this.elementState.or(this.elementStates[i]);
			}
		}
		return this.elementState;
	}

	public VariableState[] getElementStates() {
		return this.elementStates;
	}

	/**
	 * Might perform expensive calculations to determine the state for a particular index. 
	 */
	public VariableState getElementState(int index) {
		if (this.elementStates != null && index >= 0 && index < this.elementStates.length)
			return this.elementStates[index];
		return getElementState();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString()).append(" [");
		if (this.elementStates != null) {
			for (int i = 0; i < elementStates.length; ++i) {
				if (i > 0) sb.append(", ");
				sb.append(elementStates[i].toString());
			}
		} else sb.append(getElementState());
		sb.append(']');
		return sb.toString();
	}

	// and & or operations
	public VariableState and(VariableState state) {
		// Two arrays merge only their summaries, so per-index states are dropped. With a plain
		// state, only the array's own bits change and the element detail is kept.
		if (state instanceof ArrayVariableState) {
			ArrayVariableState array = (ArrayVariableState) state;
			return new ArrayVariableState(primitiveAnd(state), getElementState().and(array.getElementState()));
		}
		if (this.elementStates != null)
			return new ArrayVariableState(primitiveAnd(state), this.elementStates);
		return new ArrayVariableState(primitiveAnd(state), getElementState());
	}

	public VariableState or(VariableState state) {
		if (state instanceof ArrayVariableState) {
			ArrayVariableState array = (ArrayVariableState) state;
			return new ArrayVariableState(primitiveOr(state), getElementState().or(array.getElementState()));
		}
		if (this.elementStates != null)
			return new ArrayVariableState(primitiveOr(state), this.elementStates);
		return new ArrayVariableState(primitiveOr(state), getElementState());
	}
}
