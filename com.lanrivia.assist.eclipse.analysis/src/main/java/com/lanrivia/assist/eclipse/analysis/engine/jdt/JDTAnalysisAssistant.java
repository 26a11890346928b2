package com.lanrivia.assist.eclipse.analysis.engine.jdt;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;

/**
 * Base for JDT visitors that take part in an analysis. All lifecycle callbacks do nothing, so
 * subclasses override only the ones they need.
 */
public abstract class JDTAnalysisAssistant extends AbstractJDTVisitor implements AnalysisAssistant
{
// The analysis context.
protected AnalysisContext context;

/**
 * Stays null until setContext is called.
 */
public AnalysisContext getContext()
{
    return this.context;
}

public void setContext(AnalysisContext newContext)
{
    this.context = newContext;
}

public void aboutToAnalyzeTarget(AnalysisTarget target) 
{
	// Do nothing. Subclasses override as needed.
}

public void finishedAnalyzingTarget() 
{
    // Do nothing. Subclasses override as needed.
}

public void analysisEnded()
{
    // Do nothing. Subclasses override as needed.
}

}
