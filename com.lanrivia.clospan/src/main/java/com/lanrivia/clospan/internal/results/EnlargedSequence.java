package com.lanrivia.clospan.internal.results;

/**
 * Marks a sequence that keeps the gap it was built with when pieces are merged into it.
 */
public interface EnlargedSequence {
}
