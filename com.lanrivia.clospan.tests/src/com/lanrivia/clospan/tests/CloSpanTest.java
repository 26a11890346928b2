/*
 * Runs the CloSpan miner on a small hand-built database of integer sequences and checks the groups
 * it returns, along with the progress scaling of SubCloSpanProgressMonitor. miner fixes minimum
 * support at 2, enhanced overlap and no grouping, so the maximum gap is the only setting that
 * varies, and adds each Seq to the miner's database. Results are traced back through Seq, whose
 * subsequence records the sequence it was cut from as the parent. Tests compare that parent with
 * the database entries by identity.
 */
package com.lanrivia.clospan.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanrivia.clospan.core.CloSpan;
import com.lanrivia.clospan.core.CloSpanParameters;
import com.lanrivia.clospan.database.ItemSet;
import com.lanrivia.clospan.database.Sequence;
import com.lanrivia.clospan.results.ResultSequence;
import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.clospan.util.NullCloSpanProgressMonitor;
import com.lanrivia.clospan.util.SubCloSpanProgressMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CloSpanTest {

	/** A sequence of one-item itemsets, as the parser makes one per statement. */
	static class Seq implements Sequence {
		final int[] items;
		final Seq parent;

		Seq(Seq parent, int... items) {
			this.parent = parent;
			this.items = items;
		}

		public Sequence getParent() {
			return parent;
		}

		public ItemSet[] getItemSets() {
			ItemSet[] sets = new ItemSet[items.length];
			for (int i = 0; i < items.length; i++) {
				final int item = items[i];
				sets[i] = new ItemSet() {
					public int[] getItems() {
						return new int[] { item };
					}
				};
			}
			return sets;
		}

		/**
		 * Only the itemset bounds are used, and both are inclusive: subsequence(0, 0, 2, 0) of
		 * 1,2,3,4 gives 1,2,3. The item indices are ignored because every itemset holds a single
		 * item.
		 */
		public Sequence subsequence(int startSet, int startItem, int endSet, int endItem) {
			return new Seq(this, Arrays.copyOfRange(items, startSet, endSet + 1));
		}

		public int getGroupIndex() {
			return 0;
		}
	}

	/**
	 * Adds up the work reported to it and answers a settable cancel flag, so a test can read how
	 * many units a child monitor passed up.
	 */
	static class Counting extends NullCloSpanProgressMonitor {
		int worked;
		boolean canceled;

		public void worked(int work) {
			worked += work;
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	private static CloSpan miner(final int maxGap, Seq... database) {
		CloSpan cloSpan = new CloSpan(new CloSpanParameters() {
			public int getMinSupport() {
				return 2;
			}

			public int getMaxGap() {
				return maxGap;
			}

			public int getOverlapMethod() {
				return ENHANCED_OVERLAP;
			}

			public boolean isUseGrouping() {
				return false;
			}
		});
		for (int i = 0; i < database.length; i++)
			cloSpan.getSequenceDatabase().addSequence(database[i]);
		return cloSpan;
	}

	private static Seq[] database() {
		// 1,2,3 occurs without a break in the first two sequences and with 9 inserted in the
		// fourth; the third sequence shares no item with them.
		return new Seq[] { new Seq(null, 1, 2, 3, 4), new Seq(null, 1, 2, 3, 5), new Seq(null, 7, 8), new Seq(null, 1, 9, 2, 3) };
	}

	@Test
	public void minesTheClosedPatternWithItsOccurrencesAndGaps() {
		Seq[] db = database();
		// With a maximum gap of 1, the 1,9,2,3 of the fourth sequence still matches 1,2,3 with one
		// item skipped. The support is therefore 3, with gap 1 for that occurrence and gap 0 for
		// the unbroken copies.
		SequenceGroup[] groups = miner(1, db).findSimilarSegments(new NullCloSpanProgressMonitor());

		assertEquals(1, groups.length);
		ResultSequence[] found = groups[0].getSequences();
		assertEquals(3, groups[0].getSupport());
		List parents = new ArrayList();
		for (int i = 0; i < found.length; i++)
			parents.add(found[i].getSequence().getParent());
		// The occurrences come back in database order, and the index-based checks below depend on
		// that.
		assertEquals(Arrays.asList(db[0], db[1], db[3]), parents);
		assertArrayEquals(new int[] { 1, 2, 3 }, ((Seq) found[0].getSequence()).items);
		assertArrayEquals(new int[] { 1, 9, 2, 3 }, ((Seq) found[2].getSequence()).items);
		assertEquals(0, found[0].getGap());
		assertEquals(1, found[2].getGap());
	}

	@Test
	public void withoutGapsTheInterruptedCopyIsNotPartOfThePattern() {
		Seq[] db = database();
		// With a maximum gap of 0 the interrupted copy drops out. Several groups can come back, so
		// the group whose first occurrence is longest is taken as the closed pattern.
		SequenceGroup[] groups = miner(0, db).findSimilarSegments(new NullCloSpanProgressMonitor());

		SequenceGroup longest = groups[0];
		for (int i = 1; i < groups.length; i++)
			if (((Seq) groups[i].getSequences()[0].getSequence()).items.length > ((Seq) longest.getSequences()[0].getSequence()).items.length)
				longest = groups[i];
		assertEquals(2, longest.getSupport());
		assertArrayEquals(new int[] { 1, 2, 3 }, ((Seq) longest.getSequences()[1].getSequence()).items);
		assertEquals(db[1], longest.getSequences()[1].getSequence().getParent());
	}

	@Test
	public void cancellingYieldsNoGroups() {
		Counting monitor = new Counting();
		monitor.canceled = true;
		// A monitor that is already cancelled before the run yields an empty array, not partial
		// groups.
		assertEquals(0, miner(1, database()).findSimilarSegments(monitor).length);
	}

	@Test
	public void subMonitorFillsExactlyItsShareOfTheParent() {
		Counting parent = new Counting();
		// Trace: the first beginTask sets the scale to 2/6 and the second beginTask is ignored.
		// worked(3) brings the total to 1.0, so one unit goes to the parent. done then sends the
		// remaining unit, and the worked call after done is dropped, which leaves the parent at 2.
		CloSpanProgressMonitor sub = new SubCloSpanProgressMonitor(parent, 2);
		sub.beginTask("", 6);
		sub.beginTask("nested", 1000);
		sub.worked(3);
		assertEquals(1, parent.worked);
		sub.done();
		sub.worked(6);
		assertEquals(2, parent.worked);
	}
}
