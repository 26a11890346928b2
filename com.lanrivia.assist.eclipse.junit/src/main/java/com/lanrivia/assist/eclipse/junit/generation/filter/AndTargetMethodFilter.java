/*
 * Combines several method filters by conjunction, checking them in array order and stopping at the
 * first rejection, so later filters are not consulted.
 */
package com.lanrivia.assist.eclipse.junit.generation.filter;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Accepts a method only when every one of its filters accepts it.
 */
public class AndTargetMethodFilter implements TargetMethodFilter
{
    private final TargetMethodFilter[] filters;

    public AndTargetMethodFilter(TargetMethodFilter[] filters)
    {
        this.filters = filters;
    }

    public boolean shouldGenerateUnitTests(MethodDeclaration method, IType type)
    {
        // An empty filter array accepts every method.
        for (int i = 0; i < filters.length; i++)
        {
            if (!filters[i].shouldGenerateUnitTests(method, type)) return false;
        }
        return true;
    }
}
