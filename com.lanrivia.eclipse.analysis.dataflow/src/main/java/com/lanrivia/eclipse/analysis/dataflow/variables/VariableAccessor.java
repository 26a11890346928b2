/*
 * Declares a single query for the type binding of the accessed variable.
 */
package com.lanrivia.eclipse.analysis.dataflow.variables;

import org.eclipse.jdt.core.dom.ITypeBinding;

public interface VariableAccessor {

  public ITypeBinding getVariableType();
}
