/*
 * Evaluates calls to java.lang.Math methods whose argument values are already known during
 * parsing, so that the invocation carries a concrete result. process is the entry point. It checks
 * that the call's receiver expression has the type Math or a subtype, then dispatches on method
 * name and argument count to one private helper per supported method, passing the unwrapped
 * argument values. Each helper converts boxed numbers and Characters the way Java would for the
 * matching Math overload, calls the real Math method and wraps the boxed result in a new
 * ExecutionStackElement. An unsupported name, arity or argument type, or anything thrown, yields
 * ExecutionStackElement.NULL_ELEMENT, meaning no value could be computed.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser.helper;

import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.util.EvaluationUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Declares no fields of its own, so the helpers depend only on their arguments and one instance
 * can evaluate any number of invocations.
 */
public class MathParserHelper extends TargetTypeParserHelper
{
  /**
   * Returns the evaluated result of a Math call, or NULL_ELEMENT when the call is not recognised
   * or its arguments cannot be converted. The expression and arguments elements hold
   * already-evaluated values, and only their getValue results are used here.
   */
  @Override
  public ExecutionStackElement process(MethodInvocation node, ExecutionStackElement expression, ExecutionStackElement[] arguments)
  {
    // A non-null expression is required, so an unqualified call such as abs(x) through a static
    // import is not evaluated. Only qualified calls whose receiver type resolves to Math or a
    // subtype get through.
    if (expression != null && ITypeBindingUtilities.isTypeOrSubtype(node.getExpression().resolveTypeBinding(), "java.lang", "Math")) //$NON-NLS-1$ //$NON-NLS-2$
    {
      // Only the simple identifier is compared. Overloads such as abs(int) and abs(double) are
      // told apart later by the runtime type of each argument value, not by the resolved method
      // binding.
      String methodName = node.getName().getIdentifier();
      // The arguments array must not be null: its length is read before the try block, so a null
      // array would throw to the caller instead of yielding NULL_ELEMENT.
      int argumentCount = arguments.length;
      // The try covers every helper call and every arguments[i].getValue(), so a null entry in
      // arguments or any error from a Math method ends in NULL_ELEMENT rather than propagating.
      try
      {
        // Each name and arity pair appears once, so the order of these tests does not change the
        // result. Names not listed here, such as signum, fall through to NULL_ELEMENT.
        if (methodName.equals("abs") && argumentCount == 1) //$NON-NLS-1$
          return processAbs(node, arguments[0].getValue());
        if (methodName.equals("acos") && argumentCount == 1) //$NON-NLS-1$
          return processAcos(node, arguments[0].getValue());
        if (methodName.equals("asin") && argumentCount == 1) //$NON-NLS-1$
          return processAsin(node, arguments[0].getValue());
        if (methodName.equals("atan") && argumentCount == 1) //$NON-NLS-1$
          return processAtan(node, arguments[0].getValue());
        if (methodName.equals("atan2") && argumentCount == 2) //$NON-NLS-1$
          return processAtan2(node, arguments[0].getValue(), arguments[1].getValue());
        if (methodName.equals("ceil") && argumentCount == 1) //$NON-NLS-1$
          return processCeil(node, arguments[0].getValue());
        if (methodName.equals("cos") && argumentCount == 1) //$NON-NLS-1$
          return processCos(node, arguments[0].getValue());
        if (methodName.equals("exp") && argumentCount == 1) //$NON-NLS-1$
          return processExp(node, arguments[0].getValue());
        if (methodName.equals("floor") && argumentCount == 1) //$NON-NLS-1$
          return processFloor(node, arguments[0].getValue());
        if (methodName.equals("IEEEremainder") && argumentCount == 2) //$NON-NLS-1$
          return processIEEEremainder(node, arguments[0].getValue(), arguments[1].getValue());
        if (methodName.equals("log") && argumentCount == 1) //$NON-NLS-1$
          return processLog(node, arguments[0].getValue());
        if (methodName.equals("max") && argumentCount == 2) //$NON-NLS-1$
          return processMax(node, arguments[0].getValue(), arguments[1].getValue());
        if (methodName.equals("min") && argumentCount == 2) //$NON-NLS-1$
          return processMin(node, arguments[0].getValue(), arguments[1].getValue());
        if (methodName.equals("pow") && argumentCount == 2) //$NON-NLS-1$
          return processPow(node, arguments[0].getValue(), arguments[1].getValue());
        // random is matched only with zero arguments, so the arguments array is not read for it.
        if (methodName.equals("random") && argumentCount == 0) //$NON-NLS-1$
          return processRandom(node);
        if (methodName.equals("rint") && argumentCount == 1) //$NON-NLS-1$
          return processRint(node, arguments[0].getValue());
        if (methodName.equals("round") && argumentCount == 1) //$NON-NLS-1$
          return processRound(node, arguments[0].getValue());
        if (methodName.equals("sin") && argumentCount == 1) //$NON-NLS-1$
          return processSin(node, arguments[0].getValue());
        if (methodName.equals("sqrt") && argumentCount == 1) //$NON-NLS-1$
          return processSqrt(node, arguments[0].getValue());
        if (methodName.equals("tan") && argumentCount == 1) //$NON-NLS-1$
          return processTan(node, arguments[0].getValue());
        if (methodName.equals("toDegrees") && argumentCount == 1) //$NON-NLS-1$
          return processToDegrees(node, arguments[0].getValue());
        if (methodName.equals("toRadians") && argumentCount == 1) //$NON-NLS-1$
          return processToRadians(node, arguments[0].getValue());
      }
      catch (Throwable e)
      {
      }
      // Reached when no name and arity pair matched, or when the try block threw and the exception
      // was discarded.
      return ExecutionStackElement.NULL_ELEMENT;
    }
    // Reached when the call has no receiver expression or the receiver is not typed as Math.
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * Double, Float and Long are tested before the general Number case so that each keeps its own
   * Math.abs overload and result type. Every other Number goes through intValue and becomes an
   * Integer, so Short -5 gives Integer 5.
   */
  private ExecutionStackElement processAbs(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Double)
      return new ExecutionStackElement(null, new Double(Math.abs(((Double)targetValue).doubleValue())));
    if (targetValue instanceof Float)
      return new ExecutionStackElement(null, new Float(Math.abs(((Float)targetValue).floatValue())));
    if (targetValue instanceof Long)
      return new ExecutionStackElement(null, new Long(Math.abs(((Long)targetValue).longValue())));
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Integer(Math.abs(((Number)targetValue).intValue())));
    // A char widens to int here, so the result is an Integer holding the absolute character code,
    // and 'A' gives Integer 65.
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Integer(Math.abs(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * The result is always a Double: any Number goes through doubleValue and a Character widens to
   * its code. acos(Integer 1) gives Double 0.0. An input outside -1..1 produces NaN from Math
   * rather than NULL_ELEMENT.
   */
  private ExecutionStackElement processAcos(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.acos(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.acos(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * Same conversion as acos; asin(Integer 1) gives a Double of about 1.5708.
   */
  private ExecutionStackElement processAsin(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.asin(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.asin(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * Any finite input is accepted; atan(Integer 1) gives a Double of about 0.7854.
   */
  private ExecutionStackElement processAtan(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.atan(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.atan(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * Both values are converted to double before the call, and either one being neither a Number nor
   * a Character returns NULL_ELEMENT without calling Math.
   */
  private ExecutionStackElement processAtan2(MethodInvocation node, Object targetValue1, Object targetValue2)
  {
    double value1, value2;
    if (targetValue1 instanceof Number)
      value1 = ((Number)targetValue1).doubleValue();
    else if (targetValue1 instanceof Character)
      value1 = ((Character)targetValue1).charValue();
    else
      return ExecutionStackElement.NULL_ELEMENT;
    if (targetValue2 instanceof Number)
      value2 = ((Number)targetValue2).doubleValue();
    else if (targetValue2 instanceof Character)
      value2 = ((Character)targetValue2).charValue();
    else
      return ExecutionStackElement.NULL_ELEMENT;
    // The first argument is the y coordinate and the second is x, as in Math.atan2, so (1, 1)
    // gives a Double of about 0.7854.
    return new ExecutionStackElement(null, new Double(Math.atan2(value1, value2)));
  }
  
  /**
   * Even an integral input gives a Double, matching Math.ceil's return type: ceil(Integer 3) is
   * Double 3.0.
   */
  private ExecutionStackElement processCeil(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.ceil(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.ceil(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  private ExecutionStackElement processCos(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.cos(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.cos(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * exp(Integer 0) gives Double 1.0. A large input such as 1000 overflows to Infinity instead of
   * failing.
   */
  private ExecutionStackElement processExp(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.exp(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.exp(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * Rounds toward negative infinity, so floor(Float -1.5f) gives Double -2.0.
   */
  private ExecutionStackElement processFloor(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.floor(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.floor(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * The quotient is rounded to the nearest integer, not truncated. IEEEremainder(5, 3) rounds 1.67
   * to 2 and gives 5 - 2*3 = Double -1.0, where 5 % 3 would give 2.
   */
  private ExecutionStackElement processIEEEremainder(MethodInvocation node, Object targetValue1, Object targetValue2)
  {
    double value1, value2;
    if (targetValue1 instanceof Number)
      value1 = ((Number)targetValue1).doubleValue();
    else if (targetValue1 instanceof Character)
      value1 = ((Character)targetValue1).charValue();
    else
      return ExecutionStackElement.NULL_ELEMENT;
    if (targetValue2 instanceof Number)
      value2 = ((Number)targetValue2).doubleValue();
    else if (targetValue2 instanceof Character)
      value2 = ((Character)targetValue2).charValue();
    else
      return ExecutionStackElement.NULL_ELEMENT;
    return new ExecutionStackElement(null, new Double(Math.IEEEremainder(value1, value2)));
  }
  
  /**
   * Natural logarithm. log(0) gives -Infinity and a negative input gives NaN; both are wrapped as
   * ordinary Double results.
   */
  private ExecutionStackElement processLog(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.log(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.log(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * Picks the result type by the same widening order as Java's binary numeric promotion, from
   * double through float and long to int. The wider argument decides, so max(Integer 3, Long 5L)
   * takes the long branch and returns Long 5.
   */
  private ExecutionStackElement processMax(MethodInvocation node, Object targetValue1, Object targetValue2)
  {
    // Stays null when either argument is neither a Number nor a Character, which becomes
    // NULL_ELEMENT at the end.
    Object result = null;
    if (targetValue1 instanceof Number || targetValue1 instanceof Character)
    {
      if (targetValue2 instanceof Number || targetValue2 instanceof Character)
      {
        // Double is tested first because it is the widest type. Testing float or long first would
        // narrow a double argument and lose its fraction.
        if (targetValue1 instanceof Double || targetValue2 instanceof Double)
        {
          double value1 = EvaluationUtilities.promoteToDouble(targetValue1);
          double value2 = EvaluationUtilities.promoteToDouble(targetValue2);
          result = new Double(Math.max(value1, value2));
        }
        else if (targetValue1 instanceof Float || targetValue2 instanceof Float)
        {
          float value1 = EvaluationUtilities.promoteToFloat(targetValue1);
          float value2 = EvaluationUtilities.promoteToFloat(targetValue2);
          result = new Float(Math.max(value1, value2));
        }
        else if (targetValue1 instanceof Long || targetValue2 instanceof Long)
        {
          long value1 = EvaluationUtilities.promoteToLong(targetValue1);
          long value2 = EvaluationUtilities.promoteToLong(targetValue2);
          result = new Long(Math.max(value1, value2));
        }
        else
        {
          // Covers every remaining pairing of Integer, Short, Byte and Character. max('a', Integer
          // 2) widens the char to 97 and returns Integer 97.
          int value1 = EvaluationUtilities.promoteToInt(targetValue1);
          int value2 = EvaluationUtilities.promoteToInt(targetValue2);
          result = new Integer(Math.max(value1, value2));
        }
      }
    }
    // Only a successfully computed value is wrapped; otherwise the shared NULL_ELEMENT is
    // returned.
    return (result == null ? ExecutionStackElement.NULL_ELEMENT : new ExecutionStackElement(null, result));
  }
  
  /**
   * Same promotion rules as processMax. min(Float 2.5f, Integer 1) takes the float branch and
   * returns Float 1.0.
   */
  private ExecutionStackElement processMin(MethodInvocation node, Object targetValue1, Object targetValue2)
  {
    Object result = null;
    if (targetValue1 instanceof Number || targetValue1 instanceof Character)
    {
      if (targetValue2 instanceof Number || targetValue2 instanceof Character)
      {
        // Double wins over every other type, so min(Integer 1, Double 0.5) gives Double 0.5.
        if (targetValue1 instanceof Double || targetValue2 instanceof Double)
        {
          double value1 = EvaluationUtilities.promoteToDouble(targetValue1);
          double value2 = EvaluationUtilities.promoteToDouble(targetValue2);
          result = new Double(Math.min(value1, value2));
        }
        else if (targetValue1 instanceof Float || targetValue2 instanceof Float)
        {
          float value1 = EvaluationUtilities.promoteToFloat(targetValue1);
          float value2 = EvaluationUtilities.promoteToFloat(targetValue2);
          result = new Float(Math.min(value1, value2));
        }
        else if (targetValue1 instanceof Long || targetValue2 instanceof Long)
        {
          long value1 = EvaluationUtilities.promoteToLong(targetValue1);
          long value2 = EvaluationUtilities.promoteToLong(targetValue2);
          result = new Long(Math.min(value1, value2));
        }
        else
        {
          int value1 = EvaluationUtilities.promoteToInt(targetValue1);
          int value2 = EvaluationUtilities.promoteToInt(targetValue2);
          result = new Integer(Math.min(value1, value2));
        }
      }
    }
    return (result == null ? ExecutionStackElement.NULL_ELEMENT : new ExecutionStackElement(null, result));
  }
  
  /**
   * Both operands become double, so the result is always a Double: pow(Integer 2, Integer 10)
   * gives Double 1024.0, not Integer 1024.
   */
  private ExecutionStackElement processPow(MethodInvocation node, Object targetValue1, Object targetValue2)
  {
    double value1, value2;
    if (targetValue1 instanceof Number)
      value1 = ((Number)targetValue1).doubleValue();
    else if (targetValue1 instanceof Character)
      value1 = ((Character)targetValue1).charValue();
    else
      return ExecutionStackElement.NULL_ELEMENT;
    if (targetValue2 instanceof Number)
      value2 = ((Number)targetValue2).doubleValue();
    else if (targetValue2 instanceof Character)
      value2 = ((Character)targetValue2).charValue();
    else
      return ExecutionStackElement.NULL_ELEMENT;
    return new ExecutionStackElement(null, new Double(Math.pow(value1, value2)));
  }
  
  /**
   * Keeps random in the dispatch so that it is recognised but explicitly left without a value.
   */
  private ExecutionStackElement processRandom(MethodInvocation node)
  {
    return ExecutionStackElement.NULL_ELEMENT; // the result is not deterministic, so it is not evaluated
  }
  
  /**
   * A tie rounds to the even neighbour, so rint(2.5) gives Double 2.0 and rint(3.5) gives Double
   * 4.0, still as Double.
   */
  private ExecutionStackElement processRint(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.rint(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.rint(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * The result type follows the Math.round overload Java would pick: a double argument gives a
   * Long, and float-sized arguments give an Integer.
   */
  private ExecutionStackElement processRound(MethodInvocation node, Object targetValue)
  {
    // Math.round(double) returns long, so Double 2.5 gives Long 3.
    if (targetValue instanceof Double)
      return new ExecutionStackElement(null, new Long(Math.round(((Double)targetValue).doubleValue())));
    // Every other Number goes through floatValue and Math.round(float), which returns int, so
    // Float 2.5f gives Integer 3.
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Integer(Math.round(((Number)targetValue).floatValue())));
    // A char widens to float for the more specific round(float) overload, so the result is an
    // Integer equal to the character code.
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Integer(Math.round(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * The input is taken in radians; sin(Integer 0) gives Double 0.0.
   */
  private ExecutionStackElement processSin(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.sin(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.sin(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * A negative input gives NaN from Math.sqrt rather than NULL_ELEMENT; sqrt(Integer 9) gives
   * Double 3.0.
   */
  private ExecutionStackElement processSqrt(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.sqrt(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.sqrt(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * The input is taken in radians; tan(Integer 0) gives Double 0.0.
   */
  private ExecutionStackElement processTan(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.tan(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.tan(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * Converts radians to degrees, so toDegrees(Integer 1) gives a Double of about 57.2958.
   */
  private ExecutionStackElement processToDegrees(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.toDegrees(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.toDegrees(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
  
  /**
   * Converts degrees to radians, so toRadians(Integer 180) gives a Double of about 3.14159.
   */
  private ExecutionStackElement processToRadians(MethodInvocation node, Object targetValue)
  {
    if (targetValue instanceof Number)
      return new ExecutionStackElement(null, new Double(Math.toRadians(((Number)targetValue).doubleValue())));
    if (targetValue instanceof Character)
      return new ExecutionStackElement(null, new Double(Math.toRadians(((Character)targetValue).charValue())));
    return ExecutionStackElement.NULL_ELEMENT;
  }
}
