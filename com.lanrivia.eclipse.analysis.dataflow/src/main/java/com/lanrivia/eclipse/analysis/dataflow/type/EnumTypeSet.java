package com.lanrivia.eclipse.analysis.dataflow.type;

import com.lanrivia.eclipse.analysis.utilities.binding.IVariableBindingUtilities;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * <code>EnumTypeSet</code> contains the enumerated values of an enumerated
 * type.  It does not contain subclasses of the type.
 *
 */
public class EnumTypeSet extends TypeSet
{

    /**
     * The base type of this type set.
     */
    private ITypeBinding baseType;

    /**
     * The array of enumerated constants for the enum type set.
     */
    private IVariableBinding[] constants;

    /**
     * Constructs a new enum type set using the specified base type and enum
     * constants.
     *
     * @param baseType the enum base type
     * @param constants the ordered array of enum constants
     */
    public EnumTypeSet(ITypeBinding baseType, IVariableBinding[] constants)
    {
        this.baseType = baseType;
        this.constants = constants;
    }

    /*
     * @see TypeSet#getTypeBinding()
     */
    public ITypeBinding getTypeBinding()
    {
        return baseType;
    }

    /*
     * @see TypeSet#includes(ITypeBinding)
     */
    public boolean includes(ITypeBinding type)
    {
        // Only the enum type itself matches, by binding key; subclasses, such as the classes of
        // constants with bodies, are not included.
        return baseType.getKey().equals(type.getKey());
    }

    /**
     * Returns the enumerated constants of this type.
     *
     * @return the enum constant array of this type
     */
    public IVariableBinding[] getConstants()
    {
        return constants;
    }

    /**
     * Returns the index of the specified constant.
     *
     * @param constant the constant to find within this type
     *
     * @return the index of the constant, or -1 if no such constant exists in this type
     */
    public int indexOf(IVariableBinding constant)
    {
        // Constants are matched by raw key through IVariableBindingUtilities, not by binding
        // identity. The result is the position in the array given to the constructor.
        String targetKey = IVariableBindingUtilities.getRawKey(constant);
        for (int i = 0; i < constants.length; i++)
        {
            if (IVariableBindingUtilities.getRawKey(constants[i]).equals(targetKey))
            {
                return i;
            }
        }
        return -1;
    }

    /*
     * @see TypeSet#equals(Object)
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof EnumTypeSet))
        {
            return false;
        }
        // Only the base type key is compared; the constants arrays are ignored, so two sets for
        // the same enum are equal whatever constants they hold.
        return baseType.getKey().equals(((EnumTypeSet) object).baseType.getKey());
    }

    /*
     * @see TypeSet#hashCode()
     */
    public int hashCode()
    {
        return baseType.getKey().hashCode();
    }

    /*
     * @see TypeSet#isSupersetOf(TypeSet)
     */
    public boolean isSupersetOf(TypeSet typeSet)
    {
        // An enum set contains only an equal enum set.
        return equals(typeSet);
    }

    /*
     * @see TypeSet#union(TypeSet)
     */
    public TypeSet union(TypeSet typeSet)
    {
        // Uniting with an equal enum set yields this instance; anything else is left to TypeSet.
        if (equals(typeSet))
        {
            return this;
        }
        return super.union(typeSet);
    }

    /*
     * @see TypeSet#printOn(StringBuffer)
     */
    protected void printOn(StringBuffer buffer)
    {
        buffer.append(baseType.getQualifiedName());
    }

}
