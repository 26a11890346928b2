package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.IMethodBindingUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * This class specifies a technique for creating a value by invoking a method.
 * The arguments for the method are specified as list of the fields to use.
 */
public class MethodBasedFieldInitializationTechnique implements InitializationTechnique
{
  /**
   * Equality and hashing use only this binding; the argument values and the map do not take part.
   */
  private IMethodBinding methodBinding;

  /**
   * An array of initial values for each argument.
   */
  private ValueSet[] initialArgumentValues;

  /**
   * A map from the arguments to the fields used to initialize them.
   */
  private IVariableBinding[][] argumentMap;


  /**
   * Constructs a new object with the given method and argument map.
   *
   * @param methodBinding specifies the method to use for create a value
   * @param initialArgumentValues an initial array of values for the arguments
   * @param argumentMap the map from the arguments to the fields used
   */
  public MethodBasedFieldInitializationTechnique(
    IMethodBinding methodBinding,
    ValueSet[] initialArgumentValues,
    IVariableBinding[][] argumentMap)
  {
    this.methodBinding = methodBinding;
    this.initialArgumentValues = initialArgumentValues;
    this.argumentMap = argumentMap;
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
    // A constructor matches only the same raw type, so type arguments are ignored. Any other
    // method is matched through isTypeOrSubtype on its declaring type.
    ITypeBinding declaringType = methodBinding.getDeclaringClass();
    if (methodBinding.isConstructor())
    {
      return ITypeBindingUtilities.getRawKey(declaringType)
        .equals(ITypeBindingUtilities.getRawKey(typeBinding));
    }
    else
    {
      return ITypeBindingUtilities.isTypeOrSubtype(declaringType, typeBinding);
    }
  }

  public boolean isCreation()
  {
    // Constructors and static methods need no existing instance, so they count as creating one;
    // instance methods only act on a target.
    if (methodBinding.isConstructor() || (Modifier.isStatic(methodBinding.getModifiers())))
      return true;

    return false;
  }

  /**
   * Returns whether this object is equal to the specified object.
   */
  public boolean equals(Object object)
  {
    // Translate for shortcut comparison
    if (!(object instanceof MethodBasedFieldInitializationTechnique))
      return false;
    // Two techniques are equal only when they hold the identical method binding object.
    MethodBasedFieldInitializationTechnique otherTechnique = (MethodBasedFieldInitializationTechnique)object;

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
    StringBuffer buffer = new StringBuffer();
    if (methodBinding.isConstructor())
      buffer.append("new ");
    buffer.append(methodBinding.getName());
    buffer.append('(');

    for (int i = 0 ; i < argumentMap.length; i++)
    {
      if (i > 0)
        buffer.append(", ");
      buffer.append('[');
      // A null entry prints as "[]"; a constructor of Point fed by fields x and y prints "new
      // Point([x], [y])".
      for (int j = 0; argumentMap[i] != null && j < argumentMap[i].length; j++)
      {
        if (j > 0)
          buffer.append(", ");
        buffer.append(argumentMap[i][j].getName());
      }
      buffer.append(']');
    }

    buffer.append(')');

    return buffer.toString();
  }

  /**
   * Returns an expression representing this initialization technique
   */
  public ExecutableExpression toExpression(
      ExecutableExpressionBuilder builder,
      ReferenceValueSet containingObject,
      ExecutableExpression targetExpression,
      VariableValueManager valueManager,
      List plansInProgress)
  {

    // Build an array of arguments for the method call
    ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
    // The argument count comes from the map, and parameterTypes[i] is read below, so the map must
    // not be longer than the parameter list.
    int argumentCount = argumentMap.length;
    ExecutableExpression[] argumentExpressions = new ExecutableExpression[argumentCount];
    for (int i = 0; i < argumentCount; i++)
    {
      ValueSet fieldValueSet = computeFieldValueSet(containingObject, i, valueManager);
      ValueSet argumentValueSet = valueManager.getValueSetForArgument(methodBinding, i);
      // With neither a field value nor an argument value, the slot stays null and falls through to
      // a universal value.
      if (fieldValueSet == null)
      {
        if (argumentValueSet != null)
        {
          // Values from argument analysis are built with the method's variable states; field-only
          // values below are built without them.
          argumentExpressions[i] = builder.createValueFor(
            argumentValueSet, valueManager.getVariableStates( methodBinding ),
           plansInProgress);
        }
      }
      else if (argumentValueSet == null)
      {
        argumentExpressions[i] = builder.createValueFor(fieldValueSet, plansInProgress);
      }
      else
      {
        try
        {
          // Narrow to the values allowed by both the fields and the argument analysis.
          argumentValueSet = fieldValueSet.intersection(argumentValueSet);
        }
        catch (IncompatibleTypesException exception)
        {
          Logger.log("Could not intersect values for field and argument", exception);
          // When the sets cannot be intersected, a non-empty field value is preferred; otherwise
          // the argument value is kept.
          if (!fieldValueSet.isEmpty())
            argumentValueSet = fieldValueSet;
        }

        // Build an expression for the value
        argumentExpressions[i] = builder.createValueFor(
          argumentValueSet, valueManager.getVariableStates(methodBinding),
          plansInProgress);
      }

      // If the argument expression could not be built, use a universal value
      if (argumentExpressions[i] == null)
      {
        // Any argument still without an expression gets an arbitrary value of its parameter type.
        argumentExpressions[i] = builder.createValueFor(
          ValueSetFactory.createUniversalValue(parameterTypes[i]),
          plansInProgress);
      }
    }

    // Create the method call expression
    if (methodBinding.isConstructor())
    {
      // See if an outer instance is needed
      ITypeBinding declaringClass = methodBinding.getDeclaringClass();
      ExecutableExpression outerInstance;
      // A constructor of a non-static member class needs an enclosing instance, taken as the best
      // value known for the outer type.
      if (   declaringClass.isMember()
          && !Modifier.isStatic(declaringClass.getModifiers()))
      {
        outerInstance = builder
          .getValueManager().forType(declaringClass.getDeclaringClass()).getBestValue();
      }
      else
      {
        outerInstance = null;
      }

      return InstanceCreationExpression.forConstructor(methodBinding, outerInstance, argumentExpressions);
    }
    else if (Modifier.isStatic(methodBinding.getModifiers()))
      return MethodInvocationExpression.forStaticMethod(methodBinding, argumentExpressions);
    else
      return MethodInvocationExpression.forInstanceMethod(methodBinding, targetExpression, argumentExpressions);
  }

  /**
   * Returns the value set used to initialized the argument with the given index.
   *
   * @param containingObject an expression for the instance that contains the fields
   * @param argumentIndex the index of the argument
   * @param valueManager gives access to possible values of this instance and method call arguments
   */
  private ValueSet computeFieldValueSet(
    ReferenceValueSet containingObject,
    int argumentIndex,
    VariableValueManager valueManager)
  {
    // Starts from the initial value, which may be null; the fields then narrow it.
    ValueSet argumentValueSet = initialArgumentValues[argumentIndex];
    IVariableBinding[] fields = argumentMap[argumentIndex];
    if (fields != null)
    {
      // Intersect field values for arguments that are initialized with multiple fields
      for (int i = 0; i < fields.length; i++)
      {
        ValueSet fieldValueSet = valueManager.getValueSetForField(containingObject, fields[i]);
        // Fields with no known value are skipped and do not constrain the argument.
        if (fieldValueSet != null)
        {
          if (argumentValueSet == null)
          {
            argumentValueSet = fieldValueSet;
          }
          else
          {
            try
            {
              argumentValueSet = argumentValueSet.intersection(fieldValueSet);
            }
            catch (IncompatibleTypesException exception)
            {
              // An incompatible field is logged and ignored, so the set keeps the narrowing done
              // so far.
              Logger.log("Could not intersect two possible values for one argument", exception);
            }
          }
        }
      }
    }
    return argumentValueSet;
  }
}
