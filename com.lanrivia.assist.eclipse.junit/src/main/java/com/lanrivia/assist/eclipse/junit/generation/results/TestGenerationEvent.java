/*
 * Carries a test generation result, plus an optional NewTestCaseGenerator, to the start and end
 * callbacks of generation listeners.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.ui.util.NewTestCaseGenerator;

public class TestGenerationEvent {
	
	private final TestGenerationResult testGenerationResult;
    private NewTestCaseGenerator generator;

	public TestGenerationEvent(TestGenerationResult testGenerationResult) {
		this(testGenerationResult, null);
	}
    
    public TestGenerationEvent(TestGenerationResult testGenerationResult, NewTestCaseGenerator generator) {
        this.testGenerationResult = testGenerationResult;
        this.generator = generator;
        // The check comes after the assignments but still throws before the object escapes, so a
        // result is required while the generator may stay null, as the one-argument constructor
        // passes.
        if (testGenerationResult == null) {
        	throw new IllegalArgumentException("The object TestGenerationEvent cannot be instantiated with a null");
        }
    }
    
    public TestGenerationResult getResult() {
        return this.testGenerationResult;
    }
    
    public NewTestCaseGenerator getGenerator() {
        return this.generator;
    }
}
