package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

/**
 * PrimitiveValueSet is the general representation for sets of primitive values such as
 * int, float, char, etc.
 */
public abstract class PrimitiveValueSet extends ValueSet {

/**
 * Neither expression factory has a default here; every concrete subclass must supply both.
 */
public abstract ExecutableExpression createValue();
public abstract ExecutableExpression createNonValue();

}
