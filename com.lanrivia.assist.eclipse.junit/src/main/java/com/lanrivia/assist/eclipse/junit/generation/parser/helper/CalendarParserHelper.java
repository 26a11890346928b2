/*
 * Simulates Calendar get and set calls during parsing by tying each field-number argument to a
 * pseudo variable on the receiving variable. process acts only when the receiver is typed as
 * Calendar or a subtype; it hands one-argument get calls to processGet and two-argument set calls
 * to processSet. Both helpers look up the same pseudo variable, named by the decimal string of the
 * field number, so a value stored by set is what a later get with that number returns.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser.helper;

import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.Calendar;

import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Handles Calendar method invocations on the parser
 */
public class CalendarParserHelper extends TargetTypeParserHelper
{
  public ExecutionStackElement process(final MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
  {
    // A null expression means the receiver could not be evaluated, so nothing is simulated.
    if ((expression != null) && ITypeBindingUtilities.isTypeOrSubtype(node.getExpression().resolveTypeBinding(), "java.util", "Calendar"))
    {
      String methodName = node.getName().getIdentifier();
      int argumentCount = arguments.length;

      // Any exception thrown by a helper, such as a failed cast, is caught here and the call falls
      // through to NULL_ELEMENT.
      try
      {
        if (methodName.equals("get") && (argumentCount == 1))
          return processGet(node, expression, arguments);
        else if (methodName.equals("set") && (argumentCount == 2))
          return processSet(node, expression, arguments);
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
  
  private ExecutionStackElement processGet(final MethodInvocation node, final ExecutionStackElement expression, final ExecutionStackElement[] arguments)
  {
    VariableInformation field = expression.getVariable();
    Object argumentValue = arguments[0].getValue();
    // Only a known receiver variable with an Integer field number can be tracked; for example
    // get(5) uses the pseudo variable named "5".
    if ((field != null) && (argumentValue instanceof Integer))
    {
      // Get our corresponding pseudo variable
      String pseudoVariableName = ((Integer) argumentValue).toString();
      VariableInformation pseudoVariable = field.getPseudoVariable(pseudoVariableName);
      // The first lookup seeds the pseudo variable from the real Calendar when the receiver's
      // value is one, and with null otherwise. Later lookups reuse the stored value, including one
      // written by set.
      if (pseudoVariable == null)
      {
        Object result;
        if (field.getValue() instanceof Calendar)
        {
          result = new Integer(((Calendar) field.getValue()).get(((Integer) argumentValue).intValue()));
        }
        else
        {
          result = null;
        }
        pseudoVariable = field.createPseudoVariable(pseudoVariableName, node.resolveMethodBinding().getReturnType(), result);
      }

      // Return its value
      return new ExecutionStackElement(pseudoVariable, pseudoVariable.getValue());
    }
    else
    {
      return ExecutionStackElement.NULL_ELEMENT;
    }
  }
  
  private ExecutionStackElement processSet(final MethodInvocation node, final ExecutionStackElement expression, final ExecutionStackElement[] arguments)
  {
    VariableInformation field = expression.getVariable();
    Object argumentValue = arguments[0].getValue();
    if ((field != null) && (argumentValue instanceof Integer))
    {
      // Get our corresponding pseudo variable
      String pseudoVariableName = ((Integer) argumentValue).toString();
      // A new pseudo variable is seeded the same way as in processGet, but it is typed by the
      // second parameter of set before its value is overwritten.
      VariableInformation pseudoVariable = field.getPseudoVariable(pseudoVariableName);
      if (pseudoVariable == null)
      {
        Object result;
        if (field.getValue() instanceof Calendar)
        {
          result = new Integer(((Calendar) field.getValue()).get(((Integer) argumentValue).intValue()));
        }
        else
        {
          result = null;
        }
        pseudoVariable = field.createPseudoVariable(pseudoVariableName, node.resolveMethodBinding().getParameterTypes()[1], result);
      }

      // Set its value
      pseudoVariable.setValue(arguments[1].getValue());
      // Recording the argument's variable as the source links the stored value to the variable it
      // came from.
      pseudoVariable.setValueSource(arguments[1].getVariable());
    }
    // set produces no value for the caller, so NULL_ELEMENT is returned whether or not anything
    // was stored.
    return ExecutionStackElement.NULL_ELEMENT;
  }
}
