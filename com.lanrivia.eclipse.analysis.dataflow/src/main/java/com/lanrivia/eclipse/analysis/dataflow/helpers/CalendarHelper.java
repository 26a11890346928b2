/*
 * Models java.util.Calendar objects for the dataflow analysis by treating each calendar field of a
 * tracked object as a named pseudo-variable on that object's reference value set. The two public
 * process methods get a constructor call or a method invocation together with the already
 * evaluated receiver and argument results. GregorianCalendar constructors seed fields from their
 * arguments, Calendar.get reads one field, and Calendar.set writes one or several fields into the
 * current variable states. Field variables are created on first access through getFieldVariable,
 * optionally range-constrained, with an accessor built on Calendar.get(int) and
 * Calendar.set(int,int).
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.variables.ConstrainedPseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.MethodBasedAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Holds no instance state of its own: all it knows about a calendar object lives in the
 * pseudo-variables of that object's ReferenceValueSet and in the VariableStates passed to each
 * call.
 */
public class CalendarHelper
    extends MemberDecoratorHelper {

  // Indexed by the java.util.Calendar field constants
  private static final String[] VARIABLE_NAMES = {"ERA",
                                                  "YEAR",
                                                  "MONTH",
                                                  "WEEK_OF_YEAR",
                                                  "WEEK_OF_MONTH",
                                                  "DAY_OF_MONTH",
                                                  "DAY_OF_YEAR",
                                                  "DAY_OF_WEEK",
                                                  "DAY_OF_WEEK_IN_MONTH",
                                                  "AM_PM",
                                                  "HOUR",
                                                  "HOUR_OF_DAY",
                                                  "MINUTE",
                                                  "SECOND",
                                                  "MILLISECOND",
                                                  "ZONE_OFFSET",
                                                  "DST_OFFSET"};

  /**
   * Only creations of java.util.GregorianCalendar are recognised, and the constructor overload is
   * picked solely by argument count. Counts 3, 5, 6 and 7 copy their argument values into calendar
   * fields; any other count yields a plain non-null reference with no field values written.
   */
  public ExpressionResult process(MemberDecorator memberDecorator,
                                  ClassInstanceCreation node,
                                  ExpressionResult expression,
                                  ExpressionResult[] arguments) {
    // The created type serves both for the recognition check and as the type of the new reference
    // value.
    ITypeBinding resultType = node.resolveTypeBinding();
    if (!ITypeBindingUtilities.isType(resultType,
                                      "java.util",
                                      "GregorianCalendar")) {
      // Creations of any other type return null.
      return null;
    }
    // The get(int) and set(int,int) lookups in createFieldVariable run against this binding, the
    // superclass of GregorianCalendar, which is java.util.Calendar.
    ITypeBinding calendarType = resultType.getSuperclass();
    int argumentCount = arguments.length;
    // Matches (year, month, dayOfMonth).
    if (argumentCount == 3) {
      return processGregorianCalendar3(memberDecorator.getCurrentStates(),
                                       node,
                                       calendarType,
                                       arguments);
    }
    // Matches (year, month, dayOfMonth, hourOfDay, minute).
    if (argumentCount == 5) {
      return processGregorianCalendar5(memberDecorator.getCurrentStates(),
                                       node,
                                       calendarType,
                                       arguments);
    }
    // As the five-argument form, plus second.
    if (argumentCount == 6) {
      return processGregorianCalendar6(memberDecorator.getCurrentStates(),
                                       node,
                                       calendarType,
                                       arguments);
    }
    // As the six-argument form, plus millisecond.
    if (argumentCount == 7) {
      return processGregorianCalendar7(memberDecorator.getCurrentStates(),
                                       node,
                                       calendarType,
                                       arguments);
    }
    // Fallback for the other arities, such as the no-argument constructor: the object is known to
    // be non-null, but no field variable is defined or written for it here.
    ReferenceValueSet resultValue = (ReferenceValueSet) ValueSetFactory.createNonNullValue(resultType);
    // The null first argument means the result carries only a value and is not tied to any
    // variable.
    return new ExpressionResult(null,
                                resultValue);
  }

  /**
   * Matches invocations whose resolved method is declared in java.util.Calendar. Among static
   * methods only getInstance is modelled; among instance methods, get with one argument and set
   * with two, three, five or six arguments. Everything else returns null.
   */
  public ExpressionResult process(MemberDecorator memberDecorator,
                                  MethodInvocation node,
                                  ExpressionResult expression,
                                  ExpressionResult[] arguments) {
    // JDT returns null here when the invocation's binding cannot be resolved, so such calls are
    // not modelled.
    IMethodBinding methodBinding = node.resolveMethodBinding();
    if (methodBinding == null) {
      return null;
    }
    // The declaring class, not the receiver's static type, decides the match; it is also passed on
    // as the calendar type used to build field variables.
    ITypeBinding declaringClass = methodBinding.getDeclaringClass();
    if (!ITypeBindingUtilities.isType(declaringClass,
                                      "java.util",
                                      "Calendar")) {
      return null;
    }
    String methodName = methodBinding.getName();
    int argumentCount = arguments.length;
    // Everything below runs inside a catch-all, so any exception while modelling ends in a null
    // result rather than propagating to the caller.
    try {
      if (Modifier.isStatic(methodBinding.getModifiers())) {
        if (methodName.equals("getAvailableLocales")
            && argumentCount == 0) {
          return null;
        }
        // Every static method other than getInstance, whatever its arity, returns null.
        if (!methodName.equals("getInstance")) {
          return null;
        }
        // All getInstance overloads, whatever TimeZone or Locale arguments they take, map to the
        // same kind of result.
        return processGetInstance(memberDecorator.getCurrentStates(),
                                  node,
                                  arguments);
      }
      // get(field): yields a result only when the field index is a single known value.
      if (methodName.equals("get")
          && argumentCount == 1) {
        return processGet(memberDecorator.getCurrentStates(),
                          node,
                          declaringClass,
                          expression,
                          arguments);
      }
      // set(field, value).
      if (methodName.equals("set")
          && argumentCount == 2) {
        return processSet2(memberDecorator.getCurrentStates(),
                           node,
                           declaringClass,
                           expression,
                           arguments);
      }
      // set(year, month, date).
      if (methodName.equals("set")
          && argumentCount == 3) {
        return processSet3(memberDecorator.getCurrentStates(),
                           node,
                           declaringClass,
                           expression,
                           arguments);
      }
      // set(year, month, date, hourOfDay, minute).
      if (methodName.equals("set")
          && argumentCount == 5) {
        return processSet5(memberDecorator.getCurrentStates(),
                           node,
                           declaringClass,
                           expression,
                           arguments);
      }
      // Any other instance method, for example add(field, amount) or a set with four arguments,
      // returns null without touching the states.
      if (!methodName.equals("set")
          || argumentCount != 6) {
        return null;
      }
      // set(year, month, date, hourOfDay, minute, second).
      return processSet6(memberDecorator.getCurrentStates(),
                         node,
                         declaringClass,
                         expression,
                         arguments);
    } catch (Throwable e) {
      // Catches, for instance, a cast failure when an index value is not an IntegerValueSet, the
      // IllegalArgumentException from createFieldVariable, or the null field variable that
      // getFieldVariable returns for an out-of-range index such as 99, whose later use throws.
      return null;
    }
  }

  /**
   * Argument i is written into the field at fieldIndexes[i]: arguments[0] goes to index 1 (YEAR),
   * arguments[1] to index 2 (MONTH), arguments[2] to index 5 (DAY_OF_MONTH).
   */
  private ExpressionResult processGregorianCalendar3(VariableStates variableStates,
                                                     ClassInstanceCreation node,
                                                     ITypeBinding calendarType,
                                                     ExpressionResult[] arguments) {
    int[] fieldIndexes = {1, 2, 5};
    // The field pseudo-variables defined below hang off this new reference value, which is also
    // the value the result carries.
    ReferenceValueSet instance = (ReferenceValueSet) ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
    for (int i = 0; i < fieldIndexes.length; i++) {
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     instance,
                                                     fieldIndexes[i]);
      // The argument value is written through the field variable into the supplied VariableStates.
      fieldVariable.setValue(variableStates,
                             arguments[i].getValue());
    }
    // Like the fallback path, the result has no variable, only the new reference value.
    return new ExpressionResult(null,
                                instance);
  }

  /**
   * Indexes 11 and 12 are HOUR_OF_DAY and MINUTE, so the hour argument is tracked on the 24-hour
   * field, with bounds 0 and 23, rather than on HOUR.
   */
  private ExpressionResult processGregorianCalendar5(VariableStates variableStates,
                                                     ClassInstanceCreation node,
                                                     ITypeBinding calendarType,
                                                     ExpressionResult[] arguments) {
    int[] fieldIndexes = {1, 2, 5, 11, 12};
    ReferenceValueSet instance = (ReferenceValueSet) ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
    for (int i = 0; i < fieldIndexes.length; i++) {
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     instance,
                                                     fieldIndexes[i]);
      fieldVariable.setValue(variableStates,
                             arguments[i].getValue());
    }
    return new ExpressionResult(null,
                                instance);
  }

  /**
   * Extends the five-argument mapping with index 13, SECOND.
   */
  private ExpressionResult processGregorianCalendar6(VariableStates variableStates,
                                                     ClassInstanceCreation node,
                                                     ITypeBinding calendarType,
                                                     ExpressionResult[] arguments) {
    int[] fieldIndexes = {1, 2, 5, 11, 12, 13};
    ReferenceValueSet instance = (ReferenceValueSet) ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
    for (int i = 0; i < fieldIndexes.length; i++) {
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     instance,
                                                     fieldIndexes[i]);
      fieldVariable.setValue(variableStates,
                             arguments[i].getValue());
    }
    return new ExpressionResult(null,
                                instance);
  }

  /**
   * Extends the six-argument mapping with index 14, MILLISECOND, which has bounds 0 and 999.
   */
  private ExpressionResult processGregorianCalendar7(VariableStates variableStates,
                                                     ClassInstanceCreation node,
                                                     ITypeBinding calendarType,
                                                     ExpressionResult[] arguments) {
    int[] fieldIndexes = {1, 2, 5, 11, 12, 13, 14};
    ReferenceValueSet instance = (ReferenceValueSet) ValueSetFactory.createNonNullValue(node.resolveTypeBinding());
    for (int i = 0; i < fieldIndexes.length; i++) {
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     instance,
                                                     fieldIndexes[i]);
      fieldVariable.setValue(variableStates,
                             arguments[i].getValue());
    }
    return new ExpressionResult(null,
                                instance);
  }

  /**
   * The states and the arguments are not used: the result is a fresh non-null value typed by the
   * invocation's resolved return type, with no field variables defined here.
   */
  private ExpressionResult processGetInstance(VariableStates variableStates,
                                              MethodInvocation node,
                                              ExpressionResult[] arguments) {
    return new ExpressionResult(null,
                                ValueSetFactory.createNonNullValue(node.resolveTypeBinding()));
  }

  /**
   * Only a singleton index can be modelled. With an index set holding just 2, getMinValue gives 2,
   * the MONTH variable is fetched or created on the receiver's value set, and its current value in
   * the states becomes the result, paired with that variable. A non-singleton index, such as a
   * range from 1 to 5, returns null.
   */
  private ExpressionResult processGet(VariableStates variableStates,
                                      MethodInvocation node,
                                      ITypeBinding calendarType,
                                      ExpressionResult expression,
                                      ExpressionResult[] arguments) {
    ValueSet expressionValue = expression.getValue();
    ValueSet indexValue = arguments[0].getValue();
    if (indexValue.isSingleton()) {
      // For a singleton set the minimum is its only value; the cast assumes the int argument is
      // modelled by an IntegerValueSet.
      long index = ((IntegerValueSet) indexValue).getMinValue();
      // The receiver's value is cast to ReferenceValueSet because field variables are defined on
      // reference value sets.
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     (ReferenceValueSet) expressionValue,
                                                     index);
      return new ExpressionResult(fieldVariable,
                                  fieldVariable.getValue(variableStates));
    }
    return null;
  }

  /**
   * Follows the same singleton rule as processGet, then writes the new value and returns it
   * together with the field variable. With a non-singleton field index nothing is written and null
   * is returned.
   */
  private ExpressionResult processSet2(VariableStates variableStates,
                                       MethodInvocation node,
                                       ITypeBinding calendarType,
                                       ExpressionResult expression,
                                       ExpressionResult[] arguments) {
    ValueSet expressionValue = expression.getValue();
    ValueSet indexValue = arguments[0].getValue();
    ValueSet valueValue = arguments[1].getValue();
    if (indexValue.isSingleton()) {
      long index = ((IntegerValueSet) indexValue).getMinValue();
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     (ReferenceValueSet) expressionValue,
                                                     index);
      fieldVariable.setValue(variableStates,
                             valueValue);
      return new ExpressionResult(fieldVariable,
                                  valueValue);
    }
    return null;
  }

  /**
   * Uses the same index mapping as the three-argument constructor, but writes to the receiver's
   * value set instead of a new one, and returns null after the writes.
   */
  private ExpressionResult processSet3(VariableStates variableStates,
                                       MethodInvocation node,
                                       ITypeBinding calendarType,
                                       ExpressionResult expression,
                                       ExpressionResult[] arguments) {
    int[] fieldIndexes = {1, 2, 5};
    ValueSet expressionValue = expression.getValue();
    for (int i = 0; i < fieldIndexes.length; i++) {
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     (ReferenceValueSet) expressionValue,
                                                     fieldIndexes[i]);
      fieldVariable.setValue(variableStates,
                             arguments[i].getValue());
    }
    return null;
  }

  /**
   * Writes YEAR, MONTH and DAY_OF_MONTH, then HOUR_OF_DAY and MINUTE, from the five arguments in
   * order.
   */
  private ExpressionResult processSet5(VariableStates variableStates,
                                       MethodInvocation node,
                                       ITypeBinding calendarType,
                                       ExpressionResult expression,
                                       ExpressionResult[] arguments) {
    int[] fieldIndexes = {1, 2, 5, 11, 12};
    ValueSet expressionValue = expression.getValue();
    for (int i = 0; i < fieldIndexes.length; i++) {
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     (ReferenceValueSet) expressionValue,
                                                     fieldIndexes[i]);
      fieldVariable.setValue(variableStates,
                             arguments[i].getValue());
    }
    return null;
  }

  /**
   * Adds SECOND to the five-argument mapping; MILLISECOND is not written by any set overload
   * handled here.
   */
  private ExpressionResult processSet6(VariableStates variableStates,
                                       MethodInvocation node,
                                       ITypeBinding calendarType,
                                       ExpressionResult expression,
                                       ExpressionResult[] arguments) {
    int[] fieldIndexes = {1, 2, 5, 11, 12, 13};
    ValueSet expressionValue = expression.getValue();
    for (int i = 0; i < fieldIndexes.length; i++) {
      PseudoVariable fieldVariable = getFieldVariable(calendarType,
                                                     (ReferenceValueSet) expressionValue,
                                                     fieldIndexes[i]);
      fieldVariable.setValue(variableStates,
                             arguments[i].getValue());
    }
    return null;
  }

  /**
   * Returns null for an index outside 0 to 16. Lookup uses the name from VARIABLE_NAMES, while
   * creation defines the variable under the string in the createFieldVariable switch, so both must
   * spell each field identically or every access would miss the lookup and define the variable
   * anew.
   */
  private PseudoVariable getFieldVariable(ITypeBinding calendarType,
                                          ReferenceValueSet valueSet,
                                          long fieldIndex) {
    String variableName = getVariableName(fieldIndex);
    if (variableName == null) {
      return null;
    }
    // Reusing the defined variable means get and set calls on the same value set address the same
    // field variable.
    PseudoVariable fieldVariable = valueSet.getPseudoVariable(variableName);
    if (fieldVariable == null) {
      // The narrowing cast cannot wrap, since getVariableName has already limited the index to 0
      // to 16.
      fieldVariable = createFieldVariable(calendarType,
                                          valueSet,
                                          (int) fieldIndex);
    }
    return fieldVariable;
  }

  /**
   * The index is a long because it comes from IntegerValueSet.getMinValue. The range check runs
   * before the int cast: without it, 4294967297 would narrow to 1 and be read as YEAR.
   */
  private String getVariableName(long fieldIndex) {
    if (fieldIndex < 0
        || fieldIndex >= VARIABLE_NAMES.length) {
      return null;
    }
    return VARIABLE_NAMES[(int) fieldIndex];
  }

  /**
   * Chooses a value constraint for each field; fields given null get a plain, unconstrained
   * pseudo-variable.
   */
  private PseudoVariable createFieldVariable(ITypeBinding calendarType,
                                             ReferenceValueSet valueSet,
                                             int index) {
    switch (index) {
      // ERA has bounds 0 and 1.
      case 0 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "ERA",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       0L,
                                                       1L));
      // YEAR is limited only to non-negative ints.
      case 1 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "YEAR",
                                   IntegerValueSet.NON_NEGATIVE_INTS);
      // MONTH has bounds 0 and 12; the upper bound is 12, not 11.
      case 2 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "MONTH",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       0L,
                                                       12L));
      // WEEK_OF_YEAR, WEEK_OF_MONTH, DAY_OF_MONTH and DAY_OF_YEAR carry no constraint.
      case 3 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "WEEK_OF_YEAR",
                                   null);
      case 4 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "WEEK_OF_MONTH",
                                   null);
      case 5 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "DAY_OF_MONTH",
                                   null);
      case 6 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "DAY_OF_YEAR",
                                   null);
      // DAY_OF_WEEK is one-based, with bounds 1 and 7, unlike the zero-based hour and minute
      // fields.
      case 7 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "DAY_OF_WEEK",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       1L,
                                                       7L));
      case 8 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "DAY_OF_WEEK_IN_MONTH",
                                   null);
      case 9 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "AM_PM",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       0L,
                                                       1L));
      // HOUR covers the 12-hour clock with bounds 0 and 11, while HOUR_OF_DAY below has bounds 0
      // and 23.
      case 10 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "HOUR",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       0L,
                                                       11L));
      case 11 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "HOUR_OF_DAY",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       0L,
                                                       23L));
      case 12 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "MINUTE",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       0L,
                                                       59L));
      case 13 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "SECOND",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       0L,
                                                       59L));
      // MILLISECOND has bounds 0 and 999.
      case 14 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "MILLISECOND",
                                   new IntegerValueSet(IntegerValueSet.TYPE_INT,
                                                       0L,
                                                       999L));
      // The two offset fields, ZONE_OFFSET and DST_OFFSET, carry no constraint.
      case 15 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "ZONE_OFFSET",
                                   null);
      case 16 :
        return createFieldVariable(calendarType,
                                   valueSet,
                                   "DST_OFFSET",
                                   null);
    }
    // Reached only for an index outside 0 to 16, which getFieldVariable filters out before
    // calling.
    return null;
  }

  /**
   * Builds an accessor that reads the field through Calendar.get(int) and writes it through
   * Calendar.set(int,int), then defines it on the value set under fieldName. Throws
   * IllegalArgumentException naming the type when either method cannot be found on calendarType.
   */
  private PseudoVariable createFieldVariable(ITypeBinding calendarType,
                                             ReferenceValueSet valueSet,
                                             String fieldName,
                                             IntegerValueSet constraint) {
    IMethodBinding getMethod = ASTNodeUtilities.findMethod(calendarType,
                                                           "get(I)");
    IMethodBinding setMethod = ASTNodeUtilities.findMethod(calendarType,
                                                           "set(I,I)");
    if (getMethod == null
        || setMethod == null) {
      throw new IllegalArgumentException("Invalid binding for java.util.Calendar: "
                                         + calendarType.getQualifiedName());
    }
    // The same fieldName is both the variable's name and the name of the static int constant in
    // the generated access expression, so it must be a real static field of java.util.Calendar.
    ExecutableExpression fieldAccessExpression = FieldAccessExpression.forStaticField("java.util",
                                                                                      "Calendar",
                                                                                      TypeExpression.forPrimitiveType("int"),
                                                                                      fieldName);
    // Without a constraint the accessor goes into a plain PseudoVariable. The set argument list
    // leaves its second slot, the value position of set(int,int), as null.
    if (constraint == null) {
      return valueSet.definePseudoVariable(fieldName,
                                           new PseudoVariable(new MethodBasedAccessor(getMethod,
                                                                                      new ExecutableExpression[] {fieldAccessExpression},
                                                                                      setMethod,
                                                                                      new ExecutableExpression[] {
                                                                                          fieldAccessExpression,
                                                                                          null}),
                                                              valueSet));
    } else {
      // With a constraint the same accessor is wrapped in a ConstrainedPseudoVariable that carries
      // the field's bounds.
      return valueSet.definePseudoVariable(fieldName,
                                           new ConstrainedPseudoVariable(constraint,
                                                                         new MethodBasedAccessor(getMethod,
                                                                                                 new ExecutableExpression[] {fieldAccessExpression},
                                                                                                 setMethod,
                                                                                                 new ExecutableExpression[] {
                                                                                                     fieldAccessExpression,
                                                                                                     null}),
                                                                         valueSet));
    }
  }
}
