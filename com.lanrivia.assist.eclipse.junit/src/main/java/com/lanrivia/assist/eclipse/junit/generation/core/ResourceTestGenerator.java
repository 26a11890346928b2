package com.lanrivia.assist.eclipse.junit.generation.core;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * <code>ResourceTestGenerators</code> generate tests for a specific type of target file. The
 * <code>ResourceTestGenerators</code> which can handle a file return
 * {@link com.lanrivia.assist.eclipse.junit.generation.core.ResourceTestGenerationBid}
 * instances. A bid also communicates how much interest the <code>ResourceTestGenerator</code>
 * has in generating test cases for the current resource.
 * </p>
 */
public interface ResourceTestGenerator {

	/**
	 * Generate a bid for this resource. The {@link ResourceTestGenerationBid} represents a
	 * combination of a <code>ResourceTestGenerator</code> and the level of interest (or disinterest)
	 * the generator has. If no tests will be generated for a file, the interest level will be
	 * NO_INTEREST.
	 * 
	 * @param resourceDescriptor
	 * @return the generated bid.
	 */
	public ResourceTestGenerationBid getBidFor(ResourceDescriptor resourceDescriptor);

	/**
	 * The generator will generate tests for the specified bid.
	 * 
	 * @param bid
	 * @param resourceDescriptor
	 * @param options
	 * @param result
	 * @param monitor
	 * @return the test generation result
	 */
	public TestGenerationResult generateTestFor(ResourceTestGenerationBid bid, ResourceDescriptor resourceDescriptor,
			TestGenerationOptions options, TestGenerationResult result, IProgressMonitor monitor);

}
