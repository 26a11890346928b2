/*
 * Tracks whether a variable can be null as two bits: 1 means it may be null and 2 means it may be
 * non-null. and intersects the bits and or unites them, returning one of the four shared
 * constants. When the argument is an ArrayVariableState, the call is handed to it so its element
 * detail is kept.
 */
package com.lanrivia.assist.eclipse.analysis.audit.assistant;

public class VariableState {
	public static final VariableState NEITHER = new VariableState(0);
	public static final VariableState ONLY_NULL = new VariableState(1);
	public static final VariableState NOT_NULL = new VariableState(2);
	public static final VariableState EITHER = new VariableState(3);

	// support, optimization and caching of and'd/or'd VariableStates
	private static final VariableState[] ALL_STATES = {
		NEITHER, ONLY_NULL, NOT_NULL, EITHER
	};

	private int state;

	public VariableState(int state) {
		this.state = state;	
	}

	public VariableState(VariableState state) {
		this.state = state.state;
	}

	public boolean canBeNull() {
		if ((this.state & 1) != 0) return true;
		return false;
	}

	public boolean canBeNonNull() {
		if ((this.state & 2) != 0) return true;
		return false;
	}

	/**
	 * Compares only the bits, so an ArrayVariableState equals a plain state with the same bits.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof VariableState && this.state == ((VariableState) obj).state)
			return true;
		return false;
	}

	public int hashCode() {
		return this.state;
	}

	public String toString() {
		switch(this.state) {
		case 1: return "ONLY_NULL";
		case 2: return "NOT_NULL";
		case 3: return "EITHER";
		default: return "NEITHER";
		}
	}

	// and & or operations
	public VariableState and(VariableState state) {
		if (state instanceof ArrayVariableState)
			return ((ArrayVariableState) state).and(this);
		// Example: ONLY_NULL and NOT_NULL gives 1&2 = 0, which is NEITHER. The same pair under or
		// gives 1|2 = 3, which is EITHER.
		return ALL_STATES[this.state & state.state];
	}

	public VariableState or(VariableState state) {
		if (state instanceof ArrayVariableState)
			return ((ArrayVariableState) state).or(this);
		return ALL_STATES[this.state | state.state];
	}

	protected VariableState primitiveAnd(VariableState state) {
		return ALL_STATES[this.state & state.state];
	}

	protected VariableState primitiveOr(VariableState state) {
		return ALL_STATES[this.state | state.state];
	}
}
