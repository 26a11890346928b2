package com.lanrivia.cpminer.algorithm;

import com.lanrivia.clospan.results.SequenceGroup;
import com.lanrivia.clospan.util.CloSpanProgressMonitor;
import com.lanrivia.cpminer.database.CPMinerSequence;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Detects possible renaming bugs in groups of copy/paste segments. Adjacent
 * sequences of a group are compared in both directions; when the ratio of
 * identifiers that were not renamed consistently is above zero but not above
 * the given threshold, warnings are added and the sequence is reported.
 *
 * @see IdentifierMappingElement
 */
public class DetectBugs {
    /**
     * This method detects the bugs from the prunned SequenceGroups
     *
     * @param groups Already prunned SequenceGroups array
     * @param UnchangedRatio the maximum ratio of unchanged identifiers at which a sequence is reported
     * @param isWarningsNotRenamed flag to signal if all identifiers in CP segment should be changed ({@code false}),
     * or if some identifier might stay the same ({@code true})
     * @param monitor the progress monitor which allows the user to cancel the mining
     * @return array of sequences in which we have bugs
     */
    public static CPMinerSequence[] detectBugs(SequenceGroup[] groups, double UnchangedRatio, boolean isWarningsNotRenamed, CloSpanProgressMonitor monitor) {
        ArrayList bugsList = new ArrayList();
        monitor.setTaskName("Detecting possible renaming bugs");
        monitor.beginTask("", groups.length);
        for (int i = 0; i < groups.length; i++) {
            if(monitor.isCanceled()) {
                return new CPMinerSequence[0];
            }
            // Each adjacent pair is examined twice: first mapping sequence2 onto sequence1, then
            // with the arguments swapped. The reported sequence is always the second argument of
            // the mapping call.
            boolean exchange = false;
            for (int j = 0; j < groups[i].getSupport()-1; j++) {
                CPMinerSequence sequence1 = (CPMinerSequence)groups[i].getSequences()[j].getSequence();
                CPMinerSequence sequence2 = (CPMinerSequence)groups[i].getSequences()[j+1].getSequence();
                IdentifierMappingElement[][] elements;
                if(exchange) {
                    elements = PruneFalsePositives.findMappingElements(sequence1, sequence2);
                } else {
                    elements = PruneFalsePositives.findMappingElements(sequence2, sequence1);
                }

                double segmentUnchangedRatio = 0;
                // Sequences without a mapping can't be checked
                if(elements != null) {
                    for (int k = 0; k < elements.length; k++) {
                        int total = elements[k][0].getCount();
                        // The search starts at index 1, so each row needs at least one candidate
                        // after row 0. This picks the most frequent renaming as the expected name.
                        int alternateElement = 1;
                        for (int l = 2; l < elements[k].length; l++) {
                            if(elements[k][alternateElement].getCount() < elements[k][l].getCount()) {
                                alternateElement = l;
                            }
                        }
                        // At most length - 1 candidates can be flagged, because index 0 is never
                        // included.
                        int[] identifiers = new int[elements[k].length - 1];
                        int idSize = 0;
                        String alternateIdentifier = elements[k][alternateElement].getName();
                        int unchange = 0;
                        // When not-renamed warnings are enabled, only candidates that keep the
                        // original name count as unchanged. Otherwise every candidate except the
                        // most frequent one counts.
                        if(isWarningsNotRenamed) {
                            String name = elements[k][0].getName();
                            for(int l = 1; l < elements[k].length; l++) {
                                if(name.equals(elements[k][l].getName())) {
                                    unchange += elements[k][l].getCount();
                                    identifiers[idSize++] = l;
                                }
                            }
                        } else {
                            for(int l = 1; l < elements[k].length; l++) {
                                if(l != alternateElement) {
                                    unchange += elements[k][l].getCount();
                                    identifiers[idSize++] = l;
                                }
                            }
                        }
                        // For example, 1 unchanged out of 10 gives 0.1, which is reported when the
                        // threshold is at least 0.1. A ratio of 0 means consistent renaming and is
                        // never reported.
                        segmentUnchangedRatio = (double)unchange/total;
                        if(segmentUnchangedRatio > 0 && segmentUnchangedRatio <= UnchangedRatio) {
                            for(int l = 0; l < idSize; l++) {
                                IdentifierMappingElement element = elements[k][identifiers[l]];
                                element.addWarningToItemSets(alternateIdentifier);
                            }
                            if(exchange) {
                                bugsList.add(sequence2);
                            } else {
                                bugsList.add(sequence1);
                            }
                            // Only the first offending identifier is reported per direction. The
                            // same sequence can still be added again for another pair or
                            // direction.
                            break;
                        }
                    }
                    // The j-- repeats the same pair with the arguments swapped. A null mapping
                    // skips this, so that pair is checked only once.
                    if(!exchange) {
                        exchange = true;
                        j--;
                    } else {
                        exchange = false;
                    }
                }
            }
            monitor.worked(1);
        }
        CPMinerSequence[] bugsSequences = new CPMinerSequence[bugsList.size()];
        Iterator iterator = bugsList.iterator();
        int nextNumber = 0;
        while(iterator.hasNext()) {
            bugsSequences[nextNumber++] = (CPMinerSequence)iterator.next();
        }
        monitor.done();
        return bugsSequences;
    }
}
