package com.lanrivia.assist.eclipse.core.util;

/**
 *	A simple stack of int values, in the style of {@link SimpleStack}.
 */
public class IntStack {

private int[]		values;
/**
 * Invariant: values[0..size-1] hold the entries from base to top.
 */
private int			size;

/**
 *	Constructs an empty stack.
 */
public IntStack() {
	values = new int[5];
	size = 0;
}

/**
 *	Returns the number of values in the stack.
 */
public int size() {
	return size;
}

/**
 *	Pushes the value onto the stack.
 */
public void push(int value) {
	if (size == values.length) {
		int[] newValues = new int[size * 2 + 1];
		System.arraycopy(values, 0, newValues, 0, size);
		values = newValues;
	}
	values[size++] = value;
}

/**
 *	Pops the top value off of the stack and returns it.
 */
public int pop() {
	if (size == 0)
		throw new SimpleStack.EmptyException();
	return values[--size];
}

/**
 *	Retrieves the top value in the stack.
 */
public int peek() {
	if (size == 0)
		throw new SimpleStack.EmptyException();
	return values[size-1];
}

/**
 *	Adds the amount to the top value in the stack.
 */
public void increment(int amount) {
	if (size == 0)
		throw new SimpleStack.EmptyException();
	values[size-1] += amount;
}
}
