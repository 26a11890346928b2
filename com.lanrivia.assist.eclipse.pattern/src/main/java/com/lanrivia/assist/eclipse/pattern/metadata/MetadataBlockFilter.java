package com.lanrivia.assist.eclipse.pattern.metadata;

/**
 * A filter when used with {@link Metadata#getBlocks(MetadataBlockFilter)} can limit
 * the metadata blocks returned by that method.
 */
public interface MetadataBlockFilter {
    /**
     * Test the given metadata block to see if it passes this filter.
     * 
     * @param block the metadata block to test.
     * @return returns true if it passes, false otherwise.
     */
    public boolean passes(MetadataBlock block);
}
