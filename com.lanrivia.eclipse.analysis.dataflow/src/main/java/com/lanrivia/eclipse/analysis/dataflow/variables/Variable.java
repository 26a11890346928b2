package com.lanrivia.eclipse.analysis.dataflow.variables;

import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;

import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * A variable tracked by the dataflow analysis: a local variable, parameter, field or 'this'.
 */
public interface Variable {

  public boolean isStatic();
  public boolean isFinal();
  public boolean isField();
  
  public boolean isPrimitive();
  public boolean isBoolean();
  public boolean isString();
  /**
   * May be null, as for 'this'.
   */
  public IVariableBinding getVariableBinding();

  /**
   * Reads this variable's current value from the given states.
   */
  public ValueSet getValue(VariableStates variableStates);
  public ValueSet getOriginalValue(VariableStates variableStates);
  
  /**
   * Sets the specified ValueSet on the VariableStates for this
   * variable.  The new ValueSet will be combined with whatever is 
   * already present.
   */
  public void setValue(VariableStates variableStates, ValueSet value);
  
  /**
   * Replaces the ValueSet in the VariableStates for this variable with
   * the one specified.  It will NOT be combined with whatever ValueSet if
   * any was present.
   */
  public void replaceValue(VariableStates variableStates, ValueSet value);
  
  /**
   * These build value sets from the variable's type: no values, the default value, any non-null
   * value, and every possible value.
   */
  public ValueSet getEmptyValue();
  public ValueSet getDefaultValue();
  public ValueSet getNonNullValue();
  public ValueSet getUniversalValue();
  public String toString(VariableStates variableStates);

  /**
   * SimpleVariable ignores the value set and returns itself.
   */
  public Variable copyFor(ReferenceValueSet valueSet);
}
