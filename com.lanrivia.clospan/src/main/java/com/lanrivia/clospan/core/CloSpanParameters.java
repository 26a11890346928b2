/*
 * Settings CloSpan reads when it is built: minimum support, maximum gap, one of the overlap
 * constants below, and the grouping switch.
 */
package com.lanrivia.clospan.core;

public interface CloSpanParameters {
	public final static int NO_OVERLAP = 0;
	public final static int ORIGINAL_OVERLAP = 1;
	public final static int ENHANCED_OVERLAP = 2;

	public abstract int getMinSupport();

	public abstract int getMaxGap();

	public abstract int getOverlapMethod();

	public abstract boolean isUseGrouping();
}
