package com.lanrivia.eclipse.analysis.similarcode.core;

import com.lanrivia.cpminer.algorithm.AdvancePruneFalsePositives;
import com.lanrivia.cpminer.database.CPMinerItemSet;
import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.database.SCItemSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for finding completing of sequences surrounded be braces or sequence subsequences.
 */
public class PostPruningFactory
{
	/**
	 * Checks each sequence from first parameter if it is surrounded with closed braces (but have difference more then 1) and tries enclose it with
	 * braces.
	 * 
	 * @param sequences
	 *            CPMinerSequence[][] array of groups of sequences.
	 * @param bracesMap
	 *            SimilarCodeBracesMap mapping of brackets positions.
	 */
	public static void encloseSequences(CPMinerSequence[][] sequences, SimilarCodeBracesMap bracesMap)
	{
		// Sequences are replaced in place, so the group shapes of the array never change.
		for (int i = 0; i < sequences.length; i++)
			for (int j = 0; j < sequences[i].length; j++)
				sequences[i][j] = completeSequence((SCSequence) sequences[i][j], bracesMap);
	}

	/**
	 * Divides each sequence with open braces(but have difference more then 1) located from left to right and close braces from right to left on sub
	 * sequences and adds them to new collection. Then checks if each sequence (from old collection) has the same count of subsequences and the same
	 * groups. If not then all its subsequences are throuw out.
	 * 
	 * @param sequences
	 *            CPMinerSequence[][] array of group of sequences.
	 * @param bracesMap
	 *            SimilarCodeBracesMap mapping of brackets positions.
	 * @param minSize
	 *            minimum segment size kept after pruning.
	 * @return CPMinerSequence[][] new group of sequences wish may have closed braces between elements.
	 */
	public static CPMinerSequence[][] completeSequences(CPMinerSequence[][] sequences, SimilarCodeBracesMap bracesMap,int minSize)
	{
		List groupList = new ArrayList(sequences.length * 2);
		for (int i = 0; i < sequences.length; i++)
		{
			List sequencesList = new ArrayList();
			for (int j = 0; j < sequences[i].length; j++)
			{
				SCSequence sequence = (SCSequence) sequences[i][j];
				SCItemSet[] itemSets = (SCItemSet[]) sequence.getCPMinerItemSets();
				// Sequences must be non-empty. The search starts before the first brace at piece
				// index 0. Every member of the group puts its k-th piece into list k.
				findCompleteSequence(bracesMap, new MappedBraceNumber(itemSets[0].getIndex(), -1), itemSets[itemSets.length - 1].getIndex(), sequence, sequencesList,0);
			}
			int size = sequencesList.size();
			int groupSizes = -1;
			boolean falsePositive = false;
			// A group is kept only if every piece list has the same size, so all members split
			// alike. An empty padding list counts as a mismatch.
			for (int j = 0; j < size; j++)
			{
				int currentGroupSize = ((List) sequencesList.get(j)).size();
				if (groupSizes < 0)
					groupSizes = currentGroupSize;
				else if (currentGroupSize != groupSizes)
				{
					falsePositive = true;
					break;
				}
			}
			if (!falsePositive)
				for (int k = 0; k < sequencesList.size(); k++)
				{
					// Each piece list becomes its own group, so one input group can yield several.
					List group = (List) sequencesList.get(k);
					groupList.add((CPMinerSequence[]) group.toArray(new CPMinerSequence[group.size()]));
				}
		}
		CPMinerSequence[][] resultSequences = (CPMinerSequence[][]) groupList.toArray(new CPMinerSequence[groupList.size()][]);
		// Small segments are dropped only after splitting.
		resultSequences = AdvancePruneFalsePositives.pruneSmallSegments(resultSequences, minSize);
		return resultSequences;
	}

	/**
	 * Adds completed with braces sequence to its source sequence. It checks the difference of braces between the begin and end of sequence if there's
	 * more then two open braces not pair only the last open braces is added.
	 * 
	 * @param sequence
	 *            sequence for adding braces.
	 * @param bracesMap
	 *            map of brackets positions.
	 * @return modified sequence with brackets.
	 */
	private static SCSequence completeSequence(SCSequence sequence, SimilarCodeBracesMap bracesMap)
	{
		CPMinerItemSet[] itemSets = sequence.getCPMinerItemSets();
		int startIndex = ((SCItemSet) itemSets[0]).getIndex();
		int endIndex = ((SCItemSet) itemSets[itemSets.length - 1]).getIndex();

		// Running count over the last item set's braces: close +1, open -1, keeping the maximum.
		// For example "} } {" gives 1, 2, 1, so the maximum is 2. Zero leaves the sequence
		// unchanged.
		BraceLocation[] locations = bracesMap.getBraces(endIndex);
		int maxClosedBarceCount = 0;
		int closedBraceCount = 0;
		for (int i = 0; i < locations.length; i++)
		{
			if (locations[i].isOpen())
				closedBraceCount--;
			else
				closedBraceCount++;
			if (maxClosedBarceCount < closedBraceCount)
				maxClosedBarceCount = closedBraceCount;
		}
		if (maxClosedBarceCount == 0)
			return sequence;

		// Counts unmatched open braces before the last item set. Close braces with nothing open
		// are ignored, and indices with no braces add nothing.
		int bracesDifference = 0;
		for (int i = startIndex; i < endIndex; i++)
		{
			BraceLocation[] itemSetBracesLocations = bracesMap.getBraces(i);
			for (int j = 0; j < itemSetBracesLocations.length; j++)
			{
				if (itemSetBracesLocations[j].isOpen())
					bracesDifference++;
				else if (bracesDifference > 0)
					bracesDifference--;
			}
		}
		if (bracesDifference > 0)
		{
			// Never closes more braces than the last item set supplies.
			bracesDifference = bracesDifference < maxClosedBarceCount ? bracesDifference : maxClosedBarceCount;
			closedBraceCount = 0;
			int startPosition = 0;
			for (int i = 0; i < locations.length; i++)
			{
				if (locations[i].isOpen())
					closedBraceCount--;
				else
					closedBraceCount++;
				// Picks the brace where the count first reaches the target. For example, with "{
				// {" before and "} }" last, the target is 2, so the second "}" is chosen.
				if (closedBraceCount == bracesDifference)
				{
					startPosition = locations[i].getStartPosition();
					break;
				}
			}
			// A one-item item set at endIndex + 1 carries the chosen brace offset and is merged
			// onto the end.
			SCItemSet newItemSet = new SCItemSet(endIndex + 1, new int[] { 1 }, new int[] { 1 }, new String[][] { new String[0] }, sequence.getDepth(),
					new int[] { startPosition }, new int[] { 1 });
			SCSequence newSequence = new SCSequence(sequence.getSequenceSource(), new SCItemSet[] { newItemSet }, sequence.getGroupIndex());
			return (SCSequence) sequence.mergeWith(newSequence);
		}
		else
			return sequence;
	}

	/**
	 * Divides a sequence to set if sequences connecting with braces in form {}{}{}
	 * 
	 * @param bracesMap
	 *            <CPMinerItemSet, List> map of braces whith open and close position.
	 * @param bracePosition
	 *            number of the brace
	 * @param maxItemSetNumber
	 *            last item set index
	 * @param sequence
	 *            source sequence
	 * @param sequenceList
	 *            sequence list to add
	 * @param listIndex
	 *            index of the group list the found subsequences are added to
	 * @return MappedBraceNumber for open braces but not closed
	 */
	private static MappedBraceNumber findCompleteSequence(SimilarCodeBracesMap bracesMap, MappedBraceNumber bracePosition, int maxItemSetNumber,
			SCSequence sequence, List sequenceList, int listIndex)
	{
		// With brace number -1 this splits at unmatched braces. Otherwise it seeks the close
		// matching that open brace, and the piece starts at the next item set. Balanced blocks are
		// skipped without splitting.
		int startIndex = bracePosition.getItemSetNumber();
		int currentItemSetNumber = startIndex;
		int currentBraceNumber = bracePosition.getBraceNumber();
		boolean findClosedBrace = currentBraceNumber >= 0;
		if (findClosedBrace)
			startIndex++;
		while (currentItemSetNumber <= maxItemSetNumber)
		{
			// At top level, the last item set's braces are never examined; the final piece runs
			// through it.
			if (currentItemSetNumber == maxItemSetNumber && !findClosedBrace)
			{
				currentItemSetNumber++;
				break;
			}
			BraceLocation[] bLocations = bracesMap.getBraces(currentItemSetNumber);
			currentBraceNumber++;
			// Past this item set's last brace, move to the next item set, before its first brace.
			if (bLocations.length <= currentBraceNumber)
			{
				currentItemSetNumber++;
				currentBraceNumber = -1;
				continue;
			}
			else if (bLocations[currentBraceNumber].isOpen())
			{
				MappedBraceNumber newBracePosition = findCompleteSequence(bracesMap, new MappedBraceNumber(currentItemSetNumber, currentBraceNumber),
						maxItemSetNumber, sequence, sequenceList, listIndex + 1);
				// null means the open brace never closed within the sequence. The piece ends at
				// the item set holding it, and null propagates upward.
				if (newBracePosition == null)
				{
					currentItemSetNumber++;
					break;
				}
				else if (newBracePosition == MappedBraceNumber.UNDEFINED_BRACE_NUMBER)
					return newBracePosition;
				// Resumes just after the matching close.
				currentItemSetNumber = newBracePosition.getItemSetNumber();
				currentBraceNumber = newBracePosition.getBraceNumber();
			}
			else if (findClosedBrace)
			{
				return new MappedBraceNumber(currentItemSetNumber, currentBraceNumber);
			}
			else
			{
				// An unmatched close brace at top level ends this piece at this item set; the next
				// piece starts after it.
				addSequenceToList(bracesMap, sequence, startIndex, currentItemSetNumber, listIndex, sequenceList);
				startIndex = currentItemSetNumber + 1;
				listIndex++;
				continue;
			}
		}
		// Adds the remaining tail. After an unclosed open brace, it ends at that brace's item set.
		addSequenceToList(bracesMap, sequence, startIndex, currentItemSetNumber - 1, listIndex, sequenceList);
		return null;
	}

	/**
	 * Adds new complete sequence to sequence list.
	 * 
	 * @param bracesMap
	 *            <CPMinerItemSet, List> map of braces whith open and close position.
	 * @param sequence
	 *            source sequence
	 * @param startIndex
	 *            index of first loacation (ifdiff > 1) could be equal startPosition but not needed
	 * @param endIndex
	 *            index of last loacation (ifdiff > 1) could be equal finishPosition but not needed
	 * @param listIndex
	 *            index of the group list in sequenceList the sequence is added to
	 * @param sequenceList
	 *            sequence list for adding sequence
	 */
	private static void addSequenceToList(SimilarCodeBracesMap bracesMap, SCSequence sequence, int startIndex, int endIndex, int listIndex,
			List sequenceList)
	{
		// Empty ranges and ranges holding none of the sequence's item sets add nothing.
		if (startIndex <= endIndex)
		{
			SCSequence newSequence = cutSequence(sequence, startIndex, endIndex);
			if (newSequence == null)
				return;
			// Each piece is also extended to a closing brace, as in encloseSequences.
			newSequence = completeSequence(newSequence, bracesMap);
			int size = sequenceList.size();
			// Pads with empty lists up to listIndex. For example, size 1 with listIndex 2 adds two
			// lists, giving size 3.
			while (size++ <= listIndex)
			{
				sequenceList.add(new ArrayList());
			}
			List list = (List) sequenceList.get(listIndex);
			list.add(newSequence);
		}
	}

	/**
	 * Returns new subsequence of source sequence with respect to brace position.
	 * 
	 * @param sequence
	 *            source sequence
	 * @param startIndex
	 *            start index location
	 * @param endIndex
	 *            end index location
	 * @return SCSequence or null if sequence was not found.
	 */
	private static SCSequence cutSequence(SCSequence sequence, int startIndex, int endIndex)
	{
		int startItemSet = -1;
		int endItemSet = -1;
		CPMinerItemSet[] itemSets = sequence.getCPMinerItemSets();
		// Indices are global and may have gaps. This maps the range to array slots: the first with
		// index >= startIndex and the last with index <= endIndex.
		for (int i = 0; i < itemSets.length; i++)
		{
			int index = ((SCItemSet) itemSets[i]).getIndex();
			if (index >= startIndex && startItemSet < 0)
				startItemSet = i;
			if (index <= endIndex)
				endItemSet = i;
		}
		if (startItemSet < 0 || endItemSet < 0 || startItemSet > endItemSet)
			return null;
		return (SCSequence) sequence.subsequence(startItemSet, 0, endItemSet, 0);
	}

}
