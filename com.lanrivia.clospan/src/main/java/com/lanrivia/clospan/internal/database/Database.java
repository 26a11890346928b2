/*
 * Stores the input sequences and gives the algorithm the frequent extensions of a prefix together
 * with where each one occurs. findOneItemSequences returns the frequent single items;
 * findProjectDBItems takes a prefix's positions and returns its frequent same-itemset (I-step) and
 * later-itemset (S-step) extensions with new positions. Support counts distinct sequences, and in
 * projection an extension counts only when it is reached within maxGap items after the prefix.
 * Both methods work in two passes: count and filter by minSup, then scan again to record positions
 * for the items that survive.
 */
package com.lanrivia.clospan.internal.database;

import com.lanrivia.clospan.database.Sequence;
import com.lanrivia.clospan.database.SequenceDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Database implements SequenceDatabase {
	/**
	 * Sequence objects in insertion order; a sequence's index here is its sequence id in every
	 * Position.
	 */
	private ArrayList sequencesList;

	private int minSup;

	private int maxGap;

	/**
	 * Stored only to be returned by getOverlapMethod.
	 */
	private int overlapMethod;

	public Database(int newMinSup, int newMaxGap, int overlapMethod) {
		this.minSup = newMinSup;
		this.maxGap = newMaxGap;
		this.overlapMethod = overlapMethod;
		sequencesList = new ArrayList();
	}

	public int size() {
		return sequencesList.size();
	}

	public ArrayList getSequences() {
		return sequencesList;
	}

	public int getMinSup() {
		return minSup;
	}

	public int getMaxGap() {
		return maxGap;
	}

	/**
	 * Adds up SequenceUtil.getSequenceLength for the sequence of each start, one term per start.
	 */
	public int totalNumber(Position[] starts) {
		int l = 0;
		for (int i = 0; i < starts.length; i++) {
			l += SequenceUtil.getSequenceLength(((Sequence) sequencesList.get(starts[i].getSequenceId())), starts[i]);
		}
		return l;
	}

	/**
	 * Plain sum of the starts' sequence ids; different sets of starts can give the same sum.
	 */
	public int sequencesIdSum(Position[] starts) {
		int sum = 0;
		for (int i = 0; i < starts.length; i++) {
			sum += starts[i].getSequenceId();
		}
		return sum;
	}

	/**
	 * Returns one S-step ItemLocation (flag false) per item found in at least minSup sequences.
	 * Each location holds a Position for every sequence that contains the item.
	 */
	public ItemLocation[] findOneItemSequences() {
		int length = sequencesList.size();
		IntHashMap sStepExtensionHashtable = new IntHashMap();

		for (int i = 0; i < length; i++) {
			Sequence sequence = (Sequence) sequencesList.get(i);
			for (int j = 0; j < sequence.getItemSets().length; j++) {
				int[] itemset = sequence.getItemSets()[j].getItems();
				for (int k = 0; k < itemset.length; k++) {
					int item = itemset[k];
					// counter is {last sequence id counted, support, item}. Because ids rise, the
					// counter[0] < i test counts an item once per sequence however often it
					// repeats there: item 7 twice in sequence 0 and once in sequence 2 gives
					// support 2.
					int[] counter = (int[]) sStepExtensionHashtable.get(item);
					if (counter == null)
						counter = new int[] { -1, 0, item };
					if (counter[0] < i) {
						counter[0] = i;
						counter[1]++;
						sStepExtensionHashtable.put(item, counter);
					}
				}
			}

		}

		// The first pass over the values sizes the array, and the second fills it; array order
		// follows the map's iteration order.
		int sSize = 0;
		Iterator iterator = sStepExtensionHashtable.values().iterator();

		while (iterator.hasNext()) {
			if (((int[]) iterator.next())[1] >= minSup)
				sSize++;
		}

		ItemLocation[] freqItemsLocation = new ItemLocation[sSize];

		int num = 0;

		if (sSize != 0) {
			iterator = sStepExtensionHashtable.values().iterator();
			while (iterator.hasNext()) {
				int[] counter = (int[]) iterator.next();
				if (counter[1] >= minSup) {
					freqItemsLocation[num] = new ItemLocation(counter[2], counter[1], false);
					num++;
				}
			}

			// The map is rebuilt to send each frequent item to its array index, so the second scan
			// skips infrequent items with one lookup.
			sStepExtensionHashtable = new IntHashMap();
			for (int i = 0; i < sSize; i++) {
				sStepExtensionHashtable.put(freqItemsLocation[i].getValue(), new Integer(i));
			}

			for (int i = 0; i < length; i++) {
				Sequence sequence = (Sequence) sequencesList.get(i);
				for (int j = 0; j < sequence.getItemSets().length; j++) {
					int[] itemset = sequence.getItemSets()[j].getItems();
					for (int k = 0; k < itemset.length; k++) {
						Integer index = (Integer) sStepExtensionHashtable.get(itemset[k]);

						if (index != null) {
							int intIndex = index.intValue();
							// Only the first occurrence in sequence i builds a Position: that
							// itemset, then for each later itemset the first place the item
							// appears. Item indices are stored one past the match so projection
							// resumes after it; itemsets [a,b],[c],[a] for a give itemsets {0,2}
							// and items {1,1}.
							if (freqItemsLocation[intIndex].getPosition(i) == null) {
								// Sized to the itemset count, the most entries possible, since
								// each itemset adds at most one.
								int[][] itemPositions = new int[sequence.getItemSets().length][];
								itemPositions[0] = new int[] { j, k + 1 };
								int nextItemPosition = 1;
								for (int toItemset = j + 1; toItemset < sequence.getItemSets().length; toItemset++) {
									int[] newItemset = sequence.getItemSets()[toItemset].getItems();
									for (int toItem = 0; toItem < newItemset.length; toItem++) {
										if (newItemset[toItem] == itemset[k]) {
											itemPositions[nextItemPosition] = new int[] { toItemset, toItem + 1 };
											nextItemPosition++;
											break;
										}
									}
								}

								int[] pItems = new int[nextItemPosition];
								int[] pItemsets = new int[nextItemPosition];
								int[] gaps = new int[nextItemPosition];

								// A single item has nothing before it, so every entry starts with
								// gap zero.
								Arrays.fill(gaps, 0);

								for (int toPositions = 0; toPositions < nextItemPosition; toPositions++) {
									pItemsets[toPositions] = itemPositions[toPositions][0];
									pItems[toPositions] = itemPositions[toPositions][1];
								}

								freqItemsLocation[intIndex].addPosition(i, new Position(pItemsets, pItems, i, gaps));
							}
						}
					}
				}
			}
		}
		return freqItemsLocation;
	}

	/**
	 * Projects a prefix's positions and counts what can extend it: items after the matched item in
	 * the same itemset (I-step) and items in later itemsets (S-step), each once per sequence. The
	 * result holds the frequent I-step locations first (flag true) and the S-step ones after (flag
	 * false); one item value can appear in both parts.
	 */
	public ItemLocation[] findProjectDBItems(Position[] positions) {
		IntHashMap iStepExtensionHashtable = new IntHashMap();
		IntHashMap sStepExtensionHashtable = new IntHashMap();

		for (int posIndex = 0; posIndex < positions.length; posIndex++) {
			int i = positions[posIndex].getSequenceId();
			int[] pItemsets = positions[posIndex].getItemset();
			int[] pItems = positions[posIndex].getItem();
			for (int itemEntry = 0; itemEntry < pItemsets.length; itemEntry++) {
				Sequence sequence = (Sequence) sequencesList.get(i);
				// gap starts at the entry's stored gap and grows by one per item scanned, carrying
				// over from the same itemset into later ones. Example: maxGap 2, gap 0, item index
				// 1 in [a,b,c]: b and c are read at gaps 0 and 1, the next itemset's first item at
				// 2, and nothing after it.
				int gap = (positions[posIndex]).getGaps()[itemEntry];
				int[] itemset = sequence.getItemSets()[pItemsets[itemEntry]].getItems();
				for (int k = pItems[itemEntry]; k < itemset.length && gap <= maxGap; k++, gap++) {
					int item = itemset[k];
					int[] counter = (int[]) iStepExtensionHashtable.get(item);
					if (counter == null)
						counter = new int[] { -1, 0, item };
					if (counter[0] < i) {
						counter[0] = i;
						counter[1]++;
						iStepExtensionHashtable.put(item, counter);
					}
				}
				// The S-step scan starts only if the I-step scan left some gap budget.
				if (gap <= maxGap) {
					int sequenceLength = sequence.getItemSets().length;
					for (int j = pItemsets[itemEntry] + 1; j < sequenceLength; j++) {
						itemset = sequence.getItemSets()[j].getItems();
						for (int k = 0; k < itemset.length && gap <= maxGap; k++, gap++) {
							int item = itemset[k];
							int[] counter = (int[]) sStepExtensionHashtable.get(item);
							if (counter == null)
								counter = new int[] { -1, 0, item };
							if (counter[0] < i) {
								counter[0] = i;
								counter[1]++;
								sStepExtensionHashtable.put(item, counter);
							}

						}
						// Leaving the inner loop on the gap test also ends the itemset loop.
						if (gap > maxGap)
							break;
					}
				}
			}
		}
		int iSize = 0, sSize = 0;
		Iterator iterator = iStepExtensionHashtable.values().iterator();
		while (iterator.hasNext()) {
			if (((int[]) iterator.next())[1] >= minSup)
				iSize++;
		}

		iterator = sStepExtensionHashtable.values().iterator();
		while (iterator.hasNext()) {
			if (((int[]) iterator.next())[1] >= minSup)
				sSize++;
		}

		// I-step items take indices 0 to iSize-1 and S-step items iSize to freqCount-1; two
		// separate index maps keep the two kinds apart.
		int freqCount = iSize + sSize;
		ItemLocation[] freqItemsLocation = new ItemLocation[freqCount];

		int num = 0;

		if (iSize != 0) {
			iterator = iStepExtensionHashtable.values().iterator();
			while (iterator.hasNext()) {
				int[] counter = (int[]) iterator.next();
				if (counter[1] >= minSup) {
					freqItemsLocation[num] = new ItemLocation(counter[2], counter[1], true);
					num++;
				}
			}

			iStepExtensionHashtable = new IntHashMap();
			for (int i = 0; i < iSize; i++) {
				iStepExtensionHashtable.put(freqItemsLocation[i].getValue(), new Integer(i));
			}
		} else {
			iStepExtensionHashtable = new IntHashMap();
		}

		if (sSize != 0) {
			iterator = sStepExtensionHashtable.values().iterator();
			while (iterator.hasNext()) {
				int[] counter = (int[]) iterator.next();
				if (counter[1] >= minSup) {
					freqItemsLocation[num] = new ItemLocation(counter[2], counter[1], false);
					num++;
				}
			}

			sStepExtensionHashtable = new IntHashMap();
			for (int i = iSize; i < freqCount; i++) {
				sStepExtensionHashtable.put(freqItemsLocation[i].getValue(), new Integer(i));
			}
		} else {
			sStepExtensionHashtable = new IntHashMap();
		}

		// Second pass over the same positions, recording where each frequent extension occurs,
		// with the same gap accounting as the count pass.
		for (int posIndex = 0; posIndex < positions.length; posIndex++) {
			int i = positions[posIndex].getSequenceId();
			int[] pItemsets = positions[posIndex].getItemset();
			int[] pItems = positions[posIndex].getItem();
			Sequence sequence = (Sequence) sequencesList.get(i);
			int sequenceLength = sequence.getItemSets().length;

			for (int itemEntry = 0; itemEntry < pItemsets.length; itemEntry++) {
				int gap = positions[posIndex].getGaps()[itemEntry];
				int[] itemset = sequence.getItemSets()[pItemsets[itemEntry]].getItems();
				for (int k = pItems[itemEntry]; k < itemset.length && gap <= maxGap; k++, gap++) {
					Integer index = (Integer) iStepExtensionHashtable.get(itemset[k]);
					if (index != null) {
						int intIndex = index.intValue();
						// The first matching entry builds the whole Position for sequence i. It
						// records this match with its gap, then, for each later entry of the
						// prefix position, the first match in that entry's itemset within that
						// entry's own gap budget.
						if (freqItemsLocation[intIndex].getPosition(i) == null) {
							int[][] itemPositions = new int[sequenceLength][];
							itemPositions[0] = new int[] { pItemsets[itemEntry], k + 1 };
							int nextItemPosition = 1;
							int[] gaps = new int[sequenceLength];
							gaps[0] = gap;

							for (int findEntry = itemEntry + 1; findEntry < pItemsets.length; findEntry++) {
								int gapCopy = (positions[posIndex]).getGaps()[findEntry];
								int[] newItemset = sequence.getItemSets()[pItemsets[findEntry]].getItems();
								for (int toItem = pItems[findEntry]; toItem < newItemset.length && gapCopy <= maxGap; toItem++, gapCopy++) {
									if (newItemset[toItem] == itemset[k]) {
										itemPositions[nextItemPosition] = new int[] { pItemsets[findEntry], toItem + 1 };
										gaps[nextItemPosition] = gapCopy;
										nextItemPosition++;
										break;
									}
								}
							}

							int[] newItems = new int[nextItemPosition];
							int[] newItemsets = new int[nextItemPosition];
							int[] gapsCopy = new int[nextItemPosition];

							for (int toPositions = 0; toPositions < nextItemPosition; toPositions++) {
								newItemsets[toPositions] = itemPositions[toPositions][0];
								newItems[toPositions] = itemPositions[toPositions][1];
								gapsCopy[toPositions] = gaps[toPositions];
							}
							freqItemsLocation[intIndex].addPosition(i, new Position(newItemsets, newItems, i, gapsCopy));
						}
					}
				}
				// The sSize test skips the S-step scan when no later-itemset item is frequent.
				if (gap <= maxGap && sSize != 0) {
					for (int j = pItemsets[itemEntry] + 1; j < sequenceLength; j++) {
						itemset = sequence.getItemSets()[j].getItems();
						for (int k = 0; k < itemset.length && gap <= maxGap; k++, gap++) {
							Integer index = (Integer) sStepExtensionHashtable.get(itemset[k]);
							if (index != null) {
								int intIndex = index.intValue();
								// As with I-steps, the first match in sequence i builds its
								// Position and later matches are folded in below.
								if (freqItemsLocation[intIndex].getPosition(i) == null) {
									int[][] itemPositions = new int[sequenceLength][];
									itemPositions[0] = new int[] { j, k + 1 };
									int nextItemPosition = 1;
									int[] gaps = new int[sequenceLength];
									gaps[0] = gap;
									int toItem;
									int toItemset;
									// Gap at the first item of the next itemset, matching the
									// scan's count: with gap g at item k of an itemset of length
									// n, the next itemset starts at g + n - k.
									int gapCopy = gap + itemset.length - k;
									// Records the first match in every later itemset with its gap
									// from this entry; these are not bounded by maxGap here but
									// are filtered below.
									for (toItemset = j + 1; toItemset < sequenceLength; toItemset++) {
										int[] newItemset = sequence.getItemSets()[toItemset].getItems();
										for (toItem = 0; toItem < newItemset.length; toItem++, gapCopy++) {
											if (newItemset[toItem] == itemset[k]) {
												itemPositions[nextItemPosition] = new int[] { toItemset, toItem + 1 };
												gaps[nextItemPosition] = gapCopy;
												nextItemPosition++;
												// After a match, gapCopy moves to the start of the
												// next itemset, since break skips the loop's own
												// increment.
												gapCopy += newItemset.length - toItem;
												break;
											}
										}
									}

									// Later prefix entries may reach the same matches with a
									// smaller gap. Each is measured from the start of the itemset
									// after that entry, and only matches already recorded are
									// updated, keeping the minimum gap.
									for (int findEntry = itemEntry + 1; findEntry < pItemsets.length; findEntry++) {
										gapCopy = (positions[posIndex]).getGaps()[findEntry] + sequence.getItemSets()[pItemsets[findEntry]].getItems().length - pItems[findEntry];
										for (toItemset = pItemsets[findEntry] + 1; toItemset < sequenceLength; toItemset++) {
											int[] newItemset = sequence.getItemSets()[toItemset].getItems();
											for (toItem = 0; toItem < newItemset.length; toItem++, gapCopy++) {
												if (newItemset[toItem] == itemset[k]) {
													for (int prevItemPosition = 0; prevItemPosition < nextItemPosition; prevItemPosition++) {
														if (itemPositions[prevItemPosition][0] == toItemset && itemPositions[prevItemPosition][1] == toItem + 1) {
															if (gaps[prevItemPosition] > gapCopy) {
																gaps[prevItemPosition] = gapCopy;
															}
															break;
														}
													}
												}
											}
										}
									}

									// Keeps only matches whose smallest gap is within maxGap. The
									// first match always stays, because the bounded scan found it
									// and its gap can only decrease.
									int gapsCount = 0;
									for (int gapNumber = 0; gapNumber < nextItemPosition; gapNumber++) {
										if (gaps[gapNumber] <= maxGap)
											gapsCount++;
									}
									int[] newItems = new int[gapsCount];
									int[] newItemsets = new int[gapsCount];
									int[] gapsCopy = new int[gapsCount];

									int toGap = 0;

									for (int toPositions = 0; toPositions < nextItemPosition; toPositions++) {
										if (gaps[toPositions] <= maxGap) {
											newItemsets[toGap] = itemPositions[toPositions][0];
											newItems[toGap] = itemPositions[toPositions][1];
											gapsCopy[toGap] = gaps[toPositions];
											toGap++;
										}
									}
									freqItemsLocation[intIndex].addPosition(i, new Position(newItemsets, newItems, i, gapsCopy));
								}
							}
						}
						// A scan that overran maxGap ends the S-step walk for this entry.
						if (gap > maxGap)
							break;
					}
				}
			}
		}
		return freqItemsLocation;
	}

	/**
	 * The new sequence's id is its list index, which equals the size before the add.
	 */
	public void addSequence(Sequence sequence) {
		sequencesList.add(sequence);
	}

	public int getOverlapMethod() {
		return overlapMethod;
	}

}
