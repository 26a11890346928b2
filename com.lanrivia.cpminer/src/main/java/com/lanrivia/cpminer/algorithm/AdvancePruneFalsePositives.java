package com.lanrivia.cpminer.algorithm;

import com.lanrivia.clospan.internal.results.ClospanSequenceGroup;
import com.lanrivia.clospan.results.ResultSequence;
import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.clospan.util.SubCloSpanProgressMonitor;
import com.lanrivia.cpminer.core.CPMinerParameters;
import com.lanrivia.cpminer.database.CPMinerSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdvancePruneFalsePositives class implements methods to prune false
 *         positives from the list of possible copy/paste segments (as determined using code cloning similarity).
 */
public class AdvancePruneFalsePositives {

	private static boolean useAdvanceUnmapping = false;
	
	//Switches between the faster and the original algorithm for composing segments
    private static boolean useFasterComposing = true;
	
    /**
     * Splits the sequences of a SequenceGroup into groups of mutually mappable sequences and keeps
     * only the groups that are large enough.
     * @param group the SequenceGroup whose sequences we need to check for unmapped segments
     * @param conflictRatio the threshold ratio of unmapped segments (conflict_ratio)
     * @param minSize the minimum size (support) of a SequenceGroup
     * @return list of refined SequenceGroups
     */
    private static List advancePruneUnmappableSegment(SequenceGroup group, double conflictRatio, int minSize) {
    	// Sequences are placed greedily in first-fit order, so the grouping depends on the order
    	// of group.getSequences(). Each resulting group keeps only sequences that are mappable in
    	// both directions with every other member.
    	int support = group.getSupport();
    	
    	List groupsList = new ArrayList();
    	
    	for (int i = 0; i < support; i++) {
    		ResultSequence resultSequence = group.getSequences()[i];
    		CPMinerSequence sequence = (CPMinerSequence)resultSequence.getSequence();
    		
    		// The group count is read once per sequence, so a group created for this sequence is
    		// not tested again in the same pass.
    		int groupsNumber = groupsList.size();
    		boolean createNewGroup = true;
    		for (int j = 0; j < groupsNumber; j++) {
    			List sequencesList = (List)groupsList.get(j);
    			int sequencesNumber = sequencesList.size();
    			boolean appropriate = true;
    			for (int k = 0; k < sequencesNumber; k++) {
    				//TODO optimize this check
    				// use knowledge about mapping to calculate this information in optimal shot
        			CPMinerSequence ckeckSequence = (CPMinerSequence)
    				((ResultSequence)sequencesList.get(k)).getSequence();
        			// Mappability is checked in both directions because the ratio counts conflicts
        			// against the first argument's totals. A pair can pass one way and fail the
        			// other.
        			boolean r1 = isSequencesUnmappable(sequence, ckeckSequence, conflictRatio);
        			if (r1) {
        				appropriate = false;
        				break;
        			}
        			boolean r2 = isSequencesUnmappable(ckeckSequence, sequence, conflictRatio);
        			if (r2) {
        				appropriate = false;
        				break;
        			}
    			}
    			if (appropriate) {
    				sequencesList.add(resultSequence);
    				createNewGroup = false;
    				break;
    			}
    		}
    		
    		// A sequence that fits no existing group starts its own group, so every input sequence
    		// ends up in exactly one group before the size filter runs.
    		if (createNewGroup) {
    			List newGroup = new ArrayList();
    			newGroup.add(resultSequence);
    			groupsList.add(newGroup);
        	}
    		
    	}
    	
    	// Groups below minSize are dropped. The i-- keeps the index on the element that shifts
    	// into the removed slot, so it is not skipped.
    	for (int i = 0; i < groupsList.size(); i++) {
    		if (((List)groupsList.get(i)).size() < minSize) {
    			groupsList.remove(i--);
    		}
    	}
    	
    	List sequenceGroupList = new ArrayList();
    	
		int groupsNumber = groupsList.size();
		for (int i = 0; i < groupsNumber; i++) {
			List sequencesList = (List)groupsList.get(i);
			sequenceGroupList.add(new ClospanSequenceGroup((ResultSequence[])
					sequencesList.toArray(new ResultSequence[sequencesList.size()])));
		}
    	
    	return sequenceGroupList;
    }

    /**
     * Checks if two sequences differ based on their identifier mappings and some threshold ratio.
     *
     * @param sequence1 one of the sequences to check
     * @param sequence2 the other sequence to check
     * @param conflictRatio the unmapped threshold ratio (conflict_ratio)
     * @return whether these sequences differ (unmappable)
     */
    private static boolean isSequencesUnmappable(CPMinerSequence sequence1,
            CPMinerSequence sequence2, double conflictRatio) {
        // A null mapping means the pair cannot be mapped at all and counts as unmappable.
        IdentifierMappingElement[][] elements =
            findMappingElements(sequence1, sequence2);
        if(elements == null) {
            return true;
        }
        //use threshold to detect behavior
        double segmentConflictRation = 0;
        double generalTotal = 0;
        // Row 0 of each element gives the total for an original identifier, and rows 1 and later
        // are its candidate renamings. The conflicts are the occurrences outside the most frequent
        // candidate. For example, totals of 10 and 5 with best candidates 7 and 5 give (3 + 0) /
        // 15 = 0.2, which is unmappable when conflictRatio is 0.1.
        for(int i = 0; i < elements.length; i++) {
            int total = elements[i][0].getCount();
            int maxChange = 0;
            for(int j = 1; j < elements[i].length; j++) {
                if(maxChange < elements[i][j].getCount()) {
                    maxChange = elements[i][j].getCount();
                }
            }
            segmentConflictRation += (total - maxChange);
            generalTotal += total;
        }
        // With no elements, generalTotal is 0 and the division yields NaN. NaN never compares
        // greater, so such a pair counts as mappable.
        segmentConflictRation /= generalTotal;
        if(segmentConflictRation > conflictRatio) {
            //Possible false positive detected, unexpected variables
            return true;
        } else {
            return false;
        }
    }

    /*
     * Eliminates segments that are 'tiny' (empty or below a certain 'threshold' support).
     */
    public static SequenceGroup[] pruneTinySegments(SequenceGroup[] groups,
            int minSupport, CloSpanProgressMonitor monitor) {
        //remove all sequences with less than min support
        int newGroupsSize = 0;
        // The first pass only counts survivors so the result array can be sized exactly. A cancel
        // in either pass returns an empty array, not a partial one.
        for (int i = 0; i < groups.length; i++) {
            if(monitor.isCanceled()) {
                return new SequenceGroup[0];
            }
            // Zero-support groups are always dropped, even when minSupport is 0 or negative.
            if (groups[i].getSupport() != 0 &&
                    groups[i].getSupport() >= minSupport) {
                newGroupsSize++;
            }
        }

        SequenceGroup[] newGroups = new SequenceGroup[newGroupsSize];
        int index = 0;
        for (int i = 0; i < groups.length; i++) {
            if(monitor.isCanceled()) {
                return new SequenceGroup[0];
            }
            if (groups[i].getSupport() != 0 &&
                    groups[i].getSupport() >= minSupport) {
                newGroups[index++] = groups[i];
            }
        }
        return newGroups;
    }

    /**
     * Eliminates segments that are smaller than a certain threshold size (minimum).
     *
     * @param sequences the list of CPMinerSequences to prune
     * @param minSize the minimum number of tokens in the first sequence of each group that is required to not be pruned
     * @return pruned list of CPMinerSequences
     */
    public static CPMinerSequence[][] pruneSmallSegments(
            CPMinerSequence[][] sequences, int minSize) {
        //remove all copy/paste segments with less than minSize tokens
        int newGroupsSize = 0;
        // Only the first sequence of each row is measured, so the whole row shares its token
        // count. Empty rows are always dropped.
        for (int i = 0; i < sequences.length; i++) {
            if (sequences[i].length != 0) {
                CPMinerSequence sequence = sequences[i][0];
                if (sequence.getCountOfTokensInSequence() >= minSize) {
                    newGroupsSize++;
                }
            }
        }
        CPMinerSequence[][] newGroups = new CPMinerSequence[newGroupsSize][];
        int index = 0;
        for (int i = 0; i < sequences.length; i++) {
            if (sequences[i].length != 0) {
                CPMinerSequence sequence = sequences[i][0];
                if (sequence.getCountOfTokensInSequence() >= minSize) {
                    newGroups[index++] = sequences[i];
                }
            }
        }
        return newGroups;
    }
    
    /**
     * Eliminates segments that are smaller than a certain threshold size (minimum). Groups larger than half
     * of the minimum are kept when all their sequences have the same unicality code.
     *
     * @param sequences the list of SequenceGroups to prune
     * @param minSize the minimum number of tokens in the first sequence of each SequenceGroup that is required to not be pruned
     * @return pruned list of SequenceGroups
     */
    public static SequenceGroup[] pruneSmallSegments(SequenceGroup[] sequences, int minSize) {
    	
    	int newGroupsSize = 0;
    	for (int i = 0; i < sequences.length; i++) {
    		if (sequences[i].getSupport() != 0) {
    			CPMinerSequence sequence = (CPMinerSequence)
    				sequences[i].getSequences()[0].getSequence();
    			if (sequence.getCountOfTokensInSequence() >= minSize) {
    				newGroupsSize++;
    			}
    		}
    	}
    	
    	ArrayList result = new ArrayList();
    	
    	for (int i = 0; i < sequences.length; i++) {
    		SequenceGroup sequenceGroup = sequences[i];
    		if (sequenceGroup.getSupport() != 0) {
    			ResultSequence[] sequences2 = sequenceGroup.getSequences();
    			CPMinerSequence sequence = (CPMinerSequence)sequences2[0].getSequence();
    			int countOfTokensInSequence = sequence.getCountOfTokensInSequence();
				if (countOfTokensInSequence >= minSize) {
    				result.add(sequenceGroup);
    			} else if (countOfTokensInSequence > minSize/2) {
    				int m = -1;
    				int a;
    				for (a = 0; a < sequences2.length; a++) {
    					CPMinerSequence mq = (CPMinerSequence)sequences2[a].getSequence();
    					// The value -1 marks that no code has been read yet. The first sequence
    					// sets the reference code.
    					if (m == -1) {
    						m = mq.getUnicalityCode();
    					} else if (m != mq.getUnicalityCode()) {
    						break;
    					}
    				}
    				// The loop runs to the end only when no code differed.
    				if (a == sequences2.length) {
    					result.add(sequenceGroup);
    				}
    			}
    			
        	}
    	}
    	
    	return (SequenceGroup[])result.toArray(new SequenceGroup[result.size()]);
    }
    
    
    public static SequenceGroup[] pruneSegementsWithDifferentNestingLevel(SequenceGroup[] groups) {
    	for (int i = 0; i < groups.length; i++) {
    		
    	}
    	return null;
    }

    /**
     * Discards the SequenceGroups where variable names have not been renamed.
     * @param groups list of SequenceGroups that we need to check
     * @param conflictRatio the threshold ratio of unmapped segments (conflict_ratio)
     * @param monitor the progress monitor which allows user to cancel the mining
     */
    public static void pruneUnmappableSegments(SequenceGroup[] groups,
            double conflictRatio, CloSpanProgressMonitor monitor) {
    	// Nothing is returned here, so callers keep their own array reference. Any effect comes
    	// through the passed groups.
    	PruneFalsePositives.pruneUnmappableSegments(groups, conflictRatio, monitor);
    }
    
    /**
     * Splits each SequenceGroup into groups of mutually mappable sequences.
     * @param groups list of SequenceGroups that we need to check
     * @param conflictRatio the threshold ratio of unmapped segments (conflict_ratio)
     * @param minSize the minimum size (support) of a resulting SequenceGroup
     * @param monitor the progress monitor which allows user to cancel the mining
     */
    public static SequenceGroup[] advancePruneUnmappableSegments(SequenceGroup[] groups, double conflictRatio, int minSize, CloSpanProgressMonitor monitor) {
    	// A single input group may split into several output groups or into none, so the output
    	// length can differ from the input length.
    	List groupsList = new ArrayList();
    	for (int i = 0; i < groups.length; i++) {
    		// A cancel discards the groups already refined and returns an empty array.
    		if (monitor.isCanceled()) {
    			return new SequenceGroup[]{};
    		}
    		//TODO remove to AdvanceUnmspping class
    		List list = advancePruneUnmappableSegment(groups[i], conflictRatio, minSize);
    		groupsList.addAll(list);
    	}
    	return (SequenceGroup[])groupsList.toArray(new SequenceGroup[groupsList.size()]);
    }

    
    
    /**
     * <b><i>Mapping</i></b>
     *
     * Find all possible mappings of variables between two sequences. This feeds into the
     * check whether two sequences are unmappable.
     *
     * @param originalSequence the original sequence
     * @param copyPastedSequence the copy/paste sequence to compare to the original
     * @return an array of possible variable mappings
     */
    public static IdentifierMappingElement[][] findMappingElements(
            CPMinerSequence originalSequence,
            CPMinerSequence copyPastedSequence) {
    	return PruneFalsePositives.findMappingElements(originalSequence, copyPastedSequence);
    }

    /**
     * Prunes overlapped segments.
     *
     * @param groups a list of SequenceGroups with current copy/paste segments
     * @param monitor the progress monitor which allows user to cancel the mining
     * @return pruned list of SequenceGroups
     */
    public static SequenceGroup[] pruneOverlappedSegments(
            SequenceGroup[] groups, CloSpanProgressMonitor monitor) {
    	return PruneFalsePositives.pruneOverlappedSegments(groups, monitor);
    }
    
    
    /**
     * This removes groups whose sequences all come from a single group index. Zero-support groups
     * are removed as well.
     */
    public static SequenceGroup[] pruneOneGroupSequence(SequenceGroup[] groups) {
    	List prunedGroups = new ArrayList();
    	for (int i = 0; i < groups.length; i++) {
    		//TODO remove to AdvanceUnmspping class
    		if (!isSequenceOneGroup(groups[i])) {
    			prunedGroups.add(groups[i]);
    		}
    	}
    	return (SequenceGroup[])prunedGroups.toArray(new SequenceGroup[prunedGroups.size()]);
    }
    
    
    public static boolean isSequenceOneGroup(SequenceGroup group) {
    	// An empty group is reported as one-group so that pruneOneGroupSequence removes it.
    	if (group.getSupport() == 0) {
    		return true;
    	}
    	
    	ResultSequence[] sequences = group.getSequences();
    	// A nonzero support is taken to mean at least one sequence is present at index 0.
    	int setIndex = sequences[0].getSequence().getGroupIndex();
		boolean oneSetGroup = true;
    	//TODO remove to AdvanceUnmspping class
    	for (int j = 1; j < sequences.length; j++) {
    		if (sequences[j].getSequence().getGroupIndex() != setIndex) {
    			oneSetGroup = false;
    			break;
    		}
    	}
    	if (oneSetGroup) {
    		return true;
    	} else {
    		return false;
    	}
    }

    
    public static boolean isSequenceOneGroup(List group) {
    	
    	int size = group.size();
    	if (size == 0) {
    		return true;
    	}
    	
    	// Elements must be ResultSequence instances.
    	int setIndex = ((ResultSequence)group.get(0)).getSequence().getGroupIndex();
		boolean oneSetGroup = true;
    	for (int j = 1; j < size; j++) {
    		if (((ResultSequence)group.get(j)).getSequence().getGroupIndex()
    				!= setIndex) {
    			oneSetGroup = false;
    			break;
    		}
    	}
    	if (oneSetGroup) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Prunes false positives from given sequences:
     * <ol>
     * <li>Prunes overlapping segments (if the overlap method is 1)
     * <li>Eliminates invalid mappings
     * <li>Prunes groups from a single group index (if grouping is used)
     * <li>Composes segments
     * <li>Prunes overlapping segments again (if the overlap method is 1)
     * <li>Eliminates invalid mappings again
     * <li>Prunes tiny clones
     * <li>Prunes small clones
     * <li>Prunes groups from a single group index again (if grouping is used)
     * </ol>
     *
     * @param groups list of possible clones/copy/paste segments
     * @param parameters arguments and parameters for the current run of CPMiner
     * @param monitor the progress monitor which allows user to cancel the mining
     */
    public static SequenceGroup[] pruneFalsePositivies(SequenceGroup[] groups, CPMinerParameters parameters, CloSpanProgressMonitor monitor) {
    	// The 10 work units are 1 after unmapping, 7 for the compose sub-monitor, and 1 each after
    	// the second unmapping and the final pruning.
    	monitor.beginTask("Removing unmappable code fragments", 10);
        if (parameters.getOverlapMethod() == 1) {
            // Overlap pruning runs only for overlap method 1.
            groups = pruneOverlappedSegments(groups, monitor);
        }
        if (monitor.isCanceled()) {
            return new SequenceGroup[0];
        }
        if (useAdvanceUnmapping) {
        	// The minimum support is passed as the minimum size of each split group.
        	groups = advancePruneUnmappableSegments(groups, parameters.getConflictRatio(), parameters.getMinSupport(), monitor);
        } else {
        	// Unlike the advanced path, the result is not reassigned here.
        	pruneUnmappableSegments(groups, parameters.getConflictRatio(), monitor);
        }
        monitor.worked(1);
        if (monitor.isCanceled()) {
            return new SequenceGroup[0];
        }

        CloSpanProgressMonitor composeMonitor =
            new SubCloSpanProgressMonitor(monitor, 7);
        
        // Single-index groups are removed before composing, so they never take part in merges.
        if (parameters.isUseGrouping()) {
        	groups = pruneOneGroupSequence(groups);
        }
        
        // Selecting which method to use for composing segments
        SequenceGroup[] results;

        
        
        if (useFasterComposing) {
        results =
            AdvanceComposeSegments.alternativeComposeLargerSegments(groups,
            		parameters.getMaxTotalGap(), parameters.getMinSupport(), parameters.getAlgorithmQuality(), parameters.isUseGrouping(), composeMonitor);
        } else {
        results =
            AdvanceComposeSegments.composeLargeSegments(groups,
                    parameters.getMaxTotalGap(), parameters.getMinSupport(), parameters.getAlgorithmQuality(), parameters.isUseGrouping(), composeMonitor);
        }
        
        if (monitor.isCanceled()) {
            return new SequenceGroup[0];
        }
        // Composing builds new groups, so overlap and mappability are checked again on the
        // composed results.
        if (parameters.getOverlapMethod() == 1) {
            results = pruneOverlappedSegments(results, monitor);
        }
        if (monitor.isCanceled()) {
            return new SequenceGroup[0];
        }
        if (useAdvanceUnmapping) {
        	results = advancePruneUnmappableSegments(results, parameters.getConflictRatio(), parameters.getMinSupport(), monitor);
        } else {
        	pruneUnmappableSegments(results, parameters.getConflictRatio(), monitor);
        }
        if (monitor.isCanceled()) {
            return new SequenceGroup[0];
        }
        monitor.worked(1);
        // Tiny groups are removed before small ones. This drops zero-support groups ahead of the
        // size checks that read their first sequence.
        results = pruneTinySegments(results, parameters.getMinSupport(), monitor);
        results = pruneSmallSegments(results, parameters.getMinSize());
        if (parameters.isUseGrouping()) {
        	results = pruneOneGroupSequence(results);
        }
        monitor.worked(1);
        if (monitor.isCanceled()) {
            return new SequenceGroup[0];
        }
        monitor.done();
        return results;
    }

	/**
	 * The flag is static, so setting it changes every later run in the same JVM.
	 */
	public static boolean isUseAdvanceUnmapping() {
		return useAdvanceUnmapping;
	}

	public static void setUseAdvanceUnmapping(boolean advanceUnmapping) {
		useAdvanceUnmapping = advanceUnmapping;
	}
}
