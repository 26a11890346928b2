/*
 * Models java.lang.Boolean for the dataflow analysis: Boolean constructor calls and a fixed set of
 * Boolean's static and instance methods are evaluated over abstract value sets instead of concrete
 * values. Both process methods first check that the node concerns java.lang.Boolean and answer
 * null otherwise. The invocation handler then dispatches on static-ness, name and argument count
 * to a private process method. A Boolean object is represented as a non-null ReferenceValueSet
 * whose field variable named value holds a BooleanValueSet, read and written through the
 * VariableStates passed in. box, unbox and getValueVariable expose that layout to other code, and
 * toBoolean maps string value sets to boolean value sets for parseBoolean, valueOf and the String
 * constructor.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ConditionResult;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStatesPair;
import com.lanrivia.eclipse.analysis.dataflow.util.BindingUtilities;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * A helper for processing java.lang.Boolean class.
 */
public class BooleanHelper extends MemberDecoratorHelper {

    /**
     * Construct an instance of the receiver.
     */
    public BooleanHelper() { super(); }
    
    //==================
    // Boxing/Unboxing
    //==================
    
    private static final String VALUE_FIELD_NAME = "value"; //$NON-NLS-1$
    
    /**
     * Builds a new non-null Boolean reference value and stores the given boolean set in its value
     * field, recording the write in variableStates; the field is the first binding that
     * BindingUtilities.getFields finds under that name on type.
     */
    public static ReferenceValueSet box(VariableStates variableStates, ITypeBinding type, BooleanValueSet booleanValue) {
        ReferenceValueSet resultValue = (ReferenceValueSet)ValueSetFactory.createNonNullValue(type);
        Variable valueVariable = resultValue.getField(BindingUtilities.getFields(type, VALUE_FIELD_NAME)[0]);
        valueVariable.setValue(variableStates, booleanValue);
        return resultValue;
    }
    
    /**
     * Reads the boolean set held in the value field as seen in variableStates; the cast relies on
     * that field holding a BooleanValueSet, which box and the process methods are what store
     * there.
     */
    public static BooleanValueSet unbox(VariableStates variableStates, ReferenceValueSet booleanValue) {
        return (BooleanValueSet)getValueVariable(booleanValue).getValue(variableStates);
    }
    
    /**
     * Answers the Variable for the value field of a Boolean reference set; unbox reaches the field
     * this way, while box and the constructor path look up the same field binding directly.
     */
    public static Variable getValueVariable(ReferenceValueSet booleanValue) {
        ITypeBinding type = booleanValue.getType().getTypeBinding();
        // Rejects any other type up front, so a non-Boolean reference fails with a clear message
        // rather than with an index or cast error further down.
        if(!ITypeBindingUtilities.isType(type, "java.lang", "Boolean")) //$NON-NLS-1$ //$NON-NLS-2$
            throw new IllegalArgumentException("Cannot unbox a non-Boolean value"); //$NON-NLS-1$
        IVariableBinding valueField = BindingUtilities.getFields(type, VALUE_FIELD_NAME)[0];
        return booleanValue.getField(valueField);
    }

    //==================
    // Creation
    //==================

    /**
     * Apply the member decorators to the given class instance creation expression.
     * 
     * @param memberDecorator MemberDecorator
     * @param node ClassInstanceCreation
     * @param expression ExpressionResult
     * @param arguments ExpressionResult[]
     * @return ExpressionResult
     */
    public ExpressionResult process(MemberDecorator memberDecorator, ClassInstanceCreation node, ExpressionResult expression, ExpressionResult[] arguments) {

        //-- Extract node information
        //
        ITypeBinding resultType     = node.resolveTypeBinding();

        // Answer null for any created type other than java.lang.Boolean, leaving the node
        // unmodeled by this helper.
        if(!ITypeBindingUtilities.isType(resultType, "java.lang", "Boolean")) return null; //$NON-NLS-1$ //$NON-NLS-2$
        int argumentCount           = arguments.length;

        //-- Construct the value
        //
        ReferenceValueSet resultValue = (ReferenceValueSet)ValueSetFactory.createNonNullValue(resultType);
        // Only the one-argument constructors, Boolean(boolean) and Boolean(String), are modeled;
        // for any other count the new object is still answered, but its value field is left as it
        // was created.
        if(argumentCount == 1) {
            ValueSet argumentValue = arguments[0].getValue();
            Variable valueVariable = resultValue.getField(BindingUtilities.getFields(resultType, VALUE_FIELD_NAME)[0]);
            // A boolean argument is copied straight into the field, and a string argument is
            // converted by toBoolean, so a set holding only "TRUE" yields TRUE_VALUE; any other
            // kind of argument is only traced.
            if(argumentValue instanceof BooleanValueSet)
                valueVariable.setValue(memberDecorator.getCurrentStates(), argumentValue);
            else if(argumentValue instanceof StringValueSet)
                valueVariable.setValue(memberDecorator.getCurrentStates(), BooleanHelper.toBoolean((StringValueSet)argumentValue));
            else Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", //$NON-NLS-1$
                "Wrong type for argument to Boolean constructor: " + argumentValue.getClass().getName()); //$NON-NLS-1$
        } else Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", //$NON-NLS-1$
            "Wrong number of arguments to Boolean constructor: " + argumentCount); //$NON-NLS-1$

        //-- Answer the result
        //
        return new ExpressionResult(null, resultValue);
    }

    //==================
    // Operations
    //==================

    private static final String STRING_CLASS    = "java.lang.String"; //$NON-NLS-1$
    /**
     * Spellings written into string results by both toString handlers; toBoolean compares against
     * TRUE_STRING ignoring case.
     */
    private static final String FALSE_STRING    = "false"; //$NON-NLS-1$
    private static final String TRUE_STRING     = "true"; //$NON-NLS-1$

    /**
     * Apply the member decorators to the given method invocation.
     * 
     * @param memberDecorator MemberDecorator
     * @param node MethodInvocation
     * @param expression ExpressionResult
     * @param arguments ExpressionResult[]
     * @return ExpressionResult
     */
    public ExpressionResult process(MemberDecorator memberDecorator, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {

        //-- Get the declaring class
        //
        IMethodBinding methodBinding = node.resolveMethodBinding();
        // An unresolved binding gives no declaring class to check, so the invocation is not
        // modeled.
        if(methodBinding == null) return null;
        if(!ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "java.lang", "Boolean")) return null; //$NON-NLS-1$ //$NON-NLS-2$

        //-- Extract the method information
        //
        String methodName = methodBinding.getName();
        int argumentCount = arguments.length;

        // Any exception thrown while modeling, such as a failed cast or an argument whose value
        // set is of an unexpected kind, makes the method answer null, the same result as for an
        // unrecognized method.
        try {

        // Static and instance methods are split first because toString exists in both forms: the
        // static toString(boolean) takes one argument and the instance toString() takes none.
        if(Modifier.isStatic(methodBinding.getModifiers())) {

            //-- parseBoolean(String)
            //
            if(methodName.equals(PARSE_BOOLEAN_METHOD) && (argumentCount == 1))
                return processParseBoolean(memberDecorator.getCurrentStates(), node, arguments);

            //-- toString(boolean)
            //
            else if(methodName.equals(STRING_VALUE_OF_METHOD) && (argumentCount == 1))
                return processToString(node, arguments);

            //-- valueOf(boolean) / valueOf(String)
            //
            else if(methodName.equals(VALUE_OF_METHOD) && (argumentCount == 1))
                return processValueOf(memberDecorator.getCurrentStates(), node, arguments);

            //-- Default something
            //
            else return null;

        } else {

            //-- booleanValue()
            //
            if(methodName.equals(BOOLEAN_VALUE_METHOD) && (argumentCount == 0))
                return processBooleanValue(memberDecorator.getCurrentStates(), node, expression);

            //-- compareTo(Boolean)
            //
            else if(methodName.equals(COMPARE_TO_METHOD) && (argumentCount == 1))
                return processCompareTo(memberDecorator.getCurrentStates(), node, expression, arguments);

            //-- equals(Object)
            //
            else if(methodName.equals(EQUALS_METHOD) && (argumentCount == 1))
                return processEquals(memberDecorator.getCurrentStates(), node, expression, arguments);

            //-- hashCode()
            //
            else if(methodName.equals(HASH_CODE_METHOD) && (argumentCount == 0))
                return processHashCode(memberDecorator.getCurrentStates(), node, expression);

            //-- toString()
            //
            else if(methodName.equals(TO_STRING_METHOD) && (argumentCount == 0))
                return processToString(memberDecorator.getCurrentStates(), node, expression);

            //-- Default something
            //
            else return null;
        }
        } catch(Throwable e) { return null; }
    }

    //== Processing
    //==================

    private static final String PARSE_BOOLEAN_METHOD    = "parseBoolean"; //$NON-NLS-1$

    /**
     * Process the parseBoolean(String) method invocation.
     * 
     * @param node MethodInvocation
     * @param arguments ExpressionResult[]
     * @return ExpressionResult
     */
    private ExpressionResult processParseBoolean(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
        // When the argument comes from a variable, the result is a condition: the first states of
        // the pair, a copy, pin the string variable to the literal "true" for the branch where
        // parseBoolean answered true, while the second element keeps the incoming states
        // unchanged.
        Variable variable = arguments[0].getVariable();
        if(variable != null) {
            VariableStates trueStates = new VariableStates(variableStates);
            variable.setValue(trueStates, ValueSetFactory.createLiteralValue(node.getAST().resolveWellKnownType(STRING_CLASS), TRUE_STRING));
            return new ConditionResult(null, toBoolean((StringValueSet)arguments[0].getValue()), new VariableStatesPair(trueStates, variableStates));
        }
        // Without a variable there is nothing to narrow, so only the converted boolean set is
        // answered.
        return new ExpressionResult(null, toBoolean((StringValueSet)arguments[0].getValue()));
    }

    /**
     * Shares the name toString with TO_STRING_METHOD; the static branch of process is what tells
     * the two apart.
     */
    private static final String STRING_VALUE_OF_METHOD  = "toString"; //$NON-NLS-1$

    /**
     * Process the static toString(boolean) method invocation.
     * 
     * @param node MethodInvocation
     * @param arguments ExpressionResult[]
     * @return ExpressionResult
     */
    private ExpressionResult processToString(MethodInvocation node, ExpressionResult[] arguments) {
        // Maps each boolean the argument can hold to its spelling, so a set containing both values
        // gives the known strings "false" and "true"; clearing the unknown flag marks the result
        // as exactly those strings.
        BooleanValueSet value = (BooleanValueSet)arguments[0].getValue();
        StringValueSet result = (StringValueSet)ValueSetFactory.createNonNullValue(node.getAST().resolveWellKnownType(STRING_CLASS));
        if(value.contains(false)) result.addKnownValue(FALSE_STRING);
        if(value.contains(true)) result.addKnownValue(TRUE_STRING);
        result.setHasUnknownValues(false);
        return new ExpressionResult(null, result);
    }

    private static final String VALUE_OF_METHOD         = "valueOf"; //$NON-NLS-1$

    /**
     * Process the valueOf(String) method invocation.
     * 
     * @param node MethodInvocation
     * @param arguments ExpressionResult[]
     * @return ExpressionResult
     */
    private ExpressionResult processValueOf(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {

        //-- Construct the result
        //
        ValueSet argumentValue = arguments[0].getValue();
        // The result type is taken from the method's declaring class, which the dispatcher checked
        // to be java.lang.Boolean, so the value field is looked up on that type.
        ITypeBinding resultType = node.resolveMethodBinding().getDeclaringClass();
        ReferenceValueSet resultValue = (ReferenceValueSet)ValueSetFactory.createNonNullValue(resultType);
        Variable valueVariable = resultValue.getField(BindingUtilities.getFields(resultType, VALUE_FIELD_NAME)[0]);
        // Like the constructor, a boolean argument is stored as is and a string argument goes
        // through toBoolean; any other kind leaves the field unset, but the object is still
        // answered.
        if(argumentValue instanceof BooleanValueSet)
            valueVariable.setValue(variableStates, argumentValue);
        else if(argumentValue instanceof StringValueSet)
            valueVariable.setValue(variableStates, toBoolean((StringValueSet)argumentValue));
        else Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", //$NON-NLS-1$
            "Wrong type for argument to Boolean.valueOf: " + argumentValue.getClass().getName()); //$NON-NLS-1$

        //-- Answer the result
        //
        return new ExpressionResult(null, resultValue);
    }

    /**
     * Converts a string set to the booleans parseBoolean could give. A set with unknown members
     * yields ANY_VALUE. Null counts as false, a known string equal to "true" ignoring case counts
     * as true, and any other string counts as false. For example, {"True", "yes"} yields
     * ANY_VALUE, {"TRUE"} without null yields TRUE_VALUE, and an empty set that cannot be null
     * yields EMPTY_VALUE.
     */
    public static BooleanValueSet toBoolean(StringValueSet stringValue) {

        //-- Detect unknowns
        //
        if(!stringValue.hasOnlyKnownValues()) return BooleanValueSet.ANY_VALUE;

        //-- Detect empty sets
        //
        boolean canBeFalse = stringValue.canBeNull();
        boolean canBeTrue  = false;
        String[] knownValues = stringValue.getKnownValues();
        for(int i = 0; i < knownValues.length; ++i)
            if(knownValues[i].equalsIgnoreCase(TRUE_STRING)) canBeTrue = true;
            else canBeFalse = true;
        // Both flags set means either outcome is possible; neither flag set means no string
        // reaches the call, hence the empty set.
        if(canBeTrue) return canBeFalse ? BooleanValueSet.ANY_VALUE  : BooleanValueSet.TRUE_VALUE;
        return canBeFalse ? BooleanValueSet.FALSE_VALUE : BooleanValueSet.EMPTY_VALUE;
    }

    //== Instance Methods
    //==================

    private static final String BOOLEAN_VALUE_METHOD    = "booleanValue"; //$NON-NLS-1$

    /**
     * Process the booleanValue() method invocation.
     * 
     * @param node MethodInvocation
     * @param expression ExpressionResult
     * @return ExpressionResult
     */
    private ExpressionResult processBooleanValue(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        // Answers the value field's variable along with its value, so a later condition over the
        // result can refer to that variable.
        ITypeBinding type = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(type, VALUE_FIELD_NAME)[0];
        ReferenceValueSet thisValue = (ReferenceValueSet)expression.getValue();
        Variable thisValueVariable = (Variable)thisValue.getField(valueField);
        return new ExpressionResult(thisValueVariable, thisValueVariable.getValue(variableStates));
    }

    private static final String COMPARE_TO_METHOD       = "compareTo"; //$NON-NLS-1$

    /**
     * Process the compareTo(Boolean) method invocation.
     * 
     * @param node MethodInvocation
     * @param expression ExpressionResult
     * @param arguments ExpressionResult[]
     * @return ExpressionResult
     */
    private ExpressionResult processCompareTo(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
        // Reads the boolean sets of both the receiver and the argument through the same field
        // binding, found on the declaring class Boolean.
        ITypeBinding type = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(type, VALUE_FIELD_NAME)[0];
        ReferenceValueSet thisValue = (ReferenceValueSet)expression.getValue();
        Variable thisValueVariable = (Variable)thisValue.getField(valueField);
        BooleanValueSet thisValueValue = (BooleanValueSet)thisValueVariable.getValue(variableStates);
        ReferenceValueSet argumentValue = (ReferenceValueSet)arguments[0].getValue();
        Variable argumentValueVariable = (Variable)argumentValue.getField(valueField);
        BooleanValueSet argumentValueValue = (BooleanValueSet)argumentValueVariable.getValue(variableStates);
        // Only when each side holds exactly one boolean is the outcome known, ordering false
        // before true: false against true gives -1, true against false gives 1, and equal values
        // give 0.
        if(thisValueValue.isSingleton() && argumentValueValue.isSingleton()) {
            if(thisValueValue.isOnlyFalse()) {
                if(argumentValueValue.isOnlyFalse()) return new ExpressionResult(null, IntegerValueSet.forInt(0));
                return new ExpressionResult(null, IntegerValueSet.forInt(-1));
            }
            if(argumentValueValue.isOnlyFalse()) return new ExpressionResult(null, IntegerValueSet.forInt(1));
            return new ExpressionResult(null, IntegerValueSet.forInt(0));
        }
        // Otherwise the result is an int set built from -1 and 1, the extremes of the three
        // possible outcomes.
        return new ExpressionResult(null, new IntegerValueSet(IntegerValueSet.TYPE_INT, -1L, 1L));
    }

    private static final String EQUALS_METHOD           = "equals"; //$NON-NLS-1$

    /**
     * Process the equals(Object) method invocation.
     * 
     * @param node MethodInvocation
     * @param expression ExpressionResult
     * @param arguments ExpressionResult[]
     * @return ExpressionResult
     */
    private ExpressionResult processEquals(VariableStates variableStates, MethodInvocation node, ExpressionResult expression, ExpressionResult[] arguments) {
        ReferenceValueSet argumentValue = (ReferenceValueSet)arguments[0].getValue();
        // An argument whose value type is not Boolean is answered as never equal.
        if(ITypeBindingUtilities.isType(argumentValue.getType().getTypeBinding(), "java.lang", "Boolean")) { //$NON-NLS-1$ //$NON-NLS-2$
            ITypeBinding type = node.resolveMethodBinding().getDeclaringClass();
            IVariableBinding valueField = BindingUtilities.getFields(type, VALUE_FIELD_NAME)[0];
            ReferenceValueSet thisValue = (ReferenceValueSet)expression.getValue();
            Variable thisValueVariable = (Variable)thisValue.getField(valueField);
            BooleanValueSet thisValueValue = (BooleanValueSet)thisValueVariable.getValue(variableStates);
            argumentValue = (ReferenceValueSet)arguments[0].getValue();
            Variable argumentValueVariable = (Variable)argumentValue.getField(valueField);
            BooleanValueSet argumentValueValue = (BooleanValueSet)argumentValueVariable.getValue(variableStates);
            if(thisValueValue.isSingleton() && argumentValueValue.isSingleton()) {
                // Two singletons are equal exactly when both are false or both are true; if either
                // side can hold both booleans, the answer is ANY_VALUE.
                if(thisValueValue.isOnlyFalse() == argumentValueValue.isOnlyFalse()) return new ExpressionResult(null, BooleanValueSet.TRUE_VALUE);
                return new ExpressionResult(null, BooleanValueSet.FALSE_VALUE);
            }
            return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        return new ExpressionResult(null, BooleanValueSet.FALSE_VALUE);
    }

    private static final String HASH_CODE_METHOD        = "hashCode"; //$NON-NLS-1$

    /**
     * Process the hashCode() method invocation.
     * 
     * @param node MethodInvocation
     * @param expression ExpressionResult
     * @return ExpressionResult
     */
    private ExpressionResult processHashCode(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        ITypeBinding type = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(type, VALUE_FIELD_NAME)[0];
        ReferenceValueSet thisValue = (ReferenceValueSet)expression.getValue();
        Variable thisValueVariable = (Variable)thisValue.getField(valueField);
        BooleanValueSet thisValueValue = (BooleanValueSet)thisValueVariable.getValue(variableStates);
        IntegerValueSet result;
        // These are the hash codes java.lang.Boolean defines, 1237 for false and 1231 for true;
        // any set that is neither only false nor only true gives both codes.
        if(thisValueValue.isOnlyFalse()) result = IntegerValueSet.forInt(1237);
        else if(thisValueValue.isOnlyTrue()) result = IntegerValueSet.forInt(1231);
        else result = IntegerValueSet.forInts(new int[] {1231, 1237});
        return new ExpressionResult(null, result);
    }

    private static final String TO_STRING_METHOD        = "toString"; //$NON-NLS-1$

    /**
     * Process the toString() method invocation.
     * 
     * @param node MethodInvocation
     * @param expression ExpressionResult
     * @return ExpressionResult
     */
    private ExpressionResult processToString(VariableStates variableStates, MethodInvocation node, ExpressionResult expression) {
        ITypeBinding type = node.resolveMethodBinding().getDeclaringClass();
        IVariableBinding valueField = BindingUtilities.getFields(type, VALUE_FIELD_NAME)[0];
        ReferenceValueSet thisValue = (ReferenceValueSet)expression.getValue();
        Variable thisValueVariable = (Variable)thisValue.getField(valueField);
        BooleanValueSet thisValueValue = (BooleanValueSet)thisValueVariable.getValue(variableStates);
        // Builds the same exact string set as the static toString(boolean), but from the
        // receiver's value field read in variableStates.
        StringValueSet result = (StringValueSet)ValueSetFactory.createNonNullValue(node.getAST().resolveWellKnownType(STRING_CLASS));
        if(thisValueValue.contains(false)) result.addKnownValue(FALSE_STRING);
        if(thisValueValue.contains(true)) result.addKnownValue(TRUE_STRING);
        result.setHasUnknownValues(false);
        return new ExpressionResult(null, result);
    }

}
