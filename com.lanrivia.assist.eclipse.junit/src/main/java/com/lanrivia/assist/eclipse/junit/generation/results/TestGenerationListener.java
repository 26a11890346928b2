/*
 * Callback pair that receives an event when test generation starts and ends.
 */
package com.lanrivia.assist.eclipse.junit.generation.results;

public interface TestGenerationListener {

    public void startTestGeneration(TestGenerationEvent event);
    public void endTestGeneration(TestGenerationEvent event);
}
