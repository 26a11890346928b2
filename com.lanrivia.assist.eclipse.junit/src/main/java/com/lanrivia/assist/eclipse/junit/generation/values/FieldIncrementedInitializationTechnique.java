package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.IMethodBindingUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * This class specifies a technique for initializing an integer field by
 * invoking a method once for each increment of the field's value.
 */
public class FieldIncrementedInitializationTechnique implements InitializationTechnique
{
  /**
   * Equality and hashing use only the method binding; the field binding does not take part.
   */
  private IVariableBinding fieldBinding;
  private IMethodBinding methodBinding;

  /**
   * Constructs a new object with the given field and method.
   *
   * @param fieldBinding the binding of the field this technique is for
   * @param methodBinding specifies the method to use for initialization
   */
  public FieldIncrementedInitializationTechnique(
    IVariableBinding fieldBinding,
    IMethodBinding methodBinding)
  {
    this.fieldBinding = fieldBinding;
    this.methodBinding = methodBinding;
  }

  public IVariableBinding getFieldBinding()
  {
    return fieldBinding;
  }

  public IMethodBinding getMethodBinding()
  {
    return methodBinding;
  }

  public boolean canBeUsedInPackage(String packageName)
  {
    return IMethodBindingUtilities.isAccessibleFromPackage(methodBinding, packageName);
  }

  public boolean canBeUsedForType(ITypeBinding typeBinding)
  {
    // Any field can be initialize with this technique
    return true;
  }

  public boolean isCreation()
  {
    return false;
  }

  /**
   * Returns whether this object is equal to the specified object.
   */
  public boolean equals(Object object)
  {
    // Translate for shortcut comparison
    if (!(object instanceof FieldIncrementedInitializationTechnique))
      return false;
    // Two techniques are equal only when they hold the identical method binding object, even if
    // they target different fields.
    FieldIncrementedInitializationTechnique otherTechnique = (FieldIncrementedInitializationTechnique)object;

    // Shortcut device for efficiency
    if (methodBinding == otherTechnique.methodBinding)
      return true;

    return false;
  }

  /**
   * Returns a hash code value for the object.
   */
  public int hashCode()
  {
    return methodBinding.hashCode();
  }

  /**
   * Returns a string representation of this object.
   */
  public String toString()
  {
    // Arguments are not listed; a constructor of Counter prints "new Counter(...)".
    StringBuffer buffer = new StringBuffer();
    if (methodBinding.isConstructor())
      buffer.append("new ");
    buffer.append(methodBinding.getName());
    buffer.append("(...)");
    return buffer.toString();
  }

  /**
   * Returns an expression representing this initialization technique.
   * The returned expression should be used as an argument and reference the given variable.
   */
  public ExecutableExpression toExpression(
    ExecutableExpressionBuilder builder,
    ReferenceValueSet containingObject,
    ExecutableExpression targetExpression,
    VariableValueManager valueManager,
    List plansInProgress)
  {
    // Get the value of the field and see how many increments it needs
    ValueSet fieldValue = valueManager.getValueSetForField(containingObject, fieldBinding);
    // Only an integer-valued field can be reached by counting calls; anything else yields no
    // expression.
    if (!(fieldValue instanceof IntegerValueSet))
      return null;
    // The number of calls is the concrete value the field's set creates; a value of 4 produces
    // four calls.
    int targetValue = ((Number)((LiteralExpression)((IntegerValueSet)fieldValue).createValue()).getPrimitiveValue()).intValue();
    // A value of zero needs no calls, so null is returned and the plan skips this technique.
    if (targetValue == 0)
      return null;

    // Build an array of arguments for the method call
    ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
    int argumentCount = parameterTypes.length;
    ExecutableExpression[] argumentExpressions = new ExecutableExpression[argumentCount];
    // No argument carries the increment, so every argument is any value of its parameter type.
    for (int i = 0; i < argumentCount; i++)
    {
      argumentExpressions[i] = builder.createValueFor(
        ValueSetFactory.createUniversalValue(parameterTypes[i]),
        plansInProgress);
    }

    // Create the method call expression
    MethodInvocationExpression invocation;
    if (Modifier.isStatic(methodBinding.getModifiers()))
    {
      invocation = MethodInvocationExpression.forStaticMethod(methodBinding, argumentExpressions);
    }
    else
    {
      invocation = MethodInvocationExpression.forInstanceMethod(methodBinding, targetExpression, argumentExpressions);
    }

    // If targetValue is 1, return just the method invocation
    if (targetValue == 1)
      return invocation;

    // The same invocation object is repeated targetValue times; a negative value runs the loop
    // zero times and returns an empty sequence.
    ArrayList expressions = new ArrayList();
    for (int i = 0; i < targetValue; i++)
    {
      expressions.add(invocation);
    }

    return new ExpressionSequence(expressions);
  }
}
