/*
 * Runs the copy-paste miner end to end on two hand-built files of one-line statements. mine()
 * loads both files into a miner with fixed parameters and answers the groups of similar segments
 * it finds. The tests check the copied block it finds, the rename warning on the copy, that a
 * large minimum size drops the block, and how cutOff trims two overlapping sequences to their
 * shared lines.
 */
package com.lanrivia.cpminer.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.clospan.util.NullCloSpanProgressMonitor;
import com.lanrivia.cpminer.algorithm.TestCPMinerItemSet;
import com.lanrivia.cpminer.algorithm.TestCPMinerSequence;
import com.lanrivia.cpminer.core.CPMiner;
import com.lanrivia.cpminer.core.CPMinerParameters;
import com.lanrivia.cpminer.database.CPMinerItemSet;
import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.cpminer.database.NotRenamedWarning;
import com.lanrivia.cpminer.database.Warning;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CPMinerTest {

	private static TestCPMinerItemSet statement(int line, int hash, String... identifiers) {
		return new TestCPMinerItemSet(new int[] { hash }, new String[][] { identifiers }, new int[] { line }, new int[] { line });
	}

	/**
	 * File 1 holds a block; file 2 a copy of it with a renamed to x, b to y and c to z, where the
	 * last use of c was not renamed.
	 */
	private static CPMinerSequence[][] mine(final int minSize) {
		// Only the minimum size varies between tests. Minimum support 2 asks for a block that
		// occurs in both files.
		CPMiner miner = new CPMiner(new CPMinerParameters() {
			public int getMinSupport() { return 2; }
			public int getMaxGap() { return 0; }
			public int getOverlapMethod() { return ENHANCED_OVERLAP; }
			public boolean isUseGrouping() { return false; }
			public int getMaxTotalGap() { return 1; }
			public double getConflictRatio() { return 0.6; }
			public int getMinSize() { return minSize; }
			public double getUnchangedRatio() { return 0.4; }
			public double getAlgorithmQuality() { return 0; }
			public boolean isWarningsNotRenamed() { return true; }
		});
		miner.getSequenceDatabase().addSequence(new TestCPMinerSequence(0, new TestCPMinerItemSet[] {
			statement(1, 10, "a", "b"), statement(2, 11, "c", "a"), statement(3, 12, "foo", "c"),
			statement(4, 13, "bar", "c"), statement(5, 14, "print", "c"), statement(6, 99, "q") }, 0, null, 1));
		miner.getSequenceDatabase().addSequence(new TestCPMinerSequence(0, new TestCPMinerItemSet[] {
			statement(101, 50, "w"), statement(102, 10, "x", "y"), statement(103, 11, "z", "x"),
			statement(104, 12, "foo", "z"), statement(105, 13, "bar", "z"), statement(106, 14, "print", "c") }, 0, null, 2));
		return miner.findSimilarSegments(new NullCloSpanProgressMonitor());
	}

	@Test
	public void findsTheCopiedBlockAndTheMissedRename() {
		CPMinerSequence[][] groups = mine(6);

		// Expects one group holding the two copies of the shared run, in file order.
		assertEquals(1, groups.length);
		assertEquals(2, groups[0].length);
		TestCPMinerSequence original = (TestCPMinerSequence) groups[0][0];
		TestCPMinerSequence copy = (TestCPMinerSequence) groups[0][1];
		assertEquals(1, original.getStartLine());
		assertEquals(5, original.getEndLine());
		assertEquals(102, copy.getStartLine());
		assertEquals(106, copy.getEndLine());

		// Gathers the warnings from every statement of the copy, since they are stored per item
		// set.
		List warnings = new ArrayList();
		CPMinerItemSet[] sets = copy.getCPMinerItemSets();
		for (int i = 0; i < sets.length; i++) {
			Warning[] w = sets[i].getWarnings();
			for (int j = 0; j < w.length; j++)
				warnings.add(w[j]);
		}
		assertEquals(1, warnings.size());
		assertEquals("z", ((NotRenamedWarning) warnings.get(0)).getAlternateIdentifier());
		assertTrue(sets[4].hasWarnings());
	}

	@Test
	public void blocksWithFewerTokensThanTheMinimumAreDropped() {
		// The five-statement block has far fewer than 100 tokens, so no group survives.
		assertEquals(0, mine(100).length);
	}

	@Test
	public void cutOffLeavesBothSequencesOnTheCommonLines() {
		TestCPMinerSequence first = new TestCPMinerSequence(0, new TestCPMinerItemSet[] {
			statement(1, 10, "a"), statement(2, 11, "b"), statement(3, 12, "c"), statement(4, 13, "d") }, 0, null, 1);
		TestCPMinerSequence second = new TestCPMinerSequence(0, new TestCPMinerItemSet[] {
			statement(2, 11, "b"), statement(3, 12, "c"), statement(4, 13, "d"), statement(5, 14, "e") }, 0, null, 1);
		// Trims both sequences in place, so afterwards they start and end on the same lines.
		first.cutOff(second);

		assertEquals(2, first.getStartLine());
		assertEquals(4, second.getEndLine());
		assertTrue(first.coincide(second));
	}
}
