package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AbstractAnalysisItem;

/**
 * The superclass of the metrics.
 */
public abstract class AbstractMetric extends AbstractAnalysisItem implements Metric
{
}
