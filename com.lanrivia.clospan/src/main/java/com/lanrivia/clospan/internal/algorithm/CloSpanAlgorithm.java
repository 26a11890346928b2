/*
 * Mines closed frequent sequences from a Database. It gathers the frequent single items, grows
 * each into a prefix-search lattice by depth-first extension over projected positions, then hands
 * the lattice to NonClosedSequenceElimination. closedMining also turns each surviving FinalResult
 * into a SequenceGroup of subsequences, reporting progress and honouring cancellation;
 * originalClosedMining returns the raw FinalResult array. Both use the lattice and FCCHash built
 * in the constructor.
 */
package com.lanrivia.clospan.internal.algorithm;

import com.lanrivia.clospan.database.Sequence;
import com.lanrivia.clospan.internal.database.Database;
import com.lanrivia.clospan.internal.database.FCCHash;
import com.lanrivia.clospan.internal.database.FinalResult;
import com.lanrivia.clospan.internal.database.ItemLocation;
import com.lanrivia.clospan.internal.database.LatticeNode;
import com.lanrivia.clospan.internal.database.NonClosedSequenceElimination;
import com.lanrivia.clospan.internal.database.PSLattice;
import com.lanrivia.clospan.internal.database.Position;
import com.lanrivia.clospan.internal.results.ClospanResultSequence;
import com.lanrivia.clospan.internal.results.ClospanSequenceGroup;
import com.lanrivia.clospan.results.ResultSequence;
import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.clospan.util.NullCloSpanProgressMonitor;

import java.util.Arrays;
import java.util.List;

public class CloSpanAlgorithm {
	private Database db;
	/**
	 * Every call of either mining method adds nodes under this root, so nodes from an earlier call
	 * remain.
	 */
	private PSLattice prefixSearchLattice;
	/**
	 * Built over the same database; consulted only when grouping is on.
	 */
	private FCCHash fccHash;
	private boolean useGrouping;

	public CloSpanAlgorithm(Database db, boolean useGrouping) {
		this.prefixSearchLattice = new PSLattice();
		this.fccHash = new FCCHash(db);
		this.db = db;
		this.useGrouping = useGrouping;
	}

	public SequenceGroup[] closedMining(CloSpanProgressMonitor monitor) {
		boolean DEBUG = true;

		if (DEBUG) {
			List checkSequences = db.getSequences();
			int asl = 0;
			int i = 0;

			for (i = 0; i < checkSequences.size(); i++) {
				Sequence s = (Sequence) checkSequences.get(i);
				asl += s.getItemSets().length;
			}

		}

		// Six units, matching the six worked(1) calls that follow on a run that is not canceled.
		monitor.beginTask("Searching for similar statements", 6);

		monitor.worked(1);

		ItemLocation[] itemsLocation = db.findOneItemSequences();

		monitor.worked(1);

		// Each frequent item starts a depth-first descent from the root; cancellation is checked
		// after each one, and a canceled run returns an empty array rather than partial groups.
		for (int i = 0; i < itemsLocation.length; i++) {
			cloSpan(itemsLocation[i], prefixSearchLattice.getRoot(), monitor);
			monitor.subTask("Searching: " + i + " of " + itemsLocation.length);
			if (monitor.isCanceled())
				return new SequenceGroup[0];
		}

		monitor.worked(1);

		FinalResult[] closedSequences = NonClosedSequenceElimination.eliminate(prefixSearchLattice, db, monitor);

		monitor.worked(1);

		int length = closedSequences.length;

		SequenceGroup[] results = new SequenceGroup[length];

		// Sorted first-start sequence ids act as a slot map, so groups come out ordered by the
		// sequence holding their first start position.
		int[] sorted = new int[length];

		// Each closed result must have at least one start position.
		for (int i = 0; i < length; i++)
			sorted[i] = closedSequences[i].getStartPositions()[0].getSequenceId();

		Arrays.sort(sorted);

		monitor.worked(1);

		for (int i = 0; i < length; i++) {
			Position[] startPosition = closedSequences[i].getStartPositions();
			Position[] endPosition = closedSequences[i].getEndPositions();

			int groupLength = 0;
			// One result sequence for every entry of every start position.
			for (int j = 0; j < startPosition.length; j++)
				groupLength += startPosition[j].getItem().length;

			// binarySearch may land on any of several equal ids; stepping back finds the first,
			// then stepping forward skips slots already taken by groups with that id. Example: ids
			// 3,1,3 sort to 1,3,3; the first group gets slot 1, the second slot 0, the third slot
			// 2.
			int newPosition = Arrays.binarySearch(sorted, startPosition[0].getSequenceId());

			while (newPosition > 0 && sorted[newPosition] == sorted[newPosition - 1])
				newPosition--;

			while (results[newPosition] != null)
				newPosition++;

			ResultSequence[] group = new ResultSequence[groupLength];

			int nextSequence = 0;

			// Start and end positions are read as parallel arrays: end position j, entry k closes
			// the occurrence opened by start j, entry k, and its item index is passed minus one.
			for (int j = 0; j < startPosition.length; j++) {
				for (int k = 0; k < startPosition[j].getItem().length; k++) {
					Sequence sequence = (Sequence) db.getSequences().get(startPosition[j].getSequenceId());
					Sequence subSequence = sequence.subsequence(startPosition[j].getItemset()[k], startPosition[j].getItem()[k], endPosition[j].getItemset()[k], endPosition[j].getItem()[k] - 1);
					group[nextSequence++] = new ClospanResultSequence(subSequence, endPosition[j].getGaps()[k]);
				}
			}

			results[newPosition] = new ClospanSequenceGroup(group);
		}
		monitor.worked(1);
		monitor.done();
		return results;
	}

	/**
	 * The same mining without progress reporting or conversion to groups. A
	 * NullCloSpanProgressMonitor is passed so that cloSpan's cancel checks have a monitor to ask.
	 */
	public FinalResult[] originalClosedMining() {
		ItemLocation[] itemsLocation = db.findOneItemSequences();

		NullCloSpanProgressMonitor monitor = new NullCloSpanProgressMonitor();
		for (int i = 0; i < itemsLocation.length; i++) {
			cloSpan(itemsLocation[i], prefixSearchLattice.getRoot(), monitor);
		}

		FinalResult[] closedSequences = NonClosedSequenceElimination.eliminate(prefixSearchLattice, db, monitor);

		return closedSequences;
	}

	/**
	 * Each frequent extension becomes a child of its prefix's node, and its positions are
	 * projected again to find the next extensions. With grouping on, a location that FCCHash
	 * reports as a one-group sequence is skipped along with its whole subtree.
	 */
	private void cloSpan(ItemLocation itemLocation, LatticeNode node, CloSpanProgressMonitor monitor)

	{
		if (useGrouping && fccHash.isOneGroupSequence(itemLocation)) {
			return;
		}

		LatticeNode newNode = new LatticeNode(itemLocation);
		node.addNode(newNode);
		ItemLocation[] itemsLocation = db.findProjectDBItems(itemLocation.getPositions());

		for (int i = 0; i < itemsLocation.length; i++) {
			cloSpan(itemsLocation[i], newNode, monitor);
			// Cancellation unwinds the recursion level by level without adding more children.
			if (monitor.isCanceled()) {
				return;
			}
		}
	}
}
