/*
 * Turns dataflow value sets into executable expressions that a generated unit test can use to
 * produce values satisfying those sets. Each createValueFor call visits the value set with a fresh
 * ExpressionBuilderHelper, whose visit method for that kind of set stores the built expression or
 * leaves it null. The helper calls back into createValueFor for array elements, initialization
 * plans and pseudo-variable setters, and all of these calls share one plansInProgress list so that
 * a plan is not re-entered on the same call path. Reference values are tried in a fixed order: a
 * mock when preferences ask for one, a factory method, an initialization plan on the type or its
 * ranked subtypes, a value from the value manager, and then a mock. An issue may be recorded on
 * the test result when no non-null object results. Every lookup reads the builder's variableStates
 * field, which a caller can narrow for a single call.
 */
package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ITypeUtilities;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeDescriptor;
import com.lanrivia.assist.eclipse.junit.generation.framework.EasyMock1TestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.results.ObjectNotCreatedIssue;
import com.lanrivia.assist.eclipse.junit.generation.type.TypeTestGenerationServices;
import com.lanrivia.assist.eclipse.junit.generation.util.FactoryClassUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueManager;
import com.lanrivia.assist.eclipse.junit.generation.util.UnitTestValueSet;
import com.lanrivia.eclipse.analysis.dataflow.regex.RegularExpression;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.type.ArrayTypeSet;
import com.lanrivia.eclipse.analysis.dataflow.type.EnumTypeSet;
import com.lanrivia.eclipse.analysis.dataflow.type.TypeSet;
import com.lanrivia.eclipse.analysis.dataflow.type.TypeSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.values.ArrayValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.BooleanValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ClassValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.EnumValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.FloatValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.IntegerValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.StringValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetFactory;
import com.lanrivia.eclipse.analysis.dataflow.values.ValueSetVisitor;
import com.lanrivia.eclipse.analysis.dataflow.variables.ArrayElementAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.FieldBasedAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.MethodBasedAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.NullAccessor;
import com.lanrivia.eclipse.analysis.dataflow.variables.PseudoVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.dataflow.variables.VariableAccessor;
import com.lanrivia.eclipse.analysis.expression.model.ArrayAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.EmptyExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MockObjectExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeLiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.analysis.utilities.collection.RotatingList;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * Holds the context that every expression built here needs: the compilation unit, the target type,
 * the services, the type information, and the variable states against which value sets are read.
 */
public class ExecutableExpressionBuilder
{
    /**
     * The name of its parent package fragment is passed to initialization plans, and its Java
     * project selects the mock framework extension.
     */
    private ICompilationUnit          compilationUnit;
    /**
     * Supplies the Java project for issues and factory-class lookup, and the AST root that
     * createObject requires to be a CompilationUnit.
     */
    private TypeDescriptor targetTypeDescriptor;
    /**
     * Provides the test result that receives ObjectNotCreatedIssue entries and the options that
     * hold the factory-class preferences.
     */
    private TypeTestGenerationServices                  services;
    /**
     * Source of per-type TypeInfo (initialization plans and cached factory methods), of the AST
     * cache and of the value manager.
     */
    private TypeInfoManager           typeInfoManager;
    /**
     * States that length, element and pseudo-variable values are resolved against; the
     * createValueFor overload that takes states replaces this field only for the duration of one
     * call.
     */
    private VariableStates            variableStates;

    public ExecutableExpressionBuilder(ICompilationUnit compilationUnit, TypeDescriptor targetTypeDescriptor,
                                       TypeTestGenerationServices services, TypeInfoManager typeManager,
                                       VariableStates variableStates)
    {
        this.compilationUnit = compilationUnit;
        this.targetTypeDescriptor = targetTypeDescriptor;
        this.services = services;
        this.typeInfoManager = typeManager;
        this.variableStates = variableStates;
    }

    /**
     * Delegates to the type info manager, so the builder and its helpers all share one value
     * manager with its preferences, project and type hierarchy.
     */
    public UnitTestValueManager getValueManager() {
        return this.typeInfoManager.getValueManager();
    }

    /**
     * Starts with a fresh, empty list of plans in progress, so no plan counts as active; use the
     * List overload when recursing from inside a plan.
     */
    public ExecutableExpression createValueFor(ValueSet valueSet) {
        return createValueFor(valueSet, new ArrayList());
    }

    /**
     * Returns null for an empty value set without visiting it. Otherwise the result is whatever
     * the matching visit method stored, which is null when no expression could be built. The
     * plansInProgress list is passed by reference to the helper and to nested calls, so a plan
     * added by one level is visible at every deeper level.
     */
    public ExecutableExpression createValueFor(ValueSet valueSet, List plansInProgress) {
        if (valueSet.isEmpty()) {
            return null;
        }
        // TODO Replace this with a acceptWithResult method call
        // so that we don't create a new object every time through
        ExpressionBuilderHelper helper =
                new ExpressionBuilderHelper(plansInProgress);

        valueSet.accept(helper);
        return helper.expression;
    }

    /**
     * Convenience form that narrows the states for one call and starts with no plans in progress.
     */
    public ExecutableExpression createValueFor(ValueSet valueSet, VariableStates variableStates)
    {
        return createValueFor(valueSet, variableStates, new ArrayList());
    }

    /**
     * Narrows the builder's states to their intersection with the given states while this call
     * runs, so nested helper calls also resolve values against the narrower states.
     */
    public ExecutableExpression createValueFor(ValueSet valueSet, VariableStates variableStates, List plansInProgress)
    {
        VariableStates originalVariableStates = this.variableStates;
        try
        {
            this.variableStates = this.variableStates.intersection(variableStates);
            return createValueFor(valueSet, plansInProgress);
        }
        finally
        {
            // Restoring the states in finally returns them to the original even when building
            // throws; without this, one narrowed call would affect every later call.
            this.variableStates = originalVariableStates;
        }
    }

    /**
     * Visitor that builds one expression for one value set. It reads the outer builder's fields
     * directly and calls back into createValueFor for nested values, and each nested call gets its
     * own helper instance.
     */
    public class ExpressionBuilderHelper implements ValueSetVisitor {

        /**
         * Plan list shared with the caller; createObject adds a plan to it and removes it again,
         * and every nested createValueFor receives this same list.
         */
        private List plansInProgress;

        public ExpressionBuilderHelper(List plansInProgress) {
            this.plansInProgress = plansInProgress;
        }

        /**
         * Result of the visit. It stays null when the value set cannot be turned into an
         * expression, and several visit methods check it to decide whether to try the next
         * strategy.
         */
        private ExecutableExpression expression;

        /**
         * Builds an array creation of the element type with the set's dimensions and an
         * initializer; a type that is not an array, or a null initializer, leaves the expression
         * null.
         */
        public void visit(ArrayValueSet valueSet) {
            TypeSet type = valueSet.getType();
            if (!(type instanceof ArrayTypeSet)) {
                return;
            }

            // TODO This is ignoring the dimensions of the value set.
            // Until we are ready to generate multidimensional arrays, this isn't so bad.
            ArrayTypeSet arrayType = (ArrayTypeSet) type;
            ArrayInitializationExpression initializer = createInitializerFor(valueSet, arrayType.getComponentType());
            if (initializer == null) {
                return;
            }
            expression = new ArrayCreationExpression(
                    TypeExpression.forType(arrayType.getElementType()),
                    arrayType.getDimensions(), initializer);
        }

        /**
         * Builds one element expression per index up to the smallest permitted length, which is 0
         * when the set has no length variable. For example, a length minimum of 3 with an element
         * variable only at index 1 gives default values at indexes 0 and 2 and the element's own
         * value at index 1.
         */
        private ArrayInitializationExpression createInitializerFor(ArrayValueSet valueSet, TypeSet componentType) {
            Variable lengthVariable = valueSet.getLengthVariable();
            long minValue;
            if (lengthVariable == null) {
                minValue = 0;
            } else {
                // The length variable is expected to hold an IntegerValueSet under the current
                // states; its minimum gives the shortest array that satisfies it.
                IntegerValueSet lengthValue = (IntegerValueSet) variableStates.getValue(lengthVariable);
                minValue = lengthValue.getMinValue();
            }
            // A minimum above Integer.MAX_VALUE cannot be an array length, so no initializer is
            // made and the array visit leaves the expression null.
            if (minValue > Integer.MAX_VALUE) {
                return null;
            }
            int length = (int) minValue;
            List expressions = new ArrayList(length);

            for (int i = 0; i < length; i++) {
                ExecutableExpression expression;
                if (valueSet.hasElementVariable(i)) {
                    Variable elementVariable = valueSet.getElementVariable((int)i);
                    ValueSet elementValue = elementVariable.getValue(variableStates);
                    expression = createValueFor(elementValue, plansInProgress);
                } else {
                    // Indexes with no tracked variable get the default value of the component
                    // type, built through the same visitor path.
                    expression = createValueFor(ValueSetFactory.createDefaultValue(componentType.getTypeBinding()), plansInProgress);
                }
                // Elements that yield null or an expression sequence are left out, so the
                // initializer can hold fewer entries than the computed length, and the later
                // entries move down one position.
                if (expression == null || expression instanceof ExpressionSequence) {
                    // REVIEW: We are ignoring expression sequences because
                    // generating code for them might change the value of other
                    // primitives before this array is created.
                } else {
                    expressions.add(expression);
                }
            }
            return new ArrayInitializationExpression(
                    (ExecutableExpression[]) expressions.toArray(new ExecutableExpression[expressions.size()]));
        }

        /**
         * Boolean, float and integer sets build their own value through createValue, so the helper
         * only stores the result.
         */
        public void visit(BooleanValueSet valueSet)
        {
            expression = valueSet.createValue();
        }

        /**
         * Produces a class literal for the represented class. When that is missing it falls back
         * to the first type argument of a parameterized type, so a Class<String> type yields
         * String.class.
         */
        public void visit(ClassValueSet valueSet)
        {
            TypeSet representedClass = valueSet.getRepresentedClass();
            if (representedClass == null)
            {
                ITypeBinding typeBinding = valueSet.getType().getTypeBinding();
                if (typeBinding != null && typeBinding.isParameterizedType())
                    representedClass = TypeSetFactory.createTypeSet(typeBinding.getTypeArguments()[0]);
            }

            if (representedClass == null)
            {
                // With no class known, a set that allows non-null values gets Object.class, a
                // null-only set gets the null literal, and a set that allows neither is logged and
                // leaves the expression null.
                if (valueSet.canBeNonNull())
                    this.expression = new TypeLiteralExpression(TypeExpression.forType("java.lang", "Object"));
                else if (valueSet.canBeNull())
                    this.expression = LiteralExpression.NULL_VALUE;
                else
                    Logger.log("Could not create expression for class: missing represented class " + valueSet);
            }
            else
            {
                ITypeBinding typeBinding = representedClass.getTypeBinding();
                this.expression = new TypeLiteralExpression(TypeExpression
                    .forType(typeBinding));
            }
        }

        public void visit(EnumValueSet valueSet)
        {
            // Prefers the first known value. Otherwise it takes the first declared constant that
            // is not a known non-value, and it falls back to null only when no constant is usable
            // and null is allowed.
            if (valueSet.canBeNonNull()) {
                IVariableBinding[] knownValues = valueSet.getKnownValues();
                if (knownValues.length > 0) {
                    expression = FieldAccessExpression.forStaticField(knownValues[0]);
                    return;
                }
                // TODO Worry about excluded values.  What happens when there is only one possible value
                // and that value is one of the excluded values?
                IVariableBinding[] allConstants = ((EnumTypeSet)valueSet.getType()).getConstants();
                for (int i = 0; i < allConstants.length; i++)
                {
                    if (valueSet.hasKnownNonValue(allConstants[i]))
                    {
                        continue;
                    }
                    expression = FieldAccessExpression.forStaticField(allConstants[i]);
                    return;
                }
            }
            if (valueSet.canBeNull())
                expression = LiteralExpression.NULL_VALUE;
        }

        public void visit(FloatValueSet valueSet)
        {
            expression = valueSet.createValue();
        }

        public void visit(IntegerValueSet valueSet)
        {
            expression = valueSet.createValue();
        }

        /**
         * Tries strategies in order and stops at the first one that produces an expression: a mock
         * when preferences require it, a zero-argument factory method, and then, depending on the
         * kind of type, an initialization plan, a value from the value manager, or a mock. When
         * nothing non-null results and the set is not null-only, an ObjectNotCreatedIssue is
         * recorded before null is used as the fallback.
         */
        public void visit(ReferenceValueSet valueSet)
        {
            // Java element of the type. It is set by the abstract branch and, when it resolved
            // there, reused by the issue report below.
            IType type = null;
            if (valueSet.canBeNonNull())
            {
                ITypeBinding typeBinding = valueSet.getType().getTypeBinding();
                // An unresolved or anonymous type returns at once and skips both the issue report
                // and the null fallback, so the expression stays null even when null is allowed.
                if ( typeBinding == null || typeBinding.isAnonymous()) { // Review Resolving logic for all types used!
                    return;
                }
                // A mock is tried first only when preferences ask for one; if createMockObject
                // declines, construction goes on with the other strategies.
                if (shouldCreateMock(typeBinding)) {
                    createMockObject(valueSet, typeBinding);
                    if (expression != null) {
                        return;
                    }
                }

                createObjectFromFactoryClass(valueSet);
                if (expression != null) {
                    return;
                }

                // Interfaces and abstract classes cannot be instantiated directly, so concrete
                // subtypes are tried best-ranked first, each through its own initialization plan.
                if (typeBinding.isInterface() || Modifier.isAbstract(typeBinding.getModifiers()))
                {
                    UnitTestValueManager valueManager = getValueManager();
                    type = ITypeBindingUtilities.getJavaElement(typeBinding, valueManager.getProject());
                    IType[] subtypes = getSortedSubtypes(type);

                    for (int i = 0; i < subtypes.length; i++)
                    {

                        // Subtypes that the value manager rejects, or that have no type
                        // declaration in the AST cache, are skipped.
                        if (valueManager.canUseSubtype(subtypes[i])) {
                            AbstractTypeDeclaration subtypeDeclaration =
                                ITypeUtilities.getTypeDeclaration(subtypes[i], typeInfoManager.getASTCache());
                            if (subtypeDeclaration != null) {
                                ITypeBinding subtypeBinding =
                                    ASTNodeUtilities.getTypeBinding(subtypeDeclaration);
                                createObject(valueSet, subtypeBinding, plansInProgress);
                                if (expression != null) {
                                    return;
                                }
                            }
                        }
                    }
                    // When no subtype could be built, a value from the value manager for the
                    // declared type is tried, and a mock is the last resort.
                    if (expression == null) {
                        randomlyCreateObject(typeBinding);
                    }
                    if (expression == null) {
                        createMockObject(valueSet, typeBinding);
                    }
                }
                else if (!typeBinding.isAnnotation())
                {
                    // Annotation types skip this branch entirely and reach only the null fallback.
                    // For an enum type the loop keeps overwriting the expression, so the last
                    // declared enum constant is the one used.
                    if (typeBinding.isEnum()) {
                        IVariableBinding[] declaredFields = typeBinding.getDeclaredFields();
                        for (int i = 0; i < declaredFields.length; i++) {
                            if (declaredFields[i].isEnumConstant()) {
                                expression = FieldAccessExpression.forStaticField(declaredFields[i]);
                            }
                        }
                    }
                    else {
                        // Concrete classes go through their own plan, then the value manager, then
                        // a mock, and stop at the first that yields an expression.
                        createObject(valueSet, typeBinding, plansInProgress);
                        if (expression == null) {
                            randomlyCreateObject(typeBinding);
                        }
                        if (expression == null) {
                            createMockObject(valueSet, typeBinding);
                        }
                    }
                }
            }
            // A null result or the null literal counts as a failure here unless the set can only
            // be null. The issue carries a copy of the plans in progress, so the report shows
            // which enclosing plans led to this value.
            if ((expression == null || expression == LiteralExpression.NULL_VALUE) && !valueSet.canOnlyBeNull()) {
                // The type is resolved here when the abstract branch did not run or did not
                // resolve it; if it still cannot be resolved, no issue is recorded.
                if (type == null) {
                    ITypeBinding typeBinding = valueSet.getType().getTypeBinding();
                    UnitTestValueManager valueManager = getValueManager();
                    type = ITypeBindingUtilities.getJavaElement(typeBinding, valueManager.getProject());
                }
                if (type != null) {
                    ObjectNotCreatedIssue objectNotCreatedIssue =
                        new ObjectNotCreatedIssue(null, targetTypeDescriptor.getJavaProject(), type,
                            (FieldInitializationPlan[]) plansInProgress.toArray(new FieldInitializationPlan[plansInProgress.size()]));
                    services.getTestResult().addIssueToMethod(objectNotCreatedIssue);
                }
            }
            // Null is used only after every strategy failed and only when null is a permitted
            // value; otherwise the expression stays null for the caller to handle.
            if (expression == null && valueSet.canBeNull())
                expression = LiteralExpression.NULL_VALUE;
        }

        public void visit(StringValueSet valueSet)
        {
            // Picks the first known value, then the first pattern-synthesized string that is not
            // explicitly excluded, and otherwise a run of 'a' characters of the minimum length;
            // for instance, a minimum length of 3 gives "aaa".
            if (valueSet.canBeNonNull())
            {
                String[] knownValues = valueSet.getKnownValues();
                if (knownValues.length > 0) {
                    expression = LiteralExpression.forValue(knownValues[0]);
                    return;
                }

                // See if any of the patterns can create a matching string.
                RegularExpression[] patterns = valueSet.getMatchingPatterns();
                Until_Loop: for (int i = 0; i < patterns.length; i++) {
                    RegularExpression pattern = patterns[i];
                    String possibleValue = pattern.synthesizeMatchingString();
                    if (valueSet.isExplicitlyExcluded(possibleValue)) {
                        continue Until_Loop;
                    }
                    this.expression = LiteralExpression.forValue(possibleValue);
                    return;
                }

                // If we get here, we couldn't find a pattern that matches.
                // Just build a string of the minimum length.

                IntegerValueSet lengthValue = valueSet.getLength(variableStates);
                // The minimum length is read under the current variable states; a minimum of 0
                // leaves the buffer with no characters.
                long length = lengthValue.getMinValue();

                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    buffer.append('a');
                }
                this.expression = LiteralExpression.forValue(buffer.toString());
                return;
            }

            // Reached only when the set excludes non-null values; a set that allows neither leaves
            // the expression null.
            if (valueSet.canBeNull())
                this.expression = LiteralExpression.NULL_VALUE;
        }

        /**
         * Mocks only when mocking is enabled. It then mocks any interface when interface mocking
         * is on, or any type whose qualified name the preferences select.
         */
        private boolean shouldCreateMock(ITypeBinding typeBinding) {
            UnitTestValueManager valueManager = getValueManager();
            TestGenerationPreferences preferences = valueManager.getPreferences();

            if(!preferences.getMockObjectEnabled()) {
                return false;
            }
            if(typeBinding.isInterface() && preferences.getMockObjectsMockInterfaces()) {
                return true;
            }

            return preferences.shouldCreateMock(typeBinding.getQualifiedName());
        }

        /**
         * Uses the first zero-argument factory method for the type and produces a static call to
         * it. Methods with parameters are skipped, and a type with no TypeInfo or no usable method
         * leaves the expression unchanged.
         */
        private void createObjectFromFactoryClass(ReferenceValueSet valueSet) {
            ITypeBinding targetType = valueSet.getType().getTypeBinding();

            TypeInfo targetInfo = typeInfoManager.getInfoFor(targetType);
            if (targetInfo == null) {
                return;
            }
            RotatingList factoryMethodList = targetInfo.getFactoryMethodList();
            // The list is built once per TypeInfo and cached on it. An empty list is cached too,
            // so a type with no factory class is not looked up again.
            if (factoryMethodList == null) {
                factoryMethodList = createFactoryMethodList(targetType);
                targetInfo.setFactoryMethodList(factoryMethodList);
            }

            for (Iterator i = factoryMethodList.iterator(); i.hasNext();)
            {
                IMethodBinding method = (IMethodBinding)i.next();

                ITypeBinding[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 0) {
                    // Only factory methods without parameters are used for now.
                    continue;
                }
                // The argument array has length zero, since only parameterless methods reach this
                // point.
                expression = MethodInvocationExpression.forStaticMethod(
                    TypeExpression.forType(method.getDeclaringClass()),
                    TypeExpression.forType(method.getReturnType()), method.getName(),
                    TypeExpression.forTypes(parameterTypes),
                    new ExecutableExpression[parameterTypes.length],
                    TypeExpression.forTypes(method.getExceptionTypes()));
                return;
            }
        }

        /**
         * Each failed step (no factory class, no declaration, no binding) yields the shared empty
         * list rather than null, which keeps the caller's cache check from retrying.
         */
        private RotatingList createFactoryMethodList(ITypeBinding targetType) {
            TestGenerationPreferences preferences =
                services.getOptions().getPreferences();
            IType factoryClass = FactoryClassUtilities.getFactoryClass(preferences,
                targetTypeDescriptor.getJavaProject(), targetType);
            if (factoryClass == null) {
                return RotatingList.EMPTY_LIST;
            }
            AbstractTypeDeclaration factoryDeclaration = ITypeUtilities.getTypeDeclaration(factoryClass);
            if (factoryDeclaration == null) {
                return RotatingList.EMPTY_LIST;
            }
            ITypeBinding factoryBinding = factoryDeclaration.resolveBinding();
            if (factoryBinding == null) {
                return RotatingList.EMPTY_LIST;
            }

            IMethodBinding[] factoryMethods = FactoryClassUtilities.getFactoryMethods(targetType, factoryBinding);
            return new RotatingList(factoryMethods);
        }

        /**
         * Returns all subtypes from the value manager's type hierarchy, sorted best candidate
         * first by a quality score. Arrays.sort on objects is stable, so subtypes with equal
         * scores keep the order the hierarchy gave them.
         */
        private IType[] getSortedSubtypes(IType type) {
            UnitTestValueManager valueManager = getValueManager();
            IType[] subtypes = valueManager.getTypeHierarchy(type).getAllSubtypes(type);

            Arrays.sort(subtypes, new Comparator() {

                // Package of the abstract type being replaced, captured once when the comparator
                // is created and compared against the package of each candidate.
                private String targetPackageName;
                {
                    targetPackageName = type.getPackageFragment().getElementName();
                }
                // Sorts in descending order, because subtracting the first score from the second
                // puts higher scores earlier. Scores lie between 0 and 11, so the subtraction
                // cannot overflow.
                public int compare(Object firstObject, Object secondObject) {
                    IType firstType = (IType) firstObject;
                    IType secondType = (IType) secondObject;


                    int firstQuality = getQuality(firstType);
                    int secondQuality = getQuality(secondType);

                    // Sort so that the better choices show up first.
                    return secondQuality - firstQuality;
                }

                // Scores 0 for types that cannot be instantiated or whose details cannot be read.
                // Otherwise it adds up to 3 points for a short public constructor, then 8 for the
                // same package, 6 for a package name that starts with the target's, 4 for java.*,
                // or 2 for anything else, and subtracts 1 for member types. A top-level class in
                // the same package with a public no-argument constructor scores 3 + 8 = 11.
                private int getQuality(IType type) {
                    try {
                        // Remove things that can't be instantiated
                        if (type.isInterface()
                            || type.isLocal()
                            || Modifier.isAbstract(type.getFlags())) {
                            return 0;
                        }

                        // Prefer things with fewer constructor args
                        int quality = Math.max(0, 3-minConstructorParameterCount(type));
                        String packageName = type.getPackageFragment().getElementName();
                        if (packageName.equals(targetPackageName)) {
                            quality += 8;
                        } else if (packageName.startsWith(targetPackageName)) {
                            quality += 6;
                        }
                        else if (packageName.startsWith("java.")) {
                            quality += 4;
                        } else {
                            quality += 2;
                        }
                        if (type.isMember()) {
                            quality--;
                        }

                        return quality;
                    } catch (JavaModelException e) {
                        return 0;
                    }
                }

                // Returns 0 when the type declares no constructors, which matches an implicit
                // no-argument constructor, and Integer.MAX_VALUE when constructors exist but none
                // of them is public.
                private int minConstructorParameterCount(IType type) throws JavaModelException {
                    int count = Integer.MAX_VALUE;
                    boolean found = false;
                    IMethod[] methods = type.getMethods();
                    for (int i = 0; i < methods.length; i++) {
                        if (methods[i].isConstructor()) {
                            found = true;
                            if ((Modifier.isPublic(methods[i].getFlags())))
                                count = Math.min(count, methods[i].getParameterTypes().length);
                        }
                    }
                    if (!found) {
                        return 0;
                    }
                    return count;
                }
            });
            return subtypes;
        }

        /**
         * Builds an object from the type's initialization plan and then appends setters for its
         * pseudo-variables. The plan stays in plansInProgress while its expression is built, so a
         * nested request that reaches an equal plan returns without an expression instead of
         * recursing.
         */
        private void createObject(ReferenceValueSet valueSet, ITypeBinding typeBinding, List plansInProgress) {

            // Get a plan and use that plan to create the object.
            Variable[] fieldVariables = valueSet.getFieldVariables();
            int count = fieldVariables.length;
            IVariableBinding[] fieldsWithValues = new IVariableBinding[count];
            for (int i = 0; i < count; i++)
                fieldsWithValues[i] = fieldVariables[i].getVariableBinding();

            TypeInfo typeInfo = typeInfoManager.getInfoFor(typeBinding);
            if (typeInfo == null)
                return;
            FieldInitializationPlan plan =
                    typeInfo.getInitializationPlanFor(
                            typeBinding, fieldsWithValues, ((IPackageFragment) compilationUnit.getParent()).getElementName());
            InitializationTechnique[] techniques = plan.getTechniques();

            if (techniques.length == 0)
                return;

            // A plan that is already being built higher up the current call path is not started
            // again, which stops unbounded recursion.
            if (plansInProgress.contains(plan))
                return;

            // TODO Only use constructor techniques?  I need to have
            // a case where the constructor fails.  Then I can probably use
            // the setters as well.
            ASTNode root = targetTypeDescriptor.getTypeDeclaration().getRoot();
            // Building a VariableValueManager needs the target's CompilationUnit root; any other
            // kind of root gives up without an expression.
            if (!(root instanceof CompilationUnit))
                return;

            try {
                plansInProgress.add(plan);

                // The plan calls back into this builder, with the same plan list, to produce its
                // argument values; the VariableValueManager receives the current states.
                this.expression = plan.toExpression(ExecutableExpressionBuilder.this,
                                                    valueSet, new VariableValueManager((CompilationUnit) root,
                                                                                       variableStates),
                                                                                       plansInProgress);

                if (expression == null) {
                    return;
                }
                PseudoVariable[] pseudoVariables = valueSet.getPseudoVariables();
                count = pseudoVariables.length;

                if (count == 0) {
                    // There were no pseudo-variables that need to be set
                    return;
                }

                // Setters need a reference to the created object. This call may rewrite
                // this.expression into an assignment of the new instance to a temporary variable,
                // and when no reference can be had, the plan's expression is used without setters.
                VariableAccessExpression variableAccess = getVariable(expression);
                if (variableAccess == null)
                    return;

                ArrayList expressions = new ArrayList();
                expressions.add(expression);

                // create the value for each pseudo-variable that needs to be set.
                for (int i = 0; i < count; i++) {
                    PseudoVariable pseudoVariable = pseudoVariables[i];
                    VariableAccessor variableAccessor =
                            pseudoVariable.getVariableAccessor();
                    // Pseudo-variables with a NullAccessor are skipped; createValueSetter would
                    // return null for them anyway.
                    if (variableAccessor instanceof NullAccessor) {
                        continue;
                    }

                    ValueSet value = pseudoVariable.getValue(variableStates);
                    ExecutableExpression valueSetter =
                        createValueSetter(variableAccess, pseudoVariable, value);
                    // A setter that cannot be built is traced and skipped, and the rest of the
                    // object is still built.
                    if (valueSetter == null) {
                        Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/unitTestGeneration",
                                     "Could not create value setter for " + pseudoVariable);
                        continue;
                    }

                    // The new value might have been anything as long as
                    // it matches the valueset associated with the pseudo variable.
                    // Right now, we are ignoring those values, but we should
                    // consider tracking to see if there is some value that we can
                    // use in the local variable map.
                    if (valueSetter instanceof EmptyExpression)
                        continue;
                    // EmptyExpression results, such as a collection whose required size is 0, were
                    // skipped above, so only setters that generate code reach this list.
                    expressions.add(valueSetter);
                }

                // With no setters added, the single entry is kept; otherwise the object comes
                // first in a sequence, followed by its setters. If the kept entry is the temporary
                // assignment made by getVariable, the unwrap below returns the bare creation, so
                // an object without setters needs no temporary variable.
                if (expressions.size() == 1) {
                    expression = (ExecutableExpression) expressions.get(0);
                } else {
                    this.expression = new ExpressionSequence(0, expressions);
                }
                // The expression represents an assignment to the temporary variable.
                // Get the value that is being assigned so we can generate code.
                if (expression instanceof AssignmentExpression)
                    expression = ((AssignmentExpression) expression)
                        .getRightHandSide();
            } finally {
                // Removal in finally runs on every exit, including the early returns, which limits
                // the guard to the current path, so sibling values can use the same plan again.
                plansInProgress.remove(plan);
            }
        }

        /**
         * @param expression
         *            The instance creation expression
         * @return A reference to the instance that was just created.
         */
        private VariableAccessExpression getVariable(ExecutableExpression expression) {
            // Follows assignments to their left side and sequences to their primary expression
            // until it reaches a variable access.
            if (expression instanceof AssignmentExpression) {
                return getVariable(((AssignmentExpression)expression).getLeftHandSide());
            }

            if (expression instanceof ExpressionSequence) {
                return getVariable(((ExpressionSequence)expression).getPrimaryExpression());
            }

            if (expression instanceof VariableAccessExpression) {
                return (VariableAccessExpression)expression;
            }
            // Only the helper's current expression is wrapped, because the replacement is stored
            // back into this.expression; an instance creation found anywhere else returns null.
            if (expression instanceof InstanceCreationExpression && this.expression == expression) {
                // Wrap the expression in an assignment to a new temporary variable
                VariableAccessExpression variable =
                    new VariableAccessExpression(((InstanceCreationExpression) expression).getDefiningClass());
                this.expression = new AssignmentExpression(variable, expression);
                return variable;
            }
            return null;
        }

        /**
         * Chooses the form of the setter from the pseudo-variable's accessor. A NullAccessor
         * yields null, while a null accessor or an accessor of an unknown class throws
         * IllegalStateException.
         */
        private ExecutableExpression createValueSetter(VariableAccessExpression variableAccess, PseudoVariable pseudoVariable, ValueSet value) {
            VariableAccessor variableAccessor =
                pseudoVariable.getVariableAccessor();
            if (variableAccessor instanceof ArrayElementAccessor) {
                return createValueSetter(variableAccess, pseudoVariable, (ArrayElementAccessor) variableAccessor, value);
            } else if (variableAccessor instanceof FieldBasedAccessor) {
                return createValueSetter(variableAccess, pseudoVariable, (FieldBasedAccessor) variableAccessor, value);
            } else if (variableAccessor instanceof MethodBasedAccessor) {
                return createValueSetter(variableAccess, (MethodBasedAccessor) variableAccessor, value);
            } else if (variableAccessor instanceof NullAccessor) {
                return null;
            } else {
                throw new IllegalStateException("Unknown variable accessor: "
                    + (variableAccessor == null ? "null" : variableAccessor
                        .getClass().getName()));
            }
        }

        private ExecutableExpression createValueSetter(VariableAccessExpression variableAccess, PseudoVariable pseudoVariable, ArrayElementAccessor variableAccessor, ValueSet value) {
            // Assigns a freshly built value to variable[index], using the index expression that
            // the accessor carries.
            ArrayAccessExpression variable = new ArrayAccessExpression(variableAccess.getVariableType(), variableAccess, variableAccessor.getIndexExpression());
            ExecutableExpression newValue = createValueFor(value, plansInProgress);
            if (newValue == null)
                return null;
            return newValue.assignTo(variable);
        }

        private ExecutableExpression createValueSetter(VariableAccessExpression variableAccess, PseudoVariable pseudoVariable, FieldBasedAccessor variableAccessor, ValueSet value) {
            // Field setters need the pseudo-variable's binding to type the field access; without
            // the binding, no setter is built.
            IVariableBinding binding = pseudoVariable.getVariableBinding();
            if (binding == null)
                return null;
            FieldAccessExpression variable =
                new FieldAccessExpression(variableAccess, TypeExpression
                    .forType(binding.getType()), variableAccessor
                    .getFieldName());
            ExecutableExpression newValue = createValueFor(value, plansInProgress);
            if (newValue == null)
                return null;
            return newValue.assignTo(variable);
        }

        /**
         * Uses the setter method when the accessor has one. Otherwise only a size() getter on a
         * Collection or a Map can be satisfied, by adding elements or by leaving the object empty.
         */
        private ExecutableExpression createValueSetter(VariableAccessExpression variableAccess, MethodBasedAccessor variableAccessor, ValueSet value) {
            IMethodBinding methodBinding =
                variableAccessor.getSetMethodBinding();
            if (methodBinding == null) {
                methodBinding = variableAccessor.getGetMethodBinding();
                if (methodBinding == null) // Worrying its possible to get a
                                            // null pointer here
                    return null;
                // TODO Fix exec expressions builder to set property
                // straightforward way, but it is problematic
                // because te state doesn't store the number of iterations
                // through the loop. Still this is an edge case and not that
                // important.

                // check for a collection
                if (methodBinding.getName().equals("size")
                    && methodBinding.getParameterTypes().length == 0
                    && (value instanceof IntegerValueSet)) {
                    // Review What other classes have a size() method which is a
                    // get method?
                    ITypeBinding declaringClass =
                        methodBinding.getDeclaringClass();
                    // Collections are filled through their add method, called once for each
                    // required element.
                    if (ITypeBindingUtilities.isTypeOrSubtype(
                        declaringClass, "java.util", "Collection")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        // The required count is the minimum of the value after clipping it to
                        // non-negative numbers, so a size of at least 2 adds two elements, and a
                        // range that starts below 0 adds none.
                        int count = (int) ((IntegerValueSet) value)
                            .greaterThanOrEqual(0).getMinValue();
                        if (count == 0) {
                            return EmptyExpression.getInstance();
                        }
                        IMethodBinding addMethod;
                        ITypeBinding elementType;
                        // Raw collection types use add(Object). The element type is found by
                        // walking superclasses from the declaring class until reaching one that
                        // has no superclass.
                        if (!declaringClass.isParameterizedType()) {
                            addMethod =
                                ASTNodeUtilities.findMethod(declaringClass,
                                    "add(java.lang.Object)"); //$NON-NLS-1$
                            elementType = declaringClass;
                            while (elementType.getSuperclass() != null) {
                                elementType = elementType.getSuperclass();
                            }
                        } else {
                            // Parameterized collections look up add on the erasure and take the
                            // first type argument as the element type, or its first bound when it
                            // has bounds.
                            addMethod =
                                ASTNodeUtilities.findMethod(declaringClass
                                    .getErasure(), "add(Qjava.util.ArrayList.E;)");
                            elementType =
                                declaringClass.getTypeArguments()[0];
                            ITypeBinding[] bounds =
                                elementType.getTypeBounds();
                            if (bounds != null && bounds.length > 0) {
                                elementType = bounds[0];
                            }
                        }
                        // Without an add method no elements can be inserted, so no setter is made.
                        if (addMethod == null) {
                            return null;
                        }

                        UnitTestValueManager valueManager =
                            getValueManager();
                        UnitTestValueSet testValues =
                            valueManager.forType(elementType);
                        ExecutableExpression[] possibleValues =
                            testValues.getValues();
                        // Candidate values are used in turn and wrap around; a count of 5 with 2
                        // candidates uses indexes 0, 1, 0, 1, 0.
                        int index = 0;
                        ArrayList expressions =
                            new ArrayList(count);
                        for (int i = 0; i < count; i++) {
                            // A sequence with no primary variable is assigned to a new variable
                            // named element1, element2 and so on. The array slot is then replaced,
                            // so later reuse of that candidate passes the assigned form.
                            if (possibleValues[index] instanceof ExpressionSequence) {
                                ExpressionSequence sequence = (ExpressionSequence) possibleValues[index];
                                if (sequence.getPrimaryVariable() == null) {
                                    VariableAccessExpression variable = new VariableAccessExpression(
                                        TypeExpression
                                            .forType(elementType),
                                        "element" + (i + 1), true);
                                    possibleValues[index] = sequence
                                        .assignTo(variable);
                                }
                            }
                            expressions
                                .add(MethodInvocationExpression
                                    .forInstanceMethod(
                                        addMethod,
                                        variableAccess,
                                        new ExecutableExpression[]{possibleValues[index]}));
                            index++;
                            if (index >= possibleValues.length) {
                                index = 0;
                            }
                        }
                        return new ExpressionSequence(expressions);
                    } else if (ITypeBindingUtilities.isTypeOrSubtype(
                        declaringClass, "java.util", "Map")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        // TODO Put null into the map if the size is more than
                        // one
                        // And there is no implied position (e.g., ordered list
                        // etc.)
                        int count = (int) ((IntegerValueSet) value)
                            .greaterThanOrEqual(0).getMinValue();
                        // For maps only an empty size can be met; any positive minimum yields
                        // null.
                        if (count == 0) {
                            return EmptyExpression.getInstance();
                        }
                        return null;
                    }
                } // TODO Other possible matches with getXXX(int i);
                // Any other getter-only accessor gets no setter.
                return null;
            }
            // Setter argument slots that are null are filled with a value built for the
            // pseudo-variable's set, and slots that already hold a value are kept. If any one slot
            // cannot be built, the whole setter is dropped.
            ExecutableExpression[] argumentValues =
                variableAccessor.getSetterArguments();
            for (int i = 0; i < argumentValues.length; i++) {
                if (argumentValues[i] == null) {
                    argumentValues[i] =
                        createValueFor(value, plansInProgress);
                    if (argumentValues[i] == null) {
                        return null;
                    }
                }
            }
            return MethodInvocationExpression
                .forInstanceMethod(methodBinding, variableAccess, argumentValues);
        }

        /**
         * Leaves the expression unchanged when mocking is disabled or the type matches the
         * negative pattern. Otherwise it builds a mock expression tagged with EasyMock version 1
         * when the project's mock extension is the EasyMock1 instance, and 2 otherwise.
         */
        private void createMockObject(ReferenceValueSet valueSet, ITypeBinding typeBinding) {
            UnitTestValueManager valueManager = getValueManager();
            TestGenerationPreferences preferences = valueManager.getPreferences();

            if(!preferences.getMockObjectEnabled()) {
                return;
            }

            if (preferences.getMockObjectsMatchesNegativePattern(typeBinding.getQualifiedName())) {
                return;
            }

            JavaTestFrameworkManager manager = JavaTestFrameworkManager.getInstance();
            JavaTestFrameworkExtension testExtension =
                manager.getMockFrameWorkExtensionFor(compilationUnit.getJavaProject());

            MockObjectExpression mockObjectExpression = new MockObjectExpression(typeBinding);
            mockObjectExpression.setEasyMockVersion(testExtension == EasyMock1TestFrameworkExtension.getInstance()?1:2);
            expression = mockObjectExpression;
        }

        /**
         * Takes the value manager's best value for the type, which may be null; callers check the
         * expression afterwards and move on to the next strategy.
         */
        private void randomlyCreateObject(ITypeBinding typeBinding) {
            // Use the random or sampling technique to see if we can create one.
            UnitTestValueManager valueManager = getValueManager();
            UnitTestValueSet values = valueManager.forType(typeBinding);
            expression = values.getBestValue();
        }
    }
}
