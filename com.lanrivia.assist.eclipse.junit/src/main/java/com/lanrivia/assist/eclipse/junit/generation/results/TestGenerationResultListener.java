/*
 * Callbacks for a generation result's progress: node status changes, issues found and completion,
 * each given the source result.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;

public interface TestGenerationResultListener {

    public void nodeStatusChanged(TestGenerationResult source, NodeChangedEvent event);
	
    public void issueFound(TestGenerationResult source, IssueFoundEvent event);
    
    public void testGenerationFinished(TestGenerationResult source);
    
}
