/*
 * Models java.lang.Number and its wrapper subclasses for the dataflow analysis, so that boxing,
 * unboxing, wrapper constructors, the static parse and toString methods and the instance xxxValue
 * methods yield value sets instead of unknown results. Every boxed Number is a ReferenceValueSet
 * whose field named by VALUE_FIELD_NAME holds the primitive value set, and all reads and writes of
 * that field go through the VariableStates passed in. The two process overloads check the resolved
 * binding, dispatch on static or instance, exact declaring class, method name and argument count,
 * and return null for anything they do not handle. The parse handlers can also narrow the String
 * argument's variable in those states to the strings the parse must have accepted on the path
 * where it returns.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.util.BindingUtilities;
import com.lanrivia.eclipse.analysis.dataflow.values.FloatValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IncompatibleTypesException;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.NumericValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import java.math.BigInteger;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Provides reflection knowledge on the java.lang.Number class and its
 * subclasses.
 */
public class NumberHelper extends MemberDecoratorHelper {
	
	/**
	 * Field on each boxed Number that holds its primitive value set; box, getValueVariable, the
	 * constructor handler and every xxxValue handler look it up with BindingUtilities.getFields
	 * and take element 0, so a type without such a field fails there with
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String VALUE_FIELD_NAME = "value";
	/**
	 * An optional sign followed by decimal digits, for example "-42". It is only used to narrow unknown
	 * strings after parseInt returns.
	 */
	private static final String INTEGER_PATTERN = "[-+]?\\p{Nd}+";
	/**
	 * Computed once at class load; processParseFloat attaches it to an unknown String argument,
	 * because on the path where parseFloat returns, the string must have matched one of the
	 * accepted float forms.
	 */
	private static final String FLOAT_PATTERN = createFloatPattern();
	
    /**
     * Boxes a base type primitive value into a reference of a subclass of Number.
     * @param variableStates a reference to the data for the current expression only.
     * @param numberType a reference to the type binding to create the boxed Number.
     * @param numericValue a value set for the numeric value to box.
     * @return a ReferenceValueSet of the boxed Number.
     */
    public static ReferenceValueSet box(VariableStates variableStates, ITypeBinding numberType, NumericValueSet numericValue) {
        // The cast requires numberType to be a reference type; the new value is created as
        // non-null because a boxing result is never null.
        ReferenceValueSet resultValue = (ReferenceValueSet) ValueSetFactory.createNonNullValue(numberType);
        // Element 0 of the lookup is used, so the type must declare at least one field with this
        // name.
        Variable valueVariable = resultValue.getField(BindingUtilities.getFields(numberType, VALUE_FIELD_NAME)[0]);
        // The field is written through variableStates, so the boxed value is only visible to code
        // that reads those same states.
        valueVariable.setValue(variableStates, numericValue);
        return resultValue;
    }
    
    /**
     * Unboxes a subclass of Number into a numeric value.
     * @param variableStates a reference to the data for the current expression only.
     * @param numericValue a reference to the value of the object to unbox.
     * @return a ValueSet of the unboxed numeric value.
     */
    public static NumericValueSet unbox(VariableStates variableStates, ReferenceValueSet numericValue) {
        // A ReferenceValueSet that is not a Number makes getValueVariable throw
        // IllegalArgumentException, and a field holding a non-numeric set throws
        // ClassCastException here; neither is caught.
        return (NumericValueSet) getValueVariable(numericValue).getValue(variableStates);
    }
    
    /**
     * Retreive the value variable from a numeric value.
     * @param numericValue the numeric value to search
     * @return the value field of the numeric value.
     * @throws IllegalArgumentException if the type binding of the numeric value does not represent a Number.
     */
    public static Variable getValueVariable(ReferenceValueSet numericValue) {
        // The binding from the value set's own type decides which class's value field is read, not
        // the static type of the expression.
        ITypeBinding numberType = numericValue.getType().getTypeBinding();
        //  Make sure the value we are given is something we can support.
        if (!ITypeBindingUtilities.isTypeOrSubtype(numberType, "java.lang", "Number")) {
            throw new IllegalArgumentException("Cannot unbox a non-Number value");
        }
        // Same lookup as box: element 0 of the fields named VALUE_FIELD_NAME on the actual Number
        // type.
        IVariableBinding valueField = BindingUtilities.getFields(numberType, VALUE_FIELD_NAME)[0];
        return numericValue.getField(valueField);
    }

	/**
	 * Holds no state; every call works only on its arguments and the states obtained from the
	 * MemberDecorator.
	 */
	public NumberHelper() {}
    
    /**
     * Processes the construction of a class instance for a subclass of Number.
     * @param node the creation AST node.
     * @param arguments the arguments to the creation.
     * @return the new reference to the Number.  Returns null if not a Number.
     */
    public ExpressionResult process(MemberDecorator memberDecorator, ClassInstanceCreation node, ExpressionResult expression, ExpressionResult[] arguments) {
        // JDT returns null here when the binding cannot be resolved, and null is the not-handled
        // result of this method.
        ITypeBinding resultType = node.resolveTypeBinding();
        if (resultType == null) {
            return null;
        } else if (ITypeBindingUtilities.isTypeOrSubtype(resultType, "java.lang", "Number")) {
            // Only Number subclasses in java.lang are modelled; a Number subclass in another
            // package, such as java.math.BigInteger, falls through to the null return at the end.
            if (resultType.getPackage().getName().equals("java.lang")) {
                // Reads arguments[0] with no length check, which relies on every java.lang wrapper
                // constructor taking exactly one argument.
                ValueSet argumentValue = arguments[0].getValue();
                // The boxed reference is built before the argument is inspected, so every branch
                // below still returns a non-null object even when the value field is left as the
                // factory created it.
                ReferenceValueSet resultValue = (ReferenceValueSet) ValueSetFactory.createNonNullValue(resultType);
                Variable valueVariable = resultValue.getField(BindingUtilities.getFields(resultType, VALUE_FIELD_NAME)[0]);
                // Integer and float sets are stored without conversion to the constructed type;
                // for new Long(5) the field receives the int set {5} as it is.
                if (argumentValue instanceof IntegerValueSet) {
					valueVariable.setValue(memberDecorator.getCurrentStates(), argumentValue);
                } else if (argumentValue instanceof FloatValueSet) {
					valueVariable.setValue(memberDecorator.getCurrentStates(), argumentValue);
                } else if (argumentValue instanceof StringValueSet) {
                	// TODO we need to add code here to parse the String according to the available rules. 
                } else {
    	            // An argument of any other kind is only traced; the new reference is still
    	            // returned with its value field untouched.
    	            Tracer.trace(
    	                    "com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", 
    	                    new StringBuffer("Wrong type for argument to numeric constructor: ")
    	                    	.append(argumentValue.getClass().getName())
    	                    	.toString());
                }
                // No Variable is attached because a freshly constructed object is not yet held by
                // any variable.
                return new ExpressionResult(null, resultValue);
            }
        }
        return null;
    }
    
    /**
     * Processes a method invocation on a subclass of Number.
     * @param node the invocation AST node.
     * @param arguments the arguments to the invocation.
     * @return the result of the invocation.  Returns null if not handled.
     */
    public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
        // Without a resolved binding nothing is known about the call, so it is left to other
        // handlers by returning null.
        IMethodBinding methodBinding = node.resolveMethodBinding();
        if (methodBinding == null) {
            return null;
        }
        ITypeBinding declaringType = methodBinding.getDeclaringClass();
        // Methods whose declaring class is not Number or a subclass, such as ones inherited from
        // Object and not overridden, are not handled here.
        if (!ITypeBindingUtilities.isTypeOrSubtype(declaringType, "java.lang", "Number")) {
            return null;
        }
        //  Determine our operation.
        //  The simple name is sufficient since we know the method came from a class
        //  with which we are familiar.
        String methodName = methodBinding.getName();
        // The argument count separates overloads; parseInt with one argument and parseInt with a
        // radix go to different handlers.
        int argumentCount = arguments.length;
        // Handlers cast argument values without checks, so any exception they throw, for example
        // ClassCastException on an unexpected value set kind, is turned into the null not-handled
        // result by the catch below.
        try {
            // Static methods are matched by exact declaring class with isType, so a static method
            // reached through some other subclass does not match any branch.
            if (Modifier.isStatic(methodBinding.getModifiers())) {
                if (ITypeBindingUtilities.isType(declaringType, "java.lang", "Byte")) {
                    if (methodName.equals("parseByte") && argumentCount == 1) {
                        return processParseByte1(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("parseByte") && argumentCount == 2) {
                        return processParseByte2(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("toString") && argumentCount == 1) {
                        return processToString1(node, arguments);
                    }
                } else if (ITypeBindingUtilities.isType(declaringType, "java.lang", "Double")) {
                    if (methodName.equals("parseDouble") && argumentCount == 1) {
                        return processParseDouble(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("toString") && argumentCount == 1) {
                        return processToString1(node, arguments);
                    }
                } else if (ITypeBindingUtilities.isType(declaringType, "java.lang", "Float")) {
                    if (methodName.equals("parseFloat") && argumentCount == 1) {
                        return processParseFloat(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("toString") && argumentCount == 1) {
                        return processToString1(node, arguments);
                    }
                } else if (ITypeBindingUtilities.isType(declaringType, "java.lang", "Integer")) {
                    if (methodName.equals("parseInt") && argumentCount == 1) {
                        return processParseInt1(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("parseInt") && argumentCount == 2) {
                        return processParseInt2(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("toString") && argumentCount == 1) {
                        return processToString1(node, arguments);
                    } else if (methodName.equals("toString") && argumentCount == 2) {
                        return processIntegerToString2(node, arguments);
                    }
                } else if (ITypeBindingUtilities.isType(declaringType, "java.lang", "Long")) {
                    if (methodName.equals("parseLong") && argumentCount == 1) {
                        return processParseLong1(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("parseLong") && argumentCount == 2) {
                        return processParseLong2(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("toString") && argumentCount == 1) {
                        return processToString1(node, arguments);
                    } else if (methodName.equals("toString") && argumentCount == 2) {
                        return processLongToString2(node, arguments);
                    }
                } else if (ITypeBindingUtilities.isType(declaringType, "java.lang", "Short")) {
                    if (methodName.equals("parseShort") && argumentCount == 1) {
                        return processParseShort1(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("parseShort") && argumentCount == 2) {
                        return processParseShort2(memberDecorator.getCurrentStates(), node, arguments);
                    } else if (methodName.equals("toString") && argumentCount == 1) {
                        return processToString1(node, arguments);
                    }
                }
            } else {
                // Instance methods are matched by name and arity alone; the handlers then use the
                // declaring class to find the value field and to decide whether to keep the result
                // tied to it.
                if (methodName.equals("byteValue") && argumentCount == 0) {
                    return processByteValue(memberDecorator.getCurrentStates(), node, expression);
                } else if (methodName.equals("doubleValue") && argumentCount == 0) {
                    return processDoubleValue(memberDecorator.getCurrentStates(), node, expression);
                } else if (methodName.equals("floatValue") && argumentCount == 0) {
                    return processFloatValue(memberDecorator.getCurrentStates(), node, expression);
                } else if (methodName.equals("intValue") && argumentCount == 0) {
                    return processIntValue(memberDecorator.getCurrentStates(), node, expression);
                } else if (methodName.equals("longValue") && argumentCount == 0) {
                    return processLongValue(memberDecorator.getCurrentStates(), node, expression);
                } else if (methodName.equals("shortValue") && argumentCount == 0) {
                    return processShortValue(memberDecorator.getCurrentStates(), node, expression);
                }
            }
        } catch (Throwable e) {
            // A Throwable from any handler is swallowed and reported as not handled.
            return null;
        }
        // Reached for a static method on a listed class whose name or arity matches no branch, or
        // an instance method other than the six xxxValue methods.
        return null;
    }

    /**
     * Parses each known string with Byte.parseByte; strings that fail are dropped from the
     * argument's set, because on the path where the call returns the argument cannot have held
     * them.
     */
    private ExpressionResult processParseByte1(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        ExpressionResult result = null;
        // The cast requires the argument to be a StringValueSet; any other kind throws
        // ClassCastException, which the dispatcher turns into null.
        StringValueSet stringValue  = (StringValueSet) arguments[0].getValue();
        // Copy-on-write flag: stringValue is replaced by its copy() before the first removal, and
        // only that replacement is ever written back.
        boolean needToCopy = true;
        // If the set may hold unknown strings the result stays null, since the parsed values
        // cannot be listed.
        if (stringValue.hasOnlyKnownValues()) {	
            String[] stringValues = stringValue.getKnownValues();
            int stringCount = stringValues.length;
            int resultIndex;
            // An empty known set also leaves the result null.
            if (stringCount > 0) {
                byte[] resultValues = new byte[stringCount];
                // resultIndex advances only when a parse succeeds, so successes pack at the front;
                // for {"1", "x", "3"} the array holds 1, 3 and one unfilled slot, and "x" is
                // removed from the string set.
                for (int i = resultIndex = 0; i < stringCount; i++) {	
                    try {
                        resultValues[resultIndex] = Byte.parseByte(stringValues[i]);
                        resultIndex++;
                    } catch (Exception ex) {
                        if (needToCopy) {	
                            stringValue = (StringValueSet) stringValue.copy();
                            needToCopy = false;
                        }	
                        stringValue.removeKnownValue(stringValues[i]);
                    }
                }
                // Zero successes means every known string makes parseByte throw, so no normal path
                // leaves the call and there is no result value to give.
                if (resultIndex == 0) {	
                    //  No branches.  The expression must have raised an exception
                    return null;
                } else {
                    //  Fill the unused part of the results with the last value
                    for (;resultIndex < resultValues.length; resultIndex++) {	
                        resultValues[resultIndex] = resultValues[resultIndex - 1];
                    }
                    // The narrowed set is written only when a string was removed and the argument
                    // is a variable; a literal or computed argument has nowhere to store it.
                    if (!needToCopy) {
                        Variable stringVariable = arguments[0].getVariable();
                        if (stringVariable != null) {
                            stringVariable.setValue(variableStates, stringValue);
                        }
                    }
                    result = new ExpressionResult(null, IntegerValueSet.forBytes(resultValues));
                }
            }
        }
        return result;
    }

    private ExpressionResult processParseByte2(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        StringValueSet stringValue  = (StringValueSet) arguments[0].getValue();
        // Both casts throw ClassCastException, caught by the dispatcher, when the arguments are
        // not a StringValueSet and an IntegerValueSet.
        IntegerValueSet radixValue = (IntegerValueSet) arguments[1].getValue();
        if (stringValue.hasOnlyKnownValues()) {	
            String[] stringValues = stringValue.getKnownValues();
            int stringCount = stringValues.length;
            int resultIndex;
            // Each string is parsed with each radix, so the pair count is strings times radix
            // values; the product is formed in BigInteger so a large count cannot overflow, and at
            // or above ValueSet.MAX_VALUE_COUNT the call gives null.
            if (stringCount > 0 && BigInteger.valueOf(stringCount).multiply(radixValue.getValueCount()).compareTo(ValueSet.MAX_VALUE_COUNT) < 0){	
                int[] radixValues = radixValue.getIntValues();
                // One slot per string and radix pair; for 2 strings and radix set {10, 16} there
                // are 4 slots.
                byte[] resultValues = new byte[stringCount * radixValue.getValueCount().intValue()];
                for (int i = resultIndex = 0; i < stringValues.length; i++) {	
                    for (int j = 0; j < radixValues.length; j++) {	
                        try {
                            resultValues[resultIndex] = Byte.parseByte(stringValues[i], radixValues[j]);
                            resultIndex++;
                        } catch (Exception ex) {
                            continue;
                        }
                    }	
                }	
                // No pair parsed, so the call cannot return normally on any path.
                if (resultIndex == 0) {	
                    //  No branches.  The expression must have raised an exception
                    return null;
                } else {
                    //  Fill the unused part of the results with the last value
                    for (;resultIndex < resultValues.length; resultIndex++) {	
                        // As in processParseByte1, unfilled slots repeat the last parsed value, so
                        // no new value enters the set.
                        resultValues[resultIndex] = resultValues[resultIndex - 1];
                    }
                    return new ExpressionResult(null, IntegerValueSet.forBytes(resultValues));
                }
            }
        }
        return null;
    }

    private ExpressionResult processParseDouble(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet stringValue = arguments[0].getValue();
        if (stringValue instanceof ReferenceValueSet) {
        }
        return null;
    }

    private ExpressionResult processParseFloat(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
    	//  Static parseFloat takes a single String value which can be used
    	//  to produce a FloatValueSet result.
	    //	Limitations of String evaluations will be added to satisfy this analysis.
        ValueSet value = arguments[0].getValue();
        // An argument of any other kind gives null with nothing narrowed.
        if (value instanceof StringValueSet) {
        	StringValueSet stringValue = (StringValueSet) value;
            Variable lengthVariable = stringValue.getLengthVariable();
            try {
                // parseFloat of an empty string throws, so on the returning path the length must
                // lie in POSITIVE_INTS; this write is made before parsing and stays in the states
                // even when null is returned below.
                lengthVariable.setValue(variableStates, lengthVariable.getValue(variableStates).intersection(IntegerValueSet.POSITIVE_INTS));
            } catch (IncompatibleTypesException ex) {
                // Raised when the length variable's set cannot be intersected with an integer set;
                // the length is left as it was and the call continues.
                Tracer.trace(
                        "com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", 
                        new StringBuffer("Bad type of value for String.length field: ")
                        	.append(lengthVariable.getValue(variableStates).getClass())
                        	.toString(), 
                        ex);
            }
        	// With only known strings each is parsed; a single failure makes the whole result null
        	// and, unlike parseByte, removes nothing from the set. For {"1.5", "2"} the result is
        	// {1.5f, 2.0f}.
        	if (stringValue.hasOnlyKnownValues()) {
        		String[] knownValues = stringValue.getKnownValues();
        		int valueCount = knownValues.length;
        		float[] floatValues = new float[valueCount];
        		for (int i = 0; i < valueCount; i++) {
        			try {
        				floatValues[i] = Float.parseFloat(knownValues[i]);
        			} catch (NumberFormatException exception) {
        				return null;
        			}
        		}
        		return new ExpressionResult(null, FloatValueSet.forFloats(floatValues));
        	} else if (stringValue.hasUnknownValues()) {
        		Variable stringVariable = arguments[0].getVariable();
        		if (stringVariable != null) {
        			stringValue = (StringValueSet) stringValue.copy();
        			stringValue.addMatchingPattern(FLOAT_PATTERN);
        			stringValue.setCanBeNull(false);
        			stringVariable.setValue(variableStates, stringValue);
        		}
        	}
        }
        return null;
    }
    
    private ExpressionResult processParseInt1(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
    	//  Static parseInt takes a single String value which can be used
    	//  to produce an IntegerValueSet result.
	    //	Limitations of String evaluations will be added to satisfy this analysis.
        ValueSet value = arguments[0].getValue();
        // Same steps as processParseFloat, using Integer.parseInt and INTEGER_PATTERN instead.
        if (value instanceof StringValueSet) {
        	StringValueSet stringValue = (StringValueSet) value;
            Variable lengthVariable = stringValue.getLengthVariable();
            try {
                // An empty string makes parseInt throw, so the length is narrowed to POSITIVE_INTS
                // before the values are examined.
                lengthVariable.setValue(variableStates, lengthVariable.getValue(variableStates).intersection(IntegerValueSet.POSITIVE_INTS));
            } catch (IncompatibleTypesException ex) {
                Tracer.trace(
                        "com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", 
                        new StringBuffer("Bad type of value for String.length field: ")
                        	.append(lengthVariable.getValue(variableStates).getClass())
                        	.toString(), 
                        ex);
            }
        	// For {"7", "-3"} the result is {7, -3}; for {"7", "x"} the parse of "x" fails and the
        	// whole result is null.
        	if (stringValue.hasOnlyKnownValues()) {
        		String[] knownValues = stringValue.getKnownValues();
        		int valueCount = knownValues.length;
        		int[] intValues = new int[valueCount];
        		for (int i = 0; i < valueCount; i++) {
        			try {
        				// Integer.parseInt rejects surrounding whitespace and accepts Unicode
        				// decimal digits, which is why INTEGER_PATTERN has no whitespace and uses
        				// \p{Nd}.
        				intValues[i] = Integer.parseInt(knownValues[i]);
        			} catch (NumberFormatException exception) {
        				return null;
        			}
        		}
        		return new ExpressionResult(null, IntegerValueSet.forInts(intValues));
        	} else if (stringValue.hasUnknownValues()) {
        		Variable stringVariable = arguments[0].getVariable();
        		if (stringVariable != null) {
        			stringValue = (StringValueSet) stringValue.copy();
        			stringValue.addMatchingPattern(INTEGER_PATTERN);
        			stringValue.setCanBeNull(false);
        			stringVariable.setValue(variableStates, stringValue);
        		}
        	}
        }
        return null;
    }

    private ExpressionResult processParseInt2(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet stringValue = arguments[0].getValue();
        ValueSet radixValue = arguments[1].getValue();
        if (radixValue instanceof NumericValueSet) {
            if (stringValue instanceof ReferenceValueSet) {
            }
        }
        return null;
    }

    private ExpressionResult processParseLong1(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet stringValue = arguments[0].getValue();
        if (stringValue instanceof ReferenceValueSet) {
        }
        return null;
    }

    private ExpressionResult processParseLong2(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet stringValue = arguments[0].getValue();
        ValueSet radixValue = arguments[1].getValue();
        if (radixValue instanceof NumericValueSet) {
            if (stringValue instanceof ReferenceValueSet) {
            }
        }
        return null;
    }

    private ExpressionResult processParseShort1(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet stringValue = arguments[0].getValue();
        if (stringValue instanceof ReferenceValueSet) {
        }
        return null;
    }

    private ExpressionResult processParseShort2(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet stringValue = arguments[0].getValue();
        ValueSet radixValue = arguments[1].getValue();
        if (radixValue instanceof NumericValueSet) {
            if (stringValue instanceof ReferenceValueSet) {
            }
        }
        return null;
    }

    /**
     * A numeric argument is turned into strings by its own set, typed by the method's resolved
     * return type; any other kind of argument gets the result of the inherited
     * nonNullString(node).
     */
    private ExpressionResult processToString1(MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet value = arguments[0].getValue();
        if (value instanceof NumericValueSet) {
        	return new ExpressionResult(null, ((NumericValueSet) value).convertToString(node.resolveMethodBinding().getReturnType()));
        }
        return nonNullString(node);
    }

    /**
     * Formats each int with each radix, giving an exact set of non-null strings; for ints {10} and
     * radixes {2, 16} the result is {"1010", "a"}.
     */
    private ExpressionResult processIntegerToString2(MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet intValue = arguments[0].getValue();
        ValueSet radixValue = arguments[1].getValue();
        if ((intValue instanceof IntegerValueSet) && (radixValue instanceof IntegerValueSet)) {
            // Count of pairs, formed in BigInteger so the product cannot overflow before it is
            // compared with the limit.
            BigInteger count = ((IntegerValueSet) intValue).getValueCount().multiply(((IntegerValueSet) radixValue).getValueCount());
            // At or above ValueSet.MAX_VALUE_COUNT the pairs are not enumerated and the call falls
            // back to nonNullString(node).
            if (count.compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
                int[] intValues = ((IntegerValueSet) intValue).getIntValues();
                int[] radixValues = ((IntegerValueSet) radixValue).getIntValues();
                StringValueSet resultValue = new StringValueSet(node.resolveMethodBinding().getReturnType());
                resultValue.setCanBeNull(false);
                resultValue.setCanBeNonNull(true);
                // The set is marked exact and non-null before any string is added, so it holds
                // only the strings produced by the loop.
                resultValue.setHasUnknownValues(false);
                for (int i = 0; i < intValues.length; i++) {
                    for (int j = 0; j < radixValues.length; j++) {
                        try {
                            resultValue.addKnownValue(Integer.toString(intValues[i], radixValues[j]));
                        } catch (Exception ex) {
                            continue;
                        }
                    }
                }
                return new ExpressionResult(null, resultValue);
            }
        }
        return nonNullString(node);
    }

    /**
     * Same as processIntegerToString2, but the values are read as longs; for {255} and radix {16}
     * the result is {"ff"}.
     */
    private ExpressionResult processLongToString2(MethodInvocation node, ExpressionResult[] arguments) {
        ValueSet longValue = arguments[0].getValue();
        ValueSet radixValue = arguments[1].getValue();
        if ((longValue instanceof IntegerValueSet) && (radixValue instanceof IntegerValueSet)) {
            // Pair count in BigInteger, checked against the same limit as the int version.
            BigInteger count = ((IntegerValueSet) longValue).getValueCount().multiply(((IntegerValueSet) radixValue).getValueCount());
            if (count.compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
                // Values are read as longs so Long arguments beyond int range format correctly.
                long[] intValues = ((IntegerValueSet) longValue).getLongValues();
                int[] radixValues = ((IntegerValueSet) radixValue).getIntValues();
                StringValueSet resultValue = new StringValueSet(node.resolveMethodBinding().getReturnType());
                resultValue.setCanBeNull(false);
                resultValue.setCanBeNonNull(true);
                resultValue.setHasUnknownValues(false);
                for (int i = 0; i < intValues.length; i++) {
                    for (int j = 0; j < radixValues.length; j++) {
                        try {
                            resultValue.addKnownValue(Long.toString(intValues[i], radixValues[j]));
                        } catch (Exception ex) {
                            continue;
                        }
                    }
                }
                return new ExpressionResult(null, resultValue);
            }
        }
        return nonNullString(node);
    }

    /**
     * Reads the receiver's value field and casts it to byte; every xxxValue handler below follows
     * this shape with its own cast.
     */
    private ExpressionResult processByteValue(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        // The declaring class of the resolved method decides which value field is read;
        // Integer.byteValue reads Integer's field.
        ITypeBinding numericType = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(numericType, VALUE_FIELD_NAME)[0];
        //  Currently assume the value is a reference.  This should be
        //  a fine assumption since we resolved types and should realize
        //  at this point we can't call byteValue on a primitive.
        ReferenceValueSet thisValue = (ReferenceValueSet) expression.getValue();
        // The receiver is not checked for null; a non-reference receiver throws ClassCastException
        // on the line above, which the dispatcher turns into null.
        Variable thisValueVariable = thisValue.getField(valueField);
        NumericValueSet thisValueValue = (NumericValueSet) thisValueVariable.getValue(variableStates);
        // The result stays tied to the value field variable only when the class already holds
        // bytes; for Integer.byteValue the cast can change values, as (byte) 300 is 44 in Java, so
        // no variable is attached.
        if (ITypeBindingUtilities.isType(numericType, "java.lang", "Byte")) {
            return new ExpressionResult(thisValueVariable, thisValueValue.castToByte());
        } else {
            return new ExpressionResult(null, thisValueValue.castToByte());
        }
    }

    /**
     * Same steps as processByteValue with castToDouble; only Double.doubleValue keeps the value
     * field variable on the result.
     */
    private ExpressionResult processDoubleValue(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        ITypeBinding numericType = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(numericType, VALUE_FIELD_NAME)[0];
        //  Currently assume the value is a reference.  This should be
        //  a fine assumption since we resolved types and should realize
        //  at this point we can't call doubleValue on a primitive.
        ReferenceValueSet thisValue = (ReferenceValueSet) expression.getValue();
        Variable thisValueVariable = thisValue.getField(valueField);
        NumericValueSet thisValueValue = (NumericValueSet) thisValueVariable.getValue(variableStates);
        // For Integer.doubleValue the values are widened into a different set, so the result is
        // not tied to the int field.
        if (ITypeBindingUtilities.isType(numericType, "java.lang", "Double")) {
            return new ExpressionResult(thisValueVariable, thisValueValue.castToDouble());
        } else {
            return new ExpressionResult(null, thisValueValue.castToDouble());
        }
    }

    /**
     * Same steps as processByteValue with castToFloat; only Float.floatValue keeps the value field
     * variable.
     */
    private ExpressionResult processFloatValue(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        ITypeBinding numericType = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(numericType, VALUE_FIELD_NAME)[0];
        //  Currently assume the value is a reference.  This should be
        //  a fine assumption since we resolved types and should realize
        //  at this point we can't call floatValue on a primitive.
        ReferenceValueSet thisValue = (ReferenceValueSet) expression.getValue();
        Variable thisValueVariable = thisValue.getField(valueField);
        NumericValueSet thisValueValue = (NumericValueSet) thisValueVariable.getValue(variableStates);
        // Converting a double to float can round, so other classes return the converted set
        // without a variable.
        if (ITypeBindingUtilities.isType(numericType, "java.lang", "Float")) {
            return new ExpressionResult(thisValueVariable, thisValueValue.castToFloat());
        } else {
            return new ExpressionResult(null, thisValueValue.castToFloat());
        }
    }

    /**
     * Same steps as processByteValue with castToInt; only Integer.intValue keeps the value field
     * variable.
     */
    private ExpressionResult processIntValue(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        ITypeBinding numericType = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(numericType, VALUE_FIELD_NAME)[0];
        //  Currently assume the value is a reference.  This should be
        //  a fine assumption since we resolved types and should realize
        //  at this point we can't call intValue on a primitive.
        ReferenceValueSet thisValue = (ReferenceValueSet) expression.getValue();
        Variable thisValueVariable = thisValue.getField(valueField);
        NumericValueSet thisValueValue = (NumericValueSet) thisValueVariable.getValue(variableStates);
        // For Long.intValue the cast can change values, as (int) 4294967297L is 1 in Java, so no
        // variable is attached there.
        if (ITypeBindingUtilities.isType(numericType, "java.lang", "Integer")) {
            return new ExpressionResult(thisValueVariable, thisValueValue.castToInt());
        } else {
            return new ExpressionResult(null, thisValueValue.castToInt());
        }
    }

    /**
     * Same steps as processByteValue with castToLong; only Long.longValue keeps the value field
     * variable.
     */
    private ExpressionResult processLongValue(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        ITypeBinding numericType = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(numericType, VALUE_FIELD_NAME)[0];
        //  Currently assume the value is a reference.  This should be
        //  a fine assumption since we resolved types and should realize
        //  at this point we can't call longValue on a primitive.
        ReferenceValueSet thisValue = (ReferenceValueSet) expression.getValue();
        Variable thisValueVariable = thisValue.getField(valueField);
        NumericValueSet thisValueValue = (NumericValueSet) thisValueVariable.getValue(variableStates);
        // For other classes castToLong yields a set of a different type from the field's, so the
        // result carries no variable.
        if (ITypeBindingUtilities.isType(numericType, "java.lang", "Long")) {
            return new ExpressionResult(thisValueVariable, thisValueValue.castToLong());
        } else {
            return new ExpressionResult(null, thisValueValue.castToLong());
        }
    }

    /**
     * Same steps as processByteValue with castToShort; only Short.shortValue keeps the value field
     * variable.
     */
    private ExpressionResult processShortValue(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        ITypeBinding numericType = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(numericType, VALUE_FIELD_NAME)[0];
        //  Currently assume the value is a reference.  This should be
        //  a fine assumption since we resolved types and should realize
        //  at this point we can't call shortValue on a primitive.
        ReferenceValueSet thisValue = (ReferenceValueSet) expression.getValue();
        Variable thisValueVariable = thisValue.getField(valueField);
        NumericValueSet thisValueValue = (NumericValueSet) thisValueVariable.getValue(variableStates);
        // For Integer.shortValue the cast can change values, as (short) 70000 is 4464 in Java, so
        // no variable is attached.
        if (ITypeBindingUtilities.isType(numericType, "java.lang", "Short")) {
            return new ExpressionResult(thisValueVariable, thisValueValue.castToShort());
        } else {
            return new ExpressionResult(null, thisValueValue.castToShort());
        }
    }
    
	/**
	 * The alternatives are decimal digits with optional point, fraction and exponent; a leading
	 * point with digits and optional exponent; a hex significand with a required binary p
	 * exponent; each with an optional f, F, d or D suffix; or Infinity or NaN. The range \x00-\x20
	 * covers the characters String.trim removes, and parseFloat trims its input before parsing.
	 */
	private static String createFloatPattern() {
		// Textual forms of floating point values, optionally surrounded by whitespace.
		return "[\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?)|Infinity|NaN)[\\x00-\\x20]*";
	}
}
