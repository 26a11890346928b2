/*
 * Simulates common Map calls during parsing. process checks that the receiver is typed as Map or a
 * subtype, then dispatches by method name and argument count. containsKey, containsValue, isEmpty
 * and size are answered only when the receiver's actual value is a Map. get and put work through
 * pseudo variables on the receiver variable, named by the key's toString. A put therefore leaves a
 * pseudo variable that a later get with the same String key finds and returns.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser.helper;

import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Handles Map method invocations on the parser
 */
public class MapParserHelper extends TargetTypeParserHelper
{
  public ExecutionStackElement process(final MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
  {
    if ((expression != null) && ITypeBindingUtilities.isTypeOrSubtype(node.getExpression().resolveTypeBinding(), "java.util", "Map"))
    {
      String methodName = node.getName().getIdentifier();
      int argumentCount = arguments.length;

      // Unmatched names or argument counts, and any exception thrown by a helper, all lead to
      // NULL_ELEMENT.
      try
      {
        if (methodName.equals("containsKey") && (argumentCount == 1))
          return processContainsKey(node, expression, arguments);
        else if (methodName.equals("containsValue") && (argumentCount == 1))
          return processContainsValue(node, expression, arguments);
        else if (methodName.equals("get") && (argumentCount == 1))
          return processGet(node, expression, arguments);
        else if (methodName.equals("isEmpty") && (argumentCount == 0))
          return processIsEmpty(node, expression, arguments);
        else if (methodName.equals("put") && (argumentCount == 2))
          return processPut(node, expression, arguments);
        else if (methodName.equals("size") && (argumentCount == 0))
          return processSize(node, expression, arguments);
      }
      catch (Throwable x)
      {
        // Any exception simply means we'll treat the method invocation as
        // unexecutable
      }
      return ExecutionStackElement.NULL_ELEMENT;
    }
    else
    {
      return ExecutionStackElement.NULL_ELEMENT;
    }
  }
  
  private ExecutionStackElement processContainsKey(
    final MethodInvocation node,
    ExecutionStackElement expression,
    ExecutionStackElement[] arguments)
  {
    Object targetValue = expression.getValue();
    Object keyValue = arguments[0].getValue();
    // Without a concrete Map, or with a null key, the result is unknown. The Boolean result
    // carries no variable.
    if ((targetValue instanceof Map) && (keyValue != null))
    {
      return new ExecutionStackElement(null,
        ((Map) targetValue).containsKey(keyValue) ? Boolean.TRUE : Boolean.FALSE);
    }
    else
    {
      return ExecutionStackElement.NULL_ELEMENT;
    }
  }
  
  private ExecutionStackElement processContainsValue(
    final MethodInvocation node,
    ExecutionStackElement expression,
    ExecutionStackElement[] arguments)
  {
    Object targetValue = expression.getValue();
    Object valueValue = arguments[0].getValue();
    // As with containsKey, only a concrete Map and a non-null argument give a result.
    if ((targetValue instanceof Map) && (valueValue != null))
    {
      return new ExecutionStackElement(null,
        ((Map) targetValue).containsValue(valueValue) ? Boolean.TRUE : Boolean.FALSE);
    }
    else
    {
      return ExecutionStackElement.NULL_ELEMENT;
    }
  }
  
  private ExecutionStackElement processGet(final MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
  {
    VariableInformation targetVariable = expression.getVariable();
    Object targetValue = expression.getValue();
    VariableInformation keyVariable = arguments[0].getVariable();
    Object keyValue = arguments[0].getValue();
    VariableInformation elementVariable;

    // Do we have a field?
    if ((targetVariable != null) && (keyValue instanceof String))
    {
      elementVariable = targetVariable.getPseudoVariable(keyValue.toString());
      if (elementVariable == null)
        elementVariable = targetVariable.createPseudoVariable(keyValue.toString(), node.resolveMethodBinding().getReturnType(), null);
    }
    else
    {
      elementVariable = null;
    }

    // Handle the case of it being accessed with a parameter
    if ((targetVariable != null) && (keyVariable != null))
    {
      for (Iterator names = targetVariable.getPseudoVariableNames(); names.hasNext();)
      {
        keyVariable.addValueToTest(UnitTestValueSet.LEVEL_1, LiteralExpression.forValue((String) names.next()));
      }
    }

    // A concrete Map gives the real lookup result, tagged with the pseudo variable if there is
    // one. Otherwise the pseudo variable is returned with a null value, not with its stored value.
    if ((targetValue instanceof Map) && (keyValue != null))
    {
      return new ExecutionStackElement(elementVariable, ((Map) targetValue).get(keyValue));
    }
    else if (elementVariable != null)
    {
      return new ExecutionStackElement(elementVariable, null);
    }
    else
    {
      return ExecutionStackElement.NULL_ELEMENT;
    }
  }
  
  private ExecutionStackElement processIsEmpty(final MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
  {
    Object targetValue = expression.getValue();
    if (targetValue instanceof Map)
    {
      return new ExecutionStackElement(null, ((Map) targetValue).isEmpty() ? Boolean.TRUE : Boolean.FALSE);
    }
    else
    {
      return ExecutionStackElement.NULL_ELEMENT;
    }
  }
  
  private ExecutionStackElement processPut(final MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
  {
    VariableInformation targetVariable = expression.getVariable();
    Object keyValue = arguments[0].getValue();

    // Do we have a field?
    if ((targetVariable != null) && (keyValue != null))
    {
      VariableInformation elementVariable;
      
      elementVariable = targetVariable.getPseudoVariable(keyValue.toString());
      if (elementVariable == null)
      {
        // A new pseudo variable is typed by the return type of the resolved put method.
        elementVariable = targetVariable.createPseudoVariable(keyValue.toString(), node.resolveMethodBinding().getReturnType(), null);
      }
      
      // Both the source variable and the value come from the second argument of put.
      elementVariable.setValueSource(arguments[1].getVariable());
      elementVariable.setValue(arguments[1].getValue());
    }
    // put is simulated only for its effect on the pseudo variable, so no result value is produced.
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  private ExecutionStackElement processSize(final MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
  {
    Object targetValue = expression.getValue();
    if (targetValue instanceof Map)
    {
      // The size is boxed into an Integer with no variable attached.
      return new ExecutionStackElement(null, new Integer(((Map) targetValue).size()));
    }
    else
    {
      return ExecutionStackElement.NULL_ELEMENT;
    }
  }
}
