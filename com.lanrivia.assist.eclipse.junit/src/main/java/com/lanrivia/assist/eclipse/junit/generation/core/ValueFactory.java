package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Computes values of a type for use as inputs of generated tests. Contributors hand value
 * factories to the {@link UnitTestValueManager}; see {@link AbstractValueFactory}.
 */
public interface ValueFactory
{
    public ExecutableExpression[] computeValuesForType(UnitTestValueManager valueManager, ITypeBinding targetType);

    public ExecutableExpression[] computeValuesForType(UnitTestValueManager valueManager, IType targetType);
}
