/*
 * Collects the values a generated unit test should try for one field, local variable, array
 * element or pseudo-variable, based on flow analysis. Analysis code records comparisons, casts,
 * instanceof tests, assigning and returning methods and value sources on the object. Comparisons
 * and copies from other variables are queued as deferred actions and only become values when
 * addDeferedValues or getValuesToTest runs. getValuesToTest then widens the set with type-specific
 * values: constructor calls built from the values of known fields, arrays sized by their length
 * pseudo-variable, and strings, calendars and maps built from pseudo-variables, plus defaults from
 * the UnitTestValueManager. Child objects for fields, array elements and pseudo-variables are
 * created on first use and cached, so each lookup of a member returns the one object whose
 * recorded values later feed this one.
 */
package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.junit.generation.util.MultiValuedIterator;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LeftHandSideExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InfixExpression.Operator;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Saves the flow analysis information of a field or local variable,
 * especially the values that ought to be tested based on flow control
 * statements in the code.
 */
public class VariableInformation
{
	/**
	 * Resolves the FieldUsageInfo for the variable's type; it is handed to every child object, so
	 * fields of fields are looked up the same way.
	 */
	private FieldUsageInfoManager fieldUsageInfoManager;
	
	/**
	 * Type of the variable; every value-generating branch below dispatches on it.
	 */
	private ITypeBinding typeBinding;
	/**
	 * Null for objects built from a type and a name, such as array elements and pseudo-variables.
	 */
	private IVariableBinding variableBinding;
	private String variableName;
	private boolean isField;
	/**
	 * Maps a field's IVariableBinding to its VariableInformation, so a field found by name and the
	 * same field found through its getter are one object.
	 */
	private HashMap fieldMap;
	/**
	 * Maps a boxed index to the element's VariableInformation; its keys are the known indices that
	 * addValuesForArrayType fills in.
	 */
	private HashMap arrayElements;
	/**
	 * Maps a pseudo-variable name to its VariableInformation; keys include "length" for arrays and
	 * strings, Calendar field numbers read by addValuesForCalendar and map keys used by
	 * addValuesForMap.
	 */
	private HashMap pseudoVariables;
	
	/**
	 * Variable this one took its value from; test values added here are also added to it and along
	 * its own source chain.
	 */
	private VariableInformation valueSource;
	/**
	 * Known current value; starts as the type's default for primitives and null otherwise.
	 */
	private Object value;
	private UnitTestValueSet valuesToTest;
	/**
	 * DeferedValue actions waiting for addDeferedValues; null when nothing is pending and again
	 * after they have run.
	 */
	private ArrayList deferredValues;
	
	/**
	 * Maps each assigning method to an ArrayList of Integer parameter indices, one entry per
	 * assignedBy call, so an index may repeat.
	 */
	private HashMap assigningMethods;
	private HashSet returningMethods;
	
	/**
	 * Lower bound: a single value, or a MaxValue holding bounds that could not be compared.
	 */
	private Object minimumValue;
	/**
	 * Upper bound: a single value, or a MinValue holding bounds that could not be compared.
	 */
	private Object maximumValue;
	
	/**
	 * Types the variable was cast to; the subtypes among them add values in addExtendedValues, as
	 * do the instanceof types below.
	 */
	private HashSet castTypes;
	private HashSet instanceofTypes;

	
	/**
	 * Creates a variable information object based on an variable binding.
	 * 
	 * @param binding variable binding
	 * @throws IllegalArgumentException if binding is null or its type binding can't be resolved
	 */
	public VariableInformation (FieldUsageInfoManager fieldUsageInfoManager, IVariableBinding binding)
	{
		// Checked first because the next steps dereference the binding.
		if (binding == null)
			throw new IllegalArgumentException ("null variable binding");

		this.fieldUsageInfoManager = fieldUsageInfoManager;
		
		// getVariableDeclaration maps a binding seen through a parameterized type back to its
		// declaration, so one field has one binding when used as a map key.
		binding = binding.getVariableDeclaration ();
		typeBinding = binding.getType ();

		if (typeBinding == null)
			throw new IllegalArgumentException ("Cannot resolve type binding for variable " + binding.getName ());
		
		variableBinding = binding;
		variableName = binding.getName ();
		isField = binding.isField ();
		
		// Primitive types start at their TypeExpression default; reference types start at null.
		value = getDefaultValue (typeBinding);
		valuesToTest = new UnitTestValueSet ();
	}
	
	/**
	 * Creates a variable information object based on a type binding and a
	 * variable name.
	 * 
	 * @param binding type binding
	 * @param variableName variable name
	 */
	public VariableInformation (FieldUsageInfoManager fieldUsageInfoManager, ITypeBinding binding, String variableName, boolean isField)
	{
		// variableBinding stays null here, so getReferenceExpression returns null for such objects
		// whatever isField says.
		this.fieldUsageInfoManager = fieldUsageInfoManager;
		
		typeBinding = binding;
		this.variableName = variableName;
		this.isField = isField;

		value = getDefaultValue (typeBinding);
		valuesToTest = new UnitTestValueSet ();
	}
	
	public ITypeBinding getTypeBinding ()
	{
		return typeBinding;
	}
	
	/**
	 * Returns the variable binding associated with this variable information,
	 * or null if the variable information is associated with a pseudo-field.
	 * 
	 * @return variable binding, may be null
	 * @see getName
	 * @see getField
	 */
	public IVariableBinding getVariableBinding ()
	{
		return variableBinding;
	}

	/**
	 * Returns the name of the variable associated with this information.
	 * 
	 * @return variable name, not null
	 */
	public String getName ()
	{
		return variableName;
	}
	
	public boolean isField ()
	{
		return isField;
	}
	
	public boolean isType (String typeName)
	{
		return ITypeBindingUtilities.isType (typeBinding, typeName);
	}
	
	public FieldUsageInfo getFieldUsageInfo()
	{
		// Null when no field usage is known for the type; callers then treat the variable as
		// having no fields.
		return fieldUsageInfoManager.getFieldUsageInfo (typeBinding);
	}
	
	/**
	 * Returns information for a field (pseudo-field for arrays).
	 * 
	 * @param fieldName field name
	 * @return field information, may be null
	 */
	public VariableInformation getField (String fieldName)
	{
		// fake a field for array objects
		if (typeBinding.isArray () && "length".equals (fieldName))
		{
			// An existing length pseudo-variable is reused, so values already recorded on it
			// survive repeated lookups.
			VariableInformation field = getPseudoVariable (fieldName);
			if (field == null)
			{
				// The length is known only when the current value is an Object[]: an array of 3
				// entries gives 3; otherwise the pseudo-variable starts with a null value.
				Integer length = null;
				if (value instanceof Object[])
				{
					length = new Integer (((Object[]) value).length);
				}
				
				field = createPseudoVariable (fieldName, fieldUsageInfoManager.resolveWellKnownType ("int"), length);
			}
			return field;
		}
		
		FieldUsageInfo fieldUsageInfo = getFieldUsageInfo ();
		if (fieldUsageInfo == null)
			return null;
		
		// Created before the binding lookup, so the map may exist and stay empty.
		if (fieldMap == null)
			fieldMap = new HashMap ();
		
		IVariableBinding fieldBinding = fieldUsageInfo.getField (fieldName);
		if (fieldBinding == null)
			return null;
		
		// A cache hit returns the object that earlier calls recorded values on.
		VariableInformation field = (VariableInformation) fieldMap.get (fieldBinding);
		if (field == null)
		{
			field = new VariableInformation (fieldUsageInfoManager, fieldBinding);
			fieldMap.put (fieldBinding, field);
		}
		
		return field;
	}
	
	/**
	 * Returns information for a field that is accessed by a callable method.
	 * 
	 * @param methodBinding method binding, not null
	 * @return field information, may be null
	 */
	public VariableInformation getFieldAccessedByMethod (IMethodBinding methodBinding)
	{
		FieldUsageInfo fieldUsageInfo = getFieldUsageInfo ();
		if (fieldUsageInfo == null)
			return null;
		
		// Only a method that FieldUsageInfo links to a returned field yields a result; any other
		// gives null.
		IVariableBinding fieldBinding = fieldUsageInfo.getFieldReturnedBy (methodBinding);
		if (fieldBinding == null)
			return null;
		
		// Shares fieldMap with getField, so a field reached through its getter and by its name is
		// the same object.
		if (fieldMap == null)
			fieldMap = new HashMap ();
		
		VariableInformation field = (VariableInformation) fieldMap.get (fieldBinding);
		if (field == null)
		{
			field = new VariableInformation (fieldUsageInfoManager, fieldBinding);
			fieldMap.put (fieldBinding, field);
		}
		
		return field;
	}

	/**
	 * Returns information for an array element (one-dimensional arrays only).
	 * 
	 * @param index array index
	 * @return array element information, may be null
	 */
	public VariableInformation getArrayElement (int index)
	{
		// Non-array types and arrays of two or more dimensions get no element objects.
		if (! typeBinding.isArray () || typeBinding.getDimensions () != 1)
			return null; // multi-dimensional arrays are not yet supported
		
		if (arrayElements == null)
			arrayElements = new HashMap ();
		
		// Any int, negative ones included, is accepted as a key here; addValuesForArrayType later
		// skips negative ones.
		Integer key = new Integer (index);
		VariableInformation element = (VariableInformation) arrayElements.get (key);
		if (element == null)
		{
			// The element is named after the array and index, e.g. "values[2]", and is never a
			// field.
			element = new VariableInformation (fieldUsageInfoManager, typeBinding.getElementType (), variableName + "[" + index + "]", false);
			arrayElements.put (key, element);
		}
		
		return element;
	}
	
	/**
	 * Returns an iterator on the names of all pseudo-variables defined for this
	 * variable information.
	 * 
	 * @return iterator
	 */
	public Iterator getPseudoVariableNames ()
	{
		// Returns an empty iterator instead of null when no pseudo-variable exists.
		if (pseudoVariables == null)
			return new HashSet ().iterator ();
		
		return pseudoVariables.keySet ().iterator ();
	}

	/**
	 * Returns a pseudo-variable for this variable information.
	 * 
	 * @param variableName pseudo-variable name
	 * @return a pseudo-variable information object or null if there's no such pseudo-variable
	 */
	public VariableInformation getPseudoVariable (String variableName)
	{
		if (pseudoVariables == null)
			return null;
		
		return (VariableInformation) pseudoVariables.get (variableName);
	}
	
	/**
	 * Creates a pseudo-variable for this variable information.
	 * 
	 * @param variableName pseudo-variable name
	 * @param value pseudo-variable value, may be null
	 * @return a pseudo-variable information object, may not be null
	 */
	public VariableInformation createPseudoVariable (String variableName, ITypeBinding type, Object value)
	{
		if (pseudoVariables == null)
			pseudoVariables = new HashMap ();
		
		// An existing pseudo-variable of that name is returned unchanged; the type and value
		// passed in are then ignored.
		VariableInformation variable = (VariableInformation) pseudoVariables.get (variableName);
		if (variable == null)
		{
			variable = new VariableInformation (fieldUsageInfoManager, type, variableName, false);
			// The value is set before the object is stored, so later lookups see it.
			variable.setValue (value);
			
			pseudoVariables.put (variableName, variable);
		}
		
		return variable;
	}

	public VariableInformation getValueSource ()
	{
		return valueSource;
	}
	
	public void setValueSource (VariableInformation variable)
	{
		this.valueSource = variable;
	}
	
	public Object getValue ()
	{
		return value;
	}
	
	public void setValue (Object value)
	{
		this.value = value;
	}
	
	public Object getMinimumValue ()
	{
		return minimumValue;
	}
	
	public void setMinimumValue (Object value)
	{
		// The first lower bound is stored as given. With several lower bounds the tightest is the
		// largest, so they are merged by maximum: bounds 3 then 7 leave 7, while a non-Number
		// bound next to a number yields a MaxValue holding both.
		if (minimumValue == null)
			minimumValue = value;
		else if (minimumValue instanceof MaxValue)
			((MaxValue) minimumValue).max (value);
		else
			minimumValue = MaxValue.max (minimumValue, value);
	}
	 
	public Object getMaximumValue ()
	{
		return maximumValue;
	}
	
	public void setMaximumValue (Object value)
	{
		// Upper bounds merge by minimum: 10 then 4 leave 4; bounds that can't be compared are
		// collected in a MinValue.
		if (maximumValue == null)
			maximumValue = value;
		else if (maximumValue instanceof MinValue)
			((MinValue) maximumValue).min (value);
		else
			maximumValue = MinValue.min (maximumValue, value);
	}
	
	public void recordCast (ITypeBinding type)
	{
		if (castTypes == null)
			castTypes = new HashSet ();
		
		// A HashSet, so recording the same binding twice keeps one entry.
		castTypes.add (type);
	}
	
	public void recordInstanceofTest (ITypeBinding type)
	{
		if (instanceofTypes == null)
			instanceofTypes = new HashSet ();
		
		instanceofTypes.add (type);
	}

	public LeftHandSideExpression getReferenceExpression ()
	{
		// Only fields with a known binding can be referenced from test code; locals, array
		// elements and pseudo-variables give null.
		if (isField && variableBinding != null)
		{
			TypeExpression declaringClass = TypeExpression.forType (variableBinding.getDeclaringClass ());
			TypeExpression type = TypeExpression.forType (typeBinding);
			
			// The access is qualified by the declaring class's type, not by an instance
			// expression.
			return new FieldAccessExpression (declaringClass, type, variableName);
		}
		
		return null;
	}
	
	/**
	 * Checks if this variable has any known flow analysis values that
	 * should be specifically tested.
	 * 
	 * @return true if there are known test values, false otherwise
	 */
	public boolean hasExplicitValues ()
	{
		// Counts every recorded value, null ones included.
		return ! valuesToTest.isEmpty ();
	}
	
	/**
	 * Checks if this variable has any known non-null values that
	 * should be specifically tested.
	 * 
	 * @return true if there are known non-null values, false otherwise
	 */
	public boolean hasNonNullValues ()
	{
		if (valuesToTest.isEmpty ())
			return false;
		
		// A null value alone does not count, so a variable compared only with null still receives
		// type defaults in addExtendedValues.
		ExecutableExpression[] values = valuesToTest.getValues ();
		for (int i = 0; i < values.length; i++)
		{
			if (! values[i].isNull ())
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Adds one value to test for this variable.
	 * 
	 * @param quality test value quality
	 * @param value value to test (also applied to the value source)
	 */
	public void addValueToTest (int quality, ExecutableExpression value)
	{
		// Each public call starts a fresh visited set, so the walk along valueSource stops at any
		// variable it has already reached.
		addValueToTest (quality, value, new HashSet ());
	}
	
	/**
	 * Adds one value to test for this variable.
	 * 
	 * @param operator comparison operator the value was used with
	 * @param value value to test (also applied to the value source)
	 */
	public void addValueToTest (Operator operator, LiteralExpression value)
	{
		addValueToTest (operator, value, new HashSet ());
	}

	/**
	 * Adds the values of the specified variable to the set of values
	 * to test.
	 * 
	 * @param variable variable to get the values from
	 */
	public void addValues (VariableInformation variable)
	{
		// The copy is deferred: the other variable's values are read when addDeferedValues runs,
		// so values it gains in the meantime are included.
		if (deferredValues == null)
			deferredValues = new ArrayList ();
		
		deferredValues.add (new VariableBasedDeferedValue (variable));
	}

	public void addDefaultCaseValue ()
	{
		// Queues an unused value at LEVEL_1 for a switch default branch.
		if (deferredValues == null)
			deferredValues = new ArrayList ();
		
		deferredValues.add (new DefaultCaseDeferedValue ());
	}

	public void addDeferedValues ()
	{
		if (deferredValues != null)
		{
			// Size before the deferred actions run, to tell whether they added anything.
			int initialCount = valuesToTest.getSize ();
			
			int deferedCount = deferredValues.size ();
			for (int i = 0; i < deferedCount; i++)
			{
				((DeferedValue) deferredValues.get (i)).addValue ();
			}
			
			// Cleared so each deferred action runs once, even though getValuesToTest may be called
			// repeatedly.
			deferredValues = null;
			
			// When the deferred actions added a value nothing more happens; otherwise, and also
			// when nothing was pending, one value not yet in the set is tried at LEVEL_2.
			if (valuesToTest.getSize () != initialCount)
				return;
		}
		
		addUnusedValueToTest (UnitTestValueSet.LEVEL_2);
	}
	
	/**
	 * Adds explicit values to test for this variable.
	 */
	public void addExplicitValues (UnitTestValueManager valueManager)
	{
		// Unlike getValuesToTest, pending deferred values are not flushed here.
		addExtendedValues (valueManager);
	}

	/**
	 * Gets the values of this variable to test.
	 */
	public UnitTestValueSet getValuesToTest (UnitTestValueManager valueManager)
	{
		// Deferred values are flushed first so the type-specific steps below see them; when none
		// are pending no unused value is added on this path.
		if (deferredValues != null)
			addDeferedValues ();
		
		// Runs on every call, so each call asks the value manager and the type-specific builders
		// again for the same set.
		addExtendedValues (valueManager);
		
		return valuesToTest;
	}
	
	public boolean isAssignedBy (IMethodBinding methodBinding)
	{
		if (assigningMethods == null)
			return false;
		
		return assigningMethods.containsKey (methodBinding);
	}
	
	public void assignedBy (IMethodBinding methodBinding, int parameterIndex)
	{
		// Negative indices carry no parameter and are ignored.
		if (parameterIndex >= 0)
		{
			if (assigningMethods == null)
				assigningMethods = new HashMap ();
			
			ArrayList valueList = (ArrayList) assigningMethods.get (methodBinding);
			if (valueList == null)
			{
				valueList = new ArrayList ();
				assigningMethods.put (methodBinding, valueList);
			}
			
			// Appended, so a method that assigns the field from two parameters records both
			// indices.
			valueList.add (new Integer (parameterIndex));
		}
	}
	
	public IMethodBinding[] getAssigningMethods (boolean includePrivate)
	{
		if (assigningMethods == null)
			return new IMethodBinding[0];
		
		Set methodSet = assigningMethods.keySet ();
		int methodCount = methodSet.size ();
		
		if (includePrivate)
		{
			// Order follows the HashMap's key set and is unspecified.
			return (IMethodBinding[]) methodSet.toArray (new IMethodBinding[methodCount]);
		}
		else
		{
			ArrayList filteredMethods = new ArrayList (methodCount);
			Iterator methods = methodSet.iterator ();
			while (methods.hasNext ())
			{
				IMethodBinding method = (IMethodBinding) methods.next ();
				// Only non-private methods can be called from a generated test.
				if (! Modifier.isPrivate (method.getModifiers ()))
					filteredMethods.add (method);
			}
			
			methodCount = filteredMethods.size ();
			return (IMethodBinding[]) filteredMethods.toArray (new IMethodBinding[methodCount]);
		}
	}
	
	public int[] getIndicesOfAssignedParameters (IMethodBinding methodBinding)
	{
		if (assigningMethods == null || methodBinding == null)
			return new int[0];
		
		ArrayList valueList = (ArrayList) assigningMethods.get (methodBinding);
		if (valueList == null)
			return new int[0];
		
		int valueCount = valueList.size ();
		int[] indices = new int[valueCount];
		for (int i = 0; i < valueCount; i++)
		{
			// Indices come back in the order assignedBy recorded them, duplicates included.
			indices[i] = ((Integer) valueList.get (i)).intValue ();
		}
		
		return indices;
	}
	
	public void returnedBy (IMethodBinding methodBinding)
	{
		if (returningMethods == null)
			returningMethods = new HashSet ();

		returningMethods.add (methodBinding);
	}
	
	public IMethodBinding[] getReturningMethods ()
	{
		if (returningMethods == null)
			return new IMethodBinding[0];
		
		return (IMethodBinding[]) returningMethods.toArray (new IMethodBinding[returningMethods.size ()]);
	}

	public IMethodBinding getAccessorMethod ()
	{
		if (returningMethods == null)
			return null;
		
		Iterator methods = returningMethods.iterator ();
		while (methods.hasNext ())
		{
			IMethodBinding method = (IMethodBinding) methods.next ();
			// The first no-argument returning method found is taken; with several, which one
			// depends on HashSet order.
			if (method.getParameterTypes ().length == 0)
				return method;
		}
		
		return null;
	}
	
	public String toString ()
	{
		return "@" + variableName;
	}

	private void addValueToTest (int quality, ExecutableExpression value, HashSet visited)
	{
		// Guards against cycles in the source chain: if a's source is b and b's source is a, the
		// walk adds to a, then b, and stops when it meets a again.
		if (visited.contains (this))
			return;
		visited.add (this);
		
		valuesToTest.addValue (quality, value);
		
		if (valueSource != null)
		{
			valueSource.addValueToTest (quality, value, visited);
		}
	}

	private void addValueToTest (Operator operator, LiteralExpression value, HashSet visited)
	{
		if (visited.contains (this))
			return;
		visited.add (this);
		
		// The literal itself is tested at LEVEL_1 through the public overload, which walks the
		// source chain on its own; the comparison queued next is recorded on each variable this
		// walk visits.
		addValueToTest (UnitTestValueSet.LEVEL_1, value);
		
		if (deferredValues == null)
			deferredValues = new ArrayList ();
		
		// The neighbouring value for the other side of the comparison is worked out later, once
		// the set of values is complete.
		deferredValues.add (new ComparisonBasedDeferedValue (operator, value));
		
		if (valueSource != null)
		{
			valueSource.addValueToTest (operator, value, visited);
		}
	}

	/**
	 * Gets the default value for the specified type.
	 * 
	 * @param typeBinding value type binding
	 * @return default value for the specified type
	 */
	private Object getDefaultValue (ITypeBinding typeBinding)
	{
		// Also reached with a null binding from the type-and-name constructor, which then gets a
		// null default.
		if (typeBinding == null || ! typeBinding.isPrimitive ())
			return null;
		
		return TypeExpression.forType (typeBinding).getDefaultValue ();
	}

	private void addExtendedValues (UnitTestValueManager valueManager)
	{
		// Constructor-built instances are added first, so they count as non-null values in the
		// check below.
		addSpecialValues (valueManager);
		
		if (typeBinding.isArray ())
		{
			addValuesForArrayType (valueManager);
		}
		else if (ITypeBindingUtilities.isTypeOrSubtype (typeBinding, "java.lang.String"))
		{
			addValuesForString (valueManager);
		}
		else if (ITypeBindingUtilities.isTypeOrSubtype (typeBinding, "java.util.Calendar"))
		{
			addValuesForCalendar (valueManager);
		}
		else if (ITypeBindingUtilities.isTypeOrSubtype (typeBinding, "java.util.Map"))
		{
			addValuesForMap (valueManager);
		}
		
		// Default values for the type come from the value manager only when no non-null value is
		// known yet, e.g. when the only recorded value is null.
		if (! hasNonNullValues ())
			valuesToTest.addValues (valueManager.forType (typeBinding));
		
		if (instanceofTypes != null)
		{
			Iterator types = instanceofTypes.iterator ();
			while (types.hasNext ())
			{
				ITypeBinding type = (ITypeBinding) types.next ();
				// Only types narrower than the declared type add values; a cast to a supertype or
				// an unrelated type adds none.
				if (ITypeBindingUtilities.isSubtype (type, typeBinding))
				{
					valuesToTest.addValues (valueManager.forType (type));
				}
			}
		}
		
		if (castTypes != null)
		{
			Iterator types = castTypes.iterator ();
			while (types.hasNext ())
			{
				ITypeBinding type = (ITypeBinding) types.next ();
				if (ITypeBindingUtilities.isSubtype (type, typeBinding))
				{
					valuesToTest.addValues (valueManager.forType (type));
				}
			}
		}
	}
	
	private void addUnusedValueToTest (int quality)
	{
		if (typeBinding == null)
			return;
		
		if (typeBinding.isPrimitive ())
		{
			String typeName = typeBinding.getName ();
			// Each primitive kind has its own search for a literal missing from the set; boolean
			// and numeric types are covered.
			if (typeName.equals ("boolean"))
				addUnusedBooleanValueToTest (quality);
			else if (typeName.equals ("byte"))
				addUnusedByteValueToTest (quality);
			else if (typeName.equals ("char"))
				addUnusedCharValueToTest (quality);
			else if (typeName.equals ("short"))
				addUnusedShortValueToTest (quality);
			else if (typeName.equals ("int"))
				addUnusedIntValueToTest (quality);
			else if (typeName.equals ("long"))
				addUnusedLongValueToTest (quality);
			else if (typeName.equals ("float"))
				addUnusedFloatValueToTest (quality);
			else if (typeName.equals ("double"))
				addUnusedDoubleValueToTest (quality);
		}
		else 
		{
			// String and Object both receive a string literal; any other reference type gets
			// nothing.
			if (ITypeBindingUtilities.isType (typeBinding, "java.lang.String"))
				addUnusedStringValueToTest (quality);
			else if (ITypeBindingUtilities.isType (typeBinding, "java.lang.Object"))
				addUnusedStringValueToTest (quality);
		}
	}
	
	private void addUnusedBooleanValueToTest (int quality)
	{
		// Adds true when missing, else false when missing; with both present nothing is added.
		if (! valuesToTest.hasValue (LiteralExpression.TRUE_VALUE))
			valuesToTest.addValue (quality, LiteralExpression.TRUE_VALUE);
		else if (! valuesToTest.hasValue (LiteralExpression.FALSE_VALUE))
			valuesToTest.addValue (quality, LiteralExpression.FALSE_VALUE);
	}
	
	private void addUnusedByteValueToTest (int quality)
	{
		// Scans 0, 1, 2, ... and takes the first value missing from the set, e.g. {0, 1} gives 2.
		// The loop ends when the byte wraps from 127 to -128, after which -1, -2, ... are tried
		// until the wrap back to 127.
		for (byte i = 0; i >= 0; i++)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
		
		for (byte i = -1; i < 0; i--)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
	}
	
	private void addUnusedCharValueToTest (int quality)
	{
		// Scans from 0 up to but not including Character.MAX_VALUE; with every such char present
		// nothing is added.
		for (char i = 0; i < Character.MAX_VALUE; i++)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
	}
	
	private void addUnusedShortValueToTest (int quality)
	{
		// Same scan as for byte, each loop ending on short overflow.
		for (short i = 0; i >= 0; i++)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
		
		for (short i = -1; i < 0; i--)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
	}
	
	private void addUnusedIntValueToTest (int quality)
	{
		// Same scan as for byte, each loop ending on int overflow.
		for (int i = 0; i >= 0; i++)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
		
		for (int i = -1; i < 0; i--)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
	}
	
	private void addUnusedLongValueToTest (int quality)
	{
		// Same scan as for byte, each loop ending on long overflow.
		for (long i = 0; i >= 0; i++)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
		
		for (long i = -1; i < 0; i--)
		{
			ExecutableExpression value = ExecutableExpression.forValue (i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
	}
	
	private void addUnusedFloatValueToTest (int quality)
	{
		// Candidates come from an int counter cast to float, so 0.0, 1.0, 2.0, ... are tried.
		for (int i = 0; i >= 0; i++)
		{
			ExecutableExpression value = ExecutableExpression.forValue ((float) i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
		
		for (int i = -1; i < 0; i--)
		{
			ExecutableExpression value = ExecutableExpression.forValue ((float) i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
	}
	
	private void addUnusedDoubleValueToTest (int quality)
	{
		// Candidates come from a long counter cast to double.
		for (long i = 0; i >= 0; i++)
		{
			ExecutableExpression value = ExecutableExpression.forValue ((double) i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
		
		for (long i = -1; i < 0; i--)
		{
			ExecutableExpression value = ExecutableExpression.forValue ((double) i);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
		}
	}
	
	private void addUnusedStringValueToTest (int quality)
	{
		// tries "1", "12", "123", ... until an unused value is found
		int digit = 1;
		String string = Integer.toString (digit);
		while (true)
		{
			ExecutableExpression value = ExecutableExpression.forValue (string);
			if (! valuesToTest.hasValue (value))
			{
				valuesToTest.addValue (quality, value);
				return;
			}
			
			// After 9 the digit wraps to 0, so the candidate after "123456789" is "1234567890".
			// The loop only exits by finding a string missing from the set.
			digit = (digit + 1) % 10;
			string = string + Integer.toString (digit);
		}
	}
	
	private void addSpecialValues (UnitTestValueManager valueManager)
	{
		FieldUsageInfo fieldUsageInfo = getFieldUsageInfo ();
		// Runs only after getField or getFieldAccessedByMethod has registered at least one field.
		if (fieldUsageInfo != null && fieldMap != null && ! fieldMap.isEmpty ())
		{
			int fieldCount = fieldMap.size ();
			IVariableBinding[] fieldBindings = new IVariableBinding[fieldCount];
			
			// collect values for all known fields
			Iterator fields = fieldMap.keySet ().iterator ();
			for (int i = 0; i < fieldCount; i++)
			{
				IVariableBinding fieldBinding = (IVariableBinding) fields.next ();
				fieldBindings[i] = fieldBinding;
				
				VariableInformation field = (VariableInformation) fieldMap.get (fieldBinding);
				// Each known field's deferred values are flushed before its values are read as
				// constructor arguments.
				field.addDeferedValues ();
			}
			
			// collect setter methods
			HashMap setterMap = fieldUsageInfo.getSetterMap (fieldBindings);
			Iterator setters = setterMap.keySet ().iterator ();
			while (setters.hasNext ())
			{
				IMethodBinding setter = (IMethodBinding) setters.next ();
				if (! Modifier.isPrivate (setter.getModifiers ()))
				{
					ITypeBinding[] parameterTypes = setter.getParameterTypes ();
					IVariableBinding[] fieldList = (IVariableBinding[]) setterMap.get (setter);
					// fieldList is indexed in step with parameterTypes, so its length is taken as
					// the parameter count.
					fieldCount = fieldList.length;
					
					UnitTestValueSet[] possibleValues = new UnitTestValueSet[fieldCount];
					for (int i = 0; i < fieldCount; i++)
					{
						// A parameter that sets no field takes the value manager's defaults for
						// its type.
						if (fieldList[i] == null)
						{
							possibleValues[i] = valueManager.forType (parameterTypes[i]);
						}
						else
						{
							IVariableBinding fieldBinding = fieldList[i];
							VariableInformation field = (VariableInformation) fieldMap.get (fieldBinding);
							if (field == null)
							{
								possibleValues[i] = valueManager.forType (parameterTypes[i]);
							}
							else
							{
								// A known field supplies its full test set, including its own
								// deferred and type-specific values.
								possibleValues[i] = field.getValuesToTest (valueManager);
							}
						}
					}
					
					// Only constructors yield instances; other non-private setters are looked at
					// but add nothing.
					if (setter.isConstructor ())
					{
						ExecutableExpression[][] selectedValues = selectValues (possibleValues);
						ExecutableExpression[] instances = valueManager.forConstructor (setter, selectedValues);
						for (int i = 0; i < instances.length; i++)
						{
							// Added through addValueToTest at LEVEL_2, so each instance also
							// reaches the value source chain.
							addValueToTest (UnitTestValueSet.LEVEL_2, instances[i]);
						}
					}
				}
			}
		}
	}
	
	private ExecutableExpression[][] selectValues (UnitTestValueSet[] possibleValues)
	{
		int valueCount = possibleValues.length;
		ExecutableExpression[][] selectedValues = new ExecutableExpression[valueCount][];
		
		// start with the strictest selection rule and widen it while
		// it yields fewer than 10 value combinations
		
		int combinations = 1;
		for (int i = 0; i < valueCount; i++)
		{
			selectedValues[i] = possibleValues[i].getValues (UnitTestValueSet.LEVEL_1);
			// Product of the per-parameter counts. Example: LEVEL_1 counts 2 and 3 give 6, below
			// 10, so LEVEL_2 is added; counts 3 and 4 then give 12 and the widening stops. An
			// empty level makes the product 0 and forces widening; with no parameters it stays 1
			// and every step runs.
			combinations *= selectedValues[i].length;
		}
		
		if (combinations < 10)
		{
			combinations = 1;
			for (int i = 0; i < valueCount; i++)
			{
				// The two levels are OR-ed into one mask for getValues.
				selectedValues[i] = possibleValues[i].getValues (UnitTestValueSet.LEVEL_1 | UnitTestValueSet.LEVEL_2);
				combinations *= selectedValues[i].length;
			}
		}
		
		if (combinations < 10)
		{
			combinations = 1;
			for (int i = 0; i < valueCount; i++)
			{
				// The last widening takes every value regardless of level.
				selectedValues[i] = possibleValues[i].getValues ();
				combinations *= selectedValues[i].length;
			}
		}
		
		return selectedValues;
	}

	private void addValuesForArrayType (UnitTestValueManager valueManager)
	{
		int dimensions = typeBinding.getDimensions ();
		
		// Same one-dimension restriction as getArrayElement, so dimensions is 1 from here on.
		if (! typeBinding.isArray () || dimensions != 1)
			return; // multi-dimensional arrays are not yet supported
		
		// For an array, getField creates the length pseudo-variable on first use, from the value's
		// length when it is an Object[].
		VariableInformation lengthField = getField ("length");
		if (lengthField == null)
			return;
		
		// Candidate lengths are the length pseudo-variable's own test values, e.g. 2 and 3 from a
		// comparison of the length with 2.
		ExecutableExpression[] lengthValues = lengthField.getValuesToTest (valueManager).getValues ();
		int lengthsCount = lengthValues.length;
		if (lengthsCount <= 0)
			return;

		int[] lengths = new int[lengthsCount];
		for (int i = 0; i < lengthsCount; i++)
		{
			try
			{
				// Any length that is not an Integer literal abandons array generation altogether.
				lengths[i] = ((Integer) ((LiteralExpression) lengthValues[i]).getPrimitiveValue ()).intValue ();
			}
			catch (Throwable e)
			{
				return;
			}
		}
		// Sorted so the last entry is the largest length.
		Arrays.sort (lengths);
		int maxLength = lengths[lengths.length - 1];
		
		ITypeBinding elementType = typeBinding.getElementType ();
		
		// Default element values; every position without a known element uses these.
		UnitTestValueSet baseValues = valueManager.forType (elementType);
		ExecutableExpression[] values = baseValues.getValues ();
		int baseValueCount = values.length;
		if (baseValueCount <= 0)
			return;
		
		Integer[] knownIndices = getKnownIndices ();
		if (knownIndices.length > 0)
		{
			Arrays.sort (knownIndices);
			// A known element index past the largest length adds rows: lengths {0, 2} with element
			// 4 known give 5 rows.
			maxLength = Math.max (maxLength, knownIndices[knownIndices.length - 1].intValue () + 1);
		}
		// A negative largest length such as -1 is raised to 0 rows.
		maxLength = Math.max (maxLength, 0);
		
		ExecutableExpression[][] elementValues = new ExecutableExpression[maxLength][];
		for (int i = 0; i < maxLength; i++)
		{
			// All default rows share the same array by reference.
			elementValues[i] = values;
		}
		
		for (int i = 0; i < knownIndices.length; i++)
		{
			VariableInformation indexVariable = (VariableInformation) arrayElements.get (knownIndices[i]);
			
			int knownIndex = knownIndices[i].intValue ();
			// Negative indices are skipped; each known element replaces its row with its own test
			// values.
			if (knownIndex >= 0)
				elementValues[knownIndex] = indexVariable.getValuesToTest (valueManager).getValues ();
		}
		
		// The iterator works over one row per array position; each next() supplies the candidates
		// copied into one array.
		MultiValuedIterator valueIterator = new MultiValuedIterator (elementValues);
		if (! valueIterator.hasNext ())
			return;
		
		for (int i = 0; i < lengthsCount; i++)
		{
			int length = lengths[i];
			
			// Negative lengths produce no array.
			if (length >= 0)
			{
				Object[] basicValues = valueIterator.next ();
				
				ExecutableExpression[] initializations = new ExecutableExpression[length];
				// Only the first length entries are used, e.g. length 2 takes positions 0 and 1;
				// the row count is at least the largest length.
				System.arraycopy (basicValues, 0, initializations, 0, length);
				
				ArrayInitializationExpression initializer = new ArrayInitializationExpression (initializations);
				for (int dim = 1; dim < dimensions; dim++)
				{
					initializer = new ArrayInitializationExpression (new ExecutableExpression[] { initializer });
				}
				
				// Each array becomes a creation expression with an initializer, added at LEVEL_1.
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, new ArrayCreationExpression (TypeExpression.forType (elementType), dimensions, initializer));
				
				// Restarts the iterator once exhausted, so each remaining length still gets
				// contents.
				if (! valueIterator.hasNext ())
					valueIterator = new MultiValuedIterator (elementValues);
			}
		}
	}
	
	private Integer[] getKnownIndices ()
	{
		if (arrayElements == null)
			return new Integer[0];
		
		Integer[] indices = (Integer[]) arrayElements.keySet ().toArray (new Integer[arrayElements.keySet ().size ()]);
		// Ascending, so the last index is the largest.
		Arrays.sort (indices);
		
		return indices;
	}
	
	private void addValuesForString (UnitTestValueManager valueManager)
	{
		if (pseudoVariables == null)
			return;
		
		// Only a string whose length pseudo-variable was recorded gets generated strings.
		VariableInformation lengthVariable = getPseudoVariable ("length");
		if (lengthVariable == null)
			return;
		
		// Runs once per quality level so each string keeps the level of the length it came from.
		for (int qualityLevel = 0; qualityLevel < (UnitTestValueSet.QUALITY_LEVELS).length; qualityLevel++)
		{
			ExecutableExpression[] lengthExpressions = lengthVariable.getValuesToTest (valueManager).getValues (qualityLevel);
			for (int i = 0; i < lengthExpressions.length; i++)
			{
				try
				{
					// Length 3 gives "012", length 12 gives "012345678901", a negative length
					// gives an empty string; non-Integer values are caught and skipped.
					int length = ((Integer) ((LiteralExpression) lengthExpressions[i]).getPrimitiveValue ()).intValue ();
					
					StringBuffer buffer = new StringBuffer ();
					for (int j = 0; j < length; j++)
					{
						buffer.append ((char) ('0' + j % 10));
					}
					
					valuesToTest.addValue (qualityLevel, LiteralExpression.forValue (buffer.toString ()));
				}
				catch (Throwable e)
				{
					// ignore
				}
			}
		}
	}

	private void addValuesForCalendar (UnitTestValueManager valueManager)
	{
		if (pseudoVariables == null)
			return;
		
		// generate unit test values for Calendar fields
		int variableCount = pseudoVariables.size ();
		
		int[] fieldIndices = new int[variableCount];
		ExecutableExpression[][] values = new ExecutableExpression[variableCount][];
		
		int validCount = 0;
		Iterator keys = pseudoVariables.keySet ().iterator ();
		while (keys.hasNext ())
		{
			String key = (String) keys.next ();
			VariableInformation pseudoVariable = (VariableInformation)  pseudoVariables.get (key);
			// Gives every pseudo-variable a value beyond those recorded before the combinations
			// are built.
			pseudoVariable.addUnusedValueToTest (UnitTestValueSet.LEVEL_2);
			
			// Keys must be decimal Calendar field numbers; a key that does not parse throws
			// NumberFormatException out of this method.
			fieldIndices[validCount] = Integer.parseInt (key);
			values[validCount] = pseudoVariable.getValuesToTest (valueManager).getValues ();
			// validCount indexes fieldIndices and values together and counts only pseudo-variables
			// with a non-null value array.
			if (values[validCount] != null)
				validCount++;
		}
		
		if (validCount == 0)
			return;

		// generate all possible value combinations
		TypeExpression intType = TypeExpression.forPrimitiveType ("int");
		
		TypeExpression calendarType = TypeExpression.forType ("java.util", "GregorianCalendar");
		TypeExpression[] paramTypes = { intType, intType, intType, intType, intType, intType };
		TypeExpression[] exceptionTypes = new TypeExpression[0];
		
		// Each next() gives one value per pseudo-variable, applied to its own fresh calendar.
		MultiValuedIterator iterator = new MultiValuedIterator (values);
		while (iterator.hasNext ())
		{
			Object[] fieldValues = iterator.next ();
			
			// A fresh calendar per combination, so fields set for one combination don't carry into
			// the next.
			GregorianCalendar calendar = new GregorianCalendar (2006, Calendar.FEBRUARY, 28);
			for (int i = 0; i < validCount; i++)
			{
				try
				{
					int fieldValue = ((Integer) ((LiteralExpression) fieldValues[i]).getPrimitiveValue ()).intValue ();
					
					switch (fieldIndices[i])
					{
					case Calendar.DAY_OF_WEEK:
						// Day of week is rolled by the difference instead of set, so DATE moves
						// within the same week and shows up in the constructor arguments: a
						// current day value of 3 and a wanted 5 roll forward by 2.
						calendar.roll (Calendar.DAY_OF_WEEK, fieldValue - calendar.get (Calendar.DAY_OF_WEEK));
						break;
					default:
						// Other fields are set directly; a lenient GregorianCalendar normalizes
						// out-of-range values when read, e.g. MONTH 12 becomes the first month of
						// the next year.
						calendar.set (fieldIndices[i], fieldValue);
					}
				}
				catch (Throwable e)
				{
					// ignore this field
				}
			}
			
			try
			{
				// The test code rebuilds the calendar through the six-int GregorianCalendar
				// constructor (year, month, date, hour of day, minute, second), so milliseconds
				// and time zone are not carried over.
				ExecutableExpression[] argumentValues = new ExecutableExpression[6];
				argumentValues[0] = LiteralExpression.forValue (calendar.get (Calendar.YEAR));
				argumentValues[1] = LiteralExpression.forValue (calendar.get (Calendar.MONTH));
				argumentValues[2] = LiteralExpression.forValue (calendar.get (Calendar.DATE));
				argumentValues[3] = LiteralExpression.forValue (calendar.get (Calendar.HOUR_OF_DAY));
				argumentValues[4] = LiteralExpression.forValue (calendar.get (Calendar.MINUTE));
				argumentValues[5] = LiteralExpression.forValue (calendar.get (Calendar.SECOND));
				
				
				ExecutableExpression value = InstanceCreationExpression.forConstructor (calendarType, paramTypes, argumentValues, exceptionTypes);
				
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, value);
			}
			catch (Throwable e)
			{
				System.out.println ();
			}
		}
	}

	private void addValuesForMap (UnitTestValueManager valueManager)
	{
		if (pseudoVariables == null)
			return;

		TypeExpression voidType = TypeExpression.forPrimitiveType ("void");
		
		TypeExpression objectType = TypeExpression.forType ("java.lang", "Object");
		TypeExpression mapType = TypeExpression.forType ("java.util", "Map");
		
		TypeExpression[] argumentTypes = { objectType, objectType };
		
		TypeExpression[] exceptionTypes = new TypeExpression[0];
		
		// Shadows the field with the same binding.
		ITypeBinding typeBinding = getTypeBinding ();
		
		TypeExpression actualType;
		// An interface can't be instantiated, so HashMap is created instead, keeping the type
		// arguments of a parameterized type: Map<String, Integer> becomes HashMap<String,
		// Integer>.
		if (typeBinding.isInterface ())
		{
			actualType = TypeExpression.forType ("java.util", "HashMap");
			if (typeBinding.isParameterizedType ())
				actualType = TypeExpression.forParameterizedType (actualType, TypeExpression.forTypes (typeBinding.getTypeArguments ()));
		}
		else actualType = TypeExpression.forType (typeBinding);

		// Created once and shared by every sequence generated below.
		InstanceCreationExpression mapCreation = new InstanceCreationExpression (actualType, new TypeExpression[0], new ExecutableExpression[0], new TypeExpression[0]);
		// The generated code names the local "map".
		VariableAccessExpression mapVariable = new VariableAccessExpression (actualType, "map");
		AssignmentExpression mapAssignment = new AssignmentExpression (mapVariable, mapCreation);
		
		Iterator keys = pseudoVariables.keySet ().iterator ();
		while (keys.hasNext ())
		{
			String key = (String) keys.next ();
			VariableInformation pseudoVariable = (VariableInformation)  pseudoVariables.get (key);
			// Each key also gets one value beyond those recorded.
			pseudoVariable.addUnusedValueToTest (UnitTestValueSet.LEVEL_2);
			
			ExecutableExpression[] values = pseudoVariable.getValuesToTest (valueManager).getValues ();
			for (int i = 0; i < values.length; i++)
			{
				ArrayList expressions = new ArrayList ();
				expressions.add (mapAssignment);
				
				// One sequence per key and value: the map is created, then put is called with the
				// pseudo-variable's name as a string literal and the value.
				expressions.add (new MethodInvocationExpression (mapType, voidType, "put", argumentTypes, mapVariable, new ExecutableExpression[] { LiteralExpression.forValue (key), values[i] }, exceptionTypes));
				
				ExpressionSequence sequence = new ExpressionSequence (0, expressions);				
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, sequence);
			}
		}
	}
	
	
	/**
	 * Action queued in deferredValues and run once by addDeferedValues.
	 */
	public interface DeferedValue
	{
		public void addValue ();
	}
	
	/**
	 * Inner class, so addValue writes to the enclosing variable's valuesToTest.
	 */
	public class VariableBasedDeferedValue implements DeferedValue
	{
		private VariableInformation variable;
		
		
		public VariableBasedDeferedValue (VariableInformation variable)
		{
			this.variable = variable;
		}
		
		public void addValue ()
		{
			// Reads the other variable's set when run, not when queued.
			valuesToTest.addValues (variable.valuesToTest);
		}
	}
	
	public class DefaultCaseDeferedValue implements DeferedValue
	{
		public void addValue ()
		{
			// Adds a value not yet in the set at LEVEL_1.
			addUnusedValueToTest (UnitTestValueSet.LEVEL_1);
		}
	}

	public class ComparisonBasedDeferedValue implements DeferedValue
	{
		Operator operator;
		LiteralExpression testValue;
		
		public ComparisonBasedDeferedValue (Operator operator, LiteralExpression testValue)
		{
			this.operator = operator;
			this.testValue = testValue;
		}
		
		public void addValue ()
		{
			// Each operator adds the neighbour on the side the literal doesn't cover: for x > 10
			// and x <= 10 the literal 10 is already tested and 11 is added; for x >= 10 and x <
			// 10, 9 is added. Any other operator adds nothing.
			if (operator == InfixExpression.Operator.EQUALS)
			{
				addNotEqualsValueToTest ();
			}
			else if (operator == InfixExpression.Operator.GREATER)
			{
				addGreaterThanValueToTest ();
			}
			else if (operator == InfixExpression.Operator.GREATER_EQUALS)
			{
				addLessThanValueToTest ();
			}
			else if (operator == InfixExpression.Operator.LESS)
			{
				addLessThanValueToTest ();
			}
			else if (operator == InfixExpression.Operator.LESS_EQUALS)
			{
				addGreaterThanValueToTest ();
			}
			else if (operator == InfixExpression.Operator.NOT_EQUALS)
			{
				addNotEqualsValueToTest ();
			}
		}
		
		private void addGreaterThanValueToTest ()
		{
			// Only primitive numeric types get a neighbour; boolean and reference types add
			// nothing.
			if (typeBinding.isPrimitive ())
			{
				String typeName = typeBinding.getName ();
				if (typeName.equals ("byte"))
					addGreaterThanByteValueToTest ();
				else if (typeName.equals ("char"))
					addGreaterThanCharValueToTest ();
				else if (typeName.equals ("short"))
					addGreaterThanShortValueToTest ();
				else if (typeName.equals ("int"))
					addGreaterThanIntValueToTest ();
				else if (typeName.equals ("long"))
					addGreaterThanLongValueToTest ();
				else if (typeName.equals ("float"))
					addGreaterThanFloatValueToTest ();
				else if (typeName.equals ("double"))
					addGreaterThanDoubleValueToTest ();
			}
		}
		
		private void addGreaterThanByteValueToTest ()
		{
			byte value = ((Number) testValue.getPrimitiveValue ()).byteValue ();
			// At Byte.MAX_VALUE no larger byte exists, so nothing is added instead of wrapping.
			if (value < Byte.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue ((byte) (value + 1)));
		}
		
		private void addGreaterThanCharValueToTest ()
		{
			Object primitiveValue = testValue.getPrimitiveValue ();
			char value;
			// A char comparison may carry a char literal or a numeric one, such as c > 65.
			if (primitiveValue instanceof Character)
				value = ((Character) primitiveValue).charValue ();
			else
				value = (char) ((Number) primitiveValue).intValue ();
			if (value < Character.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue ((char) (value + 1)));
		}
		
		private void addGreaterThanShortValueToTest ()
		{
			short value = ((Number) testValue.getPrimitiveValue ()).shortValue ();
			if (value < Short.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue ((short) (value + 1)));
		}
		
		private void addGreaterThanIntValueToTest ()
		{
			Integer value = intTestValue ();
			if (value != null && value.intValue () < Integer.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (value.intValue () + 1));
		}
		
		private void addGreaterThanLongValueToTest ()
		{
			long value = ((Number) testValue.getPrimitiveValue ()).longValue ();
			if (value < Long.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (value + 1));
		}
		
		private void addGreaterThanFloatValueToTest ()
		{
			float value = ((Number) testValue.getPrimitiveValue ()).floatValue ();
			// At Float.MAX_VALUE the next larger value used is positive infinity.
			if (value < Float.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (value + 1));
			else
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (Float.POSITIVE_INFINITY));
		}
		
		private void addGreaterThanDoubleValueToTest ()
		{
			double value = ((Number) testValue.getPrimitiveValue ()).doubleValue ();
			// At Double.MAX_VALUE the next larger value used is positive infinity.
			if (value < Double.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (value + 1));
			else
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (Double.POSITIVE_INFINITY));
		}

		private void addLessThanValueToTest ()
		{
			if (typeBinding.isPrimitive ())
			{
				String typeName = typeBinding.getName ();
				if (typeName.equals ("byte"))
					addLessThanByteValueToTest ();
				else if (typeName.equals ("char"))
					addLessThanCharValueToTest ();
				else if (typeName.equals ("short"))
					addLessThanShortValueToTest ();
				else if (typeName.equals ("int"))
					addLessThanIntValueToTest ();
				else if (typeName.equals ("long"))
					addLessThanLongValueToTest ();
				else if (typeName.equals ("float"))
					addLessThanFloatValueToTest ();
				else if (typeName.equals ("double"))
					addLessThanDoubleValueToTest ();
			}
		}
		
		private void addLessThanByteValueToTest ()
		{
			byte value = ((Number) testValue.getPrimitiveValue ()).byteValue ();
			// At Byte.MIN_VALUE no smaller byte exists, so nothing is added.
			if (value > Byte.MIN_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue ((byte) (value - 1)));
		}
		
		private void addLessThanCharValueToTest ()
		{
			Object primitiveValue = testValue.getPrimitiveValue ();
			char value;
			if (primitiveValue instanceof Character)
				value = ((Character) primitiveValue).charValue ();
			else
				value = (char) ((Number) primitiveValue).intValue ();
			if (value > Character.MIN_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue ((char) (value - 1)));
		}
		
		private void addLessThanShortValueToTest ()
		{
			short value = ((Number) testValue.getPrimitiveValue ()).shortValue ();
			if (value > Short.MIN_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue ((short) (value - 1)));
		}
		
		private void addLessThanIntValueToTest ()
		{
			Integer value = intTestValue ();
			if (value != null && value.intValue () > Integer.MIN_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (value.intValue () - 1));
		}
		
		/**
		 * The test value of an int comparison. An int may be compared with a char literal: i < 'A'
		 * gives 65. Any other kind of literal gives null and adds nothing.
		 */
		private Integer intTestValue ()
		{
			Object primitiveValue = testValue.getPrimitiveValue ();
			if (primitiveValue instanceof Number)
				return Integer.valueOf (((Number) primitiveValue).intValue ());
			if (primitiveValue instanceof Character)
				return Integer.valueOf (((Character) primitiveValue).charValue ());
			return null;
		}
		
		private void addLessThanLongValueToTest ()
		{
			long value = ((Number) testValue.getPrimitiveValue ()).longValue ();
			if (value > Long.MIN_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (value - 1));
		}
		
		private void addLessThanFloatValueToTest ()
		{
			float value = ((Number) testValue.getPrimitiveValue ()).floatValue ();
			// -Float.MAX_VALUE is the most negative finite float; at that value negative infinity
			// is used.
			if (value > -Float.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (value - 1));
			else
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (Float.NEGATIVE_INFINITY));
		}
		
		private void addLessThanDoubleValueToTest ()
		{
			double value = ((Number) testValue.getPrimitiveValue ()).doubleValue ();
			if (value > -Double.MAX_VALUE)
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (value - 1));
			else
				valuesToTest.addValue (UnitTestValueSet.LEVEL_1, ExecutableExpression.forValue (Double.NEGATIVE_INFINITY));
		}
		
		private void addNotEqualsValueToTest ()
		{
			// Equality needs a second value to reach the unequal branch: x == 5 leaves {5}, so the
			// unused scan adds 0; with two or more values already present nothing is added.
			if (valuesToTest.getSize () <= 1)
				addUnusedValueToTest (UnitTestValueSet.LEVEL_1);
		}
	}
	
	/**
	 * Upper bounds kept side by side when not all of them can be compared; comparable ones are
	 * merged.
	 */
	public static class MinValue
	{
		ArrayList values = new ArrayList ();
		
		
		private MinValue (Object firstValue, Object secondValue)
		{
			values.add (firstValue);
			values.add (secondValue);
		}

		/**
		 * Two Numbers give the smaller; otherwise both are kept in a new MinValue.
		 */
		public static Object min (Object firstValue, Object secondValue)
		{
			Object value = minOrNull (firstValue, secondValue);
			if (value != null)
				return value;
			
			return new MinValue (firstValue, secondValue);
		}
		
		public void min (Object value)
		{
			// The new value merges with the first entry it can be compared with: entries {5, "a"}
			// with 3 become {3, "a"}; a value comparable with no entry is appended.
			for (int i = 0; i < values.size (); i++)
			{
				Object minValue = minOrNull (value, values.get (i));
				if (minValue != null)
				{
					values.set (i, minValue);
					return;
				}
			}
			
			values.add (value);
		}
		
		private static Object minOrNull (Object firstValue, Object secondValue)
		{
			if (firstValue instanceof Number && secondValue instanceof Number)
			{
				// Compared as longs, so both must be Numbers; a tie returns the second.
				if (((Number) firstValue).longValue () < ((Number) secondValue).longValue ())
					return firstValue;
				else
					return secondValue;
			}
			else
			{
				return null;
			}
		}

	}
	
	/**
	 * Lower bounds kept side by side when not all of them can be compared; comparable ones are
	 * merged.
	 */
	public static class MaxValue
	{
		ArrayList values = new ArrayList ();
		
		
		private MaxValue (Object firstValue, Object secondValue)
		{
			values.add (firstValue);
			values.add (secondValue);
		}

		/**
		 * Two Numbers give the larger; otherwise both are kept in a new MaxValue.
		 */
		public static Object max (Object firstValue, Object secondValue)
		{
			Object value = maxOrNull (firstValue, secondValue);
			if (value != null)
				return value;
			
			return new MaxValue (firstValue, secondValue);
		}
		
		public void max (Object value)
		{
			// The new value merges with the first entry it can be compared with: entries {5, "a"}
			// with 8 become {8, "a"}; a value comparable with no entry is appended.
			for (int i = 0; i < values.size (); i++)
			{
				Object maxValue = maxOrNull (value, values.get (i));
				if (maxValue != null)
				{
					values.set (i, maxValue);
					return;
				}
			}
			
			values.add (value);
		}
		
		private static Object maxOrNull (Object firstValue, Object secondValue)
		{
			if (firstValue instanceof Number && secondValue instanceof Number)
			{
				// Compared as longs; a tie returns the first.
				if (((Number) firstValue).longValue () >= ((Number) secondValue).longValue ())
					return firstValue;
				else
					return secondValue;
			}
			else
			{
				return null;
			}
		}
	}
}
