/*
 * Walks every combination of candidate argument values for each fixture in turn, like an odometer.
 * indices holds one position per argument; advance bumps the last position and carries leftwards,
 * and a full carry moves on to the next fixture. With two arguments of 2 and 3 values, each
 * fixture yields 6 argument arrays. getFixture and getArguments throw NoSuchElementException once
 * hasNext is false.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import java.util.NoSuchElementException;

public class SimpleArgumentIterator implements ArgumentIterator {
	private ProposedUnitTestFixture[] fixtures;
	private int fixtureIndex;

	private ExecutableExpression[][] argumentValues;
	private int[] indices;

	public SimpleArgumentIterator(ProposedUnitTestFixture[] fixtures, ExecutableExpression[][] argumentValues) {
		this.fixtures = fixtures;
		this.argumentValues = argumentValues;
		indices = new int[argumentValues.length];
	}

	public boolean hasNext() {
		if (fixtureIndex < fixtures.length) {
			return true;
		}
		return false;
	}

	public ProposedUnitTestFixture getFixture() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return fixtures[fixtureIndex];
	}

	public ExecutableExpression[] getArguments() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		int length = argumentValues.length;
		ExecutableExpression[] values = new ExecutableExpression[length];
		for (int i = 0; i < length; i++) {
			values[i] = argumentValues[i][indices[i]];
		}
		return values;
	}

	public void advance() {
		int length = argumentValues.length;
		for (int i = length - 1; i >= 0; i--) {
			indices[i]++;
			if (indices[i] < argumentValues[i].length) {
				return;
			}
			// Wrapping to 0 carries into the argument on the left. With no arguments the loop is
			// skipped, so each advance moves straight to the next fixture.
			indices[i] = 0;
		}
		fixtureIndex++;
	}
}
