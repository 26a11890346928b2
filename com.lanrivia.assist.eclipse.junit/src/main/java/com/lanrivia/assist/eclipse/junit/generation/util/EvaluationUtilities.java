/*
 * Evaluates Java operators on boxed values. Each infix method folds an Object[] of operands from
 * left to right, and each prefix or postfix method turns a single boxed value into a new one.
 * Before the binary arithmetic, bitwise and comparison methods look at types, promoteToInteger
 * widens Byte, Short and Character to Integer, so only Boolean, Integer, Long, Float and Double
 * are left to dispatch on. An operand combination with no branch yields null rather than an
 * exception, but integral division or remainder by zero still throws ArithmeticException. The
 * promoteTo* methods convert to a primitive instead, and throw IllegalArgumentException for a type
 * they cannot convert; all except promoteToDouble also throw for a type wider than the target.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

/**
 * Holds only static methods and no fields, so no call depends on an earlier one and the methods
 * can be called in any order from any thread.
 */
public class EvaluationUtilities
{
    /**
     * Private so the class cannot be instantiated; every member is reached statically.
     */
    private EvaluationUtilities()
    {
    }

    /**
     * Applies Java's non-short-circuit & across all operands. Boolean with Boolean gives a logical
     * AND. Integer and Long, after Byte, Short and Character are widened, give a bitwise AND whose
     * type becomes Long as soon as either side is Long. Float, Double, null, or a Boolean mixed
     * with a number makes it return null. For example {Byte 6, Integer 3} becomes Integer 6 & 3 =
     * Integer 2, while {TRUE, Integer 1} returns null.
     */
    public static Object evaluateInfixAnd (Object[] operands)
    {
        // operands[0] is read without a length check, so an empty array throws
        // ArrayIndexOutOfBoundsException. A single operand is returned after promotion without any
        // type check, so {Float 1.5f} comes back as that Float.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        // Left fold: result carries the running value, so a & b & c is computed as (a & b) & c,
        // and the type can widen from Integer to Long partway through the array.
        for (int i = 1; i < operands.length; i++)
        {
            // Promoting the right side as well lets a Short or Character operand join the Integer
            // path, as Java's binary promotion would; Long, Float and Double pass through
            // unchanged and are sorted out below.
            operand2 = promoteToInteger(operands[i]);
            // The running value's type picks the branch. After a Boolean start only Booleans may
            // follow, so the fold never mixes the logical and the bitwise meaning of &.
            if (result instanceof Boolean)
            {
                // Both sides must be Boolean. The single & means both values are combined; since
                // they are already evaluated, there is nothing to skip anyway.
                if (operand2 instanceof Boolean)
                    result = ((Boolean)result).booleanValue() &
                             ((Boolean)operand2).booleanValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Integer)
            {
                // An Integer left side stays Integer only against another Integer. Against a Long
                // it is sign-extended to long first, e.g. Integer -1 & Long 255 gives Long 255,
                // because the widened -1 has all 64 bits set.
                if (operand2 instanceof Integer)
                    result = new Integer(((Integer)result).intValue() &
                                         ((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long((long)((Integer)result).intValue() &
                                      ((Long)operand2).longValue());
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // Once the running value is Long it never narrows back; an Integer right side is
                // sign-extended to long before the AND.
                if (operand2 instanceof Integer)
                    result = new Long(((Long)result).longValue() &
                                      (long)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long(((Long)result).longValue() &
                                      ((Long)operand2).longValue());
                else
                    return null;
            }
            else
                return null;
        }

        // Reached only when every step matched a supported pair; any unsupported pair has already
        // returned null.
        return result;
    }

    /**
     * Models && over operands that are already evaluated. It scans in order and returns FALSE at
     * the first Boolean false, even if a non-Boolean came earlier, so {"x", FALSE} gives FALSE
     * while {TRUE, "x"} gives null. A non-Boolean, including null, only turns the result into null
     * when no false is found. Otherwise the result is TRUE, which is also what an empty array
     * gives. Unlike the bitwise methods it never calls promoteToInteger, since only Boolean
     * operands take part.
     */
    public static Object evaluateInfixConditionalAnd (Object[] operands)
    {
        // Recorded instead of returning at once, so that a false operand later in the array can
        // still decide the result.
        boolean isError = false;

        // Starts at index 0 and never reads a fixed index, so an empty or one-element array is
        // handled without an exception.
        for (int i = 0; i < operands.length; i++)
        {
            if (operands[i] instanceof Boolean)
            {
                // A false operand decides && regardless of the rest, so the scan stops here and
                // the remaining operands are never type-checked.
                if (! ((Boolean)operands[i]).booleanValue())
                    return Boolean.FALSE;
            }
            else
                isError = true;
        }

        // No false was seen. null reports that at least one operand was not a Boolean, because the
        // conjunction cannot be confirmed as true.
        if (isError)
            return null;
        else
            return Boolean.TRUE;
    }

    /**
     * Mirror image of evaluateInfixConditionalAnd for ||. The first Boolean true returns TRUE at
     * once, even after a non-Boolean, so {"x", TRUE} gives TRUE. Without a true, any non-Boolean
     * or null operand gives null, e.g. {FALSE, null}. Otherwise the result is FALSE, and an empty
     * array also gives FALSE.
     */
    public static Object evaluateInfixConditionalOr (Object[] operands)
    {
        // Deferred error flag; a true operand later in the array still takes precedence over it.
        boolean isError = false;

        for (int i = 0; i < operands.length; i++)
        {
            if (operands[i] instanceof Boolean)
            {
                // A true operand settles ||, so nothing after it is inspected.
                if (((Boolean)operands[i]).booleanValue())
                    return Boolean.TRUE;
            }
            else
                isError = true;
        }

        // Every Boolean seen was false. If anything else was present the disjunction cannot be
        // decided, hence null.
        if (isError)
            return null;
        else
            return Boolean.FALSE;
    }

    /**
     * Folds Java's / over numeric operands with binary numeric promotion: the result type is the
     * wider side in the order Integer, Long, Float, Double, and a Long meeting a Float becomes
     * Float. Integer and Long pairs use truncating integer division, so {7, 2} gives Integer 3 and
     * {-7, 2} gives Integer -3, while {7, Double 2.0} gives Double 3.5. Dividing two integral
     * values by zero throws ArithmeticException out of this method. Floating division by zero
     * gives Infinity or NaN instead. Boolean, null or any other type returns null.
     */
    public static Object evaluateInfixDivide (Object[] operands)
    {
        // Widening here means a Short or Byte dividend is handled by the Integer branch. An empty
        // array throws at this index, and a single operand is returned without being checked as
        // numeric.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        // Evaluated as ((a / b) / c), so {100, 5, 2} gives Integer 10.
        for (int i = 1; i < operands.length; i++)
        {
            // The divisor is promoted each step too, so the branch tests below only ever see
            // Integer, Long, Float, Double or an unsupported type.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // Integer / Integer keeps int arithmetic, so Integer.MIN_VALUE / -1 overflows back
                // to Integer.MIN_VALUE instead of throwing. An Integer divided by a Float or
                // Double is converted to that floating type before dividing.
                if (operand2 instanceof Integer)
                    result = new Integer(((Integer)result).intValue() /
                                         ((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long((long)((Integer)result).intValue() /
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Integer)result).intValue() /
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Integer)result).intValue() /
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // A Long left side with an integral divisor stays integral. Against a Float it is
                // converted to float, which rounds large values, e.g. Long 16777217 becomes
                // 16777216f before the division.
                if (operand2 instanceof Integer)
                    result = new Long(((Long)result).longValue() /
                                      (long)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long(((Long)result).longValue() /
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Long)result).longValue() /
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Long)result).longValue() /
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float left side widens only when the divisor is Double. Integer and Long
                // divisors are converted to float first, so a Long divisor above 2^24 may be
                // rounded.
                if (operand2 instanceof Integer)
                    result = new Float(((Float)result).floatValue() /
                                       (float)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Float(((Float)result).floatValue() /
                                       (float)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float(((Float)result).floatValue() /
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Float)result).floatValue() /
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double absorbs every numeric divisor, so once the running value is Double it
                // stays Double for the rest of the fold.
                if (operand2 instanceof Integer)
                    result = new Double(((Double)result).doubleValue() /
                                        (double)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Double(((Double)result).doubleValue() /
                                        (double)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Double(((Double)result).doubleValue() /
                                        (double)((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double(((Double)result).doubleValue() /
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else
                return null;
        }

        // The type of the returned object is the widest type met along the fold, or the promoted
        // first operand when only one was given.
        return result;
    }

    /**
     * Evaluates == from left to right, grouped as ((a == b) == c). The first comparison yields a
     * Boolean, so a third operand is compared against that Boolean and must itself be Boolean, or
     * the method returns null: {1, Long 1, TRUE} gives TRUE, while {1, 1, 1} gives null. A Boolean
     * compares only with another Boolean. Numeric pairs are compared after converting to the wider
     * type, so Integer 16777217 == Float 16777216f is TRUE because the int rounds to float. Double
     * NaN never equals itself.
     */
    public static Object evaluateInfixEquals (Object[] operands)
    {
        // A single operand is returned promoted, not as a Boolean, so {Short 5} gives Integer 5.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        // From the second step on, result is always a Boolean, which is why only the Boolean
        // branch can succeed past two operands.
        for (int i = 1; i < operands.length; i++)
        {
            // Promoting the right side lets Character and Integer compare numerically, as Java's
            // == does for char and int.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Boolean)
            {
                // Boolean == Boolean compares the primitive values, so two distinct Boolean
                // objects holding true still give TRUE.
                if (operand2 instanceof Boolean)
                    result = ((Boolean)result).booleanValue() ==
                             ((Boolean)operand2).booleanValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Integer)
            {
                // The int left side is converted to the right side's type before ==. The (long)
                // cast on the Long branch changes nothing, because the value is already long.
                if (operand2 instanceof Integer)
                    result = ((Integer)result).intValue() ==
                             ((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Integer)result).intValue() ==
                             (long)((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Integer)result).intValue() ==
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Integer)result).intValue() ==
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // Long against Float converts the long to float, so two different longs can both
                // equal the same Float. Against Double, Long 2^53 + 1 equals Double 2^53.
                if (operand2 instanceof Integer)
                    result = ((Long)result).longValue() ==
                             (long)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Long)result).longValue() ==
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Long)result).longValue() ==
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Long)result).longValue() ==
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float against a Double is widened exactly, so Float 0.1f == Double 0.1 is
                // FALSE: the widened 0.1f is not the double nearest to 0.1.
                if (operand2 instanceof Integer)
                    result = ((Float)result).floatValue() ==
                             (float)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Float)result).floatValue() ==
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Float)result).floatValue() ==
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Float)result).floatValue() ==
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Primitive == on doubles treats -0.0 and 0.0 as equal and NaN as unequal to
                // everything, unlike Double.equals.
                if (operand2 instanceof Integer)
                    result = ((Double)result).doubleValue() ==
                             (double)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Double)result).doubleValue() ==
                             (double)((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Double)result).doubleValue() ==
                             (double)((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Double)result).doubleValue() ==
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else
                return null;
        }

        // Either the promoted lone operand, or a Boolean when at least one comparison succeeded.
        return result;
    }

    /**
     * Evaluates > over numeric operands with the same widening as the arithmetic methods. After
     * the first comparison the running value is a Boolean, and there is no Boolean branch here, so
     * three or more operands return null: {5, 3} gives TRUE, {5, 3, 1} gives null. A single
     * operand is returned promoted rather than as a Boolean. Boolean, null and other non-numeric
     * operands give null, and a NaN on either side makes the comparison FALSE.
     */
    public static Object evaluateInfixGreater (Object[] operands)
    {
        // Byte, Short and Character become Integer so they can be compared, as Java's relational
        // operators allow for char.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The right side is promoted before its type is tested; a Boolean result from an
            // earlier step passes through unchanged and falls to the final else.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // An int left side is converted to the right side's type, exactly for Long and
                // Double, with possible rounding for Float.
                if (operand2 instanceof Integer)
                    result = ((Integer)result).intValue() >
                             ((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Integer)result).intValue() >
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Integer)result).intValue() >
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Integer)result).intValue() >
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // Long against Float rounds the long to float, so Long 16777217 > Float 16777216f
                // is FALSE.
                if (operand2 instanceof Integer)
                    result = ((Long)result).longValue() >
                             (long)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Long)result).longValue() >
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Long)result).longValue() >
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Long)result).longValue() >
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float left side is compared in double precision only when the right side is
                // Double; against Long both sides are compared as float.
                if (operand2 instanceof Integer)
                    result = ((Float)result).floatValue() >
                             (float)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Float)result).floatValue() >
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Float)result).floatValue() >
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Float)result).floatValue() >
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double against any numeric type compares in double precision. A Long above 2^53
                // may round before the comparison.
                if (operand2 instanceof Integer)
                    result = ((Double)result).doubleValue() >
                             (double)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Double)result).doubleValue() >
                             (double)((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Double)result).doubleValue() >
                             (double)((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Double)result).doubleValue() >
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else
                return null;
        }

        // For two numeric operands this is TRUE or FALSE; with one operand it is the promoted
        // operand itself.
        return result;
    }

    /**
     * Evaluates >= with the same rules and limits as evaluateInfixGreater: two numeric operands
     * give a Boolean, more than two give null, and an unsupported type gives null. {3, Long 3}
     * gives TRUE. Any NaN gives FALSE, so this result is not always the negation of
     * evaluateInfixLess for the same operands.
     */
    public static Object evaluateInfixGreaterEquals (Object[] operands)
    {
        // An empty array throws here; a single operand comes back promoted and unchecked.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // After the first step result is a Boolean, which none of the branches below accept,
            // so a third operand always ends in null.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // An int compared with an int; {Character 'b', Character 'a'} also lands here
                // after promotion and gives TRUE.
                if (operand2 instanceof Integer)
                    result = ((Integer)result).intValue() >=
                             ((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Integer)result).intValue() >=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Integer)result).intValue() >=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Integer)result).intValue() >=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // A Long left side keeps full precision against Integer and Long, and is converted
                // to float or double against the floating types.
                if (operand2 instanceof Integer)
                    result = ((Long)result).longValue() >=
                             (long)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Long)result).longValue() >=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Long)result).longValue() >=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Long)result).longValue() >=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float left side with a Long right side converts the long to float, which can
                // make two unequal values compare as equal, so >= can be TRUE where exact
                // arithmetic would say false.
                if (operand2 instanceof Integer)
                    result = ((Float)result).floatValue() >=
                             (float)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Float)result).floatValue() >=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Float)result).floatValue() >=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Float)result).floatValue() >=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double compared with any numeric type; NaN on either side gives FALSE here too.
                if (operand2 instanceof Integer)
                    result = ((Double)result).doubleValue() >=
                             (double)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Double)result).doubleValue() >=
                             (double)((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Double)result).doubleValue() >=
                             (double)((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Double)result).doubleValue() >=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else
                return null;
        }

        // TRUE or FALSE for exactly two numeric operands.
        return result;
    }

    /**
     * Folds << where only the left operand's type decides the result type: an Integer stays
     * Integer even when the distance is a Long, as in Java's shift rules. The distance may be any
     * Number, including Float or Double, which longValue truncates, so a distance of Double 2.9
     * shifts by 2. A Character distance is not a Number and gives null. The shift masks the
     * distance to its low 5 bits for Integer and 6 bits for Long, so {1, 33} gives Integer 2 and
     * {Long 1, 33} gives Long 8589934592.
     */
    public static Object evaluateInfixLeftShift (Object[] operands)
    {
        // The left value is promoted, so a Byte or Character is shifted as an Integer. Once a
        // distance is present, Float, Double, Boolean or null on the left returns null; a lone
        // operand is returned unchecked.
        Object result = promoteToInteger(operands[0]);
        long operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // Tests the raw operand rather than a promoted one, so a Boolean, null, String or
            // Character distance ends the fold with null.
            if (! (operands[i] instanceof Number))
                return null;
            // Held as long and narrowed later with (int). A Long distance of 2^32 + 1 becomes int
            // 1, and only then is it masked by the shift itself.
            operand2 = ((Number)operands[i]).longValue();

            // An Integer shift keeps int width, so bits shifted past bit 31 are lost: {1, 31}
            // gives Integer.MIN_VALUE.
            if (result instanceof Integer)
                result = new Integer(((Integer)result).intValue() <<
                                     (int)operand2);
            else if (result instanceof Long)
                result = new Long(((Long)result).longValue() <<
                                  (int)operand2);
            else
                return null;
        }

        // After a left shift of any distance the running type is unchanged from the promoted first
        // operand.
        return result;
    }

    /**
     * Evaluates < with the same widening as evaluateInfixGreater. Exactly two numeric operands
     * give TRUE or FALSE. A third operand meets the Boolean from the first comparison and gives
     * null, so {1, 2, 3} returns null rather than TRUE. Non-numeric and null operands also give
     * null, and NaN gives FALSE.
     */
    public static Object evaluateInfixLess (Object[] operands)
    {
        // A lone operand is returned promoted, not compared.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The right side is promoted so a Character compares by its char value.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // Integer against Float converts the int to float, so Integer 16777217 < Float
                // 16777217f is FALSE: the float literal rounds to 16777216, and so does the int.
                if (operand2 instanceof Integer)
                    result = ((Integer)result).intValue() <
                             ((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Integer)result).intValue() <
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Integer)result).intValue() <
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Integer)result).intValue() <
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // A Long left side is exact against integral right sides and rounded against Float
                // or Double.
                if (operand2 instanceof Integer)
                    result = ((Long)result).longValue() <
                             (long)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Long)result).longValue() <
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Long)result).longValue() <
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Long)result).longValue() <
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float compared with Double is widened exactly before the comparison.
                if (operand2 instanceof Integer)
                    result = ((Float)result).floatValue() <
                             (float)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Float)result).floatValue() <
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Float)result).floatValue() <
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Float)result).floatValue() <
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Every numeric type on the right is converted to double.
                if (operand2 instanceof Integer)
                    result = ((Double)result).doubleValue() <
                             (double)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Double)result).doubleValue() <
                             (double)((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Double)result).doubleValue() <
                             (double)((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Double)result).doubleValue() <
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else
                return null;
        }

        // A Boolean for two numeric operands, otherwise null or the promoted lone operand.
        return result;
    }

    /**
     * Evaluates <= with the same rules as evaluateInfixLess: two numeric operands give a Boolean,
     * and a chain longer than two gives null. {2, 2.0} gives TRUE after the Integer is converted
     * to double. NaN on either side gives FALSE, so TRUE from here does not follow from FALSE from
     * evaluateInfixGreater.
     */
    public static Object evaluateInfixLessEquals (Object[] operands)
    {
        // An empty array throws here; one operand is returned promoted.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // Each right operand is promoted before its type is tested.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // int against int, or the int converted to the right side's wider type.
                if (operand2 instanceof Integer)
                    result = ((Integer)result).intValue() <=
                             ((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Integer)result).intValue() <=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Integer)result).intValue() <=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Integer)result).intValue() <=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // A Long left side widens to float or double against floating types, with possible
                // rounding of large magnitudes.
                if (operand2 instanceof Integer)
                    result = ((Long)result).longValue() <=
                             (long)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Long)result).longValue() <=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Long)result).longValue() <=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Long)result).longValue() <=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float left side against Long rounds the long to float before comparing.
                if (operand2 instanceof Integer)
                    result = ((Float)result).floatValue() <=
                             (float)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Float)result).floatValue() <=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Float)result).floatValue() <=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Float)result).floatValue() <=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double against anything numeric compares in double precision.
                if (operand2 instanceof Integer)
                    result = ((Double)result).doubleValue() <=
                             (double)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Double)result).doubleValue() <=
                             (double)((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Double)result).doubleValue() <=
                             (double)((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Double)result).doubleValue() <=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else
                return null;
        }

        // Result of the single comparison, or null once a third operand meets the Boolean.
        return result;
    }

    /**
     * Folds binary - with the same widening rules as evaluateInfixDivide. Integral overflow wraps
     * silently, e.g. {Integer.MIN_VALUE, 1} gives Integer.MAX_VALUE. {10, 3, 2} is computed as (10
     * - 3) - 2 = Integer 5. Boolean, null and non-numeric operands give null.
     */
    public static Object evaluateInfixMinus (Object[] operands)
    {
        // A lone operand is returned after promotion, so {Byte 4} gives Integer 4 without any
        // subtraction.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The right operand is promoted so that Character values subtract numerically.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // Integer - Integer stays int and may wrap; against Long the int is widened first,
                // so {Integer.MIN_VALUE, Long 1} gives Long -2147483649 without wrapping.
                if (operand2 instanceof Integer)
                    result = new Integer(((Integer)result).intValue() -
                                         ((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long((long)((Integer)result).intValue() -
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Integer)result).intValue() -
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Integer)result).intValue() -
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // A Long left side stays Long against integral right sides and converts to float
                // or double against the floating types.
                if (operand2 instanceof Integer)
                    result = new Long(((Long)result).longValue() -
                                      (long)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long(((Long)result).longValue() -
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Long)result).longValue() -
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Long)result).longValue() -
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float left side becomes Double only when the right side is Double.
                if (operand2 instanceof Integer)
                    result = new Float(((Float)result).floatValue() -
                                       (float)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Float(((Float)result).floatValue() -
                                       (float)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float(((Float)result).floatValue() -
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Float)result).floatValue() -
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double stays Double for every numeric right side.
                if (operand2 instanceof Integer)
                    result = new Double(((Double)result).doubleValue() -
                                        (double)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Double(((Double)result).doubleValue() -
                                        (double)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Double(((Double)result).doubleValue() -
                                        (double)((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double(((Double)result).doubleValue() -
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else
                return null;
        }

        // The widest type met during the fold, carrying the wrapped or rounded difference.
        return result;
    }

    /**
     * Evaluates != from left to right, grouped as ((a != b) != c). With more than two operands the
     * Boolean from the first step must meet a Boolean, so {1, 2, TRUE} gives FALSE (TRUE != TRUE),
     * and {1, 2, 3} gives null. Numeric pairs are compared after widening. NaN != NaN is TRUE, and
     * 0.0 != -0.0 is FALSE.
     */
    public static Object evaluateInfixNotEquals (Object[] operands)
    {
        // A lone operand is returned promoted rather than turned into a Boolean.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The right side is promoted so Character and Integer compare by numeric value.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Boolean)
            {
                // Boolean != Boolean is an exclusive or of the primitive values.
                if (operand2 instanceof Boolean)
                    result = ((Boolean)result).booleanValue() !=
                             ((Boolean)operand2).booleanValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Integer)
            {
                // The int is converted to the right side's type; against Float, large ints round
                // and can compare as not different.
                if (operand2 instanceof Integer)
                    result = ((Integer)result).intValue() !=
                             ((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Integer)result).intValue() !=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Integer)result).intValue() !=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Integer)result).intValue() !=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // A Long against Float or Double is converted, so values above 2^24 or 2^53 may
                // round to the same floating value and give FALSE.
                if (operand2 instanceof Integer)
                    result = ((Long)result).longValue() !=
                             (long)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Long)result).longValue() !=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Long)result).longValue() !=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Long)result).longValue() !=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // Float against Double is widened exactly, so Float 0.1f != Double 0.1 is TRUE.
                if (operand2 instanceof Integer)
                    result = ((Float)result).floatValue() !=
                             (float)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Float)result).floatValue() !=
                             ((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Float)result).floatValue() !=
                             ((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Float)result).floatValue() !=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double against any numeric type compares in double precision.
                if (operand2 instanceof Integer)
                    result = ((Double)result).doubleValue() !=
                             (double)((Integer)operand2).intValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Long)
                    result = ((Double)result).doubleValue() !=
                             (double)((Long)operand2).longValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Float)
                    result = ((Double)result).doubleValue() !=
                             (double)((Float)operand2).floatValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else if (operand2 instanceof Double)
                    result = ((Double)result).doubleValue() !=
                             ((Double)operand2).doubleValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else
                return null;
        }

        // A Boolean whenever at least one comparison ran, else the promoted lone operand.
        return result;
    }

    /**
     * Applies Java's non-short-circuit | across all operands, with the same type rules as
     * evaluateInfixAnd. Boolean with Boolean gives a logical OR, and Integer and Long give a
     * bitwise OR that becomes Long when either side is Long. {Byte 4, Integer 1} gives Integer 5,
     * and {FALSE, TRUE} gives TRUE. Float, Double, null or mixed Boolean and number give null.
     */
    public static Object evaluateInfixOr (Object[] operands)
    {
        // An empty array throws here; a single operand is returned promoted and unchecked.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The right side is promoted so Short and Character values take part in the Integer
            // path.
            operand2 = promoteToInteger(operands[i]);

            if (result instanceof Boolean)
            {
                // Both sides must be Boolean. A Boolean next to a number ends the fold with null
                // rather than coercing either side.
                if (operand2 instanceof Boolean)
                    result = ((Boolean)result).booleanValue() |
                             ((Boolean)operand2).booleanValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Integer)
            {
                // Integer | Long widens the int with sign extension, so Integer -1 | Long 0 gives
                // Long -1.
                if (operand2 instanceof Integer)
                    result = new Integer(((Integer)result).intValue() |
                                         ((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long((long)((Integer)result).intValue() |
                                      ((Long)operand2).longValue());
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // A Long running value stays Long for the rest of the fold.
                if (operand2 instanceof Integer)
                    result = new Long(((Long)result).longValue() |
                                      (long)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long(((Long)result).longValue() |
                                      ((Long)operand2).longValue());
                else
                    return null;
            }
            else
                return null;
        }

        // The OR of every operand, or the promoted lone operand.
        return result;
    }

    /**
     * Folds binary + over numeric operands with the widening rules of evaluateInfixDivide. There
     * is no String branch, so string concatenation is not evaluated and a String operand gives
     * null. Integral overflow wraps: {Integer.MAX_VALUE, 1} gives Integer.MIN_VALUE, while
     * {Integer.MAX_VALUE, Long 1} gives Long 2147483648 because the int is widened before adding.
     */
    public static Object evaluateInfixPlus (Object[] operands)
    {
        // One operand is returned promoted, so {Character 'a'} yields an Integer.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The right operand is promoted so that Character and Integer add numerically.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // int + int keeps int width; a Float or Double right side converts the int first,
                // which is exact for Double and may round for Float.
                if (operand2 instanceof Integer)
                    result = new Integer(((Integer)result).intValue() +
                                         ((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long((long)((Integer)result).intValue() +
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Integer)result).intValue() +
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Integer)result).intValue() +
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // Long + Float converts the long to float, so Long 16777217 + Float 0f gives Float
                // 16777216.
                if (operand2 instanceof Integer)
                    result = new Long(((Long)result).longValue() +
                                      (long)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long(((Long)result).longValue() +
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Long)result).longValue() +
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Long)result).longValue() +
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float running value widens to Double only when the right side is Double.
                if (operand2 instanceof Integer)
                    result = new Float(((Float)result).floatValue() +
                                       (float)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Float(((Float)result).floatValue() +
                                       (float)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float(((Float)result).floatValue() +
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Float)result).floatValue() +
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double absorbs every numeric right side.
                if (operand2 instanceof Integer)
                    result = new Double(((Double)result).doubleValue() +
                                        (double)(((Integer)operand2).intValue()));
                else if (operand2 instanceof Long)
                    result = new Double(((Double)result).doubleValue() +
                                        (double)(((Long)operand2).longValue()));
                else if (operand2 instanceof Float)
                    result = new Double(((Double)result).doubleValue() +
                                        (double)(((Float)operand2).floatValue()));
                else if (operand2 instanceof Double)
                    result = new Double(((Double)result).doubleValue() +
                                        (((Double)operand2).doubleValue()));
                else
                    return null;
            }
            else
                return null;
        }

        // The sum in the widest type met along the fold.
        return result;
    }

    /**
     * Folds Java's % with the widening rules of evaluateInfixDivide. The sign of the result
     * follows the dividend: {-7, 3} gives Integer -1 and {7, -3} gives Integer 1. Floating
     * operands use Java's floating remainder, so {7.5, 2} gives Double 1.5. An integral remainder
     * by zero throws ArithmeticException, while a floating one gives NaN.
     */
    public static Object evaluateInfixRemainder (Object[] operands)
    {
        // A lone operand is returned promoted; an empty array throws.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The divisor is promoted each step, so a Character divisor uses its char value.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // int % int stays int; Integer.MIN_VALUE % -1 gives 0 without throwing.
                if (operand2 instanceof Integer)
                    result = new Integer(((Integer)result).intValue() %
                                         ((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long((long)((Integer)result).intValue() %
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Integer)result).intValue() %
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Integer)result).intValue() %
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // A Long dividend stays integral against integral divisors; against floating types
                // it is converted first and may round.
                if (operand2 instanceof Integer)
                    result = new Long(((Long)result).longValue() %
                                      (long)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long(((Long)result).longValue() %
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Long)result).longValue() %
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Long)result).longValue() %
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float dividend becomes Double only against a Double divisor.
                if (operand2 instanceof Integer)
                    result = new Float(((Float)result).floatValue() %
                                       (float)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Float(((Float)result).floatValue() %
                                       (float)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float(((Float)result).floatValue() %
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Float)result).floatValue() %
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double % any numeric divisor is computed in double precision.
                if (operand2 instanceof Integer)
                    result = new Double(((Double)result).doubleValue() %
                                        (double)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Double(((Double)result).doubleValue() %
                                        (double)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Double(((Double)result).doubleValue() %
                                        (double)((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double(((Double)result).doubleValue() %
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else
                return null;
        }

        // The remainder in the widest type met during the fold.
        return result;
    }

    /**
     * Folds >> with sign extension, using the distance handling of evaluateInfixLeftShift: the
     * left type decides the result type, and the distance is any Number truncated to long and then
     * int. {-8, 1} gives Integer -4. {-1, 40} gives Integer -1, because the int distance is masked
     * to 8 and all the shifted-in bits are ones.
     */
    public static Object evaluateInfixRightShiftSigned (Object[] operands)
    {
        // The left side is promoted, so a Byte -1 is shifted as Integer -1 and keeps its sign.
        Object result = promoteToInteger(operands[0]);
        long operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // A non-Number distance, including Character and null, ends the fold with null.
            if (! (operands[i] instanceof Number))
                return null;
            // A Float or Double distance is truncated here; 3.7 shifts by 3.
            operand2 = ((Number)operands[i]).longValue();

            // Integer stays Integer and Long stays Long, whatever the distance's type.
            if (result instanceof Integer)
                result = new Integer(((Integer)result).intValue() >>
                                     (int)operand2);
            else if (result instanceof Long)
                result = new Long(((Long)result).longValue() >>
                                  (int)operand2);
            else
                return null;
        }

        // The promoted first operand's type, shifted by each distance in turn.
        return result;
    }

    /**
     * Folds >>> with zero fill, using the same distance rules as the other shifts. {-1, 28} gives
     * Integer 15, and {Long -1, 60} gives Long 15. A Byte -1 is first promoted to Integer -1, so
     * it also gives 15 for a distance of 28, as Java does for a byte.
     */
    public static Object evaluateInfixRightShiftUnsigned (Object[] operands)
    {
        // Promotion widens small types with sign extension, so zero fill applies to the 32-bit
        // int.
        Object result = promoteToInteger(operands[0]);
        long operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // Only Number distances are accepted; anything else returns null.
            if (! (operands[i] instanceof Number))
                return null;
            // Truncated to long, then cast to int below, before the shift masks it to 5 or 6 bits.
            operand2 = ((Number)operands[i]).longValue();

            // Integer and Long left sides are shifted at their own width; any other type returns
            // null.
            if (result instanceof Integer)
                result = new Integer(((Integer)result).intValue() >>>
                                     (int)operand2);
            else if (result instanceof Long)
                result = new Long(((Long)result).longValue() >>>
                                  (int)operand2);
            else
                return null;
        }

        // The zero-filled result in the promoted first operand's type.
        return result;
    }

    /**
     * Folds binary * with the widening rules of evaluateInfixDivide. Integral overflow wraps, so
     * {65536, 65536} gives Integer 0, while {65536, Long 65536} gives Long 4294967296. {2, 3, 4}
     * is computed as (2 * 3) * 4 = Integer 24. Boolean, null and other types give null.
     */
    public static Object evaluateInfixTimes (Object[] operands)
    {
        // A lone operand is returned promoted and unchecked.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The right side is promoted so Character and Short multiply as int.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Integer)
            {
                // int * int wraps at 32 bits; a wider right side widens the int before
                // multiplying.
                if (operand2 instanceof Integer)
                    result = new Integer(((Integer)result).intValue() *
                                         ((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long((long)((Integer)result).intValue() *
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Integer)result).intValue() *
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Integer)result).intValue() *
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // Long * Float converts to float and may round large longs.
                if (operand2 instanceof Integer)
                    result = new Long(((Long)result).longValue() *
                                      (long)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long(((Long)result).longValue() *
                                      ((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float((float)((Long)result).longValue() *
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Long)result).longValue() *
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Float)
            {
                // A Float running value widens only against Double.
                if (operand2 instanceof Integer)
                    result = new Float(((Float)result).floatValue() *
                                       (float)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Float(((Float)result).floatValue() *
                                       (float)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Float(((Float)result).floatValue() *
                                       ((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double((double)((Float)result).floatValue() *
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else if (result instanceof Double)
            {
                // Double absorbs every numeric right side.
                if (operand2 instanceof Integer)
                    result = new Double(((Double)result).doubleValue() *
                                        (double)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Double(((Double)result).doubleValue() *
                                        (double)((Long)operand2).longValue());
                else if (operand2 instanceof Float)
                    result = new Double(((Double)result).doubleValue() *
                                        (double)((Float)operand2).floatValue());
                else if (operand2 instanceof Double)
                    result = new Double(((Double)result).doubleValue() *
                                        ((Double)operand2).doubleValue());
                else
                    return null;
            }
            else
                return null;
        }

        // The product in the widest type reached during the fold.
        return result;
    }

    /**
     * Applies ^ across all operands with the same type rules as evaluateInfixAnd: Boolean with
     * Boolean gives exclusive or, and Integer and Long give bitwise xor that widens to Long when
     * either side is Long. {5, 3} gives Integer 6, and {TRUE, TRUE, TRUE} gives TRUE, since ((TRUE
     * ^ TRUE) ^ TRUE) is TRUE. Floating types, null and mixed Boolean and number give null.
     */
    public static Object evaluateInfixXor (Object[] operands)
    {
        // An empty array throws here; one operand is returned promoted.
        Object result = promoteToInteger(operands[0]);
        Object operand2;
        for (int i = 1; i < operands.length; i++)
        {
            // The right side is promoted so Character values xor as int.
            operand2 = promoteToInteger(operands[i]);
            if (result instanceof Boolean)
            {
                // Only Boolean with Boolean; a number here returns null.
                if (operand2 instanceof Boolean)
                    result = ((Boolean)result).booleanValue() ^
                             ((Boolean)operand2).booleanValue()
                             ? Boolean.TRUE
                             : Boolean.FALSE;
                else
                    return null;
            }
            else if (result instanceof Integer)
            {
                // Integer ^ Long sign-extends the int first, so Integer -1 ^ Long 0 gives Long -1.
                if (operand2 instanceof Integer)
                    result = new Integer(((Integer)result).intValue() ^
                                         ((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long((long)((Integer)result).intValue() ^
                                      ((Long)operand2).longValue());
                else
                    return null;
            }
            else if (result instanceof Long)
            {
                // Once Long, the running value stays Long.
                if (operand2 instanceof Integer)
                    result = new Long(((Long)result).longValue() ^
                                      (long)((Integer)operand2).intValue());
                else if (operand2 instanceof Long)
                    result = new Long(((Long)result).longValue() ^
                                      ((Long)operand2).longValue());
                else
                    return null;
            }
            else
                return null;
        }

        // The xor of all operands, or the promoted lone operand.
        return result;
    }

    /**
     * Returns the operand minus one in the operand's own boxed type, using narrowing casts, so
     * Byte, Short and Character wrap instead of widening: Byte -128 gives Byte 127, and a
     * Character with value 0 gives value 0xFFFF. The body matches evaluatePrefixDecrement and
     * returns the decremented value, so a caller that wants the value of the postfix expression
     * itself must keep the original. Boolean, null and other types give null. Float 1e8f stays
     * 1e8f, because 1 is below that float's precision.
     */
    public static Object evaluatePostDecrement (Object value)
    {
        if (value instanceof Byte)
            return new Byte((byte)(((Byte)value).byteValue() - 1));
        else if (value instanceof Short)
            return new Short((short)(((Short)value).shortValue() - 1));
        else if (value instanceof Character)
            return new Character((char)(((Character)value).charValue() - 1));
        else if (value instanceof Integer)
            return new Integer(((Integer)value).intValue() - 1);
        else if (value instanceof Long)
            return new Long(((Long)value).longValue() - 1);
        else if (value instanceof Float)
            return new Float(((Float)value).floatValue() - 1);
        else if (value instanceof Double)
            return new Double(((Double)value).doubleValue() - 1);
        else
            return null;
    }

    /**
     * Returns the operand plus one in its own boxed type, with the same wrapping and the same body
     * as evaluatePrefixIncrement: Byte 127 gives Byte -128, and Integer.MAX_VALUE gives
     * Integer.MIN_VALUE. The returned object is the incremented value, not the one before the
     * step. Boolean, null and other types give null, and no promotion to Integer happens here, so
     * the type is kept.
     */
    public static Object evaluatePostIncrement (Object value)
    {
        if (value instanceof Byte)
            return new Byte((byte)(((Byte)value).byteValue() + 1));
        else if (value instanceof Short)
            return new Short((short)(((Short)value).shortValue() + 1));
        else if (value instanceof Character)
            return new Character((char)(((Character)value).charValue() + 1));
        else if (value instanceof Integer)
            return new Integer(((Integer)value).intValue() + 1);
        else if (value instanceof Long)
            return new Long(((Long)value).longValue() + 1);
        else if (value instanceof Float)
            return new Float(((Float)value).floatValue() + 1);
        else if (value instanceof Double)
            return new Double(((Double)value).doubleValue() + 1);
        else
            return null;
    }

    /**
     * Applies ~ with unary numeric promotion. Byte, Short and Character results become Integer, as
     * ~ on them yields int: Byte 0 gives Integer -1, and a Character 0xFFFF gives Integer -65536,
     * because the char is zero-extended before inversion. Long stays Long. Float, Double, Boolean
     * and null give null, since ~ is not defined for them.
     */
    public static Object evaluatePrefixComplement (Object value)
    {
        if (value instanceof Byte)
            return new Integer(~((Byte)value).byteValue());
        else if (value instanceof Short)
            return new Integer(~((Short)value).shortValue());
        else if (value instanceof Character)
            return new Integer(~((Character)value).charValue());
        else if (value instanceof Integer)
            return new Integer(~((Integer)value).intValue());
        else if (value instanceof Long)
            return new Long(~((Long)value).longValue());
        else
            return null;
    }

    /**
     * Same computation as evaluatePostDecrement: the decremented value in the operand's own type,
     * wrapping for narrow types, e.g. Short -32768 gives Short 32767. Unsupported types give null.
     */
    public static Object evaluatePrefixDecrement (Object value)
    {
        if (value instanceof Byte)
            return new Byte((byte)(((Byte)value).byteValue() - 1));
        else if (value instanceof Short)
            return new Short((short)(((Short)value).shortValue() - 1));
        else if (value instanceof Character)
            return new Character((char)(((Character)value).charValue() - 1));
        else if (value instanceof Integer)
            return new Integer(((Integer)value).intValue() - 1);
        else if (value instanceof Long)
            return new Long(((Long)value).longValue() - 1);
        else if (value instanceof Float)
            return new Float(((Float)value).floatValue() - 1);
        else if (value instanceof Double)
            return new Double(((Double)value).doubleValue() - 1);
        else
            return null;
    }

    /**
     * Same computation as evaluatePostIncrement: the incremented value in the operand's own type,
     * e.g. Character 0xFFFF wraps to 0, and Long.MAX_VALUE wraps to Long.MIN_VALUE. Unsupported
     * types give null.
     */
    public static Object evaluatePrefixIncrement (Object value)
    {
        if (value instanceof Byte)
            return new Byte((byte)(((Byte)value).byteValue() + 1));
        else if (value instanceof Short)
            return new Short((short)(((Short)value).shortValue() + 1));
        else if (value instanceof Character)
            return new Character((char)(((Character)value).charValue() + 1));
        else if (value instanceof Integer)
            return new Integer(((Integer)value).intValue() + 1);
        else if (value instanceof Long)
            return new Long(((Long)value).longValue() + 1);
        else if (value instanceof Float)
            return new Float(((Float)value).floatValue() + 1);
        else if (value instanceof Double)
            return new Double(((Double)value).doubleValue() + 1);
        else
            return null;
    }

    /**
     * Negates with unary numeric promotion, so Byte, Short and Character results are Integer and
     * do not wrap: Byte -128 gives Integer 128, and a Character 0xFFFF gives Integer -65535.
     * Integer.MIN_VALUE and Long.MIN_VALUE negate to themselves. Float and Double keep their type,
     * so 0.0 gives -0.0. Boolean, null and other types give null.
     */
    public static Object evaluatePrefixMinus (Object value)
    {
        if (value instanceof Byte)
            return new Integer(-((Byte)value).byteValue());
        else if (value instanceof Short)
            return new Integer(-((Short)value).shortValue());
        else if (value instanceof Character)
            return new Integer(-((Character)value).charValue());
        else if (value instanceof Integer)
            return new Integer(-((Integer)value).intValue());
        else if (value instanceof Long)
            return new Long(-((Long)value).longValue());
        else if (value instanceof Float)
            return new Float(-((Float)value).floatValue());
        else if (value instanceof Double)
            return new Double(-((Double)value).doubleValue());
        else
            return null;
    }

    /**
     * Logical negation of a Boolean. Any other value, including numbers and null, is returned
     * unchanged rather than as null, unlike the other unary methods here, so {Integer 1} comes
     * back as Integer 1.
     */
    public static Object evaluatePrefixNot (Object value)
    {
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue()
                   ? Boolean.FALSE : Boolean.TRUE;
        else
            return value;
    }

    /**
     * Unary + as Java types it: Byte, Short and Character are widened to Integer, and every other
     * value, including Boolean, String and null, is returned as the same reference. It gives the
     * same result as promoteToInteger.
     */
    public static Object evaluatePrefixPlus (Object value)
    {
        if (value instanceof Byte)
            return new Integer(((Byte)value).byteValue());
        else if (value instanceof Short)
            return new Integer(((Short)value).shortValue());
        else if (value instanceof Character)
            return new Integer(((Character)value).charValue());
        else
            return value;
    }

    /**
     * Converts a boxed value to double. Any Number goes through doubleValue and a Character
     * through its char value, so Long 2^53 + 1 rounds to 2^53 and a Character 0xFFFF gives
     * 65535.0. Boolean, String and other types throw IllegalArgumentException carrying the class
     * name; null throws NullPointerException from getClass() in that message.
     */
    public static double promoteToDouble (Object value)
    {
        // Double is tested before the general Number case; both paths return the same value.
        if (value instanceof Double)
            return ((Double)value).doubleValue();
        else if (value instanceof Number)
            return ((Number)value).doubleValue();
        else if (value instanceof Character)
            return ((Character)value).charValue();
        else
            throw new IllegalArgumentException(value.getClass().getName());
    }

    /**
     * Converts to float while refusing a Double, which would need narrowing rather than widening;
     * a Double throws IllegalArgumentException. Float is returned directly, and any other Number
     * goes through floatValue, so Long 16777217 gives 16777216f. A Character gives its char value.
     * Other types throw IllegalArgumentException, and null throws NullPointerException when the
     * message is built.
     */
    public static float promoteToFloat (Object value)
    {
        if (value instanceof Double)
            throw new IllegalArgumentException(value.getClass().getName());
        else if (value instanceof Float)
            return ((Float)value).floatValue();
        else if (value instanceof Number)
            return ((Number)value).floatValue();
        else if (value instanceof Character)
            return ((Character)value).charValue();
        else
            throw new IllegalArgumentException(value.getClass().getName());
    }

    /**
     * Converts to long while refusing Float and Double, which would lose their fraction. Long is
     * returned directly. Integer, Short, Byte and other Number types go through longValue with the
     * sign kept, and a Character is zero-extended, so Character 0xFFFF gives 65535L. Anything else
     * throws IllegalArgumentException naming its class; null throws NullPointerException.
     */
    public static long promoteToLong (Object value)
    {
        if (value instanceof Double)
            throw new IllegalArgumentException(value.getClass().getName());
        else if (value instanceof Float)
            throw new IllegalArgumentException(value.getClass().getName());
        else if (value instanceof Long)
            return ((Long)value).longValue();
        else if (value instanceof Number)
            return ((Number)value).longValue();
        else if (value instanceof Character)
            return ((Character)value).charValue();
        else
            throw new IllegalArgumentException(value.getClass().getName());
    }

    /**
     * Converts to int while refusing Double, Float and Long, the types wider than int. Integer,
     * Short, Byte and other Number types go through intValue, and a Character gives its char
     * value, from 0 to 65535. Any rejected or non-numeric type throws IllegalArgumentException
     * with its class name, and null throws NullPointerException from getClass().
     */
    public static int promoteToInt (Object value)
    {
        if (value instanceof Double)
            throw new IllegalArgumentException(value.getClass().getName());
        else if (value instanceof Float)
            throw new IllegalArgumentException(value.getClass().getName());
        else if (value instanceof Long)
            throw new IllegalArgumentException(value.getClass().getName());
        else if (value instanceof Number)
            return ((Number)value).intValue();
        else if (value instanceof Character)
            return ((Character)value).charValue();
        else
            throw new IllegalArgumentException(value.getClass().getName());
    }

    /**
     * Applies Java's unary numeric promotion to the three types narrower than int, returning a new
     * Integer. Every other value, including Boolean, Long, Float, Double, String and null, comes
     * back as the same reference, so each caller decides for itself whether the type is supported.
     * Byte -1 gives Integer -1 with the sign kept, while Character 0xFFFF gives Integer 65535
     * because char is unsigned.
     */
    public static Object promoteToInteger (Object value)
    {
        if (value instanceof Byte)
            return new Integer(((Byte)value).byteValue());
        else if (value instanceof Short)
            return new Integer(((Short)value).shortValue());
        else if (value instanceof Character)
            return new Integer(((Character)value).charValue());
        else
            return value;
    }
}
