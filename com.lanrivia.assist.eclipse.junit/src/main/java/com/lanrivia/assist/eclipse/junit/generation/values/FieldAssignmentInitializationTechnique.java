package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.IVariableBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * This class specifies a technique for creating a field value by
 * assigning it a value.
 */
public class FieldAssignmentInitializationTechnique implements InitializationTechnique
{
  /**
   * Equality and hashing rely only on this binding.
   */
  private IVariableBinding fieldBinding;

  /**
   * Constructs a new object with the given field binding
   *
   * @param fieldBinding the binding of the field this technique is for
   */
  public FieldAssignmentInitializationTechnique(IVariableBinding fieldBinding)
  {
    this.fieldBinding = fieldBinding;
  }

  public IVariableBinding getFieldBinding()
  {
    return fieldBinding;
  }

  public boolean canBeUsedInPackage(String packageName)
  {
    return IVariableBindingUtilities.isAccessibleFromPackage(fieldBinding, packageName);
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
    if (!(object instanceof FieldAssignmentInitializationTechnique))
      return false;
    // Two techniques are equal only when they hold the identical field binding object.
    FieldAssignmentInitializationTechnique otherTechnique = (FieldAssignmentInitializationTechnique)object;

    // Shortcut device for efficiency
    if (fieldBinding == otherTechnique.fieldBinding)
      return true;

    return false;
  }

  /**
   * Returns a hash code value for the object.
   */
  public int hashCode()
  {
    return fieldBinding.hashCode();
  }

  /**
   * Returns a string representation of this object.
   */
  public String toString()
  {
    // For a field named count this prints "count = <value>".
    return new StringBuffer(String.valueOf(fieldBinding.getName())).append(" = <value>").toString();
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
    // Get an expression referencing the field
    FieldAccessExpression field = FieldAccessExpression.forInstanceField(
      targetExpression,
      fieldBinding);

    // Construct an expression to create the field value
    ValueSet valueSet = valueManager.getValueSetForField(containingObject, fieldBinding);
    // When the builder cannot produce a value for the field's value set, no assignment is
    // generated and null is returned.
    ExecutableExpression valueExpression = builder.createValueFor(valueSet, plansInProgress);
    if (valueExpression == null)
      return null;

    // Return the field assignment expression
    return valueExpression.assignTo(field);
  }
}
