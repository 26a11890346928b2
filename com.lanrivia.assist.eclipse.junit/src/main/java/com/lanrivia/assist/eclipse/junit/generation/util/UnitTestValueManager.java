package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.TypeHierarchyCache;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;
import com.lanrivia.assist.eclipse.junit.generation.core.IValueSetContributor;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationContributor;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationManager;
import com.lanrivia.assist.eclipse.junit.generation.core.ValueFactory;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock1TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaCodeModule;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestFixture;
import com.lanrivia.eclipse.analysis.expression.model.ArrayAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.InvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MockObjectExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeCastExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeLiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.analysis.utilities.jdt.ITypeUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Manager for values used in constructing unit test fixture lists.
 */
public class UnitTestValueManager
{
	//### CONSTRUCTION ##########################################################

	/**
	 * Create a new manager for unit test values.
	 */
	public UnitTestValueManager(ICompilationUnit compilationUnit, TestGenerationPreferences preferences, TypeHierarchyCache typeHierarchyCache) {
		this.project = compilationUnit.getJavaProject();
		this.compilationUnit = compilationUnit;
		this.preferences = preferences;
		this.typeHierarchyCache = typeHierarchyCache;
		// Each manager starts from its own map built from the static defaults. Values computed for
		// project types therefore stay with this manager and never reach DefaultTypeMap.
		this.typeMap = createTypeMap();
		// nonFactoryClasses stays null until disallowFactoryClassFor is first called.
		cachedArguments = new HashMap();
	}

	//### PRIVATE INSTANCE DATA #################################################

	/**
	 * Project being considered.
	 */
	private IJavaProject project;

	/**
	 * Compilation units where type is being considered.
	 */
	private ICompilationUnit compilationUnit;

	/**
	 * Preferences for test method generation.
	 */
	private TestGenerationPreferences preferences;

	/**
	 * Cached type hierarchies protected from modifications.
	 */
	private TypeHierarchyCache typeHierarchyCache;

	/**
	 * Map of qualified type names to ordered lists of literal values.
	 * Each key maps to a <code>UnitTestValueSet</code>.
	 */
	private HashMap typeMap;

	/**
	 * Cache of argument values for particular members (methods and constructors)
	 * within the project.  The data structure is a HashMap that maps
	 * <code>IMember</code> to <code>ExecutableExpression[][]</code>. 
	 */
	private HashMap cachedArguments;

	/**
	 * Set of qualified type names for which a test (with a mock object) is needed
	 * rather than using a helper method from a factory class.
	 */
	private HashSet nonFactoryClasses;
	
	/**
	 * Contributors of additional value sets.
	 */
	private IValueSetContributor[] valueSetContributors;

	/**
	 * Fully defined default value sets for non-parameterized types.
	 */
	private static HashMap DefaultTypeMap = createDefaultTypeMap();

	/**
	 * Empty list of values.  This list should never be modified!
	 */
	private static final UnitTestValueSet EMPTY_VALUE_LIST = new UnitTestValueSet();
	
	/**
	 * Set containing 'null' as the only value (used for various default
	 * values).  This set should <b>never</b> be modified.
	 */
	private static final UnitTestValueSet ONLY_NULL = new UnitTestValueSet(UnitTestValueSet.LEVEL_2, new ExecutableExpression[] {LiteralExpression.NULL_VALUE});

	/**
	 * Caps both the element values taken for a generated array (truncate) and the factory methods
	 * collected per class (getFactoryMethods).
	 */
	private static final int MAX_ARRAY_LENGTH = 10;

	//### ACCESSING #############################################################
	
	/**
	 * Return the preferences for the project.
	 */
	public TestGenerationPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Return the project being considered.
	 */
	public IJavaProject getProject() {
		return project;
	}

	/**
	 * Return the type hierarchy for the specified type.  The returned hierarchy
	 * must not be modified.
	 */
	public ITypeHierarchy getTypeHierarchy(IType type) {
		// The hierarchy is shared through the cache with other callers, so it must not be changed.
		return typeHierarchyCache.getTypeHierarchy(type, project);
	}

	/**
	 * Return whether the specified type can be used in generated code (as a
	 * subtype of some other base type for example).  This method returns false
	 * for local and anonymous classes, but true for member classes.  True is
	 * also returned for inner, nested and inherited classes unless they are
	 * obviously invalid.
	 */
	public boolean canUseSubtype(IType subtype) {
		try {
			String packageName = subtype.getPackageFragment().getElementName();

			// Only concrete, non-local, non-anonymous classes in a named package qualify. The
			// JDK-internal sun and com.sun packages and JUnit's own packages are excluded.
			// Visibility is checked last.
			if (!subtype.isClass() ||
				Modifier.isAbstract(subtype.getFlags()) ||
				subtype.isLocal() ||
				subtype.isAnonymous() ||
				packageName.length() <= 0 ||
				packageName.startsWith("com.sun.") || //$NON-NLS-1$
				packageName.startsWith("sun.") || //$NON-NLS-1$
				packageName.startsWith("junit.") || //$NON-NLS-1$
				packageName.startsWith("org.junit.")) //$NON-NLS-1$
				return false;

			return isVisible(subtype);
		} catch (Exception e) {
			// Any failure means the subtype is not used.
			return false;
		}
	}
	
	public void cacheArgumentValues(IMethod method, IMethodBinding methodBinding, ExecutableExpression[][] argumentValues) {
		// Values are stored under both keys, so the IType path (IMethod key) and the binding path
		// (IMethodBinding key) find the same values. A null key is skipped, and a later call
		// replaces earlier values.
		if (method != null)
			cachedArguments.put(method, argumentValues);
		if (methodBinding != null)
			cachedArguments.put(methodBinding, argumentValues);
	}

	/**
	 * Specify whether the class with the specified fully qualified type name
	 * should use values from a factory class.  This method should be invoked
	 * if creating a test requires interaction with the class rather than
	 * allowing a pre-existing factory to be used.
	 */
	public void allowFactoryClassFor(String typeName) {
		if (nonFactoryClasses != null) {
			nonFactoryClasses.remove(typeName);
			// An emptied set is dropped back to null, the same state as before any call;
			// ignoreFactoryClassFor and writeMemoryProfile both treat null as no exclusions.
			if (nonFactoryClasses.isEmpty())
				nonFactoryClasses = null;
		}
	}

	/**
	 * Specify that the class with the specified fully qualified type name should
	 * not use values from any factory classes for its tests.  This method should
	 * be invoked if creating a test requires interaction with the class rather
	 * than allowing a pre-existing factory to be used.
	 */
	public void disallowFactoryClassFor(String typeName) {
		// The set is created on first use.
		if (nonFactoryClasses == null)
			nonFactoryClasses = new HashSet();
		nonFactoryClasses.add(typeName);
	}
	
	/**
	 * Return a default value for the specified type, if any.
	 */
	public static ExecutableExpression defaultValueForType(ITypeBinding targetType) {
		// char defaults to a space rather than '\0'. void and every reference type fall through to
		// null.
		if (targetType.isPrimitive()) {
			String typeName = targetType.getName();
			if (typeName.equals("boolean")) //$NON-NLS-1$
				return LiteralExpression.FALSE_VALUE;
			else if (typeName.equals("byte")) //$NON-NLS-1$
				return LiteralExpression.forValue((byte)0);
			else if (typeName.equals("char")) //$NON-NLS-1$
				return LiteralExpression.forValue(' ');
			else if (typeName.equals("short")) //$NON-NLS-1$
				return LiteralExpression.forValue((short)0);
			else if (typeName.equals("int")) //$NON-NLS-1$
				return LiteralExpression.forValue(0);
			else if (typeName.equals("long")) //$NON-NLS-1$
				return LiteralExpression.forValue(0L);
			else if (typeName.equals("float")) //$NON-NLS-1$
				return LiteralExpression.forValue(0.0f);
			else if (typeName.equals("double")) //$NON-NLS-1$
				return LiteralExpression.forValue(0.0);
		}
		
		return LiteralExpression.NULL_VALUE;
	}
	
	/**
	 * Retrieve the full set of values for the specified type.  The caller must not
	 * modify the resulting set!
	 */
	public UnitTestValueSet forType(ITypeBinding targetType) {
		// Null types and local types get ONLY_NULL without touching the cache, because a local
		// class cannot be named outside its enclosing block, and so not from generated test code.
		if (targetType.isNullType() || targetType.isLocal())
			return ONLY_NULL;
		
		// The cache key is the binding's qualified name, which for a parameterized binding
		// includes its type arguments. So List<String> and the raw List are cached apart, and the
		// presets match only the raw names.
		String typeName = targetType.getQualifiedName();
		UnitTestValueSet values = (UnitTestValueSet) typeMap.get(typeName);
		if (values == null) {
			// A placeholder holding only null is cached before the real computation starts. A type
			// that needs itself while it is being computed then gets just null instead of
			// recursing without end. Examples are a constructor or static method that takes its
			// own type, or a subtype search that reaches the type again. The next put replaces the
			// placeholder with the computed set.
			typeMap.put(typeName,ONLY_NULL);
			values = computeValuesForType(targetType);
			typeMap.put(typeName,values);
		}
		// Callers receive the result of copyWithUniqueVariables() for the cached set, never the
		// cached instance itself.
		return values.copyWithUniqueVariables();
	}
	
	/**
	 * Retrieve the full set of values for the specified type.  The caller must not
	 * modify the resulting set!
	 */
	public UnitTestValueSet forType(IType targetType) {
		// IType.getFullyQualifiedName() separates member types with '$', whereas
		// ITypeBinding.getQualifiedName() uses '.'. A member type is therefore cached under a
		// different key here than in the binding overload. Preset keys such as java.util.Map.Entry
		// are reached only through the binding overload.
		String typeName = targetType.getFullyQualifiedName();
		UnitTestValueSet values = (UnitTestValueSet) typeMap.get(typeName);
		if (values == null) {
			typeMap.put(typeName,ONLY_NULL);
			values = computeValuesForType(targetType);
			typeMap.put(typeName,values);
		}
		return values.copyWithUniqueVariables();
	}

	/**
	 * Retrieve an array of values for the specified constructor.
	 */
	public ExecutableExpression[] forConstructor(IMethodBinding constructorBinding) {
		// This overload always derives argument values from the parameter types; unlike
		// addValuesFromConstructor, it does not consult cachedArguments.
		ITypeBinding[] parameterTypes = constructorBinding.getParameterTypes();
		int parameterCount = parameterTypes.length;
		ExecutableExpression[][] argumentValues = new ExecutableExpression[parameterCount][];
		for (int i = 0; i < parameterCount; i++) {
			ITypeBinding parameterType = parameterTypes[i];
			// A bounded wildcard is replaced by its bound. An unbounded one is passed on as it is
			// and produces no values in addValuesForType.
			if (parameterType.isWildcardType() && parameterType.getBound() != null)
				parameterType = parameterType.getBound();
			argumentValues[i] = forType(parameterType).getValues();
		}
		return forConstructor(constructorBinding, argumentValues);
	}
	
	/**
	 * Retrieve an array of values for the specified constructor.
	 */
	public ExecutableExpression[] forConstructor(IMethodBinding constructorBinding, ExecutableExpression[][] allArgumentValues) {

		UnitTestValueSet values = new UnitTestValueSet();

		// Any exception ends the loop. Values added before the exception are still returned, and a
		// failure at the start leaves the result empty.
		try {
			TypeExpression declaringClass = TypeExpression.forType(constructorBinding.getDeclaringClass());
			TypeExpression[] parameterTypes = TypeExpression.forTypes(constructorBinding.getParameterTypes());
			TypeExpression[] exceptionTypes = TypeExpression.forTypes(constructorBinding.getExceptionTypes());

			// A single null fixture slot means no enclosing instance, so combinations are created
			// without a qualifier. Unlike addValuesFromConstructor, no cap is placed on the number
			// of combinations, and all go in at LEVEL_2 with no deprecation check.
			ArgumentIterator iterator = new IntelligentArgumentIterator(new ProposedUnitTestFixture[1], allArgumentValues);
			while (iterator.hasNext()) {
				values.addValue(
					UnitTestValueSet.LEVEL_2,
					InstanceCreationExpression.forConstructor(
						declaringClass,
						parameterTypes,
						iterator.getArguments(),
						exceptionTypes));
	
				iterator.advance();
			}
		} catch (Exception e) {}
		
		return values.getValues();
	}

	//### INTERNAL OPERATIONS ###################################################

	private boolean ignoreFactoryClassFor(String typeName) {
		return nonFactoryClasses != null &&
		       nonFactoryClasses.contains(typeName);
	}
	
	/**
	 * Return the value list for the specified type
	 */
	private UnitTestValueSet computeValuesForType(ITypeBinding targetType) {
		UnitTestValueSet valueSet = new UnitTestValueSet();

		addValuesForType(targetType,valueSet);

		return valueSet;
	}

	/**
	 * Return the value list for the specified type
	 */
	private UnitTestValueSet computeValuesForType(IType targetType) {
		UnitTestValueSet valueSet = new UnitTestValueSet();

		try {
			// The kind tests come before the abstract-flag test, so that test only sees classes.
			if (targetType.isInterface())
				addValuesForInterfaceType(targetType,valueSet);
			else if (targetType.isAnonymous())
				return ONLY_NULL;
			else if (targetType.isAnnotation())
				return ONLY_NULL;
			else if (targetType.isEnum())
				addValuesForEnumType(targetType,valueSet);
			else if (Modifier.isAbstract(targetType.getFlags()))
				addValuesForAbstractType(targetType,valueSet);
			else
				addValuesForConcreteType(targetType,valueSet);
		} catch (Exception e) {
			// A failure is logged and ONLY_NULL is returned. forType then caches it under this
			// name, so the type is not retried for the life of this manager.
			Logger.log("Could not compute values for type "+targetType.getFullyQualifiedName(),e);
			return ONLY_NULL;
		}


		return valueSet;
	}

	/**
	 * Add the value list for the specified type
	 */
	private void addValuesForType(ITypeBinding targetType, UnitTestValueSet valueSet) {
		// The order of tests matters. Arrays come first, then interfaces, with parameterized ones
		// handled separately. Anonymous and annotation types get only null, and enums use their
		// constants. Captures, type variables and wildcards are replaced by their bounds, which
		// add into the same set. Abstractness is tested before parameterization, so a
		// parameterized abstract class reaches its own handler rather than the concrete one.
		if (targetType.isArray())
			addValuesForArrayType(targetType,valueSet);
		else if (targetType.isInterface())
			if (targetType.isParameterizedType())
				addValuesForParameterizedInterfaceType(targetType,valueSet);
			else
				addValuesForInterfaceType(targetType,valueSet);
		else if (targetType.isAnonymous())
			valueSet.addValue(UnitTestValueSet.LEVEL_2, LiteralExpression.NULL_VALUE);
		else if (targetType.isAnnotation())
			valueSet.addValue(UnitTestValueSet.LEVEL_2, LiteralExpression.NULL_VALUE);
		else if (targetType.isEnum())
			addValuesForEnumType(targetType, valueSet);
		else if (targetType.isCapture()) {
			// A capture whose wildcard has no bound adds nothing, leaving the set empty rather
			// than null-only.
			ITypeBinding bound = targetType.getWildcard().getBound();
			if (bound != null)
				addValuesForType(bound, valueSet);
		} else if (targetType.isTypeVariable()) {
			// Every bound contributes. For <T extends Number & Comparable>, the set holds the
			// values of both Number and Comparable.
			ITypeBinding[] bounds = targetType.getTypeBounds();
			for (int i = 0; i < bounds.length; i++)
				addValuesForType(bounds[i], valueSet);
		} else if (targetType.isWildcardType()) {
			ITypeBinding bound = targetType.getBound();
			if (bound != null)
				addValuesForType(bound, valueSet);
		} else if (Modifier.isAbstract(targetType.getModifiers()))
			if (targetType.isParameterizedType())
				addValuesForParameterizedAbstractClass(targetType,valueSet);
			else
				addValuesForAbstractType(targetType,valueSet);
		else if (targetType.isParameterizedType())
			addValuesForParameterizedConcreteClass(targetType,valueSet);
		else if (targetType.isGenericType())
			addValuesForGenericConcreteClass(targetType,valueSet);
		else
			addValuesForConcreteType(targetType,valueSet);
	}

	/**
	 * Add the value list for the specified array type.
	 */
	private void addValuesForArrayType(ITypeBinding targetType, UnitTestValueSet valueSet) {
		ITypeBinding elementType = targetType.getElementType();
		// Generic array creation is not allowed in Java, so a parameterized element type is
		// erased: List<String>[] is built as new List[] {...}.
		if (elementType.isParameterizedType())
			elementType = elementType.getErasure();
		// For int[][] the element type is int and dimensions is 2. Element values are wrapped once
		// for each extra dimension.
		int dimensions = targetType.getDimensions();

		// Compute values for this kind of element
		UnitTestValueSet baseValues = forType(elementType);
		// Only LEVEL_1, LEVEL_2 and LEVEL_4 are read. Each element value becomes a one-element
		// array at the element's own level, with at most MAX_ARRAY_LENGTH per level. For int[]
		// with the preset int values this gives {7}, {1}, {0} at LEVEL_2 and {-1},
		// {Integer.MAX_VALUE}, {Integer.MIN_VALUE} at LEVEL_4.
		ExecutableExpression[] highValues = baseValues.getValues(UnitTestValueSet.LEVEL_1);
		ExecutableExpression[] mediumValues = baseValues.getValues(UnitTestValueSet.LEVEL_2);
		ExecutableExpression[] lowValues = baseValues.getValues(UnitTestValueSet.LEVEL_4);

		// Compute array values with high priority elements
		addValuesForArrayElements(
			elementType,
			dimensions,
			UnitTestValueSet.LEVEL_1,
			truncate(highValues),
			valueSet);

		// Compute array values with medium priority elements
		addValuesForArrayElements(
			elementType,
			dimensions,
			UnitTestValueSet.LEVEL_2,
			truncate(mediumValues),
			valueSet);

		// Compute array values with low priority elements
		addValuesForArrayElements(
			elementType,
			dimensions,
			UnitTestValueSet.LEVEL_4,
			truncate(lowValues),
			valueSet);
		
		// Add all element values together as a single array
		int valueCount = highValues.length +
		                 mediumValues.length +
		                 lowValues.length;

		// The combined array is built only when there are at least two element values; with one,
		// it would repeat the single-element array already added. It goes in at LEVEL_2 whatever
		// the levels of its elements, and truncate keeps only its first MAX_ARRAY_LENGTH values.
		if (valueCount > 1) {	
			ArrayList expressionList = new ArrayList();
			ExecutableExpression[] elements = truncate(baseValues.getValues());
			
			for (int i = 0; i < elements.length; i++)
				if (elements[i] instanceof ExpressionSequence) {
					ExpressionSequence sequence = (ExpressionSequence) elements[i];
					VariableAccessExpression variable = sequence.getPrimaryVariable();
					if (variable == null) {
						variable = new VariableAccessExpression(sequence.getPrimaryExpression().getType(), "element");
						sequence = (ExpressionSequence) sequence.assignTo(variable);
					}
					ExecutableExpression[] expressions = sequence.getExpressions();
					for (int j = 0; j < expressions.length; j++)
						expressionList.add(expressions[j]);
					elements[i] = variable;
				}
			
			ArrayInitializationExpression initializer = new ArrayInitializationExpression(elements);
			// Wraps the initializer once per extra dimension. With dimensions 3, {a, b} becomes
			// {{{a, b}}}.
			for (int j = 1; j < dimensions; j++)
				initializer = new ArrayInitializationExpression(new ExecutableExpression[] {initializer});

			// With no hoisted statements, the array creation is the value itself. Otherwise it
			// goes last, after the statements that declare the element variables.
			if (expressionList.isEmpty())
				valueSet.addValue(UnitTestValueSet.LEVEL_2, new ArrayCreationExpression(TypeExpression.forType(elementType), dimensions, initializer));
			else {
				expressionList.add(new ArrayCreationExpression(TypeExpression.forType(elementType), dimensions, initializer));
				valueSet.addValue(UnitTestValueSet.LEVEL_2, new ExpressionSequence(expressionList));
			}
		}
	}
	
	/**
	 * Add one single-element array for each of the specified elements to the
	 * specified value set.
	 */
	private void addValuesForArrayElements(
		ITypeBinding elementType,
		int dimensions,
		int quality,
		ExecutableExpression[] values,
		UnitTestValueSet valueSet)
	{
		ArrayList expressionList = new ArrayList();
		int valueCount = values.length;
		for (int i = 0; i < valueCount; i++) {
	
			// The list is reused across values, so it is cleared each time. Without this,
			// statements hoisted for one element would precede the arrays of every later element.
			expressionList.clear();
			ArrayInitializationExpression initializer;
			if (values[i] instanceof ExpressionSequence) {
				ExpressionSequence sequence = (ExpressionSequence) values[i];
				VariableAccessExpression variable = sequence.getPrimaryVariable();
				if (variable == null) {
					variable = new VariableAccessExpression(sequence.getPrimaryExpression().getType(), "element");
					sequence = (ExpressionSequence) sequence.assignTo(variable);
				}
				ExecutableExpression[] expressions = sequence.getExpressions();
				for (int j = 0; j < expressions.length; j++)
					expressionList.add(expressions[j]);
				initializer = new ArrayInitializationExpression(new ExecutableExpression[] {variable});
			} else
				initializer = new ArrayInitializationExpression(new ExecutableExpression[] {values[i]});
			
			// Uses the same wrapping as addValuesForArrayType. With dimensions 2, an element x
			// becomes new T[][] {{x}}.
			for (int j = 1; j < dimensions; j++)
				initializer = new ArrayInitializationExpression(new ExecutableExpression[] {initializer});
	
			if (expressionList.isEmpty())
				valueSet.addValue(quality, new ArrayCreationExpression(TypeExpression.forType(elementType), dimensions, initializer));
			else {
				expressionList.add(new ArrayCreationExpression(TypeExpression.forType(elementType), dimensions, initializer));
				valueSet.addValue(quality, new ExpressionSequence(expressionList));
			}
		}
	}
	
	/**
	 * Add the value list for the specified parameterized interface type.
	 */
	private void addValuesForParameterizedInterfaceType(ITypeBinding targetType, UnitTestValueSet valueSet)
	{
		// A mock is added first at LEVEL_1 when the preferences ask for one. It stays alongside
		// any collection values below. In the last branch it makes the set non-empty, which skips
		// the always-mock step and contributed values.
		if (preferences.shouldCreateMock(targetType.getQualifiedName()))
			addValuesFromMockObjects(targetType,valueSet);

		ITypeBinding erasure = targetType.getErasure();
		ITypeBinding[] typeArguments = targetType.getTypeArguments();
		
		// Each branch needs the expected number of type arguments. A mismatch falls through to the
		// generic handling in the last branch.
		if (ITypeBindingUtilities.isType(erasure,"java.util.Collection") && typeArguments.length == 1) {
			// Each implementation adds its own empty instance plus populated ones. Collection<E>
			// gets four implementations, List<E> three, Set<E> two and SortedSet<E> one.
			addValuesForCollection("ArrayList",  "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("HashSet",    "set",  typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("LinkedList", "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("TreeSet",    "set",  typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ITypeBindingUtilities.isType(erasure,"java.util.List") && typeArguments.length == 1) {
			addValuesForCollection("ArrayList",  "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("LinkedList", "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("Vector",     "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ITypeBindingUtilities.isType(erasure,"java.util.Set") && typeArguments.length == 1) {
			addValuesForCollection("HashSet", "set", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("TreeSet", "set", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ITypeBindingUtilities.isType(erasure,"java.util.SortedSet") && typeArguments.length == 1) { //$NON-NLS-1$
			addValuesForCollection("TreeSet", "set", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ITypeBindingUtilities.isType(erasure,"java.util.Enumeration") && typeArguments.length == 1) {
			addValuesForEnumeration(typeArguments[0], valueSet);
		} else if (ITypeBindingUtilities.isType(erasure,"java.util.Iterator") && typeArguments.length == 1) {
			addValuesForIterator(typeArguments[0], valueSet);
		} else if (ITypeBindingUtilities.isType(erasure,"java.util.Map") && typeArguments.length == 2) {
			// Only HashMap is produced for a parameterized Map.
			addValuesForMap("HashMap",   typeArguments[0], typeArguments[1], valueSet);
		} else {
			// For types outside the known JDK ones, the order is: factory class, then a LEVEL_2
			// mock when the preferences always mock interfaces, then contributed values, each only
			// if nothing came before. Unlike the raw interface path, no subtypes are searched.
			// Value-set contributors always run.
			addValuesFromFactoryClass(targetType,valueSet);
			if (valueSet.isEmpty() && preferences.shouldAlwaysMockInterfaces())
				addValuesFromMockObjects(targetType,valueSet,UnitTestValueSet.LEVEL_2);
			if (valueSet.isEmpty())
				addContributedValues(targetType,valueSet);
			addValueSetContributorValues(targetType,valueSet);
			valueSet.isEmpty();
		}

		// Null is always offered last, at the lowest level, even when other values were found.
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Add the value list for the specified parameterized abstract class type.
	 */
	private void addValuesForParameterizedAbstractClass(ITypeBinding targetType, UnitTestValueSet valueSet) {
		ITypeBinding erasure = targetType.getErasure();
		ITypeBinding[] typeArguments = targetType.getTypeArguments();

		// Parameterized abstract classes have no mock step and no value-set contributors, unlike
		// the interface and concrete paths.
		if (ITypeBindingUtilities.isType(erasure,"java.util.AbstractCollection") &&  typeArguments.length == 1) {
			addValuesForCollection("ArrayList",  "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("HashSet",    "set",  typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("LinkedList", "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("TreeSet",    "set",  typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ITypeBindingUtilities.isType(erasure,"java.util.AbstractList") &&  typeArguments.length == 1) {
			addValuesForCollection("ArrayList",  "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("LinkedList", "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
			addValuesForCollection("Vector",     "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			addValuesFromFactoryClass(targetType,valueSet);
			if (valueSet.isEmpty())
				addContributedValues(targetType,valueSet);
			valueSet.isEmpty();
		}

		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Add the value list for the parameterized specified concrete class type.
	 */
	private void addValuesForParameterizedConcreteClass(ITypeBinding targetType, UnitTestValueSet valueSet) {
		ITypeBinding erasure = targetType.getErasure();
		ITypeBinding[] typeArguments = targetType.getTypeArguments();

		// Known JDK collection classes get populated instances. Any other parameterized class
		// falls back to the values of its raw erasure, and that path already ends with its own
		// null before this one is added.
		if (ITypeBindingUtilities.isType(erasure,"java.util.ArrayList") &&  typeArguments.length == 1) //$NON-NLS-1$
			addValuesForCollection("ArrayList", "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ITypeBindingUtilities.isType(erasure,"java.util.LinkedList") &&  typeArguments.length == 1) //$NON-NLS-1$
			addValuesForCollection("LinkedList", "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ITypeBindingUtilities.isType(erasure,"java.util.Vector") &&  typeArguments.length == 1) //$NON-NLS-1$
			addValuesForCollection("Vector", "list", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ITypeBindingUtilities.isType(erasure,"java.util.HashSet") &&  typeArguments.length == 1) //$NON-NLS-1$
			addValuesForCollection("HashSet", "set", typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ITypeBindingUtilities.isType(erasure,"java.util.TreeSet") &&  typeArguments.length == 1) //$NON-NLS-1$
			addValuesForCollection("TreeSet", "set",  typeArguments[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else
			addValuesForConcreteType(erasure,valueSet);

		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Add the value list for the specified generic concrete class type.
	 */
	private void addValuesForGenericConcreteClass(ITypeBinding targetType, UnitTestValueSet valueSet) {
		ITypeBinding erasure = targetType.getErasure();
		// A generic type declaration has type parameters rather than arguments, so the element
		// type here is a type variable; forType resolves it through its bounds.
		ITypeBinding[] parameters = targetType.getTypeParameters();

		if (ITypeBindingUtilities.isType(erasure,"java.util.ArrayList") &&  parameters.length == 1) //$NON-NLS-1$
			addValuesForCollection("ArrayList", "list", parameters[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ITypeBindingUtilities.isType(erasure,"java.util.LinkedList") &&  parameters.length == 1) //$NON-NLS-1$
			addValuesForCollection("LinkedList", "list", parameters[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ITypeBindingUtilities.isType(erasure,"java.util.Vector") &&  parameters.length == 1) //$NON-NLS-1$
			addValuesForCollection("Vector", "list", parameters[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ITypeBindingUtilities.isType(erasure,"java.util.HashSet") &&  parameters.length == 1) //$NON-NLS-1$
			addValuesForCollection("HashSet", "set", parameters[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ITypeBindingUtilities.isType(erasure,"java.util.TreeSet") &&  parameters.length == 1) //$NON-NLS-1$
			addValuesForCollection("TreeSet", "set", parameters[0], valueSet); //$NON-NLS-1$ //$NON-NLS-2$
		else
			addValuesForConcreteType(erasure,valueSet);

		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	
	
	/**
	 * Add an expressions for a parameterized <code>Collection</code> with the specified
	 * class and element type.
	 */
	private void addValuesForCollection(String typeName, String variableName, ITypeBinding elementType, UnitTestValueSet valueSet)
	{
		// A wildcard with a bound collapses to that bound, so the created collection has a
		// concrete type argument. An unbounded ? is kept as it is.
		if (elementType.isWildcardType() && elementType.getBound() != null)
			elementType = elementType.getBound();

		TypeExpression[] creationArgumentTypes = new TypeExpression[] {TypeExpression.forType(elementType)};
		// The empty collection is always offered, even when the element type has no values.
		ExecutableExpression instance = newInstance("java.util",typeName,creationArgumentTypes); //$NON-NLS-1$
		instance.setSymbolicName("empty collection"); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_2,instance);
		
		UnitTestValueSet elements = forType(elementType);
		// When the element type has no values, only the empty collection is offered.
		if (elements.isEmpty())
			return;

		// A fresh creation expression is built so the populated sequences do not reuse the
		// expression named "empty collection".
		instance = newInstance("java.util",typeName,creationArgumentTypes); //$NON-NLS-1$

		TypeExpression instanceType = instance.getType();
		TypeExpression booleanType = TypeExpression.forPrimitiveType("boolean");
		TypeExpression objectType = TypeExpression.forType("java.lang","Object"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression[] addArgumentTypes = new TypeExpression[] {objectType};
		
		// For each level with k element values, this adds k + 1 sequences: one that adds all k
		// values, then one per value. For Collection<Boolean> with FALSE and TRUE at LEVEL_1, that
		// gives a list holding both, a list holding FALSE and a list holding TRUE.
		int[] levels = UnitTestValueSet.QUALITY_LEVELS;
		for (int i = 0; i < levels.length; i++)
		{
			// Compute values for this level of quality
			ExecutableExpression[] values = elements.getValues(levels[i]);
			int valueCount = values.length;
			
			VariableAccessExpression variable;

			if (valueCount > 0) {
				// Add expression with all values added in one list
				variable = new VariableAccessExpression(instance.getType(), variableName);
				ExecutableExpression assignment = new AssignmentExpression(variable, instance);
				ExecutableExpression[] expressions = new ExecutableExpression[valueCount + 1];
				expressions[0] = assignment;
				for (int j = 0; j < valueCount; j++)
				{
					// A null element is wrapped in a cast to the element type. The cast replaces
					// the entry in values, so the single-value sequences built below reuse the
					// cast form.
					if (values[j].isNull())
						values[j] = new TypeCastExpression(creationArgumentTypes[0], values[j]);
					expressions[j + 1] = MethodInvocationExpression.forInstanceMethod(
						instanceType,
						booleanType,
						"add",
						addArgumentTypes,
						variable,
						new ExecutableExpression[] {values[j]},
						TypeExpression.EMPTY_ARRAY);
				}
				// The leading 0 selects the assignment at index 0 as what the sequence stands for,
				// the same way the logger sequence passes 1 to select its logger assignment. The
				// trailing add() calls return boolean, not the collection.
				valueSet.addValue(levels[i], new ExpressionSequence(0, expressions));

				// Add expressions with single value added to list
				for (int j = 0; j < values.length; j++) {
					// Each single-value sequence declares its own variable under the same name.
					variable = new VariableAccessExpression(instance.getType(), variableName);
					valueSet.addValue(levels[i], new ExpressionSequence(0, new ExecutableExpression[] {
						new AssignmentExpression(variable, instance),
						MethodInvocationExpression.forInstanceMethod(
							instanceType,
							booleanType,
							"add",
							addArgumentTypes,
							variable,
							new ExecutableExpression[] {values[j]},
							TypeExpression.EMPTY_ARRAY)
					}));
				}
			}
		}
	}
	
	/**
	 * Add an expressions for a parameterized <code>Map</code> with the specified
	 * class and key and/or value types.
	 */
	private void addValuesForMap(String typeName, ITypeBinding keyType, ITypeBinding valueType, UnitTestValueSet valueSet)
	{
		// Key and value types are taken as given. Wildcards are not reduced to their bounds as
		// they are for collections.
		TypeExpression[] creationArgumentTypes = new TypeExpression[] {TypeExpression.forType(keyType), TypeExpression.forType(valueType)};
		ExecutableExpression instance = newInstance("java.util",typeName,creationArgumentTypes); //$NON-NLS-1$
		instance.setSymbolicName("empty collection");
		valueSet.addValue(UnitTestValueSet.LEVEL_2,instance);
		
		UnitTestValueSet keys = forType(keyType);
		UnitTestValueSet values = forType(valueType);
		// Both the key and the value type need values; otherwise only the empty map is offered.
		if (keys.isEmpty() || values.isEmpty())
			return;

		instance = newInstance("java.util",typeName,creationArgumentTypes); //$NON-NLS-1$

		TypeExpression instanceType = instance.getType();
		TypeExpression objectType = TypeExpression.forType("java.lang","Object"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression[] addArgumentTypes = new TypeExpression[] {objectType, objectType};
		
		int[] levels = UnitTestValueSet.QUALITY_LEVELS;
		for (int i = 0; i < levels.length; i++)
		{
			// Compute values for this level of quality
			ExecutableExpression[] keyValues = keys.getValues(levels[i]);
			ExecutableExpression[] valueValues = values.getValues(levels[i]);
			// Keys and values are paired by position, and the shorter list decides how many pairs
			// there are. With 2 keys and 5 values at a level, the combined map gets two put()
			// calls and two single-entry maps are added.
			int valueCount = Math.min(keyValues.length,valueValues.length);
			
			VariableAccessExpression variable;

			if (valueCount > 0) {
				// Add expression with all values added in one map
				variable = new VariableAccessExpression(instance.getType(), "map");
				ExecutableExpression assignment = new AssignmentExpression(variable, instance);
				ExecutableExpression[] expressions = new ExecutableExpression[valueCount + 1];
				expressions[0] = assignment;
				for (int j = 0; j < valueCount; j++)
				{
					// Null keys and values are cast to the declared key or value type. The casts
					// replace the array entries, so they carry over to the single-entry maps
					// below.
					if (keyValues[j].isNull())
						keyValues[j] = new TypeCastExpression(creationArgumentTypes[0], keyValues[j]);
					if (valueValues[j].isNull())
						valueValues[j] = new TypeCastExpression(creationArgumentTypes[1], valueValues[j]);
					expressions[j + 1] = MethodInvocationExpression.forInstanceMethod(
						instanceType,
						objectType,
						"put",
						addArgumentTypes,
						variable,
						new ExecutableExpression[] {keyValues[j], valueValues[j]},
						TypeExpression.EMPTY_ARRAY);
				}
				valueSet.addValue(levels[i], new ExpressionSequence(0, expressions));

				// Add expressions with single entry added to map
				for (int j = 0; j < valueCount; j++) {
					variable = new VariableAccessExpression(instance.getType(), "map");
					valueSet.addValue(levels[i], new ExpressionSequence(0, new ExecutableExpression[] {
						new AssignmentExpression(variable, instance),
						MethodInvocationExpression.forInstanceMethod(
							instanceType,
							objectType,
							"put",
							addArgumentTypes,
							variable,
							new ExecutableExpression[] {keyValues[j], valueValues[j]},
							TypeExpression.EMPTY_ARRAY)
					}));
				}
			}
		}
	}

	
	/**
	 * Add an expression for an <code>Enumeration</code> of the specified element
	 * type.
	 */
	private void addValuesForEnumeration(ITypeBinding elementType, UnitTestValueSet valueSet) {
		TypeExpression[] argumentTypes = new TypeExpression[] {TypeExpression.forType(elementType)};
		UnitTestValueSet elements = forType(elementType);
		ExecutableExpression instance = newInstance("java.util","Vector",argumentTypes); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression enumerationType = TypeExpression.forType("java.util","Enumeration");
		// A bare elements() call on a new Vector is offered at LEVEL_1 before element values are
		// consulted, so even an element type with no values gets one enumeration.
		valueSet.addValue(
			UnitTestValueSet.LEVEL_1,
			MethodInvocationExpression.forInstanceMethod(
				instance.getType(),
				enumerationType,
				"elements",
				instance,
				TypeExpression.EMPTY_ARRAY));
		if (elements.isEmpty())
			return;

		instance = newInstance("java.util","Vector",argumentTypes); //$NON-NLS-1$ //$NON-NLS-2$

		// Compute sequence of add() method followed by an elements() call
		VariableAccessExpression variable = new VariableAccessExpression(instance.getType(), "list"); //$NON-NLS-1$
		// The same assignment expression and variable are shared by the sequences of every level.
		ExecutableExpression assignment = new AssignmentExpression(variable, instance);
		TypeExpression booleanType = TypeExpression.forPrimitiveType("boolean");
		TypeExpression objectType = TypeExpression.forType("java.lang","Object"); //$NON-NLS-1$ //$NON-NLS-2$
		
		int[] levels = UnitTestValueSet.QUALITY_LEVELS;
		for (int i = 0; i < levels.length; i++)
		{
			// Compute values for this level of quality
			ExecutableExpression[] values = elements.getValues(levels[i]);

			// Two extra slots: the assignment comes first and the elements() call last. A level
			// with no element values still yields a sequence with no add() calls, unlike the
			// collection case, which skips empty levels.
			ExecutableExpression[] expressions = new ExecutableExpression[values.length + 2];
			expressions[0] = assignment;
			for (int j = 0; j < values.length; j++) {
				expressions[j + 1] = MethodInvocationExpression.forInstanceMethod(
					instance.getType(),
					booleanType,
					"add",
					new TypeExpression[] {objectType},
					variable,
					new ExecutableExpression[] {values[j]},
					TypeExpression.EMPTY_ARRAY);
			}
			expressions[values.length + 1] = MethodInvocationExpression.forInstanceMethod(
				instance.getType(),
				enumerationType,
				"elements",
				instance,
				TypeExpression.EMPTY_ARRAY);

			valueSet.addValue(levels[i], new ExpressionSequence(expressions));
		}
	}

	
	/**
	 * Add an expression for an <code>Iterator</code> of the specified element
	 * type.
	 */
	private void addValuesForIterator(ITypeBinding elementType, UnitTestValueSet valueSet) {
		TypeExpression[] argumentTypes = new TypeExpression[] {TypeExpression.forType(elementType)};
		UnitTestValueSet elements = forType(elementType);
		ExecutableExpression instance = newInstance("java.util","ArrayList",argumentTypes); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression iteratorType = TypeExpression.forType("java.util","Iterator");
		// A bare iterator() call on a new ArrayList is offered at LEVEL_1 before element values
		// are consulted, so even an element type with no values gets one iterator.
		valueSet.addValue(
			UnitTestValueSet.LEVEL_1,
			MethodInvocationExpression.forInstanceMethod(
				instance.getType(),
				iteratorType,
				"iterator",
				instance,
				TypeExpression.EMPTY_ARRAY));
		if (elements.isEmpty())
			return;

		instance = newInstance("java.util","ArrayList",argumentTypes); //$NON-NLS-1$ //$NON-NLS-2$

		// Compute sequence of add() method followed by an iterator() call
		VariableAccessExpression variable = new VariableAccessExpression(instance.getType(), "list"); //$NON-NLS-1$
		ExecutableExpression assignment = new AssignmentExpression(variable, instance);
		TypeExpression booleanType = TypeExpression.forPrimitiveType("boolean");
		TypeExpression objectType = TypeExpression.forType("java.lang","Object"); //$NON-NLS-1$ //$NON-NLS-2$
		
		int[] levels = UnitTestValueSet.QUALITY_LEVELS;
		for (int i = 0; i < levels.length; i++)
		{
			// Compute values for this level of quality
			ExecutableExpression[] values = elements.getValues(levels[i]);

			// Two extra slots: the assignment comes first and the iterator() call last. Empty
			// levels still produce a sequence.
			ExecutableExpression[] expressions = new ExecutableExpression[values.length + 2];
			expressions[0] = assignment;
			for (int j = 0; j < values.length; j++) {
				expressions[j + 1] = MethodInvocationExpression.forInstanceMethod(
					instance.getType(),
					booleanType,
					"add",
					new TypeExpression[] {objectType},
					variable,
					new ExecutableExpression[] {values[j]},
					TypeExpression.EMPTY_ARRAY);
			}
			expressions[values.length + 1] = MethodInvocationExpression.forInstanceMethod(
				instance.getType(),
				iteratorType,
				"iterator",
				instance,
				TypeExpression.EMPTY_ARRAY);

			valueSet.addValue(levels[i], new ExpressionSequence(expressions));
		}
	}

	/**
	 * Add the value list for the specified interface type.
	 */
	private void addValuesForInterfaceType(ITypeBinding targetType, UnitTestValueSet valueSet)
	{
		// Sources are tried in order, and each runs only while the set is still empty, so the
		// first one that yields anything wins. The order is: preference mock, factory class,
		// always-mock at LEVEL_2, contributed values, subtypes. Value-set contributors then always
		// add theirs, and null goes last.
		if (preferences.shouldCreateMock(targetType.getQualifiedName()))
			addValuesFromMockObjects(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesFromFactoryClass(targetType,valueSet);
		if (valueSet.isEmpty() && preferences.shouldAlwaysMockInterfaces())
			addValuesFromMockObjects(targetType,valueSet,UnitTestValueSet.LEVEL_2);
		if (valueSet.isEmpty())
			addContributedValues(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesForSubtypes(TemplateUtilities.findType(project,targetType),valueSet);
		addValueSetContributorValues(targetType,valueSet);

		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Add the value list for the specified interface type.
	 */
	private void addValuesForInterfaceType(IType targetType, UnitTestValueSet valueSet)
	{
		// Same order as the binding overload, except that subtypes are searched from the given
		// type directly.
		if (preferences.shouldCreateMock(targetType.getFullyQualifiedName()))
			addValuesFromMockObjects(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesFromFactoryClass(targetType,valueSet);
		if (valueSet.isEmpty() && preferences.shouldAlwaysMockInterfaces())
			addValuesFromMockObjects(targetType,valueSet,UnitTestValueSet.LEVEL_2);
		if (valueSet.isEmpty())
			addContributedValues(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesForSubtypes(targetType,valueSet);
		addValueSetContributorValues(targetType,valueSet);

		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Add the value list for an enum type from its public static final
	 * fields of the enum type.
	 */
	private void addValuesForEnumType(ITypeBinding targetType, UnitTestValueSet valueSet) {
		// Takes public static final fields declared with the enum's own type, which covers the
		// enum constants, at LEVEL_1. No null is added for enums.
		IVariableBinding[] fields = targetType.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			int modifiers = fields[i].getModifiers();
			if (Modifier.isPublic(modifiers) &&
				Modifier.isStatic(modifiers) &&
				Modifier.isFinal(modifiers) &&
				fields[i].getType().equals(targetType))
				valueSet.addValue(UnitTestValueSet.LEVEL_1, FieldAccessExpression.forStaticField(fields[i]));
		}
	}
	
	/**
	 * Add the value list for an enum type from its enum constants and public
	 * static final fields whose type signature matches the enum type.
	 */
	private void addValuesForEnumType(IType targetType, UnitTestValueSet valueSet) {
		// A JavaModelException stops the scan silently and keeps the values found so far. As with
		// the binding overload, no null is added.
		try {
			IField[] fields = targetType.getFields();
			for (int i = 0; i < fields.length; i++) {
				int modifiers = fields[i].getFlags();
				// In source, an enum constant's flags hold only the enum flag.
				if ((Flags.isEnum(modifiers) ||
					 Modifier.isPublic(modifiers) &&
					 Modifier.isStatic(modifiers) &&
					 Modifier.isFinal(modifiers)) &&
					(Signature.toString(fields[i].getTypeSignature()).equals(targetType.getElementName()) ||
					 Signature.toString(fields[i].getTypeSignature()).equals(targetType.getFullyQualifiedName('.'))))
				{
					FieldAccessExpression expression = FieldAccessExpression.forStaticField(fields[i]);
					if (expression != null)
						valueSet.addValue(UnitTestValueSet.LEVEL_1, expression);
				}
			}
		} catch (JavaModelException jme) {}
	}


	/**
	 * Add values to the specified value list for the specified abstract type.
	 * The abstract type may have generally applicable values associated with it
	 * (such as from a factory class specified in the preferences) or supply
	 * generator methods.
	 */
	private void addValuesForAbstractType(ITypeBinding targetType, UnitTestValueSet valueSet)
	{
		// Mock, factory class and contributed values are tried in turn while the set is empty. For
		// a non-private type, its own zero-argument static accessors and static fields are then
		// tried together, followed by multi-argument static methods if those gave nothing, and
		// subtypes last. No value-set contributors run for abstract types.
		if (preferences.shouldCreateMock(targetType.getQualifiedName()))
			addValuesFromMockObjects(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesFromFactoryClass(targetType,valueSet);
		if (valueSet.isEmpty())
			addContributedValues(targetType,valueSet);
		if (!Modifier.isPrivate(targetType.getModifiers())) {
			if (valueSet.isEmpty()) {
				addValuesFromZeroArgStaticAccessors(targetType,targetType,valueSet);
				addValuesFromStaticFields(targetType,targetType,valueSet);
			}
			if (valueSet.isEmpty())
				addValuesFromMultiArgStaticAccessors(targetType,targetType,valueSet);
		}
		if (valueSet.isEmpty())
			addValuesForSubtypes(TemplateUtilities.findType(project,targetType),valueSet);

		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Add values to the specified value list for the specified abstract type.
	 * The abstract type may have generally applicable values associated with it
	 * (such as from a factory class specified in the preferences) or supply
	 * generator methods.
	 */
	private void addValuesForAbstractType(IType targetType, UnitTestValueSet valueSet)
	{
		// Unlike the binding overload, the type's own static accessors and fields are not
		// searched; after the first three sources this goes straight to subtypes.
		if (preferences.shouldCreateMock(targetType.getFullyQualifiedName()))
			addValuesFromMockObjects(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesFromFactoryClass(targetType,valueSet);
		if (valueSet.isEmpty())
			addContributedValues(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesForSubtypes(targetType,valueSet);

		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Add values to the specified value list for the specified concrete type.
	 * The concrete type may have generally applicable values associated with
	 * it (such as from a factory class specified in the preferences) as well
	 * as constructors to use.
	 */
	private void addValuesForConcreteType(ITypeBinding targetType, UnitTestValueSet valueSet)
	{
		// Mock and factory class come first. If both give nothing, every remaining source is
		// gathered rather than stopping at the first that works: contributed values, then, for a
		// non-private type, zero-argument static accessors, constructors, static fields,
		// multi-argument static methods and the default constructor.
		if (preferences.shouldCreateMock(targetType.getQualifiedName()))
			addValuesFromMockObjects(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesFromFactoryClass(targetType,valueSet);
		if (valueSet.isEmpty())
		{
			addContributedValues(targetType,valueSet);
			if (!Modifier.isPrivate(targetType.getModifiers()))
			{
				addValuesFromZeroArgStaticAccessors(targetType,targetType,valueSet);
				addValuesFromConstructors(targetType,valueSet);
				addValuesFromStaticFields(targetType,targetType,valueSet);
				addValuesFromMultiArgStaticAccessors(targetType,targetType,valueSet);
				addValuesFromDefaultConstructor(targetType,valueSet);
			}
			
			// For a member type, the enclosing class is also searched for static accessors, fields
			// and methods returning this type. This search runs even when the type itself is
			// private.
			ITypeBinding declaringType = targetType.getDeclaringClass();
			if (declaringType != null) {
				addValuesFromZeroArgStaticAccessors(targetType,declaringType,valueSet);
				addValuesFromStaticFields(targetType,declaringType,valueSet);
				addValuesFromMultiArgStaticAccessors(targetType,declaringType,valueSet);
			}
		}
		// Value-set contributors run even when a mock or factory value was already found.
		addValueSetContributorValues(targetType,valueSet);
		
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Add values to the specified value list for the specified concrete type.
	 * The concrete type may have generally applicable values associated with it
	 * (such as from a factory class specified in the preferences) as well as
	 * constructors to use.
	 */
	private void addValuesForConcreteType(IType targetType, UnitTestValueSet valueSet)
	{
		if (preferences.shouldCreateMock(targetType.getFullyQualifiedName()))
			addValuesFromMockObjects(targetType,valueSet);
		if (valueSet.isEmpty())
			addValuesFromFactoryClass(targetType,valueSet);
		if (valueSet.isEmpty())
		{
			addContributedValues(targetType,valueSet);
			try
			{
				// A JavaModelException abandons the remaining sources but keeps what was already
				// added. Contributors and null still follow.
				if (!Modifier.isPrivate(targetType.getFlags()))
				{
					addValuesFromZeroArgStaticAccessors(targetType,targetType,valueSet);
					addValuesFromConstructors(targetType,valueSet);
					addValuesFromStaticFields(targetType,targetType,valueSet);
					addValuesFromMultiArgStaticAccessors(targetType,targetType,valueSet);
					addValuesFromDefaultConstructor(targetType,valueSet);
				}
				
				IType declaringType = targetType.getDeclaringType();
				if (declaringType != null) {
					addValuesFromZeroArgStaticAccessors(targetType,declaringType,valueSet);
					addValuesFromStaticFields(targetType,declaringType,valueSet);
					addValuesFromMultiArgStaticAccessors(targetType,declaringType,valueSet);
				}
			} catch (JavaModelException jme) {}
		}
		addValueSetContributorValues(targetType,valueSet);
		
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
	}
	
	/**
	 * Every factory of every contributor adds its values at LEVEL_1. Exceptions thrown by a
	 * factory are not caught here and reach the caller.
	 */
	private void addContributedValues(ITypeBinding targetType, UnitTestValueSet valueSet) {
		TestGenerationContributor[] contributors = TestGenerationManager.getInstance().getContributors();
		for (int i = 0; i < contributors.length; i++) {
			ValueFactory[] factories = contributors[i].getValueFactories(preferences);
			for (int j = 0; j < factories.length; j++) {
				ExecutableExpression[] values = factories[j].computeValuesForType(this, targetType);
				valueSet.addValues(UnitTestValueSet.LEVEL_1, values);
			}
		}
	}
	
	private void addContributedValues(IType targetType, UnitTestValueSet valueSet) {
		TestGenerationContributor[] contributors = TestGenerationManager.getInstance().getContributors();
		for (int i = 0; i < contributors.length; i++) {
			ValueFactory[] factories = contributors[i].getValueFactories(preferences);
			for (int j = 0; j < factories.length; j++) {
				ExecutableExpression[] values = factories[j].computeValuesForType(this, targetType);
				valueSet.addValues(UnitTestValueSet.LEVEL_1, values);
			}
		}
	}
	
	
	/**
	 * Each contributor is isolated: anything it throws, including errors, is logged, and the next
	 * contributor still runs. Contributors receive the live set and add to it directly.
	 */
	private void addValueSetContributorValues(ITypeBinding targetType, UnitTestValueSet valueSet) {
		IValueSetContributor[] contributors = getValueSetContributors();
		for (int i = 0; i < contributors.length; i++) {
			try {
				contributors[i].addValues(project, targetType, valueSet);
			} catch(Throwable exception) {
				Logger.log(exception);
			}
		}
	}
	
	private void addValueSetContributorValues(IType targetType, UnitTestValueSet valueSet) {
		IValueSetContributor[] contributors = getValueSetContributors();
		for (int i = 0; i < contributors.length; i++) {
			try {
				contributors[i].addValues(project, targetType, valueSet);
			} catch(Throwable exception) {
				Logger.log(exception);
			}
		}
	}
	
	/**
	 * Fill the specified list with values from available subtypes of the
	 * specified type.
	 */
	private void addValuesForSubtypes(IType targetType, UnitTestValueSet valueList) {
		// An unresolved (null) or parameterized target yields no subtype values.
		if (targetType == null || ITypeUtilities.isParameterizedType(targetType))
			return;
		ITypeHierarchy hierarchy = getTypeHierarchy(targetType);
		IType[] subtypes = hierarchy.getAllSubtypes(targetType);
		
		int size = subtypes.length;
		// Factory-class values are gathered from every usable subtype. Unusable subtypes are set
		// to null in the array so the later passes skip them.
		for (int i = 0; i < size; i++) {
			IType subtype = subtypes[i];
			if (canUseSubtype(subtype))
				addValuesFromFactoryClass(subtypes[i], valueList);
			else
				subtypes[i] = null;
		}

		// Each later pass runs only while the list holds nothing but null. The passes are, in
		// order: static accessors of the subtypes that return the target type, their static
		// fields, their multi-argument static methods, and finally the full value sets of the
		// subtypes themselves.
		if (!valueList.hasNonNullValues())
			for (int i = 0; i < size; i++)
				if (subtypes[i] != null)
					addValuesFromZeroArgStaticAccessors(targetType,subtypes[i],valueList);
		
		if (!valueList.hasNonNullValues())
			for (int i = 0; i < size; i++)
				if (subtypes[i] != null)
					addValuesFromStaticFields(targetType,subtypes[i],valueList);
		
		if (!valueList.hasNonNullValues())
			for (int i = 0; i < size; i++)
				if (subtypes[i] != null)
					addValuesFromMultiArgStaticAccessors(targetType,subtypes[i],valueList);
		
		// This recursion through forType is bounded by the ONLY_NULL placeholder that forType
		// caches before computing a type. A subtype that leads back to a type already under
		// computation therefore contributes only null.
		if (!valueList.hasNonNullValues())
			for (int i = 0; i < size; i++)
				if (subtypes[i] != null)
					valueList.addValues(forType(subtypes[i]));
	}

	/**
	 * Return whether the specified variable is visible within the target
	 * compilation unit.
	 */
	private boolean isVisible(IVariableBinding field) {
		// Any exception counts as not visible.
		try {
			int modifiers = field.getModifiers();
			if (Modifier.isPublic(modifiers))
				return true;
			if (Modifier.isPrivate(modifiers))
				return false;
	
			// WARNING: this routine returns true for 'protected' members even
			//          when the caller is not in a subclass!!!
			return equals(getPackage(compilationUnit),field.getType().getPackage());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Return whether the specified method is visible within the target
	 * compilation unit.
	 */
	private boolean isVisible(IMethodBinding method) {
		try {
			int modifiers = method.getModifiers();
			if (Modifier.isPublic(modifiers))
				return true;
			if (Modifier.isPrivate(modifiers))
				return false;
	
			// WARNING: this routine returns true for 'protected' methods even
			//          when the caller is not in a subclass!!!
			return equals(getPackage(compilationUnit),method.getDeclaringClass().getPackage());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Return whether the specified member is visible within the target
	 * compilation unit.
	 */
	private boolean isVisible(IMember member) {
		try {
			int modifiers = member.getFlags();
			if (Modifier.isPublic(modifiers))
				return true;
			if (Modifier.isPrivate(modifiers))
				return false;
	
			// WARNING: this routine returns true for 'protected' members even
			//          when the caller is not in a subclass!!!
			return equals(getPackage(compilationUnit),getPackage(member));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Return the parent package (or null)
	 */
	private IPackageFragment getPackage(IJavaElement element) {
		// Walks up the parent chain. It returns null when the element is not inside a package
		// fragment, which makes every package comparison false.
		for (IJavaElement current = element; current != null; current = current.getParent())
			if (current instanceof IPackageFragment)
				return (IPackageFragment) current;
		return null;
	}

	/**
	 * Return whether two packages represent the same fully qualified name.
	 */
	private boolean equals(IPackageFragment firstPackage, IPackageBinding secondPackage) {
		// Packages are matched by name only, so one package spread over several source folders or
		// archives compares equal. A null on either side means no match.
		if (firstPackage != null && secondPackage != null && firstPackage.getElementName().equals(secondPackage.getName()))
			return true;

		return false;
	}

	/**
	 * Return whether two packages represent the same fully qualified name.
	 */
	private boolean equals(IPackageFragment firstPackage, IPackageFragment secondPackage) {
		if (firstPackage != null && secondPackage != null && firstPackage.getElementName().equals(secondPackage.getElementName()))
			return true;

		return false;
	}


	/**
	 * Add any applicable mock objects for the specified type.
	 */
	private void addValuesFromMockObjects(ITypeBinding targetType, UnitTestValueSet valueList) {
		addValuesFromMockObjects(targetType,valueList,UnitTestValueSet.LEVEL_1);
	}

	/**
	 * Add any applicable mock objects for the specified type.
	 */
	private void addValuesFromMockObjects(ITypeBinding targetType, UnitTestValueSet valueList, int quality) {
		// A binding that does not map to an IType gets no mock.
		IType type = TemplateUtilities.findType(project,targetType);
		if (type != null)
			addValuesFromMockObjects(type,valueList,quality);
	}

	/**
	 * Add any applicable mock objects for the specified interface type.
	 */
	private void addValuesFromMockObjects(IType targetType, UnitTestValueSet valueList) {
		addValuesFromMockObjects(targetType,valueList,UnitTestValueSet.LEVEL_1);
	}

	/**
	 * Add any applicable mock objects for the specified interface type.
	 */
	private void addValuesFromMockObjects(IType targetType, UnitTestValueSet valueList, int quality) {
		try {
			JavaTestFrameworkExtension testExtension = JavaTestFrameworkManager.getInstance().getMockFrameWorkExtensionFor(project);
			MockObjectExpression mockObjectExpression = new MockObjectExpression(targetType);
			// Version 1 is used only when the project's mock framework extension is the EasyMock1
			// singleton itself, compared by identity. Any other extension gets version 2.
			mockObjectExpression.setEasyMockVersion(testExtension == EasyMock1TestFrameworkExtension.getInstance() ? 1 : 2);
			// The framework extension is passed along with the mock value as its code module.
			valueList.addValue(quality, mockObjectExpression, new JavaCodeModule[] { testExtension });
		} catch (JavaModelException exception) {
			Logger.log(exception);
		}
	}

	/**
	 * Add any values from the specified factory class.
	 */
	private void addValuesFromFactoryClass(ITypeBinding targetType, UnitTestValueSet valueList) {
		// Excluded names are checked before any type lookup. Entries are compared against the
		// '.'-separated qualified name.
		if (ignoreFactoryClassFor(targetType.getQualifiedName()))
			return;
		IType type = TemplateUtilities.findType(project, targetType);
		if (type != null)
			addValuesFromFactoryClass(type,FactoryClassUtilities.getFactoryClass(preferences,type),valueList);
	}

	/**
	 * Add any values from the specified factory class.
	 */
	private void addValuesFromFactoryClass(IType targetType, UnitTestValueSet valueList) {
		// getFullyQualifiedName('.') joins member types with '.', which matches
		// ITypeBinding.getQualifiedName(), so one exclusion entry covers both overloads.
		if (ignoreFactoryClassFor(targetType.getFullyQualifiedName('.')))
			return;
		addValuesFromFactoryClass(targetType,FactoryClassUtilities.getFactoryClass(preferences,targetType),valueList);
	}

	/**
	 * Add any values from the specified factory class.
	 */
	private void addValuesFromFactoryClass(IType targetClass, IType factoryClass, UnitTestValueSet valueList) {
		// The exclusion check is repeated here so this overload honours exclusions on its own.
		if (ignoreFactoryClassFor(targetClass.getFullyQualifiedName('.')))
			return;
		if (factoryClass != null) {
			try {
				TypeExpression declaringClass = TypeExpression.forType(factoryClass);
				TypeExpression returnType = TypeExpression.forType(targetClass);
				IMethod[] methods = factoryClass.getMethods();
				for (int i = 0; i < methods.length; i++) {
					IMethod method = methods[i];
					// A failure on one method skips only that method; the scan continues.
					try {
						// Only static, visible, parameterless methods whose return type names the
						// target class qualify. Instance factory methods are ignored.
						if (isZeroArgStaticAccessor(targetClass,method)) {
							String methodName = method.getElementName();
							IType[] exceptionTypes = resolveTypes(factoryClass, method.getExceptionTypes()); //$NON-NLS-1$
							int exceptionCount = exceptionTypes.length;
							TypeExpression[] exceptionTypeExpressions = new TypeExpression[exceptionCount];
							boolean valid = true;
							// A declared exception that cannot be resolved, or that is
							// parameterized, drops the method, because no TypeExpression is built
							// for it.
							for (int j = 0; j < exceptionCount; j++) {
								if (exceptionTypes[j] == null || ITypeUtilities.isParameterizedType(exceptionTypes[j])) {
									valid = false;
									break;
								}
								exceptionTypeExpressions[j] = TypeExpression.forType(exceptionTypes[j]);
							}
		
							if (valid) {
								MethodInvocationExpression factoryMethod = MethodInvocationExpression.forStaticMethod(
									declaringClass,
									returnType,
									methodName,
									exceptionTypeExpressions);
								factoryMethod.setSymbolicName(createSymbolicName(methodName));
		
								// Factory-class methods rank one level above a class's own
								// accessors: LEVEL_1, or LEVEL_2 when deprecated, compared with
								// LEVEL_2 and LEVEL_4 in addValuesFromZeroArgStaticAccessors.
								int quality = Flags.isDeprecated(method.getFlags()) ? UnitTestValueSet.LEVEL_2 : UnitTestValueSet.LEVEL_1;
								valueList.addValue(quality, factoryMethod);
							}
						}
					} catch (Exception e) {}
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Add values from zero argument accessor methods of the specified class that
	 * have a return value compatible with the specified target type.  The target
	 * type may be abstract or an interface to which a subtype will be assigned.
	 */
	private void addValuesFromZeroArgStaticAccessors(ITypeBinding targetType, ITypeBinding declaringType, UnitTestValueSet valueList) {
		// declaringType may differ from targetType: it can be an enclosing class or a subtype
		// holding static accessors that return the target.
		try {
			TypeExpression declaringClass = TypeExpression.forType(declaringType);
			TypeExpression returnType = TypeExpression.forType(targetType);
			IMethodBinding[] methods = declaringType.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				IMethodBinding method = methods[i];
				try {
					if (isZeroArgStaticAccessor(targetType,method)) {
						String methodName = method.getName();
						MethodInvocationExpression methodInvocation = MethodInvocationExpression.forStaticMethod(
							declaringClass,
							returnType,
							methodName,
							TypeExpression.forTypes(method.getExceptionTypes()));
						methodInvocation.setSymbolicName(createSymbolicName(methodName));
	
						// Deprecated accessors drop to LEVEL_4.
						int quality = method.isDeprecated() ? UnitTestValueSet.LEVEL_4 : UnitTestValueSet.LEVEL_2;
						valueList.addValue(quality, methodInvocation);
					}
				} catch (Exception e) {}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Add values from zero argument accessor methods of the specified class that
	 * have a return value compatible with the specified target type.  The target
	 * type may be abstract or an interface to which a subtype will be assigned.
	 */
	private void addValuesFromZeroArgStaticAccessors(IType targetType, IType declaringType, UnitTestValueSet valueList) {
		try {
			TypeExpression declaringClass = TypeExpression.forType(declaringType);
			TypeExpression returnType = TypeExpression.forType(targetType);
			IMethod[] methods = declaringType.getMethods();
			for (int i = 0; i < methods.length; i++) {
				IMethod method = methods[i];
				try {
					if (isZeroArgStaticAccessor(targetType,method)) {
						String methodName = method.getElementName();
	
						// The exception rule is the same as for factory classes: one unresolvable
						// or parameterized exception drops the method.
						IType[] exceptionTypes = resolveTypes(declaringType, method.getExceptionTypes()); //$NON-NLS-1$
						int exceptionCount = exceptionTypes.length;
						TypeExpression[] exceptionTypeExpressions = new TypeExpression[exceptionCount];
						boolean valid = true;
						for (int j = 0; j < exceptionCount; j++) {
							if (exceptionTypes[j] == null || ITypeUtilities.isParameterizedType(exceptionTypes[j])) {
								valid = false;
								break;
							}
							exceptionTypeExpressions[j] = TypeExpression.forType(exceptionTypes[j]);
						}
		
						if (valid) {
							MethodInvocationExpression methodInvocation = MethodInvocationExpression.forStaticMethod(
								declaringClass,
								returnType,
								methodName,
								exceptionTypeExpressions);
							methodInvocation.setSymbolicName(createSymbolicName(methodName));
		
							int quality = Flags.isDeprecated(method.getFlags()) ? UnitTestValueSet.LEVEL_4 : UnitTestValueSet.LEVEL_2;
							valueList.addValue(quality, methodInvocation);
						}
					}
				} catch (Exception e) {}
			}
		} catch (Exception e) {}
	}

	/**
	 * Add any values from the constructors of the specific type.
	 */
	private void addValuesFromConstructors(ITypeBinding targetType, UnitTestValueSet valueList) {
		try {
			// getPreferedConstructors orders the constructors, so values from the simplest ones
			// are added first. A failure stops the remaining constructors silently.
			IMethodBinding[] constructorBindings = getPreferedConstructors(targetType);
			int constructorCount = constructorBindings.length;
			for (int i = 0; i < constructorCount; i++)
				addValuesFromConstructor(constructorBindings[i],valueList);
		} catch (Exception e) {}
	}
	
	/**
	 * Add any values from the constructors of the specific type.
	 */
	private void addValuesFromConstructors(IType targetType, UnitTestValueSet valueList) {
		try {
			IMethod[] constructors = getPreferedConstructors(targetType);
			int constructorCount = constructors.length;
			for (int i = 0; i < constructorCount; i++)
				addValuesFromConstructor(constructors[i],valueList);
		} catch (Exception exception) {
			// Unlike the binding overload, a failure here is logged.
			Logger.log("Could not find type "+targetType.getFullyQualifiedName(),exception); //$NON-NLS-1$
		}
	}
	
	/**
	 * Add any values from the receiver's default constructor.
	 */
	private void addValuesFromDefaultConstructor(ITypeBinding targetType, UnitTestValueSet valueList) {
		// The default-constructor value is added at LEVEL_2, after all the other sources.
		if (ITypeBindingUtilities.hasDefaultContructor(targetType))
			try {
				valueList.addValue(UnitTestValueSet.LEVEL_2, valueForDefaultConstructor(TypeExpression.forType(targetType)));
			} catch (Exception e) {}
	}

	/**
	 * Add any values from the receiver's default constructor.
	 */
	private void addValuesFromDefaultConstructor(IType targetType, UnitTestValueSet valueList) {
		if (ITypeUtilities.hasDefaultContructor(targetType))
			try {
				valueList.addValue(UnitTestValueSet.LEVEL_2, valueForDefaultConstructor(TypeExpression.forType(targetType)));
			} catch (Exception e) {}
	}

	/**
	 * Return the value for a call to the default constructor of the specified
	 * type.
	 */
	private ExecutableExpression valueForDefaultConstructor(TypeExpression classExpression) {
		return InstanceCreationExpression.forConstructor(
			classExpression,
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}

	/**
	 * Return whether any new values have been added to the list
	 */
	private boolean addValuesFromConstructor(IMethodBinding constructorBinding, UnitTestValueSet valueList)
	{
		boolean added = false;
		
		try {
			ITypeBinding declaringClass = constructorBinding.getDeclaringClass();
			ITypeBinding outerClass;
			// A non-static member class can only be created through an enclosing instance. Each
			// value of the outer type therefore becomes a fixture, and its value is used as the
			// qualifier of the creation, one fixture per outer value.
			if (declaringClass.isMember() && !Modifier.isStatic(declaringClass.getModifiers()))
				outerClass = declaringClass.getDeclaringClass();
			else
				outerClass = null;
			
			ProposedUnitTestFixture[] fixtures;
			if (outerClass != null) {
				ExecutableExpression[] arguments = forType(outerClass).getValues();
				int argumentCount = arguments.length;
				fixtures = new ProposedUnitTestFixture[argumentCount];
				for (int i = 0; i < argumentCount; i++)
					fixtures[i] = new ProposedUnitTestFixture(null, arguments[i]);
			} else
				fixtures = new ProposedUnitTestFixture[1];

			ITypeBinding[] parameterTypes = constructorBinding.getParameterTypes();
			int parameterCount = parameterTypes.length;

			// Argument values registered through cacheArgumentValues take precedence over values
			// derived from the parameter types. Values computed here are not stored back into the
			// cache.
			ExecutableExpression[][] allArgumentValues = (ExecutableExpression[][]) cachedArguments.get(constructorBinding);
			if (allArgumentValues == null) {
				allArgumentValues = new ExecutableExpression[parameterCount][];
				for (int i = 0; i < parameterCount; i++) {
					ITypeBinding parameterType = parameterTypes[i];
					if (parameterType.isWildcardType() && parameterType.getBound() != null)
						parameterType = parameterType.getBound();
					allArgumentValues[i] = forType(parameterType).getValues();
				}
			}

			int quality = constructorBinding.isDeprecated() ? UnitTestValueSet.LEVEL_4 : UnitTestValueSet.LEVEL_2;
			// Allows at most one value per parameter, and at least one. A no-argument constructor
			// gives one value; a three-parameter constructor gives up to three. The budget is
			// decremented only after addValue succeeds, so a combination that fails to build does
			// not use it up.
			int maxValueCount = Math.max(parameterCount, 1);
			TypeExpression[] parameterTypeExpressions = TypeExpression.forTypes(parameterTypes);
			TypeExpression[] exceptionTypeExpressions = TypeExpression.forTypes(constructorBinding.getExceptionTypes());
			
			ArgumentIterator iterator = new IntelligentArgumentIterator(fixtures, allArgumentValues);
			while (iterator.hasNext() && maxValueCount > 0)
			{
				ProposedUnitTestFixture fixture = iterator.getFixture();
				ExecutableExpression[] arguments = iterator.getArguments();
				try {
					valueList.addValue(quality,InstanceCreationExpression.forConstructor(
						TypeExpression.forType(declaringClass),
						fixture == null ? null : fixture.getValue(),
						parameterTypeExpressions,
						arguments,
						exceptionTypeExpressions));
					
					maxValueCount--;
					added = true;
				} catch (Exception e) {}
		
				iterator.advance();
			}
		} catch (Exception e) {}

		return added;
	}
	
	/**
	 * Return whether any new values have been added to the list
	 */
	private boolean addValuesFromConstructor(IMethod constructor, UnitTestValueSet valueList)
	{
		boolean added = false;
		
		try {
			IType declaringType = constructor.getDeclaringType();
			
			IType outerType;
			if (declaringType.isMember() && !Modifier.isStatic(declaringType.getFlags()))
				outerType = declaringType.getDeclaringType();
			else
				outerType = null;
			
			ProposedUnitTestFixture[] fixtures;
			if (outerType != null) {
				ExecutableExpression[] arguments = forType(outerType).getValues();
				int argumentCount = arguments.length;
				fixtures = new ProposedUnitTestFixture[argumentCount];
				for (int i = 0; i < argumentCount; i++)
					fixtures[i] = new ProposedUnitTestFixture(null, arguments[i]);
			} else
				fixtures = new ProposedUnitTestFixture[1];

			String[] parameterTypeNames = constructor.getParameterTypes();
			int parameterCount = parameterTypeNames.length;
			// resolveTypes leaves an entry null when findType finds no type. That is expected for
			// primitives, which are then mapped from their one-letter signature below.
			IType[] parameterTypes = resolveTypes(declaringType, parameterTypeNames); //$NON-NLS-1$

			// Constructors with a parameterized parameter type are skipped entirely.
			if (includesParameterizedType(parameterTypes))
				return false;
				
			TypeExpression[] parameterTypeExpressions = new TypeExpression[parameterCount];
			for (int i = 0; i < parameterCount; i++)
				if (parameterTypes[i] == null) {
					// A null entry whose signature is not a primitive letter, such as an
					// unresolvable class, abandons the whole constructor.
					parameterTypeExpressions[i] = forPrimitiveType(parameterTypeNames[i]);
					if (parameterTypeExpressions[i] == null)
						return false;
				} else
					parameterTypeExpressions[i] = TypeExpression.forType(parameterTypes[i]);

			IType[] exceptionTypes = resolveTypes(declaringType, constructor.getExceptionTypes()); //$NON-NLS-1$
			int exceptionCount = exceptionTypes.length;
			TypeExpression[] exceptionTypeExpressions = new TypeExpression[exceptionCount];
			// Any declared exception that cannot be resolved, or that is parameterized, abandons
			// the constructor.
			for (int i = 0; i < exceptionCount; i++) {
				if (exceptionTypes[i] == null || ITypeUtilities.isParameterizedType(exceptionTypes[i]))
					return false;
				exceptionTypeExpressions[i] = TypeExpression.forType(exceptionTypes[i]);
			}

			ExecutableExpression[][] allArgumentValues = (ExecutableExpression[][]) cachedArguments.get(constructor);
			if (allArgumentValues == null) {
				allArgumentValues = new ExecutableExpression[parameterCount][];
				for (int i = 0; i < parameterCount; i++)
					if (parameterTypes[i] == null) {
						// Primitive parameters read their values directly from typeMap under the
						// primitive name, such as "int", without going through forType.
						ExecutableExpression[] arguments = ((UnitTestValueSet) typeMap.get(parameterTypeExpressions[i].getFullyQualifiedName())).getValues();
						if (arguments == null)
							arguments = new ExecutableExpression[0];
						allArgumentValues[i] = arguments;
					} else
						allArgumentValues[i] = forType(parameterTypes[i]).getValues();
			}

			int quality = Flags.isDeprecated(constructor.getFlags()) ? UnitTestValueSet.LEVEL_4 : UnitTestValueSet.LEVEL_2;
			int maxValueCount = Math.max(parameterCount, 1);
			
			ArgumentIterator iterator = new IntelligentArgumentIterator(fixtures, allArgumentValues);
			while (iterator.hasNext() && maxValueCount > 0)
			{
				ProposedUnitTestFixture fixture = iterator.getFixture();
				ExecutableExpression[] arguments = iterator.getArguments();
				try {
					valueList.addValue(quality,InstanceCreationExpression.forConstructor(
						TypeExpression.forType(declaringType),
						fixture == null ? null : fixture.getValue(),
						parameterTypeExpressions,
						arguments,
						exceptionTypeExpressions));
					
					maxValueCount--;
					added = true;
				} catch (Exception e) {}
		
				iterator.advance();
			}
		} catch (Exception e) {}

		return added;
	}

	/**
	 * Return whether any new values have been added to the list
	 */
	private boolean addValuesFromStaticMethod(IMethodBinding method, UnitTestValueSet valueList)
	{
		boolean added = false;
		
		try {
			TypeExpression declaringType = TypeExpression.forType(method.getDeclaringClass());
			// The method's declared return type is used as given, not the type being filled.
			TypeExpression returnType = TypeExpression.forType(method.getReturnType());
			String methodName = method.getName();
			
			ITypeBinding[] parameterTypes = method.getParameterTypes();
			int parameterCount = parameterTypes.length;

			ExecutableExpression[][] allArgumentValues = (ExecutableExpression[][]) cachedArguments.get(method);
			if (allArgumentValues == null) {
				allArgumentValues = new ExecutableExpression[parameterCount][];
				for (int i = 0; i < parameterCount; i++) {
					ITypeBinding parameterType = parameterTypes[i];
					if (parameterType.isWildcardType() && parameterType.getBound() != null)
						parameterType = parameterType.getBound();
					allArgumentValues[i] = forType(parameterType).getValues();
				}
			}

			TypeExpression[] parameterTypeExpressions = TypeExpression.forTypes(parameterTypes);
			TypeExpression[] exceptionTypeExpressions = TypeExpression.forTypes(method.getExceptionTypes());
			int quality = method.isDeprecated() ? UnitTestValueSet.LEVEL_4 : UnitTestValueSet.LEVEL_2;
			int maxValueCount = Math.max(parameterCount, 1);
			
			ArgumentIterator iterator = new IntelligentArgumentIterator(new ProposedUnitTestFixture[1], allArgumentValues);
			while (iterator.hasNext() && maxValueCount > 0) {
				ExecutableExpression[] arguments = iterator.getArguments();
				try {
					valueList.addValue(
						quality,
						MethodInvocationExpression.forStaticMethod(
							declaringType,
							returnType,
							methodName,
							parameterTypeExpressions,
							arguments,
							exceptionTypeExpressions));
					maxValueCount--;
					added = true;
				} catch (Exception e) {}
			
				iterator.advance();
			}
		} catch (Exception e) {}

		return added;
	}

	/**
	 * Return whether any new values have been added to the list
	 */
	private boolean addValuesFromStaticMethod(IMethod method, UnitTestValueSet valueList)
	{
		boolean added = false;
		
		try {
			IType type = method.getDeclaringType();
			TypeExpression declaringType = TypeExpression.forType(type);
			// A return type that cannot be resolved drops the method.
			TypeExpression returnType = getReturnType(method);
			if (returnType == null)
				return false;
			String methodName = method.getElementName();
			
			String[] parameterTypeNames = method.getParameterTypes();
			int parameterCount = parameterTypeNames.length;
			IType[] parameterTypes = resolveTypes(type, parameterTypeNames); //$NON-NLS-1$

			if (includesParameterizedType(parameterTypes))
				return false;
				
			TypeExpression[] parameterTypeExpressions = new TypeExpression[parameterCount];
			// Here any parameter that resolveTypes leaves null drops the method, whether primitive
			// or not. Only the constructor path maps primitive signatures to types.
			for (int i = 0; i < parameterCount; i++)
				if (parameterTypes[i] == null)
					return false;
				else
					parameterTypeExpressions[i] = TypeExpression.forType(parameterTypes[i]);

			ExecutableExpression[][] allArgumentValues = (ExecutableExpression[][]) cachedArguments.get(method);
			if (allArgumentValues == null) {
				allArgumentValues = new ExecutableExpression[parameterCount][];
				for (int i = 0; i < parameterCount; i++)
					if (parameterTypes[i] == null)
						allArgumentValues[i] = new ExecutableExpression[0];
					else
						allArgumentValues[i] = forType(parameterTypes[i]).getValues();
			}

			IType[] exceptionTypes = resolveTypes(type, method.getExceptionTypes()); //$NON-NLS-1$
			int exceptionCount = exceptionTypes.length;
			TypeExpression[] exceptionTypeExpressions = new TypeExpression[exceptionCount];
			for (int i = 0; i < exceptionCount; i++) {
				if (exceptionTypes[i] == null || ITypeUtilities.isParameterizedType(exceptionTypes[i]))
					return false;
				exceptionTypeExpressions[i] = TypeExpression.forType(exceptionTypes[i]);
			}

			int quality = Flags.isDeprecated(method.getFlags()) ? UnitTestValueSet.LEVEL_4 : UnitTestValueSet.LEVEL_2;
			int maxValueCount = Math.max(parameterCount, 1);
			
			ArgumentIterator iterator = new IntelligentArgumentIterator(new ProposedUnitTestFixture[1], allArgumentValues);
			while (iterator.hasNext() && maxValueCount > 0) {
				ExecutableExpression[] arguments = iterator.getArguments();
				try {
					valueList.addValue(
						quality,
						MethodInvocationExpression.forStaticMethod(
							declaringType,
							returnType,
							methodName,
							parameterTypeExpressions,
							arguments,
							exceptionTypeExpressions));
					maxValueCount--;
					added = true;
				} catch (Exception e) {}
			
				iterator.advance();
			}
		} catch (Exception e) {}

		return added;
	}
	
	/**
	 * Add any values from public or package protected static fields of the
	 * specified declaring type that match the target type.
	 */
	private void addValuesFromStaticFields(ITypeBinding targetType, ITypeBinding declaringType, UnitTestValueSet valueList) {
		// A declaring type with no package binding yields no field values.
		IPackageBinding packageBinding = declaringType.getPackage();
		if (packageBinding == null)
			return;
		String packageName = packageBinding.getName();
		// This is the type-qualified name without the package; forStaticField combines it with
		// packageName.
		String typeName = ASTNodeUtilities.getTypeQualifiedName(declaringType);
		try {
			IVariableBinding[] fields = declaringType.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				IVariableBinding field = fields[i];
				int modifiers = field.getModifiers();
				// The field's type must equal the target type exactly, so subtypes do not qualify.
				// The IType overload, by contrast, accepts any assignable field.
				if (Modifier.isStatic(modifiers) &&
					isVisible(field) &&
					field.getType().equals(targetType))
				{
					FieldAccessExpression fieldAccess = FieldAccessExpression.forStaticField(
						packageName,
						typeName,
						TypeExpression.forType(field.getType()),
						field.getName());
					
					fieldAccess.setSymbolicName(field.getName());
	
					int quality = Flags.isDeprecated(modifiers) ? UnitTestValueSet.LEVEL_4 : UnitTestValueSet.LEVEL_2;
					valueList.addValue(quality, fieldAccess);
				}
			}
		} catch (Exception exception) {
			Logger.log("Could not add values from static fields "+typeName, exception); //$NON-NLS-1$
		}
	}
	
	/**
	 * Add any values from public or package protected static fields of the
	 * specified declaring type that are assignable to the target type.
	 */
	private void addValuesFromStaticFields(IType targetType, IType declaringType, UnitTestValueSet valueList) {
		String packageName = declaringType.getPackageFragment().getElementName();
		String typeName = declaringType.getFullyQualifiedName();
		// Strips the package and its dot from the full name: "p.Factory" in package "p" becomes
		// "Factory".
		if (packageName.length() > 0 && typeName.startsWith(packageName))
			typeName = typeName.substring(packageName.length() + 1);
		try {
			IField[] fields = declaringType.getFields();
			for (int i = 0; i < fields.length; i++) {
				IField field = fields[i];
				int modifiers = field.getFlags();
				if (Modifier.isStatic(modifiers) && isVisible(field)) {
					String fieldTypeName = Signature.toString(field.getTypeSignature());
					IType fieldType = ITypeUtilities.findType(declaringType, fieldTypeName);
					// The test is assignability, not equality: a static field whose type is the
					// target or one of its subtypes qualifies.
					if (ITypeUtilities.isTypeOrSubtype(fieldType, targetType)) {
						FieldAccessExpression fieldAccess = FieldAccessExpression.forStaticField(
							packageName,
							typeName,
							TypeExpression.forType(fieldType),
							field.getElementName());
						
						fieldAccess.setSymbolicName(field.getElementName());
		
						int quality = Flags.isDeprecated(modifiers) ? UnitTestValueSet.LEVEL_4 : UnitTestValueSet.LEVEL_2;
						valueList.addValue(quality, fieldAccess);
					}
				}
			}
		} catch (Exception exception) {
			Logger.log("Could not add values from static fields "+typeName, exception); //$NON-NLS-1$
		}
	}
	
	/**
	 * Add values from multiple argument static accessor methods of the
	 * specified class that have a return value compatible with the specified
	 * target type.
	 */
	private void addValuesFromMultiArgStaticAccessors(ITypeBinding targetType, ITypeBinding declaringType, UnitTestValueSet valueList) {
		try {
			// Failures are swallowed, leaving whatever was already added.
			IMethodBinding[] methodBindings = FactoryClassUtilities.getFactoryMethods(targetType,declaringType);
			for (int i = 0; i < methodBindings.length; i++)
				addValuesFromStaticMethod(methodBindings[i],valueList);
		} catch (Exception e) {}
	}
	
	/**
	 * Add values from multiple argument static accessor methods of the
	 * specified class that have a return value compatible with the specified
	 * target type.
	 */
	private void addValuesFromMultiArgStaticAccessors(IType targetType, IType declaringType, UnitTestValueSet valueList) {
		try {
			IMethod[] methods = getFactoryMethods(targetType,declaringType);
			for (int i = 0; i < methods.length; i++)
				addValuesFromStaticMethod(methods[i],valueList);
		} catch (Exception e) {}
	}

	/**
	 * Return whether the specified method is a zero argument accessor that
	 * returns an instance of the specified type.
	 */
	private boolean isZeroArgStaticAccessor(ITypeBinding type, IMethodBinding method)
		throws JavaModelException
	{
		int modifiers = method.getModifiers();
		// Constructors, instance methods and methods not visible from the compilation unit never
		// count as accessors.
		if (method.isConstructor() || !Modifier.isStatic(modifiers) || !isVisible(method))
			return false;
		
		// The return type is compared by identity, so it must be the very binding object passed in
		// as type.
		if (method.getParameterTypes().length != 0 || method.getReturnType() != type)
			return false;
	
		return true;
	}

	/**
	 * Return whether the specified method is a zero argument accessor that
	 * returns an instance of the specified type.
	 */
	private boolean isZeroArgStaticAccessor(IType type, IMethod method)
		throws JavaModelException
	{
		int modifiers = method.getFlags();
		// Signature.toString turns a signature such as "QFoo;" into "Foo". The result must equal
		// the type's simple or fully qualified name exactly, so a method returning a subtype, or a
		// parameterized return such as List<String>, does not match.
		String returnType = Signature.toString(method.getReturnType());
		if (method.isConstructor() ||
		    !Modifier.isStatic(modifiers) ||
		    !isVisible(method))
			return false;
		
		if (method.getParameterTypes().length != 0 ||
		    !(returnType.equals(type.getElementName()) ||
		    returnType.equals(type.getFullyQualifiedName())))
			return false;

		return true;
	}

	/**
	 * Return the constructors that can be used for value creation. Only
	 * visible constructors are returned and they are sorted to favour those
	 * with the fewest non-primitive arguments, then the fewest arguments.
	 */
	private IMethodBinding[] getPreferedConstructors(ITypeBinding declaringType) {
		ArrayList constructorList = new ArrayList();
		IMethodBinding[] methods = declaringType.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			IMethodBinding method = methods[i];
			if (method.isConstructor() && isVisible(method))
				constructorList.add(method);
		}
		IMethodBinding[] constructors = (IMethodBinding[]) constructorList.toArray(
			new IMethodBinding[constructorList.size()]);
		// Orders by fewest non-primitive parameters, then by fewest parameters. So (int, int)
		// comes before (String), and (int) before (int, int). Arrays.sort on objects is stable, so
		// ties keep their original order.
		Arrays.sort(constructors, new Comparator() {
			public int compare(Object o1, Object o2) {
				IMethodBinding c1 = (IMethodBinding)o1; IMethodBinding c2 = (IMethodBinding)o2;
				ITypeBinding[] p1 = c1.getParameterTypes(); ITypeBinding[] p2 = c2.getParameterTypes();
				int n1 = nonPrimitiveParameterCount(p1); int n2 = nonPrimitiveParameterCount(p2);
				return n1==n2 ? p1.length - p2.length : n1 - n2;
			}
		});
		return constructors;
	}

	/**
	 * Return the constructors that can be used for value creation. Only
	 * visible constructors are returned and they are sorted to favour those
	 * with the fewest non-primitive arguments, then the fewest arguments.
	 */
	private IMethod[] getPreferedConstructors(IType declaringType) {
		ArrayList constructorList = new ArrayList();
		try {
			IMethod[] methods = declaringType.getMethods();
			for (int i = 0; i < methods.length; i++) {
				IMethod method = methods[i];
				if (method.isConstructor() && isVisible(method))
					constructorList.add(method);
			}
		} catch (Exception e) {}
		IMethod[] constructors = (IMethod[]) constructorList.toArray(new IMethod[constructorList.size()]);
		// Same ordering as the binding overload, with parameters counted from their type
		// signatures.
		Arrays.sort(constructors, new Comparator() {
			public int compare(Object o1, Object o2) {
				IMethod c1 = (IMethod)o1; IMethod c2 = (IMethod)o2;
				String[] p1 = c1.getParameterTypes(); String[] p2 = c2.getParameterTypes();
				int n1 = nonPrimitiveParameterCount(p1); int n2 = nonPrimitiveParameterCount(p2);
				return n1==n2 ? p1.length - p2.length : n1 - n2;
			}
		});
		return constructors;
	}

	/**
	 * As part of a comparator, return the number of non-primitive parameters.
	 */
	private static int nonPrimitiveParameterCount(ITypeBinding[] parameterTypes) {
		int n = 0;
		for (int j = 0; j < parameterTypes.length; j++)
			if (!parameterTypes[j].isPrimitive())
				n++;
		return n;
	}

	/**
	 * As part of a comparator, return the number of non-primitive parameters.
	 * Primitive type signatures are a single character long.
	 */
	private static int nonPrimitiveParameterCount(String[] parameterTypes) {
		int n = 0;
		for (int j = 0; j < parameterTypes.length; j++)
			if (parameterTypes[j].length() > 1)
				n++;
		return n;
	}
	
	/**
	 * Return an array of the factory methods for the specified target type that
	 * are defined on the specified factory class.
	 */
	private IMethod[] getFactoryMethods(IType targetType, IType declaringType) {
		ArrayList factoryMethods = new ArrayList();
		try {
			IMethod[] methods = declaringType.getMethods();
			// Only the first MAX_ARRAY_LENGTH matching factory methods are collected.
			for (int i = 0; i < methods.length && factoryMethods.size() < MAX_ARRAY_LENGTH; i++) {
				IMethod method = methods[i];
				if (FactoryClassUtilities.isFactoryMethod(method,targetType))
					factoryMethods.add(method);
			}
		} catch (Exception e) {}
		return (IMethod[]) factoryMethods.toArray(new IMethod[factoryMethods.size()]);
	}

	/**
	 * Return the primitive type corresponding to the specified type signature.
	 */
	private TypeExpression forPrimitiveType(String typeName) {
		// These are the JVM type signature letters. "V" (void), arrays and class signatures give
		// null, which callers treat as unusable.
		if (typeName.equals("Z")) typeName = "boolean"; //$NON-NLS-1$ //$NON-NLS-2$
		else if (typeName.equals("B")) typeName = "byte"; //$NON-NLS-1$ //$NON-NLS-2$
		else if (typeName.equals("C")) typeName = "char"; //$NON-NLS-1$ //$NON-NLS-2$
		else if (typeName.equals("S")) typeName = "short"; //$NON-NLS-1$ //$NON-NLS-2$
		else if (typeName.equals("I")) typeName = "int"; //$NON-NLS-1$ //$NON-NLS-2$
		else if (typeName.equals("J")) typeName = "long"; //$NON-NLS-1$ //$NON-NLS-2$
		else if (typeName.equals("F")) typeName = "float"; //$NON-NLS-1$ //$NON-NLS-2$
		else if (typeName.equals("D")) typeName = "double"; //$NON-NLS-1$ //$NON-NLS-2$
		else return null;
		
		return TypeExpression.forPrimitiveType(typeName);
	}

	/**
	 * Resolve the specified types with respect to the specified declaring type.
	 */
	private IType[] resolveTypes(IType scope, String[] typeNames)
		throws JavaModelException
	{
		int count = typeNames.length;
		
		IType[] types = new IType[count];
		for (int i = 0; i < count; i++) {
			// Signature.toString converts the signature to source form, for example "QString;" to
			// "String", before it is resolved against scope.
			String typeName = Signature.toString(typeNames[i]);
			types[i] = ITypeUtilities.findType(scope,typeName);
		}
		
		// Entries stay null for names findType cannot resolve. Each caller decides whether a null
		// means a primitive or an unusable member.
		return types;
	}

	/**
	 * Return whether the specified set of types includes a parameterized type.
	 */
	private boolean includesParameterizedType(IType[] types) {
		for (int i = 0; i < types.length; i++)
			if (ITypeUtilities.isParameterizedType(types[i]))
				return true;
		return false;
	}

	/**
	 * Return the declared return type for the specified method, or
	 * <code>null</code> if it cannot be resolved.
	 */
	private TypeExpression getReturnType(IMethod method) {
		IType type = method.getDeclaringType();
		int dimensions = 0;

		TypeExpression baseType;
		try {
			String signature = Signature.toString(method.getReturnType());
			// Counts the trailing "[]" pairs. For "int[][]" the first "[]" is at index 3 and the
			// length is 7, so dimensions is (7 - 3) / 2 = 2 and the base name is "int".
			int index = signature.indexOf("[]"); //$NON-NLS-1$
			if (index >= 0) {
				dimensions = (signature.length() - index) / 2;
				signature = signature.substring(0, index);
			}

			// void counts as primitive here, so a void method gets a void return type rather than
			// null.
			if (isPrimitiveType(signature))
				baseType = TypeExpression.forPrimitiveType(signature);
			else {
				// resolveType yields pairs of package and type name. Only the first pair is used
				// when the name is ambiguous, and no match drops the method.
				String[][] typeNames = type.resolveType(signature);
				if (typeNames == null || typeNames.length < 1)
					return null;
	
				baseType = TypeExpression.forType(typeNames[0][0], typeNames[0][1]);
			}
		} catch (Exception e) {
			return null;
		}
			
		return
			dimensions > 0
				? TypeExpression.forArrayType(baseType, dimensions)
				: baseType;
	}

	/**
	 * Return whether the specified type name is a valid Java primitive type
	 * name (including void).
	 */
	private boolean isPrimitiveType(String typeName) {
		if (typeName.equals("boolean") ||
			typeName.equals("byte") ||
			typeName.equals("char") ||
			typeName.equals("short") ||
			typeName.equals("int") ||
			typeName.equals("long") ||
			typeName.equals("float") ||
			typeName.equals("double") ||
			typeName.equals("void"))
			return true;
		else
			return false;
	}

	/**
	 * Return a symbolic name appropriate for the specified method name.
	 * A leading 'get' followed by an upper case letter is removed; otherwise
	 * the method name is returned unchanged.
	 */
	private String createSymbolicName(String methodName) {
		// "getInstance" becomes "Instance"; "get" and "getter" stay unchanged.
		if (methodName.length() >= 4 &&
		    methodName.startsWith("get") && //$NON-NLS-1$
		    Character.isUpperCase(methodName.charAt(3)))
			methodName = methodName.substring(3);
		return methodName;
	}
	
	/**
	 * Return a maximum length array of expressions given the specified array of
	 * expressions.
	 */
	private ExecutableExpression[] truncate(ExecutableExpression[] original) {
		// The original array is returned when no cut is needed, so a caller that writes into the
		// result also writes into the original. A longer array keeps its first MAX_ARRAY_LENGTH
		// entries; 15 values become 10.
		if (original.length <= MAX_ARRAY_LENGTH)
			return original;
		ExecutableExpression[] truncated = new ExecutableExpression[MAX_ARRAY_LENGTH];
		System.arraycopy(original, 0, truncated, 0, MAX_ARRAY_LENGTH);
		return truncated;
	}

	/**
	 * Return a type map for this manager.
	 */
	private HashMap createTypeMap() {
		HashMap typeMap = new HashMap();

		// Add default (constant) values
		Iterator typeNames = DefaultTypeMap.keySet().iterator();
		while (typeNames.hasNext()) {
			String typeName = (String) typeNames.next();
			// Each manager stores a new UnitTestValueSet built from the static default, never the
			// default instance itself.
			typeMap.put(typeName,new UnitTestValueSet((UnitTestValueSet) DefaultTypeMap.get(typeName)));
		}
		
		return typeMap;
	}
	
	/**
	 * Return all of the available value set contributors.
	 */
	private IValueSetContributor[] getValueSetContributors() {
		// Loaded once per manager. An empty array is kept when nothing is registered, so the
		// extension registry is read only on the first call.
		if (valueSetContributors == null){
			
			List contributors = new ArrayList();
			
			String extensionID = "com.lanrivia.assist.eclipse.junit.valueSetContributor"; 
			IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor(extensionID);
			for (int j = 0; j < configElements.length; ++j){
				IConfigurationElement configElement = configElements[j];
				try {
					// createExecutableExtension instantiates the class named by the extension's
					// "class" attribute.
					IValueSetContributor contributor = (IValueSetContributor) configElement.createExecutableExtension("class"); //$NON-NLS-1$
					contributors.add(contributor);
				} catch (CoreException ce) {
					Logger.log(ce);
				}
			}
			
			valueSetContributors = (IValueSetContributor[]) contributors.toArray(new IValueSetContributor[0]);
		}
		
		return valueSetContributors;
	}
	

	/**
	 * Return a new map containing literal values for selected types.
	 */
	private static HashMap createDefaultTypeMap() {
		// A name present here is answered from the preset in forType and never reaches
		// computeValuesForType. For example, a raw java.util.List never goes through mocks,
		// factory classes, contributors or subtypes; only its parameterized forms do.
		HashMap typeMap = new HashMap();

		// Add values for primitive types
		typeMap.put("void",new UnitTestValueSet()); //$NON-NLS-1$
		typeMap.put("boolean",addPrimitiveBoolean(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("byte",   addPrimitiveByte(			new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("char",   addPrimitiveChar(			new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("double", addPrimitiveDouble(       new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("float",  addPrimitiveFloat(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("int",    addPrimitiveInt(			new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("long",   addPrimitiveLong(    		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("short",  addPrimitiveShort(		new UnitTestValueSet())); //$NON-NLS-1$
		
		// Add values for utility types
		typeMap.put("java.lang.Boolean",    addBoolean(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Byte",       addByte(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Character",  addCharacter(	new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Double",     addDouble(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Float",      addFloat(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Integer",    addInteger(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Long",       addLong(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Number",     addNumber(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Short",      addShort(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.math.BigDecimal", addBigDecimal(	new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.math.BigInteger", addBigInteger(	new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Object",     addObject(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.String",     addString(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.Class",      addClass(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.reflect.Field",           addField(			new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.lang.reflect.Method",          addMethod(			new UnitTestValueSet())); //$NON-NLS-1$

		// Add values for date representation
		typeMap.put("java.util.Date",            addDate(				new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.Calendar",        addCalendar(			new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.GregorianCalendar", addGregorianCalendar(new UnitTestValueSet())); //$NON-NLS-1$

		// Add values for collections
		typeMap.put("java.util.Collection",      addCollection(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.List",            addList(			    new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.Set",             addSet(			    new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.SortedSet",       addSortedSet(		    new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.Map",             addMap(		        new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.SortedMap",       addSortedMap(			new UnitTestValueSet())); //$NON-NLS-1$
		// Member types are keyed with '.' as ITypeBinding.getQualifiedName() produces them. The
		// IType overload of forType builds a '$' name and does not find this entry.
		typeMap.put("java.util.Map.Entry",       addValuesForMapEntry(	new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.Enumeration",     addEnumeration(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.util.Iterator",        addIterator(			new UnitTestValueSet())); //$NON-NLS-1$

		// Add values for I/O types
		typeMap.put("java.io.InputStream",       addInputStream(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.io.OutputStream",      addOutputStream(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.io.Reader",            addReader(			new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.io.Writer",            addWriter(			new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.io.PrintWriter",       addPrintWriter(		new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.net.URL",              addURL(			new UnitTestValueSet())); //$NON-NLS-1$
		
		// Add values for JDBC type
		typeMap.put("java.sql.Timestamp",        addSQLTimestamp(		new UnitTestValueSet())); //$NON-NLS-1$

		// Add values for Eclipse types
		typeMap.put("org.eclipse.core.runtime.IProgressMonitor", addIProgressMonitor(new UnitTestValueSet())); //$NON-NLS-1$

		// Add values for common open source types
		typeMap.put("org.apache.log4j.Logger",   addLogger(				new UnitTestValueSet())); //$NON-NLS-1$

		// Add values for AWT graphics types
		typeMap.put("java.awt.Graphics2D", addGraphics2D(new UnitTestValueSet())); //$NON-NLS-1$
		typeMap.put("java.awt.geom.PathIterator", addPathIterator(	new UnitTestValueSet())); //$NON-NLS-1$

		return typeMap;
	}
	
	//### VALUE SET CREATION ########################################################
	
	/**
	 * Add common primitive values for boolean values.
	 */
	private static UnitTestValueSet addPrimitiveBoolean(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_1, LiteralExpression.FALSE_VALUE);
		valueSet.addValue(UnitTestValueSet.LEVEL_1, LiteralExpression.TRUE_VALUE);
		return valueSet;
	}
	
	/**
	 * Add common primitive values for 8-bit integer values.
	 * @param valueSet target value set
	 * @return <code>UnitTestValueSet</code>
	 */
	private static UnitTestValueSet addPrimitiveByte(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue((byte)1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue((byte)0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue((byte)-1));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue((byte)127));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue((byte)-128));
		return valueSet;
	}

	/**
	 * Add common primitive values for character values.
	 * @param valueSet target value set
	 * @return <code>UnitTestValueSet</code>
	 */
	private static UnitTestValueSet addPrimitiveChar(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(' '));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue('a'));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue('\uFFFD'));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue('\n'));
		return valueSet;
	}
	
	/**
	 * Add common primitive values for double precision floating point values.
	 * @param valueSet target value set
	 * @return <code>UnitTestValueSet</code>
	 */
	private static UnitTestValueSet addPrimitiveDouble(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(1.0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(0.0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(-1.0));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(0.5));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(-0.5));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(Double.MAX_VALUE));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(Double.MIN_VALUE));
		return valueSet;
	}
	
	/**
	 * Add common primitive values for single precision floating point values.
	 * @param valueSet target value set
	 * @return <code>UnitTestValueSet</code>
	 */
	private static UnitTestValueSet addPrimitiveFloat(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(1.0f));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(0.0f));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(-1.0f));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(0.5f));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(-0.5f));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(Float.MAX_VALUE));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(Float.MIN_VALUE));
		return valueSet;
	}
	
	/**
	 * Add common primitive values for 32-bit integer values.
	 * @param valueSet target value set
	 * @return <code>UnitTestValueSet</code>
	 */
	private static UnitTestValueSet addPrimitiveInt(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(7));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(0));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(-1));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue((int)Integer.MAX_VALUE));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue((int)Integer.MIN_VALUE));
		return valueSet;
	}
	
	/**
	 * Add common primitive values for 64-bit integer values.
	 * @param valueSet target value set
	 * @return <code>UnitTestValueSet</code>
	 */
	private static UnitTestValueSet addPrimitiveLong(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(1L));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(0L));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue(-1L));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(Long.MAX_VALUE));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue(Long.MIN_VALUE));
		return valueSet;
	}
	
	/**
	 * Add common primitive values for 16-bit integer values.
	 * @param valueSet target value set
	 * @return <code>UnitTestValueSet</code>
	 */
	private static UnitTestValueSet addPrimitiveShort(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue((short)1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue((short)0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue((short)-1));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue((short)32767));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue((short)-32768));
		return valueSet;
	}
		
	/**
	 * Add values for a <code>Boolean</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addBoolean(UnitTestValueSet valueSet) {
	 	valueSet.addValue(UnitTestValueSet.LEVEL_1,FieldAccessExpression.forStaticField("java.lang","Boolean",TypeExpression.forType("java.lang","Boolean"),"FALSE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	 	valueSet.addValue(UnitTestValueSet.LEVEL_1,FieldAccessExpression.forStaticField("java.lang","Boolean",TypeExpression.forType("java.lang","Boolean"),"TRUE"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		valueSet.addValue(UnitTestValueSet.LEVEL_4,LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Byte</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addByte(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newByte(1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newByte(-1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newByte(0));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newByte("MAX_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newByte("MIN_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Character</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addCharacter(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newCharacter(' '));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newCharacter('a'));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newCharacter('\uFFFD'));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newCharacter('\n'));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Double</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addDouble(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newDouble(1.0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newDouble(0.0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newDouble(-1.0));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newDouble(0.5));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newDouble(-0.5));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newDouble("MAX_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newDouble("MIN_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newDouble("NaN")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Float</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addFloat(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newFloat(1.0f));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newFloat(0.0f));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newFloat(-1.0f));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newFloat(0.5f));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newFloat(-0.5f));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newFloat("MAX_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newFloat("MIN_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newFloat("NaN")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for an <code>Integer</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addInteger(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newInteger(1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newInteger(0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newInteger(-1));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInteger("MAX_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInteger("MIN_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Long</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addLong(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newLong(1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newLong(0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newLong(-1));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newLong("MAX_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newLong("MIN_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Number</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addNumber(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newByte(32));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newDouble(3.141));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newFloat(1.5f));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newInteger(1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newLong(42));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newShort(-3));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Short</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addShort(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newShort(1));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newShort(0));
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newShort(-1));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newShort("MAX_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newShort("MIN_VALUE")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>BigDecimal</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addBigDecimal(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newBigDecimal("1234567.890")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newBigDecimal("-987654.321")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>BigInteger</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addBigInteger(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newBigInteger("1234567890")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newBigInteger("-987654321")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for an <code>Object</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addObject(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.lang","Object","object")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>String</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addString(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue("0123456789")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, ExecutableExpression.forValue("")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, ExecutableExpression.forValue("An\uFFFD\uFFFDt-1.0.txt")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for the <code>Class</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addClass(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, new TypeLiteralExpression(TypeExpression.forType("java.lang","Object"))); //$NON-NLS-1$ //$NON-NLS-2$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, new TypeLiteralExpression(TypeExpression.forType("java.lang","Number"))); //$NON-NLS-1$ //$NON-NLS-2$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, new TypeLiteralExpression(TypeExpression.forType("java.util","List"))); //$NON-NLS-1$ //$NON-NLS-2$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for the <code>Field</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addField(UnitTestValueSet valueSet) {
		TypeExpression fieldType = TypeExpression.forType("java.lang.reflect","Field"); //$NON-NLS-1$ //$NON-NLS-2$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, new ArrayAccessExpression(
			fieldType,
			MethodInvocationExpression.forInstanceMethod(TypeExpression.forType("java.lang","Class"), //$NON-NLS-1$ //$NON-NLS-2$
				TypeExpression.forArrayType(fieldType,1),
				"getFields", //$NON-NLS-1$
				TypeExpression.EMPTY_ARRAY,
				new TypeLiteralExpression(TypeExpression.forType("java.lang","Boolean")), //$NON-NLS-1$ //$NON-NLS-2$
				ExecutableExpression.EMPTY_ARRAY,
				TypeExpression.EMPTY_ARRAY),
			LiteralExpression.forValue(0)));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for the <code>Method</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addMethod(UnitTestValueSet valueSet) {
		TypeExpression methodType = TypeExpression.forType("java.lang.reflect","Method"); //$NON-NLS-1$ //$NON-NLS-2$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, new ArrayAccessExpression(
			methodType,
			MethodInvocationExpression.forInstanceMethod(TypeExpression.forType("java.lang","Class"), //$NON-NLS-1$ //$NON-NLS-2$
				TypeExpression.forArrayType(methodType,1),
				"getMethods", //$NON-NLS-1$
				TypeExpression.EMPTY_ARRAY,
				new TypeLiteralExpression(TypeExpression.forType("java.lang","Object")), //$NON-NLS-1$ //$NON-NLS-2$
				ExecutableExpression.EMPTY_ARRAY,
				TypeExpression.EMPTY_ARRAY),
			LiteralExpression.forValue(0)));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Date</code> type to the specified value set.  This
	 * method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addDate(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newDate(644344036000L,"arbitrary date")); //$NON-NLS-1$		// June 1990
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newDate(946713599000L,"last second in year")); //$NON-NLS-1$		// Dec 1999
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newDate(946713600000L,"first second in year")); //$NON-NLS-1$		// Jan 2000
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newDate(1591115236000L,"future date")); //$NON-NLS-1$		// June 2020
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newDate(0L,"epoch")); //$NON-NLS-1$				// Jan 1, 1970 GMT
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for a <code>Calendar</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addCalendar(UnitTestValueSet valueSet) {
		// GregorianCalendar months are zero-based: 0 is January, 5 June and 11 December.
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newGregorianCalendar(1990, 5, 2, 9, 27, 16, "arbitrary date")); //$NON-NLS-1$		// June 1990
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newGregorianCalendar(1999,11,31,23,59,59, "last second in year")); //$NON-NLS-1$		// Dec 1999
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newGregorianCalendar(2000, 0, 1, 0, 0, 0, "first second in year")); //$NON-NLS-1$		// Jan 2000
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newGregorianCalendar(2020, 5, 2, 9, 27, 16, "future date")); //$NON-NLS-1$		// June 2020
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newGregorianCalendar(1970, 0, 1, 0, 0, 0, "epoch")); //$NON-NLS-1$				// Jan 1, 1970
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for a <code>GregorianCalendar</code> type to the specified
	 * value set.  This method returns the modified <code>UnitTestValueSet</code>
	 * as a convenience.
	 */
	private static UnitTestValueSet addGregorianCalendar(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newGregorianCalendar(1990, 5, 2, 9, 27, 16, "arbitrary date")); //$NON-NLS-1$		// June 1990
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newGregorianCalendar(1999,11,31,23,59,59, "last second in year")); //$NON-NLS-1$		// Dec 1999
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newGregorianCalendar(2000, 0, 1, 0, 0, 0, "first second in year")); //$NON-NLS-1$		// Jan 2000
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newGregorianCalendar(2020, 5, 2, 9, 27, 16, "future date")); //$NON-NLS-1$		// June 2020
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newGregorianCalendar(1970, 0, 1, 0, 0, 0, "epoch")); //$NON-NLS-1$				// Jan 1, 1970
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>Collection</code> type to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addCollection(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","ArrayList","empty array list")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","HashSet",  "empty hash set")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","LinkedList","empty linked list")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","TreeSet",   "empty tree set")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>List</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addList(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","ArrayList", "empty array list")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","LinkedList","empty linked list")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","Vector",    "empty vector")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>Set</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addSet(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","HashSet",  "empty hash set")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","TreeSet",  "empty tree set")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>SortedSet</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addSortedSet(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","TreeSet",    "empty set")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>Map</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addMap(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","HashMap",        "empty hash map")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","Hashtable",      "empty hash table")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","IdentityHashMap","empty identity hash map")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","TreeMap",         "empty tree map")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>Map.Entry</code> type to the specified value
	 * set.  Map entries cannot be constructed directly.  Instead, a map is
	 * created, its entry set is extracted and then the first (and only) value
	 * in that set is returned.
	 */
	private static UnitTestValueSet addValuesForMapEntry(UnitTestValueSet valueSet) {
		TypeExpression objectType = TypeExpression.forType("java.lang","Object"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression mapType = TypeExpression.forType("java.util","Map"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression hashMapType = TypeExpression.forType("java.util","HashMap"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression entryType = TypeExpression.forType("java.util","Map.Entry"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression iteratorType = TypeExpression.forType("java.util","Iterator"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression setType = TypeExpression.forType("java.util","Set"); //$NON-NLS-1$ //$NON-NLS-2$

		// Create a local map variable
		VariableAccessExpression mapVariable = new VariableAccessExpression(
			mapType,
			"map");
		
		// Compute an 'Object' expression
		ExecutableExpression objectCreation = InstanceCreationExpression.forConstructor(
			objectType,
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		
		// Create sequence with map declaration and value
		ArrayList expressions = new ArrayList();
		expressions.add(
			InstanceCreationExpression.forConstructor(
				hashMapType,
				InvocationExpression.EMPTY_EXCEPTION_TYPES).assignTo(mapVariable)
		);
		expressions.add(MethodInvocationExpression.forInstanceMethod(
			mapType,
			TypeExpression.forPrimitiveType("void"),
			"put",
			new TypeExpression[] {objectType, objectType},
			mapVariable,
			new ExecutableExpression[] {objectCreation, objectCreation},
			InvocationExpression.EMPTY_EXCEPTION_TYPES));
		
		// Get first value from set
		expressions.add(new TypeCastExpression(
			entryType,
			MethodInvocationExpression.forInstanceMethod(
			iteratorType,
			objectType,
			"next",
			MethodInvocationExpression.forInstanceMethod(
				setType,
				iteratorType,
				"iterator",
				MethodInvocationExpression.forInstanceMethod(
					hashMapType,
					setType,
					"entrySet",
					mapVariable,
					InvocationExpression.EMPTY_EXCEPTION_TYPES),
				InvocationExpression.EMPTY_EXCEPTION_TYPES),
			InvocationExpression.EMPTY_EXCEPTION_TYPES)));
		
		// Add value
		valueSet.addValue(UnitTestValueSet.LEVEL_2, new ExpressionSequence(expressions));

		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>SortedMap</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addSortedMap(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newInstance("java.util","TreeMap", "empty tree map")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>Enumeration</code> type to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addEnumeration(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, MethodInvocationExpression.forInstanceMethod(
			TypeExpression.forType("java.util","Vector"), //$NON-NLS-1$ //$NON-NLS-2$
			TypeExpression.forType("java.util","Enumeration"), //$NON-NLS-1$ //$NON-NLS-2$
			"elements", //$NON-NLS-1$
			InstanceCreationExpression.forConstructor(
				TypeExpression.forType("java.util","Vector"), //$NON-NLS-1$ //$NON-NLS-2$
				InvocationExpression.EMPTY_EXCEPTION_TYPES),
			InvocationExpression.EMPTY_EXCEPTION_TYPES));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>Iterator</code> type to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addIterator(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_4, MethodInvocationExpression.forInstanceMethod(
			TypeExpression.forType("java.util","Collection"), //$NON-NLS-1$ //$NON-NLS-2$
			TypeExpression.forType("java.util","Iterator"), //$NON-NLS-1$ //$NON-NLS-2$
			"iterator", //$NON-NLS-1$
			InstanceCreationExpression.forConstructor(
				TypeExpression.forType("java.util","ArrayList"), //$NON-NLS-1$ //$NON-NLS-2$
				InvocationExpression.EMPTY_EXCEPTION_TYPES),
			InvocationExpression.EMPTY_EXCEPTION_TYPES));
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>InputStream</code> type to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addInputStream(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newByteArrayInputStream("",                     "empty stream")); //$NON-NLS-1$ //$NON-NLS-2$ 		// empty
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newByteArrayInputStream("012345678901234567890", "non empty stream")); //$NON-NLS-1$ //$NON-NLS-2$		// non empty
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>OutputStream</code> type to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addOutputStream(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newInstance("java.io","ByteArrayOutputStream","output stream")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>Reader</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addReader(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newStringReader("",                     "empty reader")); //$NON-NLS-1$ //$NON-NLS-2$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newStringReader("012345678901234567890","non empty reader")); //$NON-NLS-1$ //$NON-NLS-2$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>Writer</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addWriter(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newInstance("java.io","StringWriter","writer")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	
	/**
	 * Add values for the <code>PrintWriter</code> type to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addPrintWriter(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newPrintWriter());
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for the <code>URL</code> type to the specified value set.  This
	 * method returns the modified <code>UnitTestValueSet</code> as a convenience.
	 */
	private static UnitTestValueSet addURL(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newURL("http://www.eclipse.org")); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	
	/**
	 * Add values for the <code>Timestamp</code> object to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addSQLTimestamp(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newSQLTimestamp(644344036000L,"arbitrary date")); //$NON-NLS-1$		// June 1990
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newSQLTimestamp(946713599000L,"last second in year")); //$NON-NLS-1$		// Dec 1999
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newSQLTimestamp(946713600000L,"first second in year")); //$NON-NLS-1$		// Jan 2000
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newSQLTimestamp(1591115236000L,"future date")); //$NON-NLS-1$		// June 2020
		valueSet.addValue(UnitTestValueSet.LEVEL_4, newSQLTimestamp(0L,"epoch")); //$NON-NLS-1$				// Jan 1, 1970 GMT
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for the <code>IProgressMonitor</code> type to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addIProgressMonitor(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newInstance("org.eclipse.core.runtime","NullProgressMonitor","null progress monitor")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for the <code>Logger</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addLogger(UnitTestValueSet valueSet) {
		valueSet.addValue(UnitTestValueSet.LEVEL_2, newLog4JLogger());
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}
	
	/**
	 * Add values for the <code>Graphics2D</code> type to the specified value set.
	 * This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience. 
	 */
	private static UnitTestValueSet addGraphics2D(UnitTestValueSet valueSet) {
		TypeExpression intType = TypeExpression.forPrimitiveType("int");
		TypeExpression imageType = TypeExpression.forType("java.awt.image","BufferedImage");
		TypeExpression graphicsType = TypeExpression.forType("java.awt","Graphics2D");
		
		ExecutableExpression imageCreation = InstanceCreationExpression.forConstructor(
			imageType,
			new TypeExpression[] {intType, intType, intType},
			new ExecutableExpression[] {
				LiteralExpression.forValue(8), // width
				LiteralExpression.forValue(8), // height
				FieldAccessExpression.forStaticField("java.awt.image","BufferedImage",intType,"TYPE_INT_RGB")}, // type
			InvocationExpression.EMPTY_EXCEPTION_TYPES);

		// Use an assignment to ensure that the image is a variable that can
		// be used in the graphics method invocation
		VariableAccessExpression imageVariable = new VariableAccessExpression(imageType, "image"); //$NON-NLS-1$
		imageCreation = imageCreation.assignTo(imageVariable);

		ExecutableExpression graphicsCreation = MethodInvocationExpression.forInstanceMethod(
			imageType,
			graphicsType,
			"createGraphics", //$NON-NLS-1$
			imageVariable,
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		ExpressionSequence sequence = new ExpressionSequence(new ExecutableExpression[] {imageCreation, graphicsCreation});
		sequence.setSymbolicName("graphics"); //$NON-NLS-1$
		valueSet.addValue(UnitTestValueSet.LEVEL_2, sequence);
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);
		return valueSet;
	}

	/**
	 * Add values for the <code>PathIterator</code> type to the specified value
	 * set.  This method returns the modified <code>UnitTestValueSet</code> as a
	 * convenience.
	 */
	private static UnitTestValueSet addPathIterator(UnitTestValueSet valueSet) {
		TypeExpression intType = TypeExpression.forPrimitiveType("int");
		TypeExpression rectangleType = TypeExpression.forType("java.awt","Rectangle");
		TypeExpression rectangle2DType = TypeExpression.forType("java.awt.geom","Rectangle2D");
		TypeExpression transformType = TypeExpression.forType("java.awt.geom","AffineTransform");
		TypeExpression iteratorType = TypeExpression.forType("java.awt.geom","PathIterator");
		
		ExecutableExpression rectangleCreation = InstanceCreationExpression.forConstructor(
			rectangleType,
			new TypeExpression[] {intType, intType},
			new ExecutableExpression[] {
				LiteralExpression.forValue(8), // width
				LiteralExpression.forValue(8)}, // height
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		// new AffineTransform() is the identity transform, so the iterator walks the rectangle's
		// own outline unchanged.
		ExecutableExpression iteratorCreation = MethodInvocationExpression.forInstanceMethod(
			rectangle2DType,
			iteratorType,
			"getPathIterator",
			new TypeExpression[] {transformType},
			rectangleCreation,
			new ExecutableExpression[] {InstanceCreationExpression.forConstructor(
				transformType,
				InvocationExpression.EMPTY_EXCEPTION_TYPES)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		iteratorCreation.setSymbolicName("pathIterator");
		
		valueSet.addValue(UnitTestValueSet.LEVEL_2, iteratorCreation);
		valueSet.addValue(UnitTestValueSet.LEVEL_4, LiteralExpression.NULL_VALUE);

		return valueSet;
	}
	
	
	//### EXPRESSION CREATION ###################################################

	/**
	 * Return an expression representing a <code>Byte</code> with the
	 * specified primitive value.
	 */
	private static ExecutableExpression newByte(int value) {
		// The value is narrowed to byte, so callers must stay within -128..127. newByte(32) builds
		// new Byte((byte) 32).
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.lang","Byte"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("byte")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue((byte)value)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a literal <code>Byte</code>
	 * value (such as <code>Byte.MAX_VALUE</code>) with the specified field
	 * name.
	 */
	private static ExecutableExpression newByte(String fieldName) {
		// fieldName names a static field of Byte: newByte("MAX_VALUE") builds new
		// Byte(Byte.MAX_VALUE).
		TypeExpression byteType = TypeExpression.forType("java.lang","Byte"); //$NON-NLS-1$ //$NON-NLS-2$
		return InstanceCreationExpression.forConstructor(
			byteType,
			new TypeExpression[] {TypeExpression.forPrimitiveType("byte")}, //$NON-NLS-1$
			new ExecutableExpression[] {FieldAccessExpression.forStaticField("java.lang","Byte",byteType,fieldName)}, //$NON-NLS-1$ //$NON-NLS-2$
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a <code>Character</code> with the
	 * specified primitive value.
	 */
	private static ExecutableExpression newCharacter(char value) {
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.lang","Character"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("char")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue(value)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a <code>Double</code> with the
	 * specified primitive value.
	 */
	private static ExecutableExpression newDouble(double value) {
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.lang","Double"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("double")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue(value)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a literal <code>Double</code>
	 * value (such as <code>Double.MAX_VALUE</code>) with the specified field
	 * name.
	 */
	private static ExecutableExpression newDouble(String fieldName) {
		// newDouble("NaN") builds new Double(Double.NaN).
		TypeExpression doubleType = TypeExpression.forType("java.lang","Double"); //$NON-NLS-1$ //$NON-NLS-2$
		return InstanceCreationExpression.forConstructor(
			doubleType,
			new TypeExpression[] {TypeExpression.forPrimitiveType("double")}, //$NON-NLS-1$
			new ExecutableExpression[] {FieldAccessExpression.forStaticField("java.lang","Double",doubleType,fieldName)}, //$NON-NLS-1$ //$NON-NLS-2$
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a <code>Float</code> with the
	 * specified primitive value.
	 */
	private static ExecutableExpression newFloat(float value) {
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.lang","Float"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("float")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue(value)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}


	/**
	 * Return an expression representing a literal <code>Float</code>
	 * value (such as <code>Float.MAX_VALUE</code>) with the specified field
	 * name.
	 */
	private static ExecutableExpression newFloat(String fieldName) {
		TypeExpression floatType = TypeExpression.forType("java.lang","Float"); //$NON-NLS-1$ //$NON-NLS-2$
		return InstanceCreationExpression.forConstructor(
			floatType,
			new TypeExpression[] {TypeExpression.forPrimitiveType("float")}, //$NON-NLS-1$
			new ExecutableExpression[] {FieldAccessExpression.forStaticField("java.lang","Float",floatType,fieldName)}, //$NON-NLS-1$ //$NON-NLS-2$
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing an <code>Integer</code> with the
	 * specified primitive value.
	 */
	private static ExecutableExpression newInteger(int value) {
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.lang","Integer"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("int")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue(value)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a literal <code>Integer</code>
	 * value (such as <code>Integer.MAX_VALUE</code>) with the specified field
	 * name.
	 */
	private static ExecutableExpression newInteger(String fieldName) {
		TypeExpression integerType = TypeExpression.forType("java.lang","Integer"); //$NON-NLS-1$ //$NON-NLS-2$
		return InstanceCreationExpression.forConstructor(
			integerType,
			new TypeExpression[] {TypeExpression.forPrimitiveType("int")}, //$NON-NLS-1$
			new ExecutableExpression[] {FieldAccessExpression.forStaticField("java.lang","Integer",integerType,fieldName)}, //$NON-NLS-1$ //$NON-NLS-2$
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a <code>Long</code> with the
	 * specified primitive value.
	 */
	private static ExecutableExpression newLong(long value) {
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.lang","Long"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("long")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue(value)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a literal <code>Long</code>
	 * value (such as <code>Long.MAX_VALUE</code>) with the specified field
	 * name.
	 */
	private static ExecutableExpression newLong(String fieldName) {
		TypeExpression longType = TypeExpression.forType("java.lang","Long"); //$NON-NLS-1$ //$NON-NLS-2$
		return InstanceCreationExpression.forConstructor(
			longType,
			new TypeExpression[] {TypeExpression.forPrimitiveType("long")}, //$NON-NLS-1$
			new ExecutableExpression[] {FieldAccessExpression.forStaticField("java.lang","Long",longType,fieldName)}, //$NON-NLS-1$ //$NON-NLS-2$
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a <code>Short</code> with the
	 * specified primitive value.
	 */
	private static ExecutableExpression newShort(int value) {
		// The value is narrowed to short, so callers must stay within -32768..32767.
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.lang","Short"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("short")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue((short)value)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a literal <code>Short</code>
	 * value (such as <code>Short.MAX_VALUE</code>) with the specified field
	 * name.
	 */
	private static ExecutableExpression newShort(String fieldName) {
		TypeExpression shortType = TypeExpression.forType("java.lang","Short"); //$NON-NLS-1$ //$NON-NLS-2$
		return InstanceCreationExpression.forConstructor(
			shortType,
			new TypeExpression[] {TypeExpression.forPrimitiveType("short")}, //$NON-NLS-1$
			new ExecutableExpression[] {FieldAccessExpression.forStaticField("java.lang","Short",shortType,fieldName)}, //$NON-NLS-1$ //$NON-NLS-2$
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a <code>BigDecimal</code> with the
	 * specified value (as a <code>String</code> type).
	 */
	private static ExecutableExpression newBigDecimal(String encoding) {
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.math","BigDecimal"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forType("java.lang","String")}, //$NON-NLS-1$ //$NON-NLS-2$
			new ExecutableExpression[] {new LiteralExpression("java.lang.String",encoding)}, //$NON-NLS-1$
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression representing a <code>BigInteger</code> with the
	 * specified value (as a <code>String</code> type).
	 */
	private static ExecutableExpression newBigInteger(String encoding) {
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.math","BigInteger"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forType("java.lang","String")}, //$NON-NLS-1$ //$NON-NLS-2$
			new ExecutableExpression[] {new LiteralExpression("java.lang.String",encoding)}, //$NON-NLS-1$
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression with a default value for the specified type.
	 */
	private static ExecutableExpression newInstance(String packageName, String className, String symbolicName) {
		ExecutableExpression expression = InstanceCreationExpression.forConstructor(
			TypeExpression.forType(packageName,className),
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		expression.setSymbolicName(symbolicName);
		return expression;
	}
	
	
	/**
	 * Return an expression with a default value for the specified parameterized type.
	 */
	private static ExecutableExpression newInstance(String packageName, String className, TypeExpression[] typeArguments) {
		// No symbolic name is set here; callers that want one set it themselves.
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forParameterizedType(
				TypeExpression.forType(packageName,className),
				typeArguments),
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression with a specific millisecond value.
	 */
	private static ExecutableExpression newDate(long milliseconds, String symbolicName) {
		ExecutableExpression expression = InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.util","Date"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("long")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue(milliseconds)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		expression.setSymbolicName(symbolicName);
		return expression;
	}

	
	/**
	 * Return an expression with the specified date values.
	 */
	private static ExecutableExpression newGregorianCalendar(
		int year,
		int month,
		int date,
		int hour,
		int minute,
		int second,
		String symbolicName)
	{
		ExecutableExpression expression = InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.util","GregorianCalendar"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {
				TypeExpression.forPrimitiveType("int"), //$NON-NLS-1$
				TypeExpression.forPrimitiveType("int"), //$NON-NLS-1$
				TypeExpression.forPrimitiveType("int"), //$NON-NLS-1$
				TypeExpression.forPrimitiveType("int"), //$NON-NLS-1$
				TypeExpression.forPrimitiveType("int"), //$NON-NLS-1$
				TypeExpression.forPrimitiveType("int")}, //$NON-NLS-1$
			new ExecutableExpression[] {
				ExecutableExpression.forValue(year),
				ExecutableExpression.forValue(month),
				ExecutableExpression.forValue(date),
				ExecutableExpression.forValue(hour),
				ExecutableExpression.forValue(minute),
				ExecutableExpression.forValue(second)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		expression.setSymbolicName(symbolicName);
		return expression;
	}
	

	/**
	 * Return an expression representing a <code>ByteArrayInputStream</code> with
	 * the specified data content.
	 */
	private static ExecutableExpression newByteArrayInputStream(String string, String symbolicName) {
		TypeExpression arrayOfBytes = TypeExpression.forArrayType(TypeExpression.forPrimitiveType("byte"),1); //$NON-NLS-1$
		ExecutableExpression expression = InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.io","ByteArrayInputStream"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {arrayOfBytes},
			new ExecutableExpression[] {
				MethodInvocationExpression.forInstanceMethod(
					TypeExpression.forType("java.lang","String"), //$NON-NLS-1$ //$NON-NLS-2$
					arrayOfBytes,
					"getBytes", //$NON-NLS-1$
					ExecutableExpression.forValue(string),
					InvocationExpression.EMPTY_EXCEPTION_TYPES)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		
		expression.setSymbolicName(symbolicName);
		return expression;
	}
	
	
	/**
	 * Return an expression representing a <code>StringReader</code> with
	 * the specified string data content.
	 */
	private static ExecutableExpression newStringReader(String string, String symbolicName) {
		ExecutableExpression expression = InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.io","StringReader"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forType("java.lang","String")}, //$NON-NLS-1$ //$NON-NLS-2$
			new ExecutableExpression[] {ExecutableExpression.forValue(string)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		expression.setSymbolicName(symbolicName);
		return expression;
	}
	
	
	/**
	 * Return an expression representing a <code>URL</code> using the specified
	 * <code>String</code> url value.
	 */
	private static ExecutableExpression newURL(String urlString) {
		return InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.net","URL"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forType("java.lang","String")}, //$NON-NLS-1$ //$NON-NLS-2$
			new ExecutableExpression[] {ExecutableExpression.forValue(urlString)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
	}
	
	
	/**
	 * Return an expression with a specific millisecond value.
	 */
	private static ExecutableExpression newSQLTimestamp(long milliseconds, String symbolicName) {
		ExecutableExpression expression = InstanceCreationExpression.forConstructor(
			TypeExpression.forType("java.sql","Timestamp"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeExpression[] {TypeExpression.forPrimitiveType("long")}, //$NON-NLS-1$
			new ExecutableExpression[] {ExecutableExpression.forValue(milliseconds)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES);
		expression.setSymbolicName(symbolicName);
		return expression;
	}
	
	
	/**
	 * Return a sequence of expressions that returns a <code>PrintWriter</code>.
	 */
	private static ExecutableExpression newPrintWriter() {
		ArrayList expressions = new ArrayList();
		
		TypeExpression writerType = TypeExpression.forType("java.io","Writer"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression stringWriterType = TypeExpression.forType("java.io","StringWriter"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression printWriterType = TypeExpression.forType("java.io","PrintWriter"); //$NON-NLS-1$ //$NON-NLS-2$
		
		VariableAccessExpression stringWriter = new VariableAccessExpression(stringWriterType, "stringWriter"); //$NON-NLS-1$
		expressions.add(new AssignmentExpression(
			stringWriter,
			InstanceCreationExpression.forConstructor(
				stringWriterType,
				InvocationExpression.EMPTY_EXCEPTION_TYPES)
			));
		expressions.add(InstanceCreationExpression.forConstructor(
			printWriterType,
			new TypeExpression[] {writerType},
			new ExecutableExpression[] {stringWriter},
			InvocationExpression.EMPTY_EXCEPTION_TYPES));
		
		// Add expressions and construct suitable expression for 'printWriter'
		ExpressionSequence printWriter = new ExpressionSequence(expressions);
		
		// Assert on the text written to the underlying string writer
		printWriter.addAssertionValue(MethodInvocationExpression.forInstanceMethod(
			stringWriterType,
			TypeExpression.forType("java.lang","String"),
			"toString",
			stringWriter,
			InvocationExpression.EMPTY_EXCEPTION_TYPES));

		return printWriter;
	}
	
	
	/**
	 * Return a sequence of expressions that returns a <code>Log4J Logger</code>.
	 */
	private static ExecutableExpression newLog4JLogger() {
		ArrayList expressions = new ArrayList();
		
		TypeExpression stringWriterType = TypeExpression.forType("java.io","StringWriter"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression loggerType = TypeExpression.forType("org.apache.log4j","Logger"); //$NON-NLS-1$ //$NON-NLS-2$
		TypeExpression voidType = TypeExpression.forPrimitiveType("void");
		TypeExpression levelType = TypeExpression.forType("org.apache.log4j","Level"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Declare and initialize 'stringWriter'
		VariableAccessExpression stringWriter = new VariableAccessExpression(stringWriterType, "stringWriter"); //$NON-NLS-1$
		expressions.add(new AssignmentExpression(
			stringWriter,
			InstanceCreationExpression.forConstructor(
				stringWriterType,
				InvocationExpression.EMPTY_EXCEPTION_TYPES)
			));
		
		// Declare and initialize 'logger'
		VariableAccessExpression logger = new VariableAccessExpression(loggerType, "logger"); //$NON-NLS-1$
		// The sequence below is built with index 1, which is this assignment, so the sequence
		// stands for the logger rather than for the final addAppender call.
		expressions.add(new AssignmentExpression(
			logger,
			MethodInvocationExpression.forStaticMethod(
				loggerType,
				loggerType,
				"getLogger", //$NON-NLS-1$
				new TypeExpression[] {TypeExpression.forType("java.lang","String")}, //$NON-NLS-1$ //$NON-NLS-2$
				new ExecutableExpression[] {new LiteralExpression("java.lang.String","testLog")}, //$NON-NLS-1$ //$NON-NLS-2$
				InvocationExpression.EMPTY_EXCEPTION_TYPES)));
				
		// Invoke 'setLevel()' on 'logger'
		expressions.add(MethodInvocationExpression.forInstanceMethod(
			loggerType,
			voidType,
			"setLevel",
			new TypeExpression[] {levelType},
			logger,
			new ExecutableExpression[] {FieldAccessExpression.forStaticField("org.apache.log4j","Level",levelType,"ALL")},
			InvocationExpression.EMPTY_EXCEPTION_TYPES));

		// Invoke 'setAdditivity()' on 'logger'
		expressions.add(MethodInvocationExpression.forInstanceMethod(
			loggerType,
			voidType,
			"setAdditivity", //$NON-NLS-1$
			new TypeExpression[] {TypeExpression.forPrimitiveType("boolean")}, //$NON-NLS-1$
			logger,
			new ExecutableExpression[] {new LiteralExpression("boolean","false")}, //$NON-NLS-1$
			InvocationExpression.EMPTY_EXCEPTION_TYPES));

		// Invoke 'addAppender()'
		expressions.add(MethodInvocationExpression.forInstanceMethod(
			loggerType,
			voidType,
			"addAppender", //$NON-NLS-1$
			new TypeExpression[] {TypeExpression.forType("org.apache.log4j","Appender")}, //$NON-NLS-1$ //$NON-NLS-2$
			logger,
			new ExecutableExpression[] {
				InstanceCreationExpression.forConstructor(
					TypeExpression.forType("org.apache.log4j","WriterAppender"), //$NON-NLS-1$ //$NON-NLS-2$
					new TypeExpression[] {TypeExpression.forType("org.apache.log4j","Layout"), //$NON-NLS-1$ //$NON-NLS-2$
					                      TypeExpression.forType("java.io","Writer")}, //$NON-NLS-1$ //$NON-NLS-2$
					new ExecutableExpression[] {
						InstanceCreationExpression.forConstructor(
							TypeExpression.forType("org.apache.log4j","SimpleLayout"), //$NON-NLS-1$ //$NON-NLS-2$
							InvocationExpression.EMPTY_EXCEPTION_TYPES),
						stringWriter},
					InvocationExpression.EMPTY_EXCEPTION_TYPES)},
			InvocationExpression.EMPTY_EXCEPTION_TYPES));
		
		// Add expressions and construct suitable expression for 'logger'
		ExpressionSequence loggerCreation = new ExpressionSequence(1, expressions);
		// The assertion reads the StringWriter, which receives everything logged. Level.ALL lets
		// every message through, and additivity false keeps messages from also going to the
		// appenders of parent loggers.
		loggerCreation.addAssertionValue(MethodInvocationExpression.forInstanceMethod(
			stringWriterType,
			TypeExpression.forType("java.lang","String"),
			"toString",
			stringWriter,
			InvocationExpression.EMPTY_EXCEPTION_TYPES));

		return loggerCreation;
	}
	
	//### PROFILING ##############################################################

	/**
	 * Print profile information about this manager.
	 */
	public void writeMemoryProfile(PrintStringWriter writer) {
		writer.println("UnitTestValueManager"); //$NON-NLS-1$
		
		writer.print("   cachedArguments.size() = "); //$NON-NLS-1$
		writer.println(cachedArguments.size());

		writer.print("   nonFactoryClasses.size() = "); //$NON-NLS-1$
		// A null set is reported as size 0.
		writer.println(nonFactoryClasses == null ? 0 : nonFactoryClasses.size());

		writer.print("   typeMap.size() = "); //$NON-NLS-1$
		writer.println(typeMap.size());
		writeTypeMapProfile(writer, typeMap);
		
		writer.print("   DefaultTypeMap.size() = "); //$NON-NLS-1$
		writer.println(DefaultTypeMap.size());
		writeTypeMapProfile(writer, DefaultTypeMap);
		
		writer.print("   EMPTY_VALUE_LIST.size() = "); //$NON-NLS-1$
		writer.println(EMPTY_VALUE_LIST.getSize());
		
		writer.print("   ONLY_NULL.size() = "); //$NON-NLS-1$
		writer.println(ONLY_NULL.getSize());
	}
	
	/**
	 * Print a histogram of the value set sizes in the specified type map.
	 */
	private void writeTypeMapProfile(PrintStringWriter writer, HashMap typeMap) {
		SparseIntegerArray sizeCounts = new SparseIntegerArray();
		Iterator sets = typeMap.values().iterator();
		while (sets.hasNext()) {
			UnitTestValueSet valueSet = (UnitTestValueSet) sets.next();
			// Each set adds three entries to the histogram, one per level. A type with 3 LEVEL_2
			// values and 1 LEVEL_4 value is counted once under 3, once under 1 and once under 0.
			sizeCounts.increment(valueSet.getSize(UnitTestValueSet.LEVEL_4));
			sizeCounts.increment(valueSet.getSize(UnitTestValueSet.LEVEL_2));
			sizeCounts.increment(valueSet.getSize(UnitTestValueSet.LEVEL_1));
		}
		int[] indices = sizeCounts.getNonZeroIndices();
		// The map always holds the defaults, so at least one index exists. The column width comes
		// from the last index: 12 gives 2 + 6 = 8.
		int indexWidth = Integer.toString(indices[indices.length - 1]).length() + 6;
		for (int i = 0; i < indices.length; i++) {
			writer.print(indices[i], indexWidth, 2);
			writer.print(" : "); //$NON-NLS-1$
			writer.println(sizeCounts.get(indices[i]));
		}
	}
}
