/*
 * Limits an analysis item to page-level JSP targets using type checks alone, and leaves the actual
 * analysis to subclasses.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;

/**
 * Common abstract implementation for JSP analysis items.
 */
public abstract class JSPAnalysisItem extends AbstractAnalysisItem {
    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Only JSPAnalysisTargetType and its subclasses match. The expression, scriptlet and
        // declaration target types extend AnalysisTargetType directly, so they do not match, and
        // null yields false.
        return targetType instanceof JSPAnalysisTargetType;
    }

    /**
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
     */
    public boolean isAppropriateFor(AnalysisTarget target) {
        return target instanceof JSPAnalysisTarget;
    }
}
