package com.lanrivia.eclipse.analysis.dataflow.variables;

import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.IVariableBindingUtilities;

import java.util.HashMap;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * Maps type bindings to the {@link Variable} used for 'this', and variable
 * bindings to the {@link Variable} representing them, keyed by raw binding keys.
 */
public class VariableMap {

  private HashMap thisMap = new HashMap();
  private HashMap variableMap = new HashMap();

  public VariableMap() {
  }

  /**
   * Copies only the entries, so both maps share the same Variable objects.
   */
  public VariableMap(VariableMap map) {
    thisMap.putAll(map.thisMap);
    variableMap.putAll(map.variableMap);
  }

  public Variable getThis(ITypeBinding typeBinding) {
    // Null unless setThis was called for this type or one of its subclasses.
    return (Variable)thisMap.get(ITypeBindingUtilities.getRawKey(typeBinding));
  }


  /**
   * Registering each superclass lets inherited code resolve 'this' to the same variable. A later
   * call for another subclass overwrites shared superclass entries, and interfaces are not
   * registered.
   */
  public void setThis(ITypeBinding typeBinding, Variable variable) {
    // register the variable for the type and all of its superclasses
    ITypeBinding current = typeBinding;
    while (current != null) {
      thisMap.put(ITypeBindingUtilities.getRawKey(current), variable);
      current = current.getSuperclass();
    }
  }

  /**
   * Created on first request and cached, so later lookups return the same instance.
   */
  public Variable getVariable(IVariableBinding binding) {
    String key = IVariableBindingUtilities.getRawKey(binding);
    Variable variable = (Variable)variableMap.get(key);
    if(variable == null) {
      variable = new SimpleVariable(binding);
      variableMap.put(key, variable);
    }
    return variable;
  }
}
