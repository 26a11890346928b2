package com.lanrivia.assist.eclipse.junit.execution.core;

import com.lanrivia.assist.eclipse.junit.execution.codecoverage.CodeCoverageClassLoader;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;

import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * <p>
 * Default implementation of ExecutionContext.
 * </p>
 * <p>
 * Classes are loaded through the given class loader; local variables
 * are kept in a variable scope, and 'this' has no value unless one is set.
 * </p>
 */
public class ExecutionContextImpl implements ExecutionContext {
  private CodeCoverageClassLoader classLoader;
  private ExecutionResult valueOfThis;
  /**
   * A context starts with one root scope that has no outer scope, and every variable set through
   * this context lands in it.
   */
  private VariableScope currentScope = new VariableScope(null);

  /**
   * Construct a new ExecutionContextImpl.
   *
   * @param classLoader  the ClassLoader to be used to load classes for this context
   */
  public ExecutionContextImpl(CodeCoverageClassLoader classLoader) {
    this.classLoader = classLoader;
  }
  
  /**
   * Returns a Class instance for the specified type name
   * ("int" might be int.class, for example).
   *
   * @param typeName the fully qualified name of the type
   * @return the Class instance associated with the specified name
   * @exception ClassNotFoundException if a Class instance with
   *   the given name could not be found
   */
  public Class getClass(String typeName) throws ClassNotFoundException {
    // Handle array and primitive types.
    if (typeName.endsWith("[]")) {
      // Array names resolve recursively. For "int[][]" the code strips to "int[]", then to "int",
      // and builds a zero-length array of each component only to get its Class, ending at
      // int[][].class.
      String componentTypeName = typeName.substring(0, typeName.length() - 2);
      
      return Array.newInstance(getClass(componentTypeName), 0).getClass();
    } else if (typeName.equals("boolean")) {
      return boolean.class;
    } else if (typeName.equals("byte")) {
      return byte.class;
    } else if (typeName.equals("char")) {
      return char.class;
    } else if (typeName.equals("short")) {
      return short.class;
    } else if (typeName.equals("int")) {
      return int.class;
    } else if (typeName.equals("long")) {
      return long.class;
    } else if (typeName.equals("float")) {
      return float.class;
    } else if (typeName.equals("double")) {
      return double.class;
    }
    
    // Primitive names never reach the class loader, which could not load them.
    return classLoader.loadClass(typeName);
  }

	/**
	 * Gets the exection state of 'this'.
	 *
	 * @return the ExecutionState for 'this'
	 * @exception ExecutionException if the value of 'this' could not be evaluated
	 */
	public ExecutionResult getThis() throws ExecutionException {
    // A missing 'this' is reported as a status-2 result carrying a message, not thrown. That
    // result is built once and cached, and setThis replaces it.
    if (valueOfThis == null) {
      valueOfThis = new ExecutionResult();
			valueOfThis.setStatus(ExecutionResult.STATUS_INTERNAL_ERROR);
			valueOfThis.setExceptionMessage("No value provided for 'this'");
			valueOfThis.setSourceCode("this");
    }

    return valueOfThis;
	}
  
  /**
   * Sets the execution state of 'this' for this context.
   *
   * @param state   the current state of this execution
   */
  public void setThis(ExecutionResult state) {
    this.valueOfThis = state;
  }

	/**
	 * Gets the execution state of a local variable.
	 *
	 * @param variable the expression defining the variable
	 * @return the ExecutionState of the variable
	 * @exception ExecutionException if the local variable could not be found
	 */
	public ExecutionResult getVariable(VariableAccessExpression variable) throws ExecutionException {
    return currentScope.getVariable(variable);
  }

	/**
	 * Sets the current execution state of a local variable.
	 *
	 * @param variable the expression defining the variable
	 * @param executionState the current ExecutionState of the variable
	 */
	public void setVariable(
    VariableAccessExpression variable, ExecutionResult executionState
  ) {
    currentScope.setVariable(variable, executionState);
  }
  
  /**
   * Simple implementation of VariableScope
   */
  public static class VariableScope {
    private VariableScope outerScope;
    private HashMap bindings = new HashMap();
   
    public VariableScope(VariableScope outerScope) {
      this.outerScope = outerScope;
    }
    
    /**
     * Searches outward through the enclosing scopes. A key bound to null still counts as present
     * here.
     */
    public boolean hasVariable(VariableAccessExpression expression) {
      if (bindings.containsKey(expression)) {
        return true;
      } else if (outerScope == null) {
        return false;
      } else {
        return outerScope.hasVariable(expression);
      }
    }

    /**
     * Gets the value of the specified variable.
     *
     * @param expression  defines the variable
     */
    public ExecutionResult getVariable(VariableAccessExpression expression) throws ExecutionException {
      // A binding whose value is null is treated as unbound and looked up further out. At the root
      // it ends in the "not defined" exception.
      ExecutionResult result = (ExecutionResult) bindings.get(expression);
      
      if (result != null) {
        return result;
      } else if (outerScope == null) {
        throw new ExecutionException(
          true, new IllegalStateException("Variable \"" + expression.getVariableName() + "\" is not defined")
        );
      } else {
        return outerScope.getVariable(expression);
      }
    }

    /**
		 * Sets the value of the specified variable.
     *
     * @param expression  defines the variable
     * @param value  the value to which the variable should be set
		 */
    public void setVariable(VariableAccessExpression expression, ExecutionResult value) {
      // An assignment updates the innermost scope that already binds the variable; only a variable
      // unknown in every scope is created here. Matching depends on VariableAccessExpression's
      // equals and hashCode.
      if (bindings.containsKey(expression)) {
        bindings.put(expression, value);
      } else if (outerScope != null && outerScope.hasVariable(expression)) {
        outerScope.setVariable(expression, value);
      } else {
        bindings.put(expression, value);
      }
    }
  }
}
