package com.lanrivia.assist.eclipse.junit.model.util;

import com.lanrivia.eclipse.analysis.expression.model.AbstractExpressionVisitor;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * An expression visitor that gathers results into a collection; subclasses choose the kind of
 * collection and what to add while visiting.
 */
public abstract class ExpressionGatherer extends AbstractExpressionVisitor
{
    private Collection results;

    /** Returns the empty collection that the results are added to. */
    protected abstract Collection createCollection();

    protected void addResult(Object result)
    {
        getResults().add(result);
    }

    public boolean hasResults()
    {
        return results != null && !results.isEmpty();
    }

    /** The results, for gatherers whose collection is a set. */
    public Set getResultSet()
    {
        return (Set) getResults();
    }

    private Collection getResults()
    {
        if (results == null) results = createCollection();
        return results;
    }
}
