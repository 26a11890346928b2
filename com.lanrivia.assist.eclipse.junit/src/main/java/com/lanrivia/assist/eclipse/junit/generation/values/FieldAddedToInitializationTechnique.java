package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.eclipse.analysis.dataflow.helpers.CollectionHelper;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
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
 * This class specifies a technique for initializing a collection field by
 * invoking a method once for each element the collection should contain.
 */
public class FieldAddedToInitializationTechnique implements InitializationTechnique
{
  /**
   * Equality and hashing use only this method binding; the field and the parameter index do not
   * take part.
   */
  private IVariableBinding fieldBinding;
  private IMethodBinding methodBinding;

  /**
   * The index of the parameter that receives the element to add.
   */
  private int parameterIndex;

  /**
   * Constructs a new object with the given method and parameter index.
   *
   * @param fieldBinding the binding of the field this technique is for
   * @param methodBinding specifies the method to use for initialization
   * @param parameterIndex specifies which parameter receives the element to add
   */
  public FieldAddedToInitializationTechnique(
    IVariableBinding fieldBinding,
    IMethodBinding methodBinding,
    int parameterIndex)
  {
    this.fieldBinding = fieldBinding;
    this.methodBinding = methodBinding;
    this.parameterIndex = parameterIndex;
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
    if (!(object instanceof FieldAddedToInitializationTechnique))
      return false;
    // Two techniques are equal only when they hold the identical method binding object, even if
    // their parameter indexes differ.
    FieldAddedToInitializationTechnique otherTechnique = (FieldAddedToInitializationTechnique)object;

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
    // For a method add(int, Object) with a parameter index of 1, this prints "add(?, element)".
    int parameterCount = methodBinding.getParameterTypes().length;

    StringBuffer buffer = new StringBuffer();
    if (methodBinding.isConstructor())
      buffer.append("new ");
    buffer.append(methodBinding.getName());
    buffer.append('(');

    for (int i = 0 ; i < parameterCount; i++)
    {
      if (i > 0)
        buffer.append(", ");

      if (i == parameterIndex)
        buffer.append("element");
      else
        buffer.append('?');
    }

    buffer.append(')');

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
    VariableValueManager valueManager, List plansInProgress)
  {
    // Get the value of the Collection and see how many elements it has
    ValueSet fieldValue = valueManager.getValueSetForField(containingObject, fieldBinding);
    // Only a reference-valued field carries the pseudo-variable holding the collection size, so
    // any other value yields no expression.
    if (!(fieldValue instanceof ReferenceValueSet))
      return null;
    PseudoVariable sizeVariable = CollectionHelper.getCollectionSizeVariable(fieldValue);
    ValueSet sizeValue = valueManager.getValueSetForVariable(sizeVariable);
    if (!(sizeValue instanceof IntegerValueSet))
      return null;
    // The count is taken from the concrete value the size set creates; a size set that creates 3
    // leads to three calls.
    int targetValue = ((Number)((LiteralExpression)((IntegerValueSet)sizeValue).createValue()).getPrimitiveValue()).intValue();
    // An empty collection needs no calls, so null is returned and the plan skips this technique.
    if (targetValue == 0)
      return null;

    // Build an array of arguments for the method call
    ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
    int argumentCount = parameterTypes.length;
    ExecutableExpression[] argumentExpressions = new ExecutableExpression[argumentCount];
    for (int i = 0; i < argumentCount; i++)
    {
      // The element slot gets a non-null value; every other argument may be any value of its
      // parameter type.
      if (i == parameterIndex)
      {
        argumentExpressions[i] = builder.createValueFor(
          ValueSetFactory.createNonNullValue(parameterTypes[i]),
          plansInProgress);
      }
      else
      {
        argumentExpressions[i] = builder.createValueFor(
          ValueSetFactory.createUniversalValue(parameterTypes[i]),
          plansInProgress);
      }
    }

    // Create the method call expression
    MethodInvocationExpression invocation;
    // Static methods need no target; instance methods are invoked on the target expression.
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

    // The same invocation object, with its arguments built once, is repeated targetValue times. A
    // negative size runs the loop zero times and returns an empty sequence rather than null.
    ArrayList expressions = new ArrayList();
    for (int i = 0; i < targetValue; i++)
    {
      expressions.add(invocation);
    }

    return new ExpressionSequence(expressions);
  }
}
