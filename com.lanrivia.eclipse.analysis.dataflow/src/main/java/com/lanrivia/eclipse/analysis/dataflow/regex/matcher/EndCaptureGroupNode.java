/*
 * Marks where a capture group's inner expression ends. The builder routes the group's inner
 * success exits here, and visitors receive it through accept.
 */
package com.lanrivia.eclipse.analysis.dataflow.regex.matcher;

import com.lanrivia.eclipse.analysis.dataflow.regex.CaptureGroup;

public class EndCaptureGroupNode extends StateNode {
    private CaptureGroup group;
    
    public EndCaptureGroupNode(CaptureGroup group) {
        this.group = group;
    }
    
    public CaptureGroup getCaptureGroup() {
        return group;
    }
    
    public void accept(StateNodeProcessor processor) {
        processor.process(this);
    }
}
