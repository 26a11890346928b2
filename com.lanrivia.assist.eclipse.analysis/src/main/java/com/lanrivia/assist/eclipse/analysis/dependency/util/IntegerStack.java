package com.lanrivia.assist.eclipse.analysis.dependency.util;

import java.util.EmptyStackException;

/**
 * A stack of int values that can also be searched and read from the base to the top.
 */
public class IntegerStack {
	/** The elements from the base; elements[top] is the top one. */
	int[] elements;
	/** The index of the top element, -1 when the stack is empty. */
	int top;

	public IntegerStack(int initialCapacity) {
		this.elements = new int[Math.max(initialCapacity, 1)];
		this.top = -1;
	}

	public void push(int value) {
		if (this.top + 1 == this.elements.length) {
			int[] newElements = new int[this.elements.length * 2];
			System.arraycopy(this.elements, 0, newElements, 0, this.elements.length);
			this.elements = newElements;
		}
		this.elements[++this.top] = value;
	}

	public int pop() {
		if (this.top < 0)
			throw new EmptyStackException();
		return this.elements[this.top--];
	}

	public int top() {
		if (this.top < 0)
			throw new EmptyStackException();
		return this.elements[this.top];
	}

	public boolean isEmpty() {
		return this.top < 0;
	}

	public int size() {
		return this.top + 1;
	}

	public boolean contains(int value) {
		return indexOf(value) >= 0;
	}

	/**
	 * Returns a copy of the elements from the base to the top.
	 */
	public int[] getElements() {
		int[] result = new int[this.top + 1];
		System.arraycopy(this.elements, 0, result, 0, result.length);
		return result;
	}

	/**
	 * Returns a copy of the elements from the topmost occurrence of the value up to the top; the
	 * array is empty if the value is not on the stack.
	 */
	public int[] getElementsAtOrAbove(int value) {
		int index = indexOf(value);
		if (index < 0)
			return new int[0];
		int[] result = new int[this.top + 1 - index];
		System.arraycopy(this.elements, index, result, 0, result.length);
		return result;
	}

	private int indexOf(int value) {
		for (int i = this.top; i >= 0; i--)
			if (this.elements[i] == value)
				return i;
		return -1;
	}
}
