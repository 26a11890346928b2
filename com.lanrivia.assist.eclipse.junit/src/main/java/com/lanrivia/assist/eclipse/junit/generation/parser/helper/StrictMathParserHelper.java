/*
 * Evaluates calls on java.lang.StrictMath at analysis time, turning a MethodInvocation plus
 * already-evaluated argument elements into an ExecutionStackElement that carries the computed
 * value. process checks the receiver and its static type, then picks a private helper by method
 * name and argument count. Each helper inspects the runtime class of the argument values, converts
 * them, calls the real StrictMath method and wraps the boxed result. A missing receiver, a type
 * mismatch, an unhandled overload, an argument that is neither Number nor Character, or any thrown
 * error all end in ExecutionStackElement.NULL_ELEMENT. No state is kept between calls.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser.helper;

import com.lanrivia.assist.eclipse.junit.generation.parser.ExecutionStackElement;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.util.EvaluationUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Helper for parsing certain static methods of the Java StrictMath class.
 */

public class StrictMathParserHelper extends TargetTypeParserHelper
{
    /**
     * Evaluates certain method calls associated with static methods.
     * @param mi the method invocation
     * @param expression the Object on which the method was called
     * @param arguments any arguments passed to the method
     * @return the result of the method call
     */
    public ExecutionStackElement process(MethodInvocation mi, ExecutionStackElement expression, ExecutionStackElement[] arguments)
    {
        // A missing receiver element means there is nothing to evaluate, so the call gives
        // NULL_ELEMENT before the AST is touched.
        if (expression == null)
            return ExecutionStackElement.NULL_ELEMENT;

        //The method called must be from the StrictMath class
        ITypeBinding targetType = mi.getExpression().resolveTypeBinding();
        // The static type of the receiver expression decides, not a runtime value; a call on any
        // other type ends here with NULL_ELEMENT.
        if (!ITypeBindingUtilities.isTypeOrSubtype(targetType, "java.lang", "StrictMath"))
            return ExecutionStackElement.NULL_ELEMENT;

        // Overloads are told apart here only by name and argument count. The numeric overload is
        // chosen later from the runtime class of each argument value, so abs with one argument
        // always goes to processAbs whether the source passed an int or a double.
        String methodName = mi.getName().getIdentifier();
        int argumentCount = arguments.length;

        //Check to see if this method is one of the known StrictMath methods
        try
        {
            // Each test needs the exact name and arity, so abs with two arguments matches nothing
            // and ends at NULL_ELEMENT. Reading arguments[i].getValue() happens inside the try, so
            // a null entry or any exception thrown by a helper or by StrictMath is absorbed by the
            // catch below.
            if (methodName.equals("abs") && argumentCount == 1)
                return processAbs(mi, arguments[0].getValue());
            if (methodName.equals("acos") && argumentCount == 1)
                return processAcos(mi, arguments[0].getValue());

            if (methodName.equals("asin") && argumentCount == 1)
                return processAsin(mi, arguments[0].getValue());

            if (methodName.equals("atan") && argumentCount == 1)
                return processAtan(mi, arguments[0].getValue());
            if (methodName.equals("atan2") && argumentCount == 2)
                return processAtan2(mi, arguments[0].getValue(), arguments[1].getValue());

            if (methodName.equals("ceil") && argumentCount == 1)
                return processCeil(mi, arguments[0].getValue());
            if (methodName.equals("cos") && argumentCount == 1)
                return processCos(mi, arguments[0].getValue());

            if (methodName.equals("exp") && argumentCount == 1)
                return processExp(mi, arguments[0].getValue());

            if (methodName.equals("floor") && argumentCount == 1)
                return processFloor(mi, arguments[0].getValue());

            if (methodName.equals("IEEEremainder") && argumentCount == 2)
                return processIEEEremainder(mi, arguments[0].getValue(), arguments[1].getValue());

            if (methodName.equals("log") && argumentCount == 1)
                return processLog(mi, arguments[0].getValue());

            if (methodName.equals("max") && argumentCount == 2)
                return processMax(mi, arguments[0].getValue(), arguments[1].getValue());
            if (methodName.equals("min") && argumentCount == 2)
                return processMin(mi, arguments[0].getValue(), arguments[1].getValue());

            if (methodName.equals("pow") && argumentCount == 2)
                return processPow(mi, arguments[0].getValue(), arguments[1].getValue());

            if (methodName.equals("random") && argumentCount == 0)
                return processRandom(mi);
            if (methodName.equals("rint") && argumentCount == 1)
                return processRint(mi, arguments[0].getValue());
            if (methodName.equals("round") && argumentCount == 1)
                return processRound(mi, arguments[0].getValue());

            if (methodName.equals("sin") && argumentCount == 1)
                return processSin(mi, arguments[0].getValue());
            if (methodName.equals("sqrt") && argumentCount == 1)
                return processSqrt(mi, arguments[0].getValue());

            if (methodName.equals("tan") && argumentCount == 1)
                return processTan(mi, arguments[0].getValue());

            if (methodName.equals("toDegrees") && argumentCount == 1)
                return processToDegrees(mi, arguments[0].getValue());
            if (methodName.equals("toRadians") && argumentCount == 1)
                return processToRadians(mi, arguments[0].getValue());
        }
        catch (Throwable t)
        {}

        // Reached for an unknown name, a wrong argument count, or after a Throwable was caught
        // above.
        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Keeps the argument's own wide type: Double, Float and Long are tested before the generic
     * Number case so they are not narrowed to int. A Short of -3 gives Integer 3, and a Character
     * becomes its code as an Integer. As with StrictMath.abs itself, Integer.MIN_VALUE and
     * Long.MIN_VALUE come back unchanged and negative.
     */
    private ExecutionStackElement processAbs(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Double)
            return new ExecutionStackElement(null, new Double(StrictMath.abs(((Double)argument).doubleValue())));
        if (argument instanceof Float)
            return new ExecutionStackElement(null, new Float(StrictMath.abs(((Float)argument).floatValue())));
        if (argument instanceof Long)
            return new ExecutionStackElement(null, new Long(StrictMath.abs(((Long)argument).longValue())));
        // Integer, Short, Byte and any other Number reach this branch and are read through
        // intValue.
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Integer(StrictMath.abs(((Number)argument).intValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Integer(StrictMath.abs((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Every Number is widened through doubleValue and a Character through its UTF-16 code unit, so
     * an Integer or char argument still yields a Double, matching the double result of
     * StrictMath.acos. Values outside [-1, 1] give NaN rather than an exception.
     */
    private ExecutionStackElement processAcos(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.acos(((Number)argument).doubleValue())));
        // The char is cast to int and widened to double by the call; '1' is 49, outside the
        // domain, so the result is Double NaN.
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.acos((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Same conversion as processAcos; a Character such as '0' (48) is likewise outside the domain
     * of asin and gives NaN.
     */
    private ExecutionStackElement processAsin(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.asin(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.asin((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Accepts any magnitude; a Long of 0 gives Double 0.0.
     */
    private ExecutionStackElement processAtan(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.atan(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.atan((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Both arguments are reduced to double before the call, and if either is neither Number nor
     * Character the method returns NULL_ELEMENT without computing. Argument order follows
     * StrictMath.atan2(y, x), so the first value is y; Integer 1 and Integer 1 give about 0.7854.
     */
    private ExecutionStackElement processAtan2(MethodInvocation mi, Object argument1, Object argument2)
    {
        double a;
        double b;

        // The Character branch stores the UTF-16 code unit, widened from int to double on
        // assignment.
        if (argument1 instanceof Number)
            a = ((Number)argument1).doubleValue();
        else if (argument1 instanceof Character)
            a = (int)((Character)argument1).charValue();
        else
            return ExecutionStackElement.NULL_ELEMENT;

        if (argument2 instanceof Number)
            b = ((Number)argument2).doubleValue();
        else if (argument2 instanceof Character)
            b = (int)((Character)argument2).charValue();
        else
            return ExecutionStackElement.NULL_ELEMENT;

        return new ExecutionStackElement(null, new Double(StrictMath.atan2(a, b)));
    }

    /**
     * The result is a Double even for integral inputs: Integer 7 gives 7.0, and Float 2.1f is
     * widened first and gives 3.0.
     */
    private ExecutionStackElement processCeil(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.ceil(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.ceil((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * The value is taken as radians; Integer 0 gives Double 1.0.
     */
    private ExecutionStackElement processCos(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.cos(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.cos((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Large inputs overflow to Infinity inside StrictMath rather than throwing; Integer 1000 gives
     * Double Infinity.
     */
    private ExecutionStackElement processExp(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.exp(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.exp((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Rounds toward negative infinity and stays a Double; Float -2.5f gives -3.0.
     */
    private ExecutionStackElement processFloor(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.floor(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.floor((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Unlike the % operator, the quotient is rounded to the nearest integer, so Integer 5 and
     * Integer 3 give Double -1.0 (5 - 2*3). A zero divisor gives NaN, not an exception.
     */
    private ExecutionStackElement processIEEEremainder(MethodInvocation mi, Object argument1, Object argument2)
    {
        double a;
        double b;

        if (argument1 instanceof Number)
            a = ((Number)argument1).doubleValue();
        else if (argument1 instanceof Character)
            a = (int)((Character)argument1).charValue();
        else
            return ExecutionStackElement.NULL_ELEMENT;

        if (argument2 instanceof Number)
            b = ((Number)argument2).doubleValue();
        else if (argument2 instanceof Character)
            b = (int)((Character)argument2).charValue();
        else
            return ExecutionStackElement.NULL_ELEMENT;

        return new ExecutionStackElement(null, new Double(StrictMath.IEEEremainder(a, b)));
    }

    /**
     * Natural logarithm; Integer 0 gives -Infinity and a negative value gives NaN, both wrapped as
     * Doubles.
     */
    private ExecutionStackElement processLog(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.log(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.log((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Follows Java binary numeric promotion: the widest type present among Double, Float and Long
     * wins, otherwise both are treated as int. Integer 3 with Long 5 yields Long 5, and a Byte
     * with a Character yields an Integer. Conversion to the chosen type is done by the
     * EvaluationUtilities promote helpers.
     */
    private ExecutionStackElement processMax(MethodInvocation mi, Object argument1, Object argument2)
    {
        // Stays null when either argument is not a Number or Character, which the check at the end
        // turns into NULL_ELEMENT.
        Object resultObject = null;

        //Make sure both arguments are number-like
        if ((argument1 instanceof Number || argument1 instanceof Character) && (argument2 instanceof Number || argument2 instanceof Character))
        {
            //If either is a double choose the max treating both as doubles
            if ((argument1 instanceof Double) || (argument2 instanceof Double))
            {
                // Double is tested first because it outranks every other type; testing Float or
                // Long first would give a narrower result than max(double, double), which the
                // compiler picks for a double and a float.
                double a = EvaluationUtilities.promoteToDouble(argument1);
                double b = EvaluationUtilities.promoteToDouble(argument2);
                resultObject = new Double(StrictMath.max(a, b));
            }

            //If either is a float choose the max treating both as floats
            else if ((argument1 instanceof Float) || (argument2 instanceof Float))
            {
                float a = EvaluationUtilities.promoteToFloat(argument1);
                float b = EvaluationUtilities.promoteToFloat(argument2);
                resultObject = new Float(StrictMath.max(a, b));
            }

            //If either is a long choose the max treating both as longs
            else if ((argument1 instanceof Long) || (argument2 instanceof Long))
            {
                long a = EvaluationUtilities.promoteToLong(argument1);
                long b = EvaluationUtilities.promoteToLong(argument2);
                resultObject = new Long(StrictMath.max(a, b));
            }

            //Otherwise promote both to ints and choose the max treating both as ints
            else
            {
                int a = EvaluationUtilities.promoteToInt(argument1);
                int b = EvaluationUtilities.promoteToInt(argument2);
                resultObject = new Integer(StrictMath.max(a, b));
            }
        }

        // Only the non-numeric case leaves resultObject null, since every promotion branch assigns
        // a boxed value.
        if (resultObject == null)
            return ExecutionStackElement.NULL_ELEMENT;
        else
            return new ExecutionStackElement(null, resultObject);
    }

    /**
     * Same promotion ladder as processMax, so Float 1.5f with Integer 1 yields Float 1.0.
     */
    private ExecutionStackElement processMin(MethodInvocation mi, Object argument1, Object argument2)
    {
        Object resultObject = null;

        //Make sure both arguments are number-like
        if ((argument1 instanceof Number || argument1 instanceof Character) && (argument2 instanceof Number || argument2 instanceof Character))
        {
            //If either is a double choose the min treating both as doubles
            if ((argument1 instanceof Double) || (argument2 instanceof Double))
            {
                double a = EvaluationUtilities.promoteToDouble(argument1);
                double b = EvaluationUtilities.promoteToDouble(argument2);
                resultObject = new Double(StrictMath.min(a, b));
            }

            //If either is a float choose the min treating both as floats
            else if ((argument1 instanceof Float) || (argument2 instanceof Float))
            {
                float a = EvaluationUtilities.promoteToFloat(argument1);
                float b = EvaluationUtilities.promoteToFloat(argument2);
                resultObject = new Float(StrictMath.min(a, b));
            }

            //If either is a long choose the min treating both as longs
            else if ((argument1 instanceof Long) || (argument2 instanceof Long))
            {
                long a = EvaluationUtilities.promoteToLong(argument1);
                long b = EvaluationUtilities.promoteToLong(argument2);
                resultObject = new Long(StrictMath.min(a, b));
            }

            //Otherwise promote both to ints and choose the min treating both as ints
            else
            {
                int a = EvaluationUtilities.promoteToInt(argument1);
                int b = EvaluationUtilities.promoteToInt(argument2);
                resultObject = new Integer(StrictMath.min(a, b));
            }
        }

        if (resultObject == null)
            return ExecutionStackElement.NULL_ELEMENT;
        else
            return new ExecutionStackElement(null, resultObject);
    }

    /**
     * Always produces a Double, even for integer base and exponent: Integer 2 and Integer 10 give
     * 1024.0. If either argument is not a Number or Character, evaluation stops with NULL_ELEMENT.
     */
    private ExecutionStackElement processPow(MethodInvocation mi, Object argument1, Object argument2)
    {
        double a;
        double b;

        if (argument1 instanceof Number)
            a = ((Number)argument1).doubleValue();
        else if (argument1 instanceof Character)
            a = (int)((Character)argument1).charValue();
        else
            return ExecutionStackElement.NULL_ELEMENT;

        if (argument2 instanceof Number)
            b = ((Number)argument2).doubleValue();
        else if (argument2 instanceof Character)
            b = (int)((Character)argument2).charValue();
        else
            return ExecutionStackElement.NULL_ELEMENT;

        return new ExecutionStackElement(null, new Double(StrictMath.pow(a, b)));
    }

    /**
     * No value is produced for random(); every call returns NULL_ELEMENT, so the expression stays
     * unevaluated.
     */
    private ExecutionStackElement processRandom(MethodInvocation mi)
    {
        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Rounds half to even and keeps the double type: Double 2.5 gives 2.0 and Double 3.5 gives
     * 4.0.
     */
    private ExecutionStackElement processRint(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.rint(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.rint((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * The result type follows the StrictMath overloads. A Double uses round(double) and gives a
     * Long, while every other Number goes through floatValue and round(float) and gives an
     * Integer; Double 2.5 gives Long 3 and Float 2.5f gives Integer 3.
     */
    private ExecutionStackElement processRound(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Double)
            return new ExecutionStackElement(null, new Long(StrictMath.round(((Double)argument).doubleValue())));
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Integer(StrictMath.round(((Number)argument).floatValue())));
        // The int code is widened to float, so round(float) is chosen and the result is an Integer
        // equal to the code; 'A' gives 65.
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Integer(StrictMath.round((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    private ExecutionStackElement processSin(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.sin(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.sin((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * A Character uses its code, so '1' (49) gives Double 7.0; a negative input gives NaN.
     */
    private ExecutionStackElement processSqrt(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.sqrt(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.sqrt((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * The value is taken as radians; Integer 0 gives Double 0.0.
     */
    private ExecutionStackElement processTan(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.tan(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.tan((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Converts radians to degrees; Integer 1 gives about 57.2958 as a Double.
     */
    private ExecutionStackElement processToDegrees(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.toDegrees(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.toDegrees((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }

    /**
     * Converts degrees to radians; Integer 180 gives about 3.14159 as a Double.
     */
    private ExecutionStackElement processToRadians(MethodInvocation mi, Object argument)
    {
        if (argument instanceof Number)
            return new ExecutionStackElement(null, new Double(StrictMath.toRadians(((Number)argument).doubleValue())));
        if (argument instanceof Character)
            return new ExecutionStackElement(null, new Double(StrictMath.toRadians((int)((Character)argument).charValue())));

        return ExecutionStackElement.NULL_ELEMENT;
    }
}
