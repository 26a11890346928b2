/*
 * Records during parsing that the method being parsed adds a value to a Collection field. process
 * accepts only one-argument add or addElement calls on a receiver typed as Collection or a
 * subtype. processAdd then passes the receiving field and the argument's variable to the parser's
 * current method through addsTo. Nothing produces a value, so every path returns NULL_ELEMENT.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser.helper;

import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.assist.eclipse.junit.model.target.TargetMethod;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Handles Collection method invocations on the parser
 */
public class CollectionParserHelper extends TargetTypeParserHelper
{
  public ExecutionStackElement process(final MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
  {
    if ((expression != null) && ITypeBindingUtilities.isTypeOrSubtype(node.getExpression().resolveTypeBinding(), "java.util", "Collection"))
    {
      String methodName = node.getName().getIdentifier();
      int argumentCount = arguments.length;

      try
      {
        // Calls with another name or argument count, and any exception thrown by processAdd, reach
        // the NULL_ELEMENT return below.
        if ((methodName.equals("add") || methodName.equals("addElement")) && (argumentCount == 1))
          return processAdd(node, expression, arguments);
      }
      catch (Throwable x)
      {
        // Any exception simply means we'll treat the method invocation as
        // unexecutable
      }
      return ExecutionStackElement.NULL_ELEMENT;
    }
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  private ExecutionStackElement processAdd(
    final MethodInvocation node,
    final ExecutionStackElement expression,
    final ExecutionStackElement[] arguments)
  {
    VariableInformation field = expression.getVariable();
    VariableInformation argumentVariable = arguments[0].getVariable();
    // An add is recorded only when the receiver is a field and the argument carries variable
    // information. Local collections and arguments with no variable are skipped.
    if ((field != null) && field.isField() && (argumentVariable != null))
    {
      TargetMethod currentMethod = getParser().getCurrentMethod();
      // Without a current method there is nothing to record the addition against.
      if (currentMethod != null)
        currentMethod.addsTo(field, argumentVariable);
    }
    return ExecutionStackElement.NULL_ELEMENT;
  }
}
