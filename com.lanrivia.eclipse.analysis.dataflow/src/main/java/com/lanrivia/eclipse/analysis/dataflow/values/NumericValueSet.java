package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.utilities.ast.NumberLiteralUtilities;

/**
 * NumericValueSet represents the values of a numeric type.  Numeric types
 * differ enough from Boolean values sets to need their own ValueSet interface.
 */
public abstract class NumericValueSet extends PrimitiveValueSet {

/**
 * Create a NumericValueSet to represent the set which contains the value of the
 * given String literal
 * @param literal A string representing a numeric value
 * @return A NumericValueSet representing the value of the literal
 */
public static NumericValueSet forLiteral(String literal) throws NumberFormatException {
	// Integral literals come back as Long or Integer and floating ones as Double or Float; each
	// maps to the matching factory.
	Number number = NumberLiteralUtilities.literalNumberValue(literal);
	
	if (number instanceof Long) {
		return IntegerValueSet.forLong(number.longValue());
	} else if (number instanceof Double) {
		return FloatValueSet.forDouble(number.doubleValue());
	} else if (number instanceof Float) {
		return FloatValueSet.forFloat(number.floatValue());
	} else if (number instanceof Integer) {
		return IntegerValueSet.forInt(number.intValue());
	} else {
		// Any other Number type, or a null result, is reported as a NumberFormatException with no
		// message.
		throw new NumberFormatException();
	}
}
	
/**
 * Narrowing and widening casts split by target: integral targets give IntegerValueSet, float and
 * double give FloatValueSet.
 */
public abstract IntegerValueSet castToByte();
public abstract IntegerValueSet castToChar();
public abstract IntegerValueSet castToShort();
public abstract IntegerValueSet castToInt();
public abstract IntegerValueSet castToLong();
public abstract FloatValueSet castToFloat();
public abstract FloatValueSet castToDouble();

public abstract NumericValueSet negated();
public abstract NumericValueSet increment();
public abstract NumericValueSet decrement();

public abstract NumericValueSet plus(NumericValueSet other);
public abstract NumericValueSet minus(NumericValueSet other);
public abstract NumericValueSet times(NumericValueSet other);
public abstract NumericValueSet divide(NumericValueSet other);
public abstract NumericValueSet remainder(NumericValueSet other);

/**
 * These answer whether the comparison holds, as a BooleanValueSet.
 */
public abstract BooleanValueSet isGreaterThan(NumericValueSet other);
public abstract BooleanValueSet isGreaterThanOrEqual(NumericValueSet other);
public abstract BooleanValueSet isLessThan(NumericValueSet other);
public abstract BooleanValueSet isLessThanOrEqual(NumericValueSet other);

/**
 * These return a NumericValueSet rather than a BooleanValueSet.
 */
public abstract NumericValueSet greaterThan(NumericValueSet other);
public abstract NumericValueSet greaterThanOrEqual(NumericValueSet other);
public abstract NumericValueSet lessThan(NumericValueSet other);
public abstract NumericValueSet lessThanOrEqual(NumericValueSet other);

}
