package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * This interface specifies the methods for creating a field's value.
 */
public interface InitializationTechnique
{
  /**
   * Returns true if this initialization technique can be used in the given package.
   */
  public boolean canBeUsedInPackage(String packageName);

  /**
   * Returns true if this initialization technique applies to the given type.
   */
  public boolean canBeUsedForType(ITypeBinding typeBinding);

  /**
   * Returns true if this initialization technique appears to be creating a new object or returning one if it exists.
   */
  public boolean isCreation();

  /**
   * Returns an expression representing this initialization technique.
   * The returned expression should be used as an argument and reference the given variable.
   */
  public ExecutableExpression toExpression(
    ExecutableExpressionBuilder builder,
    ReferenceValueSet containingObject,
    ExecutableExpression targetExpression,
    VariableValueManager valueManager,
    List plansInProgress);
}
