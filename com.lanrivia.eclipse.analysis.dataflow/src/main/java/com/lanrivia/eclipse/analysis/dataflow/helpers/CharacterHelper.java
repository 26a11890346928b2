/*
 * Models java.lang.Character for a dataflow analysis, so that Character constructor calls and
 * method invocations are evaluated on abstract value sets rather than on concrete chars. Boxing
 * and unboxing read or write the Character "value" field of a ReferenceValueSet through the given
 * VariableStates, and valueOf, charValue, equals, hashCode and the instance toString are built on
 * that field. The static predicates list every possible int of the argument when there are fewer
 * than ValueSet.MAX_VALUE_COUNT, run the real test on each, and widen to BooleanValueSet.ANY_VALUE
 * once both outcomes have appeared. A null result from either process overload means the call was
 * not evaluated, and the MethodInvocation overload also turns any Throwable raised by a handler
 * into null.
 */
package com.lanrivia.eclipse.analysis.dataflow.helpers;

import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecorator;
import com.lanrivia.eclipse.analysis.dataflow.decorator.MemberDecoratorHelper;
import com.lanrivia.eclipse.analysis.dataflow.stack.ExpressionResult;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.util.BindingUtilities;
import com.lanrivia.eclipse.analysis.dataflow.util.CharacterUtilities;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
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
 * The CharacterHelper is used to evaluate for method invocations associated with Characters.
 */
public class CharacterHelper extends MemberDecoratorHelper {
  /**
   * Name of the Character field that holds the primitive char; box, unbox, the constructor handler
   * and the instance handlers all look it up with BindingUtilities.getFields and take element [0],
   * so an empty lookup result throws ArrayIndexOutOfBoundsException at that point.
   */
  private static final String VALUE_FIELD_NAME = "value";  

  /**
   * Boxes the given primitive char value in a reference type Character.
   * 
   * @param variableStates the current state of the variables
   * @param characterType the Character type
   * @param charValue the int value to box into a Character value
   * @return the Character reference that corresponds to the given primitive int value
   */
  public static ReferenceValueSet box(VariableStates variableStates, ITypeBinding characterType, IntegerValueSet charValue) {
    // The new reference is created as non-null, matching the rule that boxing a primitive never
    // yields null; the caller's characterType is used as given and is not checked here, unlike in
    // unbox.
    ReferenceValueSet resultValue = (ReferenceValueSet)ValueSetFactory.createNonNullValue(characterType);
    // Picks the first field named "value" on characterType and gets the Variable for it inside
    // this particular reference, so the char is stored per instance rather than per type.
    Variable valueVariable = resultValue.getField(BindingUtilities.getFields(characterType, VALUE_FIELD_NAME)[0]);
    // The char is written into the supplied VariableStates, so the boxed value is only visible to
    // later reads that use these same states; unbox reads it back through the same field and
    // states.
    valueVariable.setValue(variableStates, charValue);
    // The returned reference already carries its char, so callers such as processValueOf can push
    // it straight onto the expression stack.
    return resultValue;
  }
  
  /**
   * Unbox the given Character reference value into a primitive char value.
   * 
   * @param variableStates the current state of the variables
   * @param charValue the Character reference to unbox to a primitive char value
   * @return the primitive char for the given Character reference
   * @exception IllegalArgumentException if the type of the reference set is not java.lang.Character. 
   */
  public static IntegerValueSet unbox(VariableStates variableStates, ReferenceValueSet charValue) {
    // The type comes from the reference set itself rather than from the call site, so unbox works
    // on any value set whose type resolves to Character, whatever declared type the expression
    // had.
    ITypeBinding characterType = charValue.getType().getTypeBinding();
    // Guards the field lookup below: without this check a reference of some other type would be
    // searched for a "value" field of the wrong meaning; processEquals relies on this throw to
    // give up when the argument of equals is not a Character.
    if (!ITypeBindingUtilities.isType(characterType, "java.lang", "Character")) {
      throw new IllegalArgumentException("Cannot unbox a non-Character value");
    }
    IVariableBinding valueField = BindingUtilities.getFields(characterType, VALUE_FIELD_NAME)[0];
    Variable valueVariable = charValue.getField(valueField);
    // The cast assumes the field's value set is an IntegerValueSet, as box and the constructor
    // handler write it; any other set makes this throw ClassCastException.
    return (IntegerValueSet)valueVariable.getValue(variableStates);
  }
  
  /**
   * Processes the given class instance creation and arguments as applied to the member decorator.
   * Possible resulting actions include creating a new ReferenceValueSet based on the class instance
   * create at the given ClassInstanceCreation Node. If the method is not evaluated,
   * the return must be null.
   * 
   * @param memberDecorator the member decorator
   * @param node the class instance creation
   * @param expression the expression information associated with the return
   * @param arguments the arguments applied to the method
   * @return the result to be pushed on the the expression stack or null if
   * not evaluated
   */
  @Override
  public ExpressionResult process(
      MemberDecorator memberDecorator, ClassInstanceCreation node,
      ExpressionResult expression, ExpressionResult[] arguments) {
    
    // The type of the created instance decides whether this helper applies; a null binding or any
    // type other than java.lang.Character returns null so other helpers can handle the creation.
    ITypeBinding resultType = node.resolveTypeBinding();
    if (!ITypeBindingUtilities.isType(resultType, "java.lang", "Character")) {
      return null;
    }
    // Only the one-argument constructor Character(char) is modeled; any other count still yields a
    // Character reference, but with its value field left unset and a trace message recorded.
    int argumentCount = arguments.length;
    // The reference is created before the argument checks, so even a malformed or unexpected call
    // produces a non-null Character result instead of being left unevaluated.
    ReferenceValueSet resultValue = (ReferenceValueSet)ValueSetFactory.createNonNullValue(resultType);
    if (argumentCount == 1) {
      // The argument's value set is read once here and used both for the type check and, when it
      // fits, as the stored char.
      ValueSet argumentValue = arguments[0].getValue();
      Variable valueVariable = resultValue.getField(BindingUtilities.getFields(resultType, VALUE_FIELD_NAME)[0]);
      // Only an IntegerValueSet can be stored as the char; any other kind of value set leaves the
      // field untouched and only produces a trace naming that set's class.
      if (argumentValue instanceof IntegerValueSet) {
        // The char is written into the member decorator's current states, the same states
        // processValueOf and the instance handlers read through getCurrentStates.
        valueVariable.setValue(memberDecorator.getCurrentStates(), argumentValue);
      }
      else {
        // Reports the argument kind under the incompleteInformation trace option; the trace does
        // not stop the creation, which still returns the reference built above.
        Tracer.trace(
            "com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", 
            new StringBuffer("Wrong type for argument to Character constructor: ").append(argumentValue.getClass().getName()).toString());
      }
    }
    else {
      // Traces the unexpected count, for example 0 or 2 arguments, and falls through to return the
      // reference without a stored char.
      Tracer.trace(
          "com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", 
          new StringBuffer("Wrong number of arguments to Character constructor: ").append(argumentCount).toString());
    }
    // The first slot of the ExpressionResult is null because a freshly created object is not bound
    // to any existing variable.
    return new ExpressionResult(null, resultValue);
  }
  
  /**
   * Processes the given method invocation and arguments as applied to the member decorator.
   * Possible resulting actions include modifying snapshots and states in the member
   * decorator. If the method is not evaluated, the return must be null.
   * 
   * @param memberDecorator the member decorator
   * @param node the method invocation
   * @param expression the expression information associated with the expression of the method invocation
   * @param arguments the arguments applied to the method
   * @return the result to be pushed on the the expression stack or null if
   * not evaluated
   */
  @Override
  public ExpressionResult process(
      MemberDecorator memberDecorator, MethodInvocation node,
      ExpressionResult expression, ExpressionResult[] arguments) {
    
    // A null binding means the call could not be resolved, so the method cannot be identified and
    // the call is left unevaluated.
    IMethodBinding methodBinding = node.resolveMethodBinding();
    if (methodBinding == null) {
      return null;
    }
    // Only methods declared on Character itself are handled; a call inherited from Object through
    // a Character receiver would have Object as its declaring class and so would be skipped here.
    if (!ITypeBindingUtilities.isType(methodBinding.getDeclaringClass(), "java.lang", "Character")) {
      return null;
    }
    // Dispatch below is by simple name only, so every overload of a name reaches the same handler,
    // and the handler must cope with each overload's argument list.
    String methodName = methodBinding.getName();
    // Every handler runs inside this try, so a ClassCastException from an unexpected value set, an
    // ArrayIndexOutOfBoundsException from a missing argument or field, or any other Throwable ends
    // in the null return at the end rather than escaping.
    try {
      // Static and instance methods are split because toString exists in both forms: the static
      // toString(char) converts its argument, while the instance toString() reads the receiver's
      // value field.
      if (Modifier.isStatic(methodBinding.getModifiers())) {
        if (methodName.equals("charCount")) { 
          // charCount only needs the range of the code point, so it is answered from min and max
          // without listing values.
          return processCharCount(node, arguments);
        }
        if (methodName.equals("codePointAt")) { 
          return processCodePointAt(node, arguments);
        }
        if (methodName.equals("codePointAtImpl")) { 
          // The Impl variants are matched by name as well, although they are not part of
          // Character's public API; like most of the code point methods below, their handlers
          // return null, so such calls stay unevaluated.
          return processCodePointAtImpl(node, arguments);
        }
        if (methodName.equals("codePointBefore")) { 
          return processCodePointBefore(node, arguments);
        }
        if (methodName.equals("codePointBeforeImpl")) { 
          return processCodePointBeforeImpl(node, arguments);
        }
        if (methodName.equals("codePointCount")) { 
          return processCodePointCount(node, arguments);
        }
        if (methodName.equals("codePointCountImpl")) { 
          return processCodePointCountImpl(node, arguments);
        }
        if (methodName.equals("digit")) { 
          // digit, forDigit, getDirectionality, getNumericValue and getType all go to handlers
          // that return null, leaving their results to whatever the caller does with an
          // unevaluated call.
          return processDigit(node, arguments);
        }
        if (methodName.equals("forDigit")) { 
          return processForDigit(node, arguments);
        }
        if (methodName.equals("getDirectionality")) { 
          return processGetDirectionality(node, arguments);
        }
        if (methodName.equals("getNumericValue")) { 
          return processGetNumericValue(node, arguments);
        }
        if (methodName.equals("getType")) { 
          return processGetType(node, arguments);
        }
        if (methodName.equals("isDefined")) { 
          // Most single-argument predicates from here on share one enumeration scheme over the
          // argument's possible values, differing only in the test they apply.
          return processIsDefined(node, arguments);
        }
        if (methodName.equals("isDigit")) { 
          return processIsDigit(node, arguments);
        }
        if (methodName.equals("isHighSurrogate")) { 
          return processIsHighSurrogate(node, arguments);
        }
        if (methodName.equals("isISOControl")) { 
          return processIsISOControl(node, arguments);
        }
        if (methodName.equals("isIdentifierIgnorable")) { 
          return processIsIdentifierIgnorable(node, arguments);
        }
        if (methodName.equals("isJavaIdentifierPart")) { 
          return processIsJavaIdentifierPart(node, arguments);
        }
        if (methodName.equals("isJavaIdentifierStart")) { 
          return processIsJavaIdentifierStart(node, arguments);
        }
        if (methodName.equals("isJavaLetter")) { 
          // isJavaLetter and isJavaLetterOrDigit take a char, so their handlers call Character
          // directly with the value cast to char instead of going through CharacterUtilities.
          return processIsJavaLetter(node, arguments);
        }
        if (methodName.equals("isJavaLetterOrDigit")) { 
          return processIsJavaLetterOrDigit(node, arguments);
        }
        if (methodName.equals("isLetter")) { 
          return processIsLetter(node, arguments);
        }
        if (methodName.equals("isLetterOrDigit")) { 
          return processIsLetterOrDigit(node, arguments);
        }
        if (methodName.equals("isLowSurrogate")) { 
          return processIsLowSurrogate(node, arguments);
        }
        if (methodName.equals("isLowerCase")) { 
          return processIsLowerCase(node, arguments);
        }
        if (methodName.equals("isMirrored")) { 
          return processIsMirrored(node, arguments);
        }
        if (methodName.equals("isSpace")) { 
          return processIsSpace(node, arguments);
        }
        if (methodName.equals("isSpaceChar")) { 
          return processIsSpaceChar(node, arguments);
        }
        if (methodName.equals("isSupplementaryCodePoint")) { 
          return processIsSupplementaryCodePoint(node, arguments);
        }
        if (methodName.equals("isSurrogatePair")) { 
          return processIsSurrogatePair(node, arguments);
        }
        if (methodName.equals("isTitleCase")) { 
          return processIsTitleCase(node, arguments);
        }
        if (methodName.equals("isUnicodeIdentifierPart")) { 
          return processIsUnicodeIdentifierPart(node, arguments);
        }
        if (methodName.equals("isUnicodeIdentifierStart")) { 
          return processIsUnicodeIdentifierStart(node, arguments);
        }
        if (methodName.equals("isUpperCase")) { 
          return processIsUpperCase(node, arguments);
        }
        if (methodName.equals("isValidCodePoint")) { 
          return processIsValidCodePoint(node, arguments);
        }
        if (methodName.equals("isWhitespace")) { 
          return processIsWhitespace(node, arguments);
        }
        if (methodName.equals("offsetByCodePoints")) { 
          return processOffsetByCodePoints(node, arguments);
        }
        if (methodName.equals("offsetByCodePointsImpl")) { 
          return processOffsetByCodePointsImpl(node, arguments);
        }
        if (methodName.equals("reverseBytes")) { 
          return processReverseBytes(node, arguments);
        }
        if (methodName.equals("toChars")) { 
          return processToChars(node, arguments);
        }
        if (methodName.equals("toCodePoint")) { 
          return processToCodePoint(node, arguments);
        }
        if (methodName.equals("toLowerCase")) { 
          // The case-conversion handlers also receive the method binding, because their fallback
          // result depends on whether the chosen overload returns char or int.
          return processToLowerCase(node, methodBinding, arguments);
        }
        if (methodName.equals("toString")) { 
          // This is the static toString(char); the instance toString() is handled in the else
          // branch below with a different overload that reads the receiver.
          return processToString(node, arguments);
        }
        if (methodName.equals("toSurrogates")) { 
          return processToSurrogates(node, arguments);
        }
        if (methodName.equals("toTitleCase")) { 
          return processToTitleCase(node, methodBinding, arguments);
        }
        if (methodName.equals("toUpperCase")) { 
          return processToUpperCase(node, methodBinding, arguments);
        }
        if (methodName.equals("toUpperCaseCharArray")) { 
          // toUpperCaseCharArray returns null and is left unevaluated, while toUpperCaseEx is
          // given the fixed range of non-negative ints without looking at its argument.
          return processToUpperCaseCharArray(node, arguments);
        }
        if (methodName.equals("toUpperCaseEx")) { 
          return processToUpperCaseEx(node, arguments);
        }
        if (methodName.equals("valueOf")) { 
          // valueOf needs the current states because boxing writes the char into the new
          // reference's value field.
          return processValueOf(memberDecorator.getCurrentStates(), node, arguments);
        }
      }
      else {
        if (methodName.equals("charValue")) { 
          // The instance handlers get the receiver's ExpressionResult as expression, since they
          // read the char out of the receiver's value field rather than out of an argument.
          return processCharValue(memberDecorator.getCurrentStates(), node, expression, arguments);
        }
        if (methodName.equals("compareTo")) { 
          return processCompareTo(memberDecorator.getCurrentStates(), node, expression, arguments);
        }
        if (methodName.equals("equals")) { 
          // equals unboxes both the receiver and the argument; if either is not a Character
          // reference, processEquals returns null and the call stays unevaluated.
          return processEquals(memberDecorator.getCurrentStates(), node, expression, arguments);
        }
        if (methodName.equals("hashCode")) { 
          return processHashCode(memberDecorator.getCurrentStates(), node, expression, arguments);
        }
        if (methodName.equals("toString")) { 
          return processToString(memberDecorator.getCurrentStates(), node, expression, arguments);
        }
      }
    }
    catch (Throwable e) { /* ignore this; no trace for failure to process */ }
    // Reached when no handled name matched, when the static/instance split sent a name to the
    // other branch, or when a handler threw; in each case the call is reported as not evaluated.
    return null;
  }
  
  /**
   * Decides how many UTF-16 units the code point needs from its range alone, comparing both ends
   * against Character.MIN_SUPPLEMENTARY_CODE_POINT (0x10000).
   */
  private ExpressionResult processCharCount(MethodInvocation node, ExpressionResult[] arguments) {
    // The argument is assumed to be an IntegerValueSet; any other set throws ClassCastException,
    // which the dispatcher's catch turns into a null result.
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    long minValue = codePointValue.getMinValue();
    long maxValue = codePointValue.getMaxValue();
    IntegerValueSet resultValue;
    // For example, a range [0x10000, 0x10FFFF] lies wholly at or above the threshold, so every
    // value needs a surrogate pair and the result is exactly 2.
    if (minValue >= Character.MIN_SUPPLEMENTARY_CODE_POINT) { // known to be multi-unit
      resultValue = IntegerValueSet.forInt(2);
    }
    else if (maxValue < Character.MIN_SUPPLEMENTARY_CODE_POINT) { // known to be single unit
      // For example, a range ['A', 'Z'], that is [65, 90], lies wholly below 0x10000, so each
      // value is a single char and the result is exactly 1.
      resultValue = IntegerValueSet.forInt(1);
    }
    else { // may be a mixture
      // For example, a range [0, 0x10FFFF] straddles the threshold, so the result is the
      // two-element set {1, 2} rather than an unconstrained int.
      resultValue = IntegerValueSet.forInts(new int[] {1, 2});
    }
    return new ExpressionResult(null, resultValue);
  }
  private ExpressionResult processCodePointAt(MethodInvocation node, ExpressionResult[] arguments) {
    // Returning null marks codePointAt as not evaluated, following the contract documented on
    // process.
    return null;
  }
  private ExpressionResult processCodePointAtImpl(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processCodePointBefore(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processCodePointBeforeImpl(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processCodePointCount(MethodInvocation node, ExpressionResult[] arguments) {
    // codePointCount is likewise not modeled; the null result leaves its value to the caller's
    // handling of unevaluated calls.
    return null;
  }
  private ExpressionResult processCodePointCountImpl(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processDigit(MethodInvocation node, ExpressionResult[] arguments) {
    // digit has radix-dependent results and is not modeled here; null means not evaluated.
    return null;
  }
  private ExpressionResult processForDigit(MethodInvocation node, ExpressionResult[] arguments) {
    // forDigit also returns null, so no char value set is produced for it.
    return null;
  }
  private ExpressionResult processGetDirectionality(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processGetNumericValue(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processGetType(MethodInvocation node, ExpressionResult[] arguments) {
    // getType returns null and so leaves the category of the argument unknown to the analysis.
    return null;
  }
  /**
   * Computes which boolean outcomes isDefined can have for the possible values of its argument.
   */
  private ExpressionResult processIsDefined(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    // Listing values is only attempted when the set holds strictly fewer than MAX_VALUE_COUNT of
    // them; a set at or above that bound goes straight to ANY_VALUE without enumeration.
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      // The two flags record which outcomes have been seen; at the end they give the result: only
      // true, only false, or, if the array was empty, forValues(false, false).
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      // getIntValues gives the concrete ints, which the count check above keeps below
      // MAX_VALUE_COUNT.
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          // The test is run on each concrete value through CharacterUtilities, whose call is
          // declared to throw NoSuchMethodException.
          if (CharacterUtilities.isDefined(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          // If the test cannot be run, nothing is known about the outcome, so both booleans are
          // allowed.
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        // The non-short-circuit & gives the same result as && here because both operands are plain
        // locals; once both outcomes are seen no later value can narrow the result, so the loop
        // stops early.
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      // For example, if every value is defined the flags are (true, false) and forValues gives a
      // set holding only true.
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isDigit; for example values {'0', '7'} give (true, false), so only true, while
   * {'7', 'x'} give both flags and return ANY_VALUE after the second value.
   */
  private ExpressionResult processIsDigit(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isDigit(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isHighSurrogate; for example {0xD800} gives only true and {'A'} gives only
   * false.
   */
  private ExpressionResult processIsHighSurrogate(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          // The (char) cast keeps only the low 16 bits, so a value such as 0x1D800 is tested as
          // 0xD800.
          if (CharacterUtilities.isHighSurrogate((char)values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isISOControl; for example {0x0A} gives only true, {0x41} only false, and
   * {0x0A, 0x41} returns ANY_VALUE.
   */
  private ExpressionResult processIsISOControl(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isISOControl(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isIdentifierIgnorable; for example {0x00} gives only true while {'A'} gives
   * only false.
   */
  private ExpressionResult processIsIdentifierIgnorable(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isIdentifierIgnorable(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isJavaIdentifierPart; for example {'_', 'a', '9'} gives only true and {'-'}
   * gives only false.
   */
  private ExpressionResult processIsJavaIdentifierPart(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isJavaIdentifierPart(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isJavaIdentifierStart; for example {'$', 'a'} gives only true, while {'a',
   * '1'} mixes outcomes and returns ANY_VALUE at the second value.
   */
  private ExpressionResult processIsJavaIdentifierStart(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isJavaIdentifierStart(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isJavaLetter, but the test is Character.isJavaLetter in the running JVM rather
   * than CharacterUtilities, so there is no NoSuchMethodException path.
   */
  private ExpressionResult processIsJavaLetter(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        // The (char) cast matches the char parameter of isJavaLetter; values above 0xFFFF are
        // reduced to their low 16 bits before testing.
        if (Character.isJavaLetter((char)values[i])) {
          canBeTrue = true;
        }
        else {
          canBeFalse = true;
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same direct-Character scheme for isJavaLetterOrDigit; for example {'a', '5'} gives only true
   * and {'+'} gives only false.
   */
  private ExpressionResult processIsJavaLetterOrDigit(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        if (Character.isJavaLetterOrDigit((char)values[i])) {
          canBeTrue = true;
        }
        else {
          canBeFalse = true;
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isLetter; for example {'q'} gives only true and {'!'} gives only false.
   */
  private ExpressionResult processIsLetter(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isLetter(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isLetterOrDigit; for example {'q', '3'} gives only true and {'q', '#'} returns
   * ANY_VALUE.
   */
  private ExpressionResult processIsLetterOrDigit(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isLetterOrDigit(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isLowSurrogate; for example {0xDC00} gives only true.
   */
  private ExpressionResult processIsLowSurrogate(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          // As in isHighSurrogate, the (char) cast reduces each value to its low 16 bits before
          // the test.
          if (CharacterUtilities.isLowSurrogate((char)values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isLowerCase; for example {'a', 'z'} gives only true and {'a', 'A'} returns
   * ANY_VALUE.
   */
  private ExpressionResult processIsLowerCase(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isLowerCase(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isMirrored; for example {'(', ')'} gives only true and {'A'} gives only false.
   */
  private ExpressionResult processIsMirrored(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isMirrored(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same direct-Character scheme for isSpace; for example {' ', '\t'} gives only true, and the
   * char cast applies as in isJavaLetter.
   */
  private ExpressionResult processIsSpace(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        if (Character.isSpace((char)values[i])) {
          canBeTrue = true;
        }
        else {
          canBeFalse = true;
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isSpaceChar; for example {' '} gives only true, while {'\t'} gives only false
   * because a tab is not a space separator.
   */
  private ExpressionResult processIsSpaceChar(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isSpaceChar(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isSupplementaryCodePoint; for example {0x10000} gives only true and {0xFFFF}
   * gives only false.
   */
  private ExpressionResult processIsSupplementaryCodePoint(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isSupplementaryCodePoint(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  private ExpressionResult processIsSurrogatePair(MethodInvocation node, ExpressionResult[] arguments) {
    // isSurrogatePair takes two chars and is not modeled; null means not evaluated.
    return null;
  }
  /**
   * Same scheme for isTitleCase; for example {'A', 'a'} gives only false, since neither is a
   * titlecase letter.
   */
  private ExpressionResult processIsTitleCase(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isTitleCase(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isUnicodeIdentifierPart; for example {'1', 'a'} gives only true and {' '}
   * gives only false.
   */
  private ExpressionResult processIsUnicodeIdentifierPart(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isUnicodeIdentifierPart(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isUnicodeIdentifierStart; for example {'a'} gives only true and {'1'} gives
   * only false.
   */
  private ExpressionResult processIsUnicodeIdentifierStart(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isUnicodeIdentifierStart(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isUpperCase; for example {'A'} gives only true and {'A', 'b'} returns
   * ANY_VALUE.
   */
  private ExpressionResult processIsUpperCase(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isUpperCase(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isValidCodePoint; for example {0x10FFFF} gives only true, and {-1, 65} returns
   * ANY_VALUE because -1 is out of range and 65 is in range.
   */
  private ExpressionResult processIsValidCodePoint(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isValidCodePoint(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }
  /**
   * Same scheme for isWhitespace; for example {'\t', ' '} gives only true, while {0x00A0} gives
   * only false because a no-break space is excluded.
   */
  private ExpressionResult processIsWhitespace(MethodInvocation node, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    BooleanValueSet resultValue;
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      boolean canBeFalse = false;
      boolean canBeTrue = false;
      int[] values = codePointValue.getIntValues();
      for (int i = 0; i < values.length; ++i) {
        try {
          if (CharacterUtilities.isWhitespace(values[i])) {
            canBeTrue = true;
          }
          else {
            canBeFalse = true;
          }
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
        if (canBeFalse & canBeTrue) {
          return new ExpressionResult(null, BooleanValueSet.ANY_VALUE);
        }
      }
      resultValue = BooleanValueSet.forValues(canBeTrue, canBeFalse);
    }
    else {
      resultValue = BooleanValueSet.ANY_VALUE;
    }
    return new ExpressionResult(null, resultValue);
  }

  private ExpressionResult processOffsetByCodePoints(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processOffsetByCodePointsImpl(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processReverseBytes(MethodInvocation node, ExpressionResult[] arguments) {
    // reverseBytes returns null, so its result is left unevaluated.
    return null;
  }
  private ExpressionResult processToChars(MethodInvocation node, ExpressionResult[] arguments) {
    // toChars produces an array and is not modeled; null means not evaluated.
    return null;
  }
  private ExpressionResult processToCodePoint(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  /**
   * Maps each possible value through toLowerCase and returns the set of results, or a type-wide
   * range when the values cannot be listed or mapped.
   */
  private ExpressionResult processToLowerCase(MethodInvocation node, IMethodBinding methodBinding, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      int[] values = codePointValue.getIntValues();
      int valueCount = values.length;
      // The result array keeps the input's length and order; for example inputs {'A', 'b'}, that
      // is {65, 98}, map to {97, 98}.
      int[] resultValues = new int[valueCount];
      for (int i = 0; i < valueCount; ++i) {
        try {
          resultValues[i] = CharacterUtilities.toLowerCase(values[i]);
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          // The fallback depends on the overload: toLowerCase(char) gives the full char range, and
          // toLowerCase(int) gives all non-negative ints.
          if (methodBinding.getReturnType().getName().equals("char")) {
            return new ExpressionResult(null, IntegerValueSet.forChar());
          }
          else {
            return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
          }
        }
      }
      // forInts receives the mapped values even when several inputs map to the same output, as 'A'
      // and 'a' both do.
      return new ExpressionResult(null, IntegerValueSet.forInts(resultValues));
    }
    else {
      // Too many possible inputs to list, so the result is widened in the same way as when the
      // mapping fails.
      if (methodBinding.getReturnType().getName().equals("char")) {
        return new ExpressionResult(null, IntegerValueSet.forChar());
      }
      else {
        return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
      }
    }
  }
  private ExpressionResult processToString(MethodInvocation node, ExpressionResult[] arguments) {
    // The static toString(char) only has to convert its argument's value set, so the receiver
    // expression is not consulted.
    ValueSet argumentValue = arguments[0].getValue();
    // The return type from the binding, java.lang.String, is passed so the converted value set is
    // built for that type.
    return new ExpressionResult(null, argumentValue.convertToString(node.resolveMethodBinding().getReturnType()));
  }
  private ExpressionResult processToSurrogates(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  /**
   * Same mapping scheme as toLowerCase but through toTitleCase; for example {'a'} maps to {'A'}.
   */
  private ExpressionResult processToTitleCase(MethodInvocation node, IMethodBinding methodBinding, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      int[] values = codePointValue.getIntValues();
      int valueCount = values.length;
      int[] resultValues = new int[valueCount];
      for (int i = 0; i < valueCount; ++i) {
        try {
          resultValues[i] = CharacterUtilities.toTitleCase(values[i]);
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          // As in toLowerCase, the fallback range is chosen from the overload's return type: char
          // range or non-negative ints.
          if (methodBinding.getReturnType().getName().equals("char")) {
            return new ExpressionResult(null, IntegerValueSet.forChar());
          }
          else {
            return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
          }
        }
      }
      return new ExpressionResult(null, IntegerValueSet.forInts(resultValues));
    }
    else {
      if (methodBinding.getReturnType().getName().equals("char")) {
        return new ExpressionResult(null, IntegerValueSet.forChar());
      }
      else {
        return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
      }
    }
  }
  /**
   * Same mapping scheme through toUpperCase; for example {'z', 'Z'}, that is {122, 90}, map to
   * {90, 90}.
   */
  private ExpressionResult processToUpperCase(MethodInvocation node, IMethodBinding methodBinding, ExpressionResult[] arguments) {
    IntegerValueSet codePointValue = (IntegerValueSet)arguments[0].getValue();
    if (codePointValue.getValueCount().compareTo(ValueSet.MAX_VALUE_COUNT) < 0) {
      int[] values = codePointValue.getIntValues();
      int valueCount = values.length;
      int[] resultValues = new int[valueCount];
      for (int i = 0; i < valueCount; ++i) {
        try {
          resultValues[i] = CharacterUtilities.toUpperCase(values[i]);
        }
        catch (NoSuchMethodException nsme) { /* shouldn't happen with JVM and JCL interpretation */
          // On a failed mapping the result widens to the char range or to non-negative ints,
          // depending on the overload called.
          if (methodBinding.getReturnType().getName().equals("char")) {
            return new ExpressionResult(null, IntegerValueSet.forChar());
          }
          else {
            return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
          }
        }
      }
      return new ExpressionResult(null, IntegerValueSet.forInts(resultValues));
    }
    else {
      if (methodBinding.getReturnType().getName().equals("char")) {
        return new ExpressionResult(null, IntegerValueSet.forChar());
      }
      else {
        return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
      }
    }
  }
  private ExpressionResult processToUpperCaseCharArray(MethodInvocation node, ExpressionResult[] arguments) {
    return null;
  }
  private ExpressionResult processToUpperCaseEx(MethodInvocation node, ExpressionResult[] arguments) {
    // The result is the whole non-negative int range whatever the argument, so no argument value
    // is read.
    return new ExpressionResult(null, IntegerValueSet.NON_NEGATIVE_INTS);
  }

  /**
   * valueOf(char) boxes its argument, using the invocation's resolved type, which is Character, as
   * the type of the new reference.
   */
  private ExpressionResult processValueOf(VariableStates variableStates, MethodInvocation node, ExpressionResult[] arguments) {
    // Boxing writes the char into the current states, so a later charValue on this reference reads
    // the same value set back.
    return new ExpressionResult(
        null,
        box(variableStates, node.resolveTypeBinding(), (IntegerValueSet)arguments[0].getValue()));
  }

  private ExpressionResult processCharValue(
      VariableStates variableStates, MethodInvocation node,
      ExpressionResult expression, ExpressionResult[] arguments) {
    // Taking the Character type from the method binding lets the field lookup work without
    // consulting the receiver's type.
    ITypeBinding characterType = node.resolveMethodBinding().getDeclaringClass();
    IVariableBinding valueField = BindingUtilities.getFields(characterType, VALUE_FIELD_NAME)[0];
    // The receiver is assumed to be a ReferenceValueSet; any other kind throws ClassCastException,
    // which the dispatcher turns into null.
    ReferenceValueSet thisValue = (ReferenceValueSet)expression.getValue();
    Variable valueVariable = thisValue.getField(valueField);
    // Unlike most handlers here, this passes the field Variable along with its value, so the
    // result stays linked to the receiver's char field rather than to no variable.
    return new ExpressionResult(valueVariable, valueVariable.getValue(variableStates));
  }
  
  private ExpressionResult processCompareTo(
      VariableStates variableStates, MethodInvocation node,
      ExpressionResult expression, ExpressionResult[] arguments) {
    // compareTo returns null, so comparisons of two Characters are not evaluated here.
    return null;
  }
  private ExpressionResult processEquals(
      VariableStates variableStates, MethodInvocation node,
      ExpressionResult expression, ExpressionResult[] arguments) {
    // Both sides go through unbox, which also checks that each reference really is a Character.
    try {
      IntegerValueSet thisValue =
        unbox(variableStates, (ReferenceValueSet)expression.getValue());
      // The argument of equals is an Object, so a non-Character or non-reference value makes unbox
      // or the cast throw and sends control to the catch.
      IntegerValueSet otherValue =
        unbox(variableStates, (ReferenceValueSet)arguments[0].getValue());
      // The result is whatever isEqualTo yields for the two char value sets, for example a single
      // boolean when both sets hold one known char.
      return new ExpressionResult(null, thisValue.isEqualTo(otherValue));
    }
    catch (Exception e) { /* not enough information to determine result; ignore & throw away all information */ 
      // Failure is traced with both value sets and the exception, and no result is produced, so
      // the caller treats equals as not evaluated.
      Tracer.trace(
          "com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", 
          new StringBuffer("Could not determine equality of ")
            .append(expression.getValue())
            .append(" and ")
            .append(arguments[0].getValue()).toString(),
          e);
    }
    return null;
  }
  private ExpressionResult processHashCode(
      VariableStates variableStates, MethodInvocation node,
      ExpressionResult expression, ExpressionResult[] arguments) {
    // hashCode of a Character equals its char as an int, so the handler reuses the value field
    // rather than computing anything new.
    ITypeBinding characterType = node.resolveMethodBinding().getDeclaringClass();
    IVariableBinding valueField = BindingUtilities.getFields(characterType, VALUE_FIELD_NAME)[0];
    ReferenceValueSet thisValue = (ReferenceValueSet)expression.getValue();
    Variable valueVariable = thisValue.getField(valueField);
    IntegerValueSet value = (IntegerValueSet)valueVariable.getValue(variableStates);
    // castToInt widens the char value set to int; for example a field holding {'A'} gives {65},
    // and the field Variable is passed along as in charValue.
    return new ExpressionResult(valueVariable, value.castToInt());
  }
  /**
   * The instance toString() converts the receiver's stored char, whereas the static overload
   * converts its argument.
   */
  private ExpressionResult processToString(
      VariableStates variableStates, MethodInvocation node,
      ExpressionResult expression, ExpressionResult[] arguments) {
    ITypeBinding characterType = node.resolveMethodBinding().getDeclaringClass();
    IVariableBinding valueField = BindingUtilities.getFields(characterType, VALUE_FIELD_NAME)[0];
    ReferenceValueSet thisValue = (ReferenceValueSet)expression.getValue();
    Variable valueVariable = thisValue.getField(valueField);
    // The char is read from the receiver's value field in the current states; a receiver created
    // with no stored char, as in a malformed constructor call, gets whatever that field holds in
    // those states.
    IntegerValueSet value = (IntegerValueSet)valueVariable.getValue(variableStates);
    // The String return type from the binding is passed so the conversion builds a value set of
    // that type.
    return new ExpressionResult(null, value.convertToString(node.resolveMethodBinding().getReturnType()));
  }
}
