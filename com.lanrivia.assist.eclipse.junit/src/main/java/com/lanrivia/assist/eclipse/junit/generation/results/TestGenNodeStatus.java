/*
 * Named status marker; lacking an equals override, instances compare by identity.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

public final class TestGenNodeStatus {

	private String name;

	public TestGenNodeStatus(final String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
