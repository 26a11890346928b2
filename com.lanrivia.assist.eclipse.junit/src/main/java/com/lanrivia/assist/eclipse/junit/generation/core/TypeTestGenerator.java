package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.type.TypeTestGenerationServices;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <code>TypeTestGenerators</code> generate tests for a type declared in a compilation unit. They
 * are contributed as <code>typeGenerator</code> elements of the extension point
 * <code>com.lanrivia.assist.eclipse.junit.test_generation</code>; for each type the generator
 * with the highest {@link TypeTestGenerationBid} generates the tests.
 */
public interface TypeTestGenerator
{
    /**
     * Returns a bid telling how much interest this generator has in generating tests for the type.
     */
    public TypeTestGenerationBid getBidFor(TypeDescriptor typeDescriptor);

    /**
     * Generates tests for the type whose bid won.
     */
    public TestGenerationResult generateTestFor(TypeTestGenerationBid bid, TypeDescriptor typeDescriptor,
            TypeTestGenerationServices services, IProgressMonitor monitor);
}
