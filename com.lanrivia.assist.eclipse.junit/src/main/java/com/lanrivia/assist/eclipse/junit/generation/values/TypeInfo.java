/*
 * Builds and caches plans for creating an instance of a type and giving chosen fields their
 * values. A request enters at getInitializationPlanFor, which looks up planCache and otherwise
 * calls createPlan. createPlan first runs analyze, which fills creationTechniques and
 * fieldTechniques once per instance: it walks each method body in the source to find parameters
 * stored into this type's own fields, add calls and increments, then adds constructors known only
 * from bindings and direct assignments of fields. Fields no technique of this type sets are looked
 * up along the superclassInfo chain, analyzing each superclass on first use.
 */
package com.lanrivia.assist.eclipse.junit.generation.values;

import com.lanrivia.eclipse.analysis.dataflow.values.ValueSet;
import com.lanrivia.eclipse.analysis.utilities.collection.RotatingList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.ThisExpression;

/**
 * What is known about one type for creating instances of it with given field values: the
 * constructors and the methods that set fields from their parameters (found by reading the type's
 * source), the fields that can be assigned directly, and the factory methods found for the type.
 * Plans are computed on demand and cached per target type, set of fields and package.
 */
public class TypeInfo
{
    private final TypeInfoManager manager;
    /**
     * Next link followed by findFieldTechnique; null ends the search.
     */
    private final TypeInfo superclassInfo;
    private final IType type;
    /**
     * Parsed source of the type; when null, analyze uses bindings only, so no method is credited
     * with setting a field.
     */
    private final AbstractTypeDeclaration typeDeclaration;
    private final ITypeBinding typeBinding;
    /**
     * Only stored and returned here; it is filled through setFactoryMethodList and not read by the
     * plan logic.
     */
    private RotatingList factoryMethodList;

    /** The techniques that create an instance, with the keys of the fields each one sets. */
    private Map creationTechniques;
    /** Maps a field key to the techniques, best first, that set that field on an existing instance. */
    private Map fieldTechniques;
    /**
     * Keys are the strings built in getInitializationPlanFor, values the finished plans.
     */
    private final Map planCache = new HashMap();

    public TypeInfo(TypeInfoManager manager, TypeInfo superclassInfo, IType type, AbstractTypeDeclaration typeDeclaration,
            ITypeBinding typeBinding)
    {
        this.manager = manager;
        this.superclassInfo = superclassInfo;
        this.type = type;
        this.typeDeclaration = typeDeclaration;
        this.typeBinding = typeBinding;
    }

    public IType getType()
    {
        return type;
    }

    public ITypeBinding getTypeBinding()
    {
        return typeBinding;
    }

    public RotatingList getFactoryMethodList()
    {
        return factoryMethodList;
    }

    public void setFactoryMethodList(RotatingList factoryMethodList)
    {
        this.factoryMethodList = factoryMethodList;
    }

    /**
     * Returns a plan that creates an instance of the type and gives the specified fields their
     * values, using only techniques accessible from the package. The first technique creates the
     * instance (the constructor that sets most of the fields); each remaining field is set by a
     * setter, an add or increment method or a direct assignment. Fields that cannot be set are
     * recorded as uninitialized; without any creation technique the plan is empty.
     */
    public FieldInitializationPlan getInitializationPlanFor(ITypeBinding targetType, IVariableBinding[] fields, String packageName)
    {
        // The key keeps the field order, so the same fields in a different order get separate
        // entries; a null targetType or packageName becomes the text "null". Every element of
        // fields must be non-null, since keysOf dereferences it.
        String cacheKey = (targetType == null ? null : targetType.getKey()) + ':' + packageName + ':'
            + Arrays.asList(keysOf(fields));
        FieldInitializationPlan plan = (FieldInitializationPlan) planCache.get(cacheKey);
        // createPlan never returns null, so a plan once stored is reused for every later request
        // with the same key.
        if (plan == null)
        {
            plan = createPlan(targetType, fields, packageName);
            planCache.put(cacheKey, plan);
        }
        return plan;
    }

    private FieldInitializationPlan createPlan(ITypeBinding targetType, IVariableBinding[] fields, String packageName)
    {
        // Must run before creationTechniques is read; after the first call it returns at once.
        analyze();
        FieldInitializationPlan plan = new FieldInitializationPlan();
        Set wanted = new HashSet(Arrays.asList(keysOf(fields)));
        InitializationTechnique creation = null;
        Set covered = null;
        int bestParameterCount = 0;
        // Picks the constructor that sets the most wanted fields, breaking ties by fewer
        // parameters. Example: wanted {x, y}, A(x) sets {x}, B(x, y) sets {x, y}: B covers 2 and
        // wins. With wanted {x} both cover 1 and A wins with 1 parameter against 2. Equal coverage
        // and equal counts keep whichever the HashMap yields first.
        for (Iterator iterator = creationTechniques.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            InitializationTechnique technique = (InitializationTechnique) entry.getKey();
            if (!technique.canBeUsedInPackage(packageName) || !technique.canBeUsedForType(targetType)) continue;
            Set fieldsSet = new HashSet((Set) entry.getValue());
            fieldsSet.retainAll(wanted);
            // Every entry analyze puts into creationTechniques is a
            // MethodBasedFieldInitializationTechnique, so this cast holds.
            int parameterCount = ((MethodBasedFieldInitializationTechnique) technique).getMethodBinding().getParameterTypes().length;
            // covered is read only once creation is set, because the first test short-circuits.
            if (creation == null || fieldsSet.size() > covered.size()
                || (fieldsSet.size() == covered.size() && parameterCount < bestParameterCount))
            {
                creation = technique;
                covered = fieldsSet;
                bestParameterCount = parameterCount;
            }
        }
        if (creation == null)
        {
            // Without a creation technique no other technique is tried; every requested field is
            // recorded.
            plan.addUninitializedFields(fields, FieldInitializationPlan.NO_CREATION_TECHNIQUE);
            return plan;
        }
        plan.add(creation);
        // One setter may cover several fields, such as a method storing both x and y; this list
        // keeps it in the plan once.
        List used = new ArrayList();
        for (int i = 0; i < fields.length; i++)
        {
            String key = keyOf(fields[i]);
            // A field repeated in the array is looked up again; with no technique it is recorded
            // as uninitialized once per occurrence.
            if (covered.contains(key)) continue;
            InitializationTechnique technique = findFieldTechnique(key, packageName);
            if (technique == null)
            {
                plan.addUninitializedFields(fields[i], FieldInitializationPlan.NO_INITIALIZER);
            }
            else if (!used.contains(technique))
            {
                used.add(technique);
                plan.add(technique);
            }
        }
        return plan;
    }

    /** Looks in this type, then in its superclasses, for a usable technique that sets the field. */
    private InitializationTechnique findFieldTechnique(String fieldKey, String packageName)
    {
        // The nearest type with a technique usable from the package wins; only package access is
        // checked here, not the target type.
        for (TypeInfo info = this; info != null; info = info.superclassInfo)
        {
            info.analyze();
            List techniques = (List) info.fieldTechniques.get(fieldKey);
            for (int i = 0; techniques != null && i < techniques.size(); i++)
            {
                InitializationTechnique technique = (InitializationTechnique) techniques.get(i);
                if (technique.canBeUsedInPackage(packageName)) return technique;
            }
        }
        return null;
    }

    // ---- analysis of the type

    private synchronized void analyze()
    {
        // The maps are created before any filling, so even the early return below leaves them
        // non-null and analysis is not repeated.
        if (creationTechniques != null) return;
        creationTechniques = new HashMap();
        fieldTechniques = new HashMap();
        // Only concrete classes get creation techniques; interfaces, enums and abstract classes
        // yield none.
        boolean instantiable = typeBinding != null && typeBinding.isClass() && !Modifier.isAbstract(typeBinding.getModifiers());
        // Binding keys of methods whose source was read, so the constructor loop below does not
        // add a second, empty entry for them.
        Set analyzed = new HashSet();
        if (typeDeclaration != null)
        {
            List members = typeDeclaration.bodyDeclarations();
            for (int i = 0; i < members.size(); i++)
            {
                BodyDeclaration member = (BodyDeclaration) members.get(i);
                if (member instanceof MethodDeclaration) analyzeMethod((MethodDeclaration) member, instantiable, analyzed);
            }
        }
        // Without a binding there are no declared constructors or fields to add.
        if (typeBinding == null) return;
        // Constructors without source (the default constructor, or a type from a library) set no field.
        IMethodBinding[] methods = typeBinding.getDeclaredMethods();
        // The instantiable test in the condition skips the whole loop for types that cannot be
        // created.
        for (int i = 0; instantiable && i < methods.length; i++)
        {
            if (methods[i].isConstructor() && !analyzed.contains(methods[i].getKey()))
            {
                int count = methods[i].getParameterTypes().length;
                creationTechniques.put(new MethodBasedFieldInitializationTechnique(methods[i], new ValueSet[count],
                    new IVariableBinding[count][]), new HashSet());
            }
        }
        // Final fields cannot be reassigned after construction and static fields belong to no
        // instance, so both are left out; inherited fields are reached through the superclass
        // chain.
        IVariableBinding[] fields = typeBinding.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            int modifiers = fields[i].getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers))
            {
                addFieldTechnique(fields[i], new FieldAssignmentInitializationTechnique(fields[i]));
            }
        }
    }

    private void analyzeMethod(MethodDeclaration method, boolean instantiable, Set analyzed)
    {
        final IMethodBinding binding = method.resolveBinding();
        // Abstract or native methods have no body and are not marked as analyzed.
        if (binding == null || method.getBody() == null) return;
        analyzed.add(binding.getKey());
        final List parameters = new ArrayList();
        for (Iterator iterator = method.parameters().iterator(); iterator.hasNext();)
        {
            parameters.add(((SingleVariableDeclaration) iterator.next()).resolveBinding());
        }
        // assigned[i] lists the fields that receive parameter i unchanged, as in this.x = x or x =
        // (T) x.
        final List[] assigned = new List[parameters.size()];
        final List added = new ArrayList();
        final List incremented = new ArrayList();
        method.getBody().accept(new ASTVisitor()
        {
            public boolean visit(Assignment node)
            {
                IVariableBinding field = getOwnField(node.getLeftHandSide());
                if (field == null) return true;
                // indexOf compares bindings with equals; a right-hand side that is not a parameter
                // gives -1.
                int index = parameters.indexOf(getVariable(node.getRightHandSide()));
                // Only a plain = from a parameter maps a field; any +=, whatever its right side,
                // counts as an increment instead.
                if (node.getOperator() == Assignment.Operator.ASSIGN && index >= 0)
                {
                    if (assigned[index] == null) assigned[index] = new ArrayList();
                    assigned[index].add(field);
                }
                else if (node.getOperator() == Assignment.Operator.PLUS_ASSIGN) incremented.add(field);
                return true;
            }

            public boolean visit(PostfixExpression node)
            {
                IVariableBinding field = getOwnField(node.getOperand());
                if (field != null && node.getOperator() == PostfixExpression.Operator.INCREMENT) incremented.add(field);
                return true;
            }

            public boolean visit(PrefixExpression node)
            {
                IVariableBinding field = getOwnField(node.getOperand());
                if (field != null && node.getOperator() == PrefixExpression.Operator.INCREMENT) incremented.add(field);
                return true;
            }

            public boolean visit(MethodInvocation node)
            {
                // Matches calls such as items.add(item) on an own field with exactly one argument
                // that is a parameter; the parameter index is kept for the technique.
                IVariableBinding field = node.getExpression() == null ? null : getOwnField(node.getExpression());
                if (field != null && node.getName().getIdentifier().equals("add") && node.arguments().size() == 1)
                {
                    int index = parameters.indexOf(getVariable((Expression) node.arguments().get(0)));
                    if (index >= 0) added.add(new Object[] { field, Integer.valueOf(index) });
                }
                return true;
            }
        });
        int count = parameters.size();
        IVariableBinding[][] argumentMap = new IVariableBinding[count][];
        Set setFields = new HashSet();
        // Parameters never stored in a field keep a null entry in argumentMap.
        for (int i = 0; i < count; i++)
        {
            if (assigned[i] == null) continue;
            argumentMap[i] = (IVariableBinding[]) assigned[i].toArray(new IVariableBinding[assigned[i].size()]);
            setFields.addAll(Arrays.asList(keysOf(argumentMap[i])));
        }
        MethodBasedFieldInitializationTechnique technique = new MethodBasedFieldInitializationTechnique(binding,
            new ValueSet[count], argumentMap);
        if (binding.isConstructor())
        {
            // Constructors of non-instantiable types are dropped but still counted as analyzed.
            if (instantiable) creationTechniques.put(technique, setFields);
            return;
        }
        // A static method cannot set fields on an existing instance.
        if (Modifier.isStatic(binding.getModifiers())) return;
        for (int i = 0; i < count; i++)
        {
            // The same technique object is registered under every field it sets; createPlan's used
            // list adds it to a plan once.
            for (int j = 0; argumentMap[i] != null && j < argumentMap[i].length; j++) addFieldTechnique(argumentMap[i][j], technique);
        }
        for (int i = 0; i < added.size(); i++)
        {
            Object[] entry = (Object[]) added.get(i);
            IVariableBinding field = (IVariableBinding) entry[0];
            addFieldTechnique(field, new FieldAddedToInitializationTechnique(field, binding, ((Integer) entry[1]).intValue()));
        }
        // Increment techniques come only from parameterless methods, such as a method whose body
        // is count++.
        if (count == 0)
        {
            for (int i = 0; i < incremented.size(); i++)
            {
                IVariableBinding field = (IVariableBinding) incremented.get(i);
                addFieldTechnique(field, new FieldIncrementedInitializationTechnique(field, binding));
            }
        }
    }

    private void addFieldTechnique(IVariableBinding field, InitializationTechnique technique)
    {
        String key = keyOf(field);
        List techniques = (List) fieldTechniques.get(key);
        if (techniques == null)
        {
            techniques = new ArrayList();
            fieldTechniques.put(key, techniques);
        }
        // Methods come first: direct assignments are only added after the source was read.
        if (!techniques.contains(technique)) techniques.add(technique);
    }

    /** Returns the field of this type that the expression (name or this.name) denotes, or null. */
    private IVariableBinding getOwnField(Expression expression)
    {
        IBinding binding = null;
        // Casts and parentheses are stripped first, so ((T) this.x) still names x.
        expression = unwrap(expression);
        if (expression instanceof Name) binding = ((Name) expression).resolveBinding();
        else if (expression instanceof FieldAccess && ((FieldAccess) expression).getExpression() instanceof ThisExpression)
            binding = ((FieldAccess) expression).resolveFieldBinding();
        if (!(binding instanceof IVariableBinding) || !((IVariableBinding) binding).isField()) return null;
        // The declaration is used so that a field seen through a parameterized type matches the
        // generic field.
        IVariableBinding field = ((IVariableBinding) binding).getVariableDeclaration();
        ITypeBinding declaringClass = field.getDeclaringClass();
        // Compared against the generic declaration's key; a field declared in a superclass returns
        // null here and is left to that superclass's TypeInfo.
        if (declaringClass == null || typeBinding == null || !declaringClass.getKey().equals(typeBinding.getTypeDeclaration().getKey())) return null;
        return field;
    }

    /** Returns the variable that the expression denotes, or null. */
    private static IVariableBinding getVariable(Expression expression)
    {
        expression = unwrap(expression);
        // Only plain names count; p + 1 or p.copy() gives null, so such values are not linked to a
        // parameter.
        if (!(expression instanceof Name)) return null;
        IBinding binding = ((Name) expression).resolveBinding();
        return binding instanceof IVariableBinding ? (IVariableBinding) binding : null;
    }

    private static Expression unwrap(Expression expression)
    {
        // Loops to strip nesting, e.g. ((String) (p)) becomes p.
        while (expression instanceof ParenthesizedExpression || expression instanceof CastExpression)
        {
            expression = expression instanceof ParenthesizedExpression ? ((ParenthesizedExpression) expression).getExpression()
                : ((CastExpression) expression).getExpression();
        }
        return expression;
    }

    private static String keyOf(IVariableBinding field)
    {
        // Keys come from the field declaration, so bindings of the same field through different
        // parameterizations share one key.
        return field.getVariableDeclaration().getKey();
    }

    private static String[] keysOf(IVariableBinding[] fields)
    {
        String[] keys = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            keys[i] = keyOf(fields[i]);
        }
        return keys;
    }

    public String toString()
    {
        // Falls back to the IType's text when no binding was resolved.
        return "TypeInfo(" + (typeBinding == null ? String.valueOf(type) : typeBinding.getQualifiedName()) + ')';
    }
}
