/*
 * Tracks one matching position: the input index reached and, for each capture group, the index
 * range it spans. Each new state is built from a previous one and owns its own copies of the
 * ranges.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

import com.lanrivia.eclipse.analysis.dataflow.regex.CaptureGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MatchState {
    private int index;
    private HashMap captureGroups;
    
    /**
     * A null previous state starts at index 0 with no groups. Otherwise each range is copied, so
     * ending a group here leaves the previous state's range untouched; the CaptureGroup keys are
     * shared.
     */
    public MatchState(MatchState previousState) {
        if (previousState == null) {
            index = 0;
        } else {
            index = previousState.index;
            if (previousState.captureGroups != null) {
                captureGroups = new HashMap();
                for (Iterator entries = previousState.captureGroups.entrySet().iterator(); entries.hasNext();) {
                    Map.Entry entry = (Map.Entry)entries.next();
                    captureGroups.put(entry.getKey(), new GroupRange((GroupRange)entry.getValue()));
                }
            }
        }
    }
    
    public int getIndex() {
        return index;
    }
    
    public void advanceBy(int offset) {
        index += offset;
    }
    
    public void startCaptureGroup(CaptureGroup group) {
        if (captureGroups == null) {
            captureGroups = new HashMap();
        }
        
        captureGroups.put(group, new GroupRange(index));
    }
    
    /**
     * The group must have been started in this state or in the state it was copied from; otherwise
     * this throws NullPointerException.
     */
    public void endCaptureGroup(CaptureGroup group) {
        GroupRange range = (GroupRange) captureGroups.get(group);
        
        range.endIndex = index;
    }
    
    /**
     * Example: start 2 and end 5 on "abcdefg" give "cde". A group that was never ended keeps end
     * -1, so substring throws.
     */
    public String getStringMatchedBy(String input, CaptureGroup group) {
        GroupRange range = (GroupRange) captureGroups.get(group);
        
        return input.substring(range.startIndex, range.endIndex);
    }
    
    public static class GroupRange {
        public int startIndex;
        public int endIndex;
        
        public GroupRange(GroupRange copyFrom) {
            startIndex = copyFrom.startIndex;
            endIndex = copyFrom.endIndex;
        }
        
        /**
         * An end index of -1 marks a group that has started but not yet ended.
         */
        public GroupRange(int startIndex) {
            this.endIndex = -1;
            this.startIndex = startIndex;
        }
    }
}
