package com.lanrivia.assist.eclipse.core.util;

/**
 *	A simple stack of boolean values, in the style of {@link SimpleStack}.
 */
public class BooleanStack {

private boolean[]		values;
/**
 * Invariant: values[0..size-1] hold the entries from base to top.
 */
private int			size;

/**
 *	Constructs an empty stack.
 */
public BooleanStack() {
	values = new boolean[5];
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
public void push(boolean value) {
	if (size == values.length) {
		boolean[] newValues = new boolean[size * 2 + 1];
		System.arraycopy(values, 0, newValues, 0, size);
		values = newValues;
	}
	values[size++] = value;
}

/**
 *	Pops the top value off of the stack and returns it.
 */
public boolean pop() {
	if (size == 0)
		throw new SimpleStack.EmptyException();
	return values[--size];
}

/**
 *	Retrieves the top value in the stack.
 */
public boolean peek() {
	if (size == 0)
		throw new SimpleStack.EmptyException();
	return values[size-1];
}

/**
 *	Replaces the top value in the stack.
 */
public void replaceTop(boolean value) {
	if (size == 0)
		throw new SimpleStack.EmptyException();
	values[size-1] = value;
}

/**
 *	Returns the value at the index, counted from the base of the stack.
 */
public boolean get(int index) {
	if (index < 0 || index >= size)
		throw new IndexOutOfBoundsException(String.valueOf(index));
	return values[index];
}

/**
 *	Replaces the value at the index, counted from the base of the stack.
 */
public void set(int index, boolean value) {
	if (index < 0 || index >= size)
		throw new IndexOutOfBoundsException(String.valueOf(index));
	values[index] = value;
}
}
