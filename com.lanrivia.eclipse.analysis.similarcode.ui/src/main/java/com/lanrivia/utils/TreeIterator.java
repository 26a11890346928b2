/*
 * Declares the tree-walk entry point and the Direction strategies that set the order of children:
 * start index, loop test and step.
 */
package com.lanrivia.utils;

public interface TreeIterator {

	public abstract void startVisiting(Object object);

	//====================================================================================================================
	//==
	//== Direction
	//==

	static abstract class Direction {
	
		public abstract int     start(int children);
		public abstract boolean more(int current, int children);
		public abstract int     increment(int current);
	
		public static final Direction FORWARD = new Direction() {
			public int start(int children) { return 0; }
			public int increment(int current) { return current + 1; }
			public boolean more(int current, int children) { if (current < children) return true; return false;} 
		};
	
		public static final Direction BACKWARD = new Direction() {
			// With zero children the start index is -1, so more fails at once and nothing is
			// visited.
			public int start(int children) { return children - 1; }
			public int increment(int current) { return current - 1; }
			public boolean more(int current, int children) { if (current >= 0) return true; return false;} 
		};
		
	}

}
