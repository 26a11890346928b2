/*
 * Represents 'this' as a variable with no variable binding. Only the enclosing type binding
 * identifies it, and its key drives equality and hashing. The variable is never static and is
 * always final.
 */
package com.lanrivia.eclipse.analysis.dataflow.variables;

import org.eclipse.jdt.core.dom.ITypeBinding;

public class ThisVariable extends SimpleVariable {

  private ITypeBinding typeBinding;

  public ThisVariable(ITypeBinding typeBinding) {
    super(null);
    if (typeBinding == null) {
      throw new IllegalArgumentException("The type of 'this' cannot be null");
    }
    this.typeBinding = typeBinding;
  }

  public boolean isStatic() {
    return false;
  }

  public boolean isFinal() {
    return true;
  }

  public String toString() {
    return "this";
  }

  public boolean equals(Object object) {
    if (object instanceof ThisVariable) {
      ThisVariable otherVariable = (ThisVariable) object;
      return typeBinding.getKey().equals(otherVariable.typeBinding.getKey());
    }
    return false;
  }
  
  public int hashCode() {
    return typeBinding.getKey().hashCode();
  }
  
  protected ITypeBinding getTypeBinding() {
    return typeBinding;
  }
}
