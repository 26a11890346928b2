package com.lanrivia.cpminer.algorithm;

import com.lanrivia.clospan.internal.results.ClospanResultSequence;
import com.lanrivia.clospan.internal.results.ClospanSequenceGroup;
import com.lanrivia.clospan.results.ResultSequence;
import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.cpminer.database.CPMinerSequence;

/**
 * Composes adjacent copy/paste segments into larger segments.
 * <p>
 * Two adjacent SequenceGroups are merged when they have the same support,
 * every sequence of the first group directly precedes the corresponding
 * sequence of the second group, and the combined gap of each merged sequence
 * does not exceed <code>maxTotalGap</code>.
 */
public class ComposeSegments {

	/** Tests if two SequenceGroups can be merged. */
	private static boolean canMergeGroup(SequenceGroup group,
			SequenceGroup nextGroup) {
		// Groups are paired by index, so position i of one group must describe the same occurrence
		// as position i of the other.
		int length = group.getSupport();
		if (group.getSupport() != nextGroup.getSupport()) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			CPMinerSequence sequence = (CPMinerSequence) group.getSequences()[i]
					.getSequence();
			CPMinerSequence nextSequence = (CPMinerSequence) nextGroup.getSequences()[i]
					.getSequence();
			// Only a compare result of exactly -1 allows a merge, and it must hold for every
			// paired sequence.
			if (sequence.compare(nextSequence) != -1) {
				return false;
			}
		}
		return true;
	}

	/** Merges two SequenceGroups into one, or returns null if a combined gap exceeds maxTotalGap. */
	private static SequenceGroup mergeGroup(SequenceGroup group,
			SequenceGroup nextGroup, int maxTotalGap) {
		ResultSequence[] combinedGroup = new ResultSequence[group.getSupport()];
		for (int i = 0; i < group.getSupport(); i++) {
			// Gaps add up across merges. For example, gaps of 2 and 3 give 5, and with maxTotalGap
			// 4 the whole merge is abandoned, not just that pair.
			int newGroupGap = group.getSequences()[i].getGap()
					+ nextGroup.getSequences()[i].getGap();
			if (newGroupGap > maxTotalGap) {
				return null;
			}
			CPMinerSequence sequence = (CPMinerSequence) group.getSequences()[i]
					.getSequence();
			CPMinerSequence nextSequence = (CPMinerSequence) nextGroup
					.getSequences()[i].getSequence();
			combinedGroup[i] = new ClospanResultSequence(sequence
					.mergeWith(nextSequence), newGroupGap);
		}

		return new ClospanSequenceGroup(combinedGroup);
	}

	/**
	 * Test consecutive items from SequenceGroups to see whether they can be
	 * merged, and if so, merge them.
	 * 
	 * @param copyPasteGroups
	 *            the copy/paste segment groups
	 * @param maxTotalGap
	 *            controller to see if two SequenceGroups can be composed
	 * @param monitor
	 *            progress monitor
	 * @return the composed SequenceGroups
	 */
	public static SequenceGroup[] composeLargeSegments(SequenceGroup[] copyPasteGroups,
			int maxTotalGap, CloSpanProgressMonitor monitor) {

		int length = copyPasteGroups.length;
		int newLength = copyPasteGroups.length;
		// Work on a copy so the caller's array is left untouched by the null markers.
		SequenceGroup[] cGroups = new SequenceGroup[length];
		for (int i = 0; i < length; i++) {
			cGroups[i] = copyPasteGroups[i];
		}

		for (int i = 0; i < length - 1; i++) {
			if (monitor.isCanceled()) {
				return new SequenceGroup[] {};
			}
			if (canMergeGroup(cGroups[i], cGroups[i + 1])) {
				SequenceGroup group = mergeGroup(cGroups[i], cGroups[i + 1],
						maxTotalGap);
				if (group != null) {
					// The merged group is stored at i + 1 so the next iteration can chain it with
					// i + 2. A, B and C can end up as one group at index 2.
					cGroups[i + 1] = group;
					cGroups[i] = null;
					newLength--;
				}
			} else if (canMergeGroup(cGroups[i + 1], cGroups[i])) {
				SequenceGroup group = mergeGroup(cGroups[i + 1], cGroups[i],
						maxTotalGap);
				if (group != null) {
					cGroups[i + 1] = group;
					cGroups[i] = null;
					newLength--;
				}
			}
		}

		// newLength equals the count of non-null slots, because each successful merge nulls
		// exactly one slot.
		SequenceGroup[] newGroups = new SequenceGroup[newLength];
		int j = 0;
		for (int i = 0; i < length; i++) {
			if (cGroups[i] != null) {
				newGroups[j++] = cGroups[i];
			}
		}
		return newGroups;
	}
}
