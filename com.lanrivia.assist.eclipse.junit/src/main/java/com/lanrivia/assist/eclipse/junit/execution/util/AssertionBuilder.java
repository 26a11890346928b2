/*
 * Turns values observed while running code into proposed JUnit assertion source text that is added
 * to an ExecutionResponse. Each value is dispatched on null, primitive, array or object, and
 * objects are split further into String, Collection, Map, Date, Calendar, two Spring types matched
 * by name, or a generic walk over public no-argument accessors. The sourceFor overloads render a
 * value as Java literal text, and they return null when no literal exists, which sends callers to
 * structural assertions, deferral or skipping. Each builder instance carries its own not-null flag
 * and accessor path set, while the Class caches at the bottom are static and filled on first use.
 */
package com.lanrivia.assist.eclipse.junit.execution.util;

import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssertionBuilder {

	/**
	 * Passed to Method.invoke when calling the zero-parameter accessors in the generic object
	 * walk.
	 */
	public static final Object[] EMPTY_ARGUMENTS = new Object[0];

	/**
	 * Built during class initialisation; it maps a fully qualified class name to the method names
	 * that isExcluded rejects, and lookups are done for each class on the declaring class's
	 * superclass chain.
	 */
	private static final HashMap EXCLUDED_METHOD_TABLE = createExcludedMethodTable();
    /**
     * The Spring types are compared by fully qualified name and driven through reflection, so no
     * Spring class is referenced at compile time; only a declared type whose name matches exactly
     * is routed, not a subclass.
     */
    private static final String SPRING_FRAMEWORK_MODELANDVIEW = "org.springframework.web.servlet.ModelAndView"; //$NON-NLS-1$
	/**
	 * Added as a required import to every ModelAndViewAssert custom assertion so the generated
	 * test compiles.
	 */
	private static final String SPRING_MODELANDVIEW_ASSERT = "org.springframework.test.web.ModelAndViewAssert"; //$NON-NLS-1$
	private static final String SPRING_MOCK_HTTP_SERVLET_RESPONSE = "org.springframework.mock.web.MockHttpServletResponse"; //$NON-NLS-1$

//--------------------------------------------------------------------------
// Fields
//--------------------------------------------------------------------------

	/**
	 * A flag indicating whether not-null assertions should be generated.
	 */
	private boolean shouldAssertNotNull = true;
	/**
	 * Holds the accessor methods on the current deferred-recursion path of
	 * buildAssertionsForGenericObject; each is added just before descending and removed right
	 * after, and any accessor in the set is not invoked again deeper down that path.
	 */
	private Set visitedAccessors = new HashSet();

//--------------------------------------------------------------------------
// Public Methods
//--------------------------------------------------------------------------

	public static void buildAssertionsFor(ExecutionResponse response, Map assertionMap) {
		// Keys are evaluated expressions and values their ExecutionResults. A result that renders
		// as a literal gives one assertEquals against the expression's source, for example an int
		// result 5 of expression x.size() gives "5" versus "x.size()". A null result renders as
		// "null" and also takes that branch. Other results produce assertions only when the
		// expression is a plain variable access, and anything else is skipped.
		Iterator assertionValues = assertionMap.keySet().iterator();
		while (assertionValues.hasNext()) {
			ExecutableExpression assertionValue = (ExecutableExpression) assertionValues.next();
			ExecutionResult assertionResult = (ExecutionResult) assertionMap.get(assertionValue);
			// Non-null only for null, boxed primitives, Strings and a bare Object; a List or any
			// custom object gives null here.
			String resultSource = sourceFor(assertionResult.getResultClass(), assertionResult.getResultValue());
			//
			// If no source can be found to re-create the result, and if the assertion
			// can be represented as a variable, then create a new assertion builder to
			// assert that the variable is equal to the result.
			//
			if (resultSource != null) {
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(resultSource, assertionValue.getSource()));
			} else if (assertionValue instanceof VariableAccessExpression) {
				VariableAccessExpression variableExpression = (VariableAccessExpression) assertionValue;
				AssertionBuilder builder = new AssertionBuilder();
				// With the flag off, the walk emits no assertNotNull for the variable or for any
				// array, collection, map, date, calendar or generic object it reaches beneath it.
				builder.shouldAssertNotNull = false;
				// Enters at the object branch directly rather than the null/primitive/array
				// dispatch, because reaching here already means the result had no literal form.
				builder.buildAssertionsForObject(response, assertionResult.getResultClass(), assertionResult.getResultValue(), variableExpression.getVariableName());
			}
		}
	}
	
//--------------------------------------------------------------------------
// Static Methods
//--------------------------------------------------------------------------

	public static void buildAssertionsFor(ExecutionResponse response) {
		// A fresh builder starts with not-null assertions on and an empty accessor path. The
		// return value is referred to as "$result" in every generated assertion, and nested
		// references are built from it, e.g. "$result.getName()" or "$result[0]".
		AssertionBuilder builder = new AssertionBuilder();
		ExecutionResult result = response.getResult();
		builder.buildAssertionsFor(response, result.getResultClass(), result.getResultValue(), "$result"); //$NON-NLS-1$
	}

//--------------------------------------------------------------------------
// Construction
//--------------------------------------------------------------------------

	private AssertionBuilder() {
		
	}
	
//--------------------------------------------------------------------------
// Private Methods
//--------------------------------------------------------------------------

	private void buildAssertionsFor(ExecutionResponse response, Class declaredType, Object value, String reference) {
		// Null is tested first so the later branches can dereference value. A primitive declared
		// type arrives here with its value boxed, and arrays are split off before the object
		// branch because they match none of its type checks.
		if (value == null) {
			buildAssertionsForNull(response, declaredType, value, reference);
		} else if (declaredType.isPrimitive()) {
			buildAssertionsForPrimitiveValue(response, declaredType, value, reference);
		} else if (declaredType.isArray()) {
			buildAssertionsForArray(response, declaredType, value, reference);
		} else {
			buildAssertionsForObject(response, declaredType, value, reference);
		}
	}
	
	/**
	 * Emits assertEquals("null", reference) unless the declared type is void or the response's
	 * top-level result recorded an exception class name; that exception check applies to nested
	 * null values too, not just the top-level one.
	 */
	private void buildAssertionsForNull(ExecutionResponse response, Class declaredType, Object value, String reference) {
		if (declaredType != Void.TYPE && response.getResult().getExceptionClassName() == null)
			response.addAssertion(ProposedUnitTestAssertion.assertEquals("null", reference)); //$NON-NLS-1$
	}

	/**
	 * Floating types use the four-argument form with null first and the literal "0.1f" or "0.1"
	 * last. Every other primitive gets the plain two-argument equality, e.g. a boolean true
	 * becomes "true" versus reference, and a long 9 becomes "9L".
	 */
	private void buildAssertionsForPrimitiveValue(ExecutionResponse response, Class declaredType, Object value, String reference) {
		if (declaredType == Float.TYPE)
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(null, sourceFor(declaredType, value), reference, "0.1f")); //$NON-NLS-1$
		else if (declaredType == Double.TYPE)
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(null, sourceFor(declaredType, value), reference, "0.1")); //$NON-NLS-1$
		else
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(declaredType, value), reference));
	}
	
	/**
	 * Emits not-null (when enabled), then the length, then one assertion per element. For example,
	 * int[]{3, 7} on "$result" gives "2" versus "$result.length", "3" versus "$result[0]" and "7"
	 * versus "$result[1]". Primitive component types are chosen by type name, and each element is
	 * rendered with the matching sourceFor overload. An empty array yields only the not-null and
	 * length assertions.
	 */
	private void buildAssertionsForArray(ExecutionResponse response, Class declaredType, Object value, String reference) {
		if (shouldAssertNotNull)
			response.addAssertion(ProposedUnitTestAssertion.assertNotNull(reference));
		Class elementType = declaredType.getComponentType();
		if (!elementType.isPrimitive()) {
			// The cast holds for every non-primitive component type, since arrays of reference
			// types are subtypes of Object[].
			Object[] objectArray = (Object[]) value;
			int length = objectArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				// Each element recurses with the component type as its declared type, so nested
				// arrays, Strings, collections and null elements get their own handling under
				// references such as "$result[1][0]".
				buildAssertionsFor(response, elementType, objectArray[i], new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString());
			}
		} else if (elementType.getName().equals("boolean")) { //$NON-NLS-1$
			boolean[] booleanArray = (boolean[]) value;
			int length = booleanArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				// Booleans need no overload; the literal text is written directly.
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(booleanArray[i] ? "true" : "false", new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString())); //$NON-NLS-1$
			}
		} else if (elementType.getName().equals("byte")) { //$NON-NLS-1$
			byte[] byteArray = (byte[]) value;
			int length = byteArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				// sourceFor(byte) adds a cast, so element 5 becomes "(byte) 5" and the extremes
				// become Byte.MIN_VALUE or Byte.MAX_VALUE.
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(byteArray[i]), new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString())); //$NON-NLS-1$
			}
		} else if (elementType.getName().equals("char")) { //$NON-NLS-1$
			char[] charArray = (char[]) value;
			int length = charArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				// Characters are quoted and escaped by sourceFor(char), e.g. a tab becomes '\t'.
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(charArray[i]), new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString())); //$NON-NLS-1$
			}
		} else if (elementType.getName().equals("short")) { //$NON-NLS-1$
			short[] shortArray = (short[]) value;
			int length = shortArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(shortArray[i]), new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString())); //$NON-NLS-1$
			}
		} else if (elementType.getName().equals("int")) { //$NON-NLS-1$
			int[] intArray = (int[]) value;
			int length = intArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(intArray[i]), new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString())); //$NON-NLS-1$
			}
		} else if (elementType.getName().equals("long")) { //$NON-NLS-1$
			long[] longArray = (long[]) value;
			int length = longArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(longArray[i]), new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString())); //$NON-NLS-1$
			}
		} else if (elementType.getName().equals("float")) { //$NON-NLS-1$
			float[] floatArray = (float[]) value;
			int length = floatArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				// Each float element is compared with "1.0f" as a third argument.
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(floatArray[i]), new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString(), "1.0f")); //$NON-NLS-1$
			}
		} else if (elementType.getName().equals("double")) { //$NON-NLS-1$
			double[] doubleArray = (double[]) value;
			int length = doubleArray.length;
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(length), new StringBuffer(String.valueOf(reference)).append(".length").toString())); //$NON-NLS-1$
			for (int i = 0; i < length; i++) {
				// Each double element is compared with "1.0" as a third argument.
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(doubleArray[i]), new StringBuffer(String.valueOf(reference)).append('[').append(i).append(']').toString(), "1.0")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first match wins: String, Collection, Map, Date,
	 * Calendar, then the two Spring names, then the generic walk. Except for the Spring types, a
	 * branch needs both the declared type to be (a subtype of) the target and the runtime value to
	 * be an instance of it. So a value declared as Object that holds a List fails these checks and
	 * falls through to the generic walk.
	 */
	private void buildAssertionsForObject(ExecutionResponse response, Class declaredType, Object value, String reference) {
		
		// Each Class is looked up by name once and kept in a static cache. A failed lookup is
		// rethrown as NoClassDefFoundError, and the same pattern repeats below for each type.
		Class stringClass = stringClassCache;
    	if(stringClass==null){
    		try {
    			stringClass = Class.forName("java.lang.String"); //$NON-NLS-1$
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError(exception.getMessage());
    		}
    		stringClassCache = stringClass;
    	}
		// An identity test, so only a declared type of exactly String takes this branch.
		if (declaredType == stringClass && value instanceof String) {
			buildAssertionsForString(response, declaredType, (String) value, reference);
			return;
		}
				
		Class collectionClass = collectionClassCache;
    	if(collectionClass==null){
    		try {
    			collectionClass = Class.forName("java.util.Collection"); //$NON-NLS-1$
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError(exception.getMessage());
    		}
    		collectionClassCache = collectionClass;
    	}    	
		// Matches any declared type that is Collection or a subtype of it, such as List or
		// ArrayList.
		if (collectionClass.isAssignableFrom(declaredType) && value instanceof Collection) {
			buildAssertionsForCollection(response, declaredType, (Collection) value, reference);
			return;
		}		
		
		Class mapClass = mapClassCache;
    	if(mapClass==null){
    		try {
    			mapClass = Class.forName("java.util.Map"); //$NON-NLS-1$
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError(exception.getMessage());
    		}
    		mapClassCache = mapClass;
    	}    	
		// Matches Map and its subtypes, such as HashMap.
		if (mapClass.isAssignableFrom(declaredType) && value instanceof Map) {
			buildAssertionsForMap(response, declaredType, (Map) value, reference);
			return;
		}
			
		Class dateClass = dateClassCache;
    	if(dateClass==null){
    		try {
    			dateClass = Class.forName("java.util.Date"); //$NON-NLS-1$
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError(exception.getMessage());
    		}
    		dateClassCache = dateClass;
    	}    	
		// Date subclasses also match here, for example java.sql.Timestamp.
		if (dateClass.isAssignableFrom(declaredType) && value instanceof Date) {
			buildAssertionsForDate(response, declaredType, (Date) value, reference);
			return;
		}
		
		Class calendarClass = calendarClassCache;
    	if(calendarClass==null){
    		try {
    			calendarClass = Class.forName("java.util.Calendar"); //$NON-NLS-1$
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError(exception.getMessage());
    		}
    		calendarClassCache = calendarClass;
    	}    	
		// Calendar subclasses such as GregorianCalendar match here.
		if (calendarClass.isAssignableFrom(declaredType) && value instanceof Calendar) {
			buildAssertionsForCalendar(response, declaredType, (Calendar) value, reference);
			return;
		}
		if (declaredType.getName().equals(SPRING_FRAMEWORK_MODELANDVIEW)) {
			buildAssertionsForSpringModelAndView(response, declaredType, value, reference);
			return;
		}

		if (declaredType.getName().equals(SPRING_MOCK_HTTP_SERVLET_RESPONSE)) {
			buildAssertionsForSpringMockHttpServletResponse(response, declaredType, value, reference);
			return;
		}
		
		// Reached by every object that no earlier branch claimed.
		buildAssertionsForGenericObject(response, declaredType, value, reference);
		
	}

	private void buildAssertionsForString(ExecutionResponse response, Class declaredType, String string, String reference) {
		// Asserts equality with the quoted, escaped literal built by sourceFor(String).
		response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(string), reference));
	}

	/**
	 * Emits not-null (when enabled), then the size, then one assertTrue(contains) for each
	 * non-null element that has a literal form. For example, ["a", 3] on "$result" gives "2"
	 * versus "$result.size()", then "$result.contains(\"a\")" and "$result.contains(new
	 * Integer(3))". The boxed form appears because the element's runtime class is Integer, not
	 * Integer.TYPE. Elements without a literal, such as nested lists, are skipped.
	 */
	private void buildAssertionsForCollection(ExecutionResponse response, Class declaredType, Collection collection, String reference) {
		if (shouldAssertNotNull)
			response.addAssertion(ProposedUnitTestAssertion.assertNotNull(reference));
		// Size and iteration are guarded separately, so a throwing size() still lets the contains
		// checks run, and a failure partway through iteration keeps the assertions already added.
		try {
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(collection.size()), new StringBuffer(String.valueOf(reference)).append(".size()").toString())); //$NON-NLS-1$
		} catch(Throwable throwable) {
			// Unable to generate assertion.  Eat the error.
		}
		try {
			Iterator elements = collection.iterator();
			while (elements.hasNext()) {
				Object element = elements.next();
				if (element != null) {
					String source = sourceFor(element.getClass(), element);
					if(source != null) {
						response.addAssertion(ProposedUnitTestAssertion.assertTrue(new StringBuffer(String.valueOf(reference)).append(".contains(").append(source).append(")").toString())); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		} catch(Throwable throwable) {
			// Unable to generate assertion.  Eat the error.
			}
	}
	
	/**
	 * Emits not-null (when enabled), the size, then per key either assertEquals on get(key) when
	 * the value has a literal form, or assertTrue on containsKey(key) otherwise. For example,
	 * {"x"=1} gives "new Integer(1)" versus "$result.get(\"x\")". Keys without a literal form are
	 * skipped entirely. Unlike the collection case, nothing here is caught, so an exception from
	 * the map reaches the caller.
	 */
	private void buildAssertionsForMap(ExecutionResponse response, Class declaredType, Map map, String reference) {
		if (shouldAssertNotNull)
			response.addAssertion(ProposedUnitTestAssertion.assertNotNull(reference));
		response.addAssertion(ProposedUnitTestAssertion.assertEquals(Integer.toString(map.size()), new StringBuffer(String.valueOf(reference)).append(".size()").toString())); //$NON-NLS-1$
		Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			String keySource;
			// A null key is written as the literal null, so it still produces get(null) or
			// containsKey(null) assertions.
			if (key == null) {
				keySource = "null"; //$NON-NLS-1$
			} else {
				keySource = sourceFor(key.getClass(), key);
			}
			if (keySource != null) {
				Object value = map.get(key);
				String valueSource;
				// A null value renders as "null" and therefore takes the get() branch, not
				// containsKey.
				if (value == null) {
					valueSource = "null"; //$NON-NLS-1$
				} else {
					valueSource = sourceFor(value.getClass(), value);
				}
				if (valueSource != null) {
					response.addAssertion(ProposedUnitTestAssertion.assertEquals(valueSource, new StringBuffer(String.valueOf(reference)).append(".get(").append(keySource).append(")").toString())); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					response.addAssertion(ProposedUnitTestAssertion.assertTrue(new StringBuffer(String.valueOf(reference)).append(".containsKey(").append(keySource).append(")").toString())); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}
	
	/**
	 * Emits two comparisons. The first compares formatted text, so both sides pass through
	 * DateFormat.getInstance() in the generated test, which needs the DateFormat and Date imports.
	 * The second compares exact milliseconds. For a date at time 1000 on "$result", the first pair
	 * is "DateFormat.getInstance().format(new Date(1000L))" versus
	 * "DateFormat.getInstance().format($result)", and the second is "1000L" versus
	 * "$result.getTime()".
	 */
	private void buildAssertionsForDate(ExecutionResponse response, Class declaredType, Date date, String reference) {
		if (shouldAssertNotNull)
			response.addAssertion(ProposedUnitTestAssertion.assertNotNull(reference));
		ProposedUnitTestAssertion assertion = ProposedUnitTestAssertion.assertEquals(new StringBuffer("DateFormat.getInstance().format(new Date(").append(date.getTime()).append("L))").toString(), new StringBuffer("DateFormat.getInstance().format(").append(reference).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertion.addRequiredImport("java.text.DateFormat"); //$NON-NLS-1$
		assertion.addRequiredImport("java.util.Date"); //$NON-NLS-1$
		response.addAssertion(assertion);
		response.addAssertion(ProposedUnitTestAssertion.assertEquals(new StringBuffer(String.valueOf(Long.toString(date.getTime()))).append("L").toString(), new StringBuffer(String.valueOf(reference)).append(".getTime()").toString())); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private void buildAssertionsForCalendar(ExecutionResponse response, Class declaredType, Calendar calendar, String reference) {
		// Computed once and reused by both assertions below, e.g. 1000 milliseconds becomes
		// "1000L".
		String millisecondTime = new StringBuffer(String.valueOf(Long.toString(calendar.getTimeInMillis()))).append("L").toString(); //$NON-NLS-1$
		if (shouldAssertNotNull)
			response.addAssertion(ProposedUnitTestAssertion.assertNotNull(reference));
		// The reference is converted with getTime() before formatting, so the Calendar is compared
		// through the Date it represents.
		ProposedUnitTestAssertion assertion = ProposedUnitTestAssertion.assertEquals(new StringBuffer("DateFormat.getInstance().format(new Date(").append(millisecondTime).append("))").toString(), new StringBuffer("DateFormat.getInstance().format(").append(reference).append(".getTime())").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		response.addAssertion(assertion);
		assertion.addRequiredImport("java.text.DateFormat"); //$NON-NLS-1$
		assertion.addRequiredImport("java.util.Date"); //$NON-NLS-1$
		response.addAssertion(ProposedUnitTestAssertion.assertEquals(millisecondTime, new StringBuffer(String.valueOf(reference)).append(".getTimeInMillis()").toString())); //$NON-NLS-1$
	}

	/**
	 * Driven through ReflectObject, so ModelAndView methods are called by name. The view name is
	 * asserted only when hasView returns Boolean.TRUE. Each model entry with a String key is then
	 * checked by kind of value. Everything sits in one catch-all, so any failure ends the method
	 * but keeps the assertions already added.
	 */
	private void buildAssertionsForSpringModelAndView(ExecutionResponse response, Class declaredType, Object value, String reference) {
		try {
			if (shouldAssertNotNull)
				response.addAssertion(ProposedUnitTestAssertion.assertNotNull(sourceFor("ModelAndView should not be null"), reference)); //$NON-NLS-1$
			ReflectObject modelAndView = ReflectObject.createReflectObject(value);
			if (Boolean.TRUE.equals(modelAndView.invoke("hasView"))) { //$NON-NLS-1$
				String viewName = (String) modelAndView.invoke("getViewName"); //$NON-NLS-1$
				ProposedUnitTestAssertion assertion = ProposedUnitTestAssertion.customAssert("ModelAndViewAssert.assertViewName", reference, sourceFor(viewName)); //$NON-NLS-1$
				assertion.addRequiredImport(SPRING_MODELANDVIEW_ASSERT);
				response.addAssertion(assertion);
			}
			Map modelMap = (Map) modelAndView.invoke("getModel"); //$NON-NLS-1$
			Iterator itor = modelMap.keySet().iterator();
			while(itor.hasNext()){
				Object key = itor.next();
				// Keys that are not Strings get no assertion, since each ModelAndViewAssert call
				// below takes the key as a String literal.
				if(!(key instanceof String))
					continue;
				String keyString = (String) key;
				Object attribute = modelMap.get(keyString);
				// Null and Object[] attributes only get an availability check; Strings get a value
				// check; anything else gets a type check.
				if(attribute == null || attribute instanceof Object[]) {
					ProposedUnitTestAssertion assertion = ProposedUnitTestAssertion.customAssert("ModelAndViewAssert.assertModelAttributeAvailable", reference, sourceFor(keyString)); //$NON-NLS-1$
					assertion.addRequiredImport(SPRING_MODELANDVIEW_ASSERT);
					response.addAssertion(assertion);
				} else if(attribute instanceof String) {
					ProposedUnitTestAssertion assertion = ProposedUnitTestAssertion.customAssert("ModelAndViewAssert.assertModelAttributeValue", reference, sourceFor(keyString), sourceFor((String) attribute)); //$NON-NLS-1$
					assertion.addRequiredImport(SPRING_MODELANDVIEW_ASSERT);
					response.addAssertion(assertion);
				} else {
					// The type is written as short class name plus ".class", e.g. an ArrayList
					// attribute gives "ArrayList.class", so the full name is imported below.
					ProposedUnitTestAssertion assertion = ProposedUnitTestAssertion.customAssert("ModelAndViewAssert.assertAndReturnModelAttributeOfType", reference, sourceFor(keyString), new StringBuffer(String.valueOf(getShortClassName(attribute.getClass()))).append(".class").toString()); //$NON-NLS-1$ //$NON-NLS-2$
					assertion.addRequiredImport(SPRING_MODELANDVIEW_ASSERT);
					// Classes in java.lang need no import, so only other packages are added.
					if(!attribute.getClass().getPackage().getName().equals("java.lang")) { //$NON-NLS-1$
						assertion.addRequiredImport(attribute.getClass().getName());
					}
					response.addAssertion(assertion);
				}
			}
		} catch (Throwable t) {
			//Unable to generate assertion.
		}
	}
	
	/**
	 * Read through ReflectObject inside one catch-all. The status is always asserted. The error
	 * message, content type and redirected, forwarded and included URLs are asserted only when
	 * non-null. A failing call stops the remaining checks but keeps the earlier ones.
	 */
	private void buildAssertionsForSpringMockHttpServletResponse(ExecutionResponse response, Class declaredType, Object value, String reference) {
		try {
			if (shouldAssertNotNull) {
				response.addAssertion(ProposedUnitTestAssertion.assertNotNull(sourceFor("HttpServletResponse should not be null"), reference)); //$NON-NLS-1$
			}
			
			ReflectObject httpResponse = ReflectObject.createReflectObject(value);
			
			// The status is cast to Integer and rendered with sourceFor(int), so 404 becomes "404"
			// compared with "$result.getStatus()".
			Integer status = (Integer) httpResponse.invoke("getStatus"); //$NON-NLS-1$
			response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(status.intValue()), new StringBuffer(String.valueOf(reference)).append(".getStatus()").toString())); //$NON-NLS-1$
			
			String errorMessage = (String) httpResponse.invoke("getErrorMessage"); //$NON-NLS-1$
			if (errorMessage!=null)
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(errorMessage), new StringBuffer(String.valueOf(reference)).append(".getErrorMessage()").toString())); //$NON-NLS-1$
			
			String contentType = (String) httpResponse.invoke("getContentType"); //$NON-NLS-1$
			if (contentType!=null)
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(contentType), new StringBuffer(String.valueOf(reference)).append(".getContentType()").toString())); //$NON-NLS-1$
			
			String characterEncoding = (String) httpResponse.invoke("getCharacterEncoding"); //$NON-NLS-1$
			// A null encoding, or one equal to ISO-8859-1, yields no assertion.
			if (characterEncoding!=null && !characterEncoding.equals("ISO-8859-1")) //$NON-NLS-1$
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(characterEncoding), new StringBuffer(String.valueOf(reference)).append(".getCharacterEncoding()").toString())); //$NON-NLS-1$
			
			String redirectedUrl = (String) httpResponse.invoke("getRedirectedUrl"); //$NON-NLS-1$
			if (redirectedUrl!=null)
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(redirectedUrl), new StringBuffer(String.valueOf(reference)).append(".getRedirectedUrl()").toString())); //$NON-NLS-1$
			
			String forwardedUrl = (String) httpResponse.invoke("getForwardedUrl"); //$NON-NLS-1$
			if (forwardedUrl!=null)
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(forwardedUrl), new StringBuffer(String.valueOf(reference)).append(".getForwardedUrl()").toString())); //$NON-NLS-1$

			String includedUrl = (String) httpResponse.invoke("getIncludedUrl"); //$NON-NLS-1$
			if (includedUrl!=null)
				response.addAssertion(ProposedUnitTestAssertion.assertEquals(sourceFor(includedUrl), new StringBuffer(String.valueOf(reference)).append(".getIncludedUrl()").toString())); //$NON-NLS-1$
			
		} catch (Throwable t) {
			//Unable to generate assertion.
		}
	}
	
	/**
	 * Emits not-null (when enabled), then invokes each collected accessor not on the current path.
	 * Results with a literal form become equality assertions, using the "1.0"/"1.0f" argument for
	 * double and float returns. Results without one are deferred and expanded recursively only if
	 * the response holds no assertions at all. That test is on the whole shared response, so
	 * assertions added anywhere earlier in the walk prevent expansion.
	 */
	private void buildAssertionsForGenericObject(ExecutionResponse response, Class declaredType, Object value, String reference) {
		if (shouldAssertNotNull)
			response.addAssertion(ProposedUnitTestAssertion.assertNotNull(reference));
		List accessorMethods = getAccessorMethods(declaredType);
		ArrayList deferredMethods = new ArrayList();
		Iterator accessorMethodIterator = accessorMethods.iterator();
		while(accessorMethodIterator.hasNext()) {
			Method accessorMethod = (Method) accessorMethodIterator.next();
			if (!visitedAccessors.contains(accessorMethod)) {
				// Allows invoke to call a public method declared in a non-public class, which
				// reflection would otherwise refuse from this package.
				accessorMethod.setAccessible(true);
				try {
					// Anything the accessor throws arrives wrapped in an
					// InvocationTargetException, which the catch below swallows, so that accessor
					// just contributes nothing.
					Object accessorValue = accessorMethod.invoke(value, EMPTY_ARGUMENTS);
					Class returnType = accessorMethod.getReturnType();
					// The declared return type decides the literal form: an int getter returning 4
					// gives "4", while an Integer getter gives "new Integer(4)".
					String testValue = sourceFor(returnType, accessorValue);
					// A null from sourceFor means no literal exists, so the accessor and the value
					// it already returned are kept for the recursive pass.
					if(testValue == null)
						deferredMethods.add(new DeferredMethod(accessorMethod, accessorValue));
					else if (returnType == Double.TYPE)
						response.addAssertion(ProposedUnitTestAssertion.assertEquals(null, testValue, new StringBuffer(String.valueOf(reference)).append(".").append(accessorMethod.getName()).append("()").toString(), "1.0")); //$NON-NLS-1$ //$NON-NLS-2$
					else if (returnType == Float.TYPE)
						response.addAssertion(ProposedUnitTestAssertion.assertEquals(null, testValue, new StringBuffer(String.valueOf(reference)).append(".").append(accessorMethod.getName()).append("()").toString(), "1.0f")); //$NON-NLS-1$ //$NON-NLS-2$
					else if (isValidResult(value, accessorMethod, accessorValue))
						response.addAssertion(ProposedUnitTestAssertion.assertEquals(testValue, new StringBuffer(String.valueOf(reference)).append(".").append(accessorMethod.getName()).append("()").toString())); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (Exception e) {/*Do Nothing */}
			}
		}
		
		// Deferred expansion happens only on an assertion-free response, so at most one object's
		// accessors are descended into before assertions exist.
		if(!response.hasAssertions()) {
			for(int i=0;i<deferredMethods.size();i++) {
				DeferredMethod deferredMethod = (DeferredMethod) deferredMethods.get(i);
				Method accessorMethod = deferredMethod.getAccessor();
				Object accessorValue = deferredMethod.getValue();
				// Marking the accessor for the duration of the recursion stops cycles along one
				// path. For example, with a public getNext() returning the same type, expanding
				// "$result.getNext()" skips getNext on the nested object instead of building
				// "$result.getNext().getNext()".
				visitedAccessors.add(accessorMethod);
				// The nested reference appends the accessor call, e.g. "$result" becomes
				// "$result.getOwner()".
				buildAssertionsFor(response, accessorMethod.getReturnType(), accessorValue, new StringBuffer(String.valueOf(reference)).append('.').append(accessorMethod.getName()).append("()").toString()); //$NON-NLS-1$
				visitedAccessors.remove(accessorMethod);
			}
		}
	}

//--------------------------------------------------------------------------
// Statics 
//--------------------------------------------------------------------------
	
	/**
	 * get a list of the accessor methods on a class
	 * 
	 * @param resultType The class whose methods are to be determined
	 * @return An ArrayList of the accessor methods
	 */
	private static List getAccessorMethods(Class resultType) {
    	// Starts the accumulation at the given type; the recursive overload fills the list in walk
    	// order.
    	ArrayList accessorMethods = new ArrayList();
    	getAccessorMethods(accessorMethods, resultType);
    	return accessorMethods;
	}

	/**
	 * This is a recursive method that accumulates the accessor methods associated with a specific class
	 * 
	 * @param accessorMethods The list of accumulated accessor methods
	 * @param resultType The class whose methods will be examined
	 */
	private static void getAccessorMethods(ArrayList accessorMethods, Class resultType) {
		// Null ends the walk, which covers an interface or primitive class having no superclass.
		if (resultType==null)
			return;
    	Class objectClass = objectClassCache;
    	if(objectClass==null){
    		try {
    			objectClass = Class.forName("java.lang.Object"); //$NON-NLS-1$
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError(exception.getMessage());
    		}
    		objectClassCache = objectClass;
    	}    	
		// java.lang.Object contributes nothing, so its own methods are never collected, though
		// overrides declared by subclasses are.
		if (resultType == objectClass)
			return;
		if (resultType.isInterface()) {
			addPossibleAccessorMethods(accessorMethods, resultType);
			// getInterfaces gives the directly extended interfaces; the recursive call for each
			// reaches their parents in turn.
			Class[] interfaces = resultType.getInterfaces(); // searches super-interfaces as well
			for(int i = 0; i < interfaces.length; i++) {
				getAccessorMethods(accessorMethods, interfaces[i]);
			}
		} else {
			// For classes only the superclass chain is followed; interfaces a class implements are
			// not visited.
			addPossibleAccessorMethods(accessorMethods, resultType);
			getAccessorMethods(accessorMethods, resultType.getSuperclass());
		}
	}

	/**
	 * This method adds all methods of a given class that could be considered to be accessor methods 
	 * 
	 * @param accessorMethods The ArrayList that the accessor methods are added to
	 * @param resultType The class whose methods are added to the list
	 */
	private static void addPossibleAccessorMethods(ArrayList accessorMethods, Class resultType) {
		// getDeclaredMethods returns only methods declared by this exact type, which is why the
		// callers walk up the hierarchy. A method is kept only if it is public, non-static, takes
		// no parameters, returns a value and is not excluded.
		Method[] methods = resultType.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			int modifiers = methods[i].getModifiers();
			if (Modifier.isStatic(modifiers) ||
			    !Modifier.isPublic(modifiers) ||
			    methods[i].getParameterTypes().length != 0 ||
			    methods[i].getReturnType()==Void.TYPE ||
			    isExcluded(methods[i]))
				continue;
			accessorMethods.add(methods[i]);
		}
	}

	/**
	 * This method is responsible for excluding certain methods from the set of accessor methods.  The excluded methods are those that
	 * are known to be nondeterministic, or those that do not contribute to the real state of an object
	 * 
	 * @param method The method that is to be tested for exclusion
	 * @return true if the method is an accessor method that should be excluded, or false, if it should not
	 */
	private static boolean isExcluded(Method method) {
		// hashCode is rejected for every class, by name alone.
		String methodName = method.getName();
		if(methodName.equals("hashCode")) //$NON-NLS-1$
			return true;
		
		// The walk starts at the class that declared the method and climbs superclasses. So a
		// subclass of java.util.Random that declares its own nextInt is still excluded via the
		// Random entry.
		for(Class currentClass=method.getDeclaringClass(); currentClass!=null; currentClass = currentClass.getSuperclass()) {
			String className = currentClass.getName();
			HashSet methodNames = (HashSet) EXCLUDED_METHOD_TABLE.get(className);
			if(methodNames!=null && methodNames.contains(methodName))
				return true;
		}
		return false;
	}

	/**
	 * Check some special cases that should not be tested
	 * @param target
	 * @param accessorMethod
	 * @param accessorValue
	 * @return true only if the method is not excluded
	 */
	private static boolean isValidResult(Object target, Method accessorMethod, Object accessorValue) {
		// Only a zero-argument toString is filtered. Its output is rejected when it contains the
		// target's runtime class name followed by '@'; for an instance of a class named p.Foo, any
		// text containing "p.Foo@" fails. Every other accessor result is accepted.
		if(accessorMethod.getName().equals("toString") && //$NON-NLS-1$
				accessorMethod.getParameterTypes().length==0) {
			if(target!=null && accessorValue instanceof String) {
				// Check to make sure that string doesn't print out the hex value
				if(((String) accessorValue).indexOf( new StringBuffer(String.valueOf(target.getClass().getName())).append('@').toString()) >= 0) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Common representation of an deferred method to be tested.
	 */
	public static class DeferredMethod {
		
		//----------------------------------------------------------------------
		// Fields
		//----------------------------------------------------------------------

		private Method accessorMethod;
		/**
		 * Holds the result captured when the accessor was first invoked, so the deferred pass
		 * recurses into that value without calling the accessor a second time.
		 */
		private Object value;
		
		//----------------------------------------------------------------------
		// Construction
		//----------------------------------------------------------------------

		public DeferredMethod(Method accessorMethod, Object value){
			this.accessorMethod = accessorMethod;
			this.value = value;
		}

		//----------------------------------------------------------------------
		// Public Methods
		//----------------------------------------------------------------------

		public Method getAccessor() {
			return accessorMethod;
		}
		
		public Object getValue() {
			return value;
		}
		
		
	}
	
	//--------------------------------------------------------------------------
	// Statics
	//--------------------------------------------------------------------------	

	public static String sourceFor(byte value) {
		// Extremes are written by constant name; other values get a cast so the text is a byte
		// expression, e.g. -3 becomes "(byte) -3".
		if (value == Byte.MIN_VALUE) {
			return "Byte.MIN_VALUE"; //$NON-NLS-1$
		} else if (value == Byte.MAX_VALUE) {
			return "Byte.MAX_VALUE"; //$NON-NLS-1$
		} else {
			return new StringBuffer("(byte) ").append(Byte.toString(value)).toString(); //$NON-NLS-1$
		}
	}

	/**
	 * Backslash, single quote and the listed control characters become escape sequences. Every other char is
	 * emitted as is between single quotes.
	 */
	public static String sourceFor(char character) {
		if (character == '\\') {
			return "'\\\\'";
        } else if (character == '\'') {
            return "'\\''";
        } else if (character == '\n') {
            return "'\\n'";
        } else if (character == '\r') {
            return "'\\r'";
        } else if (character == '\t') {
            return "'\\t'";
        } else if (character == '\b') {
            return "'\\b'";
        } else if (character == '\f') {
            return "'\\f'";
		} else {
			// Any other char, including other control characters, is placed between single quotes
			// unchanged, e.g. A becomes 'A'.
			return new StringBuffer("'").append(character).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Same scheme as bytes: 100 becomes "(short) 100", and the extremes are named.
	 */
	public static String sourceFor(short value) {
		if (value == Short.MIN_VALUE) {
			return "Short.MIN_VALUE"; //$NON-NLS-1$
		} else if (value == Short.MAX_VALUE) {
			return "Short.MAX_VALUE"; //$NON-NLS-1$
		} else {
			return new StringBuffer("(short) ").append(Short.toString(value)).toString(); //$NON-NLS-1$
		}
	}

	/**
	 * Ints need no cast or suffix, so 42 stays "42"; only the two extremes are written by name.
	 */
	public static String sourceFor(int value) {
		if (value == Integer.MIN_VALUE) {
			return "Integer.MIN_VALUE"; //$NON-NLS-1$
		} else if (value == Integer.MAX_VALUE) {
			return "Integer.MAX_VALUE"; //$NON-NLS-1$
		} else {
			return Integer.toString(value);
		}
	}

	/**
	 * The L suffix makes the text a long literal, e.g. 42 becomes "42L"; the extremes are named.
	 */
	public static String sourceFor(long value) {
		if (value == Long.MIN_VALUE) {
			return "Long.MIN_VALUE"; //$NON-NLS-1$
		} else if (value == Long.MAX_VALUE) {
			return "Long.MAX_VALUE"; //$NON-NLS-1$
		} else {
			return new StringBuffer(String.valueOf(Long.toString(value))).append('L').toString();
		}
	}

	/**
	 * Float.MIN_VALUE is the smallest positive float, so only that exact value is named. NaN needs
	 * isNaN because NaN is not equal to itself. Other values get an f suffix on Float.toString,
	 * e.g. 1.5 becomes "1.5f" and -2.0 becomes "-2.0f".
	 */
	public static String sourceFor(float value) {
		if (value == Float.MIN_VALUE) {
			return "Float.MIN_VALUE"; //$NON-NLS-1$
		} else if (value == Float.MAX_VALUE) {
			return "Float.MAX_VALUE"; //$NON-NLS-1$
		} else if (value == Float.POSITIVE_INFINITY) {
			return "Float.POSITIVE_INFINITY"; //$NON-NLS-1$
		} else if (value == Float.NEGATIVE_INFINITY) {
			return "Float.NEGATIVE_INFINITY"; //$NON-NLS-1$
		} else if (Float.isNaN(value)) {
			return "Float.NaN"; //$NON-NLS-1$
		} else {
			return new StringBuffer(String.valueOf(Float.toString(value))).append('f').toString();
		}
	}

	/**
	 * Same scheme as float without a suffix, since a Java literal with a decimal point is already
	 * a double; 2.5 becomes "2.5".
	 */
	public static String sourceFor(double value) {
		if (value == Double.MIN_VALUE) {
			return "Double.MIN_VALUE"; //$NON-NLS-1$
		} else if (value == Double.MAX_VALUE) {
			return "Double.MAX_VALUE"; //$NON-NLS-1$
		} else if (value == Double.POSITIVE_INFINITY) {
			return "Double.POSITIVE_INFINITY"; //$NON-NLS-1$
		} else if (value == Double.NEGATIVE_INFINITY) {
			return "Double.NEGATIVE_INFINITY"; //$NON-NLS-1$
		} else if (Double.isNaN(value)) {
			return "Double.NaN"; //$NON-NLS-1$
		} else {
			return Double.toString(value);
		}
	}

	public static String sourceFor(String value) {
		// The escaping of the content is left to StringUtilities.encodeEscapes; this method only
		// adds the surrounding double quotes.
		return new StringBuffer("\"").append(StringUtilities.encodeEscapes(value)).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The type argument picks the form: a primitive TYPE gives a bare literal, any other type
	 * gives a wrapper constructor or constant. For example, (Integer.TYPE, 7) gives "7", while
	 * (Integer.class, 7) gives "new Integer(7)", and a Boolean declared as Object gives
	 * "Boolean.TRUE". A null value is "null" whatever the type. Any object other than a boxed
	 * primitive, a String or a bare Object yields null, which callers treat as having no literal
	 * form.
	 */
	public static String sourceFor(Class type, Object value) {
		if (value == null) {
			return "null"; //$NON-NLS-1$
		} else if (value instanceof Boolean) {
			if (type == Boolean.TYPE) {
				return ((Boolean) value).booleanValue() ? "true" : "false";  //$NON-NLS-1$//$NON-NLS-2$
			} else {
				return ((Boolean) value).booleanValue() ? "Boolean.TRUE" : "Boolean.FALSE"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof Byte) {
			if (type == Byte.TYPE) {
				return sourceFor(((Byte) value).byteValue());
			} else {
				return new StringBuffer("new Byte(").append(sourceFor(((Byte) value).byteValue())).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof Character) {
			if (type == Character.TYPE) {
				return sourceFor(((Character) value).charValue());
			} else {
				return new StringBuffer("new Character(").append(sourceFor(((Character) value).charValue())).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof Short) {
			if (type == Short.TYPE) {
				return sourceFor(((Short) value).shortValue());
			} else {
				return new StringBuffer("new Short(").append(sourceFor(((Short) value).shortValue())).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof Integer) {
			if (type == Integer.TYPE) {
				return sourceFor(((Integer) value).intValue());
			} else {
				return new StringBuffer("new Integer(").append(sourceFor(((Integer) value).intValue())).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof Long) {
			if (type == Long.TYPE) {
				return sourceFor(((Long) value).longValue());
			} else {
				return new StringBuffer("new Long(").append(sourceFor(((Long) value).longValue())).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof Float) {
			if (type == Float.TYPE) {
				return sourceFor(((Float) value).floatValue());
			} else {
				return new StringBuffer("new Float(").append(sourceFor(((Float) value).floatValue())).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof Double) {
			if (type == Double.TYPE) {
				return sourceFor(((Double) value).doubleValue());
			} else {
				return new StringBuffer("new Double(").append(sourceFor(((Double) value).doubleValue())).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (value instanceof String) {
			return sourceFor((String) value);
		}
		
		Class valueClass = value.getClass();
		Class objectClass = objectClassCache;
    	if(objectClass==null){
    		try {
    			objectClass = Class.forName("java.lang.Object"); //$NON-NLS-1$
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError(exception.getMessage());
    		}
    		objectClassCache = objectClass;
    	}    	
		// Only an instance of exactly java.lang.Object qualifies; any subclass, such as ArrayList,
		// falls through to null.
		if (valueClass == objectClass)
			return "new Object()"; //$NON-NLS-1$
		
		return null;
	}
	
	/**
	 * get the short class name of a full class name
	 * 
	 * @param clazz The class that the short name is derived from
	 * @return The short class name
	 */
	private static String getShortClassName(Class clazz) {
		// Keeps the text after the last dot, so "java.util.ArrayList" becomes "ArrayList"; a name
		// with no dot is returned unchanged.
		String name = clazz.getName();
		if (name.indexOf('.') != -1)
			name = name.substring(name.lastIndexOf('.') + 1);
		return name;
	}
	
	/**
	 * This method creates a hashMap that maps typical fully qualified classnames to the methods of those
	 * classes that are excluded for testing due to their non-deterministic behavior.
	 * 
	 * @return The HashMap with the classes and excluded method names
	 */
	private static HashMap createExcludedMethodTable() {
		// Keys are exact class names and values are sets of method names. Adding a class here
		// excludes those names from it and from every subclass that declares them, because
		// isExcluded climbs the superclass chain.
		HashMap map = new HashMap();
		
		HashSet methodNames = new HashSet();
		methodNames.add("freeMemory"); //$NON-NLS-1$
		methodNames.add("gc"); //$NON-NLS-1$
		methodNames.add("maxMemory"); //$NON-NLS-1$
		methodNames.add("runFinalization"); //$NON-NLS-1$
		methodNames.add("totalMemory"); //$NON-NLS-1$
		map.put("java.lang.Runtime", methodNames); //$NON-NLS-1$

		methodNames = new HashSet();
		methodNames.add("nextBoolean"); //$NON-NLS-1$
		methodNames.add("nextDouble"); //$NON-NLS-1$
		methodNames.add("nextFloat"); //$NON-NLS-1$
		methodNames.add("nextGaussian"); //$NON-NLS-1$
		methodNames.add("nextInt"); //$NON-NLS-1$
		methodNames.add("nextLong"); //$NON-NLS-1$
		map.put("java.util.Random", methodNames); //$NON-NLS-1$
		
		methodNames = new HashSet();
		methodNames.add("createNewFile"); //$NON-NLS-1$
		methodNames.add("delete"); //$NON-NLS-1$
		methodNames.add("deleteOnExit"); //$NON-NLS-1$
		methodNames.add("mkdir"); //$NON-NLS-1$
		methodNames.add("mkdirs"); //$NON-NLS-1$
		methodNames.add("setReadOnly"); //$NON-NLS-1$
		map.put("java.io.File", methodNames); //$NON-NLS-1$
		
		return map;
	}
	
    /**
     * Static caches for the Class lookups, null until first needed and shared by every builder
     * instance; each is filled by the lazy lookup blocks above.
     */
    static Class stringClassCache;
    static Class collectionClassCache;
    static Class mapClassCache;
    static Class dateClassCache;
    static Class calendarClassCache;
    static Class objectClassCache;

}
