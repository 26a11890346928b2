package com.lanrivia.assist.eclipse.junit.generation.filter;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Decides which methods of a target type get unit tests.
 */
public interface TargetMethodFilter
{
    /**
     * Returns whether unit tests should be generated for the method, declared in the type.
     */
    public boolean shouldGenerateUnitTests(MethodDeclaration method, IType type);
}
