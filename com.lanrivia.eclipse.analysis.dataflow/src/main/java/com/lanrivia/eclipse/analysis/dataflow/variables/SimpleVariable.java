/*
 * Models one variable for the dataflow analysis by wrapping a single JDT variable binding. Reads
 * and writes go to a VariableStates object with this instance as the subject, so equals and
 * hashCode decide which instances share state. Type queries and the empty, default, non-null and
 * universal value sets all come from getTypeBinding, which subclasses can override.
 */
package com.lanrivia.eclipse.analysis.dataflow.variables;

import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.FloatValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.IVariableBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * A basic variable backed by a single variable binding.
 *
 * This implementation handles both primitives and reference types.
 */
public class SimpleVariable implements Variable {

  /**
   * Can be null, as ThisVariable passes null; isField and getUniversalValue check for it, and the
   * subclass overrides the other members that read it.
   */
  private IVariableBinding variableBinding;

  public SimpleVariable(IVariableBinding variableBinding) {
    this.variableBinding = variableBinding;
  }

  public boolean isStatic() {
    return Modifier.isStatic(variableBinding.getModifiers());
  }

  public boolean isFinal() {
    return Modifier.isFinal(variableBinding.getModifiers());
  }

  public boolean isField() {
    if(variableBinding != null && variableBinding.isField()) {
      return true;
    }
    return false;
  }

  public boolean isPrimitive() {
    ITypeBinding typeBinding = getTypeBinding();
    if(typeBinding == null) {
      return false;
    }
    return typeBinding.isPrimitive();
  }

  public boolean isBoolean() {
    ITypeBinding typeBinding = getTypeBinding();
    if(typeBinding == null) {
      return false;
    }
    return ITypeBindingUtilities.isBoolean(typeBinding);
  }

  public boolean isString() {
    ITypeBinding typeBinding = getTypeBinding();
    if(typeBinding == null) {
      return false;
    }
    return ITypeBindingUtilities.isString(typeBinding);
  }
  
  public IVariableBinding getVariableBinding() {
    return variableBinding;
  }

  public ValueSet getValue(VariableStates variableStates) {
    return variableStates.getValue(this);
  }

  public ValueSet getOriginalValue(VariableStates variableStates) {
    return variableStates.getOriginalValue(this);
  }

  /**
   * Under the Variable contract, this call combines the value with the one already held, while
   * replaceValue overwrites it.
   */
  public void setValue(VariableStates variableStates, ValueSet value) {
    variableStates.setValue(this, value);
  }

  public void replaceValue(VariableStates variableStates, ValueSet value) {
    variableStates.replaceValue(this, value);
  }

  public ValueSet getEmptyValue() {
    return ValueSetFactory.createEmptyValue(getTypeBinding());
  }

  public ValueSet getDefaultValue() {
    return ValueSetFactory.createDefaultValue(getTypeBinding());
  }

  public ValueSet getNonNullValue() {
    return ValueSetFactory.createNonNullValue(getTypeBinding());
  }

  public ValueSet getUniversalValue() {
    // static final constants with a known compile-time value yield that exact value
    if(variableBinding != null) {
      // Only static final bindings are tried. For example, static final int LIMIT = 10 has the
      // constant Integer 10, which valueFromObject turns into IntegerValueSet.forInt(10); a
      // constant value of null yields null, so execution falls through.
      if(isStatic() && isFinal()) {
        ValueSet value = valueFromObject(variableBinding.getType(), variableBinding.getConstantValue());
        if(value != null) {
          return value;
        }
      }
      else if(variableBinding.isEnumConstant()){
      }
    }
    // Used for non-constant variables and for constants valueFromObject cannot convert: the
    // universal set for the declared type.
    return ValueSetFactory.createUniversalValue(getTypeBinding());
  }

  public String toString() {
    return variableBinding.getName();
  }

  public String toString(VariableStates variableStates) {
    return toString();
  }

  public boolean equals(Object object) {
    if (this == object) return true;
    if (object == null) return false;
    // Requires exactly the same class, so a SimpleVariable never equals a ThisVariable.
    if (getClass() == object.getClass()) {
      SimpleVariable otherVariable = (SimpleVariable) object;
      if (variableBinding == null) {
        if (otherVariable.variableBinding == null) {
          return true;
        }
        return false;
      }
      else if (otherVariable.variableBinding == null) {
        return false;
      }
      // If both refer to the same binding object, they are equal at once; otherwise distinct
      // binding objects match through equal raw keys, and a null key makes them unequal.
      if (variableBinding == otherVariable.variableBinding) {
        return true;
      }
      String key = IVariableBindingUtilities.getRawKey(variableBinding);
      if (key == null) return false;
      return key.equals(IVariableBindingUtilities.getRawKey(otherVariable.variableBinding));
    }
    return false;
  }

  public int hashCode() {
    // Stays consistent with equals: a null binding gives 0, a binding without a raw key gives 1,
    // and otherwise the key's hash is used.
    if (variableBinding == null) {
      return 0;
    }
    String key = IVariableBindingUtilities.getRawKey(variableBinding);
    if (key == null) {
      return 1;
    } else {
      return key.hashCode();
    }
  }

  public Variable copyFor(ReferenceValueSet valueSet) {
    // The variable does not depend on the reference value set, so the same instance serves.
    return this;
  }

  /**
   * ThisVariable overrides this because its binding is null.
   */
  protected ITypeBinding getTypeBinding() {
    return variableBinding.getType();
  }

  /**
   * Returns an exact set for a constant, or null when the value's boxed class does not match the
   * primitive type name or when the type is neither primitive nor String.
   */
  private ValueSet valueFromObject(ITypeBinding type, Object value) {
    if(type.isPrimitive()) {
      String typeName = type.getName();
      if(typeName.equals("boolean") && value instanceof Boolean) {
        return BooleanValueSet.forValue((Boolean)value);
      }
      else if(typeName.equals("byte") && value instanceof Byte) {
        return IntegerValueSet.forByte(((Byte)value).byteValue());
      }
      else if(typeName.equals("char") && value instanceof Character) {
        return IntegerValueSet.forChar(((Character)value).charValue());
      }
      else if(typeName.equals("short") && value instanceof Short) {
        return IntegerValueSet.forShort(((Short)value).shortValue());
      }
      else if(typeName.equals("int") && value instanceof Integer) {
        return IntegerValueSet.forInt(((Integer)value).intValue());
      }
      else if(typeName.equals("long") && value instanceof Long) {
        return IntegerValueSet.forLong(((Long)value).longValue());
      }
      else if(typeName.equals("float") && value instanceof Float) {
        return FloatValueSet.forFloat(((Float)value).floatValue());
      }
      else if(typeName.equals("double") && value instanceof Double) {
        return FloatValueSet.forDouble(((Double)value).doubleValue());
      }
    }
    else if(ITypeBindingUtilities.isString(type) && value instanceof String) {
      // Adds the constant to a non-null String set, then clears the unknown flag so the set holds
      // exactly that one string.
      StringValueSet result = (StringValueSet)ValueSetFactory.createNonNullValue(type);
      result.addKnownValue((String)value);
      result.setHasUnknownValues(false);
      return result;
    }
    
    return null;
  }
}
