package com.lanrivia.eclipse.analysis.dataflow.type;

import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

/**
 * <code>SimpleTypeSet</code> contains a single <code>ITypeBinding</code>,
 * along with a boolean value that determines if it should also include
 * subtypes of the type, or only that base type.  This type may also represent
 * the root class <code>Object</code>, which represents all object types.
 *
 */
public class SimpleTypeSet extends TypeSet
{

    /**
     * The base type of this type set.
     */
    private ITypeBinding baseType;

    /**
     * The boolean value that determines if the type set should also include
     * subtypes of the base type.
     */
    private boolean includesSubtypes;

    /**
     * Constructs a <code>SimpleTypeSet</code> using the specified base type
     * and whether subtypes should also be included.
     *
     * @param baseType the base type for this type set
     * @param includesSubtypes if this type set includes subtypes of the base type
     */
    public SimpleTypeSet(ITypeBinding baseType, boolean includesSubtypes)
    {
        this.baseType = baseType;
        // A final type can have no subtypes, so the flag is forced off; a final type with or
        // without subtypes then builds equal sets.
        this.includesSubtypes = includesSubtypes && !Modifier.isFinal(baseType.getModifiers());
    }

    /*
     * @see TypeSet#isClass()
     */
    public boolean isClass()
    {
        return ITypeBindingUtilities.isType(baseType, "java.lang", "Class");
    }

    /*
     * @see TypeSet#isString()
     */
    public boolean isString()
    {
        return ITypeBindingUtilities.isString(baseType);
    }

    /*
     * @see TypeSet#getTypeBinding()
     */
    public ITypeBinding getTypeBinding()
    {
        return baseType;
    }

    /**
     * Returns the base type of this simple type set.
     *
     * @return the base type of this simple type set
     */
    public ITypeBinding getBaseType()
    {
        return baseType;
    }

    /*
     * @see TypeSet#includes(ITypeBinding)
     */
    public boolean includes(ITypeBinding type)
    {
        // With subtypes the test is a subtype check; without, only the exact type matches, by key.
        if (includesSubtypes)
        {
            return ITypeBindingUtilities.isTypeOrSubtype(type, baseType);
        }
        return baseType.getKey().equals(type.getKey());
    }

    /*
     * @see TypeSet#equals(Object)
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof SimpleTypeSet))
        {
            return false;
        }
        SimpleTypeSet otherSet = (SimpleTypeSet) object;
        if (baseType.getKey().equals(otherSet.baseType.getKey()) &&
            includesSubtypes == otherSet.includesSubtypes)
        {
            return true;
        }
        return false;
    }

    /*
     * @see TypeSet#hashCode()
     */
    public int hashCode()
    {
        // For example, base hash 3 gives 7 with subtypes and 6 without, matching the flag that
        // equals() compares.
        return (baseType.getKey().hashCode() << 1) + (includesSubtypes ? 1 : 0);
    }

    /*
     * @see TypeSet#isSupersetOf(TypeSet)
     */
    public boolean isSupersetOf(TypeSet typeSet)
    {
        /*
         * An array type set is only contained in Object with subtypes.
         */
        if (typeSet instanceof ArrayTypeSet)
        {
            if (ITypeBindingUtilities.isObject(baseType) && includesSubtypes)
            {
                return true;
            }
            return false;
        }

        // Intersections and unions decide containment themselves through their isSubsetOf().
        if (typeSet instanceof IntersectionTypeSet)
        {
            return ((IntersectionTypeSet) typeSet).isSubsetOf(this);
        }

        if (typeSet instanceof UnionTypeSet)
        {
            return ((UnionTypeSet) typeSet).isSubsetOf(this);
        }

        // Any other kind, such as enum or difference sets, is never treated as contained.
        if (!(typeSet instanceof SimpleTypeSet))
        {
            return false;
        }

        SimpleTypeSet otherSet = (SimpleTypeSet) typeSet;
        // With subtypes, the other set is covered when its base is this base or a subtype of it,
        // whatever its own flag.
        if (includesSubtypes)
        {
            return ITypeBindingUtilities.isTypeOrSubtype(otherSet.baseType, baseType);
        }
        // Without subtypes, only the same type, also without subtypes, is covered; here types are
        // compared by key.
        if (otherSet.baseType.getKey().equals(baseType.getKey()) &&
            !otherSet.includesSubtypes)
        {
            return true;
        }
        return false;
    }

    /*
     * @see TypeSet#union(TypeSet)
     */
    public TypeSet union(TypeSet typeSet)
    {
        if (typeSet instanceof SimpleTypeSet)
        {
            SimpleTypeSet otherSet = (SimpleTypeSet) typeSet;
            // For the same base, the set that includes subtypes covers both: this one if it has
            // the flag, otherwise the other, which then has the flag or is equal to this one.
            if (baseType.getKey().equals(otherSet.baseType.getKey()))
            {
                if (includesSubtypes)
                {
                    return this;
                }
                else
                {
                    return otherSet;
                }
            }
            else
            {
                // For different bases, one set is kept only when it includes subtypes and the
                // other's base lies under it; otherwise TypeSet forms the union.
                if (includesSubtypes &&
                    ITypeBindingUtilities.isTypeOrSubtype(otherSet.baseType, baseType))
                {
                    return this;
                }
                if (otherSet.includesSubtypes &&
                    ITypeBindingUtilities.isTypeOrSubtype(baseType, otherSet.baseType))
                {
                    return otherSet;
                }
            }
        }
        return super.union(typeSet);
    }

    /*
     * @see TypeSet#intersection(TypeSet)
     */
    public TypeSet intersection(TypeSet typeSet)
    {
        if (typeSet == EMPTY)
        {
            return EMPTY;
        }
        // When one set contains the other, the intersection is the smaller set.
        if (isSupersetOf(typeSet))
        {
            return typeSet;
        }
        if (typeSet.isSupersetOf(this))
        {
            return this;
        }
        // Here this set is not Object with subtypes, so it shares nothing with any array.
        if (typeSet instanceof ArrayTypeSet)
        {
            return EMPTY;
        }
        // Two class or enum types, neither containing the other, have no common subtype because a
        // class has one superclass; interfaces are excluded since a class may implement both.
        if (typeSet instanceof SimpleTypeSet &&
            containsOnlyClasses() && ((SimpleTypeSet) typeSet).containsOnlyClasses())
        {
            return EMPTY;
        }
        return super.intersection(typeSet);
    }

    /**
     * Returns if the base type of this simple type set is a class or enum type.
     */
    private boolean containsOnlyClasses()
    {
        if ((baseType.isClass() || baseType.isEnum()))
        {
            return true;
        }
        return false;
    }

    /*
     * @see TypeSet#printOn(StringBuffer)
     */
    protected void printOn(StringBuffer buffer)
    {
        buffer.append(baseType.getQualifiedName());
        // The '+' marks that subtypes are included, as in java.lang.Number+.
        if (includesSubtypes)
        {
            buffer.append('+');
        }
    }

}
