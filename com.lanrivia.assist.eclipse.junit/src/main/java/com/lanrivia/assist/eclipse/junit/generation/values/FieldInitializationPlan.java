package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * This class specifies a list of techniques for creating a field value.
 */
public class FieldInitializationPlan
{
  /**
   * Order matters: the first technique must create the value and later ones act on it.
   */
  private ArrayList techniques = new ArrayList();
  /**
   * Created on first use, so it stays null until a field is recorded. A second entry for the same
   * field replaces its problem code.
   */
  private HashMap uninitializedFields;

  /** Constant indicating that the field can be initialized. */
  public static final Integer NO_PROBLEM = new Integer(0);

  /** Constant indicating that the field has no creation technique. */
  public static final Integer NO_CREATION_TECHNIQUE = new Integer(1);

  /** Constant indicating that the field has no initializer. */
  public static final Integer NO_INITIALIZER = new Integer(2);

  /**
   * Add a technique to the list of techniques.
   */
  public void add(InitializationTechnique technique)
  {
    techniques.add(technique);
  }

  /**
   * Gets the ordered list of techniques.
   */
  public InitializationTechnique[] getTechniques()
  {
    return (InitializationTechnique[])techniques.toArray(new InitializationTechnique[techniques.size()]);
  }

  /**
   * Add a field that this plan cannot initalize.
   *
   * @param field the field that has no initializer
   * @param problemCode specifies what went wrong trying create a plan
   */
  public void addUninitializedFields(IVariableBinding field, Integer problemCode)
  {
    if (uninitializedFields == null)
      uninitializedFields = new HashMap();

    uninitializedFields.put(field, problemCode);
  }

  /**
   * Add a list of fields that this plan cannot initalize.
   *
   * @param fields the list of fields without initializers
   * @param problemCode specifies what went wrong trying create a plan
   */
  public void addUninitializedFields(IVariableBinding[] fields, Integer problemCode)
  {
    int count = fields.length;
    // An empty array leaves the map untouched, so it may remain null.
    if (count == 0)
      return;

    if (uninitializedFields == null)
      uninitializedFields = new HashMap(count);

    for (int i = 0; i < count; i++)
    {
      uninitializedFields.put(fields[i], problemCode);
    }
  }

  /**
   * Returns whether this object is equal to the specified object.
   */
  public boolean equals(Object object)
  {
    // Translate for shortcut comparison
    if (!(object instanceof FieldInitializationPlan))
      return false;
    // Only the ordered techniques are compared; uninitialized fields play no part in equality.
    FieldInitializationPlan otherPlan = (FieldInitializationPlan)object;

    int count = techniques.size();
    if (otherPlan.techniques.size() != count)
      return false;

    // Compare each technique in turn
    for (int i = 0; i < count; i++)
    {
      if (!techniques.get(i).equals(otherPlan.techniques.get(i)))
        return false;
    }

    return true;
  }

  /**
   * Returns a hash code value for the object.
   */
  public int hashCode()
  {
    int code = 0;
    int count = techniques.size();
    for (int i = 0; i < count; i++)
    {
      // The hash depends on order; with hashes a then b the code is (a << 3) ^ b. Each step shifts
      // earlier bits 3 places left, so a technique more than ten positions from the end no longer
      // affects the result.
      code = (code << 3) ^ techniques.get(i).hashCode();
    }
    return code;
  }

  /**
   * Returns a string representation of this object.
   */
  public String toString()
  {
    PrintStringWriter writer = new PrintStringWriter();

    int count = techniques.size();
    for (int i = 0; i < count; i++)
    {
      InitializationTechnique technique = (InitializationTechnique)techniques.get(i);
      // Entries are numbered from 0.
      writer.print(i);
      writer.print(". ");
      writer.println(technique);
    }

    return writer.toString();
  }

  /**
   * Returns an expression representing this plan.
   */
  public ExecutableExpression toExpression(
    ExecutableExpressionBuilder builder,
    ReferenceValueSet containingObject,
    VariableValueManager valueManager,
    List plansInProgress)
  {

    int count = techniques.size();
    ArrayList expressions = new ArrayList(count);
    // Initialize the field
    if (count > 0)
    {
      // Compute an expression to create the new instance for the first technique
      InitializationTechnique technique = (InitializationTechnique)techniques.get(0);
      // The first technique gets a null target because it creates the instance rather than acting
      // on one.
      ExecutableExpression creationExpression = technique.toExpression(builder, containingObject, null, valueManager, plansInProgress);
      // Without a creation expression the plan cannot be expressed at all.
      if (creationExpression == null)
        return null;

      // If one technique, return just the creation expression
      if (count == 1)
        return creationExpression;

      // Compute an expression to assign the creation expression to a temporary local variable
      VariableAccessExpression variable = new VariableAccessExpression(creationExpression.getType());
      expressions.add(creationExpression.assignTo(variable));

      // Add the other initialization expressions using the local variable as the target
      for (int i = 1; i < count; i++)
      {
        technique = (InitializationTechnique)techniques.get(i);
        ExecutableExpression expression = technique.toExpression(builder, containingObject, variable, valueManager, plansInProgress);
        // A later technique that yields null is skipped; it does not fail the plan.
        if (expression != null)
          expressions.add(expression);
      }

      // If no initialization expressions, return just the creation expression
      if (expressions.size() == 1)
        return creationExpression;
    }

    // Reached with an empty list only when the plan has no techniques.
    if (expressions.size() == 0)
      return null;

    if (expressions.size() == 1)
      return (ExecutableExpression)expressions.get(0);

    return new ExpressionSequence(0, expressions);
  }
}
