package com.lanrivia.assist.eclipse.core.util;

/**
 *	A simple stack of Objects.
 */
public class SimpleStack<E> {

//****************************************************************************************
//********** Instance Declarations
//****************************************************************************************

private Object[]		values;
/**
 * Invariant: values[0..size-1] hold the entries from base to top, and size is always at most
 * values.length.
 */
private int			size;

//****************************************************************************************
//********** Constructors
//****************************************************************************************

/**
 *	Constructs an empty stack with the default initial size.
 */
public SimpleStack() {
	// Starting capacity is 5; checkCapacity grows it on demand.
	this(5);
}
//****************************************************************************************

/**
 *	Constructs an empty stack with the specified initial size.
 */
public SimpleStack(int initialSize) {
	size = 0;
	// An initial size of 0 is accepted because growth to size*2 + 1 turns 0 into 1; a negative
	// size makes the array allocation throw.
	values = new Object[initialSize];
}

//****************************************************************************************
//********** Public Interface
//****************************************************************************************

/**
 *	Returns true if the stack is empty.
 */
public boolean isEmpty() {
	if (size == 0)
		return true;

	return false;
}
//****************************************************************************************

/**
 *	Returns the number of values in the stack.
 */
public int size() {
	return size;
}
//****************************************************************************************

/**
 *	Pushes the specified new value on to the stack.
 */
public void push(E value) {
	// The capacity check must come first, or writing to values[size] on a full array would go out
	// of bounds.
	checkCapacity();

	values[size++] = value;
}
//****************************************************************************************

/**
 *	Pops the top value off of the stack and returns it.
 */
public E pop() {
	if (size == 0)
		throw new EmptyException();

	E	value = (E) values[--size];
	// Clearing the vacated slot drops the stack's reference so the popped object can be collected.
	values[size] = null;

	return value;
}
//****************************************************************************************

/**
 *	Retrieves the top value in the stack.
 */
public E peek() {
	if (size == 0)
		throw new EmptyException();

	return (E) values[size-1];
}
//****************************************************************************************

/**
 *	Replaces the top value in the stack.
 */
public void replaceTop(E value) {
	if (size == 0)
		throw new EmptyException();

	values[size-1] = value;
}
//****************************************************************************************

/**
 *	Returns the values of the stack from the base to the top.
 */
public Object[] getValues() {
	Object[]	returnedValues = new Object[size];
	// Returns a fresh array sized to the entry count, so later pushes or pops do not change it.
	System.arraycopy(values, 0, returnedValues, 0, size);
	return returnedValues;
}
//****************************************************************************************

/**
 *	Returns a String representation of the stack.
 */
public String toString() {
	StringBuffer	buffer = new StringBuffer();
	buffer.append('[');
	for (int i = 0; i < size; i++) {
		if (i > 0)
			buffer.append(", ");

		buffer.append(values[i]);
	}
	buffer.append(']');
	return buffer.toString();
}

//****************************************************************************************
//********** Inner Classes
//****************************************************************************************

/**
 *	EmptyException is thrown by SimpleStack.pop(), SimpleStack.peek(), and
 *		SimpleStack.replaceTop() if the stack is empty.
 */
public static class EmptyException
	extends RuntimeException
{

}
//****************************************************************************************

//****************************************************************************************
//********** Private Methods
//****************************************************************************************

private void checkCapacity() {
	// Grows only when full; for example a capacity of 5 grows to 11, and a capacity of 0 grows to
	// 1.
	if (values.length == size) {
		// Grow to roughly double the capacity
		Object[]	newValues = new Object[size*2 + 1];
		System.arraycopy(values, 0, newValues, 0, size);
		values = newValues;
	}
}
//****************************************************************************************

}
