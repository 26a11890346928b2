/*
 * Merges groups of repeated statement sequences into groups of longer code fragments.
 * mergeTwoGroups joins a sequence of one group with a sequence of another when their compare
 * result is between -maxDifference and -1 and their combined gap fits the limit. findGroupForMerge
 * tries this for one group against a window of later groups, in both orders. composeLargeSegments
 * repeats a simple pass over all groups, while alternativeComposeLargerSegments runs
 * fasterComposeLargerSegments in stages of growing maxDifference and rechecks only new groups and
 * remembered positions. Both drivers loop on the static continueComparing flag, which each pass
 * clears first and any successful merge sets.
 */
package com.lanrivia.cpminer.algorithm;

import com.lanrivia.clospan.internal.results.ClospanResultSequence;
import com.lanrivia.clospan.internal.results.ClospanSequenceGroup;
import com.lanrivia.clospan.results.ResultSequence;
import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.clospan.util.SubCloSpanProgressMonitor;
import com.lanrivia.cpminer.database.CPMinerSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from the two static flags, so all entry points are static and share
 * continueComparing between calls.
 */
public class AdvanceComposeSegments {

	private static final String MERGING_MESSAGE = "Merging statements into code fragments";
	
	/**
	 * Cleared at the start of each pass and set by any merge; the public drivers keep running
	 * passes while it is true after a pass.
	 */
	private static boolean continueComparing;
	/**
	 * When true, a pair is merged only if the low sequence's depth is not greater than the high
	 * one's; nothing in this class sets it.
	 */
	private static boolean useNestingLevel=false;
	
	/** 
	 * Compare two sequence groups and merge their sequences where possible. 
	 * The first new sequence group contains composed sequences from old groups. The other new sequence groups 
	 * contain sequences from the low and the hight group that are not merged to each other.
	 * Sequence can be merged in case when 
	 * 		the sequence from low group compared to sequence from hight group returns a value from -maxDifference to -1
	 * 		and total gap is lower than max gap
	 * @param lowGroup - group have a lower gap
	 * @param hightGroup - group have a hight gap
	 * @param maxTotalGap - maximal total gap for merged sequences
	 * @param minSupport - minimal support for new groups
	 * @return List with the new non-empty sequence groups, or with the two old groups if not enough sequences were merged
	 */
	private static List mergeTwoGroups(SequenceGroup lowGroup, SequenceGroup hightGroup, int maxTotalGap, int minSupport, int maxDifference, boolean useGrouping){
		// Merged sequences, low-group leftovers and high-group leftovers; together they keep every
		// input sequence exactly once, with each merged pair counted as one.
		List newSequenceGroup = new ArrayList();
		List remainsLowGroup = new ArrayList();
		List remainsHightGroup = new ArrayList();
		// High sequences below this index are already merged or moved to leftovers, so later low
		// sequences never revisit them.
		int hightGroupStart=0;
		int j;
		int i;
		for(i = 0; i < lowGroup.getSupport(); i++){
			// The walk steps like a merge of two lists ordered by compare: a too-negative result
			// moves to the next low sequence, and a positive one moves past the high sequence.
			for (j = hightGroupStart; j < hightGroup.getSupport();j++){
				int newGroupGap = lowGroup.getSequences()[i].getGap()+hightGroup.getSequences()[j].getGap();
				// Pairs whose plain gaps already exceed the limit are skipped without comparing;
				// they stay between hightGroupStart and j and are flushed as leftovers later.
				if (newGroupGap <= maxTotalGap){
					CPMinerSequence lowGroupSequence = (CPMinerSequence)lowGroup.getSequences()[i].getSequence();
					CPMinerSequence hightGroupSequence = (CPMinerSequence)hightGroup.getSequences()[j].getSequence();
					int diff = lowGroupSequence.compare(hightGroupSequence);
					if ((diff>=-1*maxDifference) && (diff<=-1)&&((!useNestingLevel)||(lowGroupSequence.getDepth()<=hightGroupSequence.getDepth()))){
						// A difference of d adds d-1 to the gap. For example, gaps 0 and 1 with
						// diff -2 give 1+2-1 = 2, which passes only when maxTotalGap is at least
						// 2; diff -1 adds nothing.
						if (newGroupGap+(-1)*diff-1 <= maxTotalGap){
							newSequenceGroup.add(new ClospanResultSequence(lowGroupSequence.mergeWith(hightGroupSequence), newGroupGap+(-1)*diff-1));
							
							// High sequences passed over before this match can no longer pair with
							// later low sequences, so they become leftovers.
							for(int k = hightGroupStart; k < j; k++){
								remainsHightGroup.add(hightGroup.getSequences()[k]);
							}
							hightGroupStart=j+1;
							break;
						}
					}else{
						// Reached when diff is below -maxDifference, or in range but rejected by
						// the depth check; this low sequence gets no partner.
						if (diff<0){
							remainsLowGroup.add(lowGroup.getSequences()[i]);
							break;
						}else{
							// diff 0 falls through with no action, so that high sequence stays in
							// place for the next low sequence.
							if(diff>0){
								for(int k = hightGroupStart; k < j+1; k++){
									remainsHightGroup.add(hightGroup.getSequences()[k]);
								}	
								hightGroupStart=j+1;
							}
						}
					}
				}
			}
			// j equals support only when the inner loop ran out without a break, so the low
			// sequence found no partner; after a break it was either merged or already stored.
			if (j==hightGroup.getSupport()){
				remainsLowGroup.add(lowGroup.getSequences()[i]);
			}
		}
		// High sequences never reached by any low sequence are leftovers as well.
		for(int k = hightGroupStart; k < hightGroup.getSupport(); k++){
			remainsHightGroup.add(hightGroup.getSequences()[k]);
		}
		List newGroups = new ArrayList();
		
		// New groups replace the pair only if at least minSupport sequences were merged, and, with
		// grouping on, if AdvancePruneFalsePositives does not report the merged list as one group.
		// Otherwise the inputs come back unchanged.
		if ((newSequenceGroup.size() >= minSupport)&&((!useGrouping)||(!AdvancePruneFalsePositives.isSequenceOneGroup(newSequenceGroup)))){
			addGroup(newGroups,newSequenceGroup);
			addGroup(newGroups,remainsLowGroup);
			addGroup(newGroups,remainsHightGroup);
		}
		else{
			newGroups.add(lowGroup);
			newGroups.add(hightGroup);
		}
		return newGroups;
	}
	
	/**
	 * Wraps a list of result sequences as a group, dropping empty lists so that no zero-support
	 * group is produced.
	 */
	private static void addGroup(List groups,List group){
		int size = group.size();
		if (size != 0){
			groups.add(new ClospanSequenceGroup((ResultSequence[])group.toArray(new ResultSequence[size])));
		}
	}
	
	/**
	 * Each merge turns two sequences into one, so this total falls by one per merge; callers
	 * compare it with the input total to detect whether anything merged.
	 */
	private static int getSumSize(List sequences){
		int sumSize=0;
		for(int j = 0; j < sequences.size(); j++){
			sumSize += ((SequenceGroup)sequences.get(j)).getSupport();
		}
		return sumSize;
	}
	
	private static SequenceGroup[] composeLargeSegmentsUseComposedSequence(SequenceGroup[] copyPasteGroups, 
			int maxTotalGap, int minSupport, double algorithmQuality, boolean useGrouping, CloSpanProgressMonitor monitor){
		List newGroups = new ArrayList();
		int i;
		// Cleared here so the driver stops once a whole pass merges nothing.
		continueComparing = false;
		boolean[] marked = new boolean[copyPasteGroups.length];
		for (i = 0; i < copyPasteGroups.length-1; i++) {
			if(monitor.isCanceled()){
				return new SequenceGroup[0];
			}
			if (marked[i]){
				continue;
			}
			// The window end grows with algorithmQuality. For 10 groups at i = 0 with quality 0.5,
			// it is 2 + (int)(8*0.5) = 6, so groups 1 to 5 are tried; quality 0 tries only the
			// next group, and quality 1 tries all later groups.
			int maxSequenceNumber = i+2 + (int)((copyPasteGroups.length-i-2)*algorithmQuality);
			List findedGroups = findGroupForMerge(copyPasteGroups[i],copyPasteGroups,i+1,maxSequenceNumber,marked,maxTotalGap,minSupport,1,useGrouping,monitor,"");
			if (findedGroups.size() != 0){
				// The partner is marked inside findGroupForMerge; composed groups are not retried
				// in this pass but lead the output of the next pass.
				marked[i] = true;
				newGroups.addAll(findedGroups);
			}
		}
		for (i = 0; i < copyPasteGroups.length; i++) {
			if (!marked[i]){
				newGroups.add(copyPasteGroups[i]);
			}
		}
		return (SequenceGroup[]) newGroups.toArray(new SequenceGroup[newGroups.size()]);
	}	
	
	/**
	 * Returns the groups produced by the first unmarked group in [startGroup, endGroup) that
	 * merges with currentGroup in either order, marking that partner; returns an empty list if
	 * none merges.
	 */
	private static List findGroupForMerge(SequenceGroup currentGroup,SequenceGroup[] groups,int startGroup,int endGroup,boolean[] marked,int maxTotalGap,int minSupport,int maxDifference,boolean useGrouping,CloSpanProgressMonitor monitor,String subTaskName){
				List composedGroups = new ArrayList();
				for(int j = startGroup; j < endGroup; j++) {
					if (marked[j])
						continue;
					List composedGroup;
					SequenceGroup checkGroup = groups[j];
					int sumSize = currentGroup.getSupport()+checkGroup.getSupport();
					composedGroup=mergeTwoGroups(currentGroup,checkGroup,maxTotalGap,minSupport,maxDifference,useGrouping);
					// если хотябы одна из групп модифицировалась добавим модифицированную группу и продолжим анализировать
					if (sumSize == getSumSize(composedGroup)){
						// Merging is directional, so the reverse order is tried before giving up
						// on this candidate.
						composedGroup = mergeTwoGroups(checkGroup,currentGroup,maxTotalGap,minSupport,maxDifference,useGrouping);
						if (sumSize == getSumSize(composedGroup))
							continue;
					}
					continueComparing = true;
					marked[j] = true;
					composedGroups.addAll(composedGroup);
					return composedGroups;
				}
				return composedGroups;
	}
		
	/**
	 * Treats newGroups followed by oldGroups as one list of fullLength groups. It returns unmerged
	 * groups in that order and the freshly composed groups separately, and refills oldPositions
	 * with the indices that need another look in the next call.
	 */
	private static SequenceGroup[][] fasterComposeLargerSegments(SequenceGroup[] oldGroups, SequenceGroup[] newGroups, 
			int maxTotalGap, int minSupport, double algorithmQuality, List oldPositions, int maxDifference, boolean useGrouping, 
			CloSpanProgressMonitor monitor, String subTaskName){
		List composedGroups = new ArrayList();
		int fullLength = oldGroups.length+newGroups.length;
		continueComparing = false;
		boolean oldGroupsMarked[] = new boolean[oldGroups.length];
		boolean newGroupsMarked[] = new boolean[newGroups.length];
		int markedGroupNumber = 0;
		// Progress is reported once per 1% of new groups. For 250 groups that is every 2 groups,
		// for 125 units of work in total.
		int groupsPerPercent = newGroups.length/100;
		if (groupsPerPercent == 0){
			groupsPerPercent=1;
		}
		int totalWork = (newGroups.length+groupsPerPercent-1)/groupsPerPercent;
		monitor.beginTask("Botva",totalWork);
		boolean trackingProgress = monitor != null && newGroups.length>2000;
		for (int i = 0; i < newGroups.length; i++) {
			if(monitor.isCanceled()){
				return new SequenceGroup[0][];
			}
					if (i%groupsPerPercent == 0){
						monitor.worked(1);
					}
					if (trackingProgress) {
						monitor.subTask(subTaskName + ": Analyzing group " + i + " of " + newGroups.length);
					}
				// With no old groups, the last new group has nothing after it to compare against.
				if (!((oldGroups.length==0)&&(i==newGroups.length-1))
					&&(!newGroupsMarked[i])){
					// The window is computed over the combined list and then split. With 4 new and
					// 6 old groups, i = 1 and quality 0.5 give 3 + (int)(7*0.5) = 6, so new groups
					// 2 and 3 and old groups 0 and 1 are tried.
					int maxSequenceNumber = i+2 + (int)((fullLength-i-2)*algorithmQuality);
					int newGroupsCheck;
					int oldGroupsCheck;
					if (maxSequenceNumber >= newGroups.length){
						newGroupsCheck = newGroups.length;
						oldGroupsCheck = maxSequenceNumber - newGroups.length;
					}
					else
					{
						newGroupsCheck = maxSequenceNumber;
						oldGroupsCheck = 0;
					}
					List findedGroups = findGroupForMerge(newGroups[i],newGroups,i+1,newGroupsCheck,newGroupsMarked,maxTotalGap,minSupport,maxDifference,useGrouping,null,subTaskName);
					if (findedGroups.size() == 0){
						findedGroups = findGroupForMerge(newGroups[i],oldGroups,0,oldGroupsCheck,oldGroupsMarked,maxTotalGap,minSupport,maxDifference,useGrouping,monitor,subTaskName);
					}
					if (findedGroups.size() != 0){
						continueComparing = true;
						newGroupsMarked[i] = true;
						// Each merge marks two groups, this one and its partner, which sizes the
						// array of survivors below.
						markedGroupNumber += 2;
						composedGroups.addAll(findedGroups);
					}
				}
		}
		// Old groups were compared with one another in earlier calls; only the recorded positions
		// are retried, because merges removed groups and widened their windows.
		int size = oldPositions.size();
		for (int i = 0; i < size; i++) {
			if(monitor.isCanceled()){
				return new SequenceGroup[0][];
			}
					int position = ((Integer)oldPositions.get(i)).intValue();
					// The last old group has no later group to compare with.
					if (position<oldGroupsMarked.length-1){
						int globalPosition = position + newGroups.length;
						if (!oldGroupsMarked[position]){
							int maxSequenceNumber = position+2 + (int)((fullLength-globalPosition-2)*algorithmQuality);
							List findedGroups = findGroupForMerge(oldGroups[position],oldGroups,position+1,maxSequenceNumber,oldGroupsMarked,maxTotalGap,minSupport,maxDifference,useGrouping,monitor,subTaskName);
							if (findedGroups.size() != 0){
								continueComparing = true;
								oldGroupsMarked[position] = true;
								markedGroupNumber += 2;
								composedGroups.addAll(findedGroups);
							}
						}
					}
		}
		oldPositions.clear();
		SequenceGroup[] nextOldGroups = new SequenceGroup[fullLength-markedGroupNumber];
		int nextGroup = 0;
		// Counts marked groups not yet passed in the scan, which is how many will be removed after
		// the current position.
		int remainderMarkedGroupNumber = markedGroupNumber;
		for (int i = 0; i < newGroups.length; i++) {
			if (!newGroupsMarked[i])
			{
				if (isOldGroupShouldCheck(i,newGroupsMarked,oldGroupsMarked,remainderMarkedGroupNumber,algorithmQuality))
					oldPositions.add(new Integer(nextGroup));
				nextOldGroups[nextGroup++] = newGroups[i];
			}
			else
			{
				remainderMarkedGroupNumber--;
			}
		}
		for (int i = 0; i < oldGroups.length; i++) {
			if (!oldGroupsMarked[i]){
				if (isOldGroupShouldCheck(i+newGroups.length,newGroupsMarked,oldGroupsMarked,remainderMarkedGroupNumber,algorithmQuality))
					oldPositions.add(new Integer(nextGroup));
				nextOldGroups[nextGroup++] = oldGroups[i];
			}
			else
			{
				remainderMarkedGroupNumber--;
			}
		}
		monitor.done();
		return new SequenceGroup[][]{nextOldGroups,(SequenceGroup[]) composedGroups.toArray(new SequenceGroup[composedGroups.size()])};
	}

	/**
	 * Tells whether a surviving group's window, recomputed after the removal of markedGroup later
	 * marked groups, reaches a raw index past this call's window end. If so, it meets groups it
	 * has not yet been compared with. Quality 1 already covers every later group, so it never
	 * needs a recheck.
	 */
	private static boolean isOldGroupShouldCheck(int groupPosition,boolean[] newGroupsMarked,boolean[] oldGroupsMarked,int markedGroup,double algorithmQuality){
		if (algorithmQuality == 1)
			return false;
		int fullLength = newGroupsMarked.length+oldGroupsMarked.length;
		int maxSequenceNumber = groupPosition+2 + (int)((fullLength-groupPosition-2)*algorithmQuality);
		int newGroupsCheck;
		int oldGroupsCheck;
		if (maxSequenceNumber >= newGroupsMarked.length){
			newGroupsCheck = newGroupsMarked.length;
			oldGroupsCheck = maxSequenceNumber - newGroupsMarked.length;
		}
		else
		{
			newGroupsCheck = maxSequenceNumber;
			oldGroupsCheck = 0;
		}
		
		// Same formula with the removed groups taken out of the length. For fullLength 10,
		// position 2, quality 0.5 and 4 marked, the old end is 4+3 = 7 and this is 4+1 = 5.
		int newMaxSequenceNumber = groupPosition+2 + (int)((fullLength-groupPosition-2-markedGroup)*algorithmQuality);
		int checkedNewGroup;
		int checkedOldGroup;
		int checked = groupPosition+1;
		if (groupPosition+1 >= newGroupsMarked.length){
			checkedNewGroup = newGroupsMarked.length;
			checkedOldGroup = groupPosition+1 - newGroupsMarked.length;
		}
		else
		{
			checkedNewGroup = groupPosition+1;
			checkedOldGroup = 0;
		}
		
		// Counts surviving groups from position+1 until the new window size is reached. Continuing
		// that example with raw 3 to 6 marked, it stops at raw 8; 8 is past 7, so the method
		// returns true.
		for (; checkedNewGroup < newGroupsMarked.length; checkedNewGroup++) {
			if (!newGroupsMarked[checkedNewGroup])
			{
				checked++;
				if (checked == newMaxSequenceNumber)
					break;
			}
		}
		if (checked < newMaxSequenceNumber)
		{
			for (; checkedOldGroup < oldGroupsMarked.length; checkedOldGroup++) {
				if (!oldGroupsMarked[checkedOldGroup])
				{
					checked++;
					if (checked == newMaxSequenceNumber)
						break;
				}				
			}
		}
		// Both counters together give the raw index in the combined list where the walk stopped.
		if (checkedNewGroup+checkedOldGroup > newGroupsCheck+oldGroupsCheck)
			return true;
		return false;
	}
	
	private static SequenceGroup[] onceComposeLargeSegments(SequenceGroup[] copyPasteGroups, 
			int maxTotalGap, int minSupport, double algorithmQuality, boolean useGrouping, CloSpanProgressMonitor monitor){
		return composeLargeSegmentsUseComposedSequence(copyPasteGroups,maxTotalGap,minSupport,algorithmQuality,useGrouping,monitor);		
	}

	private static String getIterationSubTaskName(int stepNumber, int totalStepCount, int iteration) {
		return new StringBuffer("Step ").append(stepNumber).append(" of ").append(totalStepCount).append(", ").append("iteration ").append(iteration).append("...").toString();
	}
	
	public static SequenceGroup[] composeLargeSegments(SequenceGroup[] copyPasteGroups, 
			int maxTotalGap, int minSupport, double algorithmQuality, boolean useGrouping, CloSpanProgressMonitor monitor){
		// A single unit, reported only once the passes stop.
		monitor.beginTask(MERGING_MESSAGE, 1);
		SequenceGroup[] currentResult = onceComposeLargeSegments(copyPasteGroups,maxTotalGap,minSupport,algorithmQuality,useGrouping,monitor);
		if(monitor.isCanceled()){
			return new SequenceGroup[0];
		}		
		while (continueComparing){
			currentResult = onceComposeLargeSegments(currentResult,maxTotalGap,minSupport,algorithmQuality,useGrouping,monitor);
			if(monitor.isCanceled()){
				return new SequenceGroup[0];
			}
		}	
		monitor.worked(1);
		monitor.done();
		return currentResult;
	}
	
	public static SequenceGroup[] alternativeComposeLargerSegments(SequenceGroup[] copyPasteGroups,
			int maxTotalGap, int minSupport, double algorithmQuality, boolean useGrouping, CloSpanProgressMonitor monitor){
		// Each of the maxTotalGap+1 stages gets 1000 units.
		monitor.beginTask(MERGING_MESSAGE, 1000*(maxTotalGap+1));
		SequenceGroup[][] results = new SequenceGroup[2][];
		results[0] = new SequenceGroup[0];
		results[1] = copyPasteGroups;
		List oldPositions = new ArrayList(); 
		int i = 1;
		String subTaskName = "Initial analysis...";
		monitor.subTask(subTaskName);
		// The first call treats every input group as new, with maxDifference 1, so only pairs
		// whose compare result is -1 merge.
		results = fasterComposeLargerSegments(results[0],results[1],maxTotalGap,minSupport,algorithmQuality,oldPositions,i,useGrouping,new SubCloSpanProgressMonitor(monitor, 500),subTaskName);
		if(monitor.isCanceled()){
			return new SequenceGroup[0];
		}
		int remainder = 500;
		int fullSumm = 500;
		int step = 1;
		int iteration = 0;
		// Each repeat gets half the previous share (250, 125, and so on) and fullSumm keeps the
		// rest, so the stage adds up to exactly 1000 units.
		while (continueComparing){
			remainder/=2;
			fullSumm-=remainder;
			iteration++;
			subTaskName = getIterationSubTaskName(step,maxTotalGap + 1,iteration);
			monitor.subTask(subTaskName);
			results = fasterComposeLargerSegments(results[0],results[1],maxTotalGap,minSupport,algorithmQuality,oldPositions,i,useGrouping,new SubCloSpanProgressMonitor(monitor, remainder),subTaskName);
			if(monitor.isCanceled()){
				return new SequenceGroup[0];
			}
		}
		monitor.worked(fullSumm);
	
		// Stage i allows compare differences down to -i. All survivors become new again so they
		// are fully compared under the wider limit, and the flag is forced on so that each stage
		// runs at least one call.
		for (i = 2; i<maxTotalGap+2; i++){
			continueComparing = true;
			results[1] = results[0];
			results[0] = new SequenceGroup[0];
			remainder=1000;
			fullSumm=1000;
			iteration = 0;
			step++;
			while (continueComparing){
				remainder/=2;
				fullSumm-=remainder;
				iteration++;
				subTaskName = getIterationSubTaskName(step, maxTotalGap + 1,iteration);
				monitor.subTask(subTaskName);
				results = fasterComposeLargerSegments(results[0],results[1],maxTotalGap,minSupport,algorithmQuality,oldPositions,i,useGrouping,new SubCloSpanProgressMonitor(monitor, remainder),subTaskName);
				if(monitor.isCanceled()){
					return new SequenceGroup[0];
				}				
			}
			monitor.worked(fullSumm);
		}
		monitor.done();
		// The loop ends only after a call that composed nothing, so results[0] holds every
		// remaining group.
		return results[0];
	}
}
